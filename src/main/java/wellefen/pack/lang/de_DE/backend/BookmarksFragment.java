/*
 * Shows the saved bookmarks in a list and opens a chosen word either in a detail pane beside the
 * list or through a search intent sent to this app. loadBookmarks reads raw entries of the form
 * prefix|word|timestamp and reduces each to its word. The words are held in the bookmarks field,
 * which populateList hands to BookmarkAdapter and which clicks, deletes and sharing read by
 * position. onActivityCreated checks once whether a detail pane exists and stores the answer in
 * twoPane, which steers both click handling and showDetail. A click in single-pane mode sets
 * pendingSearch and pendingQuery, so that onResume reloads the list under the current sort setting
 * and scrolls back to that word.
 */
package wellefen.pack.lang.de_DE.backend;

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

import dictionary.CharsetHolder;
import dictionary.Dictionary;
import dictionary.EncodedReader;

import wellefen.pack.lang.de_DE.AppConfig;
import wellefen.pack.lang.de_DE.R;

import tools.ColorThemes;

import java.util.ArrayList;
import java.util.List;

public final class BookmarksFragment extends ListFragment {
    /**
     * twoPane is true only when the activity layout has a visible details view; lightText selects
     * white row text on dark themes; pendingSearch marks that a search activity was started and
     * the list must be reloaded when this fragment resumes.
     */
    boolean twoPane, lightText, pendingSearch;
    /**
     * Bare words (the second '|' field of each entry) in display order; every populateList call
     * replaces it with a new list.
     */
    List<String> bookmarks;

    /**
     * Position of the last clicked row, or -1 while nothing has been chosen; it is saved across
     * recreation under "curChoice".
     */
    int selectedIndex = -1;

    /**
     * Word of the row that launched the search; onResume uses it to find that word's new position
     * after the reload.
     */
    String pendingQuery = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View detailsFrame = getActivity().findViewById(R.id.details);
        twoPane = detailsFrame != null && detailsFrame.getVisibility()
                == View.VISIBLE;

        // "sorting" defaults to true, which means word order; false means newest timestamp first
        // (see loadBookmarks).
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean lang_sort_mode = prefs.getBoolean("sorting", true);

        populateList(lang_sort_mode);

        // Init theme
        final int colorTheme = AppConfig.getColorTheme(prefs);
        // Row text is white when the theme's first color is dark and black otherwise;
        // BookmarkAdapter reads this flag whenever it inflates a row.
        lightText = ColorThemes.isDark(ColorThemes.colors[colorTheme][0]);

        if (savedInstanceState != null) {
            // A saved -1 comes back as -1, so a restored fragment with no earlier click still
            // takes the default branch below; 0 is used only when the key is absent.
            selectedIndex = savedInstanceState.getInt("curChoice", 0);
        }
        if (twoPane) {
            ListView bookmarkListView = getListView();
            // Single choice mode keeps the clicked row highlighted next to the detail pane.
            bookmarkListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (selectedIndex != -1) {
                String selection = null;
                // A saved index can point past the end if the list shrank since it was saved; then
                // no result is set and no detail shown.
                if (selectedIndex < bookmarks.size()) {
                    selection = bookmarks.get(selectedIndex);
                    // A restored selection is reported to the caller as the activity result and is
                    // also shown with deletion allowed.
                    returnSelection(selection);
                    showDetail(Constants.keyPrefix + "|" + selection, true);
                }
            } else { //No search, just selected first item on list by default
                if (bookmarks.size() > 0) {
                    // Don't return the first item, just show it
                    showDetail(Constants.keyPrefix + "|" + bookmarks.get(0), false);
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
        // Stored even when the activity is gone, so onSaveInstanceState always keeps the latest
        // clicked position.
        selectedIndex = position;
        if (getActivity() != null) {
            if (position < bookmarks.size()) {
                String hit = bookmarks.get(position);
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
                    // Set before startActivity so that when this fragment resumes, onResume
                    // reloads the list (the sort setting may have changed meanwhile) and scrolls
                    // to pendingQuery.
                    pendingSearch = true;
                    pendingQuery = hit;
                    // From Android N on, in multi-window mode, the search opens in the adjacent
                    // window as a separate task instead of on top of this one.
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
            Log.w("BookmarksFragment", "Parent activity null!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingSearch) { // To update the language sort mode and list position
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean lang_sort_mode = prefs.getBoolean("sorting", true);
            populateList(lang_sort_mode);
            if (pendingQuery != null) { // Restore selected item position
                int place = bookmarks.indexOf(pendingQuery);
                if (place != -1) {
                    setSelection(place);
                }
            }
            pendingSearch = false;
        }
    }

    /**
     * Takes the bare word and adds the key prefix itself, so callers must not pass a full key;
     * result code 2 and the "key" extra carry "prefix|word" back to the activity that started this
     * one.
     */
    void returnSelection(String key) {
        key = Constants.keyPrefix + "|" + key;
        Intent i = new Intent().putExtra("key", key);
        getActivity().setResult(2, i);
    }

    // Display the details for the item identified by the Dictionary ID
    public void showDetail(String hit, boolean allowDelete) {
        // Does nothing in single-pane mode; there the detail is reached through the search intent
        // in onListItemClick.
        if (twoPane) {
            // Get render frame, creating if does not exist
            DetailFragment detailFragment = (DetailFragment) getFragmentManager().findFragmentById(R.id.details);
            // A fragment that is in the frame but has no view cannot be redrawn in place, so it is
            // replaced by a new one built from hit and allowDelete.
            if (detailFragment == null || detailFragment.getView() == null) {
                // Make new fragment to show this selection.
                detailFragment = DetailFragment.newInstance(hit, allowDelete);

                // Execute a transaction, replacing any existing fragment
                // with this one inside the frame.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.details, detailFragment);
                ft.commit();
            } else { // Update fragment
                // An existing detail view is re-rendered in place, so a click does not need a
                // fragment transaction.
                DetailFragment.renderDetails(getActivity(),
                        detailFragment.getView(), hit, getString(R.string.w_expand), allowDelete);
            }
        }
    }

    /**
     * Public entry point for callers outside this class, for example after the sort mode changes;
     * it rebuilds both the list and its adapter.
     */
    public void refreshList(boolean lang_sort_mode) {
        populateList(lang_sort_mode);
    }

    void populateList(boolean lang_sort_mode) {
        // A new adapter is set each time because the list object itself is replaced.
        bookmarks = loadBookmarks(lang_sort_mode);
        setListAdapter(new BookmarkAdapter(getActivity(),
                R.layout.listitem_delete, bookmarks));
    }

    public void shareBookmarks() {
        try {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT); // 0x00080000 -> 524288
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bookmarks_label));

            // Sharing can be requested before onActivityCreated has filled the list, so in that
            // case the list is loaded here with the stored sort setting.
            if (bookmarks == null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean lang_sort_mode = prefs.getBoolean("sorting", true);
                bookmarks = loadBookmarks(lang_sort_mode);
            }
            final StringBuilder sb = new StringBuilder();
            // Writes one word per line, each followed by '\n'; for example ["Haus", "Baum"] gives
            // "Haus\nBaum\n".
            for (String bm : bookmarks) {
                sb.append(bm)
                        .append('\n');
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            startActivity(Intent.createChooser(shareIntent
                    , getString(R.string.menu_share_label)));
        } catch (ActivityNotFoundException e) {
            // When no app can receive the share, the failure is only logged and the user is shown
            // nothing.
            Log.d("BookmarksFragment",
                    "ActivityNotFoundException: " + e.getMessage());
        }
    }


    /**
     * Each row holds a word and a delete icon; its views are kept in a ViewHolder stored as the
     * view's tag, so recycled rows skip inflation and view lookups.
     */
    class BookmarkAdapter extends ArrayAdapter<String> {

        private final LayoutInflater inflater;
        private final int layoutRes;

        BookmarkAdapter(Context context, int resource, List<String> objects) {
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
                // The listener is attached once per inflated row and captures the holder, not a
                // word; bind updates holder.text on every reuse, so a delete always acts on the
                // word the row currently shows.
                holder.deleteView.setOnClickListener(view -> onDeleteClick(clickHolder, view));

                v.setTag(holder);
            }
            else {
                holder = (ViewHolder) v.getTag();
            }
            // Reads the fragment's bookmarks list by position rather than the adapter's own item.
            holder.bind(bookmarks.get(position));
            return v;
        }

        /**
         * @see ArrayAdapter#remove(Object)
         * Also removes holder.text in {@link #bookmarks},
         * closes Activity if no more items left
         */
        private void onDeleteClick(final ViewHolder holder, final View view) {
            // Deletes the stored bookmark first, using the same "prefix|word" key form, and then
            // removes the word from the adapter.
            AppConfig.dictionary.deleteBookmark(Constants.keyPrefix + "|" + holder.text);
            remove(holder.text);
            notifyDataSetChanged();
            // Deleting the last bookmark closes the whole screen instead of leaving an empty list.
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
                text = name;
                nameView.setText(name);
            }
        }
    }

    /**
     * Reads raw entries from the shared Dictionary; if none exists yet, it creates one and stores
     * it in AppConfig.dictionary so that later callers reuse it.
     */
    public List<String> loadBookmarks(boolean lang_sort_mode) {
        String[] bmàrks;
        final Dictionary dictionary = AppConfig.dictionary != null ?
                AppConfig.dictionary : (AppConfig.dictionary = new Dictionary(getActivity()));
        if (lang_sort_mode) // Use keys consisting of ISO-8859-1 ordered strings
            bmàrks = dictionary.getBookmarks(new EncodedReader(CharsetHolder.forName("ISO-8859-1")));
        else // Sort by timestamp
            bmàrks = dictionary.getBookmarks((left, right) -> compareBookmarks(left, right));
        // Pack as array list
        final List<String> bookmarkList = new ArrayList<>(bmàrks.length);
        // Keeps only the second '|' field, so "k|Haus|20" becomes "Haus"; the prefix and timestamp
        // are dropped once sorting is done.
        for (int i = 0; i < bmàrks.length; i++)
            bookmarkList.add(i, bmàrks[i].split("\\|")[1]);

        return bookmarkList;
    }

    // Compare items by timestamp (latest first)
    private static int compareBookmarks(final String left, final String right) {
        // Returns a negative value when left is newer: for "k|Haus|20" and "k|Baum|35" it gives 35
        // - 20 = 15, so Baum, with the larger timestamp, comes first.
        final String[] leftParts = left.split("\\|");
        // Entries without a timestamp sort after those with one, and equal among themselves.
        final String[] rightParts = right.split("\\|");
        if (leftParts.length < 3) // Missing timestamp
            return rightParts.length < 3 ? 0 : 1;
        if (rightParts.length < 3)
            return -1;

        return Integer.parseInt(rightParts[2]) - Integer.parseInt(leftParts[2]);
    }
}
