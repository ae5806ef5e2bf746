/*
 * Shows the user's dictionary bookmarks in a FlexListFragment and lets the user sort them, share
 * them as text, delete them all, and export or import them as JSON. The fragment pulls its rows
 * through getItems, which reads the "sorting" preference and calls loadTitles. setSorting writes
 * that preference, reloads the fragment and refreshes the menu. toJson and fromJson turn bookmarks
 * into a JSON document and back, while file handling, activity results and permission results are
 * routed to the ActivityHelper field. All of these share the static DictionaryBase.userDb, which
 * loadTitles and the delete dialog create if it is still null.
 */
package wellefen.pack.lang.de_DE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.snackbar.Snackbar;

import dictionary.CharCodec;
import dictionary.Dictionary;
import dictionary.TableComparator;
import dictionary.UserDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import wellefen.pack.lang.de_DE.backend.Constants;
import wellefen.pack.lang.de_DE.backend.FlexListFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ActivityHelper;
import tools.ChromeOsDetector;
import tools.ColorUtils;
import tools.JsonSettings;

public final class SelectBookmarks extends AppCompatActivity implements JsonSettings, FlexListFragment.FlexListener {

    /**
     * The same name serves as both file names when exporting and as the file name for local
     * storage.
     */
    static final String bookmarksFileName = "dict_" + Constants.language + ".bookmarks";
    /**
     * Receives the activity results and permission grants that this activity forwards to it in
     * onActivityResult and onRequestPermissionsResult.
     */
    final ActivityHelper exporter = new ActivityHelper(this, this, false, DictionaryBase.dictDir);
    /**
     * Layout class at creation time, compared in onConfigurationChanged to detect a switch between
     * tablet and phone layouts.
     */
    boolean isTablet;
    /**
     * True when the first color of the chosen color scheme is dark. It then selects
     * ThemeHiContrast and a white tint for the export and storage dialogs.
     */
    boolean hiContrast;

    /**
     * Stored records have the form lang|word|time, and titles are the records with the trailing
     * time removed. For example, "de|Haus|1700000000" becomes "de|Haus". The database is created
     * here on first use, so later callers can use it directly.
     */
    public static List<String> loadTitles(boolean sorted, Context context) {

        if (DictionaryBase.userDb == null) {
            DictionaryBase.userDb = new UserDatabase(context);
        }
        String[] data;
        if (sorted) {
            // Alphabetical order uses a TableComparator over an ISO-8859-1 codec.
            CharCodec charCodec = CharCodec.forName("ISO-8859-1");
            data = DictionaryBase.userDb.getSortedBookmarks(new TableComparator(charCodec));
        } else {
            // Time order puts the newest first: with t1=100 and t2=200 the result is 100, so o1
            // sorts after o2. A record with fewer than three fields is placed after the record it
            // is compared with.
            data = DictionaryBase.userDb.getSortedBookmarks((o1, o2) -> {
                final String[] tk1 = o1.split("\\|");
                if (tk1.length < 3) return +1;
                final String[] tk2 = o2.split("\\|");
                if (tk2.length < 3) return -1;
                final int t2 = Integer.parseInt(tk2[2]);
                final int t1 = Integer.parseInt(tk1[2]);
                return (t2 - t1);
            });
        }

        List<String> titles = new ArrayList<>(data.length);
        for (int i = 0; i < data.length; i++) {
            // Cuts at the last '|', dropping only the time field, so word text keeps any earlier
            // separators.
            titles.add(i, data[i].substring(0, data[i].lastIndexOf('|')));
        }
        return titles;
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu check the menu item that matches the new
     * preference.
     */
    private void setSorting(boolean alpha) {
        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefEditor.putBoolean("sorting", alpha);
        prefEditor.apply();
        FlexListFragment listFragment = (FlexListFragment) getSupportFragmentManager().findFragmentById(R.id.titles);
        if (listFragment != null) {
            listFragment.reloadItems();
        }
        invalidateOptionsMenu();
    }

    // --------------- implement FlexListener ---------------

    @Override
    public List<String> getItems() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference means alphabetical order.
        boolean sorted = preferences.getBoolean("sorting", true);
        return loadTitles(sorted, this);
    }

    @Override
    public boolean showLanguages() {
        return false;
    }

    @Override
    public boolean delete(String title) {
        // Always reports success, whatever removeBookmark does with the title.
        DictionaryBase.userDb.removeBookmark(title);
        return true;
    }

    // --------------- implement JsonSettings ---------------

    @Override
    public String toJson() throws JSONException {
        JSONObject root = new JSONObject();
        // fromJson reads back the same keys. This timestamp is in milliseconds, while bookmark
        // times are in seconds.
        root.put("version", 1);
        root.put("name", this.getPackageName());
        root.put("timestamp", Calendar.getInstance().getTimeInMillis());
        // Each entry keeps the lang|word|time form, which fromJson parses when importing.
        ArrayList<String> bkms = DictionaryBase.userDb.listBookmarks(true);
        root.put("bookmarks", new JSONArray(bkms));
        return root.toString();
    }

    @Override
    public String getMimeType() {
        return getString(R.string.bookmarks_mimetype);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 6 is the note editor's result. Every other code goes to the exporter first,
        // and reaches super only when the exporter does not handle it.
        switch (requestCode) {
            case 6: // note edited: store it, or remove it when empty
                if (resultCode == RESULT_OK) {
                    String note = data.getStringExtra("note");
                    String lang = data.getStringExtra("lang");
                    String word = data.getStringExtra("word");
                    if (note == null || note.length() == 0) {
                        DictionaryBase.userDb.removeNote(lang, word);
                        // The activity is rebuilt so the list no longer shows the removed note.
                        recreate();
                    } else {
                        // The note time is stored in seconds, like bookmark times.
                        DictionaryBase.userDb.insertNote(lang, word, note, "", "", System.currentTimeMillis() / 1000);
                        FlexListFragment listFragment = (FlexListFragment) getSupportFragmentManager().findFragmentById(R.id.titles);
                        if (listFragment != null) {
                            // The key has the same lang|word form as a list title, so the fragment
                            // can show that entry's details again.
                            listFragment.showDetails(lang + '|' + word, true);
                        }
                    }
                }
                break;

            default:
                if (!exporter.handleActivityResult(requestCode, resultCode, data))
                    super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // layout type changed (tablet vs. phone): rebuild the activity
        if (isTablet != getResources().getBoolean(R.bool.is_tablet)) {
            Handler mHandler = new Handler();
            // Posting the recreate lets the current configuration callback finish before the
            // activity is rebuilt.
            mHandler.postDelayed(this::recreate, 1);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme and orientation must be set before super.onCreate. isTablet is read again
        // after the layout is inflated.
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int i = DictionaryBase.getThemeIndex(prefs);
        // The theme index picks a row of colorSchemes, and only its first color decides light or
        // dark.
        hiContrast = ColorUtils.isDark(ColorUtils.colorSchemes[i][0]);
        if (!hiContrast)
            setTheme(R.style.ThemeLightHiContrast);
        else
            setTheme(R.style.ThemeHiContrast);
        // Applies the orange primary color on top of whichever theme was chosen.
        this.getTheme().applyStyle(R.style.OverlayPrimaryColorOrange, true);

        // "standard" or any other value leaves the requested orientation unchanged.
        String orientation = prefs.getString("orientation", "standard");
        if (orientation.equals("portrait"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (orientation.equals("landscape"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_bookmarks);
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        // Some layouts have no details pane, so the lookup can return null. With an empty
        // dictionary the pane is hidden.
        if (Dictionary.getWordCount() == 0 && findViewById(R.id.details) != null) {
            findViewById(R.id.details).setVisibility(View.INVISIBLE);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The Up arrow is hidden on ChromeOS.
            actionBar.setDisplayHomeAsUpEnabled(!ChromeOsDetector.isChromeOs());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bookmenu, menu);
        // Sort and share always sit in the action bar, and delete is shown there only if there is
        // room.
        menu.findItem(R.id.menu_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the options menu, and every other key goes to the default
        // handling.
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return super.onKeyDown(keyCode, event);
        } else {
            openOptionsMenu();
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {

        switch (mi.getItemId()) {

            // Alphabetical order is stored as true, and time order as false.
            case R.id.menu_alpha:
                setSorting(true);
                return true;

            case R.id.menu_time:
                setSorting(false);
                return true;

            case R.id.menu_help:
                Intent helpI = new Intent(this, ShowHelp.class);
                // Opens the help page at its bookmarks anchor.
                helpI.putExtra("help", "dict#bookmarks");
                startActivity(helpI);
                return true;

            case R.id.menu_share:
                // Share, delete-all and export run only when at least one bookmark exists.
                // Otherwise a short "no items" snackbar is shown.
                if (DictionaryBase.userDb.countBookmarks() > 0) {
                    shareBookmarks();
                } else {
                    Snackbar.make(findViewById(android.R.id.content),
                            getString(R.string.noitems), Snackbar.LENGTH_SHORT).show();
                }
                return true;

            case R.id.menu_delete:
                if (DictionaryBase.userDb.countBookmarks() > 0) {
                    DeleteAllDialog askDeleteAll_DF = new DeleteAllDialog();
                    askDeleteAll_DF.show(getSupportFragmentManager(), "deleteall");
                } else {
                    Snackbar.make(findViewById(android.R.id.content),
                            getString(R.string.noitems), Snackbar.LENGTH_SHORT).show();
                }
                return true;

            case R.id.menu_export:
                if (DictionaryBase.userDb.countBookmarks() > 0) {
                    // The tint is white on dark themes. The authority passed here must match the
                    // FileProvider declared for this package.
                    exporter.exportFile(hiContrast ? Color.WHITE : Color.BLACK,
                            bookmarksFileName, bookmarksFileName, "wellefen.pack.lang.de_DE.FileProvider", R.drawable.icon);
                } else {
                    Snackbar.make(findViewById(android.R.id.content),
                            getString(R.string.noitems), Snackbar.LENGTH_SHORT).show();
                }
                return true;

            case R.id.menu_local_storage:
                exporter.useLocalStorage(bookmarksFileName);
                return true;

            case R.id.menu_ext_storage:
                exporter.useExternalStorage(hiContrast ? Color.WHITE : Color.BLACK);
                return true;

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(mi);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean sorted = preferences.getBoolean("sorting", true);
        // Checks the sort item that matches the stored preference, true meaning alphabetical.
        if (sorted) {
            menu.findItem(R.id.menu_alpha).setChecked(true);
        } else {
            menu.findItem(R.id.menu_time).setChecked(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first grant result is checked. A denial or an empty result shows a snackbar.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            exporter.onPermissionGranted(requestCode);
        } else {
            // User refused to grant permission.
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.msg_permission_denied), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public int itemLayout(boolean isCategory) {
        // Categories and bookmarks use the same row layout, which has a delete control.
        return R.layout.listitem_delete_rv;
    }

    /**
     * Builds one line per bookmark with the word field, in the current sort order. For example,
     * "de|Haus" adds "Haus\n". If no app can receive the share, the exception is only logged.
     */
    public void shareBookmarks() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The share chooser opens as its own document task.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bookmarks_label));

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean sorted = preferences.getBoolean("sorting", true);
            List<String> titles = loadTitles(sorted, this);

            StringBuilder builder = new StringBuilder();
            for (String bmk : titles) {
                String[] tk = bmk.split("\\|");
                builder.append(tk[1]).append('\n');
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
            startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share_label)));
        } catch (ActivityNotFoundException e) {
            Log.d("SelectBookmarks", "ActivityNotFoundException: " + e.getMessage());
        }
    }

    /**
     * Returns false when the document has no bookmarks array or the array is empty. Otherwise each
     * entry goes to importBookmarks, whose callback binds the title and time into the insert
     * statement and returns true only for entries to insert. The activity is then rebuilt to show
     * the new list.
     */
    @Override
    public boolean fromJson(String s) throws JSONException {
        Log.d("SelectBookmarks", "decodeFile");
        JSONObject root = new JSONObject(s);
        Long version = root.optLong("version");
        String name = root.optString("name");
        Long timestamp = root.optLong("timestamp");
        JSONArray array = root.optJSONArray("bookmarks");
        if (array == null || array.length() <= 0)
            return false;
        final long now = System.currentTimeMillis() / 1000;
        DictionaryBase.userDb.importBookmarks(array, (insertStatement, bookmark) -> {
            // Only entries shorter than 160 characters that start with this pack's language code
            // are considered. Others are logged and skipped.
            if (bookmark.length() < 160 && bookmark.startsWith(Constants.language)) {
              try {
                final int ix = bookmark.lastIndexOf('|');
                String title = bookmark.substring(0, ix);
                String word = title.substring(0, title.indexOf('|'));//include language code
                // A title that is already bookmarked is skipped, so importing the same file twice
                // adds nothing.
                if (!DictionaryBase.userDb.isBookmarked(title)) {
                    Long ts = Long.parseLong(bookmark.substring(ix + 1));
                    // Future times are clamped to now, in seconds. A stored 4000000000 with now at
                    // 1700000000 is saved as 1700000000. A missing separator or a non-numeric time
                    // skips the entry.
                    if (ts > now) ts = now;
                    insertStatement.bindString(1, title);
                    insertStatement.bindLong(2, ts);
                    return true;
                }
              } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                Log.w("SelectBookmarks", "decodeFile, invalid bookmark found: " + bookmark);
              }
            } else {
                Log.w("SelectBookmarks", "decodeFile, invalid bookmark found: " + bookmark);
            }
            return false;
        });
        // Rebuilt on the next message so the import call returns before the activity restarts.
        Handler mHandler = new Handler();
        mHandler.postDelayed(this::recreate, 1);
        return true;
    }

    /**
     * Fragment showing a dialog to confirm/abort deleting all bookmarks.
     */
    public static class DeleteAllDialog extends AppCompatDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog cannot be dismissed by back or an outside tap, so only the two buttons
            // close it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.clear_all_question));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                Activity activity = getActivity();
                if (activity != null) {
                    // The database is created here if it does not yet exist, so clearing works
                    // even when nothing else has opened it.
                    if (DictionaryBase.userDb == null) {
                        DictionaryBase.userDb = new UserDatabase(activity);
                    }
                    DictionaryBase.userDb.clearBookmarks();
                    // After clearing, the activity returns RESULT_OK to its caller and closes,
                    // since it has nothing left to list.
                    activity.setResult(RESULT_OK);
                    activity.finish();
                } else {
                    // The fragment is no longer attached, so nothing is cleared.
                    Log.i("SelectBookmarks", "AskDeleteAll_DF.onClick: null getActivity()");
                }
            });
            builder.setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.cancel()
            );

            return builder.create();
        }
    }
}
