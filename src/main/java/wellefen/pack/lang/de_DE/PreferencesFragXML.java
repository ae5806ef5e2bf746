/*
 * Hosts the general settings screen. onCreate applies the saved orientation and copies the
 * "show_index" extra into the static showIndex before fragments are created.
 * GeneralPreferencesFragment then reads that flag, hides entries that do not apply to the device
 * or current state, and keeps the font size summary as a percentage. It also reports every change
 * to the backup service and marks display-affecting changes with RESULT_OK for the calling
 * activity. Slider preferences open a SeekBarDialogFragment instead of the default dialog.
 */
package wellefen.pack.lang.de_DE;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import dictionary.Dictionary;

import tools.ChromeOsDetector;
import tools.SeekBarDialogFragment;
import tools.SeekBarPreference;

/**
 * The basic Activity hosting the app's preferences
 *
 *
 */
public final class PreferencesFragXML extends AppCompatActivity {

	/**
	 * Shared with GeneralPreferencesFragment, which reads it to decide whether "word_index" is
	 * shown.
	 */
	static boolean showIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String orientation = settings.getString("orientation", "standard");
		if (orientation.equals("portrait")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation.equals("landscape")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Set before super.onCreate, because fragments restored there may build their preferences
		// and read showIndex during that call.
		showIndex = getIntent().getBooleanExtra("show_index", false);

		super.onCreate(savedInstanceState);

		ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(!ChromeOsDetector.isChromeOs());

		// Display the fragment as the main content.
		if (savedInstanceState == null) {
			FragmentTransaction pft = getSupportFragmentManager().beginTransaction();
			pft.replace(android.R.id.content, new GeneralPreferencesFragment());
			pft.commit();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settingsmenu, menu);
		MenuItem mi = menu.findItem(R.id.menu_help);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_help:
				Intent i = new Intent(this, ShowHelp.class);
				// "dict#settings" tells ShowHelp which help section to open.
				i.putExtra("help", "dict#settings");
				startActivity(i);
				return true;
			default:
				// If we got here, the user's action was not recognized.
				// Invoke the superclass to handle it.
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * This fragment shows a list(category) of all the app's preferences
	 *
	 *
	 */
	public static class GeneralPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

		SharedPreferences prefs;

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String key) {
			setPreferencesFromResource(R.xml.preferences, key);
			PreferenceScreen pref = getPreferenceScreen();
			prefs = pref.getSharedPreferences();
			// Visibility rules: word_index needs the caller's flag, and persistent_search needs
			// API 21 or later. On API 21 or later, backbutton_action stays only while its stored
			// value is "home" (default "previous"). old_home is hidden above API 25,
			// customize_view when Dictionary.optionals is null, and orientation on ChromeOS.
			if (!showIndex)
				pref.findPreference("word_index").setVisible(false);
			if (Build.VERSION.SDK_INT < 21)
				pref.findPreference("persistent_search").setVisible(false);
			if (Build.VERSION.SDK_INT >= 21 && !"home".equals(prefs.getString("backbutton_action", "previous")))
				pref.findPreference("backbutton_action").setVisible(false);
			if (Build.VERSION.SDK_INT > 25)
				pref.findPreference("old_home").setVisible(false);
			if (Dictionary.optionals == null)
				pref.findPreference("customize_view").setVisible(false);
			if (ChromeOsDetector.isChromeOs())
				pref.findPreference("orientation").setVisible(false);

			//update the summary which shows font size percentage
			updateFontSizeSummary();
			//set preference changing listener
			pref.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onDestroy() {
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onDestroy();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// make sure this fragment has an activity
			if (getActivity() == null) return;

			// notify the backup manager that the settings changed
			BackupManager bm = new BackupManager(getActivity());
			bm.dataChanged();

			// The listed keys make the caller see RESULT_OK so it can refresh. fontsize2 only
			// refreshes the summary, and any other key just triggers the backup notice.
			switch (key) {
				case "theme":
				case "old_home":
				case "persistent_search":
				case "disabled_items":
				case "expandall":
				case "text_color":
				case "hyperlink_color":
				case "generic_color":
				case "word_index":
					getActivity().setResult(Activity.RESULT_OK);
					break;
				case "mainfab_action":
					getActivity().setResult(Activity.RESULT_OK);
					break;
				case "orientation":
					getActivity().setResult(Activity.RESULT_OK);
					break;
				case "fontsize2":
					updateFontSizeSummary();
					break;
			}
		}

		private void updateFontSizeSummary() {
			SeekBarPreference pref = (SeekBarPreference) findPreference("fontsize2");
			//show the font size as a percentage
			pref.setSummaryProvider((Preference.SummaryProvider<SeekBarPreference>) p -> p.getValue() * 100 / 16 + " %");
		}

		@Override
		public void onDisplayPreferenceDialog(Preference preference) {
			// check if dialog is already showing
			if (getFragmentManager().findFragmentByTag("SeekBarDialogPreference") != null) {
				return;
			}

			if (preference instanceof SeekBarPreference) {
				SeekBarDialogFragment dialogFragment = SeekBarDialogFragment.newInstance(preference.getKey());
				// The target fragment lets the dialog find the preference it edits.
				dialogFragment.setTargetFragment(this, 0);
				dialogFragment.show(getFragmentManager(), "SeekBarDialogPreference");
			} else {
				super.onDisplayPreferenceDialog(preference);
			}
		}
	}

}
