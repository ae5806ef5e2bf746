package wellefen.pack.lang.de_DE.backend;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import dictionary.Dictionary;
import dictionary.PositionIndex;

import java.util.LinkedHashMap;

import wellefen.pack.lang.de_DE.DictionaryBase;
import wellefen.pack.lang.de_DE.R;

import tools.ColorUtils;
import tools.IndexedListAdapter;

/**
 * Word list that either opens the chosen word in a new search activity (single pane) or shows it
 * in the adjacent details pane (two pane). The "typelist" intent extra decides where the words
 * come from.
 */
public final class ShowListFragment extends ListFragment {
    /**
     * Position of the selected or initially targeted row; -1 means none. It is saved as
     * "curChoice" so it survives recreation.
     */
    private int currentChoice = -1;
    private boolean twoPane;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        currentChoice = position;
        // The row's tag holds the IndexViewHolder set by IndexedListAdapter, and its text is the
        // word shown in that row.
        IndexedListAdapter.IndexViewHolder index = (IndexedListAdapter.IndexViewHolder) v.getTag();
        final String text = index.getText();
        if (getActivity() == null || text == null) {
            Log.w("ShowListFragment", "Parent activity or word null!");
            return;
        }
        if (twoPane) {
            setResultWord(text);
            // Detail keys always carry the language prefix and a pipe, which is the form showWord
            // expects.
            showDetails(Constants.language + '|' + text, true);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.putExtra(SearchManager.QUERY, text);
            intent.putExtra("up_finish", true);
            intent.setPackage(getActivity().getPackageName());
            // On API 24 and later in multi-window mode, the search opens as a separate task beside
            // this one instead of covering the list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
            startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // determine whether we are in single-pane mode (i.e. word list fragment ONLY) or dual-pane
        // mode (i.e. word list and word details fragments)
        View details = getActivity().findViewById(R.id.details);
        // The layout may contain the details container but hide it, so visibility is checked as
        // well as presence.
        twoPane = details != null && details.getVisibility() == View.VISIBLE;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final int themeIndex = DictionaryBase.getThemeIndex(prefs);
        final boolean isDarkTheme = ColorUtils.isDark(ColorUtils.colorSchemes[themeIndex][0]);

        // we get the list type and other data from the activity
        Intent intent = getActivity().getIntent();
        // Values 0 to 4 select the word source. Any other value finishes the activity.
        int typelist = intent.getIntExtra("typelist", 0);

        final IndexedListAdapter.ItemSource source;
        LinkedHashMap<Character, Integer> indexMap = null;

        if (typelist == 0) { // list passed in the arguments
            Bundle b = intent.getBundleExtra("args"); // we get a bundle with the word list
            if (b == null) {
                Log.d("ShowListFragment", "missing args"); // shouldn't happen
                getActivity().finish();
                return;
            }
            // The cast holds only if the sender stored a String[] under "list".
            String[] wordlist = (String[]) b.getCharSequenceArray("list");
            source = new ArrayStringSource(this, wordlist);
        } else if (typelist == 1) { // list with the words in the dictionary
            String[] wordlist = Dictionary.getPatchedWordList(getActivity());
            source = new ArrayStringSource(this, wordlist);
        } else if (typelist == 2) { // user words
            String[] wordlist = Dictionary.getPatchedWords(getActivity());
            source = new ArrayStringSource(this, wordlist);
        } else if (typelist == 3) { // list starting at an initial
            String initial = intent.getStringExtra("initial");
            final char[] keyset;
            if (initial == null) {
                Log.d("ShowListFragment", "missing initial"); // shouldn't happen
                getActivity().finish();
                return;
            }
            keyset = intent.getCharArrayExtra("keyset");
            PositionIndex index;
            // This builds a letter-to-position map for the index. Letters the dictionary does not
            // know are left out, and LinkedHashMap keeps keyset order.
            if (keyset != null && keyset.length > 0) {
                indexMap = new LinkedHashMap<>();
                for (char c : keyset) {
                    index = Dictionary.lookup(Character.toString(c));
                    if (index != null) {
                        indexMap.put(c, index.count);
                    }
                }
            }
            source = new DictionaryStringSource(this);
            // The list starts at the initial's position in the whole dictionary. If the initial is
            // not found, nothing is preselected.
            index = Dictionary.lookup(initial);
            if (index != null) {
                currentChoice = index.count;
            }
        } else if (typelist == 4) { // list with the multiword entries in the dictionary
            String[] wordlist = Dictionary.getMultiWordEntries();
            source = new ArrayStringSource(this, wordlist);
        } else { // invalid typelist
            Log.d("ShowListFragment", "Unexpected typelist:" + typelist);
            getActivity().finish();
            return;
        }

        setListAdapter(new IndexedListAdapter(getContext(), isDarkTheme, source, indexMap));

        // Fast scrolling is only enabled for lists of 100 or more items, and only on KitKat and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && source.size() >= 100) {
            ListView listView = getListView();
            listView.setFastScrollEnabled(true); // fast scroll enabled for somewhat longer lists
            listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET); // scrollbars outside
        }

        // A restored choice replaces the one found from the initial. In that case the list is not
        // scrolled here, and a missing key restores 0.
        if (savedState != null) { // restore state
            currentChoice = savedState.getInt("curChoice", 0);
        } else if (currentChoice != -1) {
            // scroll to the position of currentChoice
            setSelection(currentChoice);
        }
        if (twoPane) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (currentChoice != -1) {
                // determine currently displayed word
                // A restored position can lie past the end of the current source. In that case no
                // result word is set and no details shown.
                if (currentChoice < source.size()) {
                    String word = source.getItemText(currentChoice);
                    setResultWord(word);
                    showDetails(Constants.language + '|' + word, true);
                }
            } else if (source.size() > 0) {
                // show details for first word if there is no currentChoice
                showDetails(Constants.language + '|' + source.getItemText(0), false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", currentChoice);
    }

    /**
     * Stores the displayed word, in language|word form, in the activity result intent.
     *
     * @param word currently displayed word
     */
    private void setResultWord(String word) {
        Intent returnIntent = new Intent().putExtra("key", Constants.language + '|' + word);
        // Result code 2 carries the "lang|word" key. handleUrl uses code 3 for URLs.
        getActivity().setResult(2, returnIntent);
    }

    /* we use this method to show details about a word */
    public void showDetails(String key, boolean userEntry) {
        // In single-pane mode this does nothing. It reuses the existing details fragment's view if
        // there is one. Otherwise it adds a new fragment, which shows the word once its view is
        // created.
        if (twoPane) {
            // we are in two-pane mode, so we can update the details page
            WordDetailsFragment details = (WordDetailsFragment)
                    getFragmentManager().findFragmentById(R.id.details);
            if (details != null && details.getView() != null) {
                WordDetailsFragment.showWord(getActivity(), details.getView(), key, userEntry);
            } else {
                details = WordDetailsFragment.newInstance(key, userEntry);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.details, details);
                ft.commit();
            }
        }
    }
}
