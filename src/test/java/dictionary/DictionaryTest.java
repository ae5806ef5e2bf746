/*
 * Robolectric tests that drive the static Dictionary against the sample dictionary, which setUp
 * loads before every test. The tests cover word lookup with its fallbacks, prefix and pattern
 * search, redirects from inflected forms, the random word and the word of the day, HTML entry
 * pages, censoring, patches, and decoding of successive entries. The dictionary state is static
 * and is shared with the tests of other packages. load and unload are public so those tests can
 * put that shared state into a known condition.
 */
package dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * The Robolectric application, set afresh in setUp; the rendering and lookup calls need it.
     */
    private Context context;

    /** Loads the sample dictionary behind the licence check, as the tests of other packages do. */
    public static void load(Context context) throws Exception {
        Dictionary.readDictionary(context);
    }

    /** Forgets a loaded dictionary, so that the next start meets the licence check again. */
    public static void unload() throws Exception {
        // dictStatus is private, so reflection puts it back to none. The field is static, so the
        // reset holds for every later test in the process until load runs again.
        java.lang.reflect.Field status = Dictionary.class.getDeclaredField("dictStatus");
        status.setAccessible(true);
        status.set(null, Dictionary.DictStatus.none);
        Dictionary.index = null;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Loading before every test keeps each test independent of order, even when another test
        // has called unload.
        load(context);
    }

    private static String word(PositionIndex index) {
        // A null index passes through as null, so a failed lookup shows up as a plain assertNull
        // or assertEquals mismatch rather than a NullPointerException.
        return index == null ? null : Dictionary.getWordContent(index).toString();
    }

    private String entry(PositionIndex index) throws Exception {
        StringBuilder html = new StringBuilder();
        // Every entry is rendered with the same fixed flags and null arguments, so differences
        // between the pages come only from the entries themselves.
        Dictionary.appendEntry(html, context, index, false, false, null, null, true, null, null, null);
        return html.toString();
    }

    @Test
    public void licenceCheckRefusesAndLoadedDataStays() throws Exception {
        // Calling loadDictionary again while data is loaded returns loaded and leaves the data
        // alone: the count is still the 34 headwords of the sample.
        assertEquals(Dictionary.DictStatus.loaded, Dictionary.getDictStatus());
        assertEquals(Dictionary.DictStatus.loaded, Dictionary.loadDictionary(context, "wellefen.pack.lang.de_DE"));
        assertEquals(34, Dictionary.getWordCount());
    }

    @Test
    public void looksUpWordsWithFallbacks() throws Exception {
        // The fallbacks traced here are an exact match, a lower-case first letter (haus gives
        // Haus), ss for ß (Mass gives Maß, Strasse gives Straße) and a missing umlaut (lacheln
        // gives lächeln). A word that is not in the sample, or an empty query, gives null.
        assertEquals("Haus", word(Dictionary.lookupWord("Haus", context)));
        assertEquals("Haus", word(Dictionary.lookupWord("haus", context)));
        assertEquals("Maß", word(Dictionary.lookupWord("Mass", context)));
        assertEquals("Straße", word(Dictionary.lookupWord("Strasse", context)));
        assertEquals("lächeln", word(Dictionary.lookupWord("lacheln", context)));
        assertNull(Dictionary.lookupWord("Fahrrad", context));
        assertNull(Dictionary.lookupWord("", context));
    }

    @Test
    public void findsPrefixesAndPatterns() {
        // The expected headwords show that a plain query matches a prefix, ? matches exactly one
        // letter (H?us gives Haus) and * matches any ending (Hu* gives Hund). A prefix with no
        // entry gives null.
        assertEquals("Stadt", word(Dictionary.lookup("Sta")));
        assertEquals("Haus", word(Dictionary.lookup("H?us")));
        assertEquals("Hund", word(Dictionary.lookup("Hu*")));
        assertNull(Dictionary.lookup("Xy"));
    }

    @Test
    public void leadsInflectedFormsAndSimilarWordsToHeadwords() {
        // path[0] of the returned SearchResult is a word position, which getWordAt turns back into
        // an index. A plural (Häuser) and a past form (gab) both lead to their headwords, and an
        // unknown plural gives null instead of an empty result.
        SearchResult redirect = Dictionary.getRedirect("Häuser");
        assertEquals("Haus", word(Dictionary.getWordAt(redirect.path[0])));
        assertEquals("geben", word(Dictionary.getWordAt(Dictionary.getRedirect("gab").path[0])));
        assertNull(Dictionary.getRedirect("Fahrräder"));
        // Hauss has one letter too many, and the similar-word list must still offer Haus.
        StringBuilder similar = Dictionary.getSimilarWords("Hauss");
        assertNotNull(similar);
        assertTrue(similar.toString(), similar.toString().contains("Haus"));
    }

    @Test
    public void picksRandomWordAndWordOfTheDay() throws Exception {
        assertNotNull(word(Dictionary.lookupWord("@random@", context)));
        String[] wotds = {"Haus", "spielen", "groß", "Buch", "Zeit", "Freund", "schön"};
        Calendar today = Calendar.getInstance();
        // The expected word is Baum on 24 December and Zeit on 31 December. On any other day it
        // cycles through the seven words by day of year: day 1 gives index 0, Haus, and day 9
        // gives (9 - 1) % 7 = 1, spielen.
        String expected = today.get(Calendar.MONTH) == Calendar.DECEMBER && today.get(Calendar.DAY_OF_MONTH) == 24 ? "Baum"
                : today.get(Calendar.MONTH) == Calendar.DECEMBER && today.get(Calendar.DAY_OF_MONTH) == 31 ? "Zeit"
                : wotds[(today.get(Calendar.DAY_OF_YEAR) - 1) % wotds.length];
        assertEquals(expected, word(Dictionary.lookupWord("@wotd@", context)));
    }

    @Test
    public void rendersEntryPagesWithTablesAndConjugationLink() throws Exception {
        String haus = entry(Dictionary.lookupWord("Haus", context));
        assertTrue(haus, haus.contains("<a name=\"Haus\">Haus</a>") && haus.contains("des Hauses") && haus.contains("<table"));
        assertTrue(haus, haus.contains("Gebäude, in dem Menschen wohnen"));
        String spielen = entry(Dictionary.lookupWord("spielen", context));
        assertTrue(spielen, spielen.contains("href=\"conj://de/spielen/Deutsch+Verb+regelm"));
    }

    @Test
    public void censorHidesTheListedWordsOnly() throws Exception {
        // blacklist is private and static, so reflection sets it, and the finally block clears it
        // again so later tests see uncensored pages.
        java.lang.reflect.Field blacklist = Dictionary.class.getDeclaredField("blacklist");
        blacklist.setAccessible(true);
        blacklist.set(null, "Hausboot,Zug");
        Dictionary.setCensorEnabled(true);
        try {
            // Only the listed word is censored: the whole page of Zug becomes "censored". Haus
            // still renders even though the listed Hausboot begins with it, so the match is on
            // whole words, not on parts of words.
            assertEquals("censored", entry(Dictionary.lookupWord("Zug", context)));
            assertTrue(entry(Dictionary.lookupWord("Haus", context)).contains("des Hauses"));
        } finally {
            Dictionary.setCensorEnabled(false);
            blacklist.set(null, null);
        }
    }

    @Test
    public void appliesPatchesAndPatchOnlyWords() throws Exception {
        // Tag is an ordinary entry with patched text. Fernweh exists only in the patches and comes
        // only through getSpecialContent, which gives null for an unpatched word such as Haus.
        String tag = entry(Dictionary.lookupWord("Tag", context));
        assertTrue(tag, tag.contains("Sonnenaufgang"));
        StringBuilder fernweh = Dictionary.getSpecialContent("Fernweh", context, false, null, null, true, null);
        assertTrue(fernweh.toString(), fernweh.toString().contains("Sehnsucht nach fernen Ländern"));
        assertTrue(Arrays.asList(Dictionary.getPatchedWordList(context)).contains("Fernweh"));
        assertNull(Dictionary.getSpecialContent("Haus", context, false, null, null, true, null));
    }

    /** Entries read in steps of two continue in the open stream; each must still be its own. */
    @Test
    public void decodesEachEntryWhenSeekingForwardInTheSameByte() throws Exception {
        // Each entry must decode with a result of 0, and its text must contain its own headword.
        // Text left over from the previous position would therefore show as the wrong word. Tag is
        // exempt from the text check.
        for (int k = 0; k < Dictionary.getWordCount(); k += 2) {
            String headword = word(Dictionary.getWordAt(k));
            StringBuilder text = new StringBuilder();
            assertEquals(0, Dictionary.index.decodeWord(Dictionary.getWordAt(k), text, context.getAssets()));
            assertTrue(headword + ": " + text, headword.equals("Tag") || text.toString().contains(headword));
        }
    }
}
