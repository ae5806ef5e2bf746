/*
 * Shows the credits stored in the asset credits.txt as HTML inside a scrolling TextView whose web
 * addresses become clickable links. Touches on the text feed a gesture detector driven by
 * CreditsGestureListener, and the home button closes the screen.
 */
package wellefen.pack.lang.de_DE;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import wellefen.pack.lang.de_DE.backend.TTSEngine;

import tools.ChromeOsDetector;

/**
 * Shows the credits read from credits.txt
 */
public final class ShowCredits extends AppCompatActivity {
	static TTSEngine.TtsState ttsState;
	static long lastUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scroller = new ScrollView(this);
		TextView text = new TextView(this);
		text.setPadding(8, 8, 8, 8);
		text.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		text.setAutoLinkMask(Linkify.WEB_URLS);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		StringBuilder builder = new StringBuilder();
		try {
			final String CHARSET = "UTF-8";
			// Lines are joined without separators, so line breaks come only from the HTML tags in
			// the file.
			BufferedReader in = new BufferedReader(new InputStreamReader(this.getAssets().open("credits.txt"), CHARSET));
			String str;
			while ((str = in.readLine()) != null) builder.append(str);
			in.close();
			text.setText(Html.fromHtml(builder.toString()));
		} catch (IOException e) {
			// On a read error the text stays empty but the screen still opens.
			Log.d("ShowCredits", "IOException reading credits.txt");
		}

		scroller.addView(text);
		setContentView(scroller);
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			// The up arrow is hidden on ChromeOS.
			bar.setDisplayHomeAsUpEnabled(!ChromeOsDetector.isChromeOs());
		}

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final GestureDetectorCompat sgd = new GestureDetectorCompat(this, new CreditsGestureListener(this, text, this, sp));
		// Returns false so the TextView still handles the touch itself, keeping links clickable.
		text.setOnTouchListener((v, e) -> {
			sgd.onTouchEvent(e);
			return false;
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
