/*
 * Fragment that lists saved entries in a RecyclerView, each a string "lang|term" or
 * "lang|term|seconds". The host activity must implement FlexListener, which supplies the items,
 * the row layout, deletion and the language flag. onAttach takes the host as listener,
 * onCreateView builds the list, and onActivityCreated detects a two-pane layout, picks the text
 * colour and loads the items. A tap runs ItemHolder.onClick, then selectItem. In two panes it sets
 * the activity result and shows the entry in the details fragment; in one pane it starts a search
 * in this app, and the next onResume reloads the list and scrolls back to that entry.
 */
package wellefen.pack.lang.de_DE.backend;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import wellefen.pack.lang.de_DE.DictionaryBase;
import wellefen.pack.lang.de_DE.R;

import tools.AppUtils;
import tools.ColorUtils;

@SuppressLint("InlinedApi")
public class FlexListFragment extends Fragment {
    /**
     * The host activity, set in onAttach; reloadItems and each new ItemAdapter read it.
     */
    private FlexListener listener;

    private boolean twoPane;
    /**
     * Last tapped position, saved as curChoice and restored in onActivityCreated; NO_POSITION
     * until an item is chosen.
     */
    private int selectedIndex = RecyclerView.NO_POSITION;
    /**
     * Set by a single-pane tap before the search starts, and cleared by the next onResume.
     */
    private boolean pendingScroll;
    /**
     * The lang|term part of the last single-pane tap, used by onResume to find that row again.
     */
    private String selectedPrefix = null;
    private RecyclerView recyclerView;
	private boolean lightText;

	/**
	 * Left empty because the framework recreates fragments through a public no-argument
	 * constructor.
	 */
	public FlexListFragment() {
	}

	/**
	 * Needs recyclerView from onCreateView and listener from onAttach. Each call builds a new
	 * adapter, which reads the row layout, language flag and 24-hour setting again and shares this
	 * list object.
	 */
	public void reloadItems() {
		items = listener.getItems();
        recyclerView.setAdapter(new ItemAdapter(getActivity(), items));
	}

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Is two pane interface
        View detailsFrame = getActivity().findViewById(R.id.details);
        twoPane = (detailsFrame != null) && (detailsFrame.getVisibility() == View.VISIBLE);
        // Retrieve text color from the current theme
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int schemeNo = DictionaryBase.getThemeIndex(prefs);
        // getThemeIndex selects a row of colorSchemes; when its first colour is dark, row titles
        // are drawn white.
        lightText = ColorUtils.isDark(ColorUtils.colorSchemes[schemeNo][0]);
		reloadItems();
        // Restore last state for checked position
        if (savedInstanceState != null) {
            // A bundle without curChoice yields 0, which selects the first item.
            selectedIndex = savedInstanceState.getInt("curChoice", 0);
        }
        if (twoPane) {
            // Two-pane: always show details of item
            if(selectedIndex != RecyclerView.NO_POSITION) {
                // recall most recent choice
                String item = null;
                // A restored index past the end of a shorter list is ignored, and nothing is
                // shown.
                if(selectedIndex < items.size()) {
                    item = items.get(selectedIndex);
                    returnResult(item);
                    showDetails(item, true);
                }
            } else if(items.size() > 0) {
                // show first item
                showDetails(items.get(0), false);
            }
        }
    }

    /**
     * Contract the host must fulfil: the row layout for the pane mode, the entry strings, deleting
     * one entry and reporting success, and whether titles show the language name.
     */
    public interface FlexListener {
		int itemLayout(boolean twoPane);
		List<String> getItems();
		boolean delete(String item);
        boolean showLanguages();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            listener = (FlexListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FlexListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        recyclerView = (RecyclerView)inflater.inflate(R.layout.flexrecyclerview, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // recall pending boolean scroll after it had been set to true
        if(pendingScroll) {
            pendingScroll = false;
            // Reloaded before searching, so the rows and the scroll target reflect the list as it
            // is after the search.
            reloadItems();
            if(selectedPrefix != null) {
                for(int i = 0; i < items.size(); i++) {
                    String ln = items.get(i);
                    // Matches by prefix, so an item is found again even if its timestamp changed;
                    // the separator keeps "de|Haus" from matching "de|Hausboot".
                    if(ln.equals(selectedPrefix) || ln.startsWith(selectedPrefix + "|")) {
                        final int ii = i;
                        recyclerView.scrollToPosition(ii);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the selected item
        outState.putInt("curChoice", selectedIndex);
    }

    private void selectItem(int position) {
        selectedIndex = position; // for single-pane
        Activity parent = getActivity();
        if(parent != null) {
            if(position < items.size()) {
                String item = items.get(position);
                if (twoPane) {
                    returnResult(item);
                    // show details in right panel for selected item
                    showDetails(item, true);
                } else {
                    // Single pane: start a search for the selected item
                    Intent intent = new Intent(Intent.ACTION_SEARCH);
                    // Example: "de|Haus|42" gives ind1 2 and ind2 7, so lang is "de", the query is
                    // "Haus" and selectedPrefix is "de|Haus". For "de|Haus", ind2 is -1, so the
                    // query runs to the end and the whole item is the prefix.
                    int ind1 = item.indexOf('|');
                    // An item without '|' makes ind1 -1, and substring(0, -1) throws.
                    String lang = item.substring(0, ind1);
                    int ind2 = item.indexOf('|', ind1 + 1);
                    final String query = ind2 == -1 ? item.substring(ind1 + 1) : item.substring(ind1 + 1, ind2);
                    selectedPrefix = ind2 != -1 ? item.substring(0, ind2) : item;
                    intent.putExtra("language", lang);
                    intent.putExtra("query", query);
                    intent.putExtra("up_finish", true);
                    // setPackage limits the search intent to this app's own activities.
                    intent.setPackage(parent.getPackageName());
                    // Set before launching, so the onResume after returning reloads the list and
                    // scrolls to selectedPrefix.
                    pendingScroll = true;
                    // In split-screen on API 24 and up, the search opens beside this window.
                    // Launching adjacent needs NEW_TASK, and MULTIPLE_TASK lets a new task start
                    // even if one already exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && parent.isInMultiWindowMode()) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }
                    startActivity(intent);
                }
            }
        } else
            Log.w("FlexListFragment", "Parent activity null!");
    }

    private void returnResult(String item) {
        // return search term as result
        Intent result = new Intent();
        // Unlike selectItem, this cuts at the last '|' and only when there are two or more.
        // "de|Haus|42" becomes "de|Haus", while "de|Haus" stays whole because its first and last
        // '|' coincide.
        int ind1 = item.indexOf('|'), ind2;
        if((ind2 = item.lastIndexOf('|')) != -1 &&
                ind2 != ind1)
            item = item.substring(0, ind2);
        Log.d("FlexListFragment", "setReturnResult=" + item);
        result.putExtra("key", item);
        // The stripped key goes back to the host activity with result code 2.
        getActivity().setResult(2, result);
    }

    /**
     * Shows the details of the given item in the details pane (two-pane layout only).
     */
    public void showDetails(String index, boolean scrollToTop) {
        if (twoPane) {
            // Cut to lang|term the same way as in returnResult.
            int ind1 = index.indexOf('|'), ind2;
            if((ind2 = index.lastIndexOf('|')) != -1 &&
                    ind2 != ind1)
                index = index.substring(0, ind2);
            WordDetailsFragment details = (WordDetailsFragment)
                    getFragmentManager().findFragmentById(R.id.details);
            // A missing fragment, or one whose view is not yet created, is replaced by a new
            // instance; otherwise the existing view is updated in place through the static
            // showWord.
            if (details == null || details.getView() == null) {
                // Make new fragment to show this selection
                details = WordDetailsFragment.newInstance(index, scrollToTop);
                // Execute a transaction placing this fragment inside the frame
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.details, details);
                ft.commit();
            } else {
                // Otherwise we need to update the details fragment
                WordDetailsFragment.showWord(getActivity(), details.getView(), index, scrollToTop);
            }
        }
    }

    /**
     * Adapter over a list shared with the fragment; it reads the row layout and language flag from
     * the listener once, at construction.
     */
    class ItemAdapter extends RecyclerView.Adapter<FlexListFragment.ItemAdapter.ItemHolder> {
        private final LayoutInflater inflater;
        private final int itemLayout;
		private final List<String> items;
        private final boolean showLanguage; // append language name to the word labels?
		/**
		 * Captured once from the system setting; it chooses HH:mm or h:mm a for today's entries.
		 */
		boolean use24Hour;

        ItemAdapter(Context context, List<String> items) {
            inflater = LayoutInflater.from(context);
            itemLayout = listener.itemLayout(twoPane);
            showLanguage = listener.showLanguages();
            this.items = items;
			use24Hour = android.text.format.DateFormat.is24HourFormat(context);
        }

		/**
		* Cache of the children views for a list item.
		*/
		class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			final TextView titleView;
            final ImageView deleteIcon;
			final TextView countView, dateView;
            /**
             * Today's date as yyyy-MM-dd, fixed when this holder is created and compared with each
             * bound entry's date.
             */
            final String today = dateFormat.format(new Date());
			/**
			 * The full entry string last bound, which the delete handler uses.
			 */
			String key;

            ItemHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                titleView = itemView.findViewById(R.id.item_name);
                int clr = lightText ? Color.WHITE : Color.BLACK;
                titleView.setTextColor(clr);
                deleteIcon = itemView.findViewById(R.id.delete_icon);
                countView = itemView.findViewById(R.id.notecnt);
                dateView = itemView.findViewById(R.id.text2);
            }

            void bind(String r) {
                // Remember the key this list item represents
                key = r;
                int ind1 = r.indexOf('|');
                String lang = r.substring(0, ind1);
                int ind2 = r.indexOf('|', ind1 + 1);
                // Parsed as in selectItem: fav is the term between the first and second '|'.
                final String fav = ind2 == -1 ? r.substring(ind1 + 1) : r.substring(ind1 + 1, ind2);
                if(countView != null) {
                    // countView is absent in some item layouts. A null count clears the text.
                    String countText = DictionaryBase.userDb.getNoteCount(lang, fav);
                    countView.setText(countText);
                }
                if(dateView != null && ind2 != -1) {
                    final String dateStr = r.substring(ind2 + 1);
                    // The third part is in seconds, so 42 becomes 42000 ms; a non-numeric value
                    // makes parseLong throw.
                    final Date date = new Date(Long.parseLong(dateStr) * 1000L);
                    // Formatted in the default time zone, so "today" means the device's local day.
                    final String dateStr2 = dateFormat.format(date);
                    // show the time for today, else the date
                    if(dateStr2.equals(today)) {
						// List item text2 shows time
                        final String timeValue =
                                (use24Hour ? timeFormat : amPmFormat).format(date);
						dateView.setText(timeValue);
                    } else {
						// List item text2 shows date
                        dateView.setText(dateStr2);
                    }
                } else if(dateView != null) {
                    // Cleared so a recycled row does not keep the date of an earlier entry.
                    dateView.setText("");
                }
                String label;
                if (showLanguage) {
                    // The bracketed name is the language's display name in the device's default
                    // locale.
                    label = fav + " [" + AppUtils.toLocale(lang).getDisplayLanguage() + "]";
                } else
                    label = fav;
                titleView.setText(label);
            }

            @Override
            public void onClick(View v) {
                selectItem(getAdapterPosition());
            }
        } // ItemHolder

        @Override
        public FlexListFragment.ItemAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = inflater.inflate(itemLayout, parent, false);

            final FlexListFragment.ItemAdapter.ItemHolder holder = new ItemHolder(item);
            // Works through holder.key rather than a position, so it hits the right entry after
            // other rows are deleted.
            holder.deleteIcon.setOnClickListener(view -> {
                // Only a successful delete by the listener removes the entry; remove(Object) drops
                // the first equal string from the list shared with the fragment.
                if(listener.delete(holder.key)) {
                    items.remove(holder.key);
                    notifyDataSetChanged();
                    // Deleting the last entry finishes the activity, unless the fragment is
                    // already detached.
                    if (getItemCount() == 0) {
                        Activity activity = getActivity();
                        if (activity != null)
                            activity.finish();
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    } // ItemAdapter

	/**
	 * Static formatters fixed to Locale.US, so digits and the AM/PM marker do not follow the
	 * device language.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
	private static final SimpleDateFormat amPmFormat = new SimpleDateFormat("h:mm a", Locale.US);
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Entry strings from listener.getItems(), replaced by each reloadItems call.
     */
    private List<String> items;
}
