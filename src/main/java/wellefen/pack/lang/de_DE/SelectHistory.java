/*
 * Shows the dictionary lookup history in a FlexListFragment, which pulls its entries through
 * getItems and removes single entries through delete. Each entry is a '|'-separated string whose
 * second field is the word, and the last field follows the final '|'. The sort choice lives in the
 * "sorting_hist" preference and is read by getItems, shareHistory and onPrepareOptionsMenu.
 * Through JsonSettings and the ActivityHelper, the history can be exported to and imported from a
 * JSON file. All reads and writes go through the shared DictionaryBase.userDb.
 */
package wellefen.pack.lang.de_DE;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.snackbar.Snackbar;

import dictionary.Dictionary;
import dictionary.UserDatabase;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import wellefen.pack.lang.de_DE.backend.Constants;
import wellefen.pack.lang.de_DE.backend.FlexListFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ActivityHelper;
import tools.ChromeOsDetector;
import tools.ColorUtils;
import tools.JsonSettings;

public final class SelectHistory extends AppCompatActivity
	implements JsonSettings, FlexListFragment.FlexListener {
	/**
	 * The same name serves as both the export file name and the local storage name.
	 */
	static final String historyFileName = "dict_" + Constants.language + ".history";
	boolean hiContrast, tablet;
	/**
	 * Handles export, storage choice, activity results and permission grants for the history file
	 * in DictionaryBase.dictDir.
	 */
	final ActivityHelper storageHelper = new ActivityHelper(this, this,false, DictionaryBase.dictDir);

	/**
	 * Return the history entries, optionally sorted alphabetically by word
	 * @param sorted boolean which flags the list must be sorted alphabetically
	 * @param context {@link Context} we use to open the userdb if needed
	 * @return {@link List<String>}
	 */
	public static List<String> getHistory(final boolean sorted, final Context context){
		// Only this method creates the shared database; the other methods here use
		// DictionaryBase.userDb directly.
		if (DictionaryBase.userDb == null) DictionaryBase.userDb = new UserDatabase(context);
		final ArrayList<String> history = DictionaryBase.userDb.listHistory(true);
		if (sorted) {
			// Each entry needs a '|' before the word, since the comparator reads parts[1]; without
			// sorting, the list keeps the order listHistory returns.
			Collections.sort(history, (lhs, rhs) -> {
				// first, strip prefixes
				final String[] parts1 = lhs.split("\\|");
				final String[] parts2 = rhs.split("\\|");
				// decompose diacritics before comparing
				final String l1 = Normalizer.normalize(parts1[1], Normalizer.Form.NFD);
				final String l2 = Normalizer.normalize(parts2[1], Normalizer.Form.NFD);
				// Case-insensitive ties are broken in reverse case-sensitive order: for "Haus"
				// against "haus", "haus".compareTo("Haus") is positive, so the lowercase form
				// comes first.
				if (l1.compareToIgnoreCase(l2) == 0) {
					return l2.compareTo(l1);
				} else {
					return l1.compareToIgnoreCase(l2);
				}
			});
		}
		return history;
	}

	/**
	 * Stores the sort setting in the preferences and reloads the list
	 * @param alfasort boolean, true if new sort is alphabetical
	 */
	@TargetApi(11)
	private void applySorting(final boolean alfasort) {
		final SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor ed = sh.edit();
		// apply() updates the in-memory preferences at once, so getItems reads the new value
		// during the reload below while the disk write finishes in the background.
		ed.putBoolean("sorting_hist", alfasort);
		ed.apply();
		final FlexListFragment frag = (FlexListFragment) getSupportFragmentManager().findFragmentById(R.id.titles);
		if (frag != null) frag.reloadItems();
		// Rebuilds the menu so onPrepareOptionsMenu checks the radio item that matches the new
		// order.
		invalidateOptionsMenu();
	}

	@Override
	public List<String> getItems() {
		final SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
		// read the stored sort order
		final boolean alfasort = sh.getBoolean("sorting_hist", false);
		return getHistory(alfasort, this);
	}

	@Override
	public boolean delete(final String item) {
		// The key is the text before the last '|', e.g. "de|Haus|123" removes "de|Haus". The
		// method returns true even when the item has no separator and nothing is deleted.
		final int pos = item.lastIndexOf('|');
		if (pos != -1) {
			DictionaryBase.userDb.removeHistory(item.substring(0, pos));
		}
		return true;
	}

	/**
	 * Convert {@link UserDatabase} recordset to string
	 * @return String containing {@link org.json.JSONObject} representation of database table
	 * @throws JSONException if the {@link org.json.JSONObject} cannot be constructed.
	 */
	@Override
	public String toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		// fromJson reads the same keys; the history array holds the raw entry strings, each ending
		// in its timestamp.
		json.put("version", 1);
		json.put("name", getPackageName());
		json.put("timestamp", Calendar.getInstance().getTimeInMillis());
		final ArrayList<String> history = DictionaryBase.userDb.listHistory(true);
		json.put("history", new JSONArray(history));
		return json.toString();
	}


	@Override
	public String getMimeType() {
		return getString(R.string.history_mimetype);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request code 6 returns a note with the extras note, lang and word. An empty or missing
		// note deletes the stored note and rebuilds the screen; otherwise the note is saved with a
		// time in seconds and the details for "lang|word" are shown again.
		if (requestCode == 6) {
			if (resultCode == Activity.RESULT_OK) {
				final String note = data.getStringExtra("note");
				final String shownlang = data.getStringExtra("lang");
				final String word = data.getStringExtra("word");
				if (note == null || note.length() == 0) {
					DictionaryBase.userDb.removeNote(shownlang, word);
					recreate();
				} else {
					DictionaryBase.userDb.insertNote(shownlang, word, note, "", "", (System.currentTimeMillis() / 1000));
					final FlexListFragment frag = (FlexListFragment) getSupportFragmentManager().findFragmentById(R.id.titles);
					if (frag != null) frag.showDetails(shownlang + "|" + word, true);
				}
			}
		} else if (!storageHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When the new configuration flips the is_tablet resource against the value saved in
		// onCreate, the activity is rebuilt to switch layouts; the recreate is posted so it runs
		// after this callback returns.
		if (tablet != getResources().getBoolean(R.bool.is_tablet))
			new Handler().postDelayed(this::recreate, 1);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate so the views are built with it. A dark first
		// colour in the scheme gives ThemeHiContrast and sets hiContrast, which later picks white
		// over black for the storage dialogs.
		tablet = getResources().getBoolean(R.bool.is_tablet);
		final SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
		final int theme = DictionaryBase.getThemeIndex(sh);
		hiContrast = ColorUtils.isDark(ColorUtils.colorSchemes[theme][0]);
		if (!hiContrast)
			setTheme(R.style.ThemeLightHiContrast);
		else
			setTheme(R.style.ThemeHiContrast);
		getTheme().applyStyle(R.style.OverlayPrimaryColorGreen, true);
		// "standard", or any other value, leaves the orientation to the system.
		final String orientation = sh.getString("orientation", "standard");
		if (orientation.equals("portrait"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (orientation.equals("landscape"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frg_history);
		// hide detail view if no dictionary available
		if (Dictionary.getWordCount() == 0 && findViewById(R.id.details) != null)
			findViewById(R.id.details).setVisibility(View.INVISIBLE);
		final ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
			actionbar.setDisplayHomeAsUpEnabled(!ChromeOsDetector.isChromeOs());
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.histmenu, menu);
		menu.findItem(R.id.menu_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// A hardware menu key opens the options menu instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
			return true;
		} else return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem mi) {
		switch (mi.getItemId()) {
			case android.R.id.home: // app icon at top left can be used to pop back history
				finish();
				break;
			case R.id.menu_alpha:
				applySorting(true);
				break;
			case R.id.menu_time:
				applySorting(false);
				break;
			case R.id.menu_delete:
				// Delete, share and export each show a "no items" snackbar instead of acting when
				// the history is empty.
				if (DictionaryBase.userDb.countHistory() > 0)
					new AskDeleteAllDialog().show(getSupportFragmentManager(), "deleteall");
				else
					Snackbar.make(findViewById(android.R.id.content), getString(R.string.noitems), Snackbar.LENGTH_SHORT).show();
				break;
			case R.id.menu_share:
				if (DictionaryBase.userDb.countHistory() > 0)
					shareHistory();
				else
					Snackbar.make(findViewById(android.R.id.content), getString(R.string.noitems), Snackbar.LENGTH_SHORT).show();
				break;
			case R.id.menu_export:
				if (DictionaryBase.userDb.countHistory() > 0)
					storageHelper.exportFile(hiContrast ? Color.WHITE : Color.BLACK, historyFileName, historyFileName, "wellefen.pack.lang.de_DE.FileProvider", R.drawable.icon);
				else
					Snackbar.make(findViewById(android.R.id.content), getString(R.string.noitems), Snackbar.LENGTH_SHORT).show();
				break;
			case R.id.menu_local_storage:
				storageHelper.useLocalStorage(historyFileName);
				break;
			case R.id.menu_ext_storage:
				storageHelper.useExternalStorage(hiContrast ? Color.WHITE : Color.BLACK);
				break;
			case R.id.menu_help:
				Intent helpint = new Intent(SelectHistory.this, ShowHelp.class);
				helpint.putExtra("help", "dict#history");
				startActivity(helpint);
				break;
			default:
				return super.onOptionsItemSelected(mi);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
		// Marks whichever of the two sort items matches the stored flag, which defaults to time
		// order.
		if (sh.getBoolean("sorting_hist", false)) {
			menu.findItem(R.id.menu_alpha).setChecked(true);
		} else {
			menu.findItem(R.id.menu_time).setChecked(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Only the first grant result is checked; any other outcome, including an empty array,
		// shows the denial message.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			storageHelper.onPermissionGranted(requestCode);
		else
			Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_permission_denied), Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Share the history words as plain text
	 *
	 */
	public void shareHistory() {
		// first compose a string list of all history elements
		try {
			final Intent integer = new Intent(Intent.ACTION_SEND);
			integer.setType("text/plain");
			integer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			integer.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.history_label));
			final SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
			// read the stored sort order
			final boolean alfasort = sh.getBoolean("sorting_hist", false);
			final List<String> list = SelectHistory.getHistory(alfasort, this);
			final StringBuilder sb = new StringBuilder();
			for (final String item :
					list) {
				// Only the word field is shared, one per line, in the currently chosen sort order.
				sb.append(item.split("\\|")[1]).append('\n');
			}
			integer.putExtra(Intent.EXTRA_TEXT, sb.toString());
			startActivity(Intent.createChooser(integer, getString(R.string.menu_share_label)));
		} catch (final ActivityNotFoundException anfe) {
			// When no app can take the share intent, the failure is only logged.
			Log.d("SelectHistory", "ActivityNotFoundException: "+anfe.getMessage());
		}
	}

	@Override
	public boolean fromJson(final String s) throws JSONException {
		final JSONObject format = new JSONObject(s);
		final long version = format.optLong("version");
		final String name = format.optString("name");
		final long timestamp = format.optLong("timestamp");
		// import the contents - items already in the history are skipped
		final JSONArray userinfo = format.optJSONArray("history");
		// A missing or empty history array returns false and leaves the database untouched.
		if (userinfo != null && userinfo.length() > 0) {
			// Import times are in seconds, like the note times, so any future timestamp can be
			// clamped to this value.
			final long now = System.currentTimeMillis() / 1000;
			DictionaryBase.userDb.importHistory(userinfo,
							(stat, line) -> {
							// skip duplicates and test for validity
							if (line.length() < 160 && line.startsWith(Constants.language)) {
							  try {
								final int pos5 = line.lastIndexOf('|');
								// For "de|Haus|123" the key is "de|Haus" and the time is 123; a
								// line without a '|' throws and falls into the catch below.
								final String dictionary_element = line.substring(0, pos5);
								final int langpos = dictionary_element.indexOf('|');
								final String ids = dictionary_element.substring(0, langpos);
								if (!DictionaryBase.userDb.historyContains(dictionary_element)) {
									// only add if missing; timestamps in the future are clamped to now (seconds)
									Long timestamp1 = Long.parseLong(line.substring(pos5 + 1));
									if (timestamp1 > now)
										timestamp1 = now;
									// The key and time go to parameters 1 and 2 of stat, and the
									// callback returns true only for a new, well-formed line.
									stat.bindString(1, dictionary_element);
									stat.bindLong(2, timestamp1);
									return true;
								} else
									return false;
							  } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
								// a missing separator or a non-numeric time skips the entry
								Log.w("SelectHistory", "decodeFile, invalid history item found: " + line);
								return false;
							  }
							} else {
								Log.w("SelectHistory", "decodeFile, invalid history item found: " + line);
								return false;
							}
						});
			// trim the sqlite db to size after import
			final int max = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("history_size", "40"));
			DictionaryBase.userDb.trimHistory(max);
			// The screen is rebuilt a moment later so the list shows the imported entries.
			new Handler().postDelayed(this::recreate, 1);
			return true;
		} else
			return false;
	}

	@Override
	public int itemLayout(final boolean rtl) {
		// Every row uses the layout with a delete button, whatever the text direction.
		return R.layout.listitem_2_delete_rv;
	}

	@Override
	public boolean showLanguages() {
		// Language labels stay hidden, since the word is taken from the entry string itself.
		return false;
	}

	/**
	 * The dialog cannot be cancelled by Back or an outside tap, so only Yes or No closes it.
	 */
	public static class AskDeleteAllDialog extends AppCompatDialogFragment {

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.history_clear_question));
			builder.setCancelable(false)
					.setPositiveButton(getString(R.string.yes), (dialog, id) -> {
						final Activity act = getActivity();
						if (act != null) {
							// Yes deletes nothing here: it finishes this screen with result code 4
							// and leaves the clearing to the activity that receives that result.
							act.setResult(4);
							act.finish();
						} else
							Log.i("SelectHistory", "AskDeleteAll_DF.onClick: null getActivity()");
					})
					.setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.cancel());
			return builder.create();
		}
	}
}
