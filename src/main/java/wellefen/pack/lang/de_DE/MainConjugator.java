/*
 * Shows the conjugation of one word: a list of tense labels in TitlesFragment and the conjugated
 * forms as cards in the Conjugation fragment, both built from the "lang", "lemma" and "modifier"
 * intent extras through Conjugator. A tap on a tense goes through IndexCallback.accept to the
 * activity. In the two-pane layout, accept scrolls the embedded Conjugation fragment. Otherwise it
 * swaps in a new Conjugation that scrolls in onStart. The static lightTheme flag is set in
 * onCreate before any fragment view exists and is read when the card adapter is built. Each card's
 * speak button can read its entry aloud through TTSEngine.
 */
package wellefen.pack.lang.de_DE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dictionary.ButtonBinder;
import dictionary.ConjugationEntry;
import dictionary.ConjugatorAdapter;
import dictionary.conjugation.Conjugator;

import java.util.List;

import wellefen.pack.lang.de_DE.backend.TTSEngine;

import tools.ChromeOsDetector;
import tools.ColorUtils;

/**
 * The activity holding the Conjugator fragments
 *
 */
public final class MainConjugator extends AppCompatActivity implements IndexCallback {

	/**
	 * Set in onCreate from the chosen colour scheme and read in Conjugation.onCreateView. Because
	 * it is static, it holds whatever the most recently created activity computed.
	 */
	static boolean lightTheme;

	/**
	 * Lists the tense labels for the intent's language and modifier. It finishes the host activity
	 * when the language extra, the Conjugator or the labels are missing.
	 */
	public static class TitlesFragment extends ListFragment {

		IndexCallback listener;

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// The tapped row index is passed on unchanged and later used as the item position to
			// scroll to in the conjugation list.
			listener.accept(position);
			getListView().setItemChecked(position, true);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			Activity activity = getActivity();
			Intent i = activity.getIntent();
			String lang = i.getStringExtra("lang");
			String modifier = i.getStringExtra("modifier");
			// Each failing branch calls finish(), but execution still continues below, so the
			// listener is assigned and super is called in every case.
			if (null != lang) {
				Conjugator conjugator = Conjugator.getInstance(lang);
				if (null != conjugator) {
					String[] tlabels = conjugator.getTenseLabels(modifier);
					if (tlabels != null) {
						ThemedArrayAdapter adapter = new ThemedArrayAdapter(this, activity,
								android.R.layout.simple_list_item_1, tlabels);
						setListAdapter(adapter);
					} else {
						activity.finish();
					}
				} else {
					activity.finish();
				}
			} else {
				activity.finish();
			}
			try {
				// The host must implement IndexCallback. MainConjugator does, so the cast fails
				// only under another activity.
				listener = (IndexCallback) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement OnTitleSelectedListener");
			}
			super.onActivityCreated(savedInstanceState);
		}

		/**
		 * Enables single choice on the list when the conjugation pane is shown
		 */
		@Override
		public void onStart() {
			super.onStart();
			// conjugation_frg exists only in a layout that embeds the conjugation pane next to
			// this list. There, single choice keeps the selected tense highlighted.
			if (getFragmentManager().findFragmentById(R.id.conjugation_frg) != null) {
				getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}
		}
	}

	/**
	 * Shows the ConjugationEntry cards for the intent's word. When text-to-speech is enabled, it
	 * also acts as the ButtonBinder that speaks an entry and as the audio focus listener that
	 * stops speech.
	 */
	public static class Conjugation extends Fragment implements ButtonBinder, AudioManager.OnAudioFocusChangeListener {

		RecyclerView recyclerView;
		TTSEngine ttsEngine;
		SharedPreferences prefs;
		/**
		 * -1 means no position has been saved; otherwise it is the last row scrolled to, kept
		 * across recreation.
		 */
		int position = -1;
		/**
		 * The button of the entry currently being spoken. Its icon is reset to "play" when speech
		 * stops, and a second tap on it only stops speech.
		 */
		ImageButton speakButton = null;

		final void updateSpeakButton(Drawable step) {
			Log.i("MainConjugator", "updateSpeakButton:" + speakButton);
			if (speakButton != null) {
				// The icon change is posted to the UI thread so callers on other threads can use
				// this method.
				getActivity().runOnUiThread(() -> speakButton.setImageDrawable(step));
			}
		}

		@Override
		public void onAudioFocusChange(int focusChange) {
			// Only a permanent loss stops speech and resets the icon; transient losses and
			// regained focus leave speech running.
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_GAIN:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					break;

				case AudioManager.AUDIOFOCUS_LOSS:
					try {
						ttsEngine.stopSpeaking();
						updateSpeakButton(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_arrow));
					} catch (IllegalStateException e) {
						Log.e("MainConjugator", "speakpage: " + e);
					}
					break;
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				// Restores the value written in onSaveInstanceState, which onStart uses when no
				// arguments were given.
				position = savedInstanceState.getInt("position");
			}

			View rootView = inflater.inflate(R.layout.conjugation_recycler, container, false);
			recyclerView = rootView.findViewById(R.id.cardList);
			LinearLayoutManager layML = new LinearLayoutManager(inflater.getContext());
			layML.setOrientation(RecyclerView.VERTICAL);
			recyclerView.setLayoutManager(layML);

			Activity activity = getActivity();
			if (null != activity) {
				Intent i = activity.getIntent();
				String lang = i.getStringExtra("lang");
				String word = i.getStringExtra("lemma");
				String modifier = i.getStringExtra("modifier");
				// Defaults to true. When false, no engine or prefs are created and the adapter
				// gets a null binder.
				boolean activate_tts_bindButton = i.getBooleanExtra("tts_active", true);
				if (activate_tts_bindButton) {
					Context app = getContext();
					ttsEngine = new TTSEngine(activity, new TtsProgressListener(this, activity, app));
					prefs = PreferenceManager.getDefaultSharedPreferences(activity);
					// "tts_rate" is stored as a percentage: 100 gives 1.0f, 150 gives 1.5f.
					ttsEngine.setSpeechRate(prefs.getInt("tts_rate", 100) / 100f);
				}

				Conjugator conjugator = Conjugator.getInstance(lang);
				if (null != conjugator) {
					List<ConjugationEntry> list = conjugator.conjugate(word, modifier, false);
					// A null result leaves the RecyclerView without an adapter, so the pane stays
					// empty.
					if (null != list) {
						ConjugatorAdapter conjugatorAdapter = new ConjugatorAdapter(list, activity, lightTheme,
								activate_tts_bindButton ? this : null);
						recyclerView.setAdapter(conjugatorAdapter);
					}
				}
			} else {
				Log.e("onCreateView", "parent activity is null!");
			}
			return rootView;
		}

		public void scrollToItem(int position) {
			if (recyclerView != null) {
				recyclerView.scrollToPosition(position);
			} else
				Log.e("MainConjugator", "Conjugation, mRecList is null");
			// The position is stored even when the list is not yet built, so onSaveInstanceState
			// and onStart can reapply it.
			this.position = position;
		}

		@Override
		public void onDestroy() {
			if (ttsEngine != null) {
				// Speech is stopped before the engine is shut down and released.
				ttsEngine.stopSpeaking();
				ttsEngine.shutdown();
			}
			super.onDestroy();
		}

		@Override
		public void onPause() {
			if (ttsEngine != null) {
				// Leaving the screen silences speech and restores the play icon, so a later tap
				// starts fresh.
				ttsEngine.stopSpeaking();
				updateSpeakButton(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_arrow));
			}
			super.onPause();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("position", position);
		}

		@Override
		public void onStart() {
			super.onStart();
			Bundle args = getArguments();
			// Arguments come from accept in the single-pane layout and take precedence over the
			// saved position whenever they are present.
			if (args != null) {
				scrollToItem(args.getInt("position"));
			} else if (position != -1) {
				scrollToItem(position);
			}
		}

		@Override
		public void bindButton(ConjugationEntry entry, final ImageButton v) {
			// Acts as a toggle. While speaking, any tap stops speech; a tap on the same button
			// ends there, while a tap on another button goes on to speak that entry.
			if (ttsEngine == null) return;
			if (ttsEngine.isSpeaking()) {
				try {
					ttsEngine.stopSpeaking();
					updateSpeakButton(ContextCompat.getDrawable(getActivity(), R.drawable.ic_play_arrow));
				} catch (IllegalStateException e) {
					Log.e("MainConjugator", "speakpage: " + e);
				}

				if (v.equals(speakButton)) return;
			}
			speakButton = v;
			// Slashes become spaces and runs of newlines split the text into segments; for example
			// "ich bin\n\ndu/bist" becomes ["ich bin", "du bist"].
			String[] pieces = entry.content.replaceAll("/", " ").split("\n+");
			int y = pieces.length;
			if (y > 0 && ttsEngine.checkTts(prefs)) {
				// TtsProgressListener gives the focus back when the last segment is done.
				AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
				// Transient focus is requested before speaking so other audio pauses or ducks
				// during the segments.
				am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				ttsEngine.speakSegmentList(pieces);
			}
		}
	}

	@Override
	public void accept(int position) {
		// The conjugation pane is found only in the two-pane layout.
		Conjugation frg = (Conjugation) getSupportFragmentManager().findFragmentById(R.id.conjugation_frg);
		if (frg != null) {
			frg.scrollToItem(position);
		} else {
			Fragment newFragment = new Conjugation();
			Bundle args = new Bundle();
			args.putInt("position", position);
			newFragment.setArguments(args);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, newFragment);
			// The back stack entry makes Back return to the tense list instead of closing the
			// activity.
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView to take effect. The first
		// colour of the selected scheme decides whether the light variant is used, and the teal
		// overlay is then applied on top.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		int idx = DictionaryBase.getThemeIndex(settings);
		lightTheme = !ColorUtils.isDark(ColorUtils.colorSchemes[idx][0]);
		if (lightTheme) {
			setTheme(R.style.ThemeLightHiContrast);
		} else {
			setTheme(R.style.ThemeHiContrast);
		}
		Resources.Theme theme = getTheme();
		theme.applyStyle(R.style.OverlayPrimaryColorTeal, true);
		// Any value other than "portrait" or "landscape", including the default "standard", leaves
		// the orientation to the system.
		String orientation = settings.getString("orientation", "standard");
		if (orientation.equals("portrait")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation.equals("landscape")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_conjugator);

		ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(!ChromeOsDetector.isChromeOs());

		// finish() does not stop onCreate, so the rest still runs before the activity closes.
		if (getIntent().getStringExtra("lang") == null)
			finish();
		if (getIntent().getStringExtra("lemma") != null)
			setTitle(getString(R.string.conjugations) + " [" + getIntent().getStringExtra("lemma") + "]");
		// Check that the activity is being created for the first time
		if (findViewById(R.id.fragment_container) != null) {
			// After recreation the fragment manager restores the existing fragments, so adding
			// another TitlesFragment would stack a duplicate.
			if (savedInstanceState != null) {
				return;
			}
			Fragment firstFragment = new TitlesFragment();
			firstFragment.setArguments(getIntent().getExtras());
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragment_container, firstFragment);
			ft.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.conjmenu, menu);
		MenuItem mi = menu.findItem(R.id.menu_share);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_share:
				Intent i = getIntent();
				String lang = i.getStringExtra("lang");
				String word = i.getStringExtra("lemma");
				String modifier = i.getStringExtra("modifier");
				Conjugator conjugator = Conjugator.getInstance(lang);
				if (null != conjugator) {
					// Sharing rebuilds the conjugation from the intent extras. It writes each
					// entry's title and content on separate lines, followed by a separator and the
					// formatted share_app text.
					List<ConjugationEntry> list = conjugator.conjugate(word, modifier, false);
					if (null != list) {
						StringBuilder sb = new StringBuilder(128);
						for (ConjugationEntry entry : list) {
							sb.append(entry.title).append('\n').
									append(entry.content).append('\n');
						}
						Intent ish = new Intent(Intent.ACTION_SEND);
						ish.setType("text/plain");
						ish.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						ish.putExtra(Intent.EXTRA_SUBJECT, word);
						ish.putExtra(Intent.EXTRA_TEXT, sb + "\n========\n" + String.format(getString(R.string.share_app), getString(R.string.it_dictionary),
								"https://play.google.com/store/apps/details?id=com.example.dictionary"));
						startActivity(Intent.createChooser(ish, getString(R.string.menu_share_label)));
					}
				}
				return true;
			default:
				// If we got here, the user's action was not recognized.
				// Invoke the superclass to handle it.
				return super.onOptionsItemSelected(item);

		}
	}
}
