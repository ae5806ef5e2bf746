/*
 * Routes every navigation action on the dictionary screen through one dispatcher, handleMenuItem,
 * whether the action comes from the action bar, the drawer list or the drawer's backup popup. When
 * a drawer layout exists, onCreate fills the drawer from the menu resource and creates a toggle.
 * That toggle later receives configuration changes, state sync and home-button taps before
 * anything else does. onCreateOptionsMenu builds the search widget, restores the last query from
 * shareBox's tag and decides whether the widget opens expanded.
 */
package wellefen.pack.lang.de_DE;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tools.ColorUtils;
import tools.DrawerAdapter;
import tools.DrawerEntry;

public final class DictionaryView extends DictionaryBase {
	/**
	 * Returns true when the id is one it handles and false otherwise, so onOptionsItemSelected can
	 * fall back to the superclass. The action bar and the drawer both call it, so an item added
	 * here is reachable from either.
	 */
	private boolean handleMenuItem(final int itemId) {
		switch (itemId) {
			case R.id.menu_local_storage:
				backupHelper.useLocalStorage("backup.z");
				break;
			case R.id.menu_ext_storage: {
					// The first colour of the chosen scheme is treated as the background, so a
					// dark background gets white dialog icons and a light one gets black.
					final int backIndex = DictionaryBase.getThemeIndex(prefs);
					final int backgroundColor = ColorUtils.colorSchemes[backIndex][0];
					backupHelper.useExternalStorage(ColorUtils.isDark(backgroundColor) ? Color.WHITE : Color.BLACK);
				}
				break;
			case R.id.menu_backup: {
					final int backIndex = DictionaryBase.getThemeIndex(prefs);
					final int backgroundColor = ColorUtils.colorSchemes[backIndex][0];
					backupHelper.exportFile(ColorUtils.isDark(backgroundColor) ? Color.WHITE : Color.BLACK, DictionaryBase.backupName, "backup.z", "wellefen.pack.lang.de_DE.FileProvider", R.drawable.icon);
				}
				break;
			case R.id.menu_search:
				// Falls back to the system search request only when onCreateOptionsMenu has not
				// yet supplied a SearchView.
				if (searchView == null) onSearchRequested();
				break;
			case R.id.menu_shuffle:
				searchWord("@random@", true);
				break;
			case android.R.id.home: {
					final Intent intent = getIntent();
					// When the "up_finish" extra is true, Up just finishes and returns to the
					// caller; with no intent or no such extra, goHome runs.
					if (intent != null && intent.getBooleanExtra("up_finish", false)) finish();
					else goHome();
				}
				break;
			case R.id.menu_help: {
					final Intent intent = new Intent(this, ShowHelp.class);
					intent.putExtra("help", "dict");
					startActivity(intent);
				}
				break;
			case R.id.menu_bookmarks:
				openBookmarks();
				break;
			case R.id.menu_notes:
				openNotes();
				break;
			case R.id.menu_history:
				openHistory();
				break;
			case R.id.menu_preferences:
				openSettings();
				break;
			case R.id.menu_exit:
				finishAffinity();
				break;
			default:
				return false;
		} // itemId
		return true;
	}

	// load menu items into the drawer list
	protected ArrayList<DrawerEntry> loadMenuItems(final int rid) {
		final ArrayList<DrawerEntry> drawerEntries = new ArrayList<>();

		final Resources resources = getResources();
		final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

		final XmlResourceParser parser = resources.getXml(rid);

		try {
			for (int eventType = parser.getEventType();
					eventType != XmlPullParser.END_DOCUMENT;
					eventType = parser.next()) {
				if (eventType == XmlPullParser.START_TAG &&
						"item".equals(parser.getName())) {
					final AttributeSet attributes = Xml.asAttributeSet(parser);

					final int id = attributes.getAttributeResourceValue(ANDROID_NS, "id", 0);

					// these items are not shown in the drawer
					if (id == R.id.menu_search ||
							id == R.id.menu_local_storage ||
							id == R.id.menu_ext_storage) continue;

					final int titleId = attributes.getAttributeResourceValue(ANDROID_NS, "title", 0);
					final int iconId = attributes.getAttributeResourceValue(ANDROID_NS, "icon", 0);

					// The menu id is stored with the row, and the click listener treats the row id
					// it receives as a menu id.
					final DrawerEntry drawerEntry = new DrawerEntry(getString(titleId), iconId, id);
					drawerEntries.add(drawerEntry);
				}
			}
		} catch (XmlPullParserException | IOException e) {
			Log.e("DictionaryBase", e.getMessage());
		}
		parser.close();

		return drawerEntries;
	}

	/**
	 * The backup row opens a popup offering local or external storage. These are the two ids that
	 * loadMenuItems leaves out of the drawer, so they are reachable from the drawer only through
	 * this popup. Every other row closes the drawer and goes straight to handleMenuItem.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
								final int position, final long id) {
			final ListView drawerList = findViewById(R.id.drawer);
			drawerList.setItemChecked(position, true); // visual feedback
			if (id == R.id.menu_backup) { // PopupMenu
				final PopupMenu popup = new PopupMenu(DictionaryView.this, view);
				final Menu menu = popup.getMenu();
				menu.add(0, R.id.menu_local_storage, 0, R.string.local_storage);
				menu.add(0, R.id.menu_ext_storage, 0, R.string.ext_storage);
				popup.setOnMenuItemClickListener(item -> {
					Log.d("DictionaryBase", "menu:" + item.getItemId());
					drawer.closeDrawer(drawerList);
					handleMenuItem(item.getItemId());
					return true;
				});
				popup.show();
			} else {
				drawer.closeDrawer(drawerList);
				handleMenuItem((int) id);
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		if (drawerToggle != null) drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null result means a layout without a drawer, so no drawer setup runs; later code
		// checks drawer for null to choose the menu.
		drawer = findViewById(R.id.drawer_layout);
		if (drawer != null) {
			// Set up the drawer.
            final ListView drawerList = findViewById(R.id.drawer);
			final int backIndex = DictionaryBase.getThemeIndex(prefs);
			final int backgroundColor = ColorUtils.colorSchemes[backIndex][0];
            drawerList.setAdapter(new DrawerAdapter(this, loadMenuItems(R.menu.menu), ColorUtils.isDark(backgroundColor)));
            drawerList.setOnItemClickListener(new DrawerItemClickListener());

            final Toolbar toolbar = findViewById(R.id.my_toolbar);
			drawerToggle = new DrawerToggle(this, this, drawer,
					toolbar, R.string.drawer_open, R.string.drawer_close);
			drawer.addDrawerListener(drawerToggle);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		// Without a drawer, history, bookmarks and notes use this flag. On a tablet it becomes
		// ALWAYS and they stay pinned to the bar; elsewhere they show only if there is room.
		int _MenuShowFlag = MenuItem.SHOW_AS_ACTION_IF_ROOM;
		if (drawer != null)
			inflater.inflate(R.menu.menu_da, menu);
		else {
			inflater.inflate(R.menu.menu, menu);
			if (getResources().getBoolean(R.bool.is_tablet))
				_MenuShowFlag = MenuItem.SHOW_AS_ACTION_ALWAYS;
		}

		// Get the SearchView and set the searchable configuration
		final SearchManager searchManager =
				(SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final MenuItem item = menu.findItem(R.id.menu_search);
		// Kept in fields so that handleMenuItem's search case can see that a widget exists.
		searchMenuItem = item;
		final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		this.searchView = searchView;
		searchView.setQueryHint(getResources().getString(R.string.msg_search_hint));
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		// Because && binds tighter than ||, the tablet test counts only below Lollipop. For
		// example, a Lollipop tablet with persistent_search off and no pending search request
		// starts collapsed. A launch marked fromExternal never auto-expands.
		if (!fromExternal && (prefs.getBoolean("persistent_search", false)
				|| openSearchRequested
				|| getResources().getBoolean(R.bool.is_tablet)
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
				)) {
			searchView.setIconifiedByDefault(false);
			searchView.setLayoutParams(new ActionBar.LayoutParams(Gravity.END));
			searchMenuItem.expandActionView();
		}
		// Collapse the search widget when it loses focus
		searchView.setOnQueryTextFocusChangeListener((view, queryTextFocused) -> {
			// On gaining focus, the field is refilled from shareBox's tag, keeping only the text
			// after the first '|'. For example, the tag "a|Haus" gives "Haus", and a tag with no
			// '|' is used whole. Losing focus collapses the widget.
			final Object mySearchQuery = shareBox.getTag();
			if (queryTextFocused && mySearchQuery instanceof String) {
				final String searchQuery = (String) mySearchQuery;
				final int pos = searchQuery.indexOf('|');
				searchView.setQuery(pos != -1 ? searchQuery.substring(pos + 1) : searchQuery, false);
			} else if (!queryTextFocused) {
				item.collapseActionView();
			}
		});
		searchView.setOnSuggestionListener(new SuggestionClickListener(this, searchView));

		// Kept as searchText only when it is an AutoCompleteTextView; otherwise a debug line is
		// logged and searchText is left unchanged.
		final SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
		if (searchAutoComplete != null && AutoCompleteTextView.class.isAssignableFrom(searchAutoComplete.getClass()))
			searchText = searchAutoComplete;
		else Log.d("DictionaryBase", "missing searchPlate");

		// Pre-fills the query once with the same '|' rule; false means the query is not submitted.
		final Object mySearchQuery = shareBox.getTag();
		if (mySearchQuery instanceof String) {
			final String searchQuery = (String) mySearchQuery;
			final int pos = searchQuery.indexOf('|');
			searchView.setQuery(pos != -1 ? searchQuery.substring(pos + 1) : searchQuery, false);
		}
		// COLLAPSE_ACTION_VIEW lets the item shrink back to an icon, which the focus listener
		// relies on when it calls collapseActionView.
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		if (drawer != null) return true;

		// Show items in the action bar when not using drawer nav
		if (drawer == null) {
			final MenuItem historyItem = menu.findItem(R.id.menu_history);
			historyItem.setShowAsAction(_MenuShowFlag);
			final MenuItem bookmarksItem = menu.findItem(R.id.menu_bookmarks);
			bookmarksItem.setShowAsAction(_MenuShowFlag);
			final MenuItem notesItem = menu.findItem(R.id.menu_notes);
			notesItem.setShowAsAction(_MenuShowFlag);
		} else {
			menu.removeItem(R.id.menu_history);
			menu.removeItem(R.id.menu_bookmarks);
			menu.removeItem(R.id.menu_preferences);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Activate the navigation drawer toggle
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
			return true;

		// The toggle is asked first, so a tap on the drawer icon opens or closes the drawer
		// instead of reaching handleMenuItem's home case.
		if (handleMenuItem(item.getItemId()) || super.onOptionsItemSelected(item))
			return true;

		return false;
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (drawerToggle != null) drawerToggle.syncState();
	}
}
