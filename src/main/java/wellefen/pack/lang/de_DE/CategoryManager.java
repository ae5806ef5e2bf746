/*
 * Shows the stored categories as a list of rows, each with a checkbox and a rename button, and
 * lets the user create, rename and delete categories in the shared Globals.categoryStore. onCreate
 * reads the names from the store, drops the one passed as "current_cat", sorts them and wraps them
 * in CategoryItem objects for CategoryAdapter. The name dialogs report back under the fragment
 * result key "category_key", and the listener registered last decides whether a result creates or
 * renames. Each change the store accepts sets RESULT_OK for the calling activity.
 */
package wellefen.pack.lang.de_DE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import data.CategoryStore;

import tools.AppUtils;

import dialogs.CategoryNameDialog;

public final class CategoryManager extends AppCompatActivity
{
	private void onNewCategoryResult(String fragmentKey, Bundle bundle)
	{
		var name = bundle.getString("category");
		if (name != null)
		{
			// creation time is stored in seconds
			if (Globals.categoryStore.addCategory(name, System.currentTimeMillis() / 1000))
			{
				// The new item goes at the end of the list, not in sorted order, until onCreate
				// runs again.
				adapter.add(new CategoryItem(name, false));
				setResult(Activity.RESULT_OK);
			}
			else
				Snackbar.make(findViewById(android.R.id.content), getString(R.string.category_error), Snackbar.LENGTH_SHORT).show();
		}
		else Log.e("CategoryManager", "new category name is null!");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_manager);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		if (ab != null)
		{
			// The up arrow is shown only when AppUtils.isTablet is false.
			ab.setDisplayHomeAsUpEnabled(!AppUtils.isTablet(this));
		}
		Intent intent = getIntent();
		if (intent != null)
		{
			currentCategory = intent.getStringExtra("current_cat");
		}

		ArrayList<String> categoryNames;
		// The store is created here if no other code has set it yet.
		if (Globals.categoryStore == null)
			Globals.categoryStore = new CategoryStore(this);
		categoryNames = Globals.categoryStore.getCategories();
		// Removing the "current_cat" name keeps that category off the list, so it cannot be
		// selected, renamed or deleted here; remove drops only its first match.
		if (currentCategory != null)
			categoryNames.remove(currentCategory);
		Collections.sort(categoryNames);
		List<CategoryItem> items = new ArrayList<>();
		for (String categoryName : categoryNames)
			items.add(new CategoryItem(categoryName, false));
		ListView categoryList = findViewById(R.id.category_list);
		categoryList.setAdapter((adapter = new CategoryAdapter(this, items)));
		// A name dialog left open across a recreation gets its listener back, so that its result
		// goes to what it was opened for.
		var renameDialog = getSupportFragmentManager().findFragmentByTag("rename_folder_dialog");
		if (renameDialog != null)
		{
			// The dialog's "category" argument holds the old name, and the listener is bound to
			// the item with that name; if no item matches, no listener is set.
			var oldCatName = renameDialog.requireArguments().getString("category");
			for (CategoryItem item : items)
				if (item.name.equals(oldCatName))
					getSupportFragmentManager().setFragmentResultListener("category_key", this, (fragmentKey, bundle) -> adapter.onRenameResult(oldCatName, item, fragmentKey, bundle));
		}
		else if (getSupportFragmentManager().findFragmentByTag("new_category_dialog") != null)
			getSupportFragmentManager().setFragmentResultListener("category_key", this, (fragmentKey, bundle) -> onNewCategoryResult(fragmentKey, bundle));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.category_manager, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		var itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
			finish();
			return true;
		}
		else if (itemId == R.id.delete_categories)
		{
			var result = adapter.deleteSelected();
			Snackbar.make(findViewById(android.R.id.content), result, Snackbar.LENGTH_SHORT).show();
			return true;
		}
		else if (itemId == R.id.new_category)
		{
			// The listener must be registered before the dialog is shown, and it replaces any
			// rename listener on the same key.
			getSupportFragmentManager().setFragmentResultListener("category_key", this, (fragmentKey, bundle) -> onNewCategoryResult(fragmentKey, bundle));
			CategoryNameDialog.newInstance(null).show(getSupportFragmentManager(), "new_category_dialog");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Nothing of its own is saved, so after recreation onCreate rebuilds every item unchecked
		// and the selection is lost.
		super.onSaveInstanceState(outState);
	}

	/**
	 * name is mutable so that a rename can update the row in place without rebuilding the list.
	 */
	private static class CategoryItem
	{
		private String name;
		private boolean checked;

		CategoryItem(String name, boolean checked)
		{
			this.name = name;
			this.checked = checked;
		}
		boolean isChecked()
		{
			return checked;
		}
		void setChecked(boolean checked)
		{
			this.checked = checked;
		}
	}

	private static class ViewHolder
	{
		private final TextView nameView;
		private final CheckBox checkBox;
		private final ImageView renameButton;

		ViewHolder(TextView nameView, CheckBox checkBox, ImageView renameButton)
		{
			this.nameView = nameView;
			this.checkBox = checkBox;
			this.renameButton = renameButton;
		}
	}

	private class CategoryAdapter extends ArrayAdapter<CategoryItem>
	{
		private final List<CategoryItem> items;
		private final LayoutInflater inflater;
		/**
		 * CategoryItem does not override equals or hashCode, so this set holds items by identity,
		 * not by name.
		 */
		private final HashSet<CategoryItem> selected = new HashSet<>();

		CategoryAdapter(Context context, List<CategoryItem> items)
		{
			super(context, R.layout.category_list_text, R.id.category_name, items);
			this.items = items;
			inflater = LayoutInflater.from(context);
		}
		private void onCheckBoxClick(View v)
		{
			CheckBox cb = (CheckBox) v;
			var checked = cb.isChecked();
			// getView tags the checkbox with the item its row currently shows, so the click
			// reaches the right item even in a recycled row.
			CategoryItem item = (CategoryItem) cb.getTag();
			item.setChecked(checked);
			if (checked)
				selected.add(item);
			else selected.remove(item);
		}
		private void onRenameResult(String oldCatName, CategoryItem item, String fragmentKey, Bundle bundle)
		{
			var newCatName = bundle.getString("category");
			// An unchanged name returns early without calling the store.
			if (oldCatName.equals(newCatName)) return;
			if (Globals.categoryStore.renameCategory(oldCatName, newCatName))
			{
				// The item is changed in place and the list is not sorted again.
				item.name = newCatName;
				notifyDataSetChanged();
				CategoryManager.this.setResult(Activity.RESULT_OK);
			}
			else Snackbar.make(findViewById(android.R.id.content), getString(R.string.category_error), Snackbar.LENGTH_SHORT).show();
		}
		private void onRenameClick(View v)
		{
			var btn = (ImageView) v;
			final var item = (CategoryItem) btn.getTag();
			// The old name is captured at click time, so the result renames the category the
			// dialog was opened for.
			var oldCatName = item.name;
			CategoryManager.this.getSupportFragmentManager().setFragmentResultListener("category_key", CategoryManager.this, (fragmentKey, bundle) -> onRenameResult(oldCatName, item, fragmentKey, bundle));
			CategoryNameDialog.newInstance(oldCatName).show(getSupportFragmentManager(), "rename_folder_dialog");
		}

		public String deleteSelected()
		{
			var result = "";
			if (!selected.isEmpty())
			{
				// Removal goes through the iterator because the set is changed while it is walked.
				// Example: with [A, B, C] listed and A and C checked, both are deleted from the
				// store and items ends as [B].
				for (var it = selected.iterator(); it.hasNext();)
				{
					var name = it.next().name;
					Globals.categoryStore.deleteCategory(name);
					it.remove();
					// items is the same list the ArrayAdapter holds, so removing from it changes
					// the rows shown. The break is needed because removing inside the for-each
					// would throw on the next step.
					for (CategoryItem i : items)
						if (i.name.equals(name))
						{
							items.remove(i);
							break;
						}
				}
				notifyDataSetChanged();
				CategoryManager.this.setResult(Activity.RESULT_OK);
				result = getString(R.string.categories_deleted);
			}
			else
			{
				// An empty list gets a different message from a list where nothing is checked.
				var msg = (items.isEmpty()) ? R.string.no_categories : R.string.no_category_selected;
				result = getString(msg);
			}
			return result;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			CheckBox checkBox;
			TextView nameView;
			ImageView renameButton;

			var item = getItem(position);

			// The listeners are attached only when a row is first inflated; later binds reuse them
			// through the tags set below.
			if (convertView == null)
			{
				view = inflater.inflate(R.layout.category_list_row, null);
				nameView = view.findViewById(R.id.category_name);
				checkBox = view.findViewById(R.id.category_checkbox);
				renameButton = view.findViewById(R.id.rename_button);
				ViewHolder viewHolder = new ViewHolder(nameView, checkBox, renameButton);
				view.setTag(viewHolder);
				checkBox.setOnClickListener(v -> onCheckBoxClick(v));
				renameButton.setOnClickListener(v -> onRenameClick(v));
			}
			else
			{
				view = convertView;
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				checkBox = viewHolder.checkBox;
				nameView = viewHolder.nameView;
				renameButton = viewHolder.renameButton;
			}
			checkBox.setTag(item);
			renameButton.setTag(item);
			// A recycled row keeps the checkbox state of the item it showed before, so the state
			// is always reset from the item.
			checkBox.setChecked(item.isChecked());
			nameView.setText(item.name);
			return view;
		}
	}

	private String currentCategory;
	private CategoryAdapter adapter;
}
