/*
 * Robolectric tests of the user's lists: bookmarks, history and notes, each with sorting, opening,
 * deleting, sharing, and export followed by import. They also cover the note editor, the word
 * lists of ShowList and the main screen's JSON backup. setUp loads the sample dictionary, installs
 * a fresh UserDatabase as DictionaryBase.userDb, empties its tables and clears the FileProvider
 * cache, so every test starts from known rows. The helpers lay out list rows, press dialog buttons
 * and read the intents the activities start.
 */
package wellefen.pack.lang.de_DE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import dictionary.DictionaryTest;
import dictionary.UserDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import tools.ActivityHelper;

/** Bookmarks, history and notes, the note editor, the word lists and the backups. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private UserDatabase db;

    @Before
    public void setUp() throws Exception {
        DictionaryTest.load(RuntimeEnvironment.getApplication());
        // Activities reach the database through the static DictionaryBase.userDb, so the same
        // instance is used by the test and by the screens.
        db = DictionaryBase.userDb = new UserDatabase(RuntimeEnvironment.getApplication());
        db.clearBookmarks();
        db.clearHistory();
        db.clearNotes();
        // FileProvider keeps the folders it was set up with for the process; each test has new ones
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so reflection clears it.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** The list's rows, laid out. */
    private static RecyclerView rows(AppCompatActivity activity) {
        // Pending adapter updates run first. The exact 480 by 1600 measure then makes the visible
        // rows exist as children of the list.
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.titles).getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String names(AppCompatActivity activity) {
        RecyclerView list = rows(activity);
        StringBuilder names = new StringBuilder();
        // Only rows that were laid out are children, so names reads only what fits into 1600
        // pixels.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText()).append(';');
        }
        return names.toString();
    }

    private static void answer(AppCompatActivity activity, String tag, int button) {
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // The dialog may be an androidx AlertDialog or a platform one, and the button is pressed
        // on whichever it is.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else ((android.app.AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Intent next(Activity activity) {
        // Each call takes the next started activity off the shadow's queue, so an intent can be
        // read only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String shared(Activity activity) {
        // Shares go through a chooser, so the text is read from the wrapped send intent.
        Intent send = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Exports through the share menu, empties the table, then opens the exported file again. */
    private static void exportAndImport(AppCompatActivity activity, ActivityHelper helper, Runnable empty) throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_export));
        // The exported file is found in the cache directory under dictDir, by the last segment of
        // the shared address.
        Uri exported = next(activity).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(activity.getCacheDir(), DictionaryBase.dictDir + "/" + exported.getLastPathSegment());
        empty.run();
        // The file is handed back as if the file picker had returned it. The looper then runs
        // first for a short time and again until idle, so the import has finished before the
        // caller checks the table.
        helper.handleActivityResult(0x5a02, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        // The same file is then overwritten with text that is not JSON. The second import must
        // record a JSONException in the debug info instead of throwing to the caller.
        try (FileOutputStream bad = new FileOutputStream(file)) {
            bad.write("no json".getBytes(StandardCharsets.UTF_8));
        }
        helper.handleActivityResult(0x5a02, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(ActivityHelper.getDebugInfo().contains("JSONException"));
    }

    @Test
    public void bookmarksSortOpenDeleteShareAndMoveThroughFiles() throws Exception {
        // The times are 100, 300 and 200. In alphabetical order the list is Apfel;Haus;Zug;, and
        // by time, newest first, it is Apfel (300), Zug (200), Haus (100).
        db.insertBookmark("de_DE|Haus", 100);
        db.insertBookmark("de_DE|Apfel", 300);
        db.insertBookmark("de_DE|Zug", 200);
        ActivityController<SelectBookmarks> controller = Robolectric.buildActivity(SelectBookmarks.class).setup();
        SelectBookmarks activity = controller.get();
        assertEquals("Apfel;Haus;Zug;", names(activity));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_time));
        assertEquals("Apfel;Zug;Haus;", names(activity));

        // In time order row 1 is Zug, and tapping it starts a search for the bare word without the
        // language part.
        rows(activity).getChildAt(1).performClick();
        Intent search = next(activity);
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("Zug", search.getStringExtra(SearchManager.QUERY));

        // Row 2 is Haus. Its delete icon removes the bookmark at once, with no dialog.
        rows(activity).getChildAt(2).findViewById(R.id.delete_icon).performClick();
        assertFalse(db.isBookmarked("de_DE|Haus"));
        assertEquals("Apfel;Zug;", names(activity));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        // The shared text lists the words without the language part, one per line.
        assertEquals("Apfel\nZug\n", shared(activity));

        exportAndImport(activity, activity.exporter, db::clearBookmarks);
        assertTrue(db.isBookmarked("de_DE|Apfel") && db.isBookmarked("de_DE|Zug"));
        activity = controller.get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        // Once the delete-all dialog is confirmed, every bookmark is gone and the screen finishes.
        answer(activity, "deleteall", AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db.countBookmarks());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletListReturnsTheChosenWordAndShowsItsEntry() {
        db.insertBookmark("de_DE|Haus", 100);
        db.insertBookmark("de_DE|Apfel", 300);
        SelectBookmarks activity = Robolectric.buildActivity(SelectBookmarks.class).setup().get();
        // On a wide screen, alphabetical row 1 is Haus. Tapping it returns result code 2 with the
        // key, and shows the entry in the details fragment next to the list.
        rows(activity).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("de_DE|Haus", shadowOf(activity).getResultIntent().getStringExtra("key"));
        View details = activity.getSupportFragmentManager().findFragmentById(R.id.details).getView();
        assertEquals("Haus", ((TextView) details.findViewById(R.id.aword)).getText().toString());
    }

    @Test
    public void historyIsTrimmedSortedSharedClearedAndMovedThroughFiles() throws Exception {
        // The history size is stored as a string. With a limit of 3, the search for Baum makes a
        // fourth row, and the count stays at 3.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("history_size", "3").commit();
        DictionaryView main = Robolectric.buildActivity(DictionaryView.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        db.insertHistory("de_DE|Haus", 100);
        db.insertHistory("de_DE|Zug", 200);
        db.insertHistory("de_DE|Apfel", 300);
        main.searchWord("Baum", true);
        assertEquals(3, db.countHistory());

        ActivityController<SelectHistory> controller = Robolectric.buildActivity(SelectHistory.class).setup();
        SelectHistory activity = controller.get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_alpha));
        // Haus, the oldest at time 100, is the row that was dropped, so the sorted list is Apfel,
        // Baum and Zug.
        assertEquals("Apfel;Baum;Zug;", names(activity));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        assertTrue(shared(activity).contains("Zug"));

        exportAndImport(activity, activity.storageHelper, db::clearHistory);
        assertTrue(db.historyContains("de_DE|Apfel") && db.historyContains("de_DE|Baum"));
        activity = controller.get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        answer(activity, "deleteall", AlertDialog.BUTTON_POSITIVE);
        // The delete dialog ends the history screen with result code 4. The main screen receives
        // it as the answer to request 2, and the history is then empty.
        assertEquals(4, shadowOf(activity).getResultCode());
        main.onActivityResult(2, 4, null);
        assertEquals(0, db.countHistory());
    }

    @Test
    public void notesAreWrittenDeletedSharedAndMovedThroughFiles() throws Exception {
        db.insertNote("de_DE", "Haus", "mit Garten", "", "", 100);
        db.insertNote("de_DE", "Apfel", "rot", "", "", 200);
        SelectNotes activity = Robolectric.buildActivity(SelectNotes.class).setup().get();
        assertEquals("Apfel;Haus;", names(activity));

        activity.findViewById(R.id.addfab).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("new_note_dialog");
        ((EditText) dialog.getView().findViewById(R.id.new_word)).setText(" Zug ");
        dialog.getView().findViewById(R.id.ok_btn).performClick();
        Intent edit = next(activity);
        assertEquals(EditNote.class.getName(), edit.getComponent().getClassName());
        assertEquals("Zug", edit.getStringExtra("word"));
        // The editor's answer is simulated with receiveResult, and the list screen writes that
        // note to the database.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("lang", "de_DE").putExtra("word", "Zug").putExtra("note", "pünktlich"));
        assertEquals("pünktlich", db.getNote("de_DE", "Zug"));

        ActivityController<SelectNotes> controller = Robolectric.buildActivity(SelectNotes.class).setup();
        SelectNotes listed = controller.get();
        // Alphabetical row 1 is Haus. Unlike a bookmark, a note is deleted only after the
        // askdelete dialog is confirmed.
        rows(listed).getChildAt(1).findViewById(R.id.delete_icon).performClick();
        answer(listed, "askdelete", AlertDialog.BUTTON_POSITIVE);
        assertNull(db.getNote("de_DE", "Haus"));
        listed = controller.get();

        listed.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        String text = shared(listed);
        // Each shared note is the word, the language name in brackets, the note, and a blank line.
        // The language name is computed because it depends on the default locale.
        assertTrue(text, text.startsWith("Apfel [" + java.util.Locale.GERMAN.getDisplayLanguage() + "]\nrot\n\n"));

        exportAndImport(listed, listed.fileTransfer, db::clearNotes);
        assertEquals("rot", db.getNote("de_DE", "Apfel"));
        listed = controller.get();

        listed.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        answer(listed, "deleteall", AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db.countNotes());
    }

    /** An import that fails part way leaves none of its rows, and the database takes the next one. */
    @Test
    public void failedImportsLeaveNothingBehind() throws Exception {
        org.json.JSONArray rows = new org.json.JSONArray().put("de_DE|Haus|100").put("de_DE|Zug|200");
        // The binder strips the last field from a row, so "de_DE|Haus|100" is stored as
        // "de_DE|Haus". It throws on the Zug row only after Haus has already been bound.
        dictionary.StringBinder failsAtZug = (statement, row) -> {
            if (row.contains("Zug")) throw new android.database.sqlite.SQLiteFullException("full");
            statement.bindString(1, row.substring(0, row.lastIndexOf('|')));
            statement.bindLong(2, 100);
            return true;
        };
        for (int table = 0; table < 3; table++) {
            try {
                if (table == 0) db.importHistory(rows, failsAtZug);
                else if (table == 1) db.importBookmarks(rows, failsAtZug);
                else db.importNotes(new org.json.JSONArray().put(new org.json.JSONArray()).put(new org.json.JSONArray()), (statement, note) -> {
                    // The notes binder throws while the table is still empty, which is on its
                    // first call.
                    if (db.countNotes() == 0) throw new android.database.sqlite.SQLiteFullException("full");
                    return false;
                });
                // The AssertionError is not a SQLiteFullException, so it is not caught and fails
                // the test if an import does not throw.
                throw new AssertionError("import " + table + " went through");
            } catch (android.database.sqlite.SQLiteFullException expected) {
            }
        }
        // After three failed imports, the database still takes a plain insert and a further
        // import. Haus appears in neither history nor bookmarks, so none of a failed import's rows
        // remain.
        db.insertNote("de_DE", "Apfel", "rot", "", "", 100);
        assertFalse(db.historyContains("de_DE|Haus"));
        assertFalse(db.isBookmarked("de_DE|Haus"));
        db.importBookmarks(new org.json.JSONArray().put("de_DE|Baum|300"), (statement, row) -> {
            statement.bindString(1, "de_DE|Baum");
            statement.bindLong(2, 300);
            return true;
        });
        assertTrue(db.isBookmarked("de_DE|Baum"));
    }

    private static EditNote editor(String note) {
        Intent intent = new Intent().putExtra("lang", "de_DE").putExtra("word", "Haus").putExtra("note", note);
        return Robolectric.buildActivity(EditNote.class, intent).setup().get();
    }

    @Test
    public void editorSavesDeletesSharesAndAsksBeforeLeaving() {
        // Saving sends the edited text back in the note extra.
        EditNote saved = editor("alt");
        ((EditText) saved.findViewById(R.id.notetext)).setText("neu");
        saved.findViewById(R.id.save_button).performClick();
        assertEquals("neu", shadowOf(saved).getResultIntent().getStringExtra("note"));

        EditNote cleared = editor("alt");
        ((EditText) cleared.findViewById(R.id.notetext)).setText("");
        // Saving an empty text still returns RESULT_OK, but with no note extra.
        cleared.findViewById(R.id.save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cleared).getResultCode());
        assertFalse(shadowOf(cleared).getResultIntent().hasExtra("note"));

        EditNote shared = editor("alt");
        shared.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        assertEquals("alt", shared(shared));

        EditNote deleted = editor("alt");
        // Delete asks first. Once confirmed, it returns RESULT_OK with no note.
        deleted.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        answer(deleted, "askdelete", AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(deleted).getResultCode());
        assertNull(shadowOf(deleted).getResultIntent().getStringExtra("note"));

        EditNote leaving = editor("alt");
        ((EditText) leaving.findViewById(R.id.notetext)).setText("");
        // Going back after the text has changed does not leave at once. The checkexit dialog asks
        // first, and confirming it finishes the editor with no note in the result.
        leaving.onBackPressed();
        assertFalse(leaving.isFinishing());
        answer(leaving, "checkexit", AlertDialog.BUTTON_POSITIVE);
        assertTrue(leaving.isFinishing());
        Intent emptied = shadowOf(leaving).getResultIntent();
        assertNull(emptied.getStringExtra("note"));

        db.insertNote("de_DE", "Haus", "alt", "", "", 100);
        DictionaryView main = Robolectric.buildActivity(DictionaryView.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The main screen receives that emptied result as the answer to request 6 and deletes the
        // stored note.
        main.onActivityResult(6, Activity.RESULT_OK, emptied);
        assertNull(db.getNote("de_DE", "Haus"));
    }

    private static ListView list(Intent intent) {
        ShowList activity = Robolectric.buildActivity(ShowList.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The list is a ListFragment in the titles container of ShowList.
        return ((androidx.fragment.app.ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.titles)).getListView();
    }

    private static String words(ListView list) {
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            words.append(SettingsTest.find(row, TextView.class).getText()).append(';');
        }
        return words.toString();
    }

    @Test
    public void wordListsShowTheirWordsAndOpenThem() {
        // typelist 3, with initial k and this key set, lists all 34 sample words; position 15 is
        // Katze, and clicking it starts a search for it.
        Intent letters = new Intent().putExtra("typelist", 3).putExtra("initial", "k").putExtra("keyset", new char[] {'a', 'k'});
        ListView all = list(letters);
        assertEquals(34, all.getAdapter().getCount());
        View katze = all.getAdapter().getView(15, null, all);
        all.performItemClick(katze, 15, 15);
        Intent search = shadowOf((Activity) all.getContext()).getNextStartedActivity();
        assertEquals("Katze", search.getStringExtra(SearchManager.QUERY));

        // typelist 1 lists only Fernweh and typelist 2 only Tag, the same two words the
        // dictionary's patch tests use; typelist 4 lists only Zug um Zug.
        assertEquals("Fernweh;", words(list(new Intent().putExtra("typelist", 1))));
        assertEquals("Tag;", words(list(new Intent().putExtra("typelist", 2))));
        assertEquals("Zug um Zug;", words(list(new Intent().putExtra("typelist", 4))));
    }

    @Test
    public void mainBackupRestoresIntoAnEmptyDatabaseAndIsWrittenWeekly() throws Exception {
        db.insertBookmark("de_DE|Haus", 100);
        db.insertNote("de_DE", "Apfel", "rot", "", "", 200);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("theme", "ltgray").commit();
        ActivityController<DictionaryView> controller = Robolectric.buildActivity(DictionaryView.class, new Intent(Intent.ACTION_MAIN)).setup();
        DictionaryView main = controller.get();
        // The backup holds bookmarks, notes and preferences. fromJson puts all three back into the
        // emptied database and preferences, and refuses a backup that names another package,
        // returning false.
        String backup = main.toJson();

        db.clearBookmarks();
        db.clearNotes();
        PreferenceManager.getDefaultSharedPreferences(main).edit().clear().commit();
        assertTrue(main.fromJson(backup));
        assertTrue(db.isBookmarked("de_DE|Haus"));
        assertEquals("rot", db.getNote("de_DE", "Apfel"));
        assertEquals("ltgray", PreferenceManager.getDefaultSharedPreferences(main).getString("theme", null));
        assertFalse(main.fromJson(backup.replace("wellefen.pack.lang.de_DE", "other.pack")));

        File weekly = new File(main.getExternalFilesDir(null), "backup.z");
        // With the backup file removed, running the main screen from setup to destroy writes the
        // file again as gzipped JSON.
        weekly.delete();
        ActivityController<DictionaryView> again = Robolectric.buildActivity(DictionaryView.class, new Intent(Intent.ACTION_MAIN)).setup();
        again.pause().stop().destroy();
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(weekly))) {
            JSONObject saved = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The first ten characters, "de_DE|Haus", are the bookmark's key; the rest of the
            // stored row follows them.
            assertEquals("de_DE|Haus", saved.getJSONArray("bookmarks").getString(0).substring(0, 10));
        }
    }
}
