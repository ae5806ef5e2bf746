/*
 * Robolectric tests of the MainConjugator screen. The screen is opened with the verb and its
 * template in the intent. A tense is tapped in the list fragment, and the cards of the Conjugation
 * fragment that replaces the list are read. SpeakingTextToSpeech lets the speech engine report
 * that it is speaking, which the second tap on the speak button relies on. The tests check the
 * tense list, the forms on the cards, speaking, sharing, and a verb the conjugator refuses.
 */
package wellefen.pack.lang.de_DE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConjugatorScreenTest.SpeakingTextToSpeech.class)
public class ConjugatorScreenTest {

    /** Robolectric's TextToSpeech, telling that it speaks from a spoken text until it is stopped. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        /**
         * Reports speaking from the first spoken text until stop is called, so the screen can tell
         * a tap that should stop speech from one that should start it.
         */
        @Implementation
        protected boolean isSpeaking() {
            return getLastSpokenText() != null && !isStopped();
        }
    }

    private static MainConjugator open(String lemma, String modifier, boolean tts) {
        // lang, lemma, modifier and tts_active are the extras the screen is opened with;
        // tts_active decides whether cards offer a speak button.
        Intent intent = new Intent().putExtra("lang", "de").putExtra("lemma", lemma)
                .putExtra("modifier", modifier).putExtra("tts_active", tts);
        MainConjugator activity = Robolectric.buildActivity(MainConjugator.class, intent).setup().get();
        // Runs the work posted while the activity was set up, so the fragments are in place before
        // the test looks for them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps a tense in the list and returns the cards shown for it. */
    private static RecyclerView pick(MainConjugator activity, int tense) {
        MainConjugator.TitlesFragment titles = (MainConjugator.TitlesFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView list = titles.getListView();
        // The list index is used as both position and id.
        list.performItemClick(list, tense, tense);
        ShadowLooper.idleMainLooper();
        MainConjugator.Conjugation cards = (MainConjugator.Conjugation)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView recycler = cards.recyclerView;
        // A RecyclerView gets no size under Robolectric by itself. Measuring it and laying it out
        // at a fixed size makes its adapter and fragment state ready to read.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 4000);
        return recycler;
    }

    private static View card(RecyclerView recycler, int position) {
        // The card is created and bound directly through the adapter, so any position can be read
        // whether or not it is on screen.
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, position);
        recycler.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTensesAndShowsTheFormsOfThePickedOne() {
        MainConjugator activity = open("spielen", "Deutsch Verb regelmäßig|spiel|||e||gespielt", true);
        MainConjugator.TitlesFragment titles = (MainConjugator.TitlesFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The list holds 13 tenses, with Präteritum at index 5, and the title names the verb in
        // brackets.
        assertEquals(13, titles.getListAdapter().getCount());
        assertEquals("Präteritum", titles.getListAdapter().getItem(5));
        assertEquals("Konjugation [spielen]", activity.getTitle().toString());

        RecyclerView cards = pick(activity, 5);
        // The fragment records the picked position. Card 5 carries the same title as list item 5,
        // so the cards follow the order of the list.
        assertEquals(5, ((MainConjugator.Conjugation) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).position);
        View preterite = card(cards, 5);
        assertEquals("Präteritum", text(preterite, R.id.title));
        assertTrue(text(preterite, R.id.content).startsWith("ich spielte\ndu spieltest"));

        MainConjugator irregular = open("geben", "Deutsch Verb unregelmäßig|2=geb|gab|gäb|gegeben|gib", true);
        // Index 4 is the Präsens, where the irregular du and er/sie/es forms of geben appear.
        assertTrue(text(card(pick(irregular, 4), 4), R.id.content).contains("du gibst\ner/sie/es gibt"));
    }

    @Test
    public void speakButtonSpeaksTheCardAndASecondTapStops() {
        // German is made available so the screen can set the engine's language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);
        MainConjugator activity = open("spielen", "Deutsch Verb regelmäßig|spiel|||e||gespielt", true);
        View present = card(pick(activity, 4), 4);
        ShadowTextToSpeech tts = shadowOf(MainScreenTest.lastTts());
        // The init listener is called by hand with SUCCESS, as the engine would call it once
        // ready.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ImageButton speak = present.findViewById(R.id.speakbutton);
        speak.performClick();
        // Each line of the card is spoken on its own: the last one spoken is sie spielen, and ich
        // spiele came earlier.
        assertEquals("sie spielen", tts.getLastSpokenText());
        assertTrue(tts.getSpokenTextList().contains("ich spiele"));
        speak.performClick();
        // By now the shadow reports speaking, so the second tap stops speech instead of speaking
        // again.
        assertTrue(tts.isStopped());

        MainConjugator silent = open("spielen", "Deutsch Verb regelmäßig|spiel|||e||gespielt", false);
        // With tts_active false the button is INVISIBLE rather than GONE, so the card keeps its
        // layout.
        assertEquals(View.INVISIBLE, card(pick(silent, 4), 4).findViewById(R.id.speakbutton).getVisibility());
    }

    @Test
    public void shareSendsTheWholeConjugation() {
        MainConjugator activity = open("geben", "Deutsch Verb unregelmäßig|2=geb|gab|gäb|gegeben|gib", true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        // Sharing goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("geben", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text lists every tense as its title line followed by its forms, starting with
        // Infinitiv Präsens.
        assertTrue(text, text.startsWith("Infinitiv Präsens\ngeben\n"));
        assertTrue(text, text.contains("Präsens\nich gebe\ndu gibst\n") && text.contains("Präteritum\nich gab\n"));
    }

    @Test
    public void refusedVerbShowsNoCards() {
        MainConjugator activity = open("gehen", "Deutsch Verb unregelmäßig|Hilfsverb=sein|geh|ging|ging|gegangen", true);
        // For a verb the conjugator refuses, the card list gets no adapter at all.
        assertNull(pick(activity, 4).getAdapter());
    }
}
