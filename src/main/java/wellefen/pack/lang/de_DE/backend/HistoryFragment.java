/*
 * Shows the lookup history in a list and opens a chosen word either in a detail pane beside it or
 * through a search intent sent to this app. loadHistory takes raw '|'-separated entries from the
 * dictionary, optionally sorts them alphabetically and keeps only each entry's word. The words are
 * held in the history field, which refreshList gives to HistoryAdapter and which clicks, deletes
 * and sharing index by position. twoPane, fixed in onActivityCreated, decides between updating the
 * detail pane and launching a search. A launched search sets pendingSearch and pendingQuery, so
 * onResume reloads the list under the current sort setting and scrolls back to that word.
 */
package wellefen.pack.lang.de_DE.backend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import dictionary.Dictionary;

import wellefen.pack.lang.de_DE.AppConfig;
import wellefen.pack.lang.de_DE.R;

import tools.ColorThemes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class HistoryFragment extends ListFragment {
    /**
     * twoPane holds only when the layout has a visible details view; lightText makes row text
     * white for dark themes; pendingSearch asks onResume to reload after a search was launched.
     */
    boolean twoPane, lightText, pendingSearch;
    /**
     * Bare words in display order; each refreshList call replaces it with a new list.
     */
    List<String> history;

    /**
     * Stays -1 until a row is clicked; it is persisted under "curChoice".
     */
    int selectedIndex = -1;

    /**
     * The word whose search was launched; onResume looks it up again after the reload.
     */
    String pendingQuery = null;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View detailsFrame = getActivity().findViewById(R.id.details);
        twoPane = detailsFrame != null && detailsFrame.getVisibility()
                == View.VISIBLE;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // "sorting_hist" defaults to false, which keeps the order the dictionary returns; true
        // sorts alphabetically (see loadHistory).
        boolean lang_sort_mode = prefs.getBoolean("sorting_hist", false);

        refreshList(lang_sort_mode);

        // Init theme
        final int colorTheme = AppConfig.getColorTheme(prefs);
        // The theme decides the row text color that HistoryAdapter uses: white when the theme's
        // first color is dark.
        lightText = ColorThemes.isDark(ColorThemes.colors[colorTheme][0]);

        if (savedInstanceState != null) {
            // getInt falls back to 0 only when the key is missing; a saved -1 is restored as -1
            // and leads to the first-item default below.
            selectedIndex = savedInstanceState.getInt("curChoice", 0);
        }
        if (twoPane) {
            ListView historyListView = getListView();
            historyListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (selectedIndex != -1) {
                String selection = null;
                // A saved index can point past the end if the list shrank since it was saved; then
                // no result is set and no detail shown.
                if (selectedIndex < history.size()) {
                    selection = history.get(selectedIndex);
                    // The restored choice is reported as the activity result as well as displayed,
                    // and it may be deleted from the pane.
                    returnSelection(selection);
                    showDetail(Constants.keyPrefix + "|" + selection, true);
                }
            } else { //No search, just selected first item on list by default
                if (history.size() > 0) {
                    // Don't return the first item, just show it
                    showDetail(Constants.keyPrefix + "|" + history.get(0), false);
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
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Saved even when the parent activity is gone, so a later onSaveInstanceState stores the
        // latest click.
        selectedIndex = position;
        if (getActivity() != null) {
            if (position < history.size()) {
                String hit = history.get(position);
                if (twoPane) {
                    returnSelection(hit);
                    showDetail(Constants.keyPrefix + "|" + hit, true);
                } else {
                    // Show hit
                    Intent intent = new Intent(Intent.ACTION_SEARCH);
                    intent.putExtra(SearchManager.QUERY, hit);
                    intent.putExtra("up_finish", true);
                    // Restrict to this package to prevent intent chooser from being called
                    intent.setPackage(getActivity().getPackageName());
                    // Tells onResume to reload and reposition the list when the user comes back
                    // from the search.
                    pendingSearch = true;
                    pendingQuery = hit;
                    // On Android N or later in multi-window mode, the result opens in the
                    // neighbouring window as its own task.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            && getActivity().isInMultiWindowMode()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT // 0x1000
                                + Intent.FLAG_ACTIVITY_MULTIPLE_TASK // 0x8000000
                                + Intent.FLAG_ACTIVITY_NEW_TASK); // 0x10000000
                    }
                    startActivity(intent);
                }
            }
        } else {
            Log.w("HistoryFragment", "Parent activity null!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingSearch) { // To update the language sort mode and list position
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean lang_sort_mode = prefs.getBoolean("sorting_hist", false);
            refreshList(lang_sort_mode);
            if (pendingQuery != null) { // Restore selected item position
                int place = history.indexOf(pendingQuery);
                if (place != -1) {
                    setSelection(place);
                }
            }
            pendingSearch = false;
        }
    }

    /**
     * Callers pass the bare word; the prefix is added here so that the "key" extra, sent with
     * result code 2, matches the "prefix|word" form used for details and deletion.
     */
    void returnSelection(String key) {
        key = Constants.keyPrefix + "|" + key;
        Intent i = new Intent().putExtra("key", key);
        getActivity().setResult(2, i);
    }

    // Display the details for the item identified by the Dictionary ID
    public void showDetail(String hit, boolean allowDelete) {
        // In single-pane mode there is no detail frame, so nothing happens here.
        if (twoPane) {
            // Get render frame, creating if does not exist
            DetailFragment detailFragment = (DetailFragment) getFragmentManager().findFragmentById(R.id.details);
            // Without a live view, the frame gets a new DetailFragment built from hit and
            // allowDelete; otherwise the existing view is re-rendered in place.
            if (detailFragment == null || detailFragment.getView() == null) {
                // Make new fragment to show this selection.
                detailFragment = DetailFragment.newInstance(hit, allowDelete);

                // Execute a transaction, replacing any existing fragment
                // with this one inside the frame.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.details, detailFragment);
                ft.commit();
            } else { // Update fragment
                DetailFragment.renderDetails(getActivity(),
                        detailFragment.getView(), hit, getString(R.string.w_expand), allowDelete);
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void refreshList(boolean lang_sort_mode) {
        // Both the list and a new adapter over it are replaced, since clicks and getView read
        // history by position.
        history = loadHistory(lang_sort_mode);
        setListAdapter(new HistoryAdapter(getActivity(),
                R.layout.listitem_delete, history));
    }

    public void shareHistory() {
        try {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT); // 0x00080000 -> 524288
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.history_label));

            // The list may still be null if sharing is triggered before onActivityCreated; in that
            // case it is loaded with the stored history sort setting.
            if (history == null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean lang_sort_mode = prefs.getBoolean("sorting_hist", false);
                history = loadHistory(lang_sort_mode);
            }
            final StringBuilder sb = new StringBuilder();
            // Builds one word per line with a newline after each; for example "Haus" and "Baum"
            // give "Haus\nBaum\n".
            for (String bm : history) {
                sb.append(bm)
                        .append('\n');
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            startActivity(Intent.createChooser(shareIntent
                    , getString(R.string.menu_share_label)));
        } catch (ActivityNotFoundException e) {
            // If no app can take the share, the failure is only logged and the user sees nothing.
            Log.d("HistoryFragment",
                    "ActivityNotFoundException: " + e.getMessage());
        }
    }


    /**
     * Each row shows a word and a delete icon; the row's views are cached in a ViewHolder kept as
     * the view's tag.
     */
    class HistoryAdapter extends ArrayAdapter<String> {

        private final LayoutInflater inflater;
        private final int layoutRes;

        HistoryAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            inflater = LayoutInflater.from(context);
            layoutRes = resource;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            if (v == null){
                v = inflater.inflate(layoutRes, parent, false);

                TextView nameView = (TextView) v.findViewById(R.id.item_name);
                nameView.setTextColor(lightText ? Color.WHITE : Color.BLACK);

                ImageView deleteView = (ImageView) v.findViewById(R.id.delete_icon);
                holder = new ViewHolder(nameView, deleteView);
                final ViewHolder clickHolder = holder;
                // There is one listener per inflated view; because it holds the holder and bind
                // refreshes holder.text, a recycled row deletes the word it currently shows.
                holder.deleteView.setOnClickListener(view -> onDeleteClick(clickHolder, view));

                v.setTag(holder);
            }
            else {
                holder = (ViewHolder) v.getTag();
            }
            // Items come from the fragment's history list at this position.
            holder.bind(history.get(position));
            return v;
        }

        /**
         * @see ArrayAdapter#remove(Object)
         * Also removes holder.text in {@link #history},
         * closes Activity if no more items left
         */
        private void onDeleteClick(final ViewHolder holder, final View view) {
            // Removes the entry from stored history under its "prefix|word" key before dropping it
            // from the list.
            AppConfig.dictionary.deleteHistory(Constants.keyPrefix + "|" + holder.text);
                remove(holder.text);
                notifyDataSetChanged();
                // When the last entry is deleted, the hosting activity is finished.
                if (getCount() == 0) {
                    Activity parent = getActivity();
                    if (parent != null)
                        parent.finish();
                }
        }

        class ViewHolder {
            TextView nameView;
            ImageView deleteView;
            String text;

            public ViewHolder(TextView nv, ImageView deleteView) {
                this.nameView = nv;
                this.deleteView = deleteView;
            }

            public void bind(String name) {
                this.text = name;
                nameView.setText(name);
            }
        }
    }

    public List<String> loadHistory(boolean lang_sort_mode) {
        // Uses the shared dictionary, creating it once and storing it in AppConfig.dictionary for
        // other callers.
        final Dictionary dictionary = (AppConfig.dictionary != null ?
                AppConfig.dictionary : (AppConfig.dictionary = new Dictionary(getActivity())));
        final ArrayList<String> history = dictionary.getHistory(false);
        // Copied into an array so it can be sorted; Arrays.sort on objects is stable, so entries
        // equal under compareHistory keep the dictionary's order.
        final String[] historyArray = history.toArray(new String[history.size()]);
        if (lang_sort_mode)
            Arrays.sort(historyArray, (l, r) -> compareHistory(l, r));
        final List<String> historyList = new ArrayList<>(history.size());
        // Only the second '|' field is kept, so "k|Haus" becomes "Haus".
        for (int i = 0; i < historyArray.length; i++)
            historyList.add(i, historyArray[i].split("\\|")[1]);
        return historyList;
    }

    // Compare items alphabetically ignoring case, ties broken by case
    private static int compareHistory(final String left, final String right) {
        // Sorts by case-insensitive order first; only on a tie is the case-sensitive order used,
        // and it is reversed. For "k|Apple" against "k|apple" the tie gives
        // "apple".compareTo("Apple") = 32, so "apple" sorts before "Apple".
        final String[] leftParts = left.split("\\|");
        final String[] rightParts = right.split("\\|");

        if (leftParts[1].compareToIgnoreCase(rightParts[1]) == 0)
            return rightParts[1].compareTo(leftParts[1]);
        return leftParts[1].compareToIgnoreCase(rightParts[1]);
    }
}
