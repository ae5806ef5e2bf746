/*
 * Hosts the text-to-speech settings screen and applies the saved orientation first. Any
 * IllegalStateException from that request is dropped. TtsPreferencesFragment loads the pref_tts
 * screen and keeps "tts_language" only when Constants.language is "en_US". It reports each change
 * to the backup service and opens slider preferences in a SeekBarDialogFragment.
 */
package wellefen.pack.lang.de_DE;

import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import wellefen.pack.lang.de_DE.backend.Constants;

import tools.ChromeOsDetector;
import tools.SeekBarDialogFragment;
import tools.SeekBarPreference;

/**
 * Activity for the tts preferences
 *
 */
public final class PreferencesTTS extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String orientation = settings.getString("orientation", "standard");
		// If the orientation request throws IllegalStateException, the screen still opens with the
		// system orientation.
		try {
			if (orientation.equals("portrait")) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation.equals("landscape")) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} catch (IllegalStateException ignore) {
		}

		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(!ChromeOsDetector.isChromeOs());
		// Only a first launch adds the fragment; after recreation the restored one is reused.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(android.R.id.content, new TtsPreferencesFragment());
			ft.commit();
		}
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
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Fragment showing the tts related preferences
	 *
	 */
	public static class TtsPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String key) {
			setPreferencesFromResource(R.xml.pref_tts, key);
			PreferenceScreen pref = getPreferenceScreen();
			Preference ls = pref.findPreference("tts_language");
			// For any other language, the entry is removed from the screen rather than merely
			// hidden.
			if (Constants.language.equals("en_US")) {
				ls.setEnabled(true);
			} else {
				pref.removePreference(ls);
			}
			pref.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// make sure this fragment has an activity
			if (getActivity() == null) return;

			// notify the backup manager that the settings changed
			BackupManager bm = new BackupManager(getActivity());
			// Every key change, whatever it is, marks the settings as changed for backup.
			bm.dataChanged();
		}

		@Override
		public void onDisplayPreferenceDialog(Preference preference) {
			// check if dialog is already showing
			if (getFragmentManager().findFragmentByTag("SeekBarDialogPreference") != null) {
				return;
			}

			if (preference instanceof SeekBarPreference) {
				SeekBarDialogFragment dialogFragment = SeekBarDialogFragment.newInstance(preference.getKey());
				dialogFragment.setTargetFragment(this, 0);
				dialogFragment.show(getFragmentManager(), "SeekBarDialogPreference");
			} else {
				super.onDisplayPreferenceDialog(preference);
			}
		}
	}

}
