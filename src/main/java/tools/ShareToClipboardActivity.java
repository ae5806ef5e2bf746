package tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import wellefen.pack.lang.de_DE.R;

/**
 * Activity that receives shared text and copies it to the clipboard
 *
 */
public final class ShareToClipboardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final CharSequence subject = getIntent().getCharSequenceExtra(Intent.EXTRA_SUBJECT);
		final CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_TEXT);
		final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard != null) {
			try {
				// The subject becomes the clip label; either extra may be null.
				clipboard.setPrimaryClip(ClipData.newPlainText(subject, text));
			} catch (NullPointerException e) {
				// On failure only the error toast is shown and the method returns before the
				// success message, closing this screen as success does.
				Toast.makeText(this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		String message = getString(R.string.msg_copied_clipboard);
		// The application context keeps the toast alive after this activity finishes.
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		finish();
	}

}
