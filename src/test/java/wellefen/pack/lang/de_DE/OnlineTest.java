/*
 * Drives the dictionary screen's network features against a server that each test starts itself: a
 * dictionary server run as a child process, or, in one test, an in-process HTTP server. startStub
 * finds a free port, launches the server, waits for its banner and points the app at it through
 * the wellefen.server system property. stop runs after every test and resets that property, the
 * static push and coview switches and the process. Tests then search words, act as a second device
 * with plain HTTP calls, and use until to poll the main looper while background work answers.
 */
package wellefen.pack.lang.de_DE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import dictionary.DictionaryTest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Online lookup and remote config, against the stand-in server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * Child process of the dictionary server. It stays null in the test that serves the config
     * itself, and stop allows for that.
     */
    private Process stub;
    private String server;

    @After
    public void stop() {
        // The switches are static, so without this reset a later test in the same JVM would start
        // with push and coview already on.
        DictionaryBase.pushEnabled = DictionaryBase.coviewEnabled = false;
        System.clearProperty("wellefen.server");
        if (stub != null) stub.destroy();
    }

    private void startStub() throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port. The socket closes at once so the server
        // process can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Stderr is merged into stdout so the banner read next comes from one stream. A crash
        // message would appear there instead and fail the check.
        stub = new ProcessBuilder("java", "stubs/DictServer.java", Integer.toString(port)).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8));
        // readLine blocks until the server prints its first line, so no request goes out before it
        // listens. If the process exits first, readLine gives null and the test fails here.
        assertTrue(out.readLine().startsWith("DictServer listening"));
        server = "http://127.0.0.1:" + port;
        System.setProperty("wellefen.server", server);
    }

    /** A request of the other device, by plain HTTP; gives the answer's body. */
    private String other(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL(server + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds, for 30 s at most; gives the time taken. */
    private static long until(java.util.function.BooleanSupplier condition, long start) throws Exception {
        // 1500 rounds of 20 ms give the 30 s bound. Each round idles the main looper, so results
        // posted by background threads run and can make the condition true.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
        // Timed from the caller's start, so the figure covers the step that began the work as well
        // as the wait.
        return System.nanoTime() - start;
    }

    private static DictionaryView startLoaded() throws Exception {
        // AsyncTask work now runs on the calling thread, so one idle of the main looper after
        // setup leaves loading finished.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DictionaryTest.load(RuntimeEnvironment.getApplication());
        DictionaryView activity = Robolectric.buildActivity(DictionaryView.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void wordMissingOfflineIsLookedUpOnline() throws Exception {
        startStub();
        DictionaryView activity = startLoaded();
        // The word is fetched from the server only if the loaded offline data lacks it. The page
        // text and the history entry, keyed as language|word, show the online answer was both
        // shown and recorded.
        activity.searchWord("Gemütlichkeit", true);
        ShadowLooper.idleMainLooper();
        assertTrue(MainScreenTest.pages(activity.findViewById(R.id.smartpager)).contains("Zustand der Behaglichkeit"));
        assertTrue(DictionaryBase.userDb.historyContains("de_DE|Gemütlichkeit"));
    }

    @Test
    public void pushAndCoviewReachTheOtherSideWhileLookupsGoOn() throws Exception {
        startStub();
        // Set before loading and before the activity exists, so both features start with the
        // screen.
        DictionaryBase.pushEnabled = DictionaryBase.coviewEnabled = true;
        DictionaryTest.load(RuntimeEnvironment.getApplication());
        // A real thread pool, unlike startLoaded, lets held push and coview requests wait in the
        // background while the UI thread keeps searching.
        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        DictionaryView activity = Robolectric.buildActivity(DictionaryView.class, new Intent(Intent.ACTION_MAIN)).setup().get();

        long start = System.nanoTime();
        // The other side's coview request goes out before the search, so it is already waiting.
        // Its answer, the word just searched, times how fast a search reaches the other device.
        java.util.concurrent.Future<String> seen = java.util.concurrent.ForkJoinPool.commonPool().submit(() -> other("/coview.php?uid=other"));
        activity.searchWord("Haus", true);
        long toOther = until(seen::isDone, start);
        assertEquals("Haus", seen.get());

        start = System.nanoTime();
        // A push sent from the other device must make this screen show Katze.
        other("/push.php?word=Katze&uid=other");
        long toHere = until(() -> "Katze".equals(MainScreenTest.shownWord(activity)), start);

        start = System.nanoTime();
        activity.searchWord("Gemütlichkeit", true);
        // A lookup that needs the server must still finish while the push and coview requests are
        // held open.
        long lookup = until(() -> MainScreenTest.pages(activity.findViewById(R.id.smartpager)).contains("Behaglichkeit"), start);

        start = System.nanoTime();
        // Asking with a word the other side already has gets an empty answer only after the server
        // has waited. That wait is the yardstick: each delivery above must take under a quarter of
        // it.
        assertEquals("", other("/coview.php?uid=other&word=Haus"));
        long timeout = System.nanoTime() - start;
        assertTrue(toOther + " " + toHere + " " + lookup + " of " + timeout,
                Math.max(toOther, Math.max(toHere, lookup)) * 4 < timeout);
    }

    @Test
    public void remoteConfigIsCheckedAndStored() throws Exception {
        startStub();
        DictionaryView activity = startLoaded();
        // run is called on the test thread, so fetching, checking and storing are done when it
        // returns.
        new ConfigFetcher(activity).run();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("de_DE,en_US", prefs.getString("dictionaries", null));
        assertEquals("Neue Wörter sind da.", activity.pendingNotice.body);
    }

    @Test
    public void remoteConfigWithWrongCheckIsRefused() throws Exception {
        // An in-process server on a free port answers every path with one config whose check field
        // does not fit its response.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"response\":\"[{\\\"languages\\\":\\\"xx_XX\\\"}]\",\"check\":\"AAAA\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("wellefen.server", "http://127.0.0.1:" + server.getAddress().getPort());
            DictionaryView activity = startLoaded();
            new ConfigFetcher(activity).run();
            // Nothing stored means the config was refused. startStub is not called here, so stop
            // has no process to end but still clears the property.
            assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("dictionaries", null));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }
}
