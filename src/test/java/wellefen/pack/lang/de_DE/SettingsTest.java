/*
 * Tests the settings screens reached from the main screen. settings idles the looper and takes the
 * PreferenceFragmentCompat from the content container. openEntry clicks an entry and returns the
 * intent it started, and the test builds the next screen from that intent, so each screen sees the
 * intent the app really sends. Changes are read back from the default SharedPreferences, and find
 * searches a view tree for widgets that have no id.
 */
package wellefen.pack.lang.de_DE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import dictionary.DictionaryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import tools.SeekBarDialogFragment;
import tools.SeekBarPreference;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static PreferenceFragmentCompat settings(Activity activity) {
        // Idling commits the fragment transaction; until then the fragment cannot be found.
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) ((androidx.fragment.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void changedSettingsAreStoredAndRecreateTheMainScreen() throws Exception {
        DictionaryTest.load(RuntimeEnvironment.getApplication());
        ActivityController<DictionaryView> main = Robolectric.buildActivity(DictionaryView.class, new Intent(Intent.ACTION_MAIN)).setup();
        main.get().openSettings();
        // The intent openSettings started is used to build the settings screen, so any extras it
        // carries arrive.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        PreferencesFragXML activity = Robolectric.buildActivity(PreferencesFragXML.class, open).setup().get();
        PreferenceFragmentCompat fragment = settings(activity);
        for (String key : new String[] {"theme", "fontsize2", "word_index", "history_size", "mainfab_action", "tts_settings", "customize_view", "credits"}) {
            assertNotNull(key, fragment.findPreference(key));
        }

        ((ListPreference) fragment.findPreference("theme")).setValue("black");
        // Setting the value stores it at once, sets RESULT_OK for the main screen and tells the
        // backup manager that data changed.
        assertEquals("black", prefs().getString("theme", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(new android.app.backup.BackupManager(activity)).isDataChanged());

        SeekBarPreference fontSize = fragment.findPreference("fontsize2");
        // Opening the dialog this way shows a SeekBarDialogFragment under the tag
        // SeekBarDialogPreference.
        fragment.onDisplayPreferenceDialog(fontSize);
        ShadowLooper.idleMainLooper();
        SeekBarDialogFragment dialog = (SeekBarDialogFragment) fragment.getParentFragmentManager().findFragmentByTag("SeekBarDialogPreference");
        AlertDialog seekDialog = (AlertDialog) dialog.getDialog();
        SeekBar bar = find(seekDialog.findViewById(android.R.id.content), SeekBar.class);
        // Progress counts from the preference's minimum, so progress 20 minus the minimum stores
        // 20. The summary then reads 125 %.
        bar.setProgress(20 - fontSize.getMin());
        seekDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(20, prefs().getInt("fontsize2", 0));
        assertEquals("125 %", fontSize.getSummary().toString());

        DictionaryView before = main.get();
        shadowOf(before).receiveResult(open, Activity.RESULT_OK, null);
        // Handing RESULT_OK back must replace the main screen. The timed idle advances the paused
        // looper by 10 ms so a message delayed by up to that much runs; the second idle runs
        // whatever that message posts.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        assertNotSame(before, main.get());
    }


    private static Intent openEntry(PreferenceFragmentCompat fragment, String key) {
        Preference entry = fragment.findPreference(key);
        fragment.onPreferenceTreeClick(entry);
        // Gives null if the click started nothing.
        return shadowOf(fragment.getActivity()).getNextStartedActivity();
    }

    @Test
    public void entriesOpenSpeechSettingsSectionsAndCredits() throws Exception {
        DictionaryTest.load(RuntimeEnvironment.getApplication());
        PreferencesFragXML activity = Robolectric.buildActivity(PreferencesFragXML.class).setup().get();
        PreferenceFragmentCompat fragment = settings(activity);

        Intent tts = openEntry(fragment, "tts_settings");
        PreferenceFragmentCompat speech = settings(Robolectric.buildActivity(PreferencesTTS.class, tts).setup().get());
        assertNotNull(speech.findPreference("tts_rate"));
        // The speech screen has a rate entry but no language entry.
        assertEquals(null, speech.findPreference("tts_language"));

        Intent sections = openEntry(fragment, "customize_view");
        ActivityController<CustomizeView> customize = Robolectric.buildActivity(CustomizeView.class, sections).setup();
        ListView list = customize.get().findViewById(R.id.catlist);
        // The customize screen lists six sections.
        assertEquals(6, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        // The setting is read only after the screen has gone through pause, stop and destroy, so
        // anything it saves on leaving has run. The click on row 0 disables the substantiv
        // section.
        customize.pause().stop().destroy();
        assertEquals("substantiv", prefs().getString("disabled_items", null));

        Intent credits = openEntry(fragment, "credits");
        ShowCredits creditsScreen = Robolectric.buildActivity(ShowCredits.class, credits).setup().get();
        TextView text = find(creditsScreen.findViewById(android.R.id.content), TextView.class);
        assertTrue(text.getText().toString().contains("Wiktionary (https://de.wiktionary.org) und stehen unter der"));
        assertTrue(text.getText().toString().contains("Bedingungen (https"));
        long now = SystemClock.uptimeMillis();
        // Two taps at one point, 100 ms apart and each 20 ms long, make a double tap. It replaces
        // the credits with the package name and version.
        for (int tap = 0; tap < 2; tap++) {
            text.dispatchTouchEvent(MotionEvent.obtain(now + tap * 100, now + tap * 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
            text.dispatchTouchEvent(MotionEvent.obtain(now + tap * 100, now + tap * 100 + 20, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("wellefen.pack.lang.de_DE-4.2"));
    }

    /** The first view of the given type in a view tree. */
    static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        // Depth first, checking the root before its children, so the first match in child order
        // wins. Returns null when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
