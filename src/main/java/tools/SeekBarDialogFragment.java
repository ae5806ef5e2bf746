/*
 * Maps the preference's integer range onto a zero-based SeekBar: progress p stands for min + p ×
 * step, both when the bar is set up and when the dialog closes. The label above follows every
 * progress change, showing either the value with optional units or a percentage of the
 * preference's default. On a positive close, the preference's change listener may still veto the
 * value before setValue stores it.
 */
package tools;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * The dialog of a SeekBarPreference: a seek bar over the preference's range in its steps, with the
 * value shown above it. OK stores the value.
 */
public class SeekBarDialogFragment extends PreferenceDialogFragmentCompat {
    /**
     * Kept from onCreateDialogView so that onDialogClosed can read the final position.
     */
    private SeekBar seekBar;

    /**
     * The base class finds its preference through the ARG_KEY argument, so the key has to be
     * passed this way.
     */
    public static SeekBarDialogFragment newInstance(String key) {
        SeekBarDialogFragment fragment = new SeekBarDialogFragment();
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    private SeekBarPreference seekBarPreference() {
        return (SeekBarPreference) getPreference();
    }

    @Override
    protected View onCreateDialogView(Context context) {
        final SeekBarPreference preference = seekBarPreference();
        final TextView valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER_HORIZONTAL);
        seekBar = new SeekBar(context);
        // With min 50, max 200 and step 25, the bar's max is 6, and positions 0 to 6 stand for 50,
        // 75, …, 200. If the range is not a multiple of the step, the remainder at the top cannot
        // be reached.
        seekBar.setMax((preference.getMax() - preference.getMin()) / preference.getStep());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                int value = valueOf(progress);
                String units = preference.getUnits() == null ? "" : " " + preference.getUnits();
                valueText.setText(preference.isPercentage()
                        ? value * 100 / preference.getDefaultValue() + " %" : value + units);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // A stored value off the step grid rounds down: 80 with min 50 and step 25 gives position
        // 1, which is 75.
        seekBar.setProgress((preference.getValue() - preference.getMin()) / preference.getStep());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(valueText);
        layout.addView(seekBar);
        return layout;
    }

    /**
     * Inverse of the mapping above: position 2 with min 50 and step 25 gives 100.
     */
    private int valueOf(int progress) {
        return seekBarPreference().getMin() + progress * seekBarPreference().getStep();
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // Computed on every close but stored only when the user pressed OK and the listener
        // accepts it.
        int value = valueOf(seekBar.getProgress());
        if (positiveResult && seekBarPreference().callChangeListener(value)) {
            seekBarPreference().setValue(value);
        }
    }
}
