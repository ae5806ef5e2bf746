/*
 * A dialog takes one word from an edit field and hands it to whoever opened it. OK trims the input
 * and checks it against WORD_PATTERN; a match goes to the target fragment if one is set, otherwise
 * to the host activity, and the dialog closes. A failed check keeps the dialog open with an error
 * on the field. Cancel, or OK with no activity attached, just dismisses.
 */
package wellefen.pack.lang.de_DE.backend;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.regex.Pattern;

import wellefen.pack.lang.de_DE.R;

/**
 * Dialog for new note entry. It communicates with the target fragment or activity by means of an
 * interface.
 */

public final class NewNoteDialog extends AppCompatDialogFragment
        implements View.OnClickListener {

    /**
     * The receiver, either the target fragment or else the host activity, must implement this, or
     * the cast in onClick throws ClassCastException.
     */
    public interface WordListener {
        void onWordEntered(String input);
    }

    /* pattern to validate the text entered in the word field: a letter or hyphen, followed by
     * letters, apostrophes, slashes, dots, hyphens or whitespace */
    private static final Pattern WORD_PATTERN = Pattern.compile("[\\p{L}\\-][\\p{L}'/.\\-\\s]*");
    private EditText wordField;
    private Button okButton, cancelButton;

    public static NewNoteDialog newInstance() {
        return new NewNoteDialog();
    }

    @Override
    public void onClick(View button) {
        if (button == cancelButton) {
            dismiss();
        } else if (button == okButton) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                String input = wordField.getText().toString().trim();
                // Example: "  Haus " is trimmed to "Haus" and accepted. "'Haus" is rejected
                // because the first character must be a letter or a hyphen.
                if (input.length() > 0 && WORD_PATTERN.matcher(input).matches()) {
                    WordListener listener = (getTargetFragment() == null) ?
                            (WordListener) activity : (WordListener) getTargetFragment();
                    listener.onWordEntered(input);
                    dismiss();
                } else {
                    wordField.setError(getString(R.string.msg_error));
                }
            } else {
                dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // The view references are kept in fields because onClick compares the clicked view against
        // them and reads the text field.
        View view = inflater.inflate(R.layout.new_note_dialog, parent);
        wordField = view.findViewById(R.id.new_word);
        Dialog dlg = getDialog();
        dlg.setTitle(getString(R.string.new_note));
        okButton = view.findViewById(R.id.ok_btn);
        cancelButton = view.findViewById(R.id.cancel_btn);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return view;
    }
}
