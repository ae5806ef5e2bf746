package dictionary.backend;

import wellefen.pack.lang.de_DE.R;

import util.ColorThemes;
import util.DividerDecoration;
import util.LocaleHelper;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import detail.DetailFragment;
import wellefen.pack.lang.de_DE.AppContext;
import wellefen.pack.lang.de_DE.SelectColors;

import data.CategoryStore;

/**
 * Shows keys of the form language|word with an optional third |-separated suffix holding seconds
 * since the epoch. In dual pane a click shows the entry in the detail pane; otherwise it starts a
 * search activity. The hosting activity must implement FlexListener.
 */
public final class FlexListFragment extends Fragment {

	private static final SimpleDateFormat timeFormat24h = new SimpleDateFormat("HH:mm", Locale.US);
	private static final SimpleDateFormat timeFormat12h = new SimpleDateFormat("h:mm a", Locale.US);
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final ArrayList<String> items = new ArrayList<>();
	private String selectedKey = null;
	/**
	 * Null means the layout is not yet known; it is decided in L0() once the activity's views
	 * exist.
	 */
	private Boolean dualPane;
	// set when the items must be reloaded on the next L0(), e.g. after returning from the search activity
	private boolean returningFromSearch;
	private RecyclerView recyclerView;
	private boolean darkTheme;
	private FlexListener listener;

	/**
	 * Searches for a key in {@link #items} starting with the given prefix, return the corresponding index, or -1 if not found.
	 * The key can have any suffix
	 *
	 * @param prefix key with suffix optionally removed
	 * @return the index, or -1 if not found
	 */
	private int indexOfPrefix(String prefix) {
		String key;
		// Linear scan where the first match wins, so a key without its suffix still finds the
		// stored key that has one; the separator keeps "de|Haus" from matching "de|Hausboot".
		for (int i = 0; i < items.size(); i++) {
			key = items.get(i);
			if (key.equals(prefix) || key.startsWith(prefix + "|")) return i;
		}
		return -1;
	}

	/**
	 * Opens the item at the given position: in the detail pane when dual pane, otherwise through a search intent
	 *
	 * @param position position of the selected item
	 */
	private void handleItemClick(int position) {

		String key, language;
		if (getActivity() != null) {
			try {
				key = items.get(position);

				// Every key must contain '|'; otherwise substring(0, -1) throws
				// StringIndexOutOfBoundsException, which the IndexOutOfBoundsException handler
				// below catches. Example: "de_DE|Haus|86400" gives language "de_DE", query "Haus"
				// and selectedKey "de_DE|Haus".
				int i = key.indexOf('|');
				language = key.substring(0, i);
				int j = key.indexOf('|', i + 1); // second '|' that acts as separator
				// There can be a suffix, for example language|word|date
				String s = j == -1 ? key.substring(i + 1) : key.substring(i + 1, j); // i+1, skip over '|'
				if (j != -1) key = key.substring(0, j); // snip off suffix
				selectedKey = key;

				if (dualPane) {
					setResultKey(selectedKey);
					// Passes the unstripped item; showDetail strips the suffix itself.
					showDetail(items.get(position), true);
				} else {
					Intent intent = new Intent(Intent.ACTION_SEARCH);
					intent.putExtra("language", language);
					intent.putExtra(SearchManager.QUERY, s);
					intent.putExtra("up_finish", true);
					intent.setPackage(getActivity().getPackageName());
					// The list is reloaded on the next L0() because the search activity may have
					// changed it.
					returningFromSearch = true;
					// isInMultiWindowMode and FLAG_ACTIVITY_LAUNCH_ADJACENT need API 24.
					// LAUNCH_ADJACENT takes effect only with NEW_TASK, and MULTIPLE_TASK opens a
					// fresh task beside this one.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode()) {
						intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					}
					startActivity(intent);
				}
			} catch (IndexOutOfBoundsException e) {
				Log.e("FlexListFragment", "onListItemClick", e);
			}
		} else {
			Log.w("FlexListFragment", "Parent activity null!");
		}
	}

	/**
	 * Returns the key without its suffix. Example: "de_DE|Haus|86400" returns "de_DE|Haus", while
	 * "de_DE|Haus" is kept as is.
	 */
	private void setResultKey(String item) {

		Intent intent = new Intent();
		int i, j;
		i = item.indexOf('|');
		j = item.lastIndexOf('|');
		// j != i keeps a two-part key whole, because its single '|' is the language separator.
		if (j != -1 && j != i) { // strip the optional suffix
			intent.putExtra("key", item.substring(0, j));
		} else {
			intent.putExtra("key", item);
		}
		getActivity().setResult(2, intent);
	}

	@Override
	public void L0() {

		super.L0();
		// The first call after onViewCreated decides the layout and loads the items. Later calls
		// reload only after a return from search.
		if (dualPane == null) {
			// the details view exists and is visible only in dual pane layouts
			View view = getActivity().findViewById(R.id.details);
			dualPane = view != null && view.getVisibility() == View.VISIBLE;
			reloadItems();
			if (dualPane) {
				if (selectedKey != null) {
					// The remembered key may no longer be in the list; it is dropped rather than
					// shown.
					if (indexOfPrefix(selectedKey) != -1) {
						showDetail(selectedKey, true);
						setResultKey(selectedKey);
					} else {
						selectedKey = null;
					}
				}
				// With no valid selection, the first item is shown without taking focus.
				if (selectedKey == null && !items.isEmpty()) {
					showDetail(items.get(0), false); // show the first item by default
				}
			}
		} else if (returningFromSearch) {
			returningFromSearch = false;
			reloadItems();
			if (selectedKey != null) {
				int index = indexOfPrefix(selectedKey);
				if (index != -1) {
					if (dualPane) showDetail(selectedKey, true);
					recyclerView.t1(index);
				} else {
					selectedKey = null;
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Restored in onViewCreated, where it takes precedence over the launch intent's "key"
		// extra.
		outState.putString("selectedItem", selectedKey);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {

		super.onViewCreated(v, savedInstanceState);

		// Reset so the layout is decided again, e.g. after a configuration change switches between
		// single and dual pane.
		dualPane = null; // determined in L0()

		int index = SelectColors.getThemeIndex(PreferenceManager.getDefaultSharedPreferences(getActivity()), getResources());
		darkTheme = ColorThemes.isDark(ColorThemes.themes[index][0]);
		if (savedInstanceState != null) {
			selectedKey = savedInstanceState.getString("selectedItem");
		} else {
			Intent intent = getActivity().getIntent();
			if (intent != null) {
				String key = intent.getStringExtra("key");
				if (key != null) {
					selectedKey = key;
					// Treated like a return from search, so a later L0() reloads the list and
					// scrolls to this key.
					returningFromSearch = true;
				}
			}
		}
	}

	/**
	 * These delegates require reloadItems() to have run, since the adapter is created only there.
	 */
	public String applyCheckedAction(Integer index, ArrayList<String> condChecked, ArrayList<String> condUnchecked, Bundle b, HashMap<String, Integer> mapIndices) {
		return ((FlexListAdapter) recyclerView.getAdapter()).applyCheckedAction(index, condChecked, condUnchecked, b, mapIndices);
	}

	public String deleteSelected() {
		return ((FlexListAdapter) recyclerView.getAdapter()).deleteSelected();
	}

	public HashSet<String> getCheckedKeys() {
		return ((FlexListAdapter) recyclerView.getAdapter()).getCheckedKeys();
	}

	public int getCheckedCount() {
		return ((FlexListAdapter) recyclerView.getAdapter()).getCheckedCount();
	}

	/**
	 * Refreshes the items in {@link RecyclerView}, calling back {@link FlexListener#loadItems(ArrayList)}
	 */
	public void reloadItems() {

		// The adapter keeps this same list as its keys, so its removals also change items, and
		// adapter positions index items directly.
		items.clear();
		listener.loadItems(items);
		// A new adapter starts with no checked keys, so every reload clears the checks.
		recyclerView.setAdapter(new FlexListAdapter(getActivity(), items));
	}

	public void showDetail(String key, boolean requestFocus) {

		if (dualPane) {
			if (key != null) {
				int i = key.indexOf('|');
				// Same suffix rule as setResultKey: the suffix is cut only when the key has at
				// least two '|'.
				int j = key.lastIndexOf('|');
				// strip the optional suffix
				if (j != -1 && j != i) key = key.substring(0, j);
			}
			DetailFragment frag = (DetailFragment) getFragmentManager().findFragmentById(R.id.details);
			// A fragment whose view is gone cannot be updated in place, so it is replaced.
			if (frag == null || frag.getView() == null) {
				frag = DetailFragment.newInstance(key, requestFocus, getResources().getColor(listener.getColorRes(), null));
				FragmentManager fragMan = getFragmentManager();
				FragmentTransaction transaction = fragMan.beginTransaction();
				transaction.replace(R.id.details, frag);
				transaction.commit();
			} else { // reuse the existing detail fragment
				DetailFragment.showEntry(getActivity(), frag.getView(), key, requestFocus);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// Precondition: the activity implements FlexListener; every callback below relies on
			// it.
			listener = (FlexListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity() + " must implement FlexListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Context context = inflater.getContext();
		// .inflate(resource, null) is ok but we can't choose root for LayoutParams
		recyclerView = (RecyclerView) inflater.inflate(R.layout.list_layout, container, false);
		// Dividers are added only when both drawables resolve.
		recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

		StateListDrawable horizontal = (StateListDrawable) androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.line_divider_light);
		StateListDrawable vertical = (StateListDrawable) androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.line_divider_dark);
		if (horizontal != null && vertical != null) {
			new DividerDecoration(recyclerView, horizontal, vertical, horizontal, vertical,
					getResources().getDimensionPixelSize(R.dimen.line_divider_thickness),
					getResources().getDimensionPixelSize(R.dimen.line_divider_margin),
					getResources().getDimensionPixelSize(R.dimen.line_divider_vertical_margin));
		}
		return recyclerView;
	}

	public interface FlexListener {

		/**
		 * Loads the items to show in the {@link RecyclerView}.
		 * Notice that {@link #reloadItems()} allows you to force-refresh items
		 *
		 * @param items array list to fill
		 */
		void loadItems(ArrayList<String> items);

		int getItemLayout(boolean singlePane);

		/**
		 * Called on a long click on an item, or on a click on its info button
		 *
		 * @param item the key of the item
		 * @return true if the long click was handled
		 */
		boolean onItemLongClick(String item);

		void onItemsChecked(String key, ArrayList<Integer> eventsChecked, ArrayList<Integer> eventsUnchecked);

		int getColorRes();

		boolean isCheckboxEnabled(boolean dualPane);

		boolean isShowLanguage();

		void onItemRemoved(String item);
	}

	/**
	 * keys is the fragment's own items list, not a copy.
	 */
	class FlexListAdapter extends RecyclerView.Adapter<FlexListAdapter.ItemViewHolder> {

		/**
		 * Keys of the checked items in the list
		 */
		private final HashSet<String> checkedKeys = new HashSet<>();
		private final LayoutInflater inflater;
		private final int itemLayout;
		final boolean showCheckbox;
		private final List<String> keys;
		/**
		 * true for the 24-hour time format, otherwise the 12-hour format
		 */
		final boolean use24Hour;
		private final boolean showLanguage;

		FlexListAdapter(Context context, List<String> keys) {

			inflater = LayoutInflater.from(context);
			// dualPane must already be decided; unboxing a null Boolean would throw.
			itemLayout = listener.getItemLayout(!dualPane);
			showLanguage = listener.isShowLanguage();
			showCheckbox = listener.isCheckboxEnabled(dualPane);
			this.keys = keys;
			use24Hour = DateFormat.is24HourFormat(context);
		}

		/**
		 * Checks are stored by key rather than by position, so they survive removals and rebinds.
		 */
		private void onCheckChanged(ItemViewHolder holder, View parent) {
			if (((CheckBox) parent).isChecked()) checkedKeys.add(holder.key);
			else checkedKeys.remove(holder.key);
		}

		private void onInfoClick(ItemViewHolder holder, @SuppressWarnings("unused") View parent) {
			listener.onItemLongClick(holder.key);
		}

		/**
		 * Passes each checked item to {@link FlexListener#onItemsChecked}, then removes it from the list or refreshes it
		 *
		 * @param index           null to keep the items, -1 to remove them, otherwise they are removed if the unchecked indices contain it
		 * @param condChecked     checked checkbox names to leave out
		 * @param condUnchecked   unchecked checkbox names to leave out
		 * @param twoPaneSelected bundle with the "checked_checkboxes" and "unchecked_checkboxes" lists
		 * @param mapIndices      indices of the checkbox names
		 * @return null, or a message if no item is checked
		 */
		public String applyCheckedAction(Integer index, ArrayList<String> condChecked, ArrayList<String> condUnchecked, Bundle twoPaneSelected, HashMap<String, Integer> mapIndices) {
			String errText = null;

			// With nothing checked, a message is returned and no callback fires.
			if (checkedKeys.isEmpty()) return FlexListFragment.this.getString(R.string.too_few_selected);

			ArrayList<String> checkedAbs = twoPaneSelected.getStringArrayList("checked_checkboxes");
			checkedAbs.removeAll(condChecked);
			ArrayList<Integer> onChecked = new ArrayList<>();
			for (String item : checkedAbs) onChecked.add(mapIndices.get(item));
			ArrayList<String> uncheckedAbs = twoPaneSelected.getStringArrayList("unchecked_checkboxes");
			uncheckedAbs.removeAll(condUnchecked);
			ArrayList<Integer> onUnchecked = new ArrayList<>();
			for (String item : uncheckedAbs) onUnchecked.add(mapIndices.get(item));

			// whether the changed items must be removed from the list
			boolean removeItems = index == null ? false : index == -1 ? true : onUnchecked.contains(index);

			// removeItems example: index null keeps the items, -1 removes them all, and 3 removes
			// them only if onUnchecked contains 3.
			int index2;
			String key;
			Iterator<String> it = checkedKeys.iterator();
			while (it.hasNext()) {
				key = it.next();
				// Each checked key is cleared as it is handled, even when it is no longer in the
				// list.
				it.remove();
				index2 = keys.indexOf(key);
				if (index2 != -1) {
					FlexListFragment.this.listener.onItemsChecked(key, onChecked, onUnchecked);
					if (removeItems) {
						// Removes from the list before notifying with the same index, so adapter
						// positions stay consistent.
						keys.remove(index2);
						notifyItemRemoved(index2);
					} else {
						notifyItemChanged(index2);
					}
				} else {
					Log.e("FlexListFragment", "error, key " + key + " not found!");
				}
			}

			return errText;
		}

		public String deleteSelected() {
			String errText = null;

			// An empty list and an empty selection return different messages.
			if (checkedKeys.isEmpty()) { // no item is checked
				if (keys.isEmpty()) {
					errText = FlexListFragment.this.getString(R.string.no_results);
				} else {
					errText = FlexListFragment.this.getString(R.string.too_few_selected);
				}
			} else {
				int index;
				String key;
				Iterator<String> it = checkedKeys.iterator();
				while (it.hasNext()) {
					key = it.next();
					// The listener is told even when the key is no longer in the list.
					FlexListFragment.this.listener.onItemRemoved(key);
					it.remove();
					index = keys.indexOf(key);
					if (index != -1) {
						keys.remove(index);
						notifyItemRemoved(index);
					} else {
						Log.e("FlexListFragment", "error, key " + key + " not found!");
					}
				}
				// A message is returned on success too, so a non-null result does not mean
				// failure.
				errText = FlexListFragment.this.getString(R.string.marks_setted);
			}
			return errText;
		}

		public HashSet<String> getCheckedKeys() {
			// Returns the live set; changes made by the caller affect the adapter.
			return checkedKeys;
		}

		public int getCheckedCount() {
			return checkedKeys.size();
		}

		public void bindItem(ItemViewHolder holder, int position) {

			String key = keys.get(position);
			holder.bind(key);
			CheckBox checkBox = holder.checkBox;
			if (checkBox != null) checkBox.setChecked(checkedKeys.contains(key));
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View view = inflater.inflate(itemLayout, parent, false);
			ItemViewHolder holder = new ItemViewHolder(view);
			if (holder.checkBox != null) holder.checkBox.setOnClickListener(checkBox -> onCheckChanged(holder, checkBox));

			View view2 = holder.infoButton;
			if (view2 != null) view2.setOnClickListener(infoButton -> onInfoClick(holder, infoButton));
			return holder;
		}

		@Override
		public int getItemCount() {
			return keys.size();
		}

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			bindItem(holder, position);
		}

		class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

			/**
			 * Formatted once per holder and compared with each item's date string.
			 */
			final String today = dateFormat.format(new Date());

			final TextView titleView;
			final CheckBox checkBox;
			final ImageView infoButton;
			final TextView subtitleView, dateView;
			String key;

			ItemViewHolder(View itemView) {

				super(itemView);
				itemView.setOnClickListener(this);
				titleView = itemView.findViewById(R.id.textItem1);
				titleView.setTextColor(darkTheme ? Color.WHITE : Color.BLACK);
				checkBox = itemView.findViewById(R.id.checkbox);
				// Long clicks are registered only when checkboxes are enabled.
				if (showCheckbox) itemView.setOnLongClickListener(this);
				infoButton = itemView.findViewById(R.id.infoButton);
				subtitleView = itemView.findViewById(R.id.textItem2);
				dateView = itemView.findViewById(R.id.textDate);
			}

			void bind(String key) {
				this.key = key;
				int i = key.indexOf('|');
				String language = key.substring(0, i);
				int j = key.indexOf('|', i + 1);
				String word = j == -1 ? key.substring(i + 1) : key.substring(i + 1, j);
				// The shared category store is created lazily on the first bind.
				if (AppContext.categoryStore == null) {
					AppContext.categoryStore = new CategoryStore(getActivity());
				}
				if (subtitleView != null && AppContext.categoryStore != null) {
					String category = AppContext.categoryStore.getCategory(language, word);
					subtitleView.setText(category);
				}
				// optional date suffix, in seconds
				if (dateView != null && j != -1) {
					// The suffix must be numeric, or Long.parseLong throws NumberFormatException.
					// Example: "86400" becomes 86400000 ms. Today's items show only the time;
					// other days show yyyy-MM-dd.
					String dateStr = key.substring(j + 1);
					Date date = new Date(Long.parseLong(dateStr) * 1000);
					dateStr = dateFormat.format(date);
					if (dateStr.equals(today)) {
						dateStr = use24Hour ? timeFormat24h.format(date) : timeFormat12h.format(date);
						dateView.setText(dateStr);
					} else {
						dateView.setText(dateStr);
					}
				} else if (dateView != null) {
					dateView.setText("");
				}
				// The language name is shown in the device's default locale.
				if (showLanguage) {
					word += " [" + LocaleHelper.getLocale(language).getDisplayLanguage() + "]";
				}
				titleView.setText(word);
			}

			@Override
			public void onClick(View v) {
				int position = getBindingAdapterPosition();
				// NO_POSITION occurs while the item is being removed or the adapter is replaced,
				// so the click is ignored.
				if (position == RecyclerView.NO_POSITION) {
					Log.d("FlexListFragment", "onClick, getBindingAdapterPosition() returned NO_POSITION");
				} else {
					handleItemClick(position);
				}
			}

			@Override
			public boolean onLongClick(View v) {
				int position = getBindingAdapterPosition();
				if (position == RecyclerView.NO_POSITION) {
					Log.d("FlexListFragment", "onLongClick, getBindingAdapterPosition() returned NO_POSITION");
					return false;
				} else {
					// items is the adapter's keys list, so this position is valid for it.
					String item = items.get(position);
					return listener.onItemLongClick(item);
				}
			}
		}
	}
}
