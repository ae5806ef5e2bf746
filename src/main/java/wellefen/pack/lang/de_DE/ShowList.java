/*
 * Hosts a list screen whose items and details come from ShowListFragment, themed from the stored
 * color scheme and orientation preference. When the notes activity returns with request code 6, an
 * empty note deletes the stored note and recreates the screen, while a non-empty one is saved and
 * shown again in the fragment's details.
 */
package wellefen.pack.lang.de_DE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import dictionary.Dictionary;

import wellefen.pack.lang.de_DE.backend.ShowListFragment;

import tools.ChromeOsDetector;
import tools.ColorUtils;

public final class ShowList extends AppCompatActivity {
	/**
	 * True when the first color of the chosen scheme is dark, which selects the dark high-contrast
	 * theme.
	 */
	boolean darkTheme;

    @Override
    public void onActivityResult(int request_code, int result_code, Intent data) {
	    if (request_code == 6) { // word notes activity
		    if(result_code == Activity.RESULT_OK) {
			    String note = data.getStringExtra("note");
			    String word_type = data.getStringExtra("lang");
			    String word_id = data.getStringExtra("word");
			    // A null or empty note means the note was cleared, and recreating rebuilds the
			    // list without that entry.
			    if((note == null) || note.length() == 0) {
				    DictionaryBase.userDb.removeNote(word_type, word_id);
				    this.recreate(); // refresh item list
			    } else {
				    // The timestamp is stored in whole seconds, so 1500 ms becomes 1.
				    DictionaryBase.userDb.insertNote(word_type, word_id, note, "", "", System.currentTimeMillis() / 1000L);
				    ShowListFragment frg = (ShowListFragment) getSupportFragmentManager().findFragmentById(R.id.titles);
				    // The fragment may be absent. The details key joins type and id with a bar, so
				    // type "a" and id "7" give "a|7".
				    if(frg != null)
					    frg.showDetails(word_type + "|" + word_id, true);
			    }
		    }
	    } else
		    super.onActivityResult(request_code, result_code, data);
    }

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int index = DictionaryBase.getThemeIndex(prefs);
		darkTheme = ColorUtils.isDark(ColorUtils.colorSchemes[index][0]);
		if(!darkTheme) {
			setTheme(R.style.ThemeLightHiContrast);
		} else
			setTheme(R.style.ThemeHiContrast);

		// This is applied after setTheme so the green primary color overrides the base theme's
		// color.
		getTheme().applyStyle(R.style.OverlayPrimaryColorGreen, true);

		// Select the orientation
		String orient = prefs.getString("orientation", "standard");
		if (orient.equals("portrait"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (orient.equals("landscape"))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Theme and orientation are set before super.onCreate and setContentView, so the inflated
		// views use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frg_showlist);
		// With no words the details pane is hidden, and the null check covers layouts without that
		// pane.
		if((Dictionary.getWordCount() == 0) && (findViewById(R.id.details) != null)) {
			View v = findViewById(R.id.details);
			v.setVisibility(View.INVISIBLE);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			String title = getIntent().getStringExtra("title");
			if (title != null) {
				setTitle(title);
			}
			// The up arrow is hidden on Chrome OS. When it is shown, tapping it finishes this
			// activity.
			ab.setDisplayHomeAsUpEnabled(!ChromeOsDetector.isChromeOs());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
