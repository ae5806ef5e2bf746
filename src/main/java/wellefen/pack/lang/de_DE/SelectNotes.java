/*
 * Lists the user's notes for Constants.language and lets the user add, edit, delete, share, sort,
 * export and import them. Each list entry is a "code|word" key built by getNotes from the shared
 * DictionaryBase.userDb; FlexListFragment pulls them through getItems, ordered by the
 * "sorting_notes" preference. A new word arrives through onWordEntered, the
 * NewNoteDialog.WordListener callback, which starts EditNote; onActivityResult then saves or
 * removes the note. Export and import run through fileTransfer, which calls toJson and fromJson,
 * and activity and permission results are forwarded to it. Most database changes end with
 * recreate, or with finish once no notes remain.
 */
package wellefen.pack.lang.de_DE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import dictionary.CharCodec;
import dictionary.TableComparator;
import dictionary.UserDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import wellefen.pack.lang.de_DE.backend.Constants;
import wellefen.pack.lang.de_DE.backend.FlexListFragment;
import wellefen.pack.lang.de_DE.backend.NewNoteDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ActivityHelper;
import tools.AppUtils;
import tools.ChromeOsDetector;
import tools.ColorUtils;
import tools.JsonSettings;

public final class SelectNotes extends AppCompatActivity
		implements JsonSettings, NewNoteDialog.WordListener, FlexListFragment.FlexListener {

	/**
	 * File name "dict_<language>.notes", used both as the export file name and as the local
	 * storage file.
	 */
	static final String notesFile =
			"dict_" + Constants.language + ".notes";

	/**
	 * Handles export, import and the storage choice; it only sees results because onActivityResult
	 * and onRequestPermissionsResult forward them.
	 */
	final ActivityHelper fileTransfer =
			new ActivityHelper(this, this, false, DictionaryBase.dictDir);

	/**
	 * Set in onCreate from the theme's colour scheme; also picks a white or black icon colour for
	 * the file transfer screens.
	 */
	boolean darkTheme;
	/**
	 * Tablet flag as it was at creation; onConfigurationChanged compares it with the current
	 * resource value.
	 */
	boolean tablet;

	@Override
	public void onWordEntered(String word) {
		// Request code 8 tells onActivityResult that the note came from the new-note dialog, so
		// the whole list is rebuilt; a missing EditNote activity is ignored.
		try {
			Intent intent = new Intent(this, EditNote.class);
			intent.putExtra("note", DictionaryBase.userDb.getNote(Constants.language, word));
			intent.putExtra("lang", Constants.language);
			intent.putExtra("word", word);
			startActivityForResult(intent, 8);
		} catch (ActivityNotFoundException ignore) {}
	}

	@Override
	public List<String> getItems() {
		// Preference defaults to true, meaning alphabetical order.
		boolean sortAlpha = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sorting_notes", true);
		return getNotes(sortAlpha, this);
	}

	@Override
	public boolean showLanguages() {
		return false;
	}

	/**
	 * Prompts user to confirm deletion of a note
	 * @param key String stored in item tag
	 * @return false, no further action needed
	 */
	@Override
	public boolean delete(String key) {
		// The key travels in the fragment arguments, which the fragment manager restores if the
		// dialog is recreated.
		Bundle b = new Bundle();
		b.putString("key", key);
		ClearNoteDialog dlg = new ClearNoteDialog();
		dlg.setArguments(b);
		dlg.show(this.getSupportFragmentManager(), "askdelete");
		return false;
	}

	@Override
	public int itemLayout(boolean showLanguages) {
		return showLanguages ? R.layout.listitem_delete_rv : R.layout.list_note_item_rv;
	}

	@Override
	public String toJson() throws JSONException {
		// Timestamp is in milliseconds, while the note rows themselves store seconds.
		final JSONObject jobj = new JSONObject();
		jobj.put("version", 1);
		jobj.put("name", getPackageName());
		jobj.put("timestamp", Calendar.getInstance().getTimeInMillis());
		jobj.put("notes", DictionaryBase.userDb.exportNotes());
		return jobj.toString();
	}

	@Override
	public String getMimeType() {
		return this.getString(R.string.notes_mimetype);
	}

	@Override
	public boolean fromJson(String data) throws JSONException {
		final JSONObject jobj = new JSONObject(data);
		Long version = jobj.optLong("version");
		String name = jobj.optString("name");
		Long timestamp = jobj.optLong("timestamp");

		final JSONArray nbrArr = jobj.optJSONArray("notes");
		// A missing or empty notes array leaves the database untouched and reports failure.
		if (nbrArr == null || nbrArr.length() <= 0) return false;

		// Seconds, the same unit onActivityResult stores.
		final long now = System.currentTimeMillis()/1000L; // get seconds
		DictionaryBase.userDb.importNotes(nbrArr, (st, row) -> {
			// skip notes of other languages and notes already present
			try {
				// Row columns are language, word, update time as text, then three more text fields
				// bound to parameters 4 to 6; returning true inserts the row, false skips it.
				String lang = row.getString(0);
				String word = row.getString(1);
				if (!Constants.language.equals(lang)) return false;
				if (DictionaryBase.userDb.hasNote(lang, word)) return false;

				// A time that fails to parse throws, which the catch turns into a skipped row.
				Long updated = Long.parseLong(row.getString(2));
				// If note was modified later than now, compress back to now
				if (updated > now) updated = now;

				st.bindString(1, lang);
				st.bindString(2, word);
				st.bindLong(3, updated);
				st.bindString(4, row.getString(3));
				st.bindString(5, row.getString(4));
				st.bindString(6, row.getString(5));

				return true;
			} catch (Exception e) {
				Log.w("SelectNotes", e);
				return false;
			}
		});

		// Posted rather than called directly so recreation happens after the current call has
		// returned.
		new Handler().postDelayed(this::recreate, 1);
		return true;
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode
	 *  you started it with, the resultCode it returned, and any additional data from it.
	 * @param requestCode The integer request code originally supplied to startActivityForResult(),
	 *     allowing you to identify who this result came from.
	 * @param resultCode The integer result code returned by the child activity through
	 *     its setResult().
	 * @param data An Intent, which can return result data to the caller (various data
	 *     can be attached to Intent "extras").
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 6:
			// Both codes carry an edited note; only the follow-up differs.
			case 8: { // intent = edit note for selected word
				if (resultCode == RESULT_OK) {
					String msg = data.getStringExtra("note");
					String code = data.getStringExtra("lang");
					String word = data.getStringExtra("word");
					long when = System.currentTimeMillis()/1000L; // get seconds
					FlexListFragment flf = (FlexListFragment)getSupportFragmentManager().findFragmentById(R.id.titles);
					// An empty or missing note text means the note is deleted.
					if (msg == null || msg.length() == 0) {
						// Delete note, watch for empty database
						DictionaryBase.userDb.removeNote(code, word);
						// Closes the screen when the last note is gone, since an empty list has
						// nothing to show.
						if (DictionaryBase.userDb.countNotes() == 0) finish();
						else recreate(); // redraw listing
					} else {
						// The two empty strings fill the extra note columns; the time is in
						// seconds.
						DictionaryBase.userDb.insertNote(code, word, msg, "", "", when);
						// A new word needs the list rebuilt, while code 6 only refreshes the
						// details of the existing "code|word" entry.
						if (requestCode == 8) { // came from new note dialog
							// redraw listing
							recreate();
						} else if (flf != null)  // redisplay details for listing
							flf.showDetails(code+'|'+word, true);
					}
				}
				// Returning here keeps these codes away from fileTransfer.
				return;
			}
		}

		// Other codes are offered to fileTransfer first; only unhandled ones reach the superclass.
		if (!fileTransfer.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Crossing the tablet boundary needs a recreate so the other layout is loaded.
		if (tablet != getResources().getBoolean(R.bool.is_tablet))
			new Handler().postDelayed(this::recreate, 1);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme and orientation are set before super.onCreate so the views are inflated with them.
		tablet = getResources().getBoolean(R.bool.is_tablet);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		int ix = DictionaryBase.getThemeIndex(sp);
		// The first colour of the chosen scheme decides between light and dark.
		darkTheme = ColorUtils.isDark(ColorUtils.colorSchemes[ix][0]);

		if (!darkTheme)
			setTheme(R.style.ThemeLightHiContrast);
		else
			setTheme(R.style.ThemeHiContrast);

		getTheme().applyStyle(R.style.OverlayPrimaryColorPurple, true);

		// "standard" leaves the orientation to the system.
		String orientation = sp.getString("orientation", "standard");
		if (orientation.equals("portrait"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (orientation.equals("landscape"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.frg_notes);
		ActionBar bar = getSupportActionBar();
		if (bar != null)
			bar.setDisplayHomeAsUpEnabled(!ChromeOsDetector.isChromeOs());

		FloatingActionButton addButton = findViewById(R.id.addfab);
		// Not every layout has the add button.
		if (addButton != null) {
			addButton.setOnClickListener((v) -> {
				NewNoteDialog newNote = NewNoteDialog.newInstance();
				newNote.show(getSupportFragmentManager(), "new_note_dialog");
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.notesmenu, menu);
		// Sort and share always show in the bar; delete only if room remains.
		menu.findItem(R.id.menu_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// A hardware menu key opens the options menu.
			case KeyEvent.KEYCODE_MENU:
				openOptionsMenu();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean ret = true;
		switch (itemId) {
			case R.id.menu_share:
				// Share, delete-all and export only act when notes exist; otherwise a snackbar
				// says there is nothing.
				if (DictionaryBase.userDb.countNotes() > 0) shareNotes();
				else Snackbar.make(findViewById(android.R.id.content), getString(R.string.noitems), Snackbar.LENGTH_SHORT).show();
				break;
			case R.id.menu_delete:
				if (DictionaryBase.userDb.countNotes() > 0) new ClearAllNotesDialog().show(getSupportFragmentManager(), "deleteall");
				else Snackbar.make(findViewById(android.R.id.content), getString(R.string.noitems), Snackbar.LENGTH_SHORT).show();
				break;
			case R.id.menu_alpha:
				setSorting(true);
				break;
			case R.id.menu_time:
				setSorting(false);
				break;
			case R.id.menu_export:
				if (DictionaryBase.userDb.countNotes() > 0) {
					// Icon colour is white on a dark theme and black on a light one.
					fileTransfer.exportFile(darkTheme ? 0xFFFFFFFF : 0xFF000000,
							notesFile, notesFile,"wellefen.pack.lang.de_DE.FileProvider", R.drawable.icon);
				} else
					Snackbar.make(findViewById(android.R.id.content), getString(R.string.noitems), Snackbar.LENGTH_SHORT).show();
				break;
			case R.id.menu_ext_storage:
				fileTransfer.useExternalStorage(darkTheme ? 0xFFFFFFFF : 0xFF000000);
				break;
			case R.id.menu_local_storage:
				fileTransfer.useLocalStorage(notesFile);
				break;
			// Home simply closes the screen.
			case android.R.id.home:
				finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	/**
	 * Ensures the proper sorting option is checked for this list of notes
	 * before the menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (sp.getBoolean("sorting_notes", true)) {
			// Alpha sorting
			menu.findItem(R.id.menu_alpha).setChecked(true);
		} else // Time entered sorting
			menu.findItem(R.id.menu_time).setChecked(true);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the first result is checked; on grant fileTransfer resumes the action tied to
		// requestCode.
		if ((grantResults.length > 0) && (grantResults[0] ==
				PackageManager.PERMISSION_GRANTED)) {
			fileTransfer.onPermissionGranted(requestCode);
		} else {
			Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_permission_denied), Snackbar.LENGTH_SHORT).show();
		}
	}

	public void shareNotes() {
		try {
			Intent content = new Intent(Intent.ACTION_SEND);
			content.setType("text/plain");
			// Opens the share target as a separate document task.
			content.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			content.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.notes_label));
			// Builds plain text with, for each note, the word, its language name in brackets, then
			// the note text.
			StringBuilder sb = new StringBuilder();
			boolean sortAlpha = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sorting_notes", true);
			List<String> notes = getNotes(sortAlpha, this);
			String code;
			String word;
			for (String str: notes) {
				// Index 1 is the word, e.g. "de|Haus" gives the heading "Haus" plus the display
				// name of the locale for "de".
				String[] ar = str.split("\\|");
				sb.append(ar[1])
						.append(" [")
						.append(AppUtils.toLocale(ar[0]).getDisplayLanguage())
						.append("]\n");

				// Splitting at the first '|' keeps the whole word for the lookup, even if it
				// contains '|'.
				int offset = str.indexOf('|');
				code = str.substring(0, offset);
				word = str.substring(offset+1);
				String msg = DictionaryBase.userDb.getNote(code, word);
				// Entries without note text get only their heading.
				if (msg != null)
					sb.append(msg).append("\n\n");
			}

			content.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
			this.startActivity(Intent.createChooser(content, this.getString(R.string.menu_share_label)));
		} catch (ActivityNotFoundException e) {
			Log.d("SelectNotes", "ActivityNotFoundException: "+e.getMessage());
		}
	}

	/**
	 * Get a list of notes sorted either alphabetically or by date created.
	 * @param alphabetical true returns the list sorted alphabetically, false by date created
	 * @param ctx The context that needs the notes
	 * @return the list of notes, sorted as desired. May be empty. Never <b>null</b>.
	 */
	public static List<String> getNotes(boolean alphabetical, final Context ctx) {
		// Creates the database on demand so this static method also works before DictionaryBase
		// has opened it.
		if (DictionaryBase.userDb == null) DictionaryBase.userDb = new UserDatabase(ctx);

		String[] nbrs;
		if (alphabetical) // Notes sorted by Alphabetical Words
			 nbrs = DictionaryBase.userDb.getSortedNotes(new TableComparator(CharCodec.forName("ISO-8859-1")));
		else {
			nbrs = DictionaryBase.userDb.getSortedNotes(
				(str1, str2) -> {
					String[] ar1 = str1.split("\\|");
					if (ar1.length < 3) return 1;
					String[] ar2 = str2.split("\\|");
					if (ar2.length < 3) return -1; // notes with dates are shown first
					// E.g. "de|A|100" against "de|B|200" gives 200-100 = 100 > 0, so B comes
					// before A.
					return Integer.parseInt(ar2[2]) - Integer.parseInt(ar1[2]);
				}
		);
		}
		// strip off the last column before sending to caller
		List<String> list = new ArrayList<>(nbrs.length);
		// Drops the last field, e.g. "de|B|200" becomes "de|B", the key used by the list and by
		// shareNotes.
		for (int ix=0; ix < nbrs.length; ix++)
			list.add(ix, nbrs[ix].substring(0, nbrs[ix].lastIndexOf('|')));

		return list;
	}

	private void setSorting(boolean alpha) {
		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putBoolean("sorting_notes", alpha);
		// apply updates the in-memory preferences at once, so reloadItems below already sees the
		// new order.
		editor.apply();
		FlexListFragment flf = (FlexListFragment)getSupportFragmentManager().findFragmentById(R.id.titles);
		// Reload calls getItems again, which rereads the preference.
		if (flf != null) flf.reloadItems();
		// Makes onPrepareOptionsMenu run again so the checked sort item matches.
		invalidateOptionsMenu();
	}

	/**
	 * Prompts user to confirm deletion of all notes
	 */
	public static class ClearAllNotesDialog extends AppCompatDialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			androidx.appcompat.app.AlertDialog.Builder ab = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
			ab.setMessage(getString(R.string.clear_all_question));
			// Not cancellable, so the user must answer yes or no.
			ab.setCancelable(false);
			ab.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
				Activity parent = getActivity();
				if (parent != null) {
					// Creates the database on demand, as getNotes does.
					if (DictionaryBase.userDb == null)
						DictionaryBase.userDb = new UserDatabase(getActivity());
					DictionaryBase.userDb.clearNotes();
					// Clears every note, reports success to whoever started this screen, and
					// closes it.
					parent.setResult(RESULT_OK);
					parent.finish();
				} else
					Log.i("SelectNotes", "AskDeleteAll_DF.onClick: null getActivity()");
			});
			ab.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.cancel());
			return ab.create();
		}
	}

	/**
	 * Prompts user to confirm deletion of a note
	 */
	public static class ClearNoteDialog extends AppCompatDialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(this.getString(R.string.clear_note_question));
			builder.setCancelable(false);
			builder.setPositiveButton(this.getString(R.string.yes), (dialog, which) -> {
				Bundle b = getArguments();
				String key = b.getString("key");
				String code, word;
				// The key is split at its first '|' into language code and word.
				int offset = key.indexOf('|');
				code = key.substring(0, offset);
				word = key.substring(offset+1);
				// remove selected note from db
				DictionaryBase.userDb.removeNote(code, word);
				dialog.dismiss();
				Activity parent = getActivity();
				if (parent != null) { // should never be null
					// Finish when empty, else recreate to redraw the list.
					if (DictionaryBase.userDb.countNotes() == 0) parent.finish();
					else parent.recreate();
				}
			});
			builder.setNegativeButton(this.getString(R.string.no), (dialog, which) -> dialog.cancel());
			return builder.create();
		}
	}
}
