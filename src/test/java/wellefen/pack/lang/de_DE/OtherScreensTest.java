/*
 * Tests three secondary screens: the category manager, the redirect page and the restore picker.
 * The category tests open name dialogs through menu items or row buttons and answer them with
 * answerNameDialog. They read the list back with names, which builds rows straight from the
 * adapter. The category store in Globals carries names across activity recreation and, once
 * cleared, across a fresh start. The restore test first makes the picker fail, then saves a backup
 * through the main screen and checks that the picker hands back the same bytes.
 */
package wellefen.pack.lang.de_DE;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** CategoryManager, Redirect and LocalRestore, the screens that only another version reached. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Idling first lets the dialog fragment shown by the previous click be committed, so it can be
     * found by tag. Idling after the click lets the new name reach the list. The field filled is
     * the first EditText in the dialog's content.
     */
    private static void answerNameDialog(CategoryManager activity, String tag, String name) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        EditText field = SettingsTest.find(alert.findViewById(android.R.id.content), EditText.class);
        field.setText(name);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }


    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows come from the adapter rather than the laid-out list, so no layout pass is
            // needed. Each name ends with a semicolon, as in "Tiere;Reisen;".
            View row = list.getAdapter().getView(i, null, list);
            names.append(((TextView) row.findViewById(R.id.category_name)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void categoriesAreAddedRenamedDeletedAndKept() {
        ActivityController<CategoryManager> controller = Robolectric.buildActivity(CategoryManager.class).setup();
        CategoryManager activity = controller.get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.new_category));
        answerNameDialog(activity, "new_category_dialog", "Tiere");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.new_category));
        answerNameDialog(activity, "new_category_dialog", "Reisen");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.new_category));
        // Tiere is added a second time; the list still holds two names afterwards, so the
        // duplicate is dropped.
        answerNameDialog(activity, "new_category_dialog", "Tiere");
        ListView list = activity.findViewById(R.id.category_list);
        assertEquals("Tiere;Reisen;", names(list));

        View first = list.getAdapter().getView(0, null, list);
        first.findViewById(R.id.rename_button).performClick();
        answerNameDialog(activity, "rename_folder_dialog", "Haustiere");
        assertEquals("Haustiere;Reisen;", names(list));
        // A rename sets RESULT_OK, which tells the caller that categories changed.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // a rename dialog that outlives a recreation still renames its own row
        list.getAdapter().getView(1, null, list).findViewById(R.id.rename_button).performClick();
        ShadowLooper.idleMainLooper();
        // The rename dialog for row 1, Reisen, is open when the activity is recreated. It is
        // answered in the new instance and must still rename that same row, to Urlaub.
        activity = controller.recreate().get();
        answerNameDialog(activity, "rename_folder_dialog", "Urlaub");
        assertEquals("Haustiere;Urlaub;", names(activity.findViewById(R.id.category_list)));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.new_category));
        answerNameDialog(activity, "new_category_dialog", "Sport");
        // Sorted through a TreeSet so the check does not depend on the store's own order.
        assertEquals("[Haustiere, Sport, Urlaub]", new java.util.TreeSet<>(Globals.categoryStore.getCategories()).toString());

        // Clearing the shared store makes the next CategoryManager load its categories anew, so
        // the list below shows what was kept rather than what was held in memory.
        Globals.categoryStore = null;
        ListView restarted = Robolectric.buildActivity(CategoryManager.class).setup().get().findViewById(R.id.category_list);
        assertEquals("Haustiere;Sport;Urlaub;", names(restarted));

        View urlaub = restarted.getAdapter().getView(2, null, restarted);
        // Ticking row 2, Urlaub, marks it for the delete action that follows.
        urlaub.findViewById(R.id.category_checkbox).performClick();
        // The list's context is the activity that owns it, which receives the menu action.
        CategoryManager again = (CategoryManager) restarted.getContext();
        again.onOptionsItemSelected(new RoboMenuItem(R.id.delete_categories));
        assertEquals("Haustiere;Sport;", names(restarted));
        assertEquals("[Haustiere, Sport]", new java.util.TreeSet<>(Globals.categoryStore.getCategories()).toString());
    }

    @Test
    public void redirectShowsTheMessageAndOpensTheStore() {
        Redirect activity = Robolectric.buildActivity(Redirect.class).setup().get();
        String info = ((TextView) activity.findViewById(R.id.redir_info)).getText().toString();
        // The message view holds more text; the corrupt-file message is its end.
        assertTrue(info, info.endsWith(activity.getString(R.string.msg_corrupt_file)));
        activity.findViewById(R.id.marketbutton).performClick();
        // The button opens the store through a market search URI.
        assertEquals(Uri.parse("market://search?q=pub:ExampleDev"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void localRestoreAnswersWithTheBackupTheAppSaved() throws Exception {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/octet-stream");
        DictionaryView app = Robolectric.buildActivity(DictionaryView.class).setup().get();
        // Resolving the pick intent shows the manifest makes LocalRestore the handler for a
        // get-content request for openable octet-stream files.
        assertEquals(LocalRestore.class.getName(), app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        Activity missing = Robolectric.buildActivity(LocalRestore.class, pick).setup().get();
        // Before any backup exists, the picker cancels and shows the backup error in its first
        // text view.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).getResultCode());
        assertEquals(missing.getString(R.string.backup_error),
                SettingsTest.find(missing.findViewById(android.R.id.content), TextView.class).getText().toString());

        // One bookmark gives the database something to save. autoBackup writes backup.z into the
        // app's external files directory.
        DictionaryBase.userDb.insertBookmark("de_DE|Zug", 100);
        app.backupHelper.autoBackup("backup.z");
        Activity found = Robolectric.buildActivity(LocalRestore.class, pick).setup().get();
        // With the file there, the picker finishes at once with RESULT_OK and a content URI.
        assertEquals(Activity.RESULT_OK, shadowOf(found).getResultCode());
        assertTrue(found.isFinishing());
        try (InputStream answer = app.getContentResolver().openInputStream(shadowOf(found).getResultIntent().getData())) {
            // Reading that URI must give the backup file byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(app.getExternalFilesDir(null), "backup.z").toPath()), answer.readAllBytes());
        }
    }
}
