package wellefen.pack.lang.de_DE;

/**
 * Attribute sets that the app's views read with obtainStyledAttributes. The indices are fixed
 * (0 max, 1 default, 2 percentage, 3 units, 4 step, 5 min); aapt gives these attributes ids in
 * that order, as obtainStyledAttributes needs them ascending.
 */
public final class ResourceStyleables {
    public static final int[] SeekBarDialogPreference = {
            R.attr.seekMax, R.attr.seekDefault, R.attr.seekPercentage, R.attr.seekUnits, R.attr.seekStep, R.attr.seekMin
    };
}
