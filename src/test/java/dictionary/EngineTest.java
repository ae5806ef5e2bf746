/*
 * Plain JUnit tests of the language engines, with no Android runtime. They check the conjugators
 * for German, French, Portuguese and Spanish, which must also give correct results when one
 * instance is used from two threads. They also check that TemplateFormatter turns wiki templates
 * into HTML and text, that WikiTextRenderer renders a page with no word-class heading, and that
 * TableComparator sorts words. The conjugation tests read single tenses out of the result list
 * through tense.
 */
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

    /**
     * Returns the content of the first entry with that title. A missing title throws an
     * AssertionError that names it, so the failure shows which tense the conjugator left out.
     */
    private static String tense(List<ConjugationEntry> forms, String title) {
        for (ConjugationEntry entry : forms) {
            if (entry.title.equals(title)) return entry.content;
        }
        throw new AssertionError("no tense " + title);
    }

    @Test
    public void conjugatesRegularAndIrregularGermanVerbs() {
        Conjugator de = Conjugator.getInstance("de");
        // Regular verbs are built from the stem in the template (spiel) plus the personal endings;
        // the participle is taken from the template.
        List<ConjugationEntry> spielen = de.conjugate("spielen", "Deutsch Verb regelmäßig|spiel|||e||gespielt", false);
        assertTrue(tense(spielen, "Präsens").startsWith("ich spiele\ndu spielst\ner/sie/es spielt\n"));
        assertTrue(tense(spielen, "Präteritum").contains("wir spielten"));
        assertTrue(tense(spielen, "Perfekt").contains("du hast gespielt"));
        // A stem ending in -el loses that e in the first person: lächel gives ich lächle, not ich
        // lächele.
        assertTrue(tense(de.conjugate("lächeln", "Deutsch Verb regelmäßig|lächel||||||gelächelt", false), "Präsens").startsWith("ich lächle\n"));

        // In the irregular template, gab feeds the Präteritum, gäb the Konjunktiv II, gegeben the
        // participle, and gib the du and er/sie/es forms of the Präsens. wir keeps the stem geb.
        List<ConjugationEntry> geben = de.conjugate("geben", "Deutsch Verb unregelmäßig|2=geb|gab|gäb|gegeben|gib", false);
        assertTrue(tense(geben, "Präsens").contains("ich gebe\ndu gibst\ner/sie/es gibt\nwir geben"));
        assertTrue(tense(geben, "Präteritum").contains("ihr gabt"));
        assertTrue(tense(geben, "Konjunktiv II").contains("ich gäbe"));
        assertEquals("gegeben\n", tense(geben, "Partizip Perfekt"));

        // isConjugationOf accepts the template geben is conjugated with and refuses the template
        // for sein.
        assertTrue(Conjugator.isConjugationOf("de", "geben", "Deutsch Verb unregelmäßig|2=geb|gab|gäb|gegeben|gib"));
        assertFalse(Conjugator.isConjugationOf("de", "sein", "Deutsch Verb unregelmäßig|Hilfsverb=1|bin|war|wär|gewesen"));
        // conjugate refuses the verb with Teil1=ab, and the shorter regular template for spielen,
        // by returning null rather than a list.
        assertNull(de.conjugate("abspielen", "Deutsch Verb regelmäßig|spiel|||e||abgespielt|Teil1=ab", false));
        assertNull(de.conjugate("spielen", "Deutsch Verb regelmäßig|spiel|e", false));
    }

    @Test
    public void rendersGermanNounTable() {
        // Only the bare forms are given, yet the table must add the articles that go with neuter
        // gender (Genus=n): das, des and dem in the singular, die and den in the plural, as in den
        // Häusern.
        String text = "Deutsch Substantiv Übersicht|Genus=n|Nominativ Singular=Haus|Nominativ Plural=Häuser|Genitiv Singular=Hauses|Genitiv Plural=Häuser|Dativ Singular=Haus|Dativ Plural=Häusern|Akkusativ Singular=Haus|Akkusativ Plural=Häuser";
        String html = TemplateFormatter.formatTemplate(new StringBuilder("Haus"), text, "de", "Substantiv", new HashMap<>(), false);
        assertTrue(html, html.contains("<table>"));
        for (String form : new String[] {"das Haus", "des Hauses", "dem Haus", "die Häuser", "den Häusern"}) {
            assertTrue(form, html.contains(form));
        }
    }

    /** Forms the tables of the other conjugators got wrong: empty endings, missing persons, wrong endings. */
    @Test
    public void conjugatesFrenchAndPortugueseFormsAsTheirTablesMean() {
        // French templates split stem and ending at the colon. The cases here check the following:
        // battre keeps one t in the singular (je bats) and two in the plural (nous battons); vêtir
        // adds no -t (il/elle vêt); nuire has the participle nui; dépecer takes ç before o;
        // référencier doubles the i in the imparfait. réapparaître is conjugated through the
        // template of paraître and takes être in the passé composé.
        Conjugator fr = Conjugator.getInstance("fr");
        List<ConjugationEntry> battre = fr.conjugate("battre", "bat:tre", false);
        assertTrue(tense(battre, "Indicatif présent").startsWith("je bats\ntu bats\nil/elle bat\nnous battons\n"));
        assertTrue(tense(battre, "Passé composé").contains("avons battu"));
        assertTrue(tense(fr.conjugate("vêtir", "vêt:ir", false), "Indicatif présent").contains("il/elle vêt\n"));
        List<ConjugationEntry> nuire = fr.conjugate("nuire", "nui:re", false);
        assertEquals("nui\n", tense(nuire, "Participe passé"));
        assertTrue(tense(nuire, "Passé composé").contains("ai nui"));
        assertTrue(tense(fr.conjugate("dépecer", "dép:ecer", false), "Indicatif présent").contains("nous dépeçons\nvous dépecez\n"));
        assertTrue(tense(fr.conjugate("référencier", "référenci:er", false), "Indicatif imparfait").contains("nous référenciions\nvous référenciiez\n"));
        assertTrue(tense(fr.conjugate("réapparaître", "par:aître", false), "Passé composé").contains("suis réapparu"));

        Conjugator pt = Conjugator.getInstance("pt");
        // In every Portuguese pattern, the second person plural of the personal infinitive must be
        // the infinitive plus -des.
        assertTrue(tense(pt.conjugate("servir", "servir", false), "Infinitivo pessoal").endsWith("servirdes\nservirem\n"));
        assertTrue(tense(pt.conjugate("descobrir", "des|cobrir", false), "Infinitivo pessoal").contains("descobrirdes\n"));
        assertTrue(tense(pt.conjugate("escrever", "es|crever", false), "Infinitivo pessoal").contains("escreverdes\n"));
        assertTrue(tense(pt.conjugate("construir", "cons|truir", false), "Infinitivo pessoal").contains("construirdes\n"));
    }

    /** Conjugators are shared: two threads at once must each get their own verb's forms. */
    @Test
    public void conjugatesOnSeveralThreadsAtOnce() throws Exception {
        Conjugator es = Conjugator.getInstance("es");
        String[] verbs = {"ser", "estar"};
        String[] expected = new String[2];
        // The expected forms are taken from single-threaded calls first. A form produced while
        // both threads run on the shared instance can then be compared with the form produced
        // alone.
        for (int v = 0; v < 2; v++) expected[v] = tense(es.conjugate(verbs[v], verbs[v], false), "Pretérito perfecto");
        boolean[] mixed = new boolean[2];
        Thread[] threads = new Thread[2];
        for (int v = 0; v < 2; v++) {
            final int n = v;
            threads[v] = new Thread(() -> {
                for (int i = 0; i < 2000 && !mixed[n]; i++) {
                    // Each thread runs up to 2000 times and stops at its first mismatch. It writes
                    // only its own slot of mixed, and join makes those writes visible to the
                    // assertion below.
                    mixed[n] = !expected[n].equals(tense(es.conjugate(verbs[n], verbs[n], false), "Pretérito perfecto"));
                }
            });
            threads[v].start();
        }
        for (Thread thread : threads) thread.join();
        assertFalse(mixed[0] || mixed[1]);
    }

    @Test
    public void formatsTemplatesWithTheirOptionalParameters() {
        HashMap<String, Integer> counts = new HashMap<>();
        // The counts map is shared by all four calls. With two values and tit=Registro, the
        // heading comes out in the plural (Registros).
        String uso = TemplateFormatter.formatTemplate(new StringBuilder("casa"), "uso|coloquial|rural|tit=Registro", "es", "", counts, false);
        assertTrue(uso, uso.startsWith("<b>Registros:</b> "));
        // fr-accord-mf with only the pronunciation must still build the plural and must never
        // print the text null. fr-accord-f with no parameters must build the forms from the
        // headword: neuf gives neufs and neuve, never neuff.
        String mf = TemplateFormatter.formatTemplate(new StringBuilder("francophone"), "fr-accord-mf|fʁɑ̃.kɔ.fɔn", "fr", "", counts, false);
        assertTrue(mf, mf.contains("francophones") && !mf.contains("null"));
        String f = TemplateFormatter.formatTemplate(new StringBuilder("neuf"), "fr-accord-f", "fr", "", counts, false);
        assertTrue(f, f.contains("neufs") && f.contains("neuve") && !f.contains("neuff"));
        // For a template the formatter does not know, the first field comes out in italics and the
        // rest follows as plain text.
        assertEquals("<i>unknownlabel</i> grammar", TemplateFormatter.formatTemplate(new StringBuilder("house"), "unknownlabel|grammar", "en", "", counts, false));
    }

    @Test
    public void rendersTextWithoutWordClassesUpToAClosingHeading() {
        StringBuilder html = new StringBuilder();
        // The text has headings, but none of them names a word class. The definition line between
        // the headword heading and the closing heading must still be rendered.
        WikiTextRenderer.formatWikiText(html, new StringBuilder("Haus"), new StringBuilder("==Haus\n#Gebäude zum Wohnen\n==Ende"),
                "de", null, null, new HashMap<>(), false, null, null, new HashMap<>(), false, null, null);
        assertTrue(html.toString(), html.toString().contains("Gebäude zum Wohnen"));
    }

    @Test
    public void sortsUmlautsAndCase() {
        String[] words = {"Zug", "Äpfel", "apfel", "Apfel", "Ärger", "Arm", "Abend", "Maß", "Masse"};
        // Traced: Ärger comes before Arm because g sorts before m, whatever the accent. apfel,
        // Apfel and Äpfel are equal as letters, so case and then the umlaut decide their order.
        Arrays.sort(words, new TableComparator(CharCodec.forName("ISO-8859-15")));
        // ä ranks as a and ß as s; case and accent only break ties, after length
        assertEquals(Arrays.asList("Abend", "apfel", "Apfel", "Äpfel", "Ärger", "Arm", "Maß", "Masse", "Zug"), Arrays.asList(words));
    }
}
