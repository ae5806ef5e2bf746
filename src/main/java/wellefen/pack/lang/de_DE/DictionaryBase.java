/*
 * Runs an offline dictionary screen: it loads the word index, turns typed queries, incoming
 * intents, tapped links, button actions and shakes into lookups, and shows entries in a paged
 * content view. Every lookup goes through lookWord, which tries the local index with several
 * fallbacks, then redirects and similar-word suggestions, and finally an online query in
 * WikiLookupTask. Usage counters, the user database and the coview and push switches are static,
 * so all instances share them; the counters are saved as a pipe-separated "stats" preference in
 * onDestroy and read back in onCreate. Requests that arrive before onResume wait in pendingSearch
 * or pendingUrl and are replayed there. Background tasks reach the activity only through weak
 * references.
 */
package wellefen.pack.lang.de_DE;

import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import dictionary.Dictionary;
import dictionary.PositionIndex;
import dictionary.PreferencesBackup;
import dictionary.SearchResult;
import dictionary.TemplateFormatter;
import dictionary.UserDatabase;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.CharacterCodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import wellefen.pack.lang.de_DE.backend.Constants;
import wellefen.pack.lang.de_DE.backend.ContentPagerAdapter;
import wellefen.pack.lang.de_DE.backend.DownloadTask;
import wellefen.pack.lang.de_DE.backend.ScanTask;
import wellefen.pack.lang.de_DE.backend.TTSEngine;
import wellefen.pack.lang.de_DE.backend.TtsCommand;
import wellefen.pack.lang.de_DE.backend.WordItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.ActivityHelper;
import tools.AppItem;
import tools.AppItemAdapter;
import tools.AppUtils;
import tools.ChromeOsDetector;
import tools.ColorUtils;
import tools.ErrorReporter;
import tools.HttpFetcher;
import tools.HttpResponse;
import tools.IndexedListAdapter;
import tools.JsonSettings;
import tools.ShareToClipboardActivity;

/**
 * Base activity that also listens to the accelerometer for shake gestures, serialises bookmarks,
 * notes and preferences for backups through JsonSettings, and stops speech when audio focus is
 * lost for good.
 */
public abstract class DictionaryBase extends AppCompatActivity
        implements SensorEventListener,
        JsonSettings,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * The usage counters are static, so they survive a recreate; onCreate reloads all nine from
     * the "stats" preference and onDestroy writes them back in the same fixed order.
     */
    public static int startupCount;
    private static int searchCount;
    private static int searchOkCount;
    private static int searchSuggestCount;
    private static int searchRedirectCount;
    private static int searchOnlineCount;
    static int prefsOpenCount;
    private static int bookmarkOpenCount;
    private static int historyOpenCount;
    /**
     * Largest squared linear acceleration seen in this process, only reported in the debug info.
     */
    private static double maxAccel;
    /**
     * Filtered gravity vector, seeded from the first accelerometer sample and shared by every
     * instance.
     */
    private static float[] gravity = { 0,0,0 };
    /**
     * Set when no client_version was stored yet; cleared by the first lookWord that gets past the
     * diagnostic checks.
     */
    private static boolean firstLaunch;
    /**
     * Reset to zero each time one of the two timed runnables is posted by an internal command.
     */
    static int idleCounter = 0;

    /**
     * Created once per process in onCreate when still null; static helpers such as shareContent
     * and editNote read it directly, so they need onCreate to have run first.
     */
    public static UserDatabase userDb;
    /**
     * Running coview poller; onPause cancels it and onResume starts a new one while coviewEnabled
     * is true.
     */
    static CoviewTask coviewTask;
    /**
     * Relative directory name handed to the backup helper in the constructor.
     */
    public static final String dictDir = "wellefen" + File.separator + "lang.pack." + Constants.language;
    static final String backupName = "dict_" + Constants.language + ".backup";
    /**
     * Word exchanged with the coview service: onResume sets it from a replayed pending search, and
     * CoviewTask replaces it with each accepted reply before looking it up.
     */
    static String coviewWord;
    /**
     * Both switches are turned on together by one internal command followed by a recreate;
     * coviewEnabled makes onResume start CoviewTask.
     */
    static boolean coviewEnabled;
    /**
     * When true, openEntry reports each opened word and onStop sends the end marker through
     * PushTask.
     */
    static boolean pushEnabled;

    public TTSEngine tts;
    public boolean keyboardVisible;
    public String[] flexForms;
    public SharedPreferences prefs;
    /**
     * True when the auto-backup file is missing or older than a week; onDestroy then writes a
     * fresh one.
     */
    private boolean backupDue;
    /**
     * True for a right-to-left layout; page numbers are then mirrored as count-1-index-2, and back
     * and forward swap directions.
     */
    public boolean rtl;
    DrawerLayout drawer;
    androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    public SearchView searchView;
    AutoCompleteTextView searchText;
    Handler handler;
    ContentPagerAdapter contentPager;
    private ProgressBar progressBar;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ValueAnimator fadeAnimator;
    public LinearLayout bottomBox;
    LinearLayout shareBox;
    /**
     * Lookup requested while the activity was not resumed; onResume runs it and clears it, unless
     * pendingUrl is set, which is handled first.
     */
    WordItem pendingSearch;
    String pendingUrl;
    public ActionMode actionMode;
    /**
     * When true, onResume repaints the window background from the theme colour and clears the
     * flag; returning from settings sets it again.
     */
    boolean needsBackground;
    /**
     * Notification to post in onStop, primed by an internal command.
     */
    PromoNotice pendingNotice;
    /**
     * Milliseconds from construction to the first onResume, set only once and shown in the debug
     * info and the credits screen.
     */
    public long startupMillis;
    protected boolean openSearchRequested = false;
    protected boolean fromExternal = false;
    /**
     * Static, so the first sample of any instance seeds the gravity filter and later instances
     * keep filtering from there.
     */
    static boolean sensorPrimed=false;
    private final long startTime;
    /**
     * Duration of the last successful online query, or -1 when none is pending; it is sent with
     * the next query and then reset.
     */
    private long queryMillis;
    private long lastShakeTime;
    /**
     * Counts recent jolts above the threshold; quiet samples count it back down, so only a quick
     * series reaches the trigger.
     */
    private int shakeCount;
    /**
     * True between onResume and onPause; handleIntent uses it to choose between looking up at once
     * and parking the request in pendingSearch.
     */
    private boolean resumed;
    /**
     * Set by lookWord on selected successful searches; onStop then tries one promotion and clears
     * it.
     */
    private boolean promoCheck;
    /**
     * Tablet flag at creation time; onConfigurationChanged recreates the activity when the
     * resource value changes, because the layout choice depends on it.
     */
    private boolean tablet;
    /**
     * Back stack of opened entries, newest first; a null element stands for the home page.
     * onSaveInstanceState stores it and onCreate restores it.
     */
    private LinkedList<PositionIndex> navStack;
    /**
     * Id of the newest online query; WikiLookupTask drops replies carrying any other id.
     */
    private int requestSeq;
    /**
     * Id of the newest coview request, compared with each reply's id.
     */
    private int coviewSeq;
    /**
     * Command being run by TtsTask; non-null means a run is in progress, so another TtsTask only
     * replaces it and returns. stopSpeech and onPostExecute clear it.
     */
    private TtsCommand ttsCommand;
    /**
     * Guards that keep the scan started by an internal command from running twice at once; its
     * completion callback resets it.
     */
    private boolean offlineRunning;
    private FloatingActionButton mainFab;
    private NotificationManager notificationManager;
    private Sensor shakeSensor;
    private androidx.core.app.NotificationCompat.Builder notificationBuilder;
    /**
     * Same guard for the download started by an internal command; the task's callback clears it.
     */
    private boolean downloadRunning;
    ActivityHelper backupHelper;
    /**
     * Runnables posted by two internal commands after 100 ms; onPause removes both from the
     * handler.
     */
    private final Runnable initRunnable = new AutoNavigateTask(this);
    private final Runnable secondRunnable = new RandomActionTask(this);
    MenuItem searchMenuItem;

    /**
     * Runs before onCreate, so startTime measures from instance creation; queryMillis starts at
     * -1, meaning no measured query yet.
     */
    public DictionaryBase() {
        super();
        startTime = System.currentTimeMillis();
        queryMillis = -1;
        lastShakeTime = 0;
        shakeCount = 0;
        needsBackground = true;
        backupHelper = new ActivityHelper(this, this, true, dictDir);
    }

    /**
     * Shares the entry named by tag, formatted as language|word, through a chooser; any non-string
     * tag shares the app description and store line instead. The shared text holds the word, a
     * Wiktionary link for the first two letters of the language code, the entry as plain text, any
     * user note and a store line. Needs userDb to exist.
     */
    public static void shareContent(Object tag, Activity activity) {
        Context appContext = activity.getApplicationContext();
        if (tag instanceof String) {
            try {
                String tagString = (String) tag;
                // Only the text after the first '|' is the word: "de_DE|Haus" gives "Haus", and a
                // tag without '|' is used whole.
                int n = tagString.indexOf('|');
                String entryText;
                if (n != -1) {
                    entryText = tagString.substring(n+1);
                }
                else {
                    entryText = tagString;
                }
                // A regular entry comes from the index; when there is none, special content is
                // tried, and when both are null nothing is shared at all.
                PositionIndex entry = Dictionary.lookupWord(entryText, activity);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean tburl2 = activity.getResources().getBoolean(R.bool.is_tablet);
                StringBuilder entryHtml = null;
                if (entry == null) {
                    // the entry may be a special topic
                    entryHtml = Dictionary.getSpecialContent(entryText, appContext, true,
                            null, prefs, tburl2, appContext.getString(R.string.msg_credits));
                }
                if ((entry != null) || (entryHtml != null)) {
                    Intent theIntent = new Intent(android.content.Intent.ACTION_SEND);
                    theIntent.setType("text/plain");
                    theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    theIntent.putExtra(Intent.EXTRA_SUBJECT, entryText);
                    if (entry != null) {
                        // The regular entry is rendered into a new builder, so a found entry
                        // always takes this path rather than the special content.
                        entryHtml = new StringBuilder(128);
                        Dictionary.appendEntry(entryHtml, activity, entry,false,
                                true, null, prefs, tburl2,
                                appContext.getString(R.string.msg_credits), null, null);
                    }
                    String entryNote = null;
                    // A database failure only leaves the note out of the shared text.
                    try {
                        entryNote = userDb.getNote(Constants.language, entryText);
                    } catch (SQLiteException e) {
                        Log.d("DictionaryBase", "sharepage: SQLiteException", e);
                    }
                    if (entryNote != null) {
                        entryHtml.append("\n\n");
                        entryHtml.append(appContext.getString(R.string.note_label));
                        entryHtml.append("\n");
                        entryHtml.append(entryNote);
                    }
                    // Spaces become underscores before URL encoding, so "das Haus" is linked as
                    // das_Haus; a code such as "de_DE" gives the "de" subdomain.
                    theIntent.putExtra(Intent.EXTRA_TEXT,
                            entryText
                                    + " (http://" +
                                    Constants.language.substring(0, 2) +
                                    ".wiktionary.org/wiki/" +
                                    URLEncoder.encode(entryText.replaceAll(" ", "_"), "UTF-8") +
                                    ")\n" +
                                    toPlainText(entryHtml.toString(), false) + "\n========\n" +
                                    String.format(appContext.getString(R.string.share_app),
                                    appContext.getString(R.string.it_dictionary),
                                    "https://play.google.com/store/apps/details?id=wellefen.pack.lang.de_DE") );
                    Intent chooser = Intent.createChooser(theIntent, appContext.getString(R.string.menu_share_label));

                    // When the checked package is not installed, an extra first target is put into
                    // the chooser that copies the word and plain text to the clipboard.
                    if (!AppUtils.isPackageInstalled("com.google.android.apps.docs", activity.getPackageManager())) {
                        // insert an extra intent that copies the text to the clipboard
                        Intent fake = new Intent(activity, ShareToClipboardActivity.class);
                        fake.putExtra(Intent.EXTRA_TEXT, entryText + "\n\n" + toPlainText(entryHtml.toString(), false));
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { fake });
                    }
                    activity.startActivity(chooser);
                }
            } catch (IOException iox) {
                // ignored
            } catch (ActivityNotFoundException e) {
                Log.d("DictionaryBase", "ActivityNotFoundException: " + e.getMessage());
            }
        }
        else {
            Intent theIntent = new Intent(android.content.Intent.ACTION_SEND);
            theIntent.setType("text/plain");
            theIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            theIntent.putExtra(Intent.EXTRA_SUBJECT,
                    appContext.getString(R.string.app_name));
            theIntent.putExtra(Intent.EXTRA_TEXT,
                    appContext.getString(R.string.app_descrip) +
                    "\n\nhttps://play.google.com/store/apps/details?id=wellefen.pack.lang.de_DE");
            activity.startActivity(Intent.createChooser(theIntent, appContext.getString(R.string.menu_share_label)));
        }
    }

    /**
     * Uppercases text outside HTML tags and leaves tags and whole math elements as they are. Each
     * pass uppercases the run up to the next '<' and copies the tag verbatim; an unclosed tag or
     * math element ends the loop with the rest copied unchanged. Example: "a<b>c" gives "A", then
     * "<b", then ">C", so "A<b>C".
     */
    public static String upperCaseText(String toupper) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int i2 = 0;
        while (true) {
            // scan for the next tag
            i2 = toupper.indexOf('<', i);
            if (i2 == -1) {
                sb.append(toupper.substring(i).toUpperCase());
                break;
            }
            else {
                // do upper-case on raw text and append
                sb.append(toupper.substring(i, i2).toUpperCase());
                // check for exceptions
                if (toupper.substring(i2).startsWith("<math")) {
                    // i becomes the start of "</math>"; adding 6 stops just before its final '>',
                    // which the next pass copies as ordinary text that uppercasing leaves
                    // unchanged.
                    i = toupper.indexOf("</math>", i2);
                    if (i != -1) {
                        // copy unchanged
                        i += 6;
                        sb.append(toupper, i2, i);
                    }
                    else {
                        // error, exit with the rest of text unmodified
                        sb.append(toupper.substring(i2));
                        break;
                    }
                }
                else {
                    // Likewise a tag is copied up to but not including its '>', which the next
                    // pass appends.
                    i = toupper.indexOf('>', i2);
                    if (i != -1) {
                        // copy unchanged
                        sb.append(toupper, i2, i);
                    }
                    else {
                        // error, exit with the rest of text unmodified
                        sb.append(toupper.substring(i2));
                        break;
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Appends the usage counters as "name: value" lines separated by <br>, for the diagnostics
     * pages; the last line takes its value from the dictionary index count.
     */
    static void appendStats(final StringBuilder sb) {
        sb.append("n_searchs: ");
        sb.append(searchCount);
        sb.append("<br>n_searchs_ok: ");
        sb.append(searchOkCount);
        sb.append("<br>n_searchs_levens: ");
        sb.append(searchSuggestCount);
        sb.append("<br>n_searchs_redirect: ");
        sb.append(searchRedirectCount);
        sb.append("<br>n_searchs_online: ");
        sb.append(searchOnlineCount);
        sb.append("<br>n_startups: ");
        sb.append(startupCount);
        sb.append("<br>n_pref_activities: ");
        sb.append(prefsOpenCount);
        sb.append("<br>n_book_activities: ");
        sb.append(bookmarkOpenCount);
        sb.append("<br>n_hist_activities: ");
        sb.append(historyOpenCount);
        sb.append("<br>n_contentfile_errors: ");
        sb.append(Dictionary.getIndexCount());
    }

    /**
     * Reads integrity, schema version and the history, bookmark and note counts from userDb,
     * separated by nl, with no separator after the last line.
     */
    static void appendDbInfo(final StringBuilder sb, String nl) {
        sb.append("Database integrity: ");
        sb.append(userDb.isIntegrityOk());
        sb.append(nl);

        sb.append("Database version: ");
        sb.append(userDb.getDatabaseVersion());
        sb.append(nl);

        sb.append("History count: ");
        sb.append(userDb.countHistory());
        sb.append(nl);

        sb.append("Bookmarks count: ");
        sb.append(userDb.countBookmarks());
        sb.append(nl);

        sb.append("Notes count: ");
        sb.append(userDb.countNotes());
    }

    /**
     * appends user preferences to the stringBuilder
     */
    static void appendPrefs(StringBuilder sb, String nl, SharedPreferences sprefs) {
        // Every stored preference becomes nl followed by key=value, so the output starts with a
        // separator and the order is whatever the map returns.
        Map<String, ?> map = sprefs.getAll();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                sb.append(nl);
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
        }
    }

    /**
     * keyboardVisible is cleared only when the input manager is available; the global layout
     * listener in onCreate recomputes it on the next layout anyway.
     */
    private void hideKeyboard() {
        if (searchView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                keyboardVisible = false;
            }
        }
    }

    private void hideSpeakButton() {
        // The page speak button is missing from some layouts, so a null view is skipped.
        ImageButton imgButton = findViewById(R.id.speakpagebutton2);
        if (imgButton != null) {
            imgButton.setVisibility(View.GONE);
        }
    }

    private void showSpeakButton() {
        ImageButton imgButton = findViewById(R.id.speakpagebutton2);
        if (imgButton != null) {
            imgButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Identifier used in the service URLs; ErrorReporter supplies it.
     */
    final String getAndroidId() {
        return ErrorReporter.getUserId(this);
    }

    /**
     * Sends a message-only report tagged with the package, version and concrete class name.
     */
    private void reportError(final String problemDescription) {
        ErrorReporter.reportMessage(this, "wellefen.pack.lang.de_DE-4.2", problemDescription, false, getClass().getName());
    }

    /**
     * builds diagnostic info
     */
    private String buildDiagnostics() {
        // Collects index load time, word statistics, the device debug info, usage counters, one
        // metadata value, a hash of the first signing certificate and the time of the last backup
        // into one <br>-joined HTML block, shown by an internal command.
        StringBuilder sb = new StringBuilder(32);
        sb.append("Load index time: ");
        sb.append(Dictionary.loadTimeMs);
        sb.append(" ms<br>Number of words: ");
        Dictionary.appendStats(this, sb);
        // The hw_disable flag is inverted, so the line reports whether hardware acceleration is
        // on.
        appendDebugInfo(this, sb, "<br>", startupMillis, tts.getState() , !prefs.getBoolean("hw_disable", false));
        sb.append("<br>");
        appendStats(sb);
        try {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo("wellefen.pack.lang.de_DE", PackageManager.GET_META_DATA);
            Bundle metadata = ai.metaData;
            sb.append("<br>metadata: ");
            sb.append(metadata.getString("com.google.android.backup.api_key"));
        }
        catch (PackageManager.NameNotFoundException e) {
            // ignored
        }
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("wellefen.pack.lang.de_DE", PackageManager.GET_SIGNATURES);
            sb.append("<br>magic: ");
            // Only the hashCode of the first signature is shown, not the certificate itself.
            sb.append(pi.signatures[0].hashCode());
        }
        catch (PackageManager.NameNotFoundException e) {
            // ignored
        }
        // backup_time is written by toJson; zero means no export has happened, so the line is left
        // out.
        long backupTime = prefs.getLong("backup_time", 0);
        if (backupTime > 0) {
            sb.append("<br>backup time: ");
            sb.append(new Date(backupTime).toString());
        }
        return sb.toString();
    }

    /**
     * In right-to-left layouts "back" means the next page index, because page order is mirrored;
     * goForward uses the opposite direction.
     */
    private void goBack() {
        movePage(rtl);
    }

    private void goForward() { movePage(!rtl); }

    /**
     * Runs an internal command; lookWord calls it only for text with a fixed six-character prefix
     * ending in ':'. The rest of the text is matched by its String.hashCode against fixed values;
     * unmatched text is tried as "lang:code" and then as a page number. Returns false only when
     * that number does not parse, and lookWord then treats the text as an ordinary search.
     */
    private boolean handleInternalCommand(String command) {
        int cmd = command.substring(6).hashCode();
        getIntent().removeExtra("query");
        if (cmd == -892481550) {
            contentPager.loadEntry(buildDiagnostics(), false);
            return true;
        }
        else
        if (cmd == 1536909291) {
            // run the check TTS_DATA activity
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, 5);
            contentPager.loadEntry(command, false);
            return true;
        }
        else
        if (cmd == -891989580) {
            // A new Handler on the calling thread posts the runnable after 100 ms; onPause removes
            // it again if it is still queued.
            this.handler = new Handler();
            idleCounter = 0;
            this.handler.postDelayed(initRunnable, 100);
            return true;
        }
        else
        if (cmd == 3317603) {
            this.handler = new Handler();
            idleCounter = 0;
            this.handler.postDelayed(secondRunnable, 100);
            return true;
        }
        else
        if (cmd == 1427818632) {
            if (!downloadRunning) {
                // Notification channels exist only from Android O, and the builder below posts to
                // info_channel.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    ensureInfoChannel();
                }
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, "info_channel");
                notificationBuilder.setContentTitle("Download");
                notificationBuilder.setContentText("Download in progress");
                notificationBuilder.setSmallIcon(R.drawable.ic_stat_info);

                downloadRunning = true;
                // The completion callback resets downloadRunning, so another download can start
                // only after this one ends.
                new DownloadTask(notificationBuilder, notificationManager, p -> downloadRunning = false).execute();
            }
            return true;
        }
        else
        if (cmd == 3524221) {
            // The page loaded first gives feedback while the scan runs from the first word of the
            // index.
            if (!offlineRunning) {
                // display an empty page to give the user some visual feedback
                contentPager.loadEntry(command, false);
                if (Dictionary.getWordCount() > 0) {
                    // The callback reloads the page with the scan result, or shows a cancel
                    // message when the result is null; either way the guard is reset.
                    new ScanTask(this, Dictionary.getWordAt(0), result -> {
                        offlineRunning = false;
                        if (result != null) {
                            contentPager.loadEntry(result, false);
                        }
                        else {
                            // cancelled
                            Snackbar.make(findViewById(android.R.id.content),
                                    getString(android.R.string.cancel), Snackbar.LENGTH_SHORT).show();
                        }
                    }).execute();
                    // The guard is set right after starting; it stays false when the index is
                    // empty, because no scan runs then.
                    offlineRunning = true;
                }
                else {
                    // content file is corrupt or missing
                    contentPager.loadEntry(getString(R.string.msg_missing_offline), rtl);
                }
            }
            return true;
        }
        else
        if (cmd == -1354551023) {
            pushEnabled = true;
            coviewEnabled = true;
            // Recreating the activity makes onResume start the coview poller; push reports begin
            // with the next opened entry.
            scheduleRecreate();
            return true;
        }
        else
        if (cmd == -1364014646) {
            Dictionary.setCensorEnabled(true);
            return true;
        }
        else
        if (cmd == 2037187069) {
            populateHistory();
            return true;
        }
        else
        if (cmd == 926934164) {
            indexAllWords();
            return true;
        }
        else
        if (cmd == 490141296) {
            // The three list commands open ShowList with different typelist codes; each result
            // comes back through request code 10 in onActivityResult.
            Intent intent = new Intent(getBaseContext(), ShowList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("typelist", 4);
            startActivityForResult(intent, 10);
            return true;
        }
        else
        if (cmd == 108960) {
            Intent intent = new Intent(getBaseContext(), ShowList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("typelist", 1);
            startActivityForResult(intent, 10);
            return true;
        }
        else
        if (cmd == 106438728) {
            Intent intent = new Intent(getBaseContext(), ShowList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("typelist", 2);
            startActivityForResult(intent, 10);
            return true;
        }
        else
        if (cmd == 595233003) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ensureInfoChannel();
            }
            // priming the promo message
            pendingNotice = new PromoNotice(getString(R.string.app_name), command, null, null);

            // prime also the web page (fall-back)
            contentPager.loadEntry(command, false);
            return true;
        }
        else
        if (cmd == 1481625679) {
            command.substring(255);
            return true;
        }
        else {
            // The prefix is stripped so the fallbacks see only the argument part.
            command = command.substring(6);
            if (command.startsWith("lang:")) {
                // user chooses a new language
                String lang = command.substring(5);
                Configuration config = getBaseContext().getResources().getConfiguration();
                // The locale is changed on the resource configuration and the activity recreated,
                // so every string is reloaded in the new language.
                config.setLocale(AppUtils.toLocale(lang));
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                recreate();
                return true;
            }
            else {
                try {
                    int theKey = Integer.parseInt(command);
                    // Pages 0 and 1 come before the words, so word k sits on page k+2; in RTL the
                    // order is reversed, so with 100 pages k=5 maps to 100-1-5-2 = 92.
                    contentPager.scrollToPage(rtl ? (contentPager.getCount()-1-theKey-2) : (theKey+2), true);
                    return true;
                }
                catch (Exception e) {
                    return false;
                }
            }
        }
    }

    /**
     * schedules a call to recreate
     */
    void scheduleRecreate() {
        // The 1 ms delay runs recreate after the current callback, such as onActivityResult or a
        // restore, has returned instead of inside it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DictionaryBase.this.recreate();
            }
        }, 1);
    }

    /**
     * Migrates the old string preference "fontsize" to the integer "fontsize2", then compares the
     * stored client_version with "4.2". A missing value marks a first launch, shows the welcome
     * dialog and records first_date; a different value records upgrade_date. When the version
     * already matches and the index is empty while online, ConfigFetcher is started.
     */
    private void upgradePrefs() {
        // check current version and decide if any update has to be done
        if (prefs.contains("fontsize")) {
            SharedPreferences.Editor ed = prefs.edit();
            String fontsize = prefs.getString("fontsize", "16");
            // The stored font size must be a numeric string such as "16" for parseInt to succeed.
            ed.putInt("fontsize2", Integer.parseInt(fontsize));
            ed.remove("fontsize");
            ed.apply();
        }
        String old2 = prefs.getString("client_version", null);
        prefs.getString("config_date", null);
        // The version string is written in both branches, so the dialog and the dates are recorded
        // only once per version.
        if ((old2 == null) ||
                ((old2 != null) && !old2.equals("4.2"))) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("client_version", "4.2");
            if (old2 == null) {
                firstLaunch = true;
                FirstRunDialog firstDialog = new FirstRunDialog();
                firstDialog.show(getSupportFragmentManager(), "first");
                ed.putString("first_date", AppUtils.currentDate());
            }
            else {
                ed.putString("upgrade_date", AppUtils.currentDate());
            }
            ed.apply();
        }
        else {
            // check if the word count must be updated
            if ((Dictionary.getWordCount() == 0) && isOnline(this)) {
                new ConfigFetcher(this).start();
            }
        }
    }

    /**
     * MIME type used by the backup helper for exported files.
     */
    @Override
    public String getMimeType() {
        return getString(R.string.backup_mimetype);
    }

    /**
     * Restores the JSON made by toJson, but only if the package name matches. Each section
     * that is present replaces the stored data, so bookmarks or notes are cleared even for an
     * empty array.
     */
    @Override
    public boolean fromJson(String str) throws JSONException {
        JSONObject obj = new JSONObject(str);
        obj.optLong("version");
        String pkgName = obj.optString("name");
        obj.optLong("timestamp");
        // The package name is the only field checked; other fields of the object do not affect the
        // import.
        if (pkgName.equals("wellefen.pack.lang.de_DE")) {
            JSONArray jarr = obj.optJSONArray("bookmarks");
            if (jarr != null) {
                userDb.clearBookmarks();
                if (jarr.length() > 0) {
                    // A bookmark string must be shorter than 160 characters and start with the
                    // language code; "de_DE|Haus|12345" splits at the last '|' into key
                    // "de_DE|Haus" and date 12345. Other strings are logged and rejected.
                    userDb.importBookmarks(jarr, (map, text) -> {
                        if ((text.length() < 160) &&
                                text.startsWith(Constants.language)) {
                            // decode a bookmark
                            int slashIdx = text.lastIndexOf('|');
                            String bookmark = text.substring(0, slashIdx);
                            Long date = Long.parseLong(text.substring(slashIdx + 1));
                            map.bindString(1, bookmark);
                            map.bindLong(2, date);
                            return true;
                        } else {
                            Log.w("DictionaryBase", "decodeBackup, invalid bookmark found: " + text);
                        }
                        return false;
                    });
                }
            }
            jarr = obj.optJSONArray("notes");
            if (jarr != null) {
                userDb.clearNotes();
                if (jarr.length() > 0) {
                    // Each note row is an array of six strings; element 2 is the date and goes
                    // into slot 3 as a long, the others bind in order. Any failure in a row logs
                    // it and rejects that row only.
                    userDb.importNotes(jarr, (stmt, jsonRow) -> {
                        try {
                            Long date = Long.parseLong(jsonRow.getString(2));
                            stmt.bindString(1, jsonRow.getString(0));
                            stmt.bindString(2, jsonRow.getString(1));
                            stmt.bindLong(3, date);
                            stmt.bindString(4, jsonRow.getString(3));
                            stmt.bindString(5, jsonRow.getString(4));
                            stmt.bindString(6, jsonRow.getString(5));
                            return true;
                        } catch (Exception e) {
                            Log.w("DictionaryBase", e);
                        }
                        return false;
                    });
                }
            }
            JSONObject jobj = obj.optJSONObject("prefs");
            if (jobj != null) {
                // Imported preferences only take effect after the activity is rebuilt: Android M
                // finishes and restarts with the same intent, other versions use the deferred
                // recreate.
                PreferencesBackup.importPreferences(jobj, prefs);
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                }
                else {
                    scheduleRecreate();
                }
            }
            // Returns true even when no section was present, as long as the package name matches.
            return true;
        }
        else {
            Log.w("DictionaryBase", "decodeBackup, invalid package name:  " + pkgName);
            return false;
        }
    }

    /**
     * Records backup_time and backup_origin before building the JSON, so buildDiagnostics can show
     * when the last export ran. The output holds version 1, the package name, the timestamp,
     * bookmarks, notes and, when available, prefs: the keys fromJson reads back.
     */
    @Override
    public String toJson() throws JSONException {
        SharedPreferences.Editor ed = prefs.edit();
        Calendar now = Calendar.getInstance();
        long timestamp = now.getTimeInMillis();
        ed.putLong("backup_time", now.getTimeInMillis());
        ed.putString("backup_origin", "encodeBackup");
        ed.apply();
        JSONObject obj = new JSONObject();
        obj.put("version", 1);
        obj.put("name", "wellefen.pack.lang.de_DE");
        obj.put("timestamp", timestamp);
        // Bookmark strings go out in the key|date form that the fromJson callback splits at the
        // last '|'.
        ArrayList<String> bookmarks = userDb.listBookmarks(true);
        // bookmarks array contains strings in the format "key|modified_date"
        obj.put("bookmarks", new JSONArray(bookmarks));
        obj.put("notes", userDb.exportNotes());
        JSONObject jPrefs = PreferencesBackup.exportPreferences(prefs);
        if (jPrefs != null) {
            obj.put("prefs", jPrefs);
        }
        return obj.toString();
    }

    /**
     * Creating a channel with an existing id only updates its name, so this can run before every
     * notification without creating duplicates.
     */
    @TargetApi(Build.VERSION_CODES.O)
    final void ensureInfoChannel() {
        NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            NotificationChannel channel = new NotificationChannel(
                    "info_channel", this.getString(R.string.information),
                    NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * builds the process text intent
     */
    @TargetApi(Build.VERSION_CODES.M)
    private Intent buildProcessTextIntent() {
        // Base intent used both to find and to launch activities that accept selected text.
        return new Intent()
                .setAction(Intent.ACTION_PROCESS_TEXT)
                .setType("text/plain");
    }

    /**
     * Only a permanent loss stops speech; a gain or a transient loss leaves playback as it is.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // lost focus for an unbounded amount of time: stop speaking
                stopSpeech();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                break;
        }
    }

    /**
     * runOnUiThread lets any thread reset the speak button icon to play.
     */
    final void showPlayIcon() {
        runOnUiThread(new Runnable() {
            public void run() {
                ImageButton imgButton = findViewById(R.id.speakpagebutton2);
                if (imgButton != null) {
                    imgButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(DictionaryBase.this,
                            R.drawable.ic_play_arrow));
                }
            }
        });
    }

    /**
     * The progress bar is inflated from its ViewStub on first use and reused after that; hiding
     * before it exists does nothing, and INVISIBLE keeps its space in the layout.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressBar == null) {
                ViewStub stub = findViewById(R.id.progressbar_stub);
                progressBar = (ProgressBar) stub.inflate();
            }
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the CSS for entry pages from the theme's colour scheme and the user's colour,
     * line-height and font-size preferences.
     */
    public static String buildCss(SharedPreferences prefs, Resources r) {
        int theme = getThemeIndex(prefs);
        // Column 0 of a scheme is the background; columns 1, 2 and 3 are the defaults for text,
        // links and rules.
        int background = ColorUtils.colorSchemes[theme][0];
        // adjust for same fg and bg
        int fcolor = prefs.getInt("text_color", ColorUtils.colorSchemes[theme][1]);
        int acolor = prefs.getInt("hyperlink_color", ColorUtils.colorSchemes[theme][2]);
        int ccolor = prefs.getInt("generic_color", ColorUtils.colorSchemes[theme][3]);
        // A text colour equal to the background would be unreadable, so all three user colours
        // fall back to the scheme defaults.
        if (fcolor == background) {
            fcolor = ColorUtils.colorSchemes[theme][1];
            acolor = ColorUtils.colorSchemes[theme][2];
            ccolor = ColorUtils.colorSchemes[theme][3];
            Log.d("DictionaryBase", "getStyle: textcolor == background");
        }

        // Masking with 0xffffff drops the alpha byte so %06x prints exactly six hex digits:
        // 0xff112233 becomes 112233.
        String str = String.format(" A{color:#%06x;}body{background-color:#%06x;color:#%06x;margin-right:32px;word-wrap:break-word;}hr{background-color:#%06x;color:#%06x;height:1px;border:0px;}.boxed{border:1px solid #%06x;padding:1px;margin:1px;}",
                acolor & 0xffffff, background & 0xffffff, fcolor & 0xffffff,
                ccolor & 0xffffff, ccolor & 0xffffff, ccolor & 0xffffff);

        String interlinea = prefs.getString("interlinea", "100%");
        // The line-height rule is added only for list items and only when the setting differs from
        // 100%.
        if (!"100%".equals(interlinea)) {
            str += " li {line-height: " + interlinea + ";}";
        }
        int fontSize = prefs.getInt("fontsize2", 16);
        // Above API 18 the size is in em: 16 becomes round(16 / 1.6) = 10, printed as 1.0em. Older
        // versions scale to pixels by density: 16 at density 2.0 gives 32px.
        if (Build.VERSION.SDK_INT > 18) {
            fontSize = (int) Math.round(fontSize / 1.6);
            str += " body {font-size:" + ((double)fontSize / 10) + "em;padding:.6em;font-family:'RobotoRegular','Droid Sans',sans-serif}";
        }
        else {
            float scale = r.getDisplayMetrics().density;
            fontSize = Math.round(fontSize * scale);
            str += " body {font-size:" + fontSize + "px;padding:.6em;font-family:Arial}";
        }
        return str;
    }

    /**
     * Default theme is "black" on one manufacturer's devices and "white" elsewhere; a saved
     * "theme" preference overrides both.
     */
    public static int getThemeIndex(final SharedPreferences prefs) {
        String manufacturer = Build.MANUFACTURER;
        String theme;
        if (manufacturer.equalsIgnoreCase("samsung")) {
            theme = prefs.getString("theme", "black");
        }
        else {
            theme = prefs.getString("theme", "white");
        }
        return ColorUtils.colorIndex(theme);
    }

    /**
     * Speech always runs through TtsTask so engine checks and speaking stay off the UI thread.
     */
    public void runTts(TtsCommand command) {
        new TtsTask(this).execute(command);
    }

    /**
     * Sets icon and description for the action stored in mainfab_action; an unknown or "null"
     * action hides the button and leaves any earlier listener. The click listener captures the
     * action read now, so a change of preference needs another call, as the long-click menu makes.
     */
    private void updateMainFab(FloatingActionButton mfab) {
        final String action = prefs.getString("mainfab_action", "null");
        switch (action) {
            case "search":
                mfab.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_search_white_24dp));
                mfab.setContentDescription(getString(R.string.search_label));
                break;
            case "random":
                mfab.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp));
                mfab.setContentDescription(getString(R.string.random_word));
                break;
            case "vocalsearch":
                mfab.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_mic_white_24dp));
                mfab.setContentDescription(getString(R.string.search_label));
                break;
            case "camera":
                mfab.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_camera_alt_white_24dp));
                mfab.setContentDescription(getString(R.string.camera_label));
                break;
            case "history":
                mfab.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_history_white_24dp));
                mfab.setContentDescription(getString(R.string.history_label));
                break;
            case "favorites":
                mfab.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_stars_white_24dp));
                mfab.setContentDescription(getString(R.string.bookmarks_label));
                break;
            case "notes":
                mfab.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_library_books_white_24dp));
                mfab.setContentDescription(getString(R.string.notes_label));
                break;
            case "editnote":
                mfab.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_comment_white_24dp));
                mfab.setContentDescription(getString(R.string.edit_note_label));
                break;
            case "share":
                mfab.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_share_white_24dp));
                mfab.setContentDescription(getString(R.string.menu_share_label));
                break;
            default: mfab.hide(); return;
        }
        mfab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DictionaryBase.this.runAction(action);
            }
        });
        mfab.setVisibility(View.VISIBLE);
    }

    /**
     * Removes script, math and table elements, then converts HTML to text; for speech it also
     * drops silence elements and anything in parentheses, brackets or between slashes. Runs of
     * three or more newlines shrink to two.
     */
    public static String toPlainText(String text, boolean forTTS) {
        // Without DOTALL the '.' stops at line ends, so these patterns only remove elements that
        // sit on a single line.
        text = text.replaceAll("<script.+?</script>", "");
        text = text.replaceAll("<math.+?</math>", "");
        text = text.replaceAll("<table.+?</table>", "");
        if (forTTS) {
            text = text.replaceAll("<silence.+?</silence>", "");
        }
        text = AppUtils.htmlToText(text, forTTS);
        if (forTTS) {
            // remove text in parentheses, brackets and slashes
            text = text.replaceAll("(\\(.+?\\))|(\\[.+?\\])|(/.+?/)", "");
        }
        text = text.replaceAll("(\\n{3,})", "\n\n");
        return text;
    }

    /**
     * Appends any note, converts the page to speech text and splits on newlines so each non-empty
     * line is one segment. The rate comes from tts_rate in percent, so 150 gives 1.5. Audio focus
     * is requested after speaking starts, so onAudioFocusChange can stop speech on a permanent
     * loss.
     */
    public void speakText(String word, String html, String note) {
        if (note != null) {
            html += "\n\n" + getString(R.string.note_label) + "\n" + note;
        }
        html = toPlainText(html, true);
        String[] segments = html.split("\n+");
        tts.setSpeechRate(prefs.getInt("tts_rate", 100) / 100.0f);
        tts.speakSegments(word, segments);
        // request audio focus
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Without a connectivity service the device counts as offline.
     */
    private boolean isOnline(final Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }
        try {
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
            return (netInfo != null && netInfo.isConnectedOrConnecting());
        }
        catch (SecurityException e) {
            // A SecurityException from reading network state counts as online, so online features
            // are still attempted.
            return true;
        }
    }

    /**
     * A notice with a messageId is shown only once: the id is stored in msg_id and a notice with
     * the same id is skipped. A notice without a link gets an empty content intent.
     */
    private void showNotification(final PromoNotice notice) {
        if (notice.messageId != null) {
            // check if the message is a repeat
            String lastMsgId = prefs.getString("msg_id", null);
            if (notice.messageId.equals(lastMsgId)) {
                return;
            }
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("msg_id", notice.messageId);
            ed.apply();
        }
        if (Build.VERSION.SDK_INT >= 26) {
            ensureInfoChannel();
        }
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this, "info_channel");
        builder.setSmallIcon(R.drawable.ic_stat_info);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        builder.setContentTitle(notice.title);
        builder.setContentText(notice.body);
        builder.setAutoCancel(true);
        Intent intent;
        if (notice.link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notice.link));
        }
        else {
            intent = new Intent();
        }
        // FLAG_IMMUTABLE is required for pending intents on recent Android versions.
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pending);
        NotificationManager nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            // Id 1 is fixed, so each new notice replaces the previous one.
            nm.notify(1, builder.build());
        }
    }

    /**
     * Adds text-processing activities whose package name contains the fixed substring to the
     * selection menu, ordered as found; the content pager handles their clicks and launches the
     * stored intent.
     */
    private void addExtraCabMenus(final Menu menu) {
        // ACTION_PROCESS_TEXT exists only from Android M.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            return;
        }
        // query for activities that can respond to the process text intent
        final List<ResolveInfo> resInfolist = getPackageManager().queryIntentActivities(
                buildProcessTextIntent(), 0
        );
        // insert extra context menu in the action bar
        for (int i = 0; i < resInfolist.size(); i++) {
            final ResolveInfo resInfo = resInfolist.get(i);
            ActivityInfo activityInfo = resInfo.activityInfo;
            if ((activityInfo != null) &&
                    activityInfo.packageName.contains("google")) {
                final MenuItem menuItem = menu.add(R.id.extra_cab_menus, Menu.NONE, i, resInfo.loadLabel(getPackageManager()))
                        .setIntent(makeProcessTextIntent(resInfo))
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                menuItem.setOnMenuItemClickListener(contentPager);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private Intent makeProcessTextIntent(ResolveInfo resInfo) {
        // The read-only extra tells the target activity that no replacement text is expected back.
        return buildProcessTextIntent()
                .putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true)
                .setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
    }

    /**
     * Moves one page, clamped to 0..count-1, then refreshes the options menu for the new page.
     */
    private void movePage(boolean forward) {
        int n = contentPager.currentPage();
        if (forward) {
            if (n < (contentPager.getCount()-1)) {
                contentPager.scrollToPage(n + 1, true);
            }
        }
        else {
            if (n > 0) {
                contentPager.scrollToPage(n - 1, true);
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Chooses the column count of a near-square grid: 26 letters give side 6 (36 >= 26), and since
     * 6 * 5 = 30 >= 26 one column is dropped, giving 5 columns and 6 rows.
     */
    public RecyclerView createLetterGrid(Context context, ViewGroup parent, char[] chars) {
        // smallest side whose square covers all the letters
        int side = 1;
        for (int m = chars.length; (side * side) < m; side++) ;
        // use one column less if the grid is still big enough
        if ((side * (side - 1)) >= chars.length) {
            side -= 1;
        }
        RecyclerView bookList = (RecyclerView) LayoutInflater.from(context)
            .inflate(R.layout.abcd_recyclerview, parent, false);
        bookList.setHasFixedSize(true);
        bookList.setLayoutManager(new GridLayoutManager(context, side));
        LetterAdapter adapter = new LetterAdapter(chars);
        bookList.setAdapter(adapter);
        return bookList;
    }

    /**
     * With a drawer it only closes the drawer. Otherwise 10 is SHOW_HOME|SHOW_TITLE and 12 is
     * HOME_AS_UP|SHOW_TITLE, so entry pages get an up arrow except on the home page and on
     * ChromeOS.
     */
    @SuppressLint("NewApi")
    private void updateHomeIndicator(boolean isHomepage) {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (drawer != null) {
                drawer.closeDrawers();
            }
            else {
                if (isHomepage || ChromeOsDetector.isChromeOs()) {
                    actionBar.setDisplayOptions(10);
                }
                else {
                    actionBar.setDisplayOptions(12);
                }
            }
        }
    }

    /**
     * Walks word ids 0 to 999 in the background: mode 1 bookmarks each word with the current time
     * in seconds, mode 2 opens each on the UI thread, which records it in history. onPostExecute
     * hides the progress bar the caller showed.
     */
    private static class WordPreloadTask extends AsyncTask<Integer, Void, Void> {
        /**
         * The weak reference lets a finished activity be collected while the task is still
         * running.
         */
        private final WeakReference<DictionaryBase> activityRef;

        WordPreloadTask(DictionaryBase activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            DictionaryBase activity = activityRef.get();
            // A cancelled task or collected activity ends the run before the first word, and
            // onPostExecute then hides nothing if the activity is gone.
            if (isCancelled() || (activity == null)) {
                return null;
            }
            int what = params[0];
            for (int i = 0; i < 1000; i++) {
                CharSequence word = Dictionary.getWordContentById(i);
                String wstr = word.toString();
                if (what == 1) {
                    // Bookmark keys use the language|word form that bookmark() and showWord use
                    // for the current entry.
                    userDb.insertBookmark(Constants.language + "|" + wstr, System.currentTimeMillis() / 1000L);
                }
                else if (what == 2) {
                    // Opening an entry touches the screen, history and push: that runs on the UI thread.
                    activity.runOnUiThread(() -> activity.openEntry(wstr, null, false));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            final DictionaryBase activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showProgress(false);
        }
    }

    /**
     * Shows progress and runs the preload in mode 1, which inserts bookmarks.
     */
    public void populateHistory() {
        showProgress(true);
        new WordPreloadTask(this).execute(1);
    }

    /**
     * Shows progress and runs the preload in mode 2, which opens each word.
     */
    public void indexAllWords() {
        showProgress(true);
        new WordPreloadTask(this).execute(2);
    }

    /**
     * Opens EditNote for the word in tag (text after any '|') together with its current note; the
     * result comes back with request code 6, where onActivityResult saves or removes the note. A
     * non-string tag does nothing.
     */
    public static void editNote(Object tag, Activity activity) {
        if (tag instanceof String) {
            try {
                Intent intent = new Intent(activity, EditNote.class);
                String word = (String) tag;
                String text = word;
                int vbar = word.indexOf('|');
                if (vbar != -1) {
                    text = word.substring(vbar + 1);
                }
                String note = userDb.getNote(Constants.language, text);
                intent.putExtra("note", note);
                intent.putExtra("lang", Constants.language);
                intent.putExtra("word", text);
                activity.startActivityForResult(intent, 6);
            }
            catch (ActivityNotFoundException e) {
                // ignored
            }
        }
    }

    /**
     * Turns an incoming intent into a lookup: content URIs from search suggestions, web links,
     * search and send actions, an external search action, text processing and an open-search flag.
     * Lookups run at once when resumed and otherwise wait in pendingSearch. For any other action
     * with reset true, the start_up preference picks the first page, guarded by the safemode flag.
     */
    private void handleIntent(Intent intent, boolean reset) {
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            // handle the intent delivered from a custom action in the suggested results
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                if ("content".equals(scheme)) {
                    final int SEARCH_WORD = 1;
                    UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                    uriMatcher.addURI("wellefen.pack.lang.de_DE.DictionaryProvider", "dictionary/#", SEARCH_WORD);
                    // Only dictionary/<number> under this provider matches; the number is the word
                    // position in the index.
                    if (uriMatcher.match(uri) == SEARCH_WORD) {
                        fromExternal = true;
                        int pos = Integer.parseInt(uri.getLastPathSegment());
                        if (pos < 0) {
                            // A negative id is mirrored, so -7 opens position 7.
                            pos = -pos;   // make sure it is not negative
                        }
                        PositionIndex entry = Dictionary.getWordAt(pos);
                        String entryText = Dictionary.getWordContent(entry).toString();
                        if (searchView != null) {
                            searchView.setQuery(entryText, false);
                            searchText.dismissDropDown();
                        }
                        // Same page mapping as elsewhere: position plus two, mirrored in RTL.
                        contentPager.scrollToPage(rtl ? (contentPager.getCount()-1-pos-2) : (pos+2), false);
                        openEntry(entryText, entry, false);
                        // Clearing flexForms drops the inflected forms of an earlier redirect.
                        flexForms = null;
                    }
                }
                else if ("https".equals(scheme) || "http".equals(scheme)) {
                    List<String> params = uri.getPathSegments();
                    // A link needs at least two path segments; shorter ones are only logged.
                    if (params.size() >= 2) {
                        try {
                            int n = 1;
                            String link = uri.toString();
                            // In links that contain ditionary_url, the word is the third path
                            // segment if there is one; otherwise it is the second. Segments
                            // [wiki, Haus] give "Haus".
                            if (link.contains(getString(R.string.ditionary_url)) && params.size() > 2) {
                                n = 2;
                            }
                            // URL decoding also turns '+' into a space.
                            String word = URLDecoder.decode(params.get(n), "UTF-8");
                            fromExternal = true;
                            if (resumed) {
                                lookWord(word, true, false, false, false);
                            } else {
                                pendingSearch = new WordItem(word, false);
                            }
                        } catch (UnsupportedEncodingException uex) {
                            Log.w("DictionaryBase", "handleIntent, UnsupportedEncodingException");
                        }
                    }
                    else {
                        Log.w("DictionaryBase", "handleIntent, incorrect intent uri: " + uri.toString());
                    }
                }
            }
        }
        else if (Intent.ACTION_SEARCH.equals(action) || "com.google.android.gms.actions.SEARCH_ACTION".equals(action)) {
            // get the query to perform the search lookup
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (query != null) {
                fromExternal = true;
                // Only the platform search action counts as user-initiated, which later makes a
                // failed online query show a not-found message.
                boolean userInitiated = Intent.ACTION_SEARCH.equals(action);
                if (resumed) {
                    lookWord(query, true, userInitiated, false, false);
                } else {
                    pendingSearch = new WordItem(query, userInitiated);
                }
            }
        }
        else if (Intent.ACTION_SEND.equals(action)) {
            // get search term as intent extra
            String type = intent.getType();
            String query;
            if ("text/plain".equals(type)) {
                query = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (query != null) {
                    fromExternal = true;
                    // For a shared link only the first line counts, then the text after its last
                    // '/', decoded and without any "Prefix:" part: a line ending in
                    // /wiki/Thema:Haus gives "Haus".
                    if (query.startsWith("http:") || query.startsWith("https:")) {
                        // use the last path element of the link
                        int offs = 0;
                        int nl = query.indexOf('\n');
                        if (nl != -1) {
                            query = query.substring(offs,nl);
                        }
                        int n = query.lastIndexOf('/');
                        offs = n + 1;
                        // A link ending in '/' keeps the whole first line as the query.
                        if (offs != query.length()) {
                            try {
                                query = URLDecoder.decode(query.substring(offs), "UTF-8");
                                // if the query starts with a prefix followed by ':', remove it
                                offs = query.lastIndexOf(':');
                                // The prefix is cut only when text follows the colon, so "Haus:"
                                // stays as it is.
                                if (offs != -1) {
                                    offs += 1;
                                    if (offs < query.length()) {
                                        query = query.substring(offs);
                                    }
                                }
                            } catch (UnsupportedEncodingException uex) {
                                Log.d("DictionaryBase", "UnsupportedEncodingException");
                            }
                        }
                    }
                    // keep the first run of letters and word separators
                    for (int i = 0; i < query.length(); i++) {
                        if (Character.isLetter(query.charAt(i))) {
                            int j = i + 1;
                            for (; j < query.length(); j++) {
                                char ch = query.charAt(j);
                                if (Character.isLetter(ch) ||
                                        (ch == ' ') || (ch == '.') ||
                                        (ch == '\'') || (ch == '-') || (ch == '/')) {
                                    continue;
                                }
                                break;
                            }
                            query = query.substring(i, j);
                            query = query.trim();
                            break;
                        }
                    }
                    if (resumed) {
                        lookWord(query, true, false, false, false);
                    } else {
                        pendingSearch = new WordItem(query, false);
                    }
                }
            }
            else {
                Log.d("DictionaryBase", "handleIntent: unexpected type: " + type);
            }
        }
        else if ("colordict.intent.action.SEARCH".equals(action)) {
            String query = intent.getStringExtra("EXTRA_QUERY");
            if (query != null) {
                fromExternal = true;
                if (resumed) {
                    lookWord(query, true, false, false, false);
                }
                else {
                    pendingSearch = new WordItem(query, false);
                }
            }
        }
        else if (Intent.ACTION_PROCESS_TEXT.equals(action)) {
            // This branch reads the text from getIntent(), not from the intent argument;
            // onNewIntent sets both to the same intent before calling here.
            CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (text != null) {
                fromExternal = true;
                if (resumed) {
                    lookWord(text.toString(), true, false, false, false);
                }
                else {
                    pendingSearch = new WordItem(text.toString(), false);
                }
            }
        }
        else if ("wellefen.intent.action.OPENSEARCH".equals(action)) {
            // Only sets the flag; no lookup is started here.
            openSearchRequested = true;
        }
        else {
            // no extra data, try from preferences
            if (reset) {
                // start_up selects the first page: a random word, the word of the day, the last
                // word, or otherwise the home page.
                String choice = prefs.getString("start_up", "homepage");
                // safemode is set here and cleared at the end of onResume; if it is still set at
                // the next cold start, the previous start never reached onResume, and the start_up
                // choice is skipped.
                if (!prefs.getBoolean("safemode", false)) {
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("safemode", true);
                    ed.apply();
                    // For "random" the chain below also reaches the home-page branch, so an empty
                    // stack still gets its null base.
                    if (choice.equals("random")) {
                        pendingSearch = new WordItem("@random@", false);
                    }
                    if (choice.equals("wotd")) {
                        pendingSearch = new WordItem("@wotd@", false);
                    } else if (choice.equals("lastword")) {
                        String query = prefs.getString("lastword", null);
                        if (query != null) {
                            pendingSearch = new WordItem(query, false);
                        }
                    }
                    else if (navStack.size() == 0){
                        // this will load the home page
                        navStack.addFirst(null);
                    }
                }
            }
        }
    }

    /**
     * Prepares the side word list when the layout has one: hidden when word_index is off,
     * otherwise tinted for the theme, filled from the dictionary and positioned at lastword or at
     * "a". A wordCount of 1 or less means no dictionary, so only the visibility step runs.
     */
    private void setupWordList(String lastword, int wordCount) {
        ListView theListView = findViewById(R.id.listWords);
        if (theListView != null) {
            boolean isChecked = prefs.getBoolean("word_index", true);
            if (!isChecked) {
                theListView.setEnabled(false);
                theListView.setVisibility(View.GONE);
            }
        }
        if (wordCount <= 1) {
            return;
        }
        int themeIndex = getThemeIndex(prefs);
        int bgcolor = ColorUtils.colorSchemes[themeIndex][0];

        if ((theListView != null) && theListView.isEnabled()) {
            if (ColorUtils.isDark(bgcolor)) {
                theListView.setBackgroundResource(R.color.gray80);
            }
            else {
                theListView.setBackgroundResource(R.color.gray20);
            }
            theListView.setAdapter(new IndexedListAdapter(this,
                    ColorUtils.isDark(bgcolor), new DictionaryItemSource(this), null));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                theListView.setFastScrollEnabled(true);
            }
            // entry.count is the word's position in the index and so also its row in the list.
            PositionIndex entry = Dictionary.lookup((lastword != null) ? lastword : "a");
            if (entry != null) {
                theListView.setSelection(entry.count);
            }
            theListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                public void onItemClick(final AdapterView<?> parent, View itemView, final int position, long id) {
                    if (searchView != null) {
                        CharSequence entryTitle = ((TextView) itemView).getText();
                        searchView.setQuery(entryTitle, false);
                        searchText.dismissDropDown();
                    }
                    updateHomeIndicator(false);
                    hideKeyboard();
                    // The tapped row position is the word index, so its page is position+2,
                    // mirrored in RTL.
                    contentPager.scrollToPage(rtl ? (contentPager.getCount()-1-position-2) : (position+2), false);
                    // lookup the selected word
                    PositionIndex wipos = Dictionary.getWordAt(position);
                    openEntry(((TextView) itemView).getText().toString(), wipos, false);
                    flexForms = null;
                }
            });
        }
    }

    /**
     * Wraps entry HTML into a full page: doctype, dir='rtl' when needed, the style plus fixed
     * rules, math support when a <math tag is present, and a toggle script when the text contains
     * "expand". With toupper the text is uppercased first, outside tags.
     */
    public static String buildHtmlPage(String data, boolean rtl, String style, Context context, boolean toupper) {
        if (toupper) {
            data = upperCaseText(data);
        }
        boolean math = (data.indexOf("<math") != -1);
        StringBuilder sb = new StringBuilder(data.length() + 200);
        sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
        if (rtl) {
            sb.append("<html dir ='rtl'>");
        }
        else {
            sb.append("<html>");
        }
        sb.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
        // The device-dpi viewport is added only on API 18 and below, matching the pixel font sizes
        // buildCss uses there.
        if (Build.VERSION.SDK_INT <= 18) {
            sb.append("<meta name=\"viewport\" content=\"target-densitydpi=device-dpi\">");
        }
        sb.append("<title>dummy</title>");
        sb.append("<style type=\"text/css\">");
        // For RTL, "left" and "right" are swapped through a NUL marker so the second replacement
        // does not undo the first: "margin-left" becomes "margin-right" and the reverse.
        if (rtl) {
            // swap left and right
            sb.append(style.replaceAll ("left", "\0")
                            .replaceAll("right", "left")
                            .replaceAll("\0", "right"));
            sb.append(" dt{font-weight:bold;margin-bottom:.1em}dl{margin-top:.2em}dd{line-height:1.5em;margin-left:1.6em;margin-bottom:.1em}ul,ol{margin-top:.2em;margin-bottom:.4em}.head{line-height:140%;font-weight:bold;font-size:115%;font-style:italic}.head2{line-height:120%;font-weight:bold;font-size:100%}.expand{display:none;}.softbtnline{border-style:solid;border-width:2px;border-radius:1em;font-size:1em;padding:0.2em 0.4em 0.2em 0.4em;text-decoration:none;}table,th,td{border:1px solid;border-collapse:collapse;}th,td{padding:4px;}.noborder{border:0px}A{text-decoration:none}"
                            .replaceAll ("left", "\0")
                            .replaceAll("right", "left")
                            .replaceAll("\0", "right"));
        }
        else {
            sb.append(style);
            sb.append(" dt{font-weight:bold;margin-bottom:.1em}dl{margin-top:.2em}dd{line-height:1.5em;margin-left:1.6em;margin-bottom:.1em}ul,ol{margin-top:.2em;margin-bottom:.4em}.head{line-height:140%;font-weight:bold;font-size:115%;font-style:italic}.head2{line-height:120%;font-weight:bold;font-size:100%}.expand{display:none;}.softbtnline{border-style:solid;border-width:2px;border-radius:1em;font-size:1em;padding:0.2em 0.4em 0.2em 0.4em;text-decoration:none;}table,th,td{border:1px solid;border-collapse:collapse;}th,td{padding:4px;}.noborder{border:0px}A{text-decoration:none}");
        }
        sb.append("</style>");
        if (math) {
            sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/math.css\"><script src=\"file:///android_asset/jsMathc.js\" type=\"text/javascript\"></script>");
        }
        // Any occurrence of "expand" adds the script, not only the class name.
        if (data.indexOf("expand") != -1) {
            // toggle shows or hides the element with the given id and rewrites the clicked label
            // with a triangle and the localized hide or expand word.
            sb.append("<script type=\"text/javascript\">function toggle(id,parent){var element=document.getElementById(id);if(element.style.display!=\"block\"){element.style.display = \"block\";parent.innerHTML=' \u25b2&nbsp;");
            sb.append(context.getString(R.string.w_hide));
            sb.append("'}else{element.style.display=\"none\"; parent.innerHTML=' \u25bc&nbsp;");
            sb.append(context.getString(R.string.w_expand));
            sb.append("'}}</script>");
        }
        sb.append("</head><body>");
        // Math elements become spans of class "math", which the script processes after the page
        // loads; two TeX macros are replaced before that.
        if (math) {
            // math elements are rendered by jsMath inside spans of class "math"
            sb.append(data.replace("<math", "<span class=\"math\"")
                    .replace("</math>", "</span>")
                    .replace("\\Tau", "T")
                    .replace("\\vDash", "&#x22A8;&nbsp;")
            );
        }
        else {
            sb.append(data);
        }
        if (math) {
            sb.append("<script type=\"text/javascript\">jsMath.Process(document,120,'");
            sb.append(context.getString(R.string.msg_please_wait));
            sb.append("');</script>");
        }
        sb.append("</body></html>");
        return sb.toString();
    }

    public void backpage(View view) {
        goBack();
    }

    /**
     * Toggles the bookmark of the shown word, keyed by the bar tag; the tint then shows the new
     * state: -1 (opaque white) for none, -0x100 (0xFFFFFF00, opaque yellow) for bookmarked.
     */
    public void bookmark(View view) {
        Object tag = shareBox.getTag();
        if (tag instanceof String) {
            ImageButton imgButton = findViewById(R.id.bookmarkbutton);
            if (userDb.isBookmarked((String) tag)) {
                userDb.removeBookmark((String) tag);
                imgButton.setColorFilter(-1);
            } else {
                userDb.insertBookmark((String) tag, (System.currentTimeMillis() / 1000L));
                imgButton.setColorFilter(-0x100);
            }
        }
    }

    /**
     * Routes each home page button id to the runAction code of the same name; an unknown id does
     * nothing.
     */
    public void doAction(View view) {
        switch (view.getId()) {
        case R.id.history:
            runAction("history");
            break;

        case R.id.favorites:
            runAction("favorites");
            break;

        case R.id.notes:
            runAction("notes");
            break;

        case R.id.search:
            runAction("search");
            break;

        case R.id.random:
            runAction("random");
            break;

        case R.id.wod:
            runAction("wod");
            break;

        case R.id.camera:
            runAction("camera");
            break;

        case R.id.help:
            runAction("help");
            break;
        }
    }

    public void editnote(View view) {
        editNote(shareBox.getTag(), this);
    }

    public void fwdpage(View view) {
        goForward();
    }

    public void openRandomWord() {
        searchWord("@random@", false);
    }

    public void random(View view) {
        searchWord("@random@", false);
    }

    public void sharepage(View view) {
        shareContent(shareBox.getTag(), this);
    }

    /**
     * Appends the note in a fieldset, with tags stripped and newlines turned into <br>, and
     * returns the whole builder as a string; a null note returns the content unchanged.
     */
    public String appendNote(StringBuilder sb, String note) {
        if (note != null) {
            sb.append("<fieldset><legend>");
            sb.append(getString(R.string.note_label));
            sb.append("</legend>");
            note = note.replaceAll("<.+?>","");
            note = note.replace("\n","<br>");
            sb.append(note);
            sb.append("</fieldset><br><br>");
        }
        return sb.toString();
    }

    /**
     * Toggles page speech: stops it when speaking, otherwise queues a page command. While the
     * engine is not ready a wait message appears, but the command is queued anyway.
     */
    public void speakpage(View view) {
        Object tag = shareBox.getTag();
        if (tag instanceof String) {
            if (tts.isSpeaking()) {
                try {
                    tts.stopSpeaking();
                    showPlayIcon();
                }
                catch (IllegalStateException e) {
                    Log.e("DictionaryBase", "speakpage: " + e);
                }
            }
            else {
                if (tts.getState() != TTSEngine.TtsState.ready) {
                    Snackbar.make(findViewById(android.R.id.content), R.string.msg_please_wait, Snackbar.LENGTH_SHORT).show();
                }
                runTts(new TtsCommand(Constants.TtsCommandType.page, (String) tag));
            }
        }
    }

    /**
     * Speaks only the word from the tag, the text after '|', as a single word command.
     */
    public void speakword(View view) {
        Object tag = shareBox.getTag();
        if (tag instanceof String) {
            String lang_word = (String) tag;
            int vbar = lang_word.indexOf('|');
            if (vbar != -1) {
                lang_word = lang_word.substring(vbar+1);
            }
            if (tts.getState() != TTSEngine.TtsState.ready) {
                Snackbar.make(findViewById(android.R.id.content), R.string.msg_please_wait, Snackbar.LENGTH_SHORT).show();
            }
            runTts(new TtsCommand(Constants.TtsCommandType.word, lang_word));
        }
    }

    /**
     * speaks home page or regular page text
     */
    private void speakPageText(String pageId) {
        // Runs on the TtsTask background thread. Builds the same text as shareContent, an entry or
        // a special topic plus any note, and speaks it; nothing is spoken when neither is found.
        int i = pageId.indexOf('|');
        if (i != -1) {
            pageId = pageId.substring(i+1);
        }
        try {
            PositionIndex wi = Dictionary.lookupWord(pageId, this);
            StringBuilder sb = null;
            if (wi == null) {
                // the entry may be a special topic
                sb = Dictionary.getSpecialContent(pageId, this, true,
                        null, prefs, getResources().getBoolean(R.bool.is_tablet), null);
            }
            if ((wi != null) || (sb != null)) {
                if (wi != null) {
                    sb = new StringBuilder(128);
                    Dictionary.appendEntry(sb, this, wi,false,
                            true, null, prefs, getResources().getBoolean(R.bool.is_tablet),
                            null, null, null);
                }
                String note = userDb.getNote(Constants.language, pageId);
                // speakText, including its audio focus request, runs on this background thread.
                speakText(pageId, sb.toString(), note);
            }
        }
        catch (ActivityNotFoundException e) {
            Log.d("DictionaryBase", "ACTION_INSTALL_TTS_DATA not found");
        }
        catch (IOException | SQLiteException iox) {
            // ignored
        }
    }

    public void startCamera(View view) {
        startOcrCapture();
    }

    /**
     * Builds a rule and an error line whose link carries the error code, languages, device id,
     * screen size, API level and installer to the web service; codes other than 110 also get the
     * corrupt-file message.
     */
    public String buildErrorMessage() {
        final String lang = Constants.language;
        final String language = Locale.getDefault().getLanguage();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final String installerId = getPackageManager().getInstallerPackageName("wellefen.pack.lang.de_DE");
        String url = "https://dictservice.example/wikiservice.php?e=" + Dictionary.errorCode +
                "&language=" + lang + "&s=wellefen.pack.lang.de_DE-4.2&l=" + language +
                "&uid=" + getAndroidId() + "&h=" + metrics.heightPixels +
                "&w=" + metrics.widthPixels + "&al=" + Build.VERSION.SDK_INT;
        if (installerId != null) {
            url = url + "&inst=" + installerId;
        }
        String data = "<hr style='clear:both'>" + getString(R.string.msg_error) +
        " <a href='" + url + "'>" + Dictionary.errorCode + "</a>";
        if (Dictionary.errorCode != 110) {
            data = data + ": " + getString(R.string.msg_corrupt_file);
        }
        return data;
    }

    /**
     * resets navigation history, shows the home page, clears current search
     */
    protected void goHome() {
        // Resets the stack to a single null home entry, so the next back press with the drawer
        // closed finishes the activity.
        updateHomeIndicator(true);
        navStack.clear();
        navStack.addFirst(null);
        if (searchView != null) {
            searchView.setQuery("", false);
        }
        // make sure that the app bar is visible
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppBarLayout appBar = findViewById(R.id.my_appbar);
            if (appBar != null) {
                appBar.setExpanded(true, false);
            }
        }
        ListView lv = findViewById(R.id.listWords);
        if ((lv != null) && lv.isEnabled()) {
            lv.clearChoices();
        }
        contentPager.showHome(true);
    }

    /**
     * Start-up time and TTS state reach the credits screen through static fields, so they are set
     * before the activity starts. RESULT_OK from settings, request code 1, leads to a recreate.
     */
    protected void openSettings() {
        prefsOpenCount++;
        final Intent intent = new Intent(getBaseContext(), PreferencesFragXML.class);
        if (findViewById(R.id.listWords) != null) {
            intent.putExtra("show_index", true);
        }
        // set values required by ShowCredits
        ShowCredits.lastUpdate = startupMillis;
        ShowCredits.ttsState = tts.getState();
        startActivityForResult(intent, 1);
    }

    /**
     * The recognition result returns with request code 100, where it is re-sent as a search
     * intent.
     */
    public void startVoiceSearch() {
        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Constants.language);
        speechIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES",
                new String[] {});
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.msg_speak_now));
        try {
            startActivityForResult(speechIntent,
                    100);
        }
        catch (ActivityNotFoundException nf) {
            Snackbar.make(findViewById(android.R.id.content), R.string.msg_no_speech_rec, Snackbar.LENGTH_SHORT).show();
            Log.w("DictionaryBase", "speech recognition activity not found");
        }
    }

    /**
     * Pushes data unless it equals the top entry by position, records lastword and history, and,
     * when push is on and noPush is false, reports the word in the background. A null data, as for
     * special topics, only updates history.
     */
    private void openEntry(final String word, PositionIndex data, boolean noPush) {
        PositionIndex first = navStack.peek();
        if (data != null) {
            if ((first == null) || (data.count != first.count)) {
                navStack.addFirst(data);
            }
        }
        updateHistory(word);
        if (pushEnabled) {
            if (!noPush) {
                new PushTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word);
            }
        }
    }

    /**
     * Runs the shake_action preference; "null" matches no case in runAction and does nothing.
     */
    public void handleShake(long time) {
        String option = prefs.getString("shake_action", "null");
        runAction(option);
    }

    /**
     * Single dispatcher for action codes coming from buttons, the floating button, shakes and
     * action: links; unknown codes are ignored.
     */
    protected void runAction(String action) {
        switch (action) {
            case "search":
                if (searchMenuItem != null) {
                    searchMenuItem.expandActionView();
                    if (searchView != null) {
                        searchView.setQuery("", false);
                        searchView.setIconified(false);
                    }
                }
                break;
            case "vocalsearch":
                startVoiceSearch();
                break;
            case "camera":
                // Without a back camera a message appears instead of the capture.
                if (AppUtils.hasBackCamera(this)) {
                    startOcrCapture();
                    break;
                }
                Snackbar.make(findViewById(android.R.id.content),
                        R.string.msg_no_back_camera_available, Snackbar.LENGTH_LONG).show();
                break;
            case "history":
                openHistory();
                break;
            case "favorites":
                openBookmarks();
                break;
            case "notes":
                openNotes();
                break;
            case "editnote":
                editNote(shareBox.getTag(), this);
                break;
            case "random":
                openRandomWord();
                break;
            case "wod":
                searchWord("@wotd@", false);
                break;
            case "share":
                shareContent(shareBox.getTag(), this);
                break;
            case "settings":
                openSettings();
                break;
            case "help": {
                Intent intent = new Intent(this, ShowHelp.class);
                intent.putExtra("help", "dict");
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        // Clearing the field lets the next selection install the custom menu again.
        actionMode = null;
        super.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // The selection menu is replaced only on Android M and later, when no custom mode is
        // active and the pager has a focused view; otherwise the system menu stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && actionMode == null && contentPager.getFocusedChildView() != null) {
            actionMode = mode;
            Menu menu = mode.getMenu();
            menu.clear();
            mode.getMenuInflater().inflate(R.menu.cabmenu, menu);
            menu.findItem(R.id.cab_menu_search).setOnMenuItemClickListener(contentPager);
            menu.findItem(R.id.cab_menu_copy).setOnMenuItemClickListener(contentPager);
            menu.findItem(R.id.cab_menu_share).setOnMenuItemClickListener(contentPager);
            menu.findItem(R.id.cab_menu_tts).setOnMenuItemClickListener(contentPager);
            addExtraCabMenus(menu);
        }
        super.onActionModeStarted(mode);
    }

    /**
     * Request codes: 1 settings, 6 note editor, 2, 3, 7 and 10 list screens, 100 speech, 101 OCR,
     * 5 TTS data check. Any other code goes to the backup helper and, if it declines, to the
     * superclass.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int req, int res, Intent data) {
        if (req == 1) {
            // back from the preferences activity: apply the changes immediately
            needsBackground = true;
            if (res == RESULT_OK) {
                scheduleRecreate();
            }
        }
        else if (req == 6) {
            // back from the EditNote activity
            if (res == RESULT_OK) {
                String note = data.getStringExtra("note");
                String lang = data.getStringExtra("lang");
                String word = data.getStringExtra("word");
                // An empty or missing note removes the stored one; otherwise it is saved with two
                // empty extra fields and the current time in seconds.
                if ((note == null) || (note.length() == 0)) {
                    // remove the note if blank
                    userDb.removeNote(lang, word);
                }
                else {
                    userDb.insertNote(lang, word, note, "", "", System.currentTimeMillis() / 1000L);
                }
                // The recreate refreshes the page and the note button tint.
                scheduleRecreate();
            }
        }
        else if ((req == 3) || (req == 2) || (req == 7) || (req == 10)) {
            // Result 2 carries a key to look up, 3 a url to open, 4 asks to clear history; lookups
            // and links wait in pendingSearch or pendingUrl for onResume.
            if (res == 2) {
                String key = data.getStringExtra("key");
                if (key != null) {
                    int n = key.indexOf('|');
                    if (n != -1) {
                        key = key.substring(n + 1);
                    }
                    pendingSearch = new WordItem(key, false);
                    fromExternal = true;
                    // onResume will handle this case
                }
            }
            else if (res == 3) {
                pendingUrl = data.getStringExtra("url");
            }
            else if (res == 4) {
                // empty history
                userDb.clearHistory();
            }
        }
        else if (req == 100) {
            // speech recognition has terminated
            if (res == Activity.RESULT_OK && data != null) {
                ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the best recognition result is used; it is re-sent as ACTION_SEARCH to this
                // package, so handleIntent treats it like a typed, user-initiated search.
                String text = texts.get(0);
                Intent searchIntent = new Intent(Intent.ACTION_SEARCH);
                searchIntent.putExtra(SearchManager.QUERY, text);
                searchIntent.setPackage("wellefen.pack.lang.de_DE");
                startActivity(searchIntent);
            }
        }
        else if (req == 101) {
            // back from the OCR plugin
            if (res == Activity.RESULT_OK && data != null) {
                String queryString = data.getStringExtra("text");
                Intent searchIntent = new Intent(Intent.ACTION_SEARCH);
                searchIntent.putExtra(SearchManager.QUERY, queryString);
                searchIntent.setPackage("wellefen.pack.lang.de_DE");
                // The OCR text takes the same path as a spoken query.
                startActivity(searchIntent);
            } else if (res == Activity.RESULT_CANCELED && data != null) {
                String reason = data.getStringExtra("reason");
                if (reason != null) {
                    Snackbar.make(findViewById(android.R.id.content), reason, Snackbar.LENGTH_LONG).show();
                }
            }
        }
        else if (req == 5) {
            // The pass case lists available and missing voices on a page; any other result shows a
            // failure page and starts the voice data installer.
            if (res == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                // data files are installed
                StringBuilder str = new StringBuilder(32);
                str.append("CHECK_VOICE_DATA_PASS<hr>");
                ArrayList<String> available = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
                str.append("number of available languages:");
                str.append(available.size());
                str.append("<br>");
                for (String loc : available) {
                    str.append("<br>");
                    str.append(loc);
                }
                ArrayList<String> unavailable = data.getStringArrayListExtra(TextToSpeech.Engine.EXTRA_UNAVAILABLE_VOICES);
                str.append("<br><br>number of languages not installed:");
                str.append(unavailable.size());
                str.append("<br>");
                for (String loc : unavailable) {
                    str.append("<br>");
                    str.append(loc);
                }
                contentPager.loadEntry(str.toString(), false);
            }
            else {
                // data files missing or corrupted
                contentPager.loadEntry("CHECK_VOICE_DATA_FAIL", false);
                Intent voiceIntent = new Intent();
                voiceIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(voiceIntent);
            }
        }
        else if (!backupHelper.handleActivityResult(req, res, data)) {
            super.onActivityResult(req, res, data);
        }
    }

    void openBookmarks() {
        bookmarkOpenCount++;
        final Intent intent = new Intent(getBaseContext(), SelectBookmarks.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 3);
    }

    /**
     * History is trimmed to history_size first; a size of 0 means history is off, so a toast
     * appears instead of the list screen.
     */
    void openHistory() {
        int historyMax = Integer.parseInt(prefs.getString("history_size", "40"));
        try {
            userDb.trimHistory(historyMax);
        }
        catch (SQLiteException e) {
            Log.d("DictionaryBase", "showHistory: SQLiteException", e);
        }
        if (historyMax > 0) {
            historyOpenCount++;
            final Intent intent = new Intent(getBaseContext(), SelectHistory.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 2);
        } else {
            Toast.makeText(this, "No " + getString(R.string.history_label), Toast.LENGTH_SHORT).show();
        }
    }

    void openNotes() {
        final Intent intent = new Intent(getBaseContext(), SelectNotes.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 7);
    }

    /**
     * Asks the OCR plugin for text, ignoring special and numeric characters; if the plugin is
     * missing, a dialog offers its store page.
     */
    protected void startOcrCapture() {
        Intent theIntent = new Intent("wellefen.intent.action.CAPTURE");
        theIntent.setPackage("wellefen.plugin.ocr");
        theIntent.putExtra("ignore", "special|numeric");
        theIntent.putExtra("language", Constants.language);
        try {
            startActivityForResult(theIntent, 101);
        }
        catch (ActivityNotFoundException e) {
            Log.w("DictionaryBase", "ocr plugin not found");
            DialogInterface.OnClickListener clickAction = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=wellefen.plugin.ocr"));
                    try {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException ignored) {
                        Log.d("DictionaryBase", "ActivityNotFoundException: " + ignored.getMessage());
                    }
                }
            };
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.download_ocr_plugin);
            builder.setPositiveButton("Google Play", clickAction);
            builder.show();
        }
    }

    public boolean handleLink(String url) {
        String link = url.trim();
        if (link.startsWith("http:") || link.startsWith("https:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            try {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                Log.d("DictionaryBase", "ActivityNotFoundException: " + e.getMessage());
            }
            return true;
        }
        if (link.startsWith("market:")) {
            try {
                // promo_date is stored and later sent with online queries as the dz parameter.
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("promo_date", AppUtils.currentDate());
                ed.apply();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
            catch (ActivityNotFoundException e) {
                Log.d("DictionaryBase", "ActivityNotFoundException: " + e.getMessage());
            }
            return true;
        }
        if (link.startsWith("tts:")) {
            stopSpeech();
            try {
                if (tts.checkTts(prefs)) {
                    tts.setSpeechRate(prefs.getInt("tts_rate", 100) / 100.0f);
                    // The text after "tts:" is URL-decoded and spoken directly, without going
                    // through TtsTask.
                    if (tts.speak(URLDecoder.decode(link.substring(4), "UTF-8")) == TextToSpeech.ERROR) {
                        Log.i("DictionaryBase", "overrideUrlLoading: TextToSpeech.ERROR");
                    }
                }
            }
            catch (UnsupportedEncodingException e) {
                // ignored
            }
            return true;
        }
        if (link.startsWith("help:")) {
            try {
                stopSpeech();
                String topic = URLDecoder.decode(link.substring(5), "UTF-8");
                Intent intent = new Intent(this, ShowHelp.class);
                intent.putExtra("help", topic);
                startActivity(intent);
            }
            catch (UnsupportedEncodingException e) {
                // ignored
            }
            return true;
        }
        if (link.startsWith("prefix:")) {
            try {
                // prefix: scrolls to the entry the index returns for the decoded text, without
                // adding it to history.
                PositionIndex entry = Dictionary.lookup(URLDecoder.decode(link.substring(7), "UTF-8"));
                if (entry != null) {
                    if (searchView != null) {
                        StringBuilder title = Dictionary.getWordContent(entry);
                        searchView.setQuery(title, false);
                    }
                    updateHomeIndicator(false);
                    contentPager.scrollToPage(rtl ? (contentPager.getCount()-1-entry.count-2) : (entry.count+2), true);
                }
            }
            catch (UnsupportedEncodingException e) {
                // ignored
            }
            return true;
        }
        if (link.startsWith("action:")) {
            try {
                runAction(URLDecoder.decode(link.substring(7), "UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
                // ignored
            }
            return true;
        }
        if (link.startsWith("conj://")) {
            try {
                String params = URLDecoder.decode(link.substring(7), "UTF-8");
                Intent intent = new Intent(getBaseContext(), MainConjugator.class);
                // format: lang/lemma/modifier
                int slash1 = params.indexOf('/');
                int lemmaStart = slash1 + 1;
                int slash2 = params.indexOf('/', lemmaStart);
                intent.putExtra("lang", params.substring(0, slash1));
                intent.putExtra("lemma", params.substring(lemmaStart, slash2));
                intent.putExtra("modifier", params.substring(slash2 + 1));
                intent.putExtra("tts_active", prefs.getBoolean("tts_enable", true));
                // In multi-window mode the conjugator opens in the adjacent window as a separate
                // task.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                startActivity(intent);
            }
            catch (UnsupportedEncodingException | StringIndexOutOfBoundsException e) {
                // ignored, as is a link that lacks a part
            }
            return true;
        }
        if (link.startsWith("wikt://")) {
            try {
                String params = URLDecoder.decode(link.substring(7), "UTF-8");
                int slash = params.indexOf('/');
                if (slash != -1) {
                    String langPrefix = params.substring(0, slash);
                    // The first locale code starting with the link's language prefix wins; if an
                    // app resolves the search for that code it gets the word, otherwise a dialog
                    // offers to download it. No matching code, or no slash, leaves the link
                    // without effect.
                    for (String code : TemplateFormatter.ALL_LOCALE_CODES) {
                        if (code.startsWith(langPrefix)) {
                            String word = params.substring(slash + 1);
                            Intent intent = new Intent(Intent.ACTION_SEARCH);
                            intent.setPackage("wellefen.pack.lang." + code);
                            intent.putExtra(SearchManager.QUERY, word);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                            if (list != null && list.size() > 0) {
                                startActivity(intent);
                                return true;
                            }
                            // the dictionary for that language is not installed
                            DownloadDictDialog dialog = new DownloadDictDialog();
                            dialog.setWordAndLang(word, code);
                            dialog.show(getSupportFragmentManager(), "download_dict");
                            return true;
                        }
                    }
                    return true;
                }
            }
            catch (IllegalStateException e) {
                Log.d("DictionaryBase", "IllegalStateException: " + e.getMessage());
            }
            catch (UnsupportedEncodingException e) {
                // ignored
            }
            catch (ActivityNotFoundException e) {
                Log.d("DictionaryBase", "ActivityNotFoundException: " + e.getMessage());
            }
            return true;
        }
        if (link.startsWith("wi:")) {
            link = link.substring(3);
        }
        // A word link loses its last-slash path, any "Prefix:" part and any fragment:
        // "wi:Thema%3AHaus#Nomen" decodes to "Thema:Haus#Nomen" and gives "Haus".
        int start = link.lastIndexOf('/') + 1;
        // A link ending in '/' has nothing to look up.
        if (start == link.length()) {
            return true;
        }
        try {
            String title = URLDecoder.decode(link.substring(start), "UTF-8");
            // remove a prefix followed by ':'
            int colon = title.lastIndexOf(':');
            if (colon != -1) {
                int next = colon + 1;
                if (next < title.length()) {
                    title = title.substring(next);
                }
            }
            // remove the fragment
            int hash = title.indexOf('#');
            String word = (hash != -1) ? title.substring(0, hash) : title;
            if (searchView != null) {
                searchView.setQuery(word, false);
            }
            lookWord(word, true, false, false, false);
        }
        catch (IllegalArgumentException e) {
            // IllegalArgumentException comes from malformed percent escapes in URLDecoder.
            ErrorReporter.reportException(this, "wellefen.pack.lang.de_DE-4.2", e);
            Log.d("DictionaryBase", "IllegalArgumentException on: " + link.substring(start));
        }
        catch (UnsupportedEncodingException e) {
            Log.d("DictionaryBase", "UnsupportedEncodingException");
        }
        return true;
    }

    /**
     * Shows or clears the word bar for the current entry. With a title, the bar tag becomes
     * language|title, which the share, bookmark, note and speech handlers read; the speak buttons
     * follow tts_enable and the bookmark and note buttons are tinted from the database. A null
     * title clears the tag and hides the bar.
     */
    public void showWord(String title) {
        prefs.getString("mainfab_action", "null").equals("null");

        if (title != null) {
            shareBox.setTag(Constants.language + "|" + title);
            ((TextView) findViewById(R.id.aword)).setText(title);
            ImageButton speakbutton = findViewById(R.id.speakbutton);
            if (prefs.getBoolean("tts_enable", true)) {
                speakbutton.setVisibility(View.VISIBLE);
                speakbutton.setContentDescription(title);
                showSpeakButton();
            } else {
                speakbutton.setVisibility(View.INVISIBLE);
                hideSpeakButton();
            }
            shareBox.setVisibility(View.VISIBLE);
            try {
                ImageButton favbutton = findViewById(R.id.bookmarkbutton);
                // Same tints as bookmark(): yellow when set, white when not.
                if (userDb.isBookmarked((String) shareBox.getTag()))
                    favbutton.setColorFilter(-0x100);
                else
                    favbutton.setColorFilter(-1);
                ImageButton notebutton = findViewById(R.id.notebutton);
                if (notebutton != null) {
                    if (userDb.hasNote(Constants.language, title)) {
                        notebutton.setColorFilter(-0x100);
                    } else {
                        notebutton.setColorFilter(-1);
                    }
                }
            } catch (SQLiteException e) {
                Log.d("DictionaryBase", "show_sharablebox: SQLiteException", e);
            }
            if (bottomBox != null) {
                findViewById(R.id.sharebutton).setVisibility(View.VISIBLE);
                findViewById(R.id.notebutton).setVisibility(View.VISIBLE);
                // From Lollipop the bottom bar is shown directly; older versions start
                // fadeAnimator instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bottomBox.setVisibility(View.VISIBLE);
                } else if (fadeAnimator != null) {
                    fadeAnimator.start();
                }
            }
        } else {
            shareBox.setTag(null);
            ((TextView) findViewById(R.id.aword)).setText("");
            shareBox.setVisibility(View.GONE);
            if (fadeAnimator != null) {
                fadeAnimator.end();
            }
            hideSpeakButton();
            if (bottomBox != null) {
                findViewById(R.id.sharebutton).setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bottomBox.setVisibility(View.GONE);
                }
                findViewById(R.id.notebutton).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends device, display, memory, index, TTS and sensor diagnostics, one item per
     * nl-separated line, and ends with the age of the auto-backup file in seconds when that file
     * exists.
     */
    public static void appendDebugInfo(Context context, StringBuilder sb, String nl, long startupMillis, TTSEngine.TtsState state, boolean hwenabled) {
        Runtime runt = Runtime.getRuntime();
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        PackageManager pm = context.getPackageManager();
        sb.append("wellefen.pack.lang.de_DE");
        sb.append("-");
        sb.append("4.2");
        sb.append(nl);
        sb.append("Device: ");
        sb.append(android.os.Build.MANUFACTURER);
        sb.append(" ");
        sb.append(android.os.Build.MODEL);
        sb.append(nl);
        sb.append("Hardware: ");
        sb.append(android.os.Build.HARDWARE);
        sb.append(nl);
        sb.append("Android sdk: ");
        sb.append(android.os.Build.VERSION.SDK_INT);
        sb.append(nl);
        sb.append("Startup: ");
        sb.append(startupMillis);
        sb.append(" ms");
        sb.append(nl);
        sb.append("width: ");
        sb.append(dm.widthPixels);
        sb.append(", height: ");
        sb.append(dm.heightPixels);
        sb.append(nl);
        sb.append("Dpi: ");
        sb.append(dm.densityDpi);
        sb.append(nl);
        sb.append("tablet: ");
        sb.append(res.getBoolean(R.bool.is_tablet));
        sb.append(nl);
        sb.append("Locale: ");
        sb.append(Locale.getDefault().toString());
        sb.append(nl);
        sb.append("Content file open: ");
        sb.append(Dictionary.isReady());
        sb.append(nl);
        sb.append("Timestamp(c): ");
        sb.append(Dictionary.getIndexSize());
        sb.append(nl);
        sb.append("Error code: ");
        sb.append(Dictionary.errorCode);
        sb.append(nl);
        sb.append("TTS state: ");
        sb.append(state);
        sb.append(nl);
        sb.append("Current heap size: ");
        // totalMemory is the heap currently reserved, not its limit; both memory lines are in KB.
        sb.append(runt.totalMemory() / 1024);
        sb.append(" KB");
        sb.append(nl);
        sb.append("Used memory: ");
        sb.append((runt.totalMemory() - runt.freeMemory()) / 1024);
        sb.append(" KB");
        sb.append(nl);
        sb.append("Installer: ");
        sb.append(pm.getInstallerPackageName("wellefen.pack.lang.de_DE"));
        SensorManager sensman = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sb.append(nl);
        sb.append("Shake sensor available: ");
        sb.append(sensman.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null);
        sb.append(", max accel: ");
        sb.append(maxAccel);
        sb.append(nl);
        sb.append("HW acceleration: ");
        sb.append(hwenabled);
        sb.append(nl);
        sb.append("Patch file: ");
        // A patch result of 2 is reported as invalid or missing; any other value as ok.
        if (Dictionary.getPatchResult() == 2) {
            sb.append("invalid or missing");
        }
        else {
            sb.append("ok");
        }
        String dbgInfo = ActivityHelper.getDebugInfo();
        if (dbgInfo != null) {
            sb.append(nl);
            sb.append("Debug info: ");
            sb.append(dbgInfo);
        }
        // diagnostics of the auto-backup file
        File extPath = context.getExternalFilesDir(null);
        if (extPath != null) {
            File backupFile = new File(extPath, "backup.z");
            if (backupFile.exists()) {
                long diff = System.currentTimeMillis() - backupFile.lastModified();
                sb.append(nl);
                sb.append("Auto-backup file is ");
                sb.append(diff / 1000L);
                sb.append(" seconds old");
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Detects shakes: a filter tracks gravity, and the squared remaining acceleration counts as a
     * jolt above 57.7, about 7.6 m/s² before squaring. Three jolts on tablets or four on phones,
     * with quiet samples counting down, trigger the shake action, followed by a 600 ms pause.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (sensorPrimed) {
                float[] values = event.values;
                // low-pass filter to isolate the gravity component
                gravity[0] = gravity[0] * 0.8f + values[0] * 0.19999999f;
                gravity[1] = gravity[1] * 0.8f + values[1] * 0.19999999f;
                gravity[2] = gravity[2] * 0.8f + values[2] * 0.19999999f;
                float dx = values[0] - gravity[0];
                float dy = values[1] - gravity[1];
                float dz = values[2] - gravity[2];
                double accel = dx * dx + dy * dy + dz * dz;
                if (maxAccel < accel) {
                    maxAccel = accel;
                }
                long now = System.currentTimeMillis();
                // Within 600 ms of the last shake, samples still update the filter and maxAccel
                // but are not counted.
                if (now - lastShakeTime < 600L) {
                    return;
                }
                // A sample below the threshold takes one off the count, so jolts must come close
                // together to add up.
                if (accel > 57.70223617553711) {
                    shakeCount++;
                    int threshold = getResources().getBoolean(R.bool.is_tablet) ? 3 : 4;
                    if (shakeCount >= threshold) {
                        lastShakeTime = now;
                        handleShake(lastShakeTime);
                        shakeCount = 0;
                    }
                }
                else if (shakeCount > 0) {
                    shakeCount--;
                }
            }
            else {
                // The first sample seeds gravity so the filter does not start from zero and read
                // the resting gravity as a large jolt.
                float[] values = event.values;
                gravity[0] = values[0];
                gravity[1] = values[1];
                gravity[2] = values[2];
                sensorPrimed = true;
            }
        }
    }

    /**
     * when the activity is stopped, it will send pending notification messages
     */
    @Override
    protected void onStop() {
        // A ready engine is marked unchecked when the activity stops.
        if (tts.getState() == TTSEngine.TtsState.ready) {
            tts.setState(TTSEngine.TtsState.unchecked);
        }
        // check for pending promotional message
        if (pendingNotice != null) {
            showNotification(pendingNotice);
            pendingNotice = null;
        }
        else
        if (promoCheck && isOnline(this)) {
            promoCheck = false;
            String loc = Locale.getDefault().toString();
            if (!Constants.language.equals(loc)) {
                showPromotion(loc);
            }
        }
        if (pushEnabled) {
            // Called without a word, PushTask sends the end marker.
            new PushTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Stops what was started for the visible activity: the coview poller, the timed runnables,
        // speech and the shake listener; shakeSensor is cleared so onResume registers again.
        resumed = false;
        if (coviewTask != null) {
            coviewTask.cancel(true);
        }
        if (this.handler != null) {
            this.handler.removeCallbacks(initRunnable);
            this.handler.removeCallbacks(secondRunnable);
        }
        stopSpeech();
        if (shakeSensor != null) {
            SensorManager sensman = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
            sensman.unregisterListener(this);
            shakeSensor = null;
        }
        super.onPause();
    }

    @Override
    public void onTrimMemory(int level) {
        // Only logs when the UI is hidden; the superclass does the rest.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Log.i("DictionaryBase", "onTrimMemory, level: " + level);
        }
        super.onTrimMemory(level);
    }

    /**
     * Clearing ttsCommand lets the next TtsTask start and makes a task still inside checkTts skip
     * speaking.
     */
    void stopSpeech() {
        ttsCommand = null;
        try {
            tts.stopSpeaking();
            showPlayIcon();
        }
        catch (IllegalStateException e) {
            // ignored
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Audio focus is given back after every stop.
            am.abandonAudioFocus(this);
        }
    }

    /**
     * Saves the word tag and the navigation stack; onCreate restores both. The array may contain
     * null for the home page.
     */
    @Override
    protected void onSaveInstanceState(Bundle data) {
        super.onSaveInstanceState(data);
        Object tag = shareBox.getTag();
        if (tag instanceof String) {
            data.putString("word", (String) tag);
        }
        if (navStack.size() > 0) {
            data.putParcelableArray("navstack",
                    navStack.toArray(new PositionIndex[0]));
        }
    }

    /**
     * Order: close an open drawer; otherwise, with more than one stack entry, go home or pop one
     * entry according to backbutton_action; with one entry or none the activity finishes.
     */
    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        stopSpeech();
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        if ((drawer != null) && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        else if (navStack.size() > 1) {
            String bkmode = prefs.getString("backbutton_action", "previous");
            if ("home".equals(bkmode)) {
                goHome();
            }
            else {
                // Pops the current entry and shows the one below; reaching the null base shows the
                // home page.
                navStack.removeFirst();
                PositionIndex last = navStack.peek();
                if (last == null) {
                    goHome();
                } else {
                    if (searchView != null) {
                        StringBuilder title = Dictionary.getWordContent(last);
                        searchView.setQuery(title, false);
                    }
                    updateHomeIndicator(false);
                    // the word item data is used to reset the position
                    contentPager.scrollToPage(rtl ? (contentPager.getCount()-1-last.count-2) : (last.count+2), true);
                }
                // Inflected forms belong to the page left behind, so they are dropped.
                flexForms = null;
            }
        }
        else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout chosen in onCreate depends on the tablet flag, so a change rebuilds the
        // activity.
        if (tablet !=
                getResources().getBoolean(R.bool.is_tablet)) {
            scheduleRecreate();
        }
    }

    /**
     * Theme and orientation are set before super.onCreate so they apply to the first layout. Then
     * it picks the layout, loads the dictionary, restores counters and the navigation stack, sets
     * up the word list, pager, floating button and keyboard detection, and on a fresh start
     * handles the launch intent.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle state) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final int theme = getThemeIndex(prefs);
        // The light theme is chosen when the background colour is not dark.
        if (!ColorUtils.isDark(ColorUtils.colorSchemes[theme][0])) {
            setTheme(R.style.ThemeLightNoActionBar);
        }
        else {
            setTheme(R.style.ThemeNoActionBar);
        }
        String orientation = prefs.getString("orientation", "standard");
        if (orientation.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(state);
        ErrorReporter.init(this);
        rtl = (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        String pkg = getPackageName();
        needsBackground = true;
        resumed = false;
        tablet =
                getResources().getBoolean(R.bool.is_tablet);
        // On a fresh start on a tablet, persistent_search defaults to true, which selects the main
        // layout below.
        if ((state == null) && tablet && !prefs.contains("persistent_search")) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("persistent_search", true);
            ed.apply();
        }
        // Tablets and persistent search use the main layout; other devices use the drawer layout.
        if (tablet ||
                prefs.getBoolean("persistent_search", false)) {
            setContentView(R.layout.main);
        }
        else {
            setContentView(R.layout.main_drawer);
        }
        // http.keepAlive=false makes HttpURLConnection open a new connection for each request.
        System.setProperty("http.keepAlive", "false");
        backupDue = false;
        File theDir = getExternalFilesDir(null);
        if (theDir != null) {
            File backupFile = new File(theDir, "backup.z");
            if (backupFile.exists()) {
                long diff = System.currentTimeMillis() - backupFile.lastModified();
                // A backup is due when the file is missing or older than 7 days, 604,800,000 ms.
                final long WEEK_MILLIS = 1000L * 3600 * 24 * 7;
                if (diff > WEEK_MILLIS) {
                    backupDue = true;
                }
            }
            else {
                backupDue = true;
            }
        }
        Toolbar tb = findViewById(R.id.my_toolbar);
        setSupportActionBar(tb);
        // add custom icon to ActionBar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setIcon(R.drawable.ab_icon);
            actionBar.setTitle(R.string.app_name);
            actionBar.setDisplayOptions(10);
        } else {
            Log.d("DictionaryBase", "onCreate: actionBar is null");
        }
        tts = new TTSEngine(this, new SpeechProgressListener(this));
        ttsCommand = null;
        int wordCount;
        try {
            // wordCount is the page count; it is 1 when loading fails or throws, which leaves a
            // single page and no word list.
            if (Dictionary.loadDictionary(this, pkg) == Dictionary.DictStatus.loaded) {
                wordCount = Dictionary.getWordCount() + 2;     // two more entries for home & license
            }
            else {
                Log.d("DictionaryBase", "dictionary not loaded");
                wordCount = 1;
            }
        } catch (IOException iox) {
            ErrorReporter.reportException(this, pkg + "-4.2", iox);
            wordCount = 1;
        }
        pendingSearch = null;
        pendingUrl = null;
        bottomBox = findViewById(R.id.bottombox);
        shareBox = findViewById(R.id.sharablebox);
        navStack = new LinkedList<>();
        String record = prefs.getString("stats", null);
        if (record != null) {
            try {
                // Nine counters in the order onDestroy writes them; a short record throws at the
                // missing index, the exception is reported and the earlier values are kept.
                String[] stats = record.split("\\|");
                searchCount = parseIntSafe(stats[0]);
                searchOkCount = parseIntSafe(stats[1]);
                searchSuggestCount = parseIntSafe(stats[2]);
                searchRedirectCount = parseIntSafe(stats[3]);
                searchOnlineCount = parseIntSafe(stats[4]);
                startupCount = parseIntSafe(stats[5]);
                prefsOpenCount = parseIntSafe(stats[6]);
                bookmarkOpenCount = parseIntSafe(stats[7]);
                historyOpenCount = parseIntSafe(stats[8]);
            } catch (RuntimeException ex) {
                ErrorReporter.reportException(this, pkg + "-4.2", ex);
            }
        }
        else {
            searchCount = 0;
            searchOkCount = 0;
            searchSuggestCount = 0;
            searchRedirectCount = 0;
            searchOnlineCount = 0;
            startupCount = 0;
            prefsOpenCount = 0;
            bookmarkOpenCount = 0;
            historyOpenCount = 0;
        }
        // Created once per process and then shared through the static field by every instance.
        if (userDb == null) {
            userDb = new UserDatabase(this);
        }
        if (state != null) {
            String var = state.getString("word");
            if (var != null) {
                // A tag without '|' gives i = -1 and substring(0), so the whole value is used.
                int i = var.indexOf('|');
                var = var.substring(i + 1);
            }
            setupWordList(var, wordCount);
            // restore the navigation stack
            Parcelable[] data = state.getParcelableArray("navstack");
            if (data != null) {
                // Arrays.copyOf turns the Parcelable[] into a PositionIndex[], keeping order and
                // null entries.
                PositionIndex[] data2 = Arrays.copyOf(data, data.length, PositionIndex[].class);
                navStack.addAll(Arrays.asList(data2));
            }
        } else {
            setupWordList(null, wordCount);
            upgradePrefs();
            // startupCount counts fresh starts only, not restores.
            startupCount++;
            // determine if the hardware acceleration should be disabled
            boolean legacyDevice = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) &&
                    !Build.MANUFACTURER.equalsIgnoreCase("Samsung") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("Huawei") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("LGE") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("HTC") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("Motorola") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("OnePlus") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("Sony") &&
                    !Build.MANUFACTURER.equalsIgnoreCase("Google");
            // hw_disable is set on older devices below Android N except for the listed
            // manufacturers, and also after more than 8 starts with no search at all.
            boolean hwDis = (startupCount > 8) && (searchCount == 0);
            if (hwDis || legacyDevice) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("hw_disable", true);
                ed.apply();
            }
            String deflocale = Locale.getDefault().getLanguage();
            // For a Portuguese dictionary on a device in another language, tts_enable is written
            // as false when it is missing or already false.
            if (Constants.language.startsWith("pt") && !deflocale.equals("pt") &&
                    !prefs.getBoolean("tts_enable", false)) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("tts_enable", false);
                ed.apply();
            }
            // disable optional items when no known locale matches the device language
            boolean disable = true;
            for (String lang : TemplateFormatter.ALL_LOCALE_CODES) {
                if (lang.startsWith(deflocale)) {
                    disable = false;
                    break;
                }
            }
            // disabled_items is written only while unset, so a value chosen later in settings is
            // kept.
            if (disable && (prefs.getString("disabled_items", null) == null) &&
                    (Dictionary.optionals != null)) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("disabled_items", Dictionary.optionals[4]);
                ed.apply();
            }
        }
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) findViewById(R.id.smartpager);
        // The pager gets the page count and the saved state, so it can restore its position after
        // a recreate.
        contentPager = new ContentPagerAdapter(pager, wordCount, state, this);
        prefs.getString("mainfab_action", "null").equals("null");

        // The fade animator exists only before Lollipop; showWord uses it there instead of plain
        // visibility changes.
        if ((bottomBox != null) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            fadeAnimator =
                    (ValueAnimator) AnimatorInflater.loadAnimator(this, R.animator.oacc_fadeout);
            fadeAnimator.setTarget(bottomBox);
            fadeAnimator.addListener(new VisibilityAnimatorListener(this));
        }

        View anchor = findViewById(R.id.rootview);
        if (anchor == null) {
            // trying alternative layout
            anchor = findViewById(R.id.rootviewcoord);
        }
        final View anchor2 = anchor;

        // Runs on every layout pass: the keyboard counts as visible when the root view is taller
        // than the anchor by more than 150 dp, tested as heightDiff * 160 > densityDpi * 150. At
        // 480 dpi the gap must exceed 450 px.
        anchor2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int heightDiff = anchor2.getRootView().getHeight() - anchor2.getHeight();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                keyboardVisible = (heightDiff * 160 > dm.densityDpi * 150);
                // While the keyboard shows, the floating button is hidden; otherwise it is
                // inflated on first use from its stub, or found directly in layouts without one,
                // and refreshed.
                if (keyboardVisible) {
                    if (fadeAnimator != null) {
                        fadeAnimator.end();
                    }
                    if (mainFab != null) {
                        mainFab.setVisibility(View.GONE);
                    }
                }
                else if (!prefs.getString("mainfab_action", "null").equals("null")) {
                    if (mainFab == null) {
                        ViewStub stub = findViewById(R.id.mainfab_stub);
                        if (stub != null) {
                            mainFab = (FloatingActionButton) stub.inflate();
                        } else {
                            mainFab = findViewById(R.id.mainfab);
                        }
                    }
                    // The long-click menu lists the floating button actions, leaving out the
                    // camera without a back camera. The item id is the index into both resource
                    // arrays, so both arrays must list the actions in the same order.
                    mainFab.setOnLongClickListener(new View.OnLongClickListener() {
                        public boolean onLongClick(View v) {
                            // popup menu to choose the action of the main button
                            androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(DictionaryBase.this, v);
                            Menu menu = popup.getMenu();
                            final List<String> actions = Arrays.asList(getResources().getStringArray(R.array.mainfab_actions));
                            final List<String> codes = Arrays.asList(getResources().getStringArray(R.array.mainfab_codes));
                            for (int i = 0; i < actions.size(); i++) {
                                if (!codes.get(i).equals("camera") || AppUtils.hasBackCamera(DictionaryBase.this)) {
                                    menu.add(0, i, 0, actions.get(i));
                                }
                            }
                            popup.setOnMenuItemClickListener(item -> {
                                SharedPreferences.Editor ed = prefs.edit();
                                ed.putString("mainfab_action", codes.get(item.getItemId()));
                                ed.apply();
                                updateMainFab(mainFab);
                                return true;
                            });
                            popup.show();
                            return true;
                        }
                    });
                    updateMainFab(mainFab);
                }
                else if (mainFab != null) {
                    mainFab.setVisibility(View.GONE);
                }
            }
        });
        // The launch intent is handled only on a fresh start; after a restore the saved stack and
        // tag are used instead.
        if (state == null) {
            try {
                Intent theIntent = getIntent();
                handleIntent(theIntent, true);
            }
            catch (Exception ex) {
                Log.d("DictionaryBase", "Exception in onCreate", ex);
                reportError("Exception in onCreate: " + ex.getMessage());
            }
        }
    }

    /**
     * Returns 0 for null or non-numeric text instead of throwing.
     */
    private int parseIntSafe(String s) {
        int result = 0;
        try {
            result = Integer.parseInt(s);
        }
        catch (RuntimeException ignore) {
            // ignored
        }
        return result;
    }

    /**
     * Offers a dictionary for the device locale: for each code sharing up to three leading
     * characters with the locale, it stops if that app is installed or the code was already
     * promoted; otherwise the code is appended to the ';'-separated promo list and a notification
     * posted. The list starts as ";" and becomes ";fr_FR;" after one promotion, which the contains
     * check then finds.
     */
    private void showPromotion(String locale) {
        String promoted = prefs.getString("promo", ";");
        for (String code : TemplateFormatter.LOCALE_CODES) {
            if (prefixMatches(code, locale, 3)) {
                // skip if the dictionary is already installed
                for (ApplicationInfo info : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                    if (info.packageName.equals("wellefen.pack.lang." + code)) {
                        return;
                    }
                }
                // skip if already promoted
                if (promoted.contains(";" + code + ";")) {
                    return;
                }
                SharedPreferences.Editor ed = prefs.edit();
                promoted = promoted + code + ";";
                ed.putString("promo", promoted);
                ed.apply();
                String link = getString(R.string.refer_dictionary) + "." + code;
                String message = String.format(getString(R.string.prom_dict),
                        AppUtils.toLocale(code).getDisplayLanguage());
                showNotification(new PromoNotice(getString(R.string.app_name), message, null, link));
            }
        }
    }

    /**
     * Compares only up to the shorter length: ("de_DE", "de_AT", 3) compares 'd', 'e', '_' and
     * returns true, and "fr" matches "fr_FR".
     */
    private boolean prefixMatches(String first, String second, int length) {
        for (int i = 0; i < length && i < first.length() && i < second.length(); i++) {
            if (first.charAt(i) != second.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the auto-backup when due, shuts speech down, clears the page cache, saves the
     * counters in the order onCreate reads them, and compacts the user database at most once a
     * day.
     */
    @Override
    public void onDestroy() {
        if (backupDue) {
            backupHelper.autoBackup("backup.z");
        }
        if (tts != null) {
            try {
                tts.stopSpeaking();
                tts.shutdown();
            }
            catch (IllegalStateException e) {
                // ignored
            }
            ttsCommand = null;
        }
        if (contentPager != null) {
            contentPager.clearWebCache(true);
        }
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("stats", searchCount + "|" +
                searchOkCount + "|" + searchSuggestCount + "|" +
                searchRedirectCount + "|" + searchOnlineCount + "|" +
                startupCount + "|" + prefsOpenCount + "|" +
                bookmarkOpenCount + "|" + historyOpenCount);
        ed.apply();

        if (userDb != null) {
            final long DAY_MILLIS = 86400000L;
            long lastVacuum = prefs.getLong("last_vacuum", 0L);
            long now = System.currentTimeMillis();
            // last_vacuum is saved before compacting, so a compact that fails is not retried until
            // a day later.
            boolean performSync = (lastVacuum == 0L) || ((now - lastVacuum) > DAY_MILLIS);
            if (performSync) {
                try {
                    ed.putLong("last_vacuum", now);
                    ed.apply();
                    userDb.compactDatabase();
                }
                catch (SQLiteException e) {
                    // ignored
                }
            }
        }
        super.onDestroy();
    }

    /**
     * setIntent comes first because the text-processing branch reads getIntent(); reset is false
     * so the start_up choice is not applied again.
     */
    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        handleIntent(intent, false);
    }

    /**
     * Replays deferred work and restarts what onPause stopped. A pendingUrl is handled instead of
     * a pendingSearch in the same pass, so the search then waits for the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        try {
            if (needsBackground) {
                needsBackground = false;
                int theme = getThemeIndex(prefs);
                int scheme = ColorUtils.colorSchemes[theme][0];
                getWindow().getDecorView().setBackgroundColor(scheme);
            }
            if (pendingUrl != null) {
                handleLink(pendingUrl);
                pendingUrl = null;
            }
            else if (pendingSearch != null) {
                if (searchView != null) {
                    searchView.setQuery(pendingSearch.word, false);
                    // On tablets a request from outside collapses the search action view.
                    if (getResources().getBoolean(R.bool.is_tablet) && fromExternal) {
                        searchMenuItem.collapseActionView();
                    }
                }
                lookWord(pendingSearch.word, true, pendingSearch.user, false, false);
                // The replayed word becomes the coview word that CoviewTask sends next.
                coviewWord = pendingSearch.word;
                pendingSearch = null;
            }

            ImageButton camera = findViewById(R.id.camerabutton);
            if (camera != null) {
                if (AppUtils.isPackageInstalled("wellefen.plugin.ocr", getPackageManager())) {
                    camera.setVisibility(View.VISIBLE);
                }
                else {
                    camera.setVisibility(View.GONE);
                }
            }

            // The accelerometer is registered only when a shake action is configured.
            if (!prefs.getString("shake_action", "null").equals("null")) {
                SensorManager sensman = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                if (sensman != null) {
                    if (shakeSensor == null) {
                        shakeSensor = sensman.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    }
                    if (shakeSensor != null) {
                        sensman.registerListener(this, shakeSensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }
                }
                else {
                    Log.d("DictionaryBase", "null sensorManager");
                }
            }
            // Set only once, at the first resume of this instance.
            if (startupMillis == 0L) {
                startupMillis = (System.currentTimeMillis() - startTime);
            }
            if (coviewEnabled) {
                coviewTask = new CoviewTask(this);
                coviewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Patches load in the background while the dictionary is loaded and no patch has been
            // applied yet.
            if ((Dictionary.getDictStatus() == Dictionary.DictStatus.loaded) &&
                    (Dictionary.getPatchStatus() == Dictionary.PatchStatus.none)) {
                //  load the patches in a background thread
                (new DictionaryLoadTask(this)).execute();
            }
        }
        catch (Exception ex) {
            // Any failure in this block is reported and shown as a toast instead of stopping the
            // activity.
            ErrorReporter.reportException(this, "wellefen.pack.lang.de_DE-4.2", ex);
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
            Log.d("DictionaryBase", "onResume", ex);
        }
        // reset safemode flag
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("safemode", false);
        ed.apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; a grant goes to the backup helper, a refusal
        // shows a message.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            backupHelper.onPermissionGranted(requestCode);
        }
        else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_permission_denied), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs one speech command off the UI thread. ttsCommand serves as the busy flag: a task that
     * starts while another runs only replaces the command and exits. When a command ends with the
     * engine failed, onPostExecute offers TTS settings, turning speech off, or cancel.
     */
    public static final class TtsTask extends AsyncTask<TtsCommand, Void, Void> {
        private final WeakReference<DictionaryBase> activityRef;

        TtsTask(DictionaryBase activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPostExecute(Void res) {
            final DictionaryBase activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // clear the shared field
            TtsCommand command = activity.ttsCommand;
            // Cleared here so the next TtsTask can run.
            activity.ttsCommand = null;
            // A null command means speech was stopped meanwhile, so no failure dialog is shown.
            if ((command != null) && (activity.tts.getState() == TTSEngine.TtsState.failed)) {
                ArrayList<AppItem> items = new ArrayList<>();
                // tts settings
                String str = activity.getString(R.string.tts_settings_label);
                items.add(new AppItem(null, str, R.drawable.ic_forward_dir, null));
                // disable speech
                str = activity.getString(R.string.tts_disable);
                items.add(new AppItem(null, str, R.drawable.ic_forward_dir, null));
                // cancel
                str = activity.getString(android.R.string.cancel);
                items.add(new AppItem(null, str, R.drawable.ic_forward_dir, null));
                int theme = getThemeIndex(activity.prefs);
                int color = (ColorUtils.isDark(ColorUtils.colorSchemes[theme][0])) ? Color.WHITE : Color.BLACK;
                AppItemAdapter adapter = new AppItemAdapter(activity, R.layout.icon_listitem, items, color);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(R.string.tts_failure);
                // Items are in the order added: 0 opens TTS settings, 1 turns speech off, 2
                // cancels.
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            // open tts settings
                            try {
                                Intent intent = new Intent();
                                intent.setAction("com.android.settings.TTS_SETTINGS");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.d("DictionaryBase", "TTS_SETTINGS not found");
                            }
                        } else if (item == 1) {
                            // disable tts
                            SharedPreferences.Editor ed = activity.prefs.edit();
                            // Turning speech off stores tts_enable false and hides both speak
                            // buttons.
                            ed.putBoolean("tts_enable", false);
                            ed.apply();
                            ImageButton speakbutton = activity.findViewById(R.id.speakbutton);
                            if (speakbutton != null) {
                                speakbutton.setVisibility(View.GONE);
                            }
                            activity.hideSpeakButton();
                        } else {
                            // cancel
                            dialog.cancel();
                        }
                    }
                });
                builder.show();
            }
        }

        @Override
        protected Void doInBackground(TtsCommand... cmdarr) {
            final DictionaryBase activity = activityRef.get();
            if (isCancelled() || (activity == null)) {
                return null;
            }
            boolean isRunning = (activity.ttsCommand != null);
            // The field is replaced even when busy, so if the running task is still inside
            // checkTts it speaks this newer command.
            activity.ttsCommand = cmdarr[0];
            if (isRunning) {
                Log.d("DictionaryBase", "DoTTS.doInBackground, already running, exiting...");
                return null;
            }
            if (activity.ttsCommand == null) {
                Log.d("DictionaryBase", "DoTTS.doInBackground, commands[0] is null");
                return null;
            }
            // checkTts runs before the command is read again, so a command cleared by stopSpeech
            // during the check is not spoken.
            if (activity.tts.checkTts(activity.prefs)) {
                // Read once: the UI thread may clear the field meanwhile.
                final TtsCommand command = activity.ttsCommand;
                if (command != null) {
                    if (command.type == Constants.TtsCommandType.word) {
                        if (activity.tts.speak(command.text) == TextToSpeech.ERROR) {
                            Log.i("DictionaryBase", "speakword: TextToSpeech.ERROR");
                        }
                    } else if (command.type == Constants.TtsCommandType.page) {
                        // Page commands build their text through speakPageText on this background
                        // thread.
                        activity.speakPageText(command.text);
                    } else if (command.type == Constants.TtsCommandType.segment) {
                        if (activity.tts.speak(command.text) == TextToSpeech.ERROR) {
                            Log.i("DictionaryBase", "speakword: TextToSpeech.ERROR");
                        }
                    }
                    else {
                        Log.d("DictionaryBase", "DoTTS.doInBackground, unexpected tts: " + command.type);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Online lookup for a word not found locally. mode is the optional second argument: "up" for a
     * user search, "ok" when suggestions are already shown, empty otherwise; it decides how
     * failures are reported. Each request takes a new requestSeq, and onPostExecute ignores
     * replies for older ones.
     */
    private static class WikiLookupTask extends AsyncTask<String, Void, HttpResponse> {
        private final WeakReference<DictionaryBase> activityRef;
        String mode;

        WikiLookupTask(DictionaryBase activity) {
            activityRef = new WeakReference<>(activity);
            mode = "";
        }

        @Override
        protected HttpResponse doInBackground(String... wordarr) {
            final DictionaryBase activity = activityRef.get();
            if (isCancelled() || (activity == null)) {
                return null;
            }
            HttpResponse result = null;
            HttpFetcher fetcher = new HttpFetcher();
            String Lemma = Constants.language;
            final String sourceinfo = activity.getPackageName() + "-4.2";
            final String UserLang = Locale.getDefault().getLanguage();
            try {
                // The word travels as URL-safe Base64 without padding or line breaks: "Haus" gives
                // "SGF1cw".
                final String targetWord = Base64.encodeToString(wordarr[0].getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                MessageDigest md = MessageDigest.getInstance("MD5");
                // The check code is the first two bytes of an MD5 digest over the encoded word
                // between two fixed strings, encoded as three Base64 characters.
                md.update("SALT_PREFIX_PLACEHOLDER".concat(targetWord).concat("SALT_SUFFIX_PLACEHOLDER").getBytes("UTF-8"));
                final String checkcode = Base64.encodeToString(md.digest(), 0,2,Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                String baseurl = "https://dictservice.example/wikiservice.php?v=2&q=" + targetWord +
                        "&qc=" + checkcode + "&language=" + Lemma + "&s=" + sourceinfo + "&l=" + UserLang +
                        "&uid=" + activity.getAndroidId() + "&h=" + metrics.heightPixels +
                        "&w=" + metrics.widthPixels + "&al=" + Build.VERSION.SDK_INT;
                String promoDate = activity.prefs.getString("promo_date", null);
                // reason tells the service whether the index is empty or the word was simply not
                // found.
                if (Dictionary.getWordCount() == 0)
                    baseurl = baseurl.concat("&reason=emptydic");
                else
                    baseurl = baseurl.concat("&reason=notfound");
                baseurl = baseurl.concat("&time=" + Dictionary.loadTimeMs);
                if (promoDate != null)
                    baseurl = baseurl.concat("&dz=" + promoDate);
                // The previous query's duration is sent once and reset to -1; it is set again only
                // after a reply with status 200.
                if (activity.queryMillis != -1) {
                    baseurl = baseurl.concat("&qt=" + activity.queryMillis);
                }
                baseurl = baseurl.concat("&cap=wn");
                activity.queryMillis = -1;
                long startms = System.currentTimeMillis();
                // The id is incremented on the background thread; onPostExecute compares it with
                // the id carried by the reply.
                int id = ++activity.requestSeq;
                // mode is set before fetching so onPostExecute sees it even when the fetch throws.
                if (wordarr.length == 2) {
                    mode = wordarr[1];
                }
                result = fetcher.fetch(baseurl, id);
                if (result.responseCode == 200) {
                    // success
                    activity.queryMillis = (System.currentTimeMillis() - startms);
                }
            } catch (SecurityException e) {
                Log.i("DictionaryBase", "SecurityException invoking fetchURL");
            } catch (SSLHandshakeException sslx) {
                Log.d("DictionaryBase", "SSLHandshakeException: check date & time settings in the device");
            } catch (IOException iox) {
                // ignored
            } catch (NoSuchAlgorithmException nox) {
                Log.d("DictionaryBase", "NoSuchAlgorithmException");
            }
            return result;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            final DictionaryBase activity = activityRef.get();
            if (activity == null) {
                return;
            }
            final boolean userInitiated = mode.equals("up");
            final boolean isFound = mode.equals("ok");
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.INVISIBLE);
            }
            // A null result means the request failed; it is reported unless suggestions are
            // already on screen.
            if (result == null) {
                if (!isFound) {
                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.msg_not_found), Snackbar.LENGTH_SHORT).show();
                }
            }
            else if (activity.requestSeq != Math.abs(result.requestId)) {
                // the response belongs to an outdated request
            }
            else {
                if (result.responseCode == 200) {
                    // Only the text between the two marker comments is shown, and the word is
                    // taken from its first word span; a reply lacking the markers shows nothing.
                    String wikipediaBegin = "<!--YhCrAnA-->";
                    int n = result.content.indexOf(wikipediaBegin);
                    String wikipediaEnd = "<!--yHcRaNa-->";
                    int m = result.content.indexOf(wikipediaEnd);
                    if ((n != -1) && (m != -1)) {
                        StringBuilder sb = new StringBuilder(result.content.substring(n + wikipediaBegin.length(), m));
                        final String wordspan = "<span class=\"word\">";
                        n = sb.indexOf(wordspan);
                        if (n != -1) {
                            m = sb.indexOf("</span>");
                            if (m != -1) {
                                String word = sb.substring(n + wordspan.length(), m);
                                String note = null;
                                try {
                                    note = userDb.getNote(Constants.language, word);
                                } catch (SQLiteException e) {
                                    Log.d("DictionaryBase", "onPostExecute: SQLiteException", e);
                                }
                                // The online entry is handled like a local one: note appended,
                                // history updated and, when both speech settings allow it, spoken.
                                activity.contentPager.loadEntry(activity.appendNote(sb, note), false);
                                activity.updateHistory(word);
                                if (activity.prefs.getBoolean("tts_play", false) &&
                                        activity.prefs.getBoolean("tts_enable", true)) {
                                    if (activity.tts.checkTts(activity.prefs)) {
                                        activity.speakText(word, sb.toString(), note);
                                    }
                                }
                            } else {
                                Log.w("DictionaryBase", "</span> not found in received html");
                            }
                        }
                    }
                    else {
                        Log.d("DictionaryBase", "missing tags: spoofed response");
                    }
                }
                else if (!isFound) {
                    // A 404 with an HTML body shows the service's own message page; other failures
                    // show a message only for user searches and are logged otherwise.
                    if (result.responseCode == 404) {
                        if ((result.content != null) && (result.content.length() > 0) &&
                                result.mimeType.equals("text/html")) {
                            // show the message returned from the web service
                            activity.contentPager.loadHtmlBuilder(result.content, result.mimeType, result.encoding);
                        } else if (userInitiated) {
                            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.msg_not_found), Snackbar.LENGTH_SHORT).show();
                        } else {
                            Log.i("DictionaryBase", "!up: not found");
                        }
                    } else if (userInitiated) {
                        Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.msg_not_found), Snackbar.LENGTH_SHORT).show();
                    } else {
                        Log.i("DictionaryBase", "!up: rc = " + result.responseCode);
                    }
                }
            }
        }
    }

    /**
     * Saves lastword, which the "lastword" start_up choice reads, then inserts language|title with
     * the time in seconds and trims to history_size; with a size of 0 only lastword is kept.
     */
    private void updateHistory(String title) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("lastword", title);
        ed.apply();

        int historyMax = Integer.parseInt(prefs.getString("history_size", "40"));
        if (historyMax > 0) {
            // insert the current word into the history
            try {
                userDb.insertHistory(Constants.language + "|" + title, System.currentTimeMillis()/1000L);
                userDb.trimHistory(historyMax);
            }
            catch (SQLiteException e) {
                Log.d("DictionaryBase", "updateHistoryList: SQLiteException", e);
            }
        }
    }

    /**
     * A search with userSearch and scroll true, so a missing word is reported and scroll is passed
     * on to scrollToPage.
     */
    public void searchWord(final String entryText, boolean userTriggered) {
        lookWord(entryText, userTriggered, true, true, false);
    }

    /**
     * Central lookup. After the null, empty, package and diagnostic checks it tries the exact
     * word, the word without one trailing punctuation mark, its first word, special content, a
     * redirect from an inflected form and, unless the word contains '?', up to five similar words.
     * A found entry is opened and scrolled to; otherwise a word starting with a letter goes online
     * when connected, and other cases show a not-found message.
     */
    private void lookWord(String word, boolean userTriggered, boolean userSearch,
                          boolean scroll, boolean noPush) {
        if (word == null) {
            reportError("lookWord called with null pointer");
            return;
        }
        String word2 = word.trim();
        if (word2.length() == 0) return;
        // check if the application package is genuine
        if (!"wellefen.pack.lang.de_DE".equals(this.getPackageName())) {
            contentPager.loadEntry(getString(R.string.msg_corrupt_file), rtl);
            return;
        }
        else
        if ("@status@".equals(word2)) {
            StringBuilder sb = new StringBuilder(32);
            appendDebugInfo(this, sb, "<br>", startupMillis, tts.getState(), !prefs.getBoolean("hw_disable", false));
            contentPager.loadEntry(sb.toString(), false);
            return;
        }
        firstLaunch = false;
        updateHomeIndicator(false);
        if (userTriggered) {
            hideKeyboard();
        }
        // Diagnostic and internal commands use a six-character prefix ending in ':', matched by
        // its hash; the text after it is matched the same way.
        if ((word2.length() > 6) && (word2.charAt(5) == ':') &&
                (word2.substring(0, 6).hashCode() == -1424011699)) {
            // diagnostic commands
            int cmd = word2.substring(6).hashCode();
            getIntent().removeExtra("query");
            if (cmd == -892481550) {
                StringBuilder sb = new StringBuilder(32);
                appendDebugInfo(this, sb, "<br>", startupMillis, tts.getState(), !prefs.getBoolean("hw_disable", false));
                contentPager.loadEntry(sb.toString(), false);
                return;
            }
            else
            if (cmd == -94588637) {
                StringBuilder sb = new StringBuilder(32);
                appendStats(sb);
                contentPager.loadEntry(sb.toString(), false);
                return;
            }
            else
            if (cmd == 1789464955) {
                userDb.compactDatabase();
                StringBuilder sb = new StringBuilder(32);
                appendDbInfo(sb, "<br>");
                contentPager.loadEntry(sb.toString(), false);
                return;
            }
            else
            if (cmd == 1989861112) {
                StringBuilder sb = new StringBuilder(32);
                appendPrefs(sb, "<br>", prefs);
                contentPager.loadEntry(sb.toString(), false);
                return;
            }
        }
        // When handleInternalCommand returns false, the text continues as an ordinary search.
        if ((word2.length() > 6) && (word2.charAt(5) == ':') &&
                (word2.substring(0, 6).hashCode() == -1335741369) && handleInternalCommand(word2)) {
            return;
        }
        stopSpeech();
        if (searchText != null) {
            searchText.dismissDropDown();
        }
        // Counts every search that reaches the index, including ones later not found.
        searchCount++;
        flexForms = null;
        boolean suggestionsShown = false;
        if (Dictionary.getWordCount() > 0) {
            try {
                System.currentTimeMillis();
                PositionIndex theDirectEntry = Dictionary.lookupWord(word2, this);
                if (theDirectEntry == null) {
                    // retry without a trailing punctuation mark
                    int idx = word2.length() - 1;
                    // Only one trailing mark from ",.:;!-" is removed: "Haus!" retries as "Haus",
                    // "Haus!!" as "Haus!". A single character is never shortened.
                    if ((idx > 0) && (",.:;!-".indexOf(word2.charAt(idx)) != -1)) {
                        String theWord = word2.substring(0, idx);
                        theDirectEntry = Dictionary.lookupWord(theWord, this);
                        if (theDirectEntry != null) {
                            word2 = theWord;
                        }
                    }
                    if (theDirectEntry == null) {
                        // retry with the first word only
                        idx = word2.indexOf(' ');
                        if (idx != -1) {
                            String firstWord = word2.substring(0, idx);
                            theDirectEntry = Dictionary.lookupWord(firstWord, this);
                            if (theDirectEntry != null) {
                                word2 = firstWord;
                            }
                        }
                    }
                    if (theDirectEntry == null) {
                        // the entry may be a special topic
                        String expandLabel = prefs.getBoolean("expandall", false) ? null
                                : getString(R.string.w_expand);
                        // Special content is looked up with the expand label unless expandall is
                        // on, in which case null is passed.
                        StringBuilder sb = Dictionary.getSpecialContent(word2, this, true, expandLabel, prefs,
                                getResources().getBoolean(R.bool.is_tablet), getString(R.string.msg_credits));
                        if (sb != null) {
                            String note;
                            try {
                                note = userDb.getNote(Constants.language, word2);
                            } catch (SQLiteException e) {
                                Log.d("DictionaryBase", "lookWord: SQLiteException", e);
                                note = null;
                            }
                            contentPager.loadEntry(appendNote(sb, note), false);
                            openEntry(word2, null, false);
                            showWord(word2);
                            if (prefs.getBoolean("tts_play", false)
                                    && prefs.getBoolean("tts_enable", true)
                                    && tts.checkTts(prefs)) {
                                speakText(word2, sb.toString(), note);
                            }
                            return;
                        }
                    }
                }
                if (theDirectEntry == null) {
                    // check if it is an inflected form redirected to its entries
                    SearchResult redirect = Dictionary.getRedirect(word2);
                    if (redirect != null) {
                        // The first redirect target becomes the entry; flexForms holds the typed
                        // form followed by every target word, for example ["ging", "gehen"].
                        theDirectEntry = Dictionary.getWordAt(redirect.path[0]);
                        searchRedirectCount++;
                        StringBuilder sb2 = new StringBuilder();
                        flexForms = new String[redirect.path.length + 1];
                        flexForms[0] = redirect.text.toString();
                        for (int i = 0; i < redirect.path.length; i++) {
                            flexForms[i + 1] = Dictionary.getWordContentById(redirect.path[i]).toString();
                            if (i > 0) {
                                sb2.append(", ");
                            }
                            sb2.append(flexForms[i + 1]);
                        }
                        Snackbar.make(findViewById(android.R.id.content), redirect.text + ": " +
                                getString(R.string.flex_form) + "(" + sb2 + ")" , Snackbar.LENGTH_SHORT).show();
                    }
                    if ((theDirectEntry == null) && !word2.contains("?")) {
                        // Similar words come back as one '|'-separated string; each becomes a wi:
                        // link that handleLink looks up when tapped.
                        StringBuilder sb3 = Dictionary.getSimilarWordsCursor(word2, 5, null);
                        if ((sb3 != null) && (sb3.length() > 0)) {    // found similar words
                            searchSuggestCount++;
                            String[] all = sb3.toString().split("\\|");
                            StringBuilder sb5 = new StringBuilder();
                            sb5.append("<i>");
                            sb5.append(getString(R.string.msg_not_found_retry));
                            sb5.append("</i><ul>");
                            for (String look : all) {
                                sb5.append("<li style='line-height:2'><a href='");
                                sb5.append("wi:");
                                sb5.append(URLEncoder.encode(look, "UTF-8"));
                                sb5.append("'>");
                                sb5.append(look);
                                sb5.append("</a></li>");
                            }
                            contentPager.loadEntry(sb5 + "</ul>", rtl);
                            suggestionsShown = true;
                        }
                    }
                }
                else {
                    searchOkCount++;
                    // promoCheck is set on the 29th successful search and every 200 after it: 29,
                    // 229, 429.
                    if (searchOkCount % 200 == 29) {
                        promoCheck = true;
                    }
                }
                if (theDirectEntry != null) {
                    openEntry(Dictionary.getWordContent(theDirectEntry).toString(), theDirectEntry, noPush);
                    // pos is fixed now; the scroll itself is posted through the pager rather than
                    // done here.
                    final int pos = (rtl ? contentPager.getCount()-1-theDirectEntry.count-2 : theDirectEntry.count+2);
                    contentPager.postToPager(new Runnable() {
                        public void run() {
                            contentPager.scrollToPage(pos, scroll);
                        }
                    });
                    // show the entry selected in the word list
                    ListView theListView = findViewById(R.id.listWords);
                    if ((theListView != null) && theListView.isEnabled()) {
                        // The word list, when shown, selects the same row, since count is the
                        // word's position.
                        theListView.setSelection(theDirectEntry.count);
                    }
                    return;
                }
            }
            catch (UnsupportedEncodingException e) {
                // proceed with the online search
            }
            catch (CharacterCodingException ex) {
                // A CharacterCodingException from the lookup shows a wrong-input message naming
                // the expected language.
                contentPager.loadEntry("<i>" + String.format(getString(R.string.msg_wrong_input),
                        getString(R.string.word_lang)) + "</i>", rtl);
                return;
            }
        }
        // Only text starting with a letter goes online, so "123" never does, and only when a
        // connection is reported.
        if (Character.isLetter(word2.charAt(0)) && isOnline(this)) {
            searchOnlineCount++;
            // With suggestions on screen the query uses mode "ok", so failures stay quiet; a user
            // search uses "up"; other searches pass no mode.
            if (suggestionsShown) {
                showProgress(true);
                new WikiLookupTask(this).execute(word2, "ok");
            }
            else if (userSearch) {
                showProgress(true);
                new WikiLookupTask(this).execute(word2, "up");
            }
            else {
                showProgress(true);
                new WikiLookupTask(this).execute(word2);
            }
        }
        else if (!suggestionsShown) {
            // Offline: a user search gets a snackbar when the index has words, or the
            // missing-content page when it is empty; other searches get a not-found page naming
            // the word.
            if (userSearch) {
                if (Dictionary.getWordCount() > 0)
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_not_found), Snackbar.LENGTH_SHORT).show();
                else
                    contentPager.loadEntry("<i>" + getString(R.string.msg_missing_offline) + "</i>", rtl);
            }
            else {
                contentPager.loadEntry("<i>" + String.format(getString(R.string.msg_not_found_plain), word2) + "</i>", rtl);
            }
        }
    }

    /**
     * Welcome dialog shown by upgradePrefs on the first launch; its single button only closes it.
     */
    public static class FirstRunDialog extends androidx.appcompat.app.AppCompatDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View theView = inflater.inflate(R.layout.firsttime, null, false);
            TextView tv = theView.findViewById(R.id.first_time_info);
            tv.setText(getString(R.string.first_time));
            tv.setTextColor(tv.getTextColors().getDefaultColor()); // reset
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.icon);
            builder.setTitle(getString(R.string.app_name) + " 4.2");
            builder.setView(theView);
            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener()
            { public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
            }});
            return builder.create();
        }
    }

    /**
     * Offers to get a missing dictionary; word and language code travel in the fragment arguments,
     * so they survive the fragment being recreated.
     */
    public static class DownloadDictDialog extends androidx.appcompat.app.AppCompatDialogFragment {

        public DownloadDictDialog setWordAndLang(String word, String langcode) {
            Bundle bundle = new Bundle();
            bundle.putString("word", word);
            bundle.putString("langcode", langcode);
            setArguments(bundle);
            return this;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View theView = inflater.inflate(R.layout.download_dict, null, false);
            String word = getArguments().getString("word");
            String langcode = getArguments().getString("langcode");
            TextView info = theView.findViewById(R.id.download_dict_txt);
            info.setText(String.format(getString(R.string.download_dict_info), word,
                AppUtils.toLocale(langcode).getDisplayLanguage()));
            String dest = getString(R.string.refer_dictionary) + "." + langcode;
            String linkText = "Google Play";
            // On one manufacturer's devices the link and label point to that vendor's store
            // instead.
            if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                dest = getString(R.string.amazon_refer_dictionary) + "." + langcode;
                linkText = "Amazon Store";
            }
            final String dest2 = dest;
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.icon);
            builder.setTitle(getString(R.string.app_name) + " 4.2");
            builder.setView(theView);
            builder.setPositiveButton(linkText, new DialogInterface.OnClickListener()
            { public void onClick(final DialogInterface dialog, int id) {
                // The positive button opens the store page for the language code; a missing
                // handler is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dest2));
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    Log.d("DictionaryBase", "ActivityNotFoundException: " + e.getMessage());
                }
            }});
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            { public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
            }});
            return builder.create();
        }
    }

    /**
     * Holds the single text view of a grid cell.
     */
    class LetterHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LetterHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
        }
    }

    /**
     * Adapter for the letter grid: on phones a tap opens ShowList for that letter with request
     * code 10; on tablets it opens the first entry for the letter and scrolls to it.
     */
    class LetterAdapter extends RecyclerView.Adapter<LetterHolder> {

        private char[] letters;

        public LetterAdapter(char[] countries) {
            letters = countries;
        }

        @Override
        public void onBindViewHolder(LetterHolder holder, int position) {
            // Positions are already limited by getItemCount, so the check only guards against a
            // stale index.
            if (position < letters.length) {
                final String letter = Character.toString(letters[position]);
                holder.textView.setText(letter);
                holder.textView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (!tablet) {
                                final Intent intent = new Intent(getBaseContext(), ShowList.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("typelist", 3);
                                intent.putExtra("initial", letter);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    // The full letter set goes along only from KitKat on.
                                    intent.putExtra("keyset", letters);
                                }
                                intent.putExtra("title", getString(R.string.words_index));
                                startActivityForResult(intent, 10);
                            }
                            else {
                                PositionIndex entry = Dictionary.lookup(letter);
                                if (entry != null) {
                                    CharSequence title = Dictionary.getWordContent(entry);
                                    if (searchView != null) {
                                        searchView.setQuery(title, false);
                                    }
                                    updateHomeIndicator(false);
                                    openEntry(title.toString(), entry, false);
                                    contentPager.scrollToPage(rtl ? (contentPager.getCount()-1-entry.count-2) : (entry.count+2), true);
                                }
                            }
                        }
                    });
            }
        }

        @Override
        public LetterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.abcd_item, parent, false);
            return new LetterHolder(view);
        }

        @Override
        public int getItemCount() {
            return letters.length;
        }
    }

    // promotional message shown as a notification
    class PromoNotice {
        final String title, body, messageId, link;
        public PromoNotice(String title, String body, String messageId, String link) {
            this.title = title;
            this.body = body;
            this.messageId = messageId;
            this.link = link;
        }
    }

    /**
     * Polls the coview service until cancelled in onPause. Each request sends coviewWord when set;
     * a 200 reply carrying the latest id becomes the new coviewWord and is looked up on the UI
     * thread with scroll and noPush set, so it is not reported back through PushTask.
     */
    private static class CoviewTask extends AsyncTask<String, String, Void> {
        private final WeakReference<DictionaryBase> activityRef;

        CoviewTask(DictionaryBase activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(String... wordarr) {
            final DictionaryBase activity = activityRef.get();
            if (!isCancelled() && (activity != null)) {
                HttpFetcher fetcher = new HttpFetcher();
                String sourceinfo = activity.getPackageName() + "-4.2";
                try {
                    while (!isCancelled()) {
                        String baseurl;
                        if (coviewWord != null) {
                            baseurl = "https://dictservice.example/coview.php?word=" +
                                    URLEncoder.encode(coviewWord, "UTF-8") + "&s=" + sourceinfo +
                                    "&uid=" + activity.getAndroidId() + "&al=" + Build.VERSION.SDK_INT;

                        } else {
                            baseurl = "https://dictservice.example/coview.php?s=" + sourceinfo +
                                    "&uid=" + activity.getAndroidId() + "&al=" + Build.VERSION.SDK_INT;
                        }
                        HttpResponse result;
                        // Each request increments coviewSeq, so only the reply to the newest
                        // request matches below.
                        result = fetcher.fetch(baseurl, ++activity.coviewSeq);
                        if ((activity.coviewSeq == result.requestId) && (result.responseCode == 200)) {
                            coviewWord = result.content.toString();
                            publishProgress(coviewWord);
                        }
                    }
                } catch (SecurityException e) {
                    Log.i("DictionaryBase", "DoCoview.doInBackground: SecurityException invoking fetchURL");
                } catch (IOException iox) {
                    Log.i("DictionaryBase", "DoCoview.doInBackground: IOException invoking fetchURL");
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            final DictionaryBase activity = activityRef.get();
            if (isCancelled() || (activity == null)) {
                return;
            }
            // Lookups from the coview service are neither user-triggered nor user searches, so a
            // missing word does not show a snackbar.
            activity.lookWord(values[0], false, false, true, true);
        }
    }

    /**
     * Reports a word, or with no argument the end marker, to the push service; the reply is not
     * used.
     */
    private static class PushTask extends AsyncTask<String, Void, HttpResponse> {
        private final WeakReference<DictionaryBase> activityRef;

        PushTask(DictionaryBase activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... wordarr) {
            final DictionaryBase activity = activityRef.get();
            if (!isCancelled() && (activity != null)) {
                HttpFetcher fetcher = new HttpFetcher();
                HttpResponse result = null;
                String sourceinfo = activity.getPackageName() + "-4.2";
                try {
                    String baseurl;
                    if (wordarr.length > 0) {
                        // pass the last looked-up word
                        baseurl = "https://dictservice.example/push.php?word=" +
                                URLEncoder.encode(wordarr[0], "UTF-8") + "&s=" + sourceinfo +
                                "&uid=" + activity.getAndroidId() + "&al=" + Build.VERSION.SDK_INT;
                    } else {
                        // end marker
                        baseurl = "https://dictservice.example/push.php?lifetime=0&s=" + sourceinfo +
                                "&uid=" + activity.getAndroidId() + "&al=" + Build.VERSION.SDK_INT;
                    }
                    // Request id 0 is passed because no reply is matched against a sequence here.
                    result = fetcher.fetch(baseurl, 0);
                } catch (SecurityException e) {
                    Log.i("DictionaryBase", "SecurityException invoking fetchURL");
                } catch (IOException iox) {
                    Log.i("DictionaryBase", "IOException invoking fetchURL");
                }
                return result;
            }
            return null;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
        }
    }

    /**
     * Loads dictionary patches on a background thread; onResume starts it while the patch status
     * is none.
     */
    private static class DictionaryLoadTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<DictionaryBase> activityRef;

        DictionaryLoadTask(DictionaryBase activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... v) {
            final DictionaryBase activity = activityRef.get();
            if (!isCancelled() && (activity != null)) {
                System.currentTimeMillis();
                Dictionary.loadPatches(activity);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
        }
    }
}
