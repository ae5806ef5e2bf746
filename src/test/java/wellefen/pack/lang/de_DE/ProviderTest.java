/*
 * Queries the dictionary content provider through the application's ContentResolver and checks
 * what the home-screen widget shows. query builds a URI from the provider authority and passes the
 * word as the single selection argument; first asserts a row exists and reads one column of it.
 * The widget test takes the expected word of the day from the same provider. It then saves a
 * choice in the configure screen and checks the stored code and the update broadcast.
 */
package wellefen.pack.lang.de_DE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import dictionary.DictionaryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search provider and the widgets that show its words. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private static final String BASE = "content://wellefen.pack.lang.de_DE.DictionaryProvider/";

    private static Cursor query(String path, String arg) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // With a null arg no selection arguments are sent, as for the id, version and
        // word-of-the-day paths.
        return resolver.query(Uri.parse(BASE + path), null, null, arg == null ? null : new String[] {arg}, null);
    }

    private static String first(Cursor cursor, String column) {
        // Fails on an empty cursor before reading, so a missing row is not mistaken for a missing
        // column.
        assertTrue(cursor.moveToFirst());
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Test
    public void answersWordsIdsSuggestionsAndVersion() throws Exception {
        DictionaryTest.unload();
        // With no dictionary loaded, the provider returns no cursor at all. An unknown word later
        // gets an empty cursor instead.
        assertNull(query("dictionary", "Haus"));

        DictionaryTest.load(RuntimeEnvironment.getApplication());
        Cursor word = query("dictionary", "Haus");
        assertEquals("Haus", first(word, SearchManager.SUGGEST_COLUMN_TEXT_1));
        assertTrue(word.getString(word.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)).contains("des Hauses"));
        // Column 0 holds the entry id as text; Haus is entry 13.
        assertEquals("13", word.getString(0));

        Cursor form = query("dictionary", "Häusern");
        assertEquals("Haus", first(form, SearchManager.SUGGEST_COLUMN_TEXT_1));
        // An inflected form finds its headword, and its id is the headword's id plus 0x400000, so
        // 13 becomes 4194317.
        assertEquals(Integer.toString(13 + 0x400000), form.getString(0));

        // A number at the end of the path looks the entry up by id.
        assertEquals("Katze", first(query("dictionary/15", null), SearchManager.SUGGEST_COLUMN_TEXT_1));

        Cursor suggestions = query("search_suggest_query", "Ha");
        assertEquals("Haus", first(suggestions, SearchManager.SUGGEST_COLUMN_TEXT_1));
        // The prefix Ha yields exactly one suggestion in the loaded data.
        assertEquals(1, suggestions.getCount());

        assertEquals("4.2", first(query("version", null), "version"));
        assertEquals(0, query("dictionary", "Xylophon").getCount());
    }

    @Test
    public void widgetShowsTheWordOfTheDayAndConfigureStoresTheChoice() throws Exception {
        DictionaryTest.load(RuntimeEnvironment.getApplication());
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidget(BasicWidget.class, R.layout.widget_message);
        TextView message = shadowOf(manager).getViewFor(id).findViewById(R.id.message);
        // The provider answers the @wotd@ query with the same word the widget must show.
        String expected = first(query("dictionary", "@wotd@"), SearchManager.SUGGEST_COLUMN_TEXT_1);
        assertEquals(expected, message.getText().toString());

        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigure activity = Robolectric.buildActivity(WidgetConfigure.class, configure).setup().get();
        ((RadioButton) activity.findViewById(R.id.radio_random)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.radio_dark)).setChecked(true);
        activity.findViewById(R.id.save_button).performClick();
        // The two radio choices are stored together as "random|dark", under a key made from the
        // widget id.
        assertEquals("random|dark", PreferenceManager.getDefaultSharedPreferences(activity).getString("wcode_" + id, null));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Saving broadcasts an update aimed at BasicWidget; it is taken as the first broadcast
        // recorded in this test.
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(new ComponentName(activity, BasicWidget.class), update.getComponent());
    }
}
