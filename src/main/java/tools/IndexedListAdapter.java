/*
 * Shows rows of text supplied by an ItemSource and lets a fast-scrolling list jump between
 * lettered sections. The caller's LinkedHashMap maps each section letter to its first row; its key
 * order becomes the section array, and lookups in both directions go through that map. Rows use a
 * platform single-line layout whose holder also remembers the bound text.
 */
package tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.LinkedHashMap;

/**
 * List adapter with a section index
 *
 */
public final class IndexedListAdapter extends BaseAdapter implements SectionIndexer {

	private final Character[] sections;
	private final LinkedHashMap<Character, Integer> sectionIndex;
	private final ItemSource source;
	private final LayoutInflater inflater;
	private final boolean darkTheme;

	public IndexedListAdapter(final Context context, final boolean darkTheme,
	                          final ItemSource source, final LinkedHashMap<Character, Integer> index) {
		inflater = LayoutInflater.from(context);
		this.darkTheme = darkTheme;
		this.source = source;
		sectionIndex = index;
		if (sectionIndex != null) {
			// Sections follow the map's insertion order, so the caller must insert letters in the
			// order of their start rows.
			sections = sectionIndex.keySet().toArray(new Character[0]);
			// check for correct sorting
			if (sections.length > 0) {
				Integer prevPos = sectionIndex.get(sections[0]);
				for (int i = 1; i < sections.length; i++) {
					final Integer curPos = sectionIndex.get(sections[i]);
					// Starts must not decrease; the first violation is only logged and checking
					// stops, and the index is still used.
					if (curPos >= prevPos) {
						prevPos = curPos;
					} else {
						Log.d("IndexAdapter", "incorrect indexer, found wrong value:" + curPos + " should be higher than previous value:" + prevPos);
						break;
					}
				}
			} else {
				Log.d("IndexAdapter", "incorrect indexer without any keys");
			}
		} else {
			sections = new Character[0];
		}
	}

	@Override
	public int getCount() {
		return source.size();
	}

	@Override
	public Object getItem(final int position) {
		// Items are their own positions; row text is fetched from the source in getView.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getPositionForSection(final int section) {
		if (sectionIndex == null) return 0;
		return sectionIndex.get(sections[section]);
	}

	@Override
	public int getSectionForPosition(final int position) {
		if (sectionIndex != null) {
			// Scans from the last section back to the first whose start is not past the position:
			// with starts A=0, B=5, C=12, position 7 skips C and returns 1.
			for (int i = sections.length - 1; i >= 0; i--) {
				if (position >= sectionIndex.get(sections[i])) {
					return i;
				}
			}
		}
		// Positions before the first start, or a null index, map to section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	@TargetApi(11)
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final IndexViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false);
			final TextView label = convertView.findViewById(android.R.id.text1);
			holder = new IndexViewHolder(label);
			convertView.setTag(holder);
		} else {
			holder = (IndexViewHolder) convertView.getTag();
		}
		String text = source.getItemText(position);
		holder.bindText(text);
		return convertView;
	}

	@SuppressWarnings("WeakerAccess")
	public class IndexViewHolder {
		private final TextView label;
		/**
		 * Kept so code holding a row view can read its text back from the tag.
		 */
		private String text;

		private IndexViewHolder(final TextView label) {
			this.label = label;
		}

		private void bindText(final String text) {
			this.text = text;
			label.setText(text);
			if (darkTheme) {
				label.setTextColor(Color.WHITE);
			} else {
				label.setTextColor(Color.BLACK);
			}
		}

		public String getText() {
			return text;
		}
	}

	public interface ItemSource {
		String getItemText(int position);

		int size();
	}

}
