package dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dictionary.conjugation.Conjugator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class EngineTest {

    private static String tense(List<ConjugationEntry> forms, String title) {
        for (ConjugationEntry entry : forms) {
            if (entry.title.equals(title)) return entry.content;
        }
        throw new AssertionError("no tense " + title);
    }

    @Test
    public void conjugatesRegularAndIrregularGermanVerbs() {
        Conjugator de = Conjugator.getInstance("de");
        List<ConjugationEntry> spielen = de.conjugate("spielen", "Deutsch Verb regelmäßig|spiel|||e||gespielt", false);
        assertTrue(tense(spielen, "Präsens").startsWith("ich spiele\ndu spielst\ner/sie/es spielt\n"));
        assertTrue(tense(spielen, "Präteritum").contains("wir spielten"));
        assertTrue(tense(spielen, "Perfekt").contains("du hast gespielt"));
        assertTrue(tense(de.conjugate("lächeln", "Deutsch Verb regelmäßig|lächel||||||gelächelt", false), "Präsens").startsWith("ich lächle\n"));

        List<ConjugationEntry> geben = de.conjugate("geben", "Deutsch Verb unregelmäßig|2=geb|gab|gäb|gegeben|gib", false);
        assertTrue(tense(geben, "Präsens").contains("ich gebe\ndu gibst\ner/sie/es gibt\nwir geben"));
        assertTrue(tense(geben, "Präteritum").contains("ihr gabt"));
        assertTrue(tense(geben, "Konjunktiv II").contains("ich gäbe"));
        assertEquals("gegeben\n", tense(geben, "Partizip Perfekt"));

        assertTrue(Conjugator.isConjugationOf("de", "geben", "Deutsch Verb unregelmäßig|2=geb|gab|gäb|gegeben|gib"));
        assertFalse(Conjugator.isConjugationOf("de", "sein", "Deutsch Verb unregelmäßig|Hilfsverb=1|bin|war|wär|gewesen"));
        assertNull(de.conjugate("abspielen", "Deutsch Verb regelmäßig|spiel|||e||abgespielt|Teil1=ab", false));
        assertNull(de.conjugate("spielen", "Deutsch Verb regelmäßig|spiel|e", false));
    }

    @Test
    public void rendersGermanNounTable() {
        String text = "Deutsch Substantiv Übersicht|Genus=n|Nominativ Singular=Haus|Nominativ Plural=Häuser|Genitiv Singular=Hauses|Genitiv Plural=Häuser|Dativ Singular=Haus|Dativ Plural=Häusern|Akkusativ Singular=Haus|Akkusativ Plural=Häuser";
        String html = TemplateFormatter.formatTemplate(new StringBuilder("Haus"), text, "de", "Substantiv", new HashMap<>(), false);
        assertTrue(html, html.contains("<table>"));
        for (String form : new String[] {"das Haus", "des Hauses", "dem Haus", "die Häuser", "den Häusern"}) {
            assertTrue(form, html.contains(form));
        }
    }

    @Test
    public void sortsUmlautsAndCase() {
        String[] words = {"Zug", "Äpfel", "apfel", "Apfel", "Ärger", "Arm", "Abend", "Maß", "Masse"};
        Arrays.sort(words, new TableComparator(CharCodec.forName("ISO-8859-15")));
        // ä ranks as a and ß as s; case and accent only break ties, after length
        assertEquals(Arrays.asList("Abend", "apfel", "Apfel", "Äpfel", "Ärger", "Arm", "Maß", "Masse", "Zug"), Arrays.asList(words));
    }
}
