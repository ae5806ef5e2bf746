/*
 * Supplies one list row per dictionary word, reading the static Dictionary on each call so the
 * count follows Dictionary.getWordCount. Each row's item and id are its position. Rows show the
 * word for that position, in white or black text chosen from the current theme's first preset
 * color.
 */
package wellefen.pack.lang.de_DE;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dictionary.Dictionary;

public class DictionaryBase$IndexAdapter extends BaseAdapter {
	final DictionaryBase base;
	private final LayoutInflater inflater;

	public DictionaryBase$IndexAdapter(DictionaryBase base, Context context) {
		this.base = base;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Dictionary.getWordCount();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(11)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		TextView tv;

		if (convertView == null) {
			// Create a new view
			int layout;
			// From API 11 on, the activated layout lets the list highlight the chosen row; older
			// versions use the plain layout.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				layout = android.R.layout.simple_list_item_activated_1;
			}
			else {
				layout = android.R.layout.simple_list_item_1;
			}
			view = inflater.inflate(layout, parent, false);
		} else {
			//Use an existing view
			view = convertView;
		}
		
		tv = (TextView)view.findViewById(android.R.id.text1);
		
		// The position is first mapped to a word index, and -1 leaves the text as it was and only
		// logs.
		int l = Dictionary.getWordIndex(position);
		if(l!=-1)
			tv.setText(Dictionary.getWord(l).toString());
		else
			Log.d("DictionaryBase", "IndexAdapter.getView, invalid position: "+position);
		
		
		// Set the text color according to the current theme
		int themeIndex = DictionaryBase.getThemeIndex(base.prefs);

		// A dark first color gives opaque white text, otherwise opaque black.
		if(DictionaryBase.isDarkColor(DictionaryBase.colorPresets[themeIndex][0]))
			tv.setTextColor(0xFFFFFFFF);
		else
			tv.setTextColor(0xFF000000);

		return view;
	}

}
