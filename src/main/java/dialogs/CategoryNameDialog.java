/*
 * Shows an AlertDialog with a one-line text field seeded from the "category" argument. OK trims
 * the text and posts it through the parent fragment manager, and Cancel posts nothing. The
 * listener must be registered on that manager and must handle an empty name itself.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import wellefen.pack.lang.de_DE.R;

/**
 * Asks for a category name, filled with the current one when renaming. OK posts the name as
 * "category" in the fragment result "category_key".
 */
public final class CategoryNameDialog extends AppCompatDialogFragment {

    public static CategoryNameDialog newInstance(String name) {
        CategoryNameDialog dialog = new CategoryNameDialog();
        Bundle args = new Bundle();
        // The name travels in the arguments Bundle, which the fragment keeps when the platform
        // recreates it, rather than in a field.
        args.putString("category", name);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText nameField = new EditText(getActivity());
        nameField.setSingleLine(true);
        nameField.setText(requireArguments().getString("category"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.category_name)
                .setView(nameField)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Bundle result = new Bundle();
                    result.putString("category", nameField.getText().toString().trim());
                    getParentFragmentManager().setFragmentResult("category_key", result);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
