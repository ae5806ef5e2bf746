/*
 * Lets the user edit, share or clear the note for one word, then hands the outcome back to the
 * calling activity as a result. The caller passes "lang", "word" and an optional "note". Saving,
 * confirming on exit and confirming deletion all reply RESULT_OK with "lang" and "word", adding
 * "note" only when it is non-empty, so a reply without "note" means the note is removed. The two
 * dialog fragments get their data from argument bundles and finish the host activity themselves.
 */
package wellefen.pack.lang.de_DE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import tools.ChromeOsDetector;
import tools.ColorUtils;

public final class EditNote extends AppCompatActivity {
	/**
	 * Holds the note text received at start, or "" when none was passed, and is compared with the
	 * field to detect edits.
	 */
	private String originalNote;
	private String language;
	private String word;

	private void showDeleteDialog() {
		final Bundle bundle = new Bundle();
		bundle.putString("lang", language);
		bundle.putString("word", word);
		final DialogFragment dialog = new AskDeleteDialog();
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "askdelete");
	}

	/**
	 * Shared by Back and Up. Unchanged text finishes at once without setting a result; changed
	 * text asks whether to save.
	 */
	private void checkExit() {
		final String noteText = getNoteText();
		if (!noteText.equals(originalNote)) {
			final Bundle bundle = new Bundle();
			bundle.putString("lang", language);
			bundle.putString("word", word);
			bundle.putString("note", noteText);

			final DialogFragment dialog = new CheckExitDialog();
			dialog.setArguments(bundle);
			dialog.show(getSupportFragmentManager(), "checkexit");
		} else {
			finish();
		}
	}

	private String getNoteText() {
		return ((EditText) findViewById(R.id.notetext)).getText().toString();
	}

	private void shareNote() {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// FLAG_ACTIVITY_NEW_DOCUMENT lets the share target open as its own entry in recents.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.note_label));
		intent.putExtra(Intent.EXTRA_TEXT, getNoteText());

		startActivity(Intent.createChooser(intent, getString(R.string.menu_share_label)));
	}

	/**
	 * The data travels in arguments because the framework recreates fragments without constructor
	 * arguments. "Yes" replies with lang and word but no note, the same shape as saving an empty
	 * note.
	 */
	public static class AskDeleteDialog extends AppCompatDialogFragment {
		@NonNull
		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.clear_note_question))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes),
							(dialog, id) -> {
								final Activity activity = getActivity();
								// The fragment may be detached when the button fires; then no
								// result is set and only a log line is written.
								if (activity != null) {
									final Bundle bundle = getArguments();
									final String lang = bundle.getString("lang");
									final String word = bundle.getString("word");

									final Intent intent = new Intent();
									intent.putExtra("lang", lang);
									intent.putExtra("word", word);
									activity.setResult(Activity.RESULT_OK, intent);
									activity.finish();
								} else {
									Log.i("EditNote", "AskDelete_DF.onClick: null getActivity()");
								}
							})
					.setNegativeButton(getString(R.string.no),
							(dialog, id) -> dialog.cancel());
			return builder.create();
		}
	}

	/**
	 * Shown when leaving with edits. "Yes" saves as the save button does and drops an empty note;
	 * "No" replies RESULT_CANCELED, so the edits are discarded.
	 */
	public static class CheckExitDialog extends AppCompatDialogFragment {
		@NonNull
		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.save_changes_question))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes),
							(dialog, id) -> {
								final Activity activity = getActivity();
								if (activity != null) {
									final Bundle bundle = getArguments();
									final String lang = bundle.getString("lang");
									final String word = bundle.getString("word");
									final String note = bundle.getString("note");

									final Intent intent = new Intent();
									intent.putExtra("lang", lang);
									intent.putExtra("word", word);
									if (note != null && note.length() > 0) intent.putExtra("note", note);
									activity.setResult(Activity.RESULT_OK, intent);
									activity.finish();
								} else {
									Log.i("EditNote", "CheckExit_DF.onClick: null getActivity()");
								}
							})
					.setNegativeButton(getString(R.string.no),
							(dialog, id) -> {
								final Activity activity = getActivity();
								if (activity != null) {
									activity.setResult(Activity.RESULT_CANCELED); // 0
									activity.finish();
								} else {
									Log.i("EditNote", "CheckExit_DF.onClick: null getActivity()");
								}
							});
			return builder.create();
		}
	}

	@Override
	public void onBackPressed() {
		checkExit();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme is chosen before setContentView so the layout inflates with it: light high
		// contrast on a light background, dark otherwise, plus the purple primary overlay.
		final int backIndex = DictionaryBase.getThemeIndex(prefs);
		final int backgroundColor = ColorUtils.colorSchemes[backIndex][0];
		if (!ColorUtils.isDark(backgroundColor)) setTheme(R.style.ThemeLightHiContrast);
		else setTheme(R.style.ThemeHiContrast);
		getTheme().applyStyle(R.style.OverlayPrimaryColorPurple, true);

		setContentView(R.layout.editnote);

		final ActionBar actionBar = getSupportActionBar();
		// The Up arrow is hidden on Chrome OS.
		if (actionBar != null)
		actionBar.setDisplayHomeAsUpEnabled(!ChromeOsDetector.isChromeOs());

		language = getIntent().getStringExtra("lang");
		word = getIntent().getStringExtra("word");

		originalNote = getIntent().getStringExtra("note");
		// Null becomes "" so the equals checks work; for example, no note passed and an empty
		// field count as unchanged.
		if (originalNote == null) originalNote = "";

		if (originalNote.length() > 0) {
			final EditText editText = findViewById(R.id.notetext);
			editText.setText("");
			editText.append(originalNote);
		}

		final Button button = findViewById(R.id.save_button);
		// Replies only when the text changed; otherwise it finishes without setting a result, just
		// as checkExit does.
		button.setOnClickListener(view -> {
			final Intent intent = new Intent();
			final String noteText = getNoteText();
			if (!noteText.equals(originalNote)) {
				intent.putExtra("lang", language);
				intent.putExtra("word", word);
				// An empty note is sent without "note", as the delete confirmation sends it.
				if (noteText.length() > 0) intent.putExtra("note", noteText);
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.editnotemenu, menu);
		// Share is always on the bar, while delete appears there only when there is room.
		menu.findItem(R.id.menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				checkExit();
				break;
			case R.id.menu_share:
				shareNote();
				break;
			case R.id.menu_delete:
				showDeleteDialog();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
