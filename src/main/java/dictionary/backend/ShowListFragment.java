/*
 * Shows a scrollable list of words whose source is chosen by the intent's "typelist" extra,
 * through a WordProvider that the WordListAdapter reads. onViewCreated builds the provider and
 * resets twoPane to null. L0 then checks whether the details view is visible and, in two-pane
 * layouts, shows the saved or first word. A click shows the word in the detail pane and sets the
 * activity result when two-pane; otherwise it starts a search activity. The selected position
 * survives recreation under "curChoice".
 */
package dictionary.backend;

import wellefen.pack.lang.de_DE.R;

import util.ColorThemes;
import util.WordListAdapter;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

import detail.DetailFragment;
import dictionary.Dictionary;
import dictionary.WordEntry;

import java.util.LinkedHashMap;

import wellefen.pack.lang.de_DE.SelectColors;

public final class ShowListFragment extends ListFragment {

	/**
	 * -1 means nothing is selected. A click sets it, the initial lookup for list type 3 sets it,
	 * and saved state restores it.
	 */
	private int selectedIndex = -1;
	/**
	 * Assigned in onViewCreated for the recognised list types; it stays unset when the activity is
	 * finished early there.
	 */
	WordListAdapter.WordProvider wordProvider;
	/**
	 * Null until L0 checks the layout. A Boolean is used so null can mean "not yet known", but it
	 * must be resolved before clicks or showDetail, because unboxing null throws.
	 */
	private Boolean twoPane;

	/**
	 * The result key is the default language, a "|" and the word, for example "de_DE|Haus",
	 * returned with result code 2.
	 */
	private void setResultKey(String query) {

		Intent intent = new Intent().putExtra("key", Constants.defaultLanguage + "|" + query);
		getActivity().setResult(2, intent);
	}

	/**
	 * When two-pane, the clicked word is shown in the detail pane, otherwise it is searched through a search intent
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The index is stored before the null checks, so the saved state keeps the clicked
		// position even when nothing is shown.
		this.selectedIndex = position;
		// This relies on the adapter tagging each row view with its WordListItem.
		WordListAdapter.WordListItem viewHolder = (WordListAdapter.WordListItem) v.getTag();
		String query = viewHolder.getWord();
		if (getActivity() != null && query != null) {
			if (twoPane) {
				setResultKey(query);
				showDetail(Constants.defaultLanguage + "|" + query, true);
			} else {
				Intent intent = new Intent(Intent.ACTION_SEARCH);
				intent.putExtra(SearchManager.QUERY, query);
				intent.putExtra("up_finish", true);
				intent.setPackage(getActivity().getPackageName());
				// In multi-window mode the search opens as a separate task next to this one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode()) {
					intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				}
				startActivity(intent);
			}
		} else { // should never happen
			Log.w("ShowListFragment", "Parent activity or word null!");
		}
	}

	@Override
	public void L0() {

		super.L0();
		// Only the first call after onViewCreated resolves the layout and picks an initial entry;
		// later calls do nothing.
		if (twoPane == null) {
			// the details view exists and is visible only in two-pane layouts
			View view = getActivity().findViewById(R.id.details);
			twoPane = view != null && view.getVisibility() == View.VISIBLE;
			if (twoPane) {
				// Single choice mode lets the list mark the word shown in the detail pane.
				getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
				if (selectedIndex != -1) {
					// The restored index may be beyond a shorter list, for example 5 when only 3
					// words remain; it is then ignored.
					if (selectedIndex < wordProvider.size()) {
						String query = wordProvider.getWord(selectedIndex);
						setResultKey(query);
						showDetail(Constants.defaultLanguage + "|" + query, true);
					}
				} else if (wordProvider.size() > 0) {
					// With no saved selection, the first word fills the detail pane without taking
					// focus.
					showDetail(Constants.defaultLanguage + "|" + wordProvider.getWord(0), false);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", selectedIndex);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// Stays null, so the adapter gets no section map, unless list type 3 supplies a non-empty
		// keyset.
		LinkedHashMap<Character, Integer> charsCounts = null;
		twoPane = null; // determined in L0()
		int index = SelectColors.getThemeIndex(PreferenceManager.getDefaultSharedPreferences(getActivity()), getResources());
		boolean darkTheme = ColorThemes.isDark(ColorThemes.themes[index][0]);

		Intent intent = getActivity().getIntent();
		// A missing extra defaults to 0, the word array passed in the "args" bundle.
		int typeList = intent.getIntExtra("typelist", 0);
		if (typeList == 0) {
			Bundle args = intent.getBundleExtra("args");
			if (args == null) {
				Log.d("ShowListFragment", "missing args");
				getActivity().finish();
				return;
			}
			// The "list" entry is cast to String[], so the caller must store a String array under
			// that key.
			final String[] words = (String[]) args.getCharSequenceArray("list");
			wordProvider = new WordListAdapter.WordProvider() {
				@Override
				public String getWord(int position) {
					return words[position];
				}

				@Override
				public int size() {
					return words.length;
				}
			};
		} else if (typeList == 1) {
			// Type 1 takes its words from Dictionary.listWords; type 2 below uses listAllWords,
			// and type 4 uses the category names.
			final String[] words = Dictionary.listWords(getActivity());
			wordProvider = new WordListAdapter.WordProvider() {
				@Override
				public String getWord(int position) {
					return words[position];
				}

				@Override
				public int size() {
					return words.length;
				}
			};
		} else if (typeList == 2) {
			final String[] words = Dictionary.listAllWords(getActivity());
			wordProvider = new WordListAdapter.WordProvider() {
				@Override
				public String getWord(int position) {
					return words[position];
				}

				@Override
				public int size() {
					return words.length;
				}
			};
		} else if (typeList == 3) {
			// Type 3 browses the whole dictionary and needs an initial to jump to; without it the
			// activity closes.
			String initial = intent.getStringExtra("initial");
			if (initial == null) {
				Log.d("ShowListFragment", "missing initial");
				getActivity().finish();
				return;
			}
			char[] keyset = intent.getCharArrayExtra("keyset");
			if (keyset != null && keyset.length > 0) {
				// index of the first entry of each initial
				charsCounts = new LinkedHashMap<>();
				WordEntry dictEntry;
				// Characters with no dictionary entry are skipped, and the LinkedHashMap keeps the
				// keyset order for the section index.
				for (char c : keyset) {
					dictEntry = Dictionary.findEntry(Character.toString(c));
					if (dictEntry != null) charsCounts.put(c, dictEntry.index);
				}
			}
			// Unlike the other types, this provider reads the dictionary on every call instead of
			// taking a snapshot array.
			wordProvider = new WordListAdapter.WordProvider() {
				@Override
				public String getWord(int position) {
					return Dictionary.getWordAt(position).toString();
				}

				@Override
				public int size() {
					return Dictionary.getWordCount();
				}
			};

			// select the entry of the given initial
			WordEntry dictEntry = Dictionary.findEntry(initial);
			// The index of the initial's entry becomes the selection, so setSelection below
			// scrolls to it and L0 can show it in two-pane mode.
			if (dictEntry != null) selectedIndex = dictEntry.index;
		} else if (typeList == 4) {
			final String[] words = Dictionary.listCategories();
			wordProvider = new WordListAdapter.WordProvider() {
				@Override
				public String getWord(int position) {
					return words[position];
				}

				@Override
				public int size() {
					return words.length;
				}
			};
		} else {
			// Any other type has no provider, so the activity is finished before an adapter is
			// set.
			Log.d("ShowListFragment", "Unexpected typelist:" + typeList);
			getActivity().finish();
			return;
		}

		setListAdapter(new WordListAdapter(getContext(), darkTheme, wordProvider, charsCounts));
		// Fast scroll is turned on only for lists of 100 or more words; a 99-word list scrolls
		// normally.
		if (wordProvider.size() >= 100) {
			getListView().setFastScrollEnabled(true);
			getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		}

		if (savedInstanceState != null) {
			// A restored index replaces the one found for the initial; when the key is missing,
			// the default is 0.
			selectedIndex = savedInstanceState.getInt("curChoice", 0);
		} else {
			// Scrolling to the selection happens only on a fresh start, not after recreation.
			if (selectedIndex != -1) setSelection(selectedIndex);
		}
	}

	public void showDetail(String entryLang, boolean requestFocus) {
		// In a single-pane layout this does nothing.
		if (twoPane) {
			DetailFragment frag = (DetailFragment) getFragmentManager().findFragmentById(R.id.details);
			// A new detail fragment is committed when none exists or it has no view yet; otherwise
			// the existing view is updated in place.
			if (frag == null || frag.getView() == null) {
				frag = DetailFragment.newInstance(entryLang, requestFocus, getResources().getColor(R.color.details_text, null));
				FragmentManager fragMan = getFragmentManager();
				FragmentTransaction transaction = fragMan.beginTransaction();
				transaction.replace(R.id.details, frag);
				transaction.commit();
			} else { // reuse the existing detail fragment
				DetailFragment.showEntry(getActivity(), frag.getView(), entryLang, requestFocus);
			}
		}
	}

}
