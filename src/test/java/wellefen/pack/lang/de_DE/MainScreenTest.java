package wellefen.pack.lang.de_DE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import dictionary.Dictionary;
import dictionary.DictionaryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsErrorPageWhileLicenceCheckRefuses() throws Exception {
        DictionaryTest.unload();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("wellefen.pack.lang.de_DE");
        ActivityController<DictionaryView> controller = Robolectric.buildActivity(DictionaryView.class, launch).setup();
        ShadowLooper.idleMainLooper();
        DictionaryView activity = controller.get();
        assertNotNull(activity.findViewById(R.id.my_toolbar));
        assertEquals(115, Dictionary.errorCode);
    }
}
