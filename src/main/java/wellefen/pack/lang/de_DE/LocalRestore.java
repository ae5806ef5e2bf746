/*
 * onCreate either returns a result and closes at once, or shows an error with Up navigation
 * enabled; onOptionsItemSelected turns that Up press into a cancelled result.
 */
package wellefen.pack.lang.de_DE;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.File;

/**
 * Answers GET_CONTENT with a content URI, readable by the caller, for the backup.z that the app
 * writes to its external files folder. Any other action is only logged, and the activity stays
 * open and empty.
 */
public class LocalRestore extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		final String action = intent.getAction();
		if ("android.intent.action.GET_CONTENT".equals(action)) {
			File file = new File(getExternalFilesDir(null), "backup.z");
			if (file.exists()) {
				Intent selection = new Intent();
				// The authority must match a FileProvider configured with a path that covers this
				// file.
				Uri uri = FileProvider.getUriForFile(this, "wellefen.pack.lang.de_DE.FileProvider", file);
				selection.setData(uri);
				// The read grant lets the caller open the URI without holding any of the app's
				// permissions.
				selection.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				setResult(RESULT_OK, selection);
				finish();
			} else {
				// With no backup file, an error text is shown and Up is enabled so the user can
				// cancel.
				TextView notFound = new TextView(this);
				notFound.setPadding(8, 8, 8, 8);
				notFound.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				notFound.setText(getString(R.string.backup_error));
				setContentView(notFound);
				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
			}
		} else {
			Log.d("LocalRestore", "unexpected intent: " + action);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// RESULT_CANCELED tells the caller that nothing was picked.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
