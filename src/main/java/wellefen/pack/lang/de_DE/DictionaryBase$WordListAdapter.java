/*
 * Supplies autocomplete suggestions. runQueryOnBackgroundThread queries the app's suggestion
 * content provider with the typed text, and column 1 of each row is both the displayed text and
 * the text put in the field when a row is chosen.
 */
package wellefen.pack.lang.de_DE;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

public class DictionaryBase$WordListAdapter extends CursorAdapter implements Filterable {
	private final ContentResolver resolver;
	private final SharedPreferences prefs;

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return getWord(cursor);
	}

	public DictionaryBase$WordListAdapter(Context context,
			SharedPreferences prefs) {
		// The adapter starts without a cursor, and auto-requery is off; the filter supplies
		// cursors.
		super(context, null, false);
		resolver = context.getContentResolver();
		this.prefs = prefs;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final TextView item = (TextView) inflater.inflate(
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.layout.simple_dropdown_item_1line
						: R.layout.item_1line, parent, false);
		item.setText(cursor.getString(1));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			int theme = DictionaryBase.getThemeIndex(prefs);
			if (DictionaryBase.isDarkColor(DictionaryBase.colorPresets[theme][0]))
				item.setBackgroundColor(Color.DKGRAY);
		}
		return item;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view).setText(cursor.getString(1));
	}

	public String getWord(Cursor cursor) {
		// Column 1 holds the word; newView, bindView and convertToString all read it.
		return cursor.getString(1);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor wordsCursor = null;
		// A null constraint returns a null cursor, which means no suggestions.
		if (constraint != null) {
			String word = constraint.toString();
			Uri autoCompleteUri = Uri.parse("content://wellefen.pack.lang.de_DE.DictionaryProvider/search_suggest_query");
			// The typed text is the only selection argument; projection, selection and sort order
			// are left to the provider.
			wordsCursor = resolver.query(autoCompleteUri, null, null,
					new String[] { word }, null);
		}
		return wordsCursor;
	}
}
