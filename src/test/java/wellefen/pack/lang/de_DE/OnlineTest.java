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
    private Process stub;

    @After
    public void stop() {
        System.clearProperty("wellefen.server");
        if (stub != null) stub.destroy();
    }

    private void startStub() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        stub = new ProcessBuilder("java", "stubs/DictServer.java", Integer.toString(port)).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8));
        assertTrue(out.readLine().startsWith("DictServer listening"));
        System.setProperty("wellefen.server", "http://127.0.0.1:" + port);
    }

    private static DictionaryView startLoaded() throws Exception {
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
        activity.searchWord("Gemütlichkeit", true);
        ShadowLooper.idleMainLooper();
        assertTrue(MainScreenTest.pages(activity.findViewById(R.id.smartpager)).contains("Zustand der Behaglichkeit"));
        assertTrue(DictionaryBase.userDb.historyContains("de_DE|Gemütlichkeit"));
    }

    @Test
    public void remoteConfigIsCheckedAndStored() throws Exception {
        startStub();
        DictionaryView activity = startLoaded();
        new ConfigFetcher(activity).run();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("de_DE,en_US", prefs.getString("dictionaries", null));
        assertEquals("Neue Wörter sind da.", activity.pendingNotice.body);
    }

    @Test
    public void remoteConfigWithWrongCheckIsRefused() throws Exception {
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
            assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("dictionaries", null));
        } finally {
            server.stop(0);
        }
    }
}
