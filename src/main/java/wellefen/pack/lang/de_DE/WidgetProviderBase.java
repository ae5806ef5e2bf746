/*
 * Base for home-screen widgets that show one word and open a search for it when tapped. Each
 * widget's code, stored as "wcode_<id>", selects the word of the day or a random word and a light
 * or dark layout from the subclass. Both words come from the app's content provider on first need
 * and are cached in static fields shared by all widgets.
 */
package wellefen.pack.lang.de_DE;

import android.app.PendingIntent;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

abstract class WidgetProviderBase extends AppWidgetProvider {
	static String wotdWord;
	static String randomWord;

	/**
	 * Sends the pattern as the only selection argument and returns the first row's suggestion
	 * text. It returns null when the query gives no cursor or no rows, and a missing column
	 * throws.
	 */
	private String queryWord(Context context, String pattern) {
		Uri uri = Uri.parse("content://wellefen.pack.lang.de_DE.DictionaryProvider/dictionary");
		Cursor cursor = context.getContentResolver().query(uri, null, null, new String[] {pattern}, null);

		if(cursor != null) {
			String word = null;
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
				word = cursor.getString(index);
			}
			cursor.close();
			return word;
		}
		return null;
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (final int widgetId: appWidgetIds) {
			// Drops the stored codes of removed widgets so their preferences do not linger.
			editor.remove("wcode_" + widgetId);
		}
		editor.apply();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// For each widget that needs an update, get the text that we should display:
		//   - Create a RemoteViews object for it
		//   - Set the text in the RemoteViews object
		//   - Tell the AppWidgetManager to show that views object for the widget.
		final int N = appWidgetIds.length;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			// Widgets with no saved code fall back to the word of the day.
			String widget_code = prefs.getString("wcode_" + appWidgetId, "wotd");;
			updateWidget(context, appWidgetManager, appWidgetId, widget_code);
		}
	}

	protected abstract int getLayoutResId(boolean dark);

	public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String widget_code) {
		Log.d("BasicWidgetBase", "widget_code: " + widget_code);
		String word;
		if(widget_code.contains("wotd")) {
			// A word is queried only while its cache is null, so a found word stays the same for
			// every widget until the statics reset, while a null result is queried again next
			// time.
			if(wotdWord == null)
				wotdWord = queryWord(context, "@wotd@");
			word = wotdWord;
		} else {
			if(randomWord == null)
				randomWord = queryWord(context, "@random@");
			word = randomWord;
		}
		Intent launchIntent = new Intent(Intent.ACTION_SEARCH);
		launchIntent.setPackage("wellefen.pack.lang.de_DE");
		launchIntent.putExtra(SearchManager.QUERY, word);
		// Using the widget id as request code keeps each widget's PendingIntent distinct, so
		// FLAG_UPDATE_CURRENT replaces only that widget's search extra.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		boolean is_dark = widget_code.contains("dark");
		RemoteViews views = new RemoteViews("wellefen.pack.lang.de_DE", getLayoutResId(is_dark));
		if(is_dark)
			views.setTextColor(R.id.message, 0xffffffff);
		views.setTextViewText(R.id.message, word);
		views.setOnClickPendingIntent(R.id.widget, pendingIntent);
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
