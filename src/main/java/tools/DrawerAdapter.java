/*
 * Feeds a list of DrawerEntry items into drawer rows built from one fixed layout, coloring labels
 * and icons for a light or dark theme chosen at construction. Each row caches its label and icon
 * views in a holder stored as the view's tag, so recycled rows skip the lookups. Row ids come from
 * the entries, not from positions.
 */
package tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import wellefen.pack.lang.de_DE.R;

/**
 * Drawer adapter
 *
 */
public final class DrawerAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<DrawerEntry> items;
    /**
     * Fixed for the adapter's lifetime; it decides the text color and whether icons are tinted.
     */
    private final boolean darkTheme;

    public DrawerAdapter(final Context context, final ArrayList<DrawerEntry> entries, final boolean darkTheme) {
        super();
        inflater = LayoutInflater.from(context);
        this.items = entries;
        this.darkTheme = darkTheme;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return items.get(position).getId();
    }

    static class DrawerViewHolder {
        final TextView label;
        ImageView icon;

        public DrawerViewHolder(final TextView label, final ImageView icon) {
            this.label = label;
            this.icon = icon;
        }

    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final DrawerViewHolder holder;

        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder attached.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.drawer_list_item, parent, false);
            final TextView label = convertView.findViewById(R.id.item_name);
            final ImageView icon = convertView.findViewById(R.id.item_icon);
            holder = new DrawerViewHolder(label, icon);
            convertView.setTag(holder);
        } else {
            holder = (DrawerViewHolder) convertView.getTag();
        }

        int iconRes = items.get(position).getIconRes();
        // Zero means the entry has no icon, so a reused row's image and tint are cleared.
        if (iconRes != 0) {
            holder.icon.setImageResource(iconRes);
            // Light theme dims icons with black at alpha 0x8f, about 56 percent opacity; dark
            // theme keeps their own colors.
            if (!darkTheme) {
                holder.icon.setColorFilter(Color.argb(0x8f, 0, 0, 0));
            }
        } else {
            holder.icon.setImageDrawable(null);
            holder.icon.clearColorFilter();
        }
        holder.label.setText(items.get(position).getTitle());

        // Text color is set on every bind because a recycled row may come from any position.
        if (darkTheme) {
            holder.label.setTextColor(Color.WHITE);
        } else {
            holder.label.setTextColor(Color.BLACK);
        }

        return convertView;
    }

}
