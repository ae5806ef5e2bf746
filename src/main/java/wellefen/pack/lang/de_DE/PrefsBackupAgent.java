/*
 * Backs up the named preferences file through a helper registered under "prefs". Before each
 * backup, backup_time and backup_origin are written into the default preferences. A restore goes
 * ahead only when the local backup_origin is absent or names this agent.
 */
package wellefen.pack.lang.de_DE;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;

public class PrefsBackupAgent extends BackupAgentHelper {
	@Override
	public void onCreate () {
		SharedPreferencesBackupHelper bh = new SharedPreferencesBackupHelper(this, "wellefen.pack.lang.de_DE_preferences");
		addHelper("prefs", bh);
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, 
			ParcelFileDescriptor newState) throws IOException {
		Log.d("PrefsBackupAgent", "Backup Requested");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		long nowTime = Calendar.getInstance().getTimeInMillis();
        prefsEditor.putLong("backup_time", nowTime);
    	prefsEditor.putString("backup_origin", "PrefsBackupAgent");
        // commit writes synchronously, so both values are stored before super.onBackup runs.
        prefsEditor.commit();
		super.onBackup(oldState, data, newState);
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String origin = prefs.getString("backup_origin", null);
        // Any other origin value skips the restore and leaves the local preferences untouched.
        if (origin == null || "PrefsBackupAgent".equals(origin)) {
        	super.onRestore(data, appVersionCode, newState);
        }
	}
}
