/*
 * Adapts a list of IconItem objects to list rows, each showing the item's text in one fixed color
 * plus its drawable icon. The same list is given to ArrayAdapter and kept here, and getCount and
 * getItem read this local reference. Every element must be an IconItem, or the cast fails.
 */
package wellefen.pack.lang.de_DE;

import android.content.Context;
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

import tools.IconItem;

public class DictionaryBase$IconArrayAdapter extends ArrayAdapter {
	final DictionaryBase base;
	private List items = new ArrayList();
	private int textColor;
	private int layoutId;
	private Context context;
	@Override
	public Object getItem(int i) {
		return getItemAt(i);
	}

	public DictionaryBase$IconArrayAdapter(DictionaryBase base, Context context, int textViewResourceId, List objects, int textColor) {
		super(context, textViewResourceId, objects);
		this.base = base;
		this.context = context;
		this.items = objects;
		this.layoutId = textViewResourceId;
		this.textColor = textColor;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	public IconItem getItemAt(int index) {
		return (IconItem) this.items.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Recycled rows are reused, and only new rows are inflated from the layout id given to the
		// constructor.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(
			        Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutId, parent, false);
		}

		IconItem auio = (IconItem) getItemAt(position);

		TextView tt = (TextView) v.findViewById(R.id.item_text);
		tt.setText(auio.text);
		tt.setTextColor(textColor);
		// An invalid iconId throws Resources.NotFoundException. The stack trace is printed and the
		// row still shows its text, with no icon.
		ImageView iv = (ImageView) v.findViewById(R.id.item_icon);
		// Cleared first so that a recycled row does not keep the previous item's icon when the
		// lookup below fails.
		iv.setImageDrawable(null);
		try {
			Drawable d = context.getResources().getDrawable(auio.iconId);
			if(d != null) {
				iv.setImageDrawable(d);
			}
		}
		catch(Resources.NotFoundException nfe) {
			nfe.printStackTrace();
		}
		return v;
	}
}
