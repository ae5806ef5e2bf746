/*
 * Binds a list of AppItem entries to rows of a caller-chosen layout, showing each item's label in
 * one fixed text color and its icon. Rows are recycled through a holder stored as the view's tag,
 * so the lookups by id run only when a row is first inflated. Icons are loaded from this app's
 * resources or, when an item names a package, from that package's resources.
 */
package tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wellefen.pack.lang.de_DE.R;

public final class AppItemAdapter extends ArrayAdapter<AppItem> {
	/**
	 * Holds the same list handed to the superclass; getCount and getItem read it directly.
	 */
	private List<AppItem> items = new ArrayList<>();
	private final LayoutInflater inflater;
	private final int layoutRes;
	private final Context context;
	private final int textColor;
	
	public AppItemAdapter(final Context context, final int layoutRes, 
			final List<AppItem> appItems, final int textColor) {
		super(context, layoutRes, appItems);
		inflater = LayoutInflater.from(context);
		this.context = context;
		items = appItems;
		this.layoutRes = layoutRes;
		this.textColor = textColor;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public AppItem getItem(int position) {
		return items.get(position);
	}
	
	static class AppItemViewHolder {
		final TextView label;
		ImageView icon;
		
		public AppItemViewHolder(final TextView label, final ImageView icon) {
			this.label = label;
			this.icon = icon;
		}
		
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final AppItemViewHolder holder;
		
		if (convertView == null) {
			// The parent is passed only for layout parameters; attaching the row is left to the
			// list.
			convertView = inflater.inflate(layoutRes, parent, false);
			final TextView label = convertView.findViewById(R.id.item_name);
			final ImageView icon = convertView.findViewById(R.id.item_icon);
			holder = new AppItemViewHolder(label, icon);
			convertView.setTag(holder);
		} else {
			holder = (AppItemViewHolder) convertView.getTag();
		}
		
		final AppItem item = this.getItem(position);
		holder.label.setText(item.label);
		holder.label.setTextColor(textColor);

		try {
			Resources resources;

			if (item.packageName == null) {
				// Use own resources by default
				resources = context.getResources();
			} else {
				// Find external resources if icon targets another package
				PackageManager pm = context.getPackageManager();
				// iconRes is resolved against the named package's resources, so it must be an id
				// from that package; an uninstalled package raises NameNotFoundException.
				resources = pm.getResourcesForApplication(item.packageName);
			}

			// Get icon from resources if available
			Drawable icon = resources.getDrawable(item.iconRes);
			if (icon != null) {
				holder.icon.setImageDrawable(icon);
			}

		} catch (final PackageManager.NameNotFoundException | Resources.NotFoundException e) {
			// On either failure the icon is left untouched, so a recycled row keeps the image it
			// already showed.
			e.printStackTrace();
		}
		
		return convertView;
	}
	
}
