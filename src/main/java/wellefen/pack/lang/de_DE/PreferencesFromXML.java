/*
 * A settings screen built from R.xml.preferences. onCreate prunes it for the locale, Android
 * version, device type and dictionary features, then listens for preference changes until
 * onDestroy. Each change marks data for backup. Changes to keys that alter the dictionary UI set
 * RESULT_OK for the activity that launched the screen.
 */
package wellefen.pack.lang.de_DE;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import dictionary.Dictionary;

@SuppressWarnings("deprecation")
public class PreferencesFromXML extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		PreferenceScreen root = getPreferenceScreen();
		PreferenceCategory setCat = (PreferenceCategory) findPreference("set_category");
		PreferenceScreen ttsGroup = (PreferenceScreen) root.findPreference("tts_subscreen");
		// The TTS language choice is kept, and enabled, only in the en_US build; otherwise it is
		// removed from the TTS subscreen.
		if (Constants.localeName.equals("en_US")) {
			Preference accentPref = root.findPreference("tts_language");
			accentPref.setEnabled(true);
		} else {
			ttsGroup.removePreference(root.findPreference("tts_language"));
		}
		// old_ui remains only on phones from Ice Cream Sandwich up to, but not including,
		// Lollipop.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
				|| DictionaryBase.isTablet || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setCat.removePreference(root.findPreference("old_ui"));
		}
		// persistent_search is offered only from Lollipop on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setCat.removePreference(root.findPreference("persistent_search"));
		}
		boolean isAmazon = Build.MANUFACTURER.equalsIgnoreCase("amazon");
		// Amazon devices lose the other-dictionaries entry here and customize_view below.
		if (isAmazon) {
			PreferenceCategory infoCat = (PreferenceCategory) findPreference("info_category");
			infoCat.removePreference(root.findPreference("other_dictionaries"));
		}
		
		// customize_view is also removed when the dictionary defines no view settings.
		if (Dictionary.viewSettings == null || isAmazon) {
			root.removePreference(root.findPreference("customize_view"));
		}
		root.getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the listener registered in onCreate, so changes after destruction trigger
		// nothing.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Every change, whatever its key, tells BackupManager that data changed.
		new BackupManager(this).dataChanged();
		// Settings that change the dictionary UI
		if (key.equals("theme")
				|| key.equals("old_ui")
				|| key.equals("mainfab_action")
				|| key.equals("disabled_items")
				|| key.equals("persistent_search")) {
			// Once set, RESULT_OK stays in effect even if later changes touch other keys.
			setResult(RESULT_OK);
		}
	}
}
