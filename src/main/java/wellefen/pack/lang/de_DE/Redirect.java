/*
 * Shows the corrupt-file message with an app id and version, plus a button that opens an app store
 * search through a market: URI.
 */
package wellefen.pack.lang.de_DE;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public final class Redirect extends AppCompatActivity {

	// shows the corrupt file message and a button to the store
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String format = "%s(%s)\n\n%s";
		Spanned text = Html.fromHtml(getResources().getString(R.string.msg_corrupt_file));
		// The layout is id, version in parentheses, a blank line, then the message; %s keeps only
		// the text of the parsed HTML.
		String appinfo = String.format(format, "com.example.dictionary", "4.2", text);
		setContentView(R.layout.redirect);
		TextView tv = findViewById(R.id.redir_info);
		tv.setText(appinfo);
		findViewById(R.id.marketbutton).setOnClickListener(v -> {
			try {
				// With no app able to handle market: URIs, the exception is swallowed and the tap
				// does nothing.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
						"market://search?q=pub:ExampleDev")));
			} catch (ActivityNotFoundException ignore) {
			}
		});

	}
}
