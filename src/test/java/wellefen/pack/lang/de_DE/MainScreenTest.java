/*
 * Robolectric tests drive the German dictionary's main activity, DictionaryView, from start-up
 * through search, paging, links, menus, backup and notifications. Each test loads the test
 * dictionary through DictionaryTest and starts the activity with an intent, then drains the main
 * looper so posted work finishes before it asserts. The helpers read the screen's state: pages
 * gathers the HTML each WebView last loaded, shownWord maps the pager position back to a
 * dictionary word, and next pops the activity the shadow last recorded as started. Dictionary and
 * DictionaryBase.userDb are reached through their classes, so a test must load or unload the
 * dictionary before it starts the activity.
 */
package wellefen.pack.lang.de_DE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import dictionary.Dictionary;
import dictionary.DictionaryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Robolectric runner runs these tests on the JVM against shadowed Android classes, so views,
 * looper, package manager and system services are simulated.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * setup() takes the activity through creation, start and resume. The main looper is then idled
     * so that work posted during start-up has run before the caller inspects the screen.
     */
    private static DictionaryView start(Intent intent) {
        // The intent passed here becomes the activity's launch intent, which is how tests choose
        // between a plain start and an incoming lookup.
        DictionaryView activity = Robolectric.buildActivity(DictionaryView.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * The dictionary is loaded into the application before the activity is built, so the activity
     * finds it ready at start-up. ACTION_MAIN stands for a plain launch with no word to look up.
     */
    private static DictionaryView startLoaded() throws Exception {
        DictionaryTest.load(RuntimeEnvironment.getApplication());
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** The HTML of every page the pager holds. */
    static String pages(View view) {
        // The text is collected depth-first in child order. A WebView contributes only data it got
        // through loadDataWithBaseURL, and views that are neither WebView nor ViewGroup contribute
        // nothing.
        StringBuilder html = new StringBuilder();
        if (view instanceof WebView) {
            // A WebView that was never given data has no last load recorded, so it is skipped
            // rather than dereferenced.
            if (shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
                html.append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) html.append(pages(((ViewGroup) view).getChildAt(i)));
        }
        return html.toString();
    }

    @Test
    public void startShowsErrorPageWhileLicenceCheckRefuses() throws Exception {
        // The dictionary is unloaded so the activity starts with none and must take its error
        // path.
        DictionaryTest.unload();
        // The launcher intent is taken from the package manager for this package, so the start
        // looks like one from the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("wellefen.pack.lang.de_DE");
        DictionaryView activity = start(launch);
        assertNotNull(activity.findViewById(R.id.my_toolbar));
        // The error code left by the failed load must also be printed on a page of the pager, as
        // the next assertion checks.
        assertEquals(115, Dictionary.errorCode);
        assertTrue(pages(activity.findViewById(R.id.smartpager)).contains("115"));
    }

    /**
     * The second argument is always true here. Idling afterwards lets the pager move to the new
     * page before anything is read.
     */
    private static void search(DictionaryView activity, String word) {
        activity.searchWord(word, true);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Word pages are assumed to start at pager position 2 and to follow dictionary word order, so
     * the current position minus two is a word index. For example, position 17 reads word 15,
     * while positions 0 and 1 are not word pages.
     */
    static String shownWord(DictionaryView activity) {
        return Dictionary.getWordContent(Dictionary.getWordAt(activity.contentPager.currentPage() - 2)).toString();
    }

    @Test
    public void firstStartShowsHomeLetterGridAndWelcome() throws Exception {
        DictionaryView activity = startLoaded();
        // Page 0 is the home page the activity opens on when no word was requested.
        assertEquals(0, activity.contentPager.currentPage());
        assertNotNull(activity.findViewById(R.id.favorites));
        // The grid is built against a fresh FrameLayout, outside the activity's own layout, only
        // to count the letters its adapter offers.
        androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView)
                activity.createLetterGrid(activity, new android.widget.FrameLayout(activity), Dictionary.getWordChars());
        // The test dictionary's words begin with these twelve letters, so the grid below must
        // offer exactly twelve cells.
        assertEquals("ABFGHKLMSTWZ", new String(Dictionary.getWordChars()).toUpperCase());
        assertEquals(12, grid.getAdapter().getItemCount());
        // A fragment tagged "first" shows on the first start with a loaded dictionary.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("first"));
    }

    @Test
    public void searchShowsEntriesFormsAndSuggestions() throws Exception {
        DictionaryView activity = startLoaded();
        search(activity, "Haus");
        // The entry shows the inflected form "des Hauses", and the lookup is stored in history
        // under the key "de_DE|Haus", with the locale prefixed to the word.
        assertEquals("Haus", shownWord(activity));
        assertTrue(pages(activity.findViewById(R.id.smartpager)).contains("des Hauses"));
        assertTrue(DictionaryBase.userDb.historyContains("de_DE|Haus"));

        // An inflected form leads to its headword: "Bücher" shows the entry for "Buch", and
        // flexForms keeps the form that was typed.
        search(activity, "Bücher");
        assertEquals("Buch", shownWord(activity));
        assertEquals("Bücher", activity.flexForms[0]);

        // A word the dictionary lacks yields a page of suggestions whose links use the wi: scheme,
        // here one pointing at "Haus".
        search(activity, "Hauss");
        assertTrue(pages(activity.findViewById(R.id.smartpager)).contains("href='wi:Haus'"));

        // A query made only of spaces must leave the pager where it was.
        int page = activity.contentPager.currentPage();
        search(activity, "  ");
        assertEquals(page, activity.contentPager.currentPage());

        // The cursor needs "_id" for CursorAdapter and "suggest_text_1" for the column the adapter
        // shows. Row 0 holds "Katze".
        android.database.MatrixCursor suggestions = new android.database.MatrixCursor(new String[] {"_id", "suggest_text_1"});
        suggestions.addRow(new Object[] {22, "Katze"});
        activity.searchView.setSuggestionsAdapter(new androidx.cursoradapter.widget.SimpleCursorAdapter(activity,
                android.R.layout.simple_list_item_1, suggestions, new String[] {"suggest_text_1"}, new int[] {android.R.id.text1}, 0));
        // Clicking suggestion 0 puts its text into the search field. The cursor must remain open
        // afterwards, because the adapter still holds it.
        new SuggestionClickListener(activity, activity.searchView).onSuggestionClick(0);
        ShadowLooper.idleMainLooper();
        assertEquals("Katze", activity.searchView.getQuery().toString());
        assertTrue(!suggestions.isClosed());
    }

    @Test
    public void pagesWalkBackAndForward() throws Exception {
        DictionaryView activity = startLoaded();
        search(activity, "Haus");
        // Forward from "Haus" gives "Hund", and two steps back from there give "groß", so in the
        // dictionary's order "groß" comes just before "Haus" and "Hund" just after it.
        activity.fwdpage(null);
        ShadowLooper.idleMainLooper();
        assertEquals("Hund", shownWord(activity));
        activity.backpage(null);
        activity.backpage(null);
        ShadowLooper.idleMainLooper();
        assertEquals("groß", shownWord(activity));

        search(activity, "Zug");
        // Back retraces searches, not paging: after searching "Zug" it returns to "Haus" rather
        // than to "groß", and a second back returns to the home page.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("Haus", shownWord(activity));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.contentPager.currentPage());

        androidx.recyclerview.widget.RecyclerView grid = activity.createLetterGrid(activity,
                new android.widget.FrameLayout(activity), Dictionary.getWordChars());
        // Measuring and laying out the grid gives it a size, so its adapter can create and bind
        // cells as it would on screen.
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        androidx.recyclerview.widget.RecyclerView.ViewHolder letter = grid.getAdapter().createViewHolder(grid, 0);
        // Position 5 of "ABFGHKLMSTWZ" is K, counting A=0, B=1, F=2, G=3, H=4, K=5. Clicking that
        // cell must open ShowList with the initial in lower case.
        grid.getAdapter().bindViewHolder(letter, 5);
        letter.itemView.performClick();
        Intent list = next(activity);
        assertEquals(ShowList.class.getName(), list.getComponent().getClassName());
        assertEquals("k", list.getStringExtra("initial"));
    }

    @Test
    public void entryActionsBookmarkShareSpeakAndNote() throws Exception {
        DictionaryView activity = startLoaded();
        search(activity, "Katze");
        // bookmark toggles: the first call adds "de_DE|Katze" and the second removes it.
        activity.bookmark(null);
        assertTrue(DictionaryBase.userDb.isBookmarked("de_DE|Katze"));
        activity.bookmark(null);
        assertTrue(!DictionaryBase.userDb.isBookmarked("de_DE|Katze"));

        activity.sharepage(null);
        // Sharing starts a chooser, and the real ACTION_SEND intent travels inside it as
        // EXTRA_INTENT. Its text holds the definition and the example joined by a newline.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("kleines Haustier, das miaut\nDie Katze schläft"));

        // The note editor receives the headword in the "word" extra.
        activity.editnote(null);
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditNote.class.getName(), note.getComponent().getClassName());
        assertEquals("Katze", note.getStringExtra("word"));
    }

    @Test
    public void speakButtonReachesTextToSpeech() throws Exception {
        // AsyncTask work now runs inline on the calling thread, so speech prepared in the
        // background finishes before the assertions.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // German is registered as available, so the activity's TextToSpeech can accept the
        // language once initialised.
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.GERMAN);
        DictionaryView activity = startLoaded();
        org.robolectric.shadows.ShadowTextToSpeech shadowTts = shadowOf(lastTts());
        // The shadow never calls the init listener itself, so the test reports success by hand
        // before anything is spoken.
        shadowTts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        search(activity, "Katze");
        activity.speakword(null);
        ShadowLooper.idleMainLooper();
        assertEquals("Katze", shadowTts.getLastSpokenText());
        // Speaking the page sends its text sentence by sentence. Each piece ends with a full stop,
        // even the definition, which the shared text carried without one.
        activity.speakpage(null);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowTts.getSpokenTextList().toString(), shadowTts.getSpokenTextList()
                .containsAll(java.util.Arrays.asList("kleines Haustier, das miaut.", "Die Katze schläft auf dem Tisch.")));
    }

    /**
     * This returns the TextToSpeech instance created last, which is the one the activity made
     * while starting.
     */
    static android.speech.tts.TextToSpeech lastTts() {
        return org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    /**
     * Each call consumes one recorded start. It returns null when nothing further was started, and
     * the conj: check relies on that.
     */
    private static Intent next(DictionaryView activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksInEntriesDoWhatTheyName() throws Exception {
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.GERMAN);
        DictionaryView activity = startLoaded();
        shadowOf(lastTts()).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);

        // A conj: link names the language, then the lemma, then a URL-encoded modifier. The lemma
        // and the decoded modifier are passed to MainConjugator.
        activity.handleLink("conj://de/spielen/Deutsch+Verb+regelm%C3%A4%C3%9Fig%7Cspiel%7C%7C%7Ce%7C%7Cgespielt");
        Intent conj = next(activity);
        assertEquals(MainConjugator.class.getName(), conj.getComponent().getClassName());
        assertEquals("spielen", conj.getStringExtra("lemma"));
        assertEquals("Deutsch Verb regelmäßig|spiel|||e||gespielt", conj.getStringExtra("modifier"));
        // Without a modifier segment the link starts no activity.
        activity.handleLink("conj://de/spielen");
        assertEquals(null, next(activity));

        activity.handleLink("wi:Hund");
        ShadowLooper.idleMainLooper();
        assertEquals("Hund", shownWord(activity));

        // A prefix: link shows a word that begins with the prefix, here "Stadt" for "Sta".
        activity.handleLink("prefix:Sta");
        ShadowLooper.idleMainLooper();
        assertEquals("Stadt", shownWord(activity));

        // The tts: payload is URL-decoded before it is spoken, so "%20" reaches the engine as a
        // space.
        activity.handleLink("tts:Guten%20Tag");
        assertEquals("Guten Tag", shadowOf(lastTts()).getLastSpokenText());

        // The help: payload is decoded too, so "%23" arrives as "#" in the "help" extra.
        activity.handleLink("help:dict%23history");
        assertEquals("dict#history", next(activity).getStringExtra("help"));

        activity.handleLink("action:history");
        assertEquals(SelectHistory.class.getName(), next(activity).getComponent().getClassName());

        // A wikt: link for another language opens the fragment tagged "download_dict" instead of
        // showing a word.
        activity.handleLink("wikt://en/house");
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("download_dict"));

        // A plain web link is handed to another app through ACTION_VIEW.
        activity.handleLink("https://de.wiktionary.org/wiki/Haus");
        assertEquals(Intent.ACTION_VIEW, next(activity).getAction());
    }

    @Test
    public void incomingIntentsLookTheWordUp() throws Exception {
        // The dictionary is loaded once, and every start below builds a fresh activity from a
        // different kind of incoming intent.
        DictionaryTest.load(RuntimeEnvironment.getApplication());
        // The content URI ends in a numeric id, and id 13 must show "Haus".
        Intent view = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("content://wellefen.pack.lang.de_DE.DictionaryProvider/dictionary/13"));
        assertEquals("Haus", shownWord(start(view)));

        // Shared text is trimmed and cut at the first comma, so "  Baum, Blume" looks up only
        // "Baum".
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "  Baum, Blume");
        assertEquals("Baum", shownWord(start(send)));

        Intent process = new Intent(Intent.ACTION_PROCESS_TEXT).putExtra(Intent.EXTRA_PROCESS_TEXT, "Zug");
        assertEquals("Zug", shownWord(start(process)));

        // The search query goes through the same form lookup as typed text, so "Wörter" shows
        // "Wort".
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "Wörter");
        assertEquals("Wort", shownWord(start(search)));

        // A custom action whose query comes in the "EXTRA_QUERY" extra is also understood as a
        // lookup.
        Intent colordict = new Intent("colordict.intent.action.SEARCH").putExtra("EXTRA_QUERY", "Zeit");
        assertEquals("Zeit", shownWord(start(colordict)));

        // For a web link to an entry, the word is taken from the end of the URL path.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://de.wiktionary.org/wiki/Katze"));
        assertEquals("Katze", shownWord(start(link)));
    }

    /**
     * These are the default shared preferences of the same application the activity uses, so
     * values written before start-up reach it.
     */
    private static android.content.SharedPreferences prefs() {
        return androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void floatingButtonAndShakeRunTheirActions() throws Exception {
        // The actions are stored before the activity starts: the floating button opens favourites
        // and a shake opens history.
        prefs().edit().putString("mainfab_action", "favorites").putString("shake_action", "history").apply();
        DictionaryView activity = startLoaded();
        View fab = activity.findViewById(R.id.mainfab);
        assertNotNull(fab);
        fab.performClick();
        assertEquals(SelectBookmarks.class.getName(), next(activity).getComponent().getClassName());

        android.widget.ListView choices = fabMenu(activity, fab);
        // Menu item ids are positions in the mainfab_codes array, so the loop below looks for the
        // row whose id is the position of "notes".
        int notes = java.util.Arrays.asList(activity.getResources().getStringArray(R.array.mainfab_codes)).indexOf("notes");
        int row = 0;
        while (((android.view.MenuItem) choices.getAdapter().getItem(row)).getItemId() != notes) row++;
        // Choosing a menu row stores its code as the button's action and rebinds the button
        // straight away, as the next click shows.
        choices.performItemClick(choices.getAdapter().getView(row, null, choices), row, row);
        assertEquals("notes", prefs().getString("mainfab_action", null));
        fab.performClick();
        assertEquals(SelectNotes.class.getName(), next(activity).getComponent().getClassName());

        // The first reading, at rest with gravity on z, gives a starting point. The four readings
        // that follow jolt x between +30 and -30, which must count as a shake and start history.
        android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        activity.onSensorChanged(org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        for (int i = 0; i < 4; i++) {
            float jolt = i % 2 == 0 ? 30f : -30f;
            activity.onSensorChanged(org.robolectric.shadows.SensorEventBuilder.newBuilder(accelerometer, new float[] {jolt, 0, 9.8f}).build());
        }
        assertEquals(SelectHistory.class.getName(), next(activity).getComponent().getClassName());

        // every code that the menu offers but "Keine" gives the button a face and keeps it
        String[] codes = activity.getResources().getStringArray(R.array.mainfab_codes);
        for (int choice = 0; choice < choices.getAdapter().getCount(); choice++) {
            android.widget.ListView menu = fabMenu(activity, fab);
            int code = ((android.view.MenuItem) menu.getAdapter().getItem(choice)).getItemId();
            if (codes[code].equals("null")) continue;
            menu.performItemClick(menu.getAdapter().getView(choice, null, menu), choice, choice);
            // Idling one second of looper time also runs work posted with a delay, so the button's
            // state has settled before its visibility is read.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals(codes[code], View.VISIBLE, fab.getVisibility());
        }
    }

    /** Long-presses the floating button and gives the list of its menu. */
    private static android.widget.ListView fabMenu(DictionaryView activity, View fab) {
        fab.performLongClick();
        ShadowLooper.idleMainLooper();
        android.view.WindowManager windows = (android.view.WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);
        java.util.List<View> shown = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews();
        return SettingsTest.find(shown.get(shown.size() - 1), android.widget.ListView.class);
    }

    @Test
    public void voiceAndTextRecognitionResultsAreSearched() throws Exception {
        DictionaryView activity = startLoaded();
        // Voice search starts the recogniser. Its first candidate, "Garten", comes back as a new
        // ACTION_SEARCH intent rather than as a lookup inside the activity.
        activity.startVoiceSearch();
        Intent speech = next(activity);
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Intent heard = new Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS,
                new java.util.ArrayList<>(java.util.Arrays.asList("Garten", "Karten")));
        shadowOf(activity).receiveResult(speech, android.app.Activity.RESULT_OK, heard);
        Intent search = next(activity);
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("Garten", search.getStringExtra(android.app.SearchManager.QUERY));

        // The camera capture uses a custom action. The text it returns in the "text" extra is
        // relaunched as a search query, just as a voice result is.
        activity.startCamera(null);
        Intent capture = next(activity);
        assertEquals("wellefen.intent.action.CAPTURE", capture.getAction());
        shadowOf(activity).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent().putExtra("text", "Blume"));
        assertEquals("Blume", next(activity).getStringExtra(android.app.SearchManager.QUERY));
    }

    @Test
    public void textSelectionMenuSearchesCopiesSharesAndSpeaks() throws Exception {
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.GERMAN);
        DictionaryView activity = startLoaded();
        shadowOf(lastTts()).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        search(activity, "Haus");
        // The selection menu is inflated into a standalone MenuBuilder, so its items exist without
        // starting an action mode.
        androidx.appcompat.view.menu.MenuBuilder menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.getMenuInflater().inflate(R.menu.cabmenu, menu);

        // Selections come back as quoted strings, the way evaluateJavascript reports them.
        // Searching "\"Garten,\"" strips the quotes and the trailing comma and shows "Garten".
        selectAndChoose(activity, menu.findItem(R.id.cab_menu_search), "\"Garten,\"");
        assertEquals("Garten", shownWord(activity));

        selectAndChoose(activity, menu.findItem(R.id.cab_menu_copy), "\"Garten\"");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Garten", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        selectAndChoose(activity, menu.findItem(R.id.cab_menu_share), "\"Blume\"");
        // A shared selection is also wrapped in a chooser, and the inner intent carries the bare
        // text.
        Intent shared = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Blume", shared.getStringExtra(Intent.EXTRA_TEXT));

        selectAndChoose(activity, menu.findItem(R.id.cab_menu_tts), "\"Wasser\"");
        ShadowLooper.idleMainLooper();
        assertEquals("Wasser", shadowOf(lastTts()).getLastSpokenText());
    }

    /** Focuses the page shown, lets the menu item ask it for the selection, and answers. */
    private static void selectAndChoose(DictionaryView activity, android.view.MenuItem item, String selection) {
        ViewGroup pager = activity.findViewById(R.id.smartpager);
        String word = shownWord(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof WebView && pages(page).contains("name=\"" + word + "\"")) {
                pager.requestChildFocus(page, page);
            }
        }
        activity.contentPager.onMenuItemClick(item);
        WebView focused = (WebView) pager.getFocusedChild();
        shadowOf(focused).getLastEvaluatedJavascriptCallback().onReceiveValue(selection);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pendingNoticeBecomesNotificationOnStop() throws Exception {
        DictionaryTest.load(RuntimeEnvironment.getApplication());
        org.robolectric.android.controller.ActivityController<DictionaryView> controller =
                Robolectric.buildActivity(DictionaryView.class, new Intent(Intent.ACTION_MAIN)).setup();
        DictionaryView activity = controller.get();
        // PromoNotice is an inner class, so it is built on the activity instance and placed
        // directly as the notice waiting to be posted.
        activity.pendingNotice = activity.new PromoNotice("Wörterbuch", "Neue Wörter sind da.", "7", "https://dictservice.example/news");
        // Stopping the activity turns the waiting notice into notification 1 and stores its id "7"
        // under "msg_id".
        controller.pause().stop();
        android.app.NotificationManager manager = (android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Neue Wörter sind da.", notification.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals("7", prefs().getString("msg_id", null));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "fr-rFR")
    public void promotionNoticeIsPostedOnItsChannel() throws Exception {
        // The "stats" preference is stored before the dictionary loads and the activity starts. A
        // search and a stop then produce notification 1 on the "info_channel" channel.
        prefs().edit().putString("stats", "0|28|0|0|0|0|0|0|0").apply();
        DictionaryTest.load(RuntimeEnvironment.getApplication());
        org.robolectric.android.controller.ActivityController<DictionaryView> controller =
                Robolectric.buildActivity(DictionaryView.class, new Intent(Intent.ACTION_MAIN)).setup();
        search(controller.get(), "Haus");
        controller.pause().stop();
        android.app.NotificationManager manager = (android.app.NotificationManager) controller.get().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("info_channel"));
        // The text must contain the name of the French language as Locale.FRENCH renders it in the
        // JVM's default locale.
        assertTrue(shadowOf(manager).getNotification(1).extras.getString(android.app.Notification.EXTRA_TEXT).contains(java.util.Locale.FRENCH.getDisplayLanguage()));
    }

    @Test
    public void diagnosticsScanAndDownloadWorkWhenStartedDirectly() throws Exception {
        DictionaryView activity = startLoaded();
        // an installed package is signed; the host's package record has no signature of its own
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("0a0b0c")};
        // buildDiagnostics is private in DictionaryBase, so it is reached by reflection and called
        // on the activity. The page begins with the index load time and counts the 34 words of the
        // test dictionary.
        java.lang.reflect.Method diagnostics = DictionaryBase.class.getDeclaredMethod("buildDiagnostics");
        diagnostics.setAccessible(true);
        String page = (String) diagnostics.invoke(activity);
        assertTrue(page, page.startsWith("Load index time: ") && page.contains("Number of words: 34"));

        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String[] scan = new String[1];
        // With the inline executor the scan of word 0 finishes during execute(), and its callback
        // receives a result ending in "result=ok".
        new wellefen.pack.lang.de_DE.backend.ScanTask(activity, Dictionary.getWordAt(0), result -> scan[0] = result).execute();
        ShadowLooper.idleMainLooper();
        assertTrue(scan[0], scan[0].startsWith("scan time=") && scan[0].endsWith("result=ok"));
        // a cancelled scan answers on the UI thread, with no result
        boolean[] onUiThread = new boolean[1];
        // The callback records both its result and whether it ran on the main looper.
        wellefen.pack.lang.de_DE.backend.ScanTask cancelled = new wellefen.pack.lang.de_DE.backend.ScanTask(activity, Dictionary.getWordAt(0), result -> {
            scan[0] = result;
            onUiThread[0] = android.os.Looper.myLooper() == android.os.Looper.getMainLooper();
        });
        // The task is cancelled before it is executed. The callback must still run on the UI
        // thread, and its result must be null.
        cancelled.cancel(true);
        cancelled.execute();
        ShadowLooper.idleMainLooper();
        assertEquals(null, scan[0]);
        assertTrue(onUiThread[0]);

        // This executor drops every task, so DownloadTask's background step never runs.
        // Notification 2, with a progress maximum of 100, can therefore only come from work done
        // on the calling thread.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> { });
        android.app.NotificationManager manager = (android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(activity, "info_channel")
                .setContentTitle("Download").setSmallIcon(R.drawable.ic_stat_info);
        new wellefen.pack.lang.de_DE.backend.DownloadTask(builder, manager, result -> { }).execute();
        android.app.Notification progress = shadowOf(manager).getNotification(2);
        assertEquals(100, progress.extras.getInt(android.app.Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void menuAndDrawerOpenTheScreensAndTheBackup() throws Exception {
        DictionaryView activity = startLoaded();
        // The two arrays run in parallel: selecting items[i] must start the activity screens[i].
        int[] items = {R.id.menu_bookmarks, R.id.menu_history, R.id.menu_notes, R.id.menu_preferences, R.id.menu_help};
        Class<?>[] screens = {SelectBookmarks.class, SelectHistory.class, SelectNotes.class, PreferencesFragXML.class, ShowHelp.class};
        for (int i = 0; i < items.length; i++) {
            activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(items[i]));
            assertEquals(screens[i].getName(), next(activity).getComponent().getClassName());
        }
        // Shuffle must land on a word page, which means position 2 or later.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_shuffle));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.contentPager.currentPage() >= 2);

        android.widget.ListView drawer = activity.findViewById(R.id.drawer);
        // The drawer lists eight entries, and row 1 opens the bookmarks screen.
        assertEquals(8, drawer.getAdapter().getCount());
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, drawer.getAdapter().getItemId(1));
        assertEquals(SelectBookmarks.class.getName(), next(activity).getComponent().getClassName());

        // A bookmark is saved into "backup.z" and then cleared. Restoring through the
        // local-storage dialog, row 1, must bring it back.
        DictionaryBase.userDb.insertBookmark("de_DE|Zug", 100);
        activity.backupHelper.autoBackup("backup.z");
        DictionaryBase.userDb.clearBookmarks();
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_local_storage));
        android.widget.ListView choice = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        choice.performItemClick(choice.getAdapter().getView(1, null, choice), 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(DictionaryBase.userDb.isBookmarked("de_DE|Zug"));

        // through the document picker, whose answer is a file of the test's own
        android.net.Uri picked = android.net.Uri.fromFile(new java.io.File(activity.getCacheDir(), "picked.z"));
        useExternalStorage(activity, 0, picked);
        DictionaryBase.userDb.clearBookmarks();
        useExternalStorage(activity, 1, picked);
        assertTrue(DictionaryBase.userDb.isBookmarked("de_DE|Zug"));
    }

    /** Saves (0) or restores (1) through "Externer Speicher", the picker answering with file; no failure shows. */
    private static void useExternalStorage(DictionaryView activity, int which, android.net.Uri file) {
        // Row 0 of the dialog saves and row 1 restores. Either way a document picker starts, and
        // the test answers it as if the user had picked file.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_ext_storage));
        android.widget.ListView choice = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        choice.performItemClick(choice.getAdapter().getView(which, null, choice), which, which);
        shadowOf(activity).receiveResult(next(activity), android.app.Activity.RESULT_OK, new Intent().setData(file));
        ShadowLooper.idleMainLooper();
        // Success is judged by absence: no view in the window may show the backup_error string.
        assertTrue(!holdsText(activity.getWindow().getDecorView(), activity.getString(R.string.backup_error)));
    }

    /** Whether a view of the tree, shown or still coming in, holds the text. */
    private static boolean holdsText(View view, String text) {
        // The search visits the whole tree without stopping early. contentEquals compares the
        // text's characters, so styled text still matches.
        boolean found = view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= holdsText(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp-land")
    public void tabletWordIndexOpensTheTappedWord() throws Exception {
        DictionaryView activity = startLoaded();
        android.widget.ListView index = activity.findViewById(R.id.listWords);
        // The sw600dp-land qualifier selects the tablet layout, where a word index is visible
        // beside the pages and lists every word of the dictionary.
        assertEquals(View.VISIBLE, index.getVisibility());
        assertEquals(Dictionary.getWordCount(), index.getAdapter().getCount());
        // Tapping row 15 shows "Katze" and records it in history, just as a search does.
        index.performItemClick(index.getAdapter().getView(15, null, index), 15, 15);
        ShadowLooper.idleMainLooper();
        assertEquals("Katze", shownWord(activity));
        assertTrue(DictionaryBase.userDb.historyContains("de_DE|Katze"));
    }
}
