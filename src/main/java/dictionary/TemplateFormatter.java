/*
 * Turns one wiki template call, given as its text without the outer braces, into an HTML fragment
 * for a dictionary entry in Portuguese, Spanish, French, German, Italian or, by default, English.
 * formatTemplate first splits the text with countArgs into the shared static entryParts array. It
 * then dispatches on the language code and the lowercased template name, and either writes a fixed
 * phrase or passes the parts to a private append helper that builds tables, link lists or labels
 * in a StringBuilder. A null result means the template was not handled and its name is counted in
 * the caller's map, while an empty string means it was recognised and deliberately dropped. All
 * state is static and shared by every call: entryParts, the lazily filled lookup maps, the cached
 * locales and expandCounter, which numbers the collapsible blocks.
 */
package dictionary;

import dictionary.conjugation.Conjugator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Every member is static, so the class is used without an instance, and its buffers, caches and
 * counter are shared by everything that calls it in the process.
 */
public class TemplateFormatter {
    /**
     * Numbers the element ids of collapsible blocks built by appendConjugationTable,
     * appendSourceNote, appendPluralHeader and appendDeclensionTable. Each of them puts the
     * current value into its id and then increments it. Nothing in this class resets the counter,
     * so the numbers keep rising for the life of the class and two blocks written in one run never
     * share an id.
     */
    public static int expandCounter = 0;
    /**
     * The leading and trailing ".*" make matches() succeed for any string that contains at least
     * one Unicode letter anywhere. Because '.' does not match line terminators by default, a
     * string that contains a newline never matches.
     */
    public static final Pattern letterPattern = Pattern.compile(".*[\\p{L}].*");
    public static final String[] ALL_LOCALE_CODES = {"it_IT", "en_US", "fr_FR", "es_ES", "pt_BR", "ru_RU", "de_DE"};
    /**
     * appendWikiLink tests these codes with a startsWith prefix check, and appendRelatedWords
     * compares only their first three characters through samePrefix, so in practice only the
     * leading letters of each entry are used.
     */
    public static final String[] LOCALE_CODES = {"it_IT", "en_US", "fr_FR", "es_ES", "de_DE", "pt_BR"};
    private static final HashMap<String, Integer> primaryCounts = new HashMap<>();
    private static final HashMap<String, Integer> secondaryCounts = new HashMap<>();

    /**
     * This is the result buffer of countArgs. Slot 0 holds the template name and later slots hold
     * the trimmed arguments, with named ones still in "key=value" form. formatTemplate reads the
     * buffer straight after splitting, and several helpers rewrite it in place, so any call to
     * countArgs between splitting and rendering replaces the arguments in use.
     */
    public static String[] entryParts = new String[64];
    private static Locale portugueseLocale = null;
    private static Locale sourceLocale = null;
    private static Locale targetLocale = null;
    private static Locale displayLocale = null;

    /**
     * Returns null when the text has no parts, or when no branch for this language accepts the
     * name and argument count; in that case entryParts[0] is first counted in counts. Returns an
     * empty string for templates that are recognised but produce nothing. word is the headword
     * used in links and generated forms, pos becomes the collapsible title of some French and
     * German tables, and includeImageLinks is passed to the table helpers as their flag that
     * floats the table and turns collapsing off.
     */
    public static String formatTemplate(final StringBuilder word, String text, final String lang, final String pos, final HashMap<String, Integer> counts, final boolean includeImageLinks) {
        // countArgs fills entryParts and returns how many parts it wrote. Every later index check
        // compares against this count, because slots past it may still hold parts from an earlier
        // call.
        int templateParamsCount = countArgs(text);
        // Empty or all-separator text gives zero parts. Nothing is counted in that case, unlike
        // the unmatched branches further down, which count the name before returning null.
        if (templateParamsCount == 0) {
            return null;
        }

        // The length of text is only an initial capacity; most outputs are shorter, and the table
        // helpers may grow the builder past it.
        final StringBuilder result = new StringBuilder(text.length());

        // Only the dispatch name is lowercased. The raw entryParts[0] keeps its case, so branches
        // that test entryParts[0] directly, such as "T", "ISBN" or the startsWith checks, are
        // case-sensitive. countArgs has already trimmed it, so the trim here changes nothing.
        String templateName = entryParts[0].trim().toLowerCase();
        // Any language code other than pt, es, fr, de and it falls into the default branch, which
        // holds the English template set.
        switch (lang) {
            case "pt":
                // Each branch checks templateParamsCount before it reads entryParts[n] for n >= 1,
                // which keeps every index below the count. Branches without such a check read only
                // entryParts[0]. The order of the else-if chain matters wherever two tests
                // overlap, because the first one that passes wins.
                if (templateParamsCount > 1 && (templateName.equals("paroxítona") || templateName.equals("oxítona"))) {
                    // With a null header and wiki links turned off, appendLinkedList joins the
                    // positional arguments with "." inside one silence element, so {paroxítona,
                    // ca, sa} gives "<silence>ca.sa</silence>". Named arguments are skipped.
                    appendLinkedList(null, result, entryParts, templateParamsCount, ".", false);
                } else if (templateParamsCount > 1 && templateName.equals("grifar")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 2 && templateName.equals("etimo")) {
                    result.append("<i>");
                    // lang ("pt") is passed where appendWikiLink expects the page title. A code of
                    // "pt" in part 1 therefore gives a plain [[link]], a code found in
                    // LOCALE_CODES gives an interwiki link such as [[:fr:word]], and any other
                    // code gives the word as plain text.
                    appendWikiLink(lang, result, entryParts[1], entryParts[2]);
                    result.append("</i>");
                } else if (templateParamsCount > 1 && templateName.equals("etm")) {
                    // Known codes map to fixed Portuguese names; any other code falls back to the
                    // JDK display name through toPortugueseLanguage.
                    result.append(toPortugueseLanguage(entryParts[1]));
                } else if (templateParamsCount > 1 && (templateName.equals("link opcional") || templateName.equals("link preto"))) {
                    result.append(entryParts[1]);
                } else if (templateName.equals("ll") || templateName.equals("link idioma")) {
                    // The two-letter "ll" and the long form "link idioma" share this branch.
                    // Nothing is written when only the name is given, but the result is still an
                    // empty non-null string.
                    if (templateParamsCount > 2) {
                        // With three or more parts the language argument in part 2 goes before the
                        // word in part 1: {ll, casa, es} gives "[[:es:casa]]".
                        result.append("[[:");
                        result.append(entryParts[2]);
                        result.append(":");
                        result.append(entryParts[1]);
                        result.append("]]");
                    } else if (templateParamsCount == 2) {
                        result.append("[[");
                        result.append(entryParts[1]);
                        result.append("]]");
                    }
                } else if (templateParamsCount > 1 && templateName.equals("flex.pt")) {
                    // appendInflectionTable reads only named arguments, so a flex.pt call with
                    // only positional values writes a table that holds just its header row.
                    appendInflectionTable(result, entryParts, templateParamsCount, includeImageLinks);
                } else if (templateParamsCount > 1 && (templateName.equals("rubrica") || templateName.equals("gênero") || templateName.equals("g") || templateName.equals("gramática"))) {
                    // appendGrammarLabels turns every recognised code among the arguments into an
                    // italic Portuguese label and joins them with commas; unrecognised codes
                    // disappear without a trace.
                    appendGrammarLabels(result, entryParts, templateParamsCount);
                } else if (templateName.equals("pepb")) {
                    // {pepb, a, b} gives "a/b". With three arguments the first is skipped and the
                    // other two are joined, and any other count writes nothing while still
                    // returning an empty string.
                    if (templateParamsCount == 3) {
                        result.append(entryParts[1]).append("/").append(entryParts[2]);
                    } else if (templateParamsCount == 4) {
                        result.append(entryParts[2]).append("/").append(entryParts[3]);
                    }
                } else if (templateParamsCount == 4 && templateName.equals("oesp")) {
                    // The arguments are written in reverse order and joined with " de ": {oesp, a,
                    // b, c} gives "c de b de a" inside the fixed caption. Only exactly three
                    // arguments are accepted.
                    result.append("(notícia do jornal <i>O Estado de São Paulo</i> de ");
                    result.append(entryParts[3]).append(" de ").append(entryParts[2]).append(" de ").append(entryParts[1]);
                    result.append(")");
                } else if (templateParamsCount > 1 && (templateName.equals("escopo") || templateName.equals("escopocatlang") || templateName.equals("escopouso") || templateName.equals("escopocat"))) {
                    // appendParenthetical takes the first positional argument longer than two
                    // characters, so one- and two-letter arguments before it are passed over.
                    appendParenthetical(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("l.s.")) {
                    // This name and the plural, fem, mq and similar branches below link part 1 as
                    // it stands, without looking for a named first argument.
                    result.append("[[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("plural")) {
                    result.append("plural de [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("fem")) {
                    result.append("feminino de [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("fempl")) {
                    result.append("feminino plural de [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("mq")) {
                    result.append("o mesmo que [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("partpas")) {
                    result.append("particípio passado de [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("ger")) {
                    result.append("gerúndio do verbo [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("afi")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 1 && (templateName.equals("trad") || templateName.equals("trad-") || templateName.equals("t") || templateName.equals("t+") || templateName.equals("xlatio"))) {
                    // The lowercased name chooses this branch, but appendTranslationLine tests the
                    // raw entryParts[0]. A name such as "Trad" therefore reaches the helper and
                    // writes nothing, while still returning an empty non-null string.
                    appendTranslationLine(result, entryParts, templateParamsCount);
                } else if (templateName.equals("tradini")) {
                    // The heading word is followed by a literal "|" and part 1, giving
                    // "Tradução|x". The same heading-pipe form is used by Italian trad1 and top,
                    // French trad-début and English trans-top. Only part 1 follows the pipe; later
                    // arguments are dropped.
                    result.append("Tradução");
                    if (templateParamsCount > 1) {
                        result.append("|").append(entryParts[1]);
                    }
                } else if (templateName.equals("etimologia")) {
                    result.append("Etimologia");
                } else if (templateParamsCount > 1 && templateName.equals("flex.pt.masculino")) {
                    // These three flex.pt variants each build a two-column table. They differ only
                    // in which gender rows they can show and in which positional slots or s=/p=
                    // keys fill them.
                    appendGenderTable(result, entryParts, templateParamsCount, includeImageLinks);
                } else if (templateParamsCount > 1 && templateName.equals("flex.pt.com2")) {
                    appendMasculineFeminineTable(result, entryParts, templateParamsCount, includeImageLinks);
                } else if (templateParamsCount > 1 && templateName.equals("flex.pt.feminino")) {
                    appendFeminineTable(result, entryParts, templateParamsCount, includeImageLinks);
                } else if (templateParamsCount > 2 && templateName.equals("o/a")) {
                    // With two arguments they are joined with no separator; with one argument a
                    // literal "a" is appended instead: {o/a, menin} gives "menina".
                    result.append(entryParts[1]).append(entryParts[2]);
                } else if (templateParamsCount == 2 && templateName.equals("o/a")) {
                    result.append(entryParts[1]).append("a");
                } else if (templateParamsCount == 2 && templateName.equals("cont")) {
                    // The output closes an <li> that is assumed to be open and starts a new one
                    // whose value attribute is part 1. It is meant to be inserted inside a
                    // numbered list the caller is building.
                    result.append("</li><li value=\"").append(entryParts[1]).append("\">");
                } else if (templateParamsCount > 1 && templateName.equals("barra de cor")) {
                    // Part 1 is used three times, as the background, the text colour and the
                    // visible text, so the label is drawn in the same colour as its box.
                    result.append("<span style='width:48px;background:").append(entryParts[1]);
                    result.append(";color:").append(entryParts[1]).append(";border:1px solid #888888;'>")
                            .append(entryParts[1]).append("</span>");
                } else if (templateParamsCount > 2 && templateName.equals("conj/pt")) {
                    // UTF-8 is always supported by the Java platform, so the empty catch exists
                    // only because URLEncoder.encode(String, String) declares the checked
                    // exception.
                    try {
                        // Everything after the first '|' of the raw text, later pipes included, is
                        // kept as one argument string rather than using the split parts.
                        String ft = text.substring(text.indexOf('|') + 1);
                        // The link is written only when Conjugator.isConjugationOf returns true
                        // for this language, headword and argument string. Otherwise the result
                        // stays empty but is still returned as a string, so the caller treats the
                        // template as handled.
                        if (Conjugator.isConjugationOf(lang, word.toString(), ft)) {
                            String eft = URLEncoder.encode(ft, "UTF-8");
                            result.append("<a class=\"softbtnline\" href=\"conj://pt/").append(word).append("/")
                                    .append(eft).append("\">expandir</a>");
                        }
                    } catch (UnsupportedEncodingException e) {
                    }
                } else if (templateName.startsWith("conj.pt")) {
                    try {
                        // Unlike conj/pt, the whole text, with the template name and its pipes, is
                        // checked and encoded, and no minimum argument count is required.
                        if (Conjugator.isConjugationOf(lang, word.toString(), text)) {
                            String eft = URLEncoder.encode(text, "UTF-8");
                            result.append("<a class=\"softbtnline\" href=\"conj://pt/").append(word).append("/")
                                    .append(eft).append("\">expandir</a>");
                        }
                    } catch (UnsupportedEncodingException e) {
                    }
                } else if (templateName.equals("m")) {
                    // This run of fixed italic labels ignores every argument, so the same output
                    // appears however many parts the call has.
                    result.append("<i>masculino</i>");
                } else if (templateName.equals("f")) {
                    result.append("<i>feminino</i>");
                } else if (templateName.equals("pr")) {
                    result.append("<i>próprio</i>");
                } else if (templateName.equals("p")) {
                    result.append("<i>plural</i>");
                } else if (templateName.equals("c2g")) {
                    result.append("<i>comum aos dois géneros</i>");
                } else if (templateName.equals("m2n")) {
                    result.append("<i>masculino de dois números</i>");
                } else if (templateName.equals("mf")) {
                    result.append("<i>masculino ou feminino</i>");
                } else if (templateName.equals("inv")) {
                    result.append("<i>invariável</i>");
                } else if (templateName.equals("v.t.d.")) {
                    result.append("<i>transitivo direto</i>");
                } else if (templateName.equals("v.t.")  || templateName.equals("tran")) {
                    result.append("<i>transitivo</i>");
                } else if (templateName.equals("v.i.") || templateName.equals("v.int.") || templateName.equals("intran")) {
                    result.append("<i>intransitivo</i>");
                } else if (templateName.equals("v.p.")) {
                    result.append("<i>pronominal</i>");
                } else if (templateName.equals("v.t.i.")) {
                    result.append("<i>transitivo indireto</i>");
                } else if (templateName.equals("cvv")) {
                    result.append("<i>com valor de verbo</i>");
                } else if (templateName.equals("2g")) {
                    result.append("<i>dois géneros</i>");
                } else if (templateName.equals("peçodef")) {
                    // The headword is appended as it is, inside both the link target and nowhere
                    // else, so the message always names the current page.
                    result.append("uma definição se faz em falta aqui, se puder, <a href=\"http://pt.wiktionary.org/wiki/");
                    result.append(word).append("\">adicione-a</a>, obrigado.");
                } else if (templateParamsCount == 1 && entryParts[0].length() == 2) {
                    // A lone two-character name is tried as a language code and written as its
                    // Portuguese name when one is found.
                    String ptLang = toPortugueseLanguage(entryParts[0]);
                    // When the JDK has no name for a code, getDisplayLanguage returns the code
                    // itself, and this equality test catches that case. An upper-case code the JDK
                    // does not know comes back lowercased, so it differs from the raw part and is
                    // written in lower case rather than counted.
                    if (!ptLang.equals(entryParts[0])) {
                        result.append(ptLang);
                    } else {
                        // The raw name, not the lowercased one, is counted, so the caller's
                        // statistics keep the case used in the source text.
                        incrementCount(counts, entryParts[0]);
                        return null;
                    }
                } else {
                    // Any name that reached this point is unknown for Portuguese. It is counted
                    // once per call, and null tells the caller to keep or handle the template text
                    // itself.
                    incrementCount(counts, entryParts[0]);
                    return null;
                }
                break;
            // The Spanish branch tests many names with startsWith on the raw entryParts[0], so
            // case and any suffix after the name both matter, and the order of the tests decides
            // which of two overlapping prefixes wins.
            case "es":
                if (templateParamsCount > 1 && templateName.equals("gentilicio")) {
                    // Part 1 is appended after the fixed phrase as plain text, with no link;
                    // gentilicio1 below gives almost the same sentence.
                    result.append("Propio de, relativo a, o natural de ").append(entryParts[1]);
                } else if (entryParts[0].startsWith("adjetivo") || entryParts[0].startsWith("verbo") || entryParts[0].startsWith("sustantivo")
                        || entryParts[0].startsWith("adverbio") || entryParts[0].startsWith("conjunci")
                        || entryParts[0].startsWith("preposici") || entryParts[0].startsWith("interjecci") || templateName.equals("letra")
                        || entryParts[0].startsWith("locució") || entryParts[0].startsWith("artículo")
                        || entryParts[0].startsWith("sufijo") || entryParts[0].startsWith("prefijo")) {
                    // Headings for parts of speech are matched by prefix on the raw name and
                    // written with the first letter upper-cased by Spanish rules: "adjetivo
                    // cardinal" gives "Adjetivo cardinal". Only "letra" needs an exact match on
                    // the lowercased name.
                    result.append(capitalizeFirst(entryParts[0]));
                } else if (templateName.equals("pron-graf")) {
                    // The heading is always written, even when no pronunciation follows, so the
                    // output can be just "Pronunciación|".
                    result.append("Pronunciación|");
                    boolean found = false;
                    for (int i = 1; i < templateParamsCount; ++i) {
                        if (entryParts[i].startsWith("fone=") || entryParts[i].startsWith("fono=")) {
                            // substring(5) cuts the five characters of "fone=" or "fono=", so
                            // {pron-graf, fone=x} gives "Pronunciación|[x]". Only the first such
                            // argument is used, and the break skips the rest.
                            result.append("[").append(entryParts[i].substring(5)).append("]");
                            found = true;
                            break;
                        }
                    }
                    // The fallback uses part 1 only when it is positional, so a call whose
                    // arguments are all named writes just the heading and the pipe.
                    if (!found && templateParamsCount > 1 && !entryParts[1].contains("=")) {
                        result.append("[").append(entryParts[1]).append("]");
                    }
                } else if (templateName.startsWith("pronunciación")) {
                    // Any name that merely starts with "pronunciación" reaches
                    // appendPronunciation, which writes the heading and at most the values
                    // described there.
                    appendPronunciation(result, entryParts, templateParamsCount);
                } else if (entryParts[0].startsWith("inflect.es.sust")) {
                    // The raw name keeps its suffix, such as ".reg" or ".agudo-cons", which the
                    // helper reads back from entryParts[0] to pick the plural rule. The helper
                    // also compacts entryParts in place, so nothing after this call can rely on
                    // the original slots.
                    appendSpanishNounInflection(word, result, entryParts, templateParamsCount, includeImageLinks);
                } else if (entryParts[0].startsWith("inflect.es.adj")) {
                    // Like the noun form, the adjective helper picks its rule from the suffix of
                    // the raw name and rearranges entryParts in place.
                    appendSpanishAdjectiveInflection(word, result, entryParts, templateParamsCount, includeImageLinks);
                } else if (entryParts[0].startsWith("es.v.conj")) {
                    try {
                        // substring(10) removes the nine characters of "es.v.conj" and the
                        // following separator, so the raw text must start exactly with the name.
                        // Apostrophes and square brackets are removed before the rest is encoded.
                        String eft = URLEncoder.encode(text.substring(10).replaceAll("['\\[\\]]", ""), "UTF-8");
                        // Only the headword and the cleaned argument string go into the link;
                        // "mostrar" is the fixed text of the button.
                        result.append("<a class=\"softbtnline\" href=\"conj://es/").append(word).append("/")
                                .append(eft).append("\">mostrar</a>");
                    } catch (UnsupportedEncodingException e) {
                    }
                } else if (templateParamsCount > 1 && templateName.equals("impropia")) {
                    result.append("<i>").append(entryParts[1]).append("</i>");
                } else if (templateParamsCount > 1 && templateName.equals("sustantivo de verbo")) {
                    // These definition templates put a fixed Spanish phrase in front of part 1 as
                    // plain text, with no link, unlike the form branches below, which link the
                    // lemma.
                    result.append("Acción o efecto de ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("adjetivo de sustantivo")) {
                    result.append("Propio de o relativo a ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("adverbio de adjetivo")) {
                    result.append("De un modo ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("adverbio de sustantivo")) {
                    result.append("Con ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("sustantivo de adjetivo")) {
                    result.append("Condición o carácter de ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("f.v")) {
                    // firstPositional skips named parameters such as leng=, so the lemma is found
                    // wherever it sits. If every argument is named, it returns "" and the link
                    // becomes an empty "[[]]".
                    result.append("<i>Forma conjugada de</i> [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && (templateName.equals("ucf") || templateName.equals("plm"))) {
                    // capitalizeFirst upper-cases only the first character by Spanish rules and
                    // leaves the rest as typed.
                    result.append("[[").append(capitalizeFirst(entryParts[1])).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("-sub")) {
                    result.append("<sub>").append(entryParts[1]).append("</sub>");
                } else if (templateParamsCount > 1 && templateName.equals("definición imprecisa")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 2 && templateName.equals("t+")) {
                    // Only calls with at least three parts reach appendSpanishTranslation, which
                    // writes the language name from part 1 and then filters the remaining parts.
                    appendSpanishTranslation(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("uso")) {
                    // Uso and Ejemplo pass false, so their values are written as text and known
                    // usage codes expand to Spanish phrases. The relation lists below pass true
                    // and get [[links]]. Each heading gains an "s" once more than one positional
                    // value is given.
                    appendLabeledList("Uso", result, entryParts, templateParamsCount, false);
                } else if (templateParamsCount > 1 && templateName.equals("ejemplo")) {
                    appendLabeledList("Ejemplo", result, entryParts, templateParamsCount, false);
                } else if (templateParamsCount > 1 && entryParts[0].startsWith("relacionado")) {
                    // The relation names are matched by prefix on the raw name, so singular and
                    // plural spellings such as "sinónimo" and "sinónimos" share a branch.
                    appendLabeledList("Relacionado", result, entryParts, templateParamsCount, true);
                } else if (templateParamsCount > 1 && entryParts[0].startsWith("variantes")) {
                    appendLabeledList("Variante", result, entryParts, templateParamsCount, true);
                } else if (templateParamsCount > 1 && entryParts[0].startsWith("parónimo")) {
                    appendLabeledList("Parónimo", result, entryParts, templateParamsCount, true);
                } else if (templateParamsCount > 1 && entryParts[0].startsWith("hiperónimo")) {
                    appendLabeledList("Hiperónimo", result, entryParts, templateParamsCount, true);
                } else if (templateParamsCount > 1 && entryParts[0].startsWith("derivad")) {
                    appendLabeledList("Derivado", result, entryParts, templateParamsCount, true);
                } else if (templateParamsCount > 1 && entryParts[0].startsWith("sinónimo")) {
                    appendLabeledList("Sinónimo", result, entryParts, templateParamsCount, true);
                } else if (templateParamsCount > 1 && entryParts[0].startsWith("antónimo")) {
                    appendLabeledList("Antónimo", result, entryParts, templateParamsCount, true);
                } else if (templateParamsCount > 2 && templateName.equals("l")) {
                    // Part 1 is not shown; the link uses part 2, so {l, es, casa} gives
                    // "[[casa]]".
                    result.append("[[").append(entryParts[2]).append("]]");
                } else if (templateParamsCount > 2 && templateName.equals("l+")) {
                    // Same argument layout as "l", but the word is set in italics instead of being
                    // linked.
                    result.append("<i>").append(entryParts[2]).append("</i>");
                } else if (templateParamsCount > 1 && (templateName.equals("f.s.p") || templateName.equals("forma sustantivo plural"))) {
                    result.append("<i>Forma del plural de</i> [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount == 3 && templateName.equals("forma sustantivo")) {
                    // With exactly two arguments the first is the lemma and the second describes
                    // the form: {forma sustantivo, gato, plural} gives "<i>Forma del plural de</i>
                    // [[gato]]".
                    result.append("<i>Forma del ").append(entryParts[2]).append(" de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 3 && templateName.equals("forma sustantivo")) {
                    // With three or more arguments, a named part 1 moves both values one slot to
                    // the right; otherwise parts 1 and 2 are used as in the two-argument case.
                    if (entryParts[1].contains("=")) {
                        result.append("<i>Forma del ").append(entryParts[3]).append(" de</i> [[").append(entryParts[2]).append("]]");
                    } else {
                        result.append("<i>Forma del ").append(entryParts[2]).append(" de</i> [[").append(entryParts[1]).append("]]");
                    }
                } else if (templateParamsCount > 3 && templateName.equals("forma adjetivo")) {
                    // appendAdjectiveForm translates gender and number codes and rearranges
                    // entryParts in place before writing.
                    appendAdjectiveForm(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 3 && templateName.equals("forma")) {
                    // appendForm links the first positional argument and writes the rest, plus any
                    // género= or número= values, in front of " de".
                    appendForm(result, entryParts, templateParamsCount);
                } else if (templateName.equals("f.adj2") || templateName.equals("forma adjetivo 2")) {
                    // This is the only form branch with no count test, because
                    // appendSecondAdjectiveForm guards its own reads with len > 4 and z > 2.
                    appendSecondAdjectiveForm(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("grafía")) {
                    // appendLabeledLink writes the italic label and then links every positional
                    // argument, separated by ", ".
                    appendLabeledLink("Grafía alternativa de", result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("gentilicio1")) {
                    result.append("Originario, relativo a, o propio de ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("gentilicio2")) {
                    result.append("Persona originaria de ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("gentilicio3")) {
                    result.append("Mujer originaria de ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("gerundio")) {
                    // gerundio reads part 1 directly, while participio below searches for the
                    // first positional argument, so only the latter skips a leading named one.
                    result.append("<i>Gerundio de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("participio")) {
                    result.append("<i>Participio de</i> [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("variante")) {
                    appendLabeledLink("Variante de", result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 2 && templateName.equals("forma verbo") && entryParts[1].startsWith("leng=")) {
                    result.append("<i>Forma conjugada del verbo [[").append(entryParts[2]).append("]]</i>");
                } else if (templateParamsCount > 1 && templateName.equals("forma verbo")) {
                    result.append("<i>Forma conjugada del verbo [[").append(entryParts[1]).append("]]</i>");
                } else if (templateName.equals("utcs")) {
                    // utcs ignores its arguments and always writes the same fixed sentence.
                    result.append("Úsase también como sustantivo");
                } else if (templateName.startsWith("etimología")) {
                    // lang ("es") is passed as the page title, so a three-argument etymology whose
                    // language code is "es" gives a plain local link rather than an interwiki one.
                    appendEtymology(result, entryParts, templateParamsCount, lang);
                } else if (templateParamsCount > 2 && templateName.equals("etim")) {
                    // appendShortEtymology needs at least two positional arguments after
                    // compaction; named ones in between are removed first.
                    appendShortEtymology(result, entryParts, templateParamsCount, lang);
                } else if (templateParamsCount > 1 && templateName.equals("color") && !entryParts[1].contains("espacio=")) {
                    result.append("<div style='width:48px;background:");
                    result.append(entryParts[1]);
                    result.append(";border:1px solid;'>&nbsp;</div>");
                } else if (templateParamsCount > 1 && (templateName.equals("forma diminutivo") || templateName.equals("diminutivo"))) {
                    result.append("<i>Diminutivo de</i> [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("superlativo")) {
                    result.append("<i>Superlativo de</i> [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("forma participio")) {
                    // The verb comes from a v= parameter found by participleVerb, not from a
                    // positional argument, so without one the link is an empty "[[]]".
                    result.append("<i>Participio de</i> [[").append(participleVerb(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("resaltar")) {
                    result.append("<b>").append(entryParts[1]).append("</b>");
                } else if (templateName.equals("audio")) {
                    // Audio templates are recognised and dropped; returning "" rather than null
                    // keeps them out of the unknown-name counts.
                    return "";
                } else if (entryParts[0].matches("[\\s\\w\\-]+")) {
                    result.append("(<i>").append(entryParts[0]).append("</i>)");
                    incrementCount(counts, "*" + entryParts[0]);
                } else {
                    incrementCount(counts, entryParts[0]);
                    return null;
                }
                break;
            // Many French gender and valency abbreviations below are compared against the raw
            // entryParts[0] with equals, so they are case-sensitive; "T" with an argument and "t"
            // alone are therefore different templates.
            case "fr":
                if (templateParamsCount == 2 && templateName.equals("étyl")) {
                    // toFrenchLanguage maps known codes to fixed French names and falls back to
                    // the JDK display name in French.
                    result.append(toFrenchLanguage(entryParts[1]));
                } else if (templateParamsCount > 2 && templateName.equals("étyl")) {
                    // joinArguments starts its search at part 3, so part 2 is passed over: {étyl,
                    // la, fr, lupus} gives "latin <i>lupus</i>". With no value from part 3
                    // onwards, only the language name and a trailing space remain.
                    result.append(toFrenchLanguage(entryParts[1])).append(" ").append(joinArguments(entryParts, templateParamsCount));
                } else if (templateParamsCount == 2 && templateName.equals("conj")) {
                    try {
                        // Only part 1 is encoded, whereas the Portuguese, German and Italian
                        // conjugation links encode everything after the first pipe.
                        String ft = URLEncoder.encode(entryParts[1], "UTF-8");
                        result.append("<div><a class=\"softbtnline\" href=\"conj://fr/").append(word).append("/")
                                .append(ft).append("\">conjugaison</a></div>");
                    } catch (UnsupportedEncodingException e) {
                    }
                } else if (templateParamsCount > 1 && templateName.equals("term")) {
                    result.append("<small>(<i>").append(entryParts[1]).append("</i>)</small>");
                } else if (templateParamsCount > 1 && templateName.equals("w")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("s")) {
                    // appendFrenchCategory receives the headword first and the result builder
                    // second. It picks a locution category when the headword contains a space, and
                    // otherwise writes part 1 as it is.
                    appendFrenchCategory(word, result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("variante ortho de")) {
                    result.append("<i>Variante orthographique de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("variante de")) {
                    result.append("<i>Variante de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("pron")) {
                    // An empty part 1 writes nothing, yet the template still counts as handled
                    // because an empty string is returned.
                    if (entryParts[1].length() > 0) {
                        // The Java literal "\\" is a single backslash, so {pron, x} gives
                        // "<silence>\x\</silence>".
                        result.append("<silence>\\").append(entryParts[1]).append("\\</silence>");
                    }
                } else if (templateParamsCount == 2 && templateName.equals("lien")) {
                    result.append("[[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 2 && templateName.equals("lien")) {
                    // appendWikiLink gets lang ("fr") as the page title, part 2 as the language
                    // code and part 1 as the text: {lien, chat, fr} gives "[[chat]]", and {lien,
                    // cat, en} gives "[[:en:cat]]".
                    appendWikiLink(lang, result, entryParts[2], entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("couleur")) {
                    result.append("<span style='width:48px;background:").append(entryParts[1]);
                    result.append(";color:").append(entryParts[1]).append(";border:1px solid #888888;'>")
                            .append(entryParts[1]).append("</span>");
                } else if (templateParamsCount > 1 && templateName.equals("siècle")) {
                    // A "?" century is suppressed and leaves an empty, handled result; any other
                    // value is shown with the superscript ordinal sign and the word siècle.
                    if (!entryParts[1].equals("?")) {
                        result.append("(<i>").append(entryParts[1]).append("<sup>e</sup> siècle</i>)");
                    }
                } else if (templateParamsCount == 2 && templateName.equals("abréviation de")) {
                    result.append("<i>Abréviation de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 2 && templateName.equals("abréviation de") && entryParts[2].equals("fr")) {
                    // Only a French third argument is accepted here. Any other value falls
                    // through, and unless a later branch matches, the name is counted and null
                    // returned.
                    result.append("<i>Abréviation de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 2 && entryParts[0].equalsIgnoreCase("lang")) {
                    // firstValueFrom starts at part 2, so the language code in part 1 is skipped
                    // and the first positional value after it is shown, or "" when there is none.
                    result.append(firstValueFrom(entryParts, templateParamsCount, 2));
                } else if (templateParamsCount > 1 && templateName.equals("deet")) {
                    result.append("De ");
                    // appendSimpleLinks starts at part 1, so every positional argument is linked
                    // and joined with " + "; compos below uses the same helper after its own
                    // prefix.
                    appendSimpleLinks(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 2 && templateName.equals("compos")) {
                    result.append("composé de ");
                    appendSimpleLinks(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("dénominal de")) {
                    result.append("Dénominal de [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("déverbal sans suffixe")) {
                    result.append("Déverbal de [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("polytonique")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("fchim")) {
                    // formatSubscripts gets the raw text and splits it on every '|' itself,
                    // without the brace and bracket nesting rules that countArgs applies.
                    result.append(formatSubscripts(text));
                } else if (templateName.equals("-trad")) {
                    result.append("traductions");
                } else if (templateName.equals("trad-début")) {
                    // "traductions" is written both for the closing -trad and for trad-début; only
                    // the latter adds "|" and part 1.
                    result.append("traductions");
                    if (templateParamsCount > 1) {
                        result.append("|").append(entryParts[1]);
                    }
                } else if (templateParamsCount > 1 && (templateName.equals("trad+") || templateName.equals("trad-") || templateName.equals("trad--"))) {
                    // appendWord writes only part 2; part 1 is not shown.
                    appendWord(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("comparatif de")) {
                    result.append("<i>Comparatif de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("superlatif de")) {
                    result.append("<i>Superlatif de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("source")) {
                    // pos doubles as the title of the collapsible block. A null pos or a true
                    // includeImageLinks writes the note inline, and otherwise it is wrapped in a
                    // toggle link and a div.
                    appendSourceNote(result, entryParts[1], includeImageLinks, pos);
                } else if (templateParamsCount > 2 && templateName.equals("nom w pc")) {
                    // Parts 1 and 2 are joined with one space; any later arguments are ignored.
                    result.append(entryParts[1]).append(" ").append(entryParts[2]);
                } else if (templateParamsCount == 2 && templateName.equals("ws")) {
                    // With one argument it is shown; with more, part 2 is shown and part 1 is
                    // dropped.
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 2 && templateName.equals("ws")) {
                    result.append(entryParts[2]);
                } else if (templateParamsCount == 2 && (templateName.equals("petites capitales") || templateName.equals("pc"))) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 2 && templateName.equals("lien web")) {
                    // Only a titre= argument supplies the visible text; substring(6) cuts the six
                    // characters of "titre=". Without one the result is empty but still handled.
                    for (int i = 1; i < templateParamsCount; ++i) {
                        if (entryParts[i].startsWith("titre=")) {
                            result.append(entryParts[i].substring(6));
                            break;
                        }
                    }
                } else if (templateParamsCount == 1 && templateName.equals("note")) {
                    // The name alone starts a bold note label; the note text itself follows in the
                    // surrounding markup, not in this result.
                    result.append("<b>Note:</b> ");
                } else if (templateParamsCount == 1 && templateName.equals("la")) {
                    result.append("latin");
                } else if (templateParamsCount == 1 && templateName.equals("invar")) {
                    result.append("<i>invariable</i>");
                } else if (templateParamsCount == 1 && templateName.equals("particulier")) {
                    result.append("<i>(En particulier)</i>");
                } else if (templateParamsCount == 1 && templateName.equals("région")) {
                    result.append("<i>(Régionalisme)</i>");
                } else if (templateParamsCount == 1 && templateName.equals("e")) {
                    result.append("<sup>e</sup>");
                } else if (templateParamsCount == 1 && templateName.equals("grc")) {
                    result.append("grec ancien");
                } else if (templateParamsCount > 1 && templateName.equals("e")) {
                    // With an argument "e" becomes a general superscript of part 1; without one it
                    // is the fixed superscript "e" handled just above.
                    result.append("<sup>").append(entryParts[1]).append("</sup>");
                } else if (templateParamsCount > 1 && templateName.equals("recons")) {
                    result.append("<i>").append(entryParts[1]).append("</i>");
                } else if (templateParamsCount > 1 && templateName.equals("circa")) {
                    result.append("([[ca.]] ").append(entryParts[1]).append(")");
                } else if (templateParamsCount > 1 && templateName.equals("date")) {
                    // A date whose part 1 contains "lang" anywhere is dropped completely rather
                    // than shown.
                    if (entryParts[1].contains("lang")) {
                        return "";
                    }
                    result.append("<i>(").append(entryParts[1]).append(")</i>");
                } else if (templateName.equals("cf")) {
                    // The page title is lang ("fr") and the name of the language parameter is
                    // "lang". Without such a parameter every word is a local [[link]]. A lang=
                    // value that shares its first three characters with a LOCALE_CODES entry gives
                    // interwiki links such as "[[:en:word]]", and any other value leaves the words
                    // unlinked.
                    appendRelatedWords(lang, "voir", result, entryParts, templateParamsCount, ", ", "lang");
                } else if (entryParts[0].startsWith("fr-accord")) {
                    // pos is passed as the collapsible header and includeImageLinks as the flag
                    // that turns collapsing off and floats the table.
                    appendFrenchAccordTable(word, result, entryParts, templateParamsCount, pos, includeImageLinks);
                } else if (entryParts[0].equals("fr-rég")) {
                    // The last argument chooses the default plural ending: false appends "s", and
                    // fr-rég-x below passes true to append "x".
                    appendEntryRow(word, result, entryParts, templateParamsCount, pos, includeImageLinks, false);
                } else if (entryParts[0].equals("fr-rég-x")) {
                    appendEntryRow(word, result, entryParts, templateParamsCount, pos, includeImageLinks, true);
                } else if (entryParts[0].equals("mf")) {
                    // From here the gender and valency names are exact, case-sensitive matches on
                    // the raw name and ignore any arguments.
                    result.append("<i>masculin et féminin identiques</i>");
                } else if (entryParts[0].equals("m")) {
                    result.append("<i>masculin</i>");
                } else if (entryParts[0].equals("msing")) {
                    result.append("<i>masculin singulier</i>");
                } else if (entryParts[0].equals("mplur")) {
                    result.append("<i>masculin pluriel</i>");
                } else if (entryParts[0].equals("f")) {
                    result.append("<i>féminin</i>");
                } else if (entryParts[0].equals("fsing")) {
                    result.append("<i>féminin singulier</i>");
                } else if (entryParts[0].equals("fplur")) {
                    result.append("<i>féminin pluriel</i>");
                } else if (entryParts[0].equals("n")) {
                    result.append("<i>neutre</i>");
                } else if (entryParts[0].equals("apocope")) {
                    result.append("Apocope");
                } else if (entryParts[0].equals("t")) {
                    result.append("<i>transitif</i>");
                } else if (templateParamsCount > 1 && entryParts[0].equals("T")) {
                    // Unlike lowercase "t", an upper-case "T" with an argument shows the French
                    // name of the language code in part 1.
                    result.append(toFrenchLanguage(entryParts[1]));
                } else if (entryParts[0].equals("i")) {
                    result.append("<i>intransitif</i>");
                } else if (entryParts[0].equals("tr-dir")) {
                    result.append("<i>transitif direct</i>");
                } else if (entryParts[0].equals("tr-indir")) {
                    result.append("<i>transitif indirect</i>");
                } else if (entryParts[0].equals("prnl")) {
                    result.append("<i>pronominal</i>");
                } else if (entryParts[0].equals("pronl")) {
                    result.append("<i>(pronominal)</i>");
                } else if (templateName.equals("méton")) {
                    // These usage and domain labels are compared on the lowercased name and
                    // written as italic parenthesised text, regardless of arguments.
                    result.append("<i>(Par métonymie)</i>");
                } else if (templateName.equals("part")) {
                    result.append("<i>(En particulier)</i>");
                } else if (templateName.equals("tradit")) {
                    result.append("<i>(orthographe traditionnelle)</i>");
                } else if (templateName.equals("ortho1990")) {
                    result.append("<i>(orthographe rectifiée de 1990)</i>");
                } else if (templateName.equals("anal")) {
                    result.append("<i>(Par analogie)</i>");
                } else if (templateName.equals("angl")) {
                    result.append("<i>(Anglicisme)</i>");
                } else if (templateName.equals("archi")) {
                    result.append("<i>(Architecture)</i>");
                } else if (templateName.equals("agri")) {
                    result.append("<i>(Agriculture)</i>");
                } else if (templateName.equals("antiq")) {
                    result.append("<i>(Antiquité)</i>");
                } else if (templateName.equals("ex-rare")) {
                    result.append("<i>(Rare)</i>");
                } else if (templateName.equals("ling")) {
                    result.append("<i>(Linguistique)</i>");
                } else if (templateName.equals("vx")) {
                    result.append("<i>(Vieilli)</i>");
                } else if (templateName.equals("reli")) {
                    result.append("<i>(Religion)</i>");
                } else if (templateName.equals("scol")) {
                    result.append("<i>(Éducation)</i>");
                } else if (templateName.equals("sic !")) {
                    // "sic !" leaves a single space and "r" an empty string, so both count as
                    // handled without visible text.
                    result.append(" ");
                } else if (templateName.equals("r")) {
                    result.append("");
                } else if (templateName.equals("par ext")) {
                    result.append("<i>(Par extension)</i>");
                } else if (templateParamsCount > 1 && templateName.equals("déverbal de")) {
                    result.append("Déverbal de [[").append(entryParts[1]).append("]]");
                } else if (templateName.equals("lien pronominal")) {
                    // Any argument selects the elided form "s’" instead of "se "; the headword
                    // then follows in the same parentheses.
                    result.append("(<i>pronominal : ");
                    if (templateParamsCount > 1) {
                        result.append("s’");
                    } else {
                        result.append("se ");
                    }
                    result.append("</i>").append(word).append(")");
                } else if (templateParamsCount > 1 && entryParts[0].matches("[\\p{Zs}\\p{L}\\-]+")
                        && (entryParts[1].equals("fr") || entryParts[1].startsWith("nocat"))) {
                    // A label name made of letters, spaces and hyphens is shown only when part 1
                    // is "fr" or starts with "nocat". It is counted with a "*" prefix, like the
                    // other generic labels.
                    result.append("(<i>").append(entryParts[0]).append("</i>)");
                    incrementCount(counts, "*" + entryParts[0]);
                } else if (templateParamsCount == 1 && entryParts[0].length() > 4 && entryParts[0].matches("[\\s\\w\\-]+")) {
                    // Without arguments a generic label must be longer than four characters and
                    // match ASCII word characters, spaces or hyphens; shorter or accented names
                    // return null.
                    result.append("(<i>").append(entryParts[0]).append("</i>)");
                    incrementCount(counts, "*" + entryParts[0]);
                } else {
                    incrementCount(counts, entryParts[0]);
                    return null;
                }
                break;
            // German section names such as Worttrennung are written as plain headings, while
            // abbreviations ending in "." are expanded by appendItalic into an italic word
            // followed directly by part 1, if there is one.
            case "de":
                if (templateParamsCount > 1 && templateName.equals("lautschrift")) {
                    // Part 1 is wrapped in square brackets as it is; the label "ipa" below is
                    // written as a separate template.
                    result.append("[").append(entryParts[1]).append("]");
                } else if (templateName.equals("ipa")) {
                    result.append("[[IPA]]");
                } else if (templateName.equals("beispiele")) {
                    result.append("Beispiele");
                } else if (templateParamsCount > 1 && templateName.equals("wortart")) {
                    // Only part 1 is shown; the remaining arguments of wortart are ignored.
                    result.append(entryParts[1]);
                } else if (templateName.equals("va.")) {
                    appendItalic(result, entryParts, templateParamsCount, "veraltet");
                } else if (templateName.equals("gmh.")) {
                    appendItalic(result, entryParts, templateParamsCount, "mittelhochdeutsch");
                } else if (templateName.equals("lat.")) {
                    appendItalic(result, entryParts, templateParamsCount, "lateinisch");
                } else if (templateName.equals("goh.")) {
                    appendItalic(result, entryParts, templateParamsCount, "althochdeutsch");
                } else if (templateName.equals("geh.")) {
                    appendItalic(result, entryParts, templateParamsCount, "gehoben");
                } else if (templateName.equals("grc.")) {
                    appendItalic(result, entryParts, templateParamsCount, "altgriechisch");
                } else if (templateName.equals("brit.")) {
                    appendItalic(result, entryParts, templateParamsCount, "britisch");
                } else if (templateName.equals("amer.")) {
                    appendItalic(result, entryParts, templateParamsCount, "amerikanisch");
                } else if (templateName.equals("österr.")) {
                    appendItalic(result, entryParts, templateParamsCount, "österreichisch");
                } else if (templateName.equals("südd.")) {
                    appendItalic(result, entryParts, templateParamsCount, "süddeutsch");
                } else if (templateName.equals("worttrennung")) {
                    result.append("Worttrennung");
                } else if (templateName.equals("aussprache")) {
                    result.append("Aussprache");
                } else if (templateName.equals("bedeutungen")) {
                    result.append("Bedeutungen");
                } else if (templateName.equals("herkunft")) {
                    result.append("Herkunft");
                } else if (templateName.equals("synonyme")) {
                    result.append("Synonyme");
                } else if (templateName.equals("gegenwörter")) {
                    result.append("Gegenwörter");
                } else if (templateName.equals("redewendungen")) {
                    result.append("Redewendungen");
                } else if (templateName.equals("postposition")) {
                    result.append("Postposition");
                } else if (templateName.equals("übersetzungen")) {
                    result.append("Übersetzungen");
                } else if (templateName.equals("grammatische merkmale")) {
                    result.append("Grammatische Merkmale");
                } else if (templateName.equals("trans.")) {
                    appendItalic(result, entryParts, templateParamsCount, "transitiv");
                } else if (templateName.equals("intrans.")) {
                    appendItalic(result, entryParts, templateParamsCount, "intransitiv");
                } else if (templateName.equals("refl.")) {
                    appendItalic(result, entryParts, templateParamsCount, "reflexiv");
                } else if (templateName.equals("schweiz.")) {
                    appendItalic(result, entryParts, templateParamsCount, "schweizerisch");
                } else if (templateName.equals("ugs.")) {
                    appendItalic(result, entryParts, templateParamsCount, "umgangssprachlich");
                } else if (templateName.equals("kpl.")) {
                    appendItalic(result, entryParts, templateParamsCount, "kein Plural");
                } else if (templateName.equals("kst.")) {
                    appendItalic(result, entryParts, templateParamsCount, "keine Steigerung");
                } else if (templateName.equals("mf")) {
                    // These gender and language names write fixed text and ignore arguments; the
                    // language names become [[links]].
                    result.append("<em>m, f</em>");
                } else if (templateName.equals("fm")) {
                    result.append("<em>f, m</em>");
                } else if (templateName.equals("en")) {
                    result.append("[[englisch]]");
                } else if (templateName.equals("es")) {
                    result.append("[[spanisch]]");
                } else if (templateName.equals("it")) {
                    result.append("[[italienisch]]");
                } else if (templateName.equals("ru")) {
                    result.append("[[russisch]]");
                } else if (templateName.equals("pt")) {
                    result.append("[[portugiesisch]]");
                } else if (templateName.equals("fr.") || templateName.equals("fr")) {
                    result.append("[[französisch]]");
                } else if (templateParamsCount > 1 && (templateName.equals("k") || templateName.equals("kontext"))) {
                    // The italic context word in part 1 is followed by a colon; any later
                    // arguments are not shown.
                    result.append("<i>").append(entryParts[1]).append("</i>:");
                } else if (templateParamsCount > 1 && templateName.equals("l")) {
                    // appendLastWord picks the last positional argument that contains no hyphen.
                    appendLastWord(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 2 && templateName.equals("dk")) {
                    result.append("[[Determinativkompositum]] aus [[");
                    result.append(entryParts[1]).append("]]");
                    // A linking element in part 2 moves the second component to part 3: {dk, Haus,
                    // s, Tür} gives "... aus [[Haus]] und [[Tür]] mit dem [[Fugenelement]] -s".
                    // Any other part 2 is taken as the second component itself.
                    if (entryParts[2].equals("en") || entryParts[2].equals("er") || entryParts[2]
                            .equals("s") || entryParts[2].equals("n") || entryParts[2].equals("o")) {
                        result.append(" und [[").append(entryParts[3]).append("]] mit dem [[Fugenelement]] -").append(entryParts[2]);
                    } else {
                        result.append(" und [[").append(entryParts[2]).append("]]");
                    }
                } else if (templateParamsCount > 2 && templateName.equals("ü")) {
                    // ü and üt show part 2, and üxx shows part 3; the earlier parts are not shown.
                    result.append(entryParts[2]);
                } else if (templateParamsCount > 2 && templateName.equals("üt")) {
                    result.append(entryParts[2]);
                } else if (templateParamsCount > 3 && templateName.equals("üxx")) {
                    result.append(entryParts[3]);
                } else if (templateName.equals("deutsch adjektiv übersicht")) {
                    // The three overview tables read only named parameters. The adjective table
                    // returns nothing unless a degree name is found, and the verb and noun tables
                    // get pos as the title of their collapsible block.
                    appendDegreeTable(result, entryParts, templateParamsCount, includeImageLinks);
                } else if (templateName.equals("deutsch verb übersicht")) {
                    appendConjugationTable(result, entryParts, templateParamsCount, pos, includeImageLinks);
                } else if (templateName.equals("deutsch substantiv übersicht")) {
                    appendDeclensionTable(result, entryParts, templateParamsCount, pos, includeImageLinks);
                } else if (templateName.equals("audio")) {
                    return "";
                } else if (!templateName.equals("qs herkunft") && !templateName.equals("hebr")) {
                    if (templateParamsCount <= 2 || !templateName.equals("conj")) {
                        incrementCount(counts, entryParts[0]);
                        return null;
                    }
                    try {
                        // As for Portuguese, everything after the first pipe is encoded as one
                        // string, but no check is made before the link is written.
                        String ft = text.substring(text.indexOf('|') + 1);
                        String eft = URLEncoder.encode(ft, "UTF-8");
                        result.append("<a class=\"softbtnline\" href=\"conj://de/").append(word).append("/")
                                .append(eft).append("\">Flexion</a>");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                break;
            case "it":
                if (templateParamsCount > 1 && templateName.equals("term")) {
                    // Same output as French "term": part 1 in small italic parentheses.
                    result.append("<small>(<i>").append(entryParts[1]).append("</i>)</small>");
                } else if (templateName.equals("pn")) {
                    // The headword is written in bold followed by a space, whatever the arguments.
                    result.append("<b>").append(word).append("</b> ");
                } else if (templateName.startsWith("trad1")  || templateName.startsWith("top")) {
                    result.append("traduzione");
                    if (templateParamsCount > 1) {
                        result.append("|").append(entryParts[1]);
                    }
                } else if (templateParamsCount > 1 && templateName.equals("ipa")) {
                    // appendJoined lists every positional argument from part 1 onward, separated
                    // by ", ", after the IPA label.
                    result.append("<small>([[IPA]])</small>: ");
                    appendJoined(result, entryParts, templateParamsCount, 1);
                } else if (templateParamsCount > 2 && templateName.equals("vd")) {
                    // part 1 becomes a wi: link target and part 2 its visible text; with one
                    // argument a plain [[link]] is written instead.
                    result.append("vedi <a href=\"").append("wi:").append(entryParts[1]).append("\">");
                    result.append(entryParts[2]).append("</a>");
                } else if (templateParamsCount == 2 && templateName.equals("vd")) {
                    result.append("vedi [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("linkp")) {
                    // Part 1 is shown after an italic "pl:" inside parentheses.
                    result.append("(<i>pl:</i> ").append(entryParts[1]).append(")");
                } else if (templateParamsCount > 1 && templateName.equals("tabs")) {
                    // appendNounForms reads positional slots 1 to 4 or the keys m, mp, f and fp.
                    appendNounForms(result, entryParts, templateParamsCount, includeImageLinks);
                } else if (templateName.equals("nodef")) {
                    // The headword is appended as it is at the end of the link target, so the
                    // message always points at the current page.
                    result.append("definizione mancante; se vuoi, <a href=\"http://it.wiktionary.org/wiki/");
                    result.append(word).append("\">aggiungila</a> tu");
                } else if (templateParamsCount > 2 && templateName.equals("quote")) {
                    // Part 1 is quoted with guillemets and part 2 follows in parentheses; further
                    // arguments are dropped.
                    result.append("«").append(entryParts[1]).append("» (").append(entryParts[2]).append(")");
                } else if (templateParamsCount > 1 && templateName.equals("taxon")) {
                    result.append("<i>classificazione scientifica:</i> <b>").append(entryParts[1]).append("</b>");
                } else if (templateParamsCount > 2 && templateName.equals("etim-link")) {
                    result.append("vedi <a href=\"").append("wi:").append(entryParts[1]).append("\">");
                    result.append(entryParts[2]).append("</a>");
                } else if (templateParamsCount == 2 && templateName.equals("etim-link")) {
                    result.append("vedi [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("coloren")) {
                    // Part 1 is inserted as it is into the bgcolor attribute of a one-cell table.
                    result.append("<table border=\"0\"><tr><td width=\"80\" bgcolor=\"").append(entryParts[1]);
                    result.append("\" style=\"border: 1px solid #000000;\">&#160;</td></tr></table>");
                } else if (templateName.equals("trans")) {
                    // trans, intr and spreg ignore their arguments and write fixed italic labels.
                    result.append("<p><i>[[Transitivo]]</i></p>");
                } else if (templateName.equals("intr")) {
                    result.append("<p><i>[[Intransitivo]]</i></p>");
                } else if (templateName.equals("spreg")) {
                    result.append("<i>(spregiativo)</i>");
                } else if (templateParamsCount > 2 && templateName.equals("conj")) {
                    try {
                        // As with the German branch, everything after the first pipe is encoded as
                        // one string and no check precedes the link.
                        String ft = text.substring(text.indexOf('|') + 1);
                        String eft = URLEncoder.encode(ft, "UTF-8");
                        result.append("<a class=\"softbtnline\" href=\"conj://it/").append(word).append("/")
                                .append(eft).append("\">coniugazione</a>");
                    } catch (UnsupportedEncodingException e) {
                    }
                } else {
                    // Any other Italian name is counted under its raw spelling and returns null.
                    incrementCount(counts, entryParts[0]);
                    return null;
                }
                break;
            // Every language code not handled above, the English one included, uses this branch.
            default:
                if (templateParamsCount > 1 && templateName.equals("term")) {
                    // firstPositional finds the first unnamed argument, so a leading lang= is
                    // skipped.
                    result.append("<i>").append(firstPositional(entryParts, templateParamsCount)).append("</i>");
                } else if (templateName.equals("surname")) {
                    result.append("<i>[[Surname]]</i>");
                } else if (templateName.equals("en-noun")) {
                    // word is the headword that the noun, verb and adjective helpers write in bold
                    // and extend with endings.
                    appendEnglishNounForms(result, entryParts, templateParamsCount, word);
                } else if (templateName.equals("en-verb")) {
                    appendEnglishVerbForms(result, entryParts, templateParamsCount, word);
                } else if (templateName.equals("en-adj") || templateName.equals("en-adv")) {
                    appendEnglishAdjectiveForms(result, entryParts, templateParamsCount, word);
                } else if (templateName.startsWith("trans-top")) {
                    // "Translations" is followed by "|" and the first positional argument, in the
                    // same heading-pipe form as the other languages.
                    result.append("Translations");
                    if (templateParamsCount > 1) {
                        result.append("|").append(firstPositional(entryParts, templateParamsCount));
                    }
                } else if (templateParamsCount > 1 && (templateName.equals("t") || templateName.equals("t+") || templateName.equals("t-simple"))) {
                    // appendEnglishTranslation writes only part 2, so the language code in part 1
                    // and any gender or named arguments are dropped.
                    appendEnglishTranslation(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 2 && (templateName.equals("syn") || templateName.equals("synonyms"))) {
                    // Offset 2 skips part 1; named parameters are left out and the rest are joined
                    // with ", ".
                    result.append("Synonyms: ");
                    appendJoined(result, entryParts, templateParamsCount, 2);
                } else if (templateParamsCount > 2 && (templateName.equals("ant") || templateName.equals("antonyms"))) {
                    result.append("Antonyms: ");
                    appendJoined(result, entryParts, templateParamsCount, 2);
                } else if (templateParamsCount > 2 && (templateName.equals("hyper") || templateName.equals("hypernyms"))) {
                    result.append("Hypernyms: ");
                    appendJoined(result, entryParts, templateParamsCount, 2);
                } else if (templateParamsCount > 1 && templateName.equals("ipa")) {
                    // Unlike the relation lists above, the IPA list starts at part 1.
                    result.append("<small>[[IPA]]</small>: ");
                    appendJoined(result, entryParts, templateParamsCount, 1);
                } else if (templateParamsCount > 2 && templateName.equals("audio-ipa")) {
                    // Part 1 and anything after part 2 are dropped; only the transcription in part
                    // 2 is shown after the label.
                    result.append("<small>[[IPA]]</small>: ").append(entryParts[2]);
                } else if (templateParamsCount == 2 && templateName.equals("ipachar")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount == 2 && templateName.equals("enpr")) {
                    // help:enpr is a fixed link target for the label; part 1 follows it as plain
                    // text.
                    result.append("<a href=\"help:enpr").append("\"><small>enPR</small></a>: ").append(entryParts[1]);
                } else if (templateParamsCount == 1 && entryParts[0].equals(",")) {
                    // a lone comma template produces no output
                } else if (templateParamsCount > 2 && templateName.equals("given name")) {
                    // When part 2 is named, part 1 is used instead: {given name, en, male} gives
                    // "<i>A male given name</i>".
                    result.append("<i>A ").append(entryParts[2].contains("=") ? entryParts[1] : entryParts[2]).append(" given name</i>");
                } else if (templateParamsCount > 2 && templateName.equals("l")) {
                    // Part 1 is not shown and part 2 is linked; l/en below links its only
                    // argument, and other l/xx names show theirs as plain text.
                    result.append("[[").append(entryParts[2]).append("]]");
                } else if (templateParamsCount == 2 && templateName.equals("l/en")) {
                    result.append("[[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount == 2 && entryParts[0].startsWith("l/")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount == 2 && entryParts[0].equals("ISBN")) {
                    // ISBN is matched case-sensitively on the raw name, and the number in part 1
                    // follows a link to the ISBN page.
                    result.append("[[ISBN]] ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && (templateName.equals("non-gloss definition") || templateName.equals("n-g"))) {
                    result.append("<i>").append(firstPositional(entryParts, templateParamsCount)).append("</i>");
                } else if (templateParamsCount > 1 && (entryParts[0].equals("context") || entryParts[0].equals("q")
                        || entryParts[0].equals("qualifier")  || entryParts[0].equals("sense")  || entryParts[0]
                        .equals("cx"))) {
                    // context, qualifier, sense and their short forms show the first positional
                    // argument, so a leading language code is skipped only when it is named.
                    result.append("(<i>").append(firstPositional(entryParts, templateParamsCount)).append("</i>)");
                } else if (templateParamsCount > 2 && (entryParts[0].equals("label") || entryParts[0]
                        .equals("lbl") || entryParts[0].equals("lb"))) {
                    // label, lbl and lb show only part 2, so with several labels only the first
                    // after the language code appears.
                    result.append("(<i>").append(entryParts[2]).append("</i>)");
                } else if (templateParamsCount > 1 && templateName.equals("defdate")) {
                    result.append("<small>[<i>").append(entryParts[1]).append("</i>]</small>");
                } else if (templateParamsCount > 2 && templateName.equals("form of")) {
                    // Part 1 names the kind of form and part 2 is the linked lemma: {form of,
                    // plural, cat} gives "<i>plural of </i>[[cat]]".
                    result.append("<i>").append(entryParts[1]).append(" of </i>[[").append(entryParts[2]).append("]]");
                } else if (templateName.equals("latn-def") && templateParamsCount > 3 && entryParts[1].equals("en")) {
                    // Only "letter" and "name" in part 2 produce text; any other value gives an
                    // empty, handled result.
                    if (entryParts[2].equals("letter")) {
                        result.append("<i>Letter of the English [[alphabet]]</i>");
                    } else if (entryParts[2].equals("name")) {
                        result.append("<i>The name of the Latin script letter </i> [[").append(entryParts[3]).append("]]");
                    }
                } else if (templateParamsCount > 1 && templateName.equals("linguistics")) {
                    result.append("(<i>linguistics</i>)");
                } else if (templateParamsCount > 2 && templateName.equals("ux")) {
                    // ux and usex show only the example sentence in part 2.
                    result.append("<i>").append(entryParts[2]).append("</i>");
                } else if (templateParamsCount > 2 && templateName.equals("usex")) {
                    result.append("<i>").append(entryParts[2]).append("</i>");
                } else if (templateParamsCount == 2 && templateName
                        .equals("en-archaic third-person singular of")) {
                    // These two archaic forms require exactly one argument, which is written as
                    // plain text after the fixed phrase.
                    result.append("<i>([[archaic]]) third-person singular simple present indicative form of</i> ")
                            .append(entryParts[1]);
                } else if (templateParamsCount == 2 && templateName
                        .equals("en-archaic second-person singular of")) {
                    result.append("<i>([[archaic]]) second-person singular simple present form of</i> ")
                            .append(entryParts[1]);
                } else if (templateParamsCount == 1 && templateName.equals("...")) {
                    result.append("...");
                } else if (templateParamsCount > 2 && templateName.equals("acronym of")) {
                    // The first positional argument follows the label as plain text, not as a
                    // link.
                    result.append("<i>Acronym of</i> ").append(firstPositional(entryParts, templateParamsCount));
                } else if (templateParamsCount > 1 && (templateName.equals("color panel") || templateName
                        .equals("colour panel"))) {
                    // The last part is the colour, so any earlier arguments, such as a language
                    // code, are passed over.
                    final String c = entryParts[templateParamsCount - 1];
                    // A "2=" prefix is cut off and "#" is added in front, so the value must be a
                    // hex colour without its own "#".
                    final String color = c.startsWith("2=") ? c.substring(2) : c;
                    result.append("<div style='width:48px;background:#");
                    result.append(color);
                    result.append(";border:1px solid;'>&nbsp;</div>");
                } else if (templateParamsCount > 1 && templateName.equals("taxlink")) {
                    result.append("<i>").append(entryParts[1]).append("</i>");
                } else if (templateParamsCount > 1 && templateName.equals("w")) {
                    result.append(firstPositional(entryParts, templateParamsCount));
                } else if (templateParamsCount > 1 && templateName.equals("initialism of")) {
                    result.append("<i>Initialism of</i> ").append(firstPositional(entryParts, templateParamsCount));
                } else if (templateParamsCount > 1 && templateName.equals("past participle of")) {
                    // From here several "... of" templates link part 1 directly, while the plural
                    // and alternative forms further down use firstPositional.
                    result.append("<i>Past participle of</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("en-past of")) {
                    result.append("<i>Simple past tense and past participle of</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("en-simple past of")) {
                    result.append("<i>simple past tense of</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("en-irregular plural of")) {
                    result.append("<i>plural form of</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("en-third-person singular of")) {
                    result.append("<i>third-person singular form of</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("en-comparative of")) {
                    result.append("<i>comparative form of</i> [[").append(entryParts[1]).append("]]");
                } else if (templateName.equals("rfd-sense") || templateName.equals("rfc-sense") || templateName.equals("rfv-sense")
                        || templateName.equals("rfdate") || templateName.equals("jump")) {
                    // These maintenance and request templates are recognised and dropped; the
                    // empty string tells the caller they were handled, unlike null.
                    return "";
                } else if (templateParamsCount > 1 && templateName.equals("plural of")) {
                    result.append("<i>plural form of </i> [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("en-superlative of")) {
                    result.append("<i>superlative form of </i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("alternative spelling of")) {
                    result.append("<i>Alternative spelling of</i> [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("alternative form of")) {
                    result.append("<i>Alternative form of</i> [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("misspelling of")) {
                    result.append("<i>Misspelling of</i> [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("a")) {
                    // formatRegionLabels gets the raw text and splits it on every '|', so nested
                    // templates in the arguments are not protected.
                    result.append(formatRegionLabels(text));
                } else if (templateParamsCount > 1 && templateName.equals("etyl")) {
                    // toEnglishLanguage maps known codes and a few non-ISO abbreviations to fixed
                    // names, and falls back to the JDK display name.
                    result.append(toEnglishLanguage(entryParts[1]));
                } else if (templateParamsCount > 2 && templateName.equals("cog")) {
                    // Part 1 is the language code and part 2 the word in italics: {cog, fr, chat}
                    // gives "French <i>chat</i>".
                    result.append(toEnglishLanguage(entryParts[1])).append(" <i>").append(entryParts[2]).append("</i>");
                } else if (templateParamsCount > 2 && templateName.equals("m")) {
                    result.append("<i>");
                    // A non-empty positional part 3 is alternative display text and replaces the
                    // link completely.
                    if (templateParamsCount > 3 && entryParts[3].length() > 0 && !entryParts[3].contains("=")) {
                        result.append(entryParts[3]);
                    } else {
                        // lang is the page title, so part 1 equal to the page language gives a
                        // local [[link]] of part 2.
                        appendWikiLink(lang, result, entryParts[1], entryParts[2]);
                        // A positional part 4 is a gloss, written after the link in quotes inside
                        // the parentheses.
                        if (templateParamsCount > 4 && entryParts[4].length() > 0 && !entryParts[4].contains("=")) {
                            result.append(" (\"").append(entryParts[4]).append("\")");
                        }
                    }
                    result.append("</i>");
                } else if (templateParamsCount > 3 && templateName.equals("inh")) {
                    // Part 1 is not shown; part 2 is the source language and part 3 the word,
                    // which valueOrPlaceholder shows as "?" when it is named.
                    result.append(toEnglishLanguage(entryParts[2]));
                    result.append(" <i>").append(valueOrPlaceholder(entryParts[3])).append("</i>");
                } else if (templateParamsCount > 3 && templateName.equals("suffixusex")) {
                    // With the headword "-ness" and {suffixusex, en, kind, kindness} the output is
                    // "kind + -ness → kindness"; prefixusex below puts the headword first instead.
                    result.append(entryParts[2]).append(" + ").append(word).append(" → ").append(entryParts[3]);
                } else if (templateParamsCount > 3 && templateName.equals("prefixusex")) {
                    result.append(word).append(" + ").append(entryParts[2]).append(" → ").append(entryParts[3]);
                } else if (templateParamsCount > 2 && (entryParts[0].equals("bor") || entryParts[0].equals("borrowing") || entryParts[0].equals("borrowed"))) {
                    result.append(toEnglishLanguage(entryParts[2]));
                    if (templateParamsCount > 3) {
                        result.append(" <i>").append(valueOrPlaceholder(entryParts[3])).append("</i>");
                    }
                } else if (templateParamsCount > 3 && (templateName.equals("der") || templateName.equals("derived"))) {
                    result.append(toEnglishLanguage(entryParts[2]));
                    result.append(" <i>").append(valueOrPlaceholder(entryParts[3])).append("</i>");
                } else if (templateParamsCount == 3 && (templateName.equals("der") || templateName.equals("derived"))) {
                    result.append(toEnglishLanguage(entryParts[2]));
                } else if (templateParamsCount == 2 && templateName.equals("nowrap")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("unsupported")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 2 && entryParts[0].equalsIgnoreCase("lang")) {
                    // Same as the French lang branch: the first positional value from part 2
                    // onward, or "".
                    result.append(firstValueFrom(entryParts, templateParamsCount, 2));
                } else if (templateParamsCount > 1 && templateName.equals("gloss")) {
                    // A named part 1 is shown as "?" rather than as its key=value text.
                    result.append(valueOrPlaceholder(entryParts[1]));
                } else if (templateParamsCount > 2 && templateName.equals("prefix")) {
                    // prefix, suffix, confix, compound and affix use different link helpers. Only
                    // prefix and suffix move the hyphen to one end, while confix hyphenates both
                    // sides.
                    appendPrefixLinks(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 3 && templateName.equals("suffix")) {
                    appendSuffixLinks(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 2 && templateName.equals("confix")) {
                    appendHyphenatedLinks(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 2 && templateName.equals("compound")) {
                    appendPlainLinks(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 2 && (templateName.equals("affix") || templateName.equals("af"))) {
                    appendLinks(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 2 && templateName.equals("blend")) {
                    // appendBlendOf skips part 1 and joins the positional words with " and " after
                    // "blend of".
                    appendBlendOf(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("vern")) {
                    result.append("<i>").append(firstPositional(entryParts, templateParamsCount)).append("</i>");
                }  else if (templateParamsCount > 1 && (templateName.equals("zh-l") || templateName.equals("zh-m"))) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("&lit")) {
                    // The first positional argument is wrapped in an italic note saying it is used
                    // literally.
                    result.append("<i>Used other than as an idiom: ")
                            .append(firstPositional(entryParts, templateParamsCount)).append("</i>");
                } else if (entryParts[0].startsWith("en-suffix")) {
                    // These headings are matched by prefix on the raw name and ignore arguments.
                    result.append("Suffix");
                } else if (entryParts[0].startsWith("en-prefix")) {
                    result.append("Prefix");
                } else if (entryParts[0].startsWith("en-part")) {
                    result.append("Particle");
                } else if (templateName.startsWith("place:")) {
                    // appendOfForm cuts the six characters of "place:" from the raw name and swaps
                    // the two halves around the first '/'.
                    appendOfForm(result, entryParts);
                } else if (templateName.equals("senseid") || templateName.equals("rfex") || templateName
                        .equals("lena") || templateName.equals("rft-sense") || templateName
                        .equals("rfquote-sense")) {
                    return "";
                } else if (templateName.equals("audio")) {
                    return "";
                } else if (templateParamsCount > 1 && templateName.equals("g")) {
                    // Part 1 is shown in italics; any further gender codes are dropped.
                    result.append("<i>").append(entryParts[1]).append("</i>");
                } else if (templateParamsCount > 1 && entryParts[0].matches("[\\s\\w\\-]+")) {
                    // A generic name with arguments is shown as an italic label followed by its
                    // first positional argument, and counted with a "*" prefix.
                    result.append("<i>").append(entryParts[0]).append("</i> ").append(firstPositional(entryParts, templateParamsCount));
                    incrementCount(counts, "*" + entryParts[0]);
                } else if (entryParts[0].matches("[\\s\\w\\-]+")) {
                    // Without arguments the same kind of name becomes an italic label in
                    // parentheses, also counted with "*".
                    result.append("(<i>").append(entryParts[0]).append("</i>)");
                    incrementCount(counts, "*" + entryParts[0]);
                } else {
                    incrementCount(counts, entryParts[0]);
                    return null;
                }
                break;
        }

        // Every branch that reaches this point returns a string, possibly empty, which tells the
        // caller the template was handled.
        return result.toString();
    }


    public static String[] argBuffer = new String[64];

    private static Locale primaryLocale = null;
    private static Locale secondaryLocale = null;
    private static Locale thirdLocale = null;
    private static Locale fourthLocale = null;

    // ---- Block renderers ----
    // Each private helper appends an HTML fragment to the shared builder.

    /** Closes the open table plus the optional info-block div. */
    private static void closeBlock(StringBuilder sb, boolean blockInfoTemplate) {
        // The table is closed before the div so the closing tags nest inside the info block.
        closeTable(sb);
        // Pass the value appendPluralHeader returned; only when it was true was a div opened that
        // this closing tag matches.
        if (blockInfoTemplate) sb.append("</div>");
    }

    /**
     * Italian noun form table (masculine/feminine, singular/plural), from
     * positional arguments 1-4 or the keys {@code m}, {@code mp}, {@code f}, {@code fp}.
     */
    private static void appendNounForms(StringBuilder sb, String[] data, int len, boolean blockInfoTemplate) {
        // Missing forms stay empty strings, so the row checks below can test length without null
        // checks.
        String ms = "", mp = "", fs = "", fp = "";

        // Index 0 is never read as an argument; every entry from 1 to len - 1 must be non-null.
        for (int j = 1; j < len; j++) {
            int eq = data[j].indexOf('=');
            if (eq == -1) {
                // j is the slot in the whole argument list, named ones included, so after "m=x" in
                // slot 1, a bare value in slot 2 becomes mp, not ms.
                switch (j) {
                    // Values are trimmed again, although countArgs already trimmed whole parts;
                    // this matters only for the named values, where spaces can sit around '='.
                    case 1 -> ms = data[j].trim();
                    case 2 -> mp = data[j].trim();
                    case 3 -> fs = data[j].trim();
                    case 4 -> fp = data[j].trim();
                }
            } else {
                // Keys are lowercased and trimmed and values trimmed; if a key repeats, the last
                // occurrence wins, and unknown keys are ignored.
                String key = data[j].substring(0, eq).toLowerCase().trim();
                String value = data[j].substring(eq + 1).trim();
                switch (key) {
                    case "m"  -> ms = value;
                    case "mp" -> mp = value;
                    case "f"  -> fs = value;
                    case "fp" -> fp = value;
                }
            }
        }

        // A true flag floats the table to the right with the style written by openTable; false
        // writes a plain table.
        openTable(sb, blockInfoTemplate);
        final String INFO_ROW_HEADER = "<tr><th></th><th>singolare</th><th>plurale</th></tr>";
        sb.append(INFO_ROW_HEADER);
        // The header row is always written; a gender row appears only if at least one of its two
        // cells is non-empty.
        if (ms.length() > 0 || mp.length() > 0) {
            sb.append("<tr><th>maschile</th><td>"); sb.append(ms); sb.append("</td><td>"); sb.append(mp); sb.append("</td></tr>");
        }
        if (fs.length() > 0 || fp.length() > 0) {
            sb.append("<tr><th>femminile</th><td>"); sb.append(fs); sb.append("</td><td>"); sb.append(fp); sb.append("</td></tr>");
        }
        closeTable(sb);
    }

    /**
     * Portuguese inflection table from named arguments only
     * ({@code ms/1}, {@code mp/2}, {@code fs/3}, {@code fp/4}, {@code s}, {@code p},
     * {@code 0s}, {@code 0p}); positional arguments are ignored.
     */
    private static void appendInflectionTable(StringBuilder sb, String[] data, int len, boolean blockInfoTemplate) {
        // zs and ip hold the 0s and 0p values for the last unlabelled row.
        String ms = "", mp = "", fs = "", fp = "", zs = "", ip = "";

        for (int j = 1; j < len; j++) {
            int eq = data[j].indexOf('=');
            // Parts without '=' are skipped here, unlike in appendNounForms, which also reads
            // positional slots.
            if (eq != -1) {
                String key = data[j].substring(0, eq).toLowerCase().trim();
                String value = data[j].substring(eq + 1).trim();
                // Numeric keys work only as explicit names such as "1=x"; bare positional values
                // are never read here.
                switch (key) {
                    case "ms", "1" -> ms = value;
                    case "mp", "2" -> mp = value;
                    case "fs", "3" -> fs = value;
                    case "fp", "4" -> fp = value;
                    // "s" and "p" fill both genders at once; a later gender-specific key still
                    // overrides one of them, since the last assignment wins.
                    case "s" -> fs = ms = value;
                    case "p" -> fp = mp = value;
                    case "0s" -> zs = value;
                    case "0p" -> ip = value;
                }
            }
        }

        openTable(sb, blockInfoTemplate);
        final String INFO_ROW_HEADER = "<tr><th></th><th>Singular</th><th>Plural</th></tr>";
        sb.append(INFO_ROW_HEADER);
        if (ms.length() > 0 || mp.length() > 0) {
            sb.append("<tr><th>Masculino</th><td>"); sb.append(ms); sb.append("</td><td>"); sb.append(mp); sb.append("</td></tr>");
        }
        if (fs.length() > 0 || fp.length() > 0) {
            sb.append("<tr><th>Feminino</th><td>"); sb.append(fs); sb.append("</td><td>"); sb.append(fp); sb.append("</td></tr>");
        }
        // The unlabelled last row carries the 0s and 0p values and is shown under the same rule.
        if (zs.length() > 0 || ip.length() > 0) {
            sb.append("<tr><th></th><td>"); sb.append(zs); sb.append("</td><td>"); sb.append(ip); sb.append("</td></tr>");
        }
        closeTable(sb);
    }

    /**
     * Singular/plural table for a form shared by masculine and feminine.
     */
    private static void appendMasculineFeminineTable(StringBuilder sb, String[] data, int len, boolean blockInfoTemplate) {
        // Positional slots 1 and 2 and the keys s and p fill the same two cells, and whichever
        // comes later in the argument list wins.
        String ms = "", mp = "";

        for (int j = 1; j < len; j++) {
            int eq = data[j].indexOf('=');
            if (eq == -1) {
                switch (j) {
                    case 1 -> ms = data[j].trim();
                    case 2 -> mp = data[j].trim();
                }
            } else {
                String key = data[j].substring(0, eq).toLowerCase().trim();
                String value = data[j].substring(eq + 1).trim();
                switch (key) {
                    case "s" -> ms = value;
                    case "p" -> mp = value;
                }
            }
        }

        openTable(sb, blockInfoTemplate);
        final String INFO_ROW_HEADER = "<tr><th></th><th>Singular</th><th>Plural</th></tr>";
        sb.append(INFO_ROW_HEADER);
        if (ms.length() > 0 || mp.length() > 0) {
            // The single row's header names both genders, because one form serves for both.
            sb.append("<tr><th>Masculino<br>Feminino</th><td>"); sb.append(ms); sb.append("</td><td>"); sb.append(mp); sb.append("</td></tr>");
        }
        closeTable(sb);
    }

    /** Feminine singular/plural table. */
    private static void appendFeminineTable(StringBuilder sb, String[] data, int len, boolean blockInfoTemplate) {
        // Same parsing as the shared-gender table, but the row is labelled Feminino.
        String fs = "", fp = "";

        for (int j = 1; j < len; j++) {
            int eq = data[j].indexOf('=');
            if (eq == -1) {
                switch (j) {
                    case 1 -> fs = data[j].trim();
                    case 2 -> fp = data[j].trim();
                }
            } else {
                String key = data[j].substring(0, eq).toLowerCase().trim();
                String value = data[j].substring(eq + 1).trim();
                switch (key) {
                    case "s" -> fs = value;
                    case "p" -> fp = value;
                }
            }
        }

        openTable(sb, blockInfoTemplate);
        final String INFO_ROW_HEADER = "<tr><th></th><th>Singular</th><th>Plural</th></tr>";
        sb.append(INFO_ROW_HEADER);
        if (fs.length() > 0 || fp.length() > 0) {
            sb.append("<tr><th>Feminino</th><td>"); sb.append(fs); sb.append("</td><td>"); sb.append(fp); sb.append("</td></tr>");
        }
        closeTable(sb);
    }

    /**
     * Appends the first positional argument longer than two characters as an
     * italic parenthetical note.
     */
    private static void appendParenthetical(StringBuilder sb, String[] data, int len) {
        // txt stays null when no argument qualifies, and then nothing at all is written, not even
        // the parentheses.
        String txt = null;
        for (int j = 1; j < len; j++) {
            // Arguments of two characters or fewer are skipped, and only the first longer
            // positional one is used.
            if (!data[j].contains("=") && data[j].length() > 2) {
                txt = data[j];
                break;
            }
        }
        if (txt != null) {
            sb.append("(<i>");
            sb.append(txt);
            sb.append("</i>)");
        }
    }

    /**
     * "Forma del ... de [[lemma]]": the first positional argument is the lemma,
     * further positional arguments and gender/number values describe the form.
     */
    private static void appendForm(StringBuilder sb, String[] data, int len) {
        // The opening text is written before any argument is read, so descriptors follow it in
        // argument order. {forma, casa, plural, género=femenino} gives "<i>Forma del plural
        // femenino  de</i> [[casa]]", with two spaces because each descriptor adds its own
        // trailing space before " de".
        sb.append("<i>Forma del ");
        String lemma = null;
        for (int k = 1; k < len; k++) {
            if (!data[k].contains("=")) {
                // The first positional argument is the lemma; each later one is appended before "
                // de" as a description word.
                if (lemma == null) lemma = data[k]; else {
                    sb.append(data[k]);
                    sb.append(" ");
                }
            } else {
                if (data[k].startsWith("g\u00e9nero=") || data[k].startsWith("genero=")) {
                    // Both key spellings, with or without the accent, are seven characters
                    // including '=', so substring(7) keeps only the value.
                    sb.append(data[k].substring(7));
                    sb.append(" ");
                } else if (data[k].startsWith("n\u00famero=") || data[k].startsWith("numero=")) {
                    sb.append(data[k].substring(7));
                    sb.append(" ");
                }
            }
        }
        if (lemma != null) {
            sb.append(" de</i> [[");
            sb.append(lemma);
            sb.append("]]");
        }
    }

    /**
     * Appends "<i>type</i> [[word]]", either from the {@code tipo=}, {@code 2=},
     * {@code 1=} form or from the first two positional arguments.
     * Positional arguments are compacted in place.
     */
    private static void appendSecondAdjectiveForm(StringBuilder sb, String[] data, int len) {
        // The len > 4 check keeps data[4] in bounds; substring(2) drops the "2=" and "1="
        // prefixes.
        if (len > 4 && data[2].startsWith("tipo=") && data[3].startsWith("2=") && data[4].startsWith("1=")) {
            // Example: {n, a, tipo=b, 2=femenino, 1=bonito} gives "<i>femenino</i> [[bonito]]".
            // Part 1 is not read in this form.
            sb.append("<i>");
            sb.append(data[3].substring(2));
            sb.append("</i> [[");
            sb.append(data[4].substring(2));
            sb.append("]]");
        } else {
            // Moves the positional arguments to the front of data, overwriting the caller's array;
            // z ends at one past the last positional. With data = {t, "casa", "x=1", "nome"}, z
            // becomes 3 and the output is "<i>nome</i> [[casa]]".
            int z = 1;
            for (int k = 1; k < len; k++) {
                if (!data[k].contains("=")) {
                    if (k != z) {
                        data[z] = data[k];
                    }
                    z++;
                }
            }
            // z > 2 means at least two positional arguments; with fewer nothing is written.
            if (z > 2) {
                sb.append("<i>");
                sb.append(data[2]);
                sb.append("</i> [[");
                sb.append(data[1]);
                sb.append("]]");
            }
        }
    }

    /**
     * Portuguese grammar labels (gender, number, verb type, ...), rendered in
     * italics and separated by commas. Unknown codes are skipped.
     */
    private static void appendGrammarLabels(StringBuilder sb, String[] data, int len) {
        // firstAppend stays true until a recognised code is written, so the first emitted label
        // gets no leading separator.
        boolean firstAppend = true;
        for (int k = 1; k < len; k++) {
            // Codes are lowercased first, so matching ignores case; unknown codes add neither a
            // label nor a separator.
            String text = switch (data[k].toLowerCase()) {
                case "m" -> "masculino";
                case "mp", "mpl" -> "masculino plural";
                case "ms", "msg" -> "masculino singular";

                case "f" -> "feminino";
                case "fp", "fpl" -> "feminino plural";
                case "fs", "fsg" -> "feminino singular";

                case "p", "pl" -> "plural";
                case "s", "sg" -> "singular";

                case "int" -> "interrogativo";
                case "poss" -> "possessivo";
                case "d", "du" -> "dual";
                case "i", "inv" -> "invari\u00e1vel";
                case "ord" -> "ordinal";
                case "card" -> "cardinal";
                case "c" -> "comum";
                case "c2g", "c2gs", "c2gp" -> "comum aos dois g\u00e9neros";
                case "col" -> "coletivo";
                case "concr" -> "concreto";
                case "sim" -> "simples";
                case "prim" -> "primitivo";

                case "vt", "trans", "tran" -> "transitivo";
                case "vi", "intr", "intran", "intrans" -> "intransitivo";
                case "vti" -> "transitivo indireto";
                case "vtd" -> "transitivo direto";
                case "vtdi" -> "transitivo direto e indireto";

                case "pron" -> "pronominal";
                case "refl" -> "reflexivo";
                case "aux" -> "auxiliar";
                case "impess" -> "impessoal";
                case "pr\u00f3pr", "propr", "prop", "pr" -> "pr\u00f3prio";

                case "n" -> "neutro";
                case "np", "npl" -> "neutro plural";
                case "ns", "nsg" -> "neutro singular";

                case "2g" -> "dois g\u00e9neros";
                case "m2n" -> "masculino de dois n\u00fameros";
                case "f2n" -> "feminino de dois n\u00fameros";
                case "n2n" -> "neutro de dois n\u00fameros";
                case "un", "uni", "unif" -> "uniforme";

                case "def" -> "definido";
                case "ind", "indef" -> "indefinido";
                default -> null;
            };
            if (text != null) {
                // The comma goes only between labels actually emitted, so skipped codes never
                // leave a leading or doubled ", ".
                if (firstAppend) {
                    firstAppend = false;
                } else {
                    sb.append(", ");
                }
                sb.append("<i>");
                sb.append(text);
                sb.append("</i>");
            }
        }
    }

    /**
     * Prefix listing: "[[prefix-]] + [[word]]" from the first two positional
     * arguments (starting after the language argument unless {@code lang=} is last).
     */
    private static void appendPrefixLinks(StringBuilder sb, String[] data, int len) {

        boolean first = true;

        int k = 1;
        // Starts at index 1 only when at least three arguments follow the name and the last one is
        // lang=; otherwise index 1 is skipped.
        if (len > 3 && data[len - 1].startsWith("lang=")) {
            k = 1;
        } else
            k = 2;

        // The label lets the break inside the nested if leave the for loop directly.
        outer: for (; k < len; k++) {
            if (!data[k].contains("=")) {
                if (data[k].length() > 0) {
                    if (first) {
                        sb.append("<i>[[");
                        sb.append(data[k]);
                        if (!data[k].endsWith("-")) {
                            sb.append("-");
                        }
                        sb.append("]]</i>");
                    } else {
                        sb.append(" + ");
                        sb.append("<i>[[");
                        sb.append(data[k]);
                        sb.append("]]</i>");
                    }
                }
                // An empty positional argument still uses up its slot, so only the first two
                // positional slots are ever considered. {t, "pt", "re", "fazer"} gives
                // "<i>[[re-]]</i> + <i>[[fazer]]</i>".
                if (!first) {
                    break outer;
                }
                first = false;
            }
        }
    }

    /**
     * Suffix listing: "[[word]] + [[-suffix]]" from the first two positional
     * arguments (starting after the language argument unless {@code lang=} is last).
     */
    private static void appendSuffixLinks(StringBuilder sb, String[] data, int len) {

        boolean first = true;

        int k = 2;

        // Unlike the prefix form there is no length check, so len must be at least 1 for data[len
        // - 1] to exist.
        if (data[len - 1].startsWith("lang=")) {
            k = 1;
        }

        for (; k < len; k++) {
            if (!data[k].contains("=")) {
                if (data[k].length() > 0) {
                    if (first) {
                        sb.append("<i>[[");
                        sb.append(data[k]);
                        sb.append("]]</i>");
                    } else {
                        sb.append(" + ");
                        sb.append("<i>[[");

                        if (!data[k].startsWith("-"))
                            sb.append("-");
                        sb.append(data[k]);
                        sb.append("]]</i>");
                    }
                }
                // Stops after the second positional slot. {t, "pt", "casa", "inho"} gives
                // "<i>[[casa]]</i> + <i>[[-inho]]</i>".
                if (!first) {
                    break;
                }
                first = false;
            }
        }
    }

    /**
     * "Forma del gender/number de [[lemma]]" with gender/number codes
     * translated; positional arguments are compacted in place.
     */
    private static void appendAdjectiveForm(StringBuilder sb, String[] data, int len) {

        // Codes are translated before compaction, so data is rewritten in place. {t, "gato", "m",
        // "pl"} gives newLen 4 and "Forma del masculino plural de [[gato]]".
        int newLen = 1;
        for (int k = 1; k < len; k++) {
            if (!data[k].contains("=")) {
                data[k] = switch (data[k]) {
                    case "f" -> "feminino";
                    case "m" -> "masculino";
                    case "pl" -> "plural";
                    default -> data[k];
                };
                if (k != newLen) {
                    data[newLen] = data[k];
                }
                newLen++;
            }
        }
        // newLen is one past the last positional: 4 means a lemma and two descriptors, 3 means one
        // descriptor, and anything less writes nothing.
        if (newLen > 3) {
            sb.append("<i>Forma del ");
            sb.append(data[2]);
            sb.append(" ");
            sb.append(data[3]);
            sb.append(" de</i> [[");
            sb.append(data[1]);
            sb.append("]]");
        } else if (newLen > 2) {
            sb.append("<i>Forma del ");
            sb.append(data[2]);
            sb.append(" de</i> [[");
            sb.append(data[1]);
            sb.append("]]");
        }
    }

    /**
     * Pronunciation header; with "-" as first argument the named values are
     * listed in brackets, otherwise a first argument containing letters is appended.
     */
    private static void appendPronunciation(StringBuilder sb, String[] data, int len) {
        // The heading is always written, so even a call with no arguments produces
        // "Pronunciación".
        sb.append("Pronunciaci\u00f3n");
        // A first argument holding a nested "{{" or a named value produces only the bare header.
        if (len > 1 && !data[1].contains("{{") && !data[1].contains("=")) {
            // With "-" first, every later named argument contributes its value in brackets;
            // positional ones are ignored.
            if (data[1].equals("-")) {
                sb.append("|");
                for (int k = 2; k < len; k++) {
                    int pos = data[k].indexOf('=');
                    if (pos != -1) {
                        sb.append("[");
                        sb.append(data[k].substring(pos + 1));
                        sb.append("] ");
                    }
                }
            } else if (letterPattern.matcher(data[1]).matches()) {
                sb.append("|");
                sb.append(data[1]);
            }
        }
    }
    public static String[] tokenBuffer = new String[64];
    /**
     * Each of these locales is created on first use by the helper that needs it and then reused.
     * spanishLocale serves both toSpanishLanguage and capitalizeFirst.
     */
    private static Locale spanishLocale = null;
    private static Locale frenchLocale = null;
    private static Locale englishLocale = null;

    /**
     * Writes only tokens[2]; count is not read, so the caller's own count check is the only guard.
     */
    private static void appendEnglishTranslation(StringBuilder builder, String[] tokens, int count) {
        builder.append(tokens[2]);
    }

    /**
     * Example: {t+, fr, 1, maison, f, tr, x} gives "francés:  maison f". The digit "1" is dropped,
     * "maison" and "f" each get a leading space, and "x" after "tr" is skipped, which is why two
     * spaces follow the colon.
     */
    private static void appendSpanishTranslation(StringBuilder builder, String[] tokens, int count) {
        builder.append(toSpanishLanguage(tokens[1])).append(": ");
        // "tr" and "nota" are followed by a value that is skipped
        boolean inTr = false, inNota = false;
        // The values after "tr" and "nota" are dropped. Gender and number letters are kept, a
        // token with a comma becomes ", ", and tokens made only of digits, ?, - or , are dropped.
        for (int i = 2; i < count; i++) {
            if (tokens[i].equals("tr")) { inTr = true; continue; }
            if (tokens[i].equals("nota")) { inNota = true; continue; }
            if (inTr) { inTr = false; continue; }
            if (inNota) { inNota = false; continue; }
            // "nl" is dropped without affecting the next token, unlike "tr" and "nota".
            if (tokens[i].equals("nl")) continue;
            // The comma test comes before the digit pattern, so "1,2" still emits a separator.
            if ("m".equals(tokens[i]) || "f".equals(tokens[i]) || "n".equals(tokens[i])
                || "c".equals(tokens[i]) || "p".equals(tokens[i])
                || "mf".equals(tokens[i]) || "s".equals(tokens[i])) {
                builder.append(" ").append(tokens[i]);
            } else if (tokens[i].contains(",")) {
                builder.append(", ");
            } else if (!tokens[i].matches("[0-9?\\-,]*")) {
                builder.append(" ").append(tokens[i]);
            }
        }
    }

    private static void appendWord(StringBuilder builder, String[] tokens, int count) {
        builder.append(tokens[2]);
    }

    /**
     * Example: {trad, en, house, home} gives "Inglês: house, home". The language name passes
     * through capitalizePortuguese, so the first letter is upper-cased.
     */
    private static void appendTranslationLine(StringBuilder builder, String[] tokens, int count) {
        String tag = tokens[0];
        // Only these tags get a language prefix. "t+" and "xlatio" print the bare value, and other
        // tags print nothing.
        if (tag.equals("trad") || tag.equals("trad-") || tag.equals("t")) {
            builder.append(capitalizePortuguese(toPortugueseLanguage(tokens[1]))).append(": ");
        }
        if (tag.equals("trad") || tag.equals("trad-")) {
            // For trad and trad- every part from 2 on is written, named ones included, separated
            // by ", ".
            for (int i = 2; i < count; i++) {
                if (i > 2) builder.append(", ");
                builder.append(tokens[i]);
            }
        } else if (tag.equals("xlatio") || tag.equals("t") || tag.equals("t+")) {
            builder.append(tokens[2]);
        }
    }

    /**
     * The " + " joins run over every later positional token, so {af, en, un, do, able} gives
     * "<i>[[un]]</i> + <i>[[do]]</i> + <i>[[able]]</i>".
     */
    private static void appendLinks(StringBuilder builder, String[] tokens, int count) {
        // tokens[1] is skipped. The first positional token and every later one are joined with " +
        // ", and named parameters are ignored.
        for (int i = 2; i < count; i++) {
            if (!tokens[i].contains("=")) {
                builder.append("<i>[[").append(tokens[i]).append("]]</i>");
                for (int j = i + 1; j < count; j++) {
                    if (!tokens[j].contains("="))
                        builder.append(" + <i>[[").append(tokens[j]).append("]]</i>");
                }
                return;
            }
        }
    }

    /**
     * This four-argument overload reads tokens itself and shows only a masculine row, while the
     * six-argument appendGenderTable further down gets the forms already worked out.
     */
    private static void appendGenderTable(StringBuilder builder, String[] tokens, int count, boolean attrInTemplate) {
        String ms = "", mp = "";
        // A named s= or p= token sets a form directly. A bare token counts only at raw position 1
        // (singular) or 2 (plural), and the last assignment wins.
        for (int i = 1; i < count; i++) {
            int eq = tokens[i].indexOf('=');
            if (eq != -1) {
                String key = tokens[i].substring(0, eq).toLowerCase().toLowerCase().trim();
                String val = tokens[i].substring(eq + 1).trim();
                switch (key) {
                    case "s": ms = val; break;
                    case "p": mp = val; break;
                }
            } else {
                switch (i) {
                    case 1: ms = tokens[i].trim(); break;
                    case 2: mp = tokens[i].trim(); break;
                }
            }
        }
        openTable(builder, attrInTemplate);
        builder.append("<tr><th></th><th>Singular</th><th>Plural</th></tr>");
        // The header row is always written, but the masculine row is written only when one of the
        // forms is non-empty.
        if (ms.length() > 0 || mp.length() > 0) {
            builder.append("<tr><th>Masculino</th><td>").append(ms)
                    .append("</td><td>").append(mp).append("</td></tr>");
        }
        closeTable(builder);
    }

    /**
     * Only the display locale is cached; a new Locale for the code is built on every fallback
     * call.
     */
    private static String toPortugueseLanguage(String code) {
        switch (code) {
            case "pt": return "português";
            case "la": return "latim";
            case "grc": return "grego antigo";
            case "en": return "inglês";
            case "fr": return "francês";
            case "de": return "alemão";
            case "es": return "espanhol";
            case "it": return "italiano";
            case "ru": return "russo";
            case "ar": return "árabe";
            // Codes without a fixed name get Java's display name in Portuguese, from a Locale
            // cached in portugueseLocale.
            default:
                if (portugueseLocale == null) portugueseLocale = new Locale("pt");
                // For a code the JDK does not know, getDisplayLanguage returns the code itself,
                // lowercased. formatTemplate relies on this to spot unknown two-letter names.
                return new Locale(code).getDisplayLanguage(portugueseLocale);
        }
    }

    private static String toFrenchLanguage(String code) {
        switch (code) {
            case "la": return "latin";
            case "grc": return "grec ancien";
            case "frm": return "moyen français";
            case "fro": return "ancien français";
            case "en": return "anglais";
            case "fr": return "français";
            case "de": return "allemand";
            case "es": return "espagnol";
            case "it": return "italien";
            case "pt": return "portugais";
            case "ru": return "russe";
            case "ar": return "arabe";
            default:
                if (frenchLocale == null) frenchLocale = new Locale("fr");
                // The fallback gives the JDK's French name, so codes outside the fixed list may
                // differ in wording from the listed ones.
                return new Locale(code).getDisplayLanguage(frenchLocale);
        }
    }

    /** Spanish plural templates: compacts the positional tokens into tokens[1..] and appends the plural forms. */
    private static void appendSpanishNounInflection(StringBuilder attr, StringBuilder out,
                                           String[] tokens, int count, boolean noTable) {
        // Moves the positional (non "name=value") tokens into tokens[1..write-1] in place, so the
        // caller's array is changed. Slots from write up to count keep stale values.
        int write = 1;
        for (int i = 1; i < count; i++) {
            if (!tokens[i].contains("=")) {
                if (i != write) tokens[write] = tokens[i];
                write++;
            }
        }
        // nat selects the rule by how many positional tokens remain; named tokens such as g=f
        // never change it.
        int nat = write; // 1 + (number of positional tokens)
        // For example, ["x.reg", "casa", "g=f"] compacts to write 2, and case 2 renders casa /
        // casas.
        switch (nat) {
            // The four-form table is written to out, and appendFourForms reads only compacted
            // slots 1 to 4.
            case 5:
                // Four positionals with ".ad-lib" write the full gender table; other suffixes with
                // four positionals write nothing.
                if (tokens[0].endsWith(".ad-lib"))
                    appendFourForms(out, tokens, count, noTable);
                break;
            // Example: {…agudo-cons, cam, ió, n} gives "(<i>plural</i> camiones)", because
            // stripAccents turns "ió" into "io" before "n" and "es" are added.
            case 4:
                // The middle token passes through stripAccents before -es is added.
                if (tokens[0].endsWith(".agudo-cons"))
                    out.append("(<i>plural</i> ").append(tokens[1])
                       .append(stripAccents(tokens[2])).append(tokens[3]).append("es)");
                break;
            // Example for ".reg-cons": {…reg-cons, lápi, z} gives "(<i>plural</i> lápices)", since
            // toSpellingVariant turns "z" into "c".
            case 3:
                if (tokens[0].endsWith(".ad-lib"))
                    appendSingularPluralTable(out, tokens[1], tokens[2], noTable);
                else if (tokens[0].endsWith(".reg-cons"))
                    out.append("(<i>plural</i> ").append(tokens[1])
                       .append(toSpellingVariant(tokens[2])).append("es)");
                break;
            case 2:
                // Example for ".agudo-cons": {…agudo-cons, cami} gives a table with camión and
                // camiones. ".reg-cons" with "papel" gives papel and papeles.
                if (tokens[0].endsWith(".agudo-cons"))
                    appendSingularPluralTable(out, tokens[1] + "ón", tokens[1] + "ones", noTable);
                else if (tokens[0].endsWith(".reg-cons"))
                    appendSingularPluralTable(out, tokens[1], tokens[1] + "es", noTable);
                else if (tokens[0].endsWith(".reg"))
                    appendSingularPluralTable(out, tokens[1], tokens[1] + "s", noTable);
                break;
            // With no positional tokens the stem is taken from attr.
            case 1:
                // ".reg" writes an inline plural from the headword, while ".reg-cons" builds a
                // table; ".invariante" ignores the headword.
                if (tokens[0].endsWith(".reg"))
                    out.append("(<i>plural</i> ").append(attr).append("s)");
                else if (tokens[0].endsWith(".reg-cons"))
                    appendSingularPluralTable(out, attr.toString(), attr.toString() + "es", noTable);
                else if (tokens[0].endsWith(".invariante"))
                    out.append("(<i>invariante</i>)");
                break;
        }
    }

    /**
     * Matching is exact and case-sensitive; any code not listed falls to the JDK name in English.
     */
    private static String toEnglishLanguage(String code) {
        switch (code) {
            case "en": return "English";
            case "fr": return "French";
            case "de": return "German";
            case "es": return "Spanish";
            case "it": return "Italian";
            case "pt": return "Portuguese";
            case "ru": return "Russian";
            case "ar": return "Arabic";
            case "la": return "Latin";
            case "xto": return "Tocharian A";
            case "txb": return "Tocharian B";
            case "ine-pro": return "Proto-Indo-European";
            case "gem-pro": return "Proto-Germanic";
            case "grc": return "Old Greek";
            case "frm": return "Middle French";
            case "fro": return "Old French";
            case "enm": return "Middle English";
            case "ang": return "Old English";
            // These abbreviations are not ISO codes, so they must be matched here before the
            // Locale fallback.
            case "VL.": return "Vulgar Latin";
            case "LL.": return "Late Latin";
            case "ML.": return "Medieval Latin";
            case "xno": return "Anglo-Norman";
            default:
                if (englishLocale == null) englishLocale = new Locale("en");
                // A code with a hyphen, such as an unlisted proto-language, is not a valid
                // language code for Locale, so the JDK usually has no name for it and the display
                // text is the code itself.
                return new Locale(code).getDisplayLanguage(englishLocale);
        }
    }

    /**
     * Besides the common languages, historical and regional codes are listed here, so they never
     * reach the Locale fallback.
     */
    private static String toSpanishLanguage(String code) {
        switch (code) {
            case "xaa": return "árabe hispánico";
            case "en": return "inglés";
            case "fr": return "francés";
            case "de": return "alemán";
            case "es": return "español";
            case "it": return "italiano";
            case "pt": return "portugués";
            case "ru": return "ruso";
            case "ar": return "árabe";
            case "la": return "latín";
            case "frm": return "francés medio";
            case "fro": return "francés antiguo";
            case "enm": return "inglés medio";
            case "ang": return "inglés antiguo";
            case "grc": return "griego antiguo";
            case "osp": return "castellano antiguo";
            case "itc": return "protoitálico";
            case "itc-ola": return "latín antiguo";
            default:
                // A code with any non-ASCII character is returned as written and never passed to
                // Locale.
                for (int i = 0; i < code.length(); i++)
                    if (code.charAt(i) > 127) return code;
                // spanishLocale is shared with capitalizeFirst.
                if (spanishLocale == null) spanishLocale = new Locale("es");
                return new Locale(code).getDisplayLanguage(spanishLocale);
        }
    }

    /** Spanish spelling change of a stem's final consonant before -es (z→c, c→qu, g→gu, gu→gü). */
    private static String toSpellingVariant(String s) {
        // Any other input, multi-letter endings included, is returned unchanged.
        switch (s) {
            case "z": return "c";
            case "c": return "qu";
            case "g": return "gu";
            case "gu": return "gü";
            default: return s;
        }
    }

    private static void appendHyphenatedLinks(StringBuilder out, String[] tokens, int count) {
        // A trailing lang= means no positional language code, so scanning starts at tokens[1].
        // Otherwise tokens[1] is the language code and is skipped. count must be at least 1.
        int i = tokens[count - 1].startsWith("lang=") ? 1 : 2;
        for (; i < count; i++) {
            if (!tokens[i].contains("=")) {
                out.append("<i>[[").append(tokens[i]);
                // The first part gets a trailing hyphen and later parts a leading one, never
                // doubled. For example, "pre", "fix" renders [[pre-]] + [[-fix]].
                if (!tokens[i].endsWith("-")) out.append("-");
                out.append("]]</i>");
                for (int j = i + 1; j < count; j++) {
                    if (!tokens[j].contains("=")) {
                        out.append(" + <i>[[");
                        if (!tokens[j].startsWith("-")) out.append("-");
                        out.append(tokens[j]).append("]]</i>");
                    }
                }
                return;
            }
        }
    }

    /**
     * A named parameter in a positional slot renders as "?".
     */
    private static String valueOrPlaceholder(String s) {
        // Used where a positional word is expected; a stray key=value in that slot is shown as "?"
        // instead of its raw text.
        return s.contains("=") ? "?" : s;
    }

    /**
     * Unlike appendLinks and appendPlainLinks, the scan starts at tokens[1], so no argument is
     * treated as a language code.
     */
    private static void appendSimpleLinks(StringBuilder out, String[] tokens, int count) {
        for (int i = 1; i < count; i++) {
            if (!tokens[i].contains("=")) {
                out.append("<i>[[").append(tokens[i]).append("]]</i>");
                for (int j = i + 1; j < count; j++) {
                    if (!tokens[j].contains("="))
                        out.append(" + <i>[[").append(tokens[j]).append("]]</i>");
                }
                return;
            }
        }
    }

    private static void appendPlainLinks(StringBuilder out, String[] tokens, int count) {
        // Same start rule as appendHyphenatedLinks.
        int i = tokens[count - 1].startsWith("lang=") ? 1 : 2;
        for (; i < count; i++) {
            if (!tokens[i].contains("=")) {
                out.append("<i>[[").append(tokens[i]).append("]]</i>");
                for (int j = i + 1; j < count; j++) {
                    if (!tokens[j].contains("="))
                        out.append(" + <i>[[").append(tokens[j]).append("]]</i>");
                }
                return;
            }
        }
    }

    private static String formatSubscripts(String input) {
        // The split uses every '|' in the raw text, including any inside nested templates.
        String[] parts = input.split("\\|");
        StringBuilder sb = new StringBuilder(16);
        // parts[0] is the template name.
        for (int i = 1; i < parts.length; i++) {
            // Only parts made entirely of digits are wrapped, and the parts are joined with no
            // separator. For example, "f|H|2|O" renders H<sub>2</sub>O.
            boolean numeric = parts[i].matches("\\d+");
            if (numeric) sb.append("<sub>");
            sb.append(parts[i]);
            if (numeric) sb.append("</sub>");
        }
        return sb.toString();
    }

    private static String firstPositional(String[] tokens, int count) {
        // Used wherever a template may have named arguments before its main word.
        for (int i = 1; i < count; i++)
            if (!tokens[i].contains("=")) return tokens[i];
        // Returns an empty string when every argument is named or there are none.
        return "";
    }

    private static void appendBlendOf(StringBuilder out, String[] tokens, int count) {
        // tokens[1] is skipped, and the positional tokens are joined with " and ".
        for (int i = 2; i < count; i++) {
            if (!tokens[i].contains("=")) {
                out.append("blend of <i>[[").append(tokens[i]).append("]]</i>");
                for (int j = i + 1; j < count; j++) {
                    if (!tokens[j].contains("="))
                        out.append(" and <i>[[").append(tokens[j]).append("]]</i>");
                }
                return;
            }
        }
    }

    /**
     * Used for Spanish headings and linked words, where only the first letter must change.
     */
    private static String capitalizeFirst(String in) {
        // Only the first char changes, using Spanish rules. An empty string or one that already
        // starts in upper case is returned unchanged.
        if (in.length() != 0 && !Character.isUpperCase(in.charAt(0))) {
            if (spanishLocale == null) spanishLocale = new Locale("es");
            in = in.substring(0, 1).toUpperCase(spanishLocale) + in.substring(1);
        }
        return in;
    }

    /**
     * The label and part 1 are joined with no space, so any gap must come from the argument
     * itself.
     */
    private static void appendItalic(StringBuilder out, String[] tokens, int count, String enclosing) {
        out.append("<i>").append(enclosing).append("</i>");
        // The argument after the name is appended only when present.
        if (count > 1) out.append(tokens[1]);
    }

    /**
     * Used on language names from toPortugueseLanguage, so "inglês" becomes "Inglês".
     */
    private static String capitalizePortuguese(String in) {
        // Only the first char changes, using Portuguese rules, with portugueseLocale shared with
        // toPortugueseLanguage.
        if (in.length() != 0 && !Character.isUpperCase(in.charAt(0))) {
            if (portugueseLocale == null) portugueseLocale = new Locale("pt");
            in = in.substring(0, 1).toUpperCase(portugueseLocale) + in.substring(1);
        }
        return in;
    }

    /**
     * Example: "a|UK|US" gives "<small>(<i>British, America</i>)</small>". The parts are not
     * trimmed, so " UK" with a space passes through unchanged.
     */
    private static String formatRegionLabels(String input) {
        String[] parts = input.split("\\|");
        StringBuilder sb = new StringBuilder(16);
        sb.append("<small>(<i>");
        boolean first = true;
        for (int i = 1; i < parts.length; i++) {
            if (first) first = false;
            else sb.append(", ");
            // Labels are matched ignoring case, and both US and GenAm map to America. Unknown
            // labels pass through unchanged.
            if (parts[i].equalsIgnoreCase("RP")) sb.append("[[RP]]");
            else if (parts[i].equalsIgnoreCase("UK")) sb.append("British");
            else if (parts[i].equalsIgnoreCase("US") || parts[i].equalsIgnoreCase("GenAm")) sb.append("America");
            else if (parts[i].equalsIgnoreCase("AusE")) sb.append("Australia");
            else if (parts[i].equalsIgnoreCase("NZ")) sb.append("New Zealand");
            else sb.append(parts[i]);
        }
        // With no labels the output is an empty "<small>(<i></i>)</small>".
        sb.append("</i>)</small>");
        return sb.toString();
    }

    /**
     * The table labels come from the six-argument appendGenderTable, so its rows read Masculino
     * and Femenino.
     */
    private static void appendFourForms(StringBuilder attr, String[] tokens, int count, boolean noTable) {
        String ms = "", mp = "", fs = "", fp = "";
        // Only raw positions 1 to 4 are read. Forms beyond count stay empty.
        for (int i = 1; i < count; i++) {
            switch (i) {
                case 1: ms = tokens[i].trim(); break;
                case 2: mp = tokens[i].trim(); break;
                case 3: fs = tokens[i].trim(); break;
                case 4: fp = tokens[i].trim(); break;
            }
        }
        appendGenderTable(attr, ms, mp, fs, fp, noTable);
    }

    /**
     * item is passed to appendWikiLink as the page title, so a language code equal to it gives a
     * plain local link.
     */
    private static void appendShortEtymology(StringBuilder out, String[] tokens, int count, String item) {
        // Same in-place compaction as appendSpanishNounInflection. It needs at least two positionals:
        // tokens[1] is the language code and tokens[2] is the linked term.
        int write = 1;
        for (int i = 1; i < count; i++) {
            if (!tokens[i].contains("=")) {
                if (i != write) tokens[write] = tokens[i];
                write++;
            }
        }
        // Example: {etim, la, lupus} gives "del latín lupus", with lupus plain because "la" is not
        // in LOCALE_CODES.
        if (write > 2) {
            out.append("del ").append(toSpanishLanguage(tokens[1])).append(" ");
            appendWikiLink(item, out, tokens[1], tokens[2]);
        }
    }

	/**
	 * Filled once by appendConjugationTable. The key "Präsens_er, sie, es" contains commas, but
	 * countArgs splits only on '|', so it arrives intact.
	 */
	private static final HashMap<String, Integer> codeIndex = new HashMap<String, Integer>();
	// so far codes are: Präsens_ich, Präsens_du, Präsens_er, sie, es, Präteritum_ich,
	// Partizip II, Konjunktiv II_ich, Imperativ Singular, Imperativ Plural,
	// Hilfsverb
	private static void appendConjugationTable(StringBuilder extractBuf, String parameters[], int paramCount, String defaultTitle, boolean makeXHTML) {
		// The map is filled on the first call only. Its values 0 to 8 are the slots of the codes
		// array, so the names, the indices and the array length must stay in step.
		if (codeIndex.size() == 0) {
			codeIndex.put("Präsens_ich", 0);
			codeIndex.put("Präsens_du", 1);
			codeIndex.put("Präsens_er, sie, es", 2);
			codeIndex.put("Präteritum_ich", 3);
			codeIndex.put("Partizip II", 4);
			codeIndex.put("Konjunktiv II_ich", 5);
			codeIndex.put("Imperativ Singular", 6);
			codeIndex.put("Imperativ Plural", 7);
			codeIndex.put("Hilfsverb", 8);
		}
		// One empty slot per entry in codeIndex, so every row can be written without null checks.
		String[] codes = { "", "", "", "", "", "", "", "", "" };
		int nonEmptyCount = 0;
		for (int i = 1; i < paramCount; i++) {
			int equalPos = parameters[i].indexOf('=');
			if (equalPos != -1) {
				// Only known names count. A repeated name overwrites its slot but is counted
				// again, and an empty value still counts, so the header can print with an empty
				// table.
				Integer index = codeIndex.get(parameters[i].substring(0, equalPos).trim());
				if (index != null) {
					codes[index] = parameters[i].substring(equalPos + 1).trim();
					nonEmptyCount++;
				}
			}
		}
		if (nonEmptyCount > 0) {
			extractBuf.append("<div class=head2>Konjugation - Übersicht:</div>");
			boolean isHidden = false;
			// defaultTitle is the pos passed to formatTemplate; a null title writes the table
			// without the toggle link.
			if (defaultTitle != null) {
				// The same id is used by the toggle link and the div, for example "conj0". The
				// counter is static, so ids keep rising across calls and stay unique within one
				// output.
				extractBuf.append(String.format("<a onclick=\"javascript:toggle('%1$s', this)\"> \u25BC&nbsp;%2$s</a><div id=\"%1$s\" class=\"expand\">", "conj" + expandCounter,
						defaultTitle));
				expandCounter++;
				isHidden = true;
			}

			// The collapsible div, when present, wraps the silence element and the table, and is
			// closed after closeTable.
			openTable(extractBuf, makeXHTML);
			extractBuf.append("<tr><th></th><th>Person</th><th>Wortform</th></tr>");
			// The three Präsens rows are always written, even when empty.
			extractBuf.append("<tr><th rowspan=3>Präsens</th><td style=\"text-align:right\">ich</td><td>");
			extractBuf.append(codes[0]); // Präsens_ich
			extractBuf.append("</td></tr>");
			extractBuf.append("<tr><td style=\"text-align:right\">du</td><td>");
			extractBuf.append(codes[1]); // Präsens_du
			extractBuf.append("</td></tr>");
			extractBuf.append("<tr><td style=\"text-align:right\">er, sie, es</td><td>");
			extractBuf.append(codes[2]); // Präsens_er, sie, es
			extractBuf.append("</td></tr>");
			if (codes[3].length() > 0) {
				extractBuf.append("<tr><th>Präteritum</th><td style=\"text-align:right\">ich</td><td>");
				extractBuf.append(codes[3]); // Präteritum_ich
				extractBuf.append("</td></tr>");
			}
			if (codes[5].length() > 0) {
				extractBuf.append("<tr><th>Konjunktiv&nbsp;II</th><td style=\"text-align:right\">ich</td><td>");
				extractBuf.append(codes[5]); // Konjunktiv II_ich
				extractBuf.append("</td></tr>");
			}
			// The Plural row is written only when Singular is set, because rowspan=2 needs both
			// rows.
			if (codes[6].length() > 0) {
				extractBuf.append("<tr><th rowspan=2>Imperativ</th><td><small>Singular</small></td><td>");
				extractBuf.append(codes[6]); // Imperativ Singular
				// The "!" is added only to values longer than one character, so a single "-" gets
				// none.
				if (codes[6].length() > 1)
					extractBuf.append("!");
				extractBuf.append("</td></tr>");
				extractBuf.append("<tr><td><small>Plural</small></td><td>");
				extractBuf.append(codes[7]); // Imperativ Plural
				if (codes[7].length() > 1)
					extractBuf.append("!");
				extractBuf.append("</td></tr>");
			}
			// Rows come out in display order, not slot order: Partizip II (slot 4) follows
			// Imperativ.
			if (codes[4].length() > 0) {
				extractBuf.append("<tr><th>Partizip II</th><td></td><td>");
				extractBuf.append(codes[4]); // Partizip II
				extractBuf.append("</td></tr>");
			}
			if (codes[8].length() > 0) {
				extractBuf.append("<tr><th>Hilfsverb</th><td></td><td>");
				extractBuf.append(codes[8]); // Hilfsverb
				extractBuf.append("</td></tr>");
			}

			closeTable(extractBuf);
			if (isHidden)
				extractBuf.append("</div>");

		}
	}

	/**
	 * strippedWord is the headword, used both in bold at the start and as the stem for regular
	 * forms.
	 */
	private static void appendEnglishVerbForms(StringBuilder extractBuf, String parameters[], int paramCount, StringBuilder strippedWord) {
		extractBuf.append("<b>");
		extractBuf.append(strippedWord);
		extractBuf.append("</b> ");
		// Only positional parameters are kept and compacted in place, so the caller's array
		// changes. For example, {x, "a", "b=c", "d"} leaves [1]="a", [2]="d" and finalParamCount
		// 3; index 0 is never read or moved.
		int finalParamCount = 1;
		// keep only positional (unnamed) parameters, shift them down to fill any gaps
		for (int i = 1; i < paramCount; i++) {
			if (!parameters[i].contains("="))
				parameters[finalParamCount++] = parameters[i];
		}
		// With no positional parameters the forms are regular, so "walk" gives walks, walking,
		// walked.
		if (finalParamCount == 1) {
			extractBuf.append(buildVerbForms(strippedWord + "s", strippedWord + "ing", strippedWord + "ed"));
		} else
			switch (finalParamCount) {
				case 5:
					// Each part must be "-" or letters only.
					if (parameters[1].matches("\\-|[\\p{L}]+") && parameters[2].matches("\\-|[\\p{L}]+") && parameters[3].matches("\\-|[\\p{L}]+") && parameters[4].matches("\\-|[\\p{L}]+")) {
						extractBuf.append(stripSuffix(parameters[1], parameters[2], parameters[3], parameters[4]));
					}
					break;
				case 4:
					if (parameters[1].matches("\\-|[\\p{L}]+") && parameters[2].matches("\\-|[\\p{L}]+") && parameters[3].matches("\\-|[\\p{L}]+")) {
						// For the word "carry" with "carr", "i", "ed", this gives carries,
						// carrying, carried.
						if (parameters[2].equals("i") && parameters[3].equals("ed")) {
							extractBuf.append(buildVerbForms(parameters[1] + "ies", strippedWord + "ing", parameters[1] + "ied"));
						} else if (parameters[2].equals("y") && parameters[3].equals("ing")) {
							// With the headword "die", {en-verb, di, y, ing} gives dies, dying,
							// died.
							extractBuf.append(buildVerbForms(strippedWord + "s", parameters[1] + "ying", strippedWord + "d"));
						} else if (parameters[3].equals("es")) {
							// Example: {en-verb, bu, zz, es} gives buzzes, buzzing, buzzed.
							extractBuf.append(buildVerbForms(parameters[1] + parameters[2] + "es", parameters[1] + parameters[2] + "ing", parameters[1] + parameters[2] + "ed"));
						} else if (parameters[3].equals("d")) {
							// With the headword "agree", {en-verb, agre, e, d} gives agrees,
							// agreeing, agreed.
							extractBuf.append(buildVerbForms(strippedWord + "s", parameters[1] + parameters[2] + "ing", parameters[1] + parameters[2] + "d"));
						} else if (parameters[3].equals("ed") || parameters[3].equals("ing")) {
							// With the headword "stop", {en-verb, stop, p, ed} gives stops,
							// stopping, stopped.
							extractBuf.append(buildVerbForms(strippedWord + "s", parameters[1] + parameters[2] + "ing", parameters[1] + parameters[2] + "ed"));
						} else
							extractBuf.append(buildParticiples(parameters[1], parameters[2], parameters[3]));
					}
					break;
				case 3:
					// Two positionals need a letters-only stem and one of the four endings;
					// anything else writes only the bold headword.
					if (parameters[1].matches("[\\p{L}]+") && parameters[2].matches("es|d|ed|ing")) {
						switch (parameters[2]) {
							case "es":
								// Example: {en-verb, pass, es} gives passes, passing, passed.
								extractBuf.append(buildVerbForms(parameters[1] + "es", parameters[1] + "ing", parameters[1] + "ed"));
								break;
							case "d":
								extractBuf.append(buildVerbForms(strippedWord + "s", parameters[1] + "ing", parameters[1] + "d"));
								break;
							case "ed":
							case "ing":
								extractBuf.append(buildVerbForms(strippedWord + "s", parameters[1] + "ing", parameters[1] + "ed"));
								break;
						}
					}
					break;
				case 2:
					// A single parameter that is one of the known endings is applied to the
					// headword itself.
					switch (parameters[1]) {
						case "es":
							extractBuf.append(buildVerbForms(strippedWord + "es", strippedWord + "ing", strippedWord + "ed"));
							break;
						case "d":
							extractBuf.append(buildVerbForms(strippedWord + "s", strippedWord + "ing", strippedWord + "d"));
							break;
						case "ed":
						case "ing":
							extractBuf.append(buildVerbForms(strippedWord + "s", strippedWord + "ing", strippedWord + "ed"));
							break;
						// An unknown single parameter is a stem, so "stop" with "stopp" gives
						// stops, stopping, stopped.
						default:
							extractBuf.append(buildVerbForms(strippedWord + "s", parameters[1] + "ing", parameters[1] + "ed"));
					}
					break;
			}
	}

	// returns the text after "v=" in the first parameter containing it, or ""
	private static String participleVerb(String parameters[], int paramCount) {
		String variant = "";
		for (int i = 1; i < paramCount; i++) {
			// The match is a substring, so "dev=x" also yields "x".
			if (parameters[i].contains("v=")) {
				variant = parameters[i].substring(parameters[i].indexOf("v=") + 2);
				break;
			}
		}
		return variant;
	}

	/**
	 * strippedWord is the headword; the plural endings "s" and "es" are appended to it by
	 * genitiveSuffix.
	 */
	private static void appendEnglishNounForms(StringBuilder extractBuf, String parameters[], int paramCount, StringBuilder strippedWord) {
		extractBuf.append("<b>");
		extractBuf.append(strippedWord);
		extractBuf.append("</b> ");
		// Only a leading "-" means uncountable; a trailing "-" is handled later by dropping it
		// from the count.
		if (paramCount > 1 && parameters[1].equals("-")) {
			// uncountable
			extractBuf.append("(<i>uncountable</i>)");
		} else if (paramCount > 1 && parameters[1].equals("s")) {
			extractBuf.append("(<i>plural</i> ");
			extractBuf.append(genitiveSuffix(parameters[1], strippedWord));
			extractBuf.append(")");
		} else {
			// ignore a trailing "-" parameter
			if (paramCount > 2 && parameters[paramCount - 1].equals("-")) {
				paramCount--;
			}
			switch (paramCount) {
				case 4:
					// The first plural may have a "pl=" prefix; the other two need "pl=" or
					// "plN=". The prefixes are then removed from the caller's array.
					if (parameters[1].matches("(pl=)?[\\p{L}]+") && parameters[2].matches("(pl\\d?=)[\\p{L}]+") && parameters[3].matches("(pl\\d?=)[\\p{L}]+")) {
						parameters[1] = parameters[1].replaceAll("pl\\d?=", "");
						parameters[2] = parameters[2].replaceAll("pl\\d?=", "");
						parameters[3] = parameters[3].replaceAll("pl\\d?=", "");
						extractBuf.append("(<i>plural</i> ");
						extractBuf.append(genitiveSuffix(parameters[1], strippedWord));
						extractBuf.append(joinUnlessDash(" or ", parameters[2]));
						extractBuf.append(joinUnlessDash(" or ", parameters[3]));
						extractBuf.append(")");
					}
					break;
				case 3:
					// The prefixes are stripped before the letter check, so the array changes even
					// when nothing is output.
					parameters[1] = parameters[1].replaceAll("pl\\d?=", "");
					parameters[2] = parameters[2].replaceAll("pl\\d?=", "");
					if (parameters[1].matches("[\\p{L}]+") && parameters[2].matches("[\\p{L}]+")) {
						// Example with the headword "person": {en-noun, people, s} gives
						// "(<i>plural</i> persons or people)".
						if (parameters[2].equals("s")) {
							extractBuf.append("(<i>plural</i> ");
							extractBuf.append(genitiveSuffix(parameters[2], strippedWord));
							extractBuf.append(joinUnlessDash(" or ", parameters[1]));
							extractBuf.append(")");
						} else if (parameters[1].equals("es")) {
							extractBuf.append("(<i>plural</i> ");
							extractBuf.append(genitiveSuffix(parameters[1], strippedWord));
							extractBuf.append(joinUnlessDash(" or ", parameters[2]));
							extractBuf.append(")");
						} else {
							// Neither part is "s" and part 1 is not "es", so only part 1 is shown
							// and part 2 is dropped.
							extractBuf.append("(<i>plural</i> ");
							extractBuf.append(genitiveSuffix(parameters[1], strippedWord));
							extractBuf.append(")");
						}
					}
					break;
				case 2:
					// "?" produces no plural text.
					if (!parameters[1].equals("?")) {
						parameters[1] = parameters[1].replaceAll("pl\\d?=", "");
						// Example: with the headword "box", {en-noun, es} gives "(<i>plural</i>
						// boxes)", and {en-noun, mice} shows "mice" as it is.
						if (parameters[1].matches("[\\p{L}]+")) {
							extractBuf.append("(<i>plural</i> ");
							extractBuf.append(genitiveSuffix(parameters[1], strippedWord));
							extractBuf.append(")");
						}
					}
					break;
				// With no parameters the plural suffix is "s".
				case 1:
					extractBuf.append("(<i>plural</i> ");
					extractBuf.append(genitiveSuffix("s", strippedWord));
					extractBuf.append(")");
					break;
			}
		}
	}

	/**
	 * Like buildVerbForms, but a "-" rather than an empty string drops a form.
	 */
	private static String buildParticiples(String form1, String form2, String form3) {
		StringBuilder buf = new StringBuilder();
		buf.append("(");
		boolean needSeparator = false;
		// A "-" drops that form. ("x", "-", "y") gives "(x; <i>past and past participle</i> y)",
		// and all three "-" give "()".
		if (!form1.equals("-")) {
			buf.append(form1);
			needSeparator = true;
		}
		if (!form2.equals("-")) {
			if (needSeparator)
				buf.append(", ");
			buf.append("<i>present participle</i> ");
			buf.append(form2);
			needSeparator = true;
		}
		if (!form3.equals("-")) {
			if (needSeparator)
				buf.append("; ");
			buf.append("<i>past and past participle</i> ");
			buf.append(form3);
		}
		buf.append(")");
		return buf.toString();
	}

	public static String stripAccents(String s) {
		// NFD splits an accented letter into a base letter and a mark. Dropping every non-ASCII
		// char then turns "é" into "e", but removes letters with no ASCII base, such as "ß",
		// entirely.
		s = Normalizer.normalize(s, Normalizer.Form.NFD);
		s = s.replaceAll("[^\\p{ASCII}]", "");
		return s;
	}

	private static boolean samePrefix(String s1, String s2, int prefixLength) {
		// Comparison stops at the shorter string, so ("ab", "abc", 3) is true, and a prefixLength
		// of 0 is always true.
		for (int i = 0; i < prefixLength && i < s1.length() && i < s2.length(); i++) {
			if (s1.charAt(i) != s2.charAt(i))
				return false;
		}
		return true;
	}

	private static String joinArguments(String parameters[], int paramCount) {
		// The search starts at index 3. The first positional parameter wins, otherwise a "mot="
		// value; it returns "" when neither is found.
		for (int i = 3; i < paramCount; i++) {
			if (!parameters[i].contains("=")) {
				return "<i>" + parameters[i] + "</i>";
			}

			if (parameters[i].contains("mot="))
				return "<i>" + parameters[i].replace("mot=", "") + "</i>";
		}
		return "";
	}

	/**
	 * Example: with the headword "pomme de terre", {s, nom} gives "locution nominale"; with
	 * "chat", {s, nom} gives "nom".
	 */
	private static void appendFrenchCategory(StringBuilder extractBuf, StringBuilder categoryBuf, String parameters[], int paramCount) {
		// "flexion" is matched ignoring case. A space in the word marks a multi-word entry, which
		// maps to a locution category; unknown kinds become "locution (kind)".
		if (paramCount > 3 && parameters[3].equalsIgnoreCase("flexion"))
			categoryBuf.append("forme fléchie");
		else
			// if there is any space, make it into a category
			if (extractBuf.indexOf(" ") != -1) {
				switch (parameters[1]) {
					case "nom":
						categoryBuf.append("locution nominale");
						break;
					case "verbe":
						categoryBuf.append("locution verbale");
						break;
					case "adjectif":
						categoryBuf.append("locution adjectivale");
						break;
					case "adverbe":
						categoryBuf.append("locution adverbiale");
						break;
					case "conjonction":
						categoryBuf.append("locution conjonctive");
						break;
					case "interjection":
						categoryBuf.append("locution interjective");
						break;
					case "préposition":
						categoryBuf.append("locution prépositive");
						break;
					case "pronom":
						categoryBuf.append("locution pronominale");
						break;
					case "locution phrase":
					case "locution-phrase":
						categoryBuf.append("locution-phrase");
						break;
					case "locution":
						categoryBuf.append("locution");
						break;
					case "nom pr":
					case "nom propre":
						categoryBuf.append("nom propre");
						break;
					case "synonymes":
						categoryBuf.append("synonymes");
						break;
					case "antonymes":
						categoryBuf.append("antonymes");
						break;
					case "étymologie":
						categoryBuf.append("étymologie");
						break;
					case "traductions":
						categoryBuf.append("traductions");
						break;
					case "nom de famille":
						categoryBuf.append("nom de famille");
						break;
					default:
						categoryBuf.append("locution (");
						categoryBuf.append(parameters[1]);
						categoryBuf.append(")");
				}
			} else {
				categoryBuf.append(parameters[1]);
			}
	}

	/**
	 * extractBuf is the headword and categoryBuf the output; title comes from titre=, lastCategory
	 * is the collapsible header and stripDiscard the floating flag.
	 */
	private static void appendEntryRow(StringBuilder extractBuf, StringBuilder categoryBuf, String parameters[], int paramCount, String lastCategory, boolean stripDiscard, boolean isPlural) {
		// Words with a hyphen or a space get no row.
		if (extractBuf.indexOf("-") != -1 || extractBuf.indexOf(" ") != -1)
			return;
		String title = null;
		String singular = null;
		String plural = null;
		// temporary for parsing
		String pron = "";
		for (int i = 1; i < paramCount; i++) {
			int paramOffset;
			if ((paramOffset = parameters[i].indexOf('=')) != -1) {
				String parameterName = parameters[i].substring(0, paramOffset).trim();
				String parameterValue = parameters[i].substring(paramOffset + 1).trim();
				switch (parameterName) {
					case "p":
						plural = parameterValue;
						break;
					case "s":
						singular = parameterValue;
						break;
					case "mf":
						// accepted but not used
						break;
					case "pron":
						pron = parameterValue;
						break;
					case "titre":
						title = parameterValue;
						break;
					// Any unrecognised named parameter drops the whole row.
					default:
						return;
				}
			} else if (pron.length() == 0)
				pron = parameters[i].trim();
		}
		if (singular == null)
			singular = extractBuf.toString();
		// The default plural adds "x" when isPlural is set, otherwise "s", so "chou" gives "choux"
		// and "chat" gives "chats".
		if (plural == null)
			plural = singular + (isPlural ? "x" : "s");
		// Two columns means no empty corner header cell, because this table has no row labels.
		boolean isTable = appendPluralHeader(categoryBuf, title, lastCategory, stripDiscard, 2);
		categoryBuf.append("<tr><td>");
		categoryBuf.append(singular);
		categoryBuf.append("</td><td>");
		categoryBuf.append(plural);
		categoryBuf.append("</td></tr>");
		closeBlock(categoryBuf, isTable);
	}

  /**
   * Appends the masculine/feminine agreement table of a French "fr-accord-*"
   * template to {@code other}.
   */
  private static void appendFrenchAccordTable(StringBuilder all, StringBuilder other, String[] p, int tot,
      String locale, boolean addLabel) {
    
    // avoid coordinated terms, like "sourd-muet" or "fac-similé"
    if (all.indexOf("-") != -1 || all.indexOf(" ") != -1)
      return;

    // A template name not listed here appends nothing. Every early return below happens before
    // appendPluralHeader, so a rejected template leaves other untouched rather than holding a
    // half-built table.
    switch (p[0]) {
    case "fr-accord-at": {
      // A null from stripSuffix skips the table entirely. Otherwise the four cells are rebuilt
      // from the returned label plus the same four endings passed in, and the fixed-ending cases
      // below follow this pattern.
      String label = stripSuffix(all.toString(), "at", "ats", "atte", "attes");
      if (label != null) {
        // The flag returned here must be handed to closeBlock after the rows. Keep every header
        // call paired with a closeBlock call.
        boolean simple = appendPluralHeader(other, null, locale, addLabel, 3);
        other.append("<tr><th>Masculin</th><td>");
        other.append(label);
        other.append("at");
        other.append("</td><td>");
        other.append(label);
        other.append("ats");
        other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
        other.append(label);
        other.append("atte");
        other.append("</td><td>");
        other.append(label);
        other.append("attes");
        other.append("</td></tr>");
        closeBlock(other, simple);
      }
      break;
    }
    case "fr-accord-eau": {
      // Example: "beau" gives label "b" and beau, beaux, belle, belles. A feminine headword such
      // as "belle" also works, since stripSuffix tries all four endings.
      String label = stripSuffix(all.toString(), "eau", "eaux", "elle", "elles");
      if (label != null) {
        boolean simple = appendPluralHeader(other, null, locale, addLabel, 3);
        other.append("<tr><th>Masculin</th><td>");
        other.append(label);
        other.append("eau");
        other.append("</td><td>");
        other.append(label);
        other.append("eaux");
        other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
        other.append(label);
        other.append("elle");
        other.append("</td><td>");
        other.append(label);
        other.append("elles");
        other.append("</td></tr>");
        closeBlock(other, simple);
      }
      break;
    }
    case "fr-accord-el": {
      // Example: "cruel" gives cruel, cruels, cruelle, cruelles. For "cruelle" the first three
      // endings fail and "elle" gives the same label.
      String label = stripSuffix(all.toString(), "el", "els", "elle", "elles");
      if (label != null) {
        boolean simple = appendPluralHeader(other, null, locale, addLabel, 3);
        other.append("<tr><th>Masculin</th><td>");
        other.append(label);
        other.append("el");
        other.append("</td><td>");
        other.append(label);
        other.append("els");
        other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
        other.append(label);
        other.append("elle");
        other.append("</td><td>");
        other.append(label);
        other.append("elles");
        other.append("</td></tr>");
        closeBlock(other, simple);
      }
      break;
    }
    case "fr-accord-en": {
      // Example: "ancien" gives ancien, anciens, ancienne, anciennes.
      String label = stripSuffix(all.toString(), "en", "ens", "enne", "ennes");
      if (label != null) {
        boolean simple = appendPluralHeader(other, null, locale, addLabel, 3);
        other.append("<tr><th>Masculin</th><td>");
        other.append(label);
        other.append("en");
        other.append("</td><td>");
        other.append(label);
        other.append("ens");
        other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
        other.append(label);
        other.append("enne");
        other.append("</td><td>");
        other.append(label);
        other.append("ennes");
        other.append("</td></tr>");
        closeBlock(other, simple);
      }
      break;
    }
    case "fr-accord-ain": { // "mondain", ...
      String label = stripSuffix(all.toString(), "ain", "ains", "aine", "aines");
      if (label != null) {
        boolean simple = appendPluralHeader(other, null, locale, addLabel, 3);
        other.append("<tr><th>Masculin</th><td>");
        other.append(label);
        other.append("ain");
        other.append("</td><td>");
        other.append(label);
        other.append("ains");
        other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
        other.append(label);
        other.append("aine");
        other.append("</td><td>");
        other.append(label);
        other.append("aines");
        other.append("</td></tr>");
        closeBlock(other, simple);
      }
      break;
    }
    case "fr-accord-an": { // "persan", ...
      String femEnd = "ane";
      String pluralEnd = "anes";
      // Only the parameter name is checked; any value after "=" is ignored. Once "nn" is present,
      // the feminine forms double the n ("anne", "annes"), and those same endings are also what
      // stripSuffix is asked to recognise.
      for (int i = 1; i < tot; i++) {
        int equal = p[i].indexOf('=');
        if (equal != -1) {
          String key = p[i].substring(0, equal).trim();
          if (key.equals("nn")) {
            femEnd = "anne";
            pluralEnd = "annes";
            break;
          }
        }
      }
      String label = stripSuffix(all.toString(), "an", "ans", femEnd, pluralEnd);
      if (label != null) {
        boolean simple = appendPluralHeader(other, null, locale, addLabel, 3);
        other.append("<tr><th>Masculin</th><td>");
        other.append(label);
        other.append("an");
        other.append("</td><td>");
        other.append(label);
        other.append("ans");
        other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
        other.append(label);
        other.append(femEnd);
        other.append("</td><td>");
        other.append(label);
        other.append(pluralEnd);
        other.append("</td></tr>");
        closeBlock(other, simple);
      }
      break;
    }
    case "fr-accord-et": {
      String femEnd = "ette";
      String pluralEnd = "ettes";
      for (int i = 1; i < tot; i++) {
        int equal = p[i].indexOf('=');
        if (equal != -1) {
          String key = p[i].substring(0, equal).trim();
          // A named parameter "è" switches the feminine from "ette" to "ète".
          if (key.equals("\u00e8")) {
            femEnd = "\u00e8te";
            pluralEnd = "\u00e8tes";
            break;
          }
        }
      }
      // Example: "muet" gives muet, muets, muette, muettes; with the key "è" the feminine becomes
      // "muète".
      String label = stripSuffix(all.toString(), "et", "ets", femEnd, pluralEnd);
      if (label != null) {
        boolean simple = appendPluralHeader(other, null, locale, addLabel, 3);
        other.append("<tr><th>Masculin</th><td>");
        other.append(label);
        other.append("et");
        other.append("</td><td>");
        other.append(label);
        other.append("ets");
        other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
        other.append(label);
        other.append(femEnd);
        other.append("</td><td>");
        other.append(label);
        other.append(pluralEnd);
        other.append("</td></tr>");
        closeBlock(other, simple);
      }
      break;
    }
    case "fr-accord-in": { // "malin", ...
      String femEnd = "ine";
      String pluralEnd = "ines";
      for (int i = 1; i < tot; i++) {
        int equal = p[i].indexOf('=');
        if (equal != -1) {
          String key = p[i].substring(0, equal).trim();
          // The key "deux_n" doubles the n in the feminine ("inne"). The default is a single n.
          if (key.equals("deux_n")) {
            femEnd = "inne";
            pluralEnd = "innes";
            break;
          }
        }
      }
      String label = stripSuffix(all.toString(), "in", "ins", femEnd, pluralEnd);
      if (label != null) {
        boolean simple = appendPluralHeader(other, null, locale, addLabel, 3);
        other.append("<tr><th>Masculin</th><td>");
        other.append(label);
        other.append("in");
        other.append("</td><td>");
        other.append(label);
        other.append("ins");
        other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
        other.append(label);
        other.append(femEnd);
        other.append("</td><td>");
        other.append(label);
        other.append(pluralEnd);
        other.append("</td></tr>");
        closeBlock(other, simple);
      }
      break;
    }
    case "fr-accord-on": {
      String femEnd = "onne";
      String pluralEnd = "onnes";
      for (int i = 1; i < tot; i++) {
        int equal = p[i].indexOf('=');
        if (equal != -1) {
          String key = p[i].substring(0, equal).trim();
          // Unlike "in", this default is the doubled n ("onne"). The key "un_n" switches to a
          // single n ("one").
          if (key.equals("un_n")) {
            femEnd = "one";
            pluralEnd = "ones";
            break;
          }
        }
      }
      // Example: "bon" gives bon, bons, bonne, bonnes.
      String label = stripSuffix(all.toString(), "on", "ons", femEnd, pluralEnd);
      if (label != null) {
        boolean simple = appendPluralHeader(other, null, locale, addLabel, 3);
        other.append("<tr><th>Masculin</th><td>");
        other.append(label);
        other.append("on");
        other.append("</td><td>");
        other.append(label);
        other.append("ons");
        other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
        other.append(label);
        other.append(femEnd);
        other.append("</td><td>");
        other.append(label);
        other.append(pluralEnd);
        other.append("</td></tr>");
        closeBlock(other, simple);
      }
      break;
    }
    case "fr-accord-eur": {
      // p[1] is taken as the stem, so a named first parameter means there is no stem and nothing
      // is appended.
      if (p[1].contains("="))
        break;
      // Example: {fr-accord-eur, chant} gives chanteur, chanteurs, chanteuse, chanteuses;
      // {fr-accord-eur, act, rice=} gives actrice.
      String masc = p[1] + "eur";
      String fem = p[1] + "euse";
      String pron = "";
      String title = null;
      // The loop starts at 2 because p[1] was consumed as the stem above.
      for (int i = 2; i < tot; i++) {
        int equal = p[i].indexOf('=');
        if (equal != -1) {
          String key = p[i].substring(0, equal).trim();
          String value = p[i].substring(equal + 1).trim();
          switch (key) {
          case "titre":
            title = value;
            break;
          // "rice" replaces the feminine with stem + "rice", while "euse" is accepted and keeps
          // the default. Any other name aborts the whole table.
          case "rice":
            fem = p[1] + "rice";
            break;
          case "euse":
            break;
          default:
            return;
          }
        } else if (pron.length() == 0)
          pron = p[i].trim();
      }
      boolean simple = appendPluralHeader(other, title, locale, addLabel, 3);
      other.append("<tr><th>Masculin</th><td>");
      other.append(masc);
      other.append("</td><td>");
      other.append(masc);
      other.append("s");
      other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
      other.append(fem);
      other.append("</td><td>");
      other.append(fem);
      other.append("s");
      other.append("</td></tr>");
      closeBlock(other, simple);
      break;
    }
    case "fr-accord-er": { // "berger", ...
      // The feminine takes a grave accent: label "berg" gives berger, bergers, bergère, bergères.
      String label = stripSuffix(all.toString(), "er", "ers", "\u00e8re", "\u00e8res");
      if (label != null) {
        boolean simple = appendPluralHeader(other, null, locale, addLabel, 3);
        other.append("<tr><th>Masculin</th><td>");
        other.append(label);
        other.append("er");
        other.append("</td><td>");
        other.append(label);
        other.append("ers");
        other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
        other.append(label);
        other.append("\u00e8re");
        other.append("</td><td>");
        other.append(label);
        other.append("\u00e8res");
        other.append("</td></tr>");
        closeBlock(other, simple);
      }
      break;
    }
    case "fr-accord-eux": { // "courageux", ...
      String label = null;
      String title = null;
      // Only a positional value in p[1] becomes the stem; positional values elsewhere are ignored
      // and any named key other than titre aborts.
      for (int i = 1; i < tot; i++) {
        int equal = p[i].indexOf('=');
        if (equal != -1) {
          String key = p[i].substring(0, equal).trim();
          String value = p[i].substring(equal + 1).trim();
          switch (key) {
          case "titre":
            title = value;
            break;
          default:
            return;
          }
        } else if (i == 1)
          label = p[i];
      }
      // Example: {fr-accord-eux, courag} gives courageux, courageuse, courageuses. Without a stem
      // nothing is written.
      if (label != null) {
        boolean simple = appendPluralHeader(other, title, locale, addLabel, 3);
        // The masculine is written once, in a cell spanning both columns, because "eux" has the
        // same singular and plural form.
        other.append("<tr><th>Masculin</th><td align=center colspan=2>");
        other.append(label);
        other.append("eux");
        other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
        other.append(label);
        other.append("euse");
        other.append("</td><td>");
        other.append(label);
        other.append("euses");
        other.append("</td></tr>");
        closeBlock(other, simple);
      }
      break;
    }
    case "fr-accord-al": { // "royal"
      // The masculine plural is "aux", not "als": label "roy" gives royal, royaux, royale,
      // royales.
      String label = stripSuffix(all.toString(), "al", "aux", "ale", "ales");
      if (label != null) {
        boolean simple = appendPluralHeader(other, null, locale, addLabel, 3);
        other.append("<tr><th>Masculin</th><td>");
        other.append(label);
        other.append("al");
        other.append("</td><td>");
        other.append(label);
        other.append("aux");
        other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
        other.append(label);
        other.append("ale");
        other.append("</td><td>");
        other.append(label);
        other.append("ales");
        other.append("</td></tr>");
        closeBlock(other, simple);
      }
      break;
    }
    case "fr-accord-cons": {
      String masc = null;
      String title = null;
      // Positional arguments are read in this loop but never stored, so only titre and ms change
      // the output.
      for (int i = 1; i < tot; i++) {
        int equal = p[i].indexOf('=');
        if (equal != -1) {
          String key = p[i].substring(0, equal).trim();
          String value = p[i].substring(equal + 1).trim();
          switch (key) {
          case "titre":
            title = value;
            break;
          case "ms":
            masc = value;
            break;
          default:
            return;
          }
        }
      }
      // With no "ms", the headword itself is the masculine, and the other forms only append s, e
      // and es: "grand" gives grands, grande, grandes.
      if (masc == null)
        masc = all.toString();
      boolean simple = appendPluralHeader(other, title, locale, addLabel, 3);
      other.append("<tr><th>Masculin</th><td>");
      other.append(masc);
      other.append("</td><td>");
      other.append(masc);
      other.append("s");
      other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
      other.append(masc);
      other.append("e");
      other.append("</td><td>");
      other.append(masc);
      other.append("es");
      other.append("</td></tr>");
      closeBlock(other, simple);
      break;
    }
    case "fr-accord-s": {
      String pron = "";
      String femEnd = "z";
      int already = 0;
      String title = null;
      String pron2 = "";
      String masc = null;
      for (int i = 1; i < tot; i++) {
        int equal = p[i].indexOf('=');
        if (equal != -1) {
          String key = p[i].substring(0, equal).trim();
          String value = p[i].substring(equal + 1).trim();
          switch (key) {
          case "titre":
            title = value;
            break;
          case "ms":
            masc = value;
            break;
          case "pron":
            pron2 = value;
            break;
          default:
            return;
          }
        } else {
          // Positional parameters are read by position. The first goes to pron2, the second to
          // pron (inserted into the written feminine before "e"), and the third to femEnd
          // (appended to pron2 in the feminine pronunciation). Any further ones are counted but
          // unused. A later "pron=" overwrites pron2.
          if (already == 0)
            pron2 = p[i].trim();
          else if (already == 1)
            pron = p[i].trim();
          else if (already == 2)
            femEnd = p[i].trim();
          already += 1;
        }
      }
      if (masc == null)
        masc = all.toString();
      // The feminine forms are masc + pron + "e" or "es"; with no second positional argument pron
      // is "" and they are just masc + "e" and masc + "es".
      boolean simple = appendPluralHeader(other, title, locale, addLabel, 3);
      // A single masculine cell spans both columns, so the masculine form is not repeated for the
      // plural.
      other.append("<tr><th>Masculin</th><td align=center colspan=2>");
      other.append(masc);
      if (pron2.length() != 0) {
        // The Java literal "\\" is one backslash, so a pronunciation is shown as \x\ beneath the
        // word.
        other.append("<br>\\");
        other.append(pron2);
        other.append("\\");
      }
      other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
      other.append(masc);
      other.append(pron);
      other.append("e");
      if (pron2.length() != 0) {
        other.append("<br>\\");
        other.append(pron2);
        other.append(femEnd);
        other.append("\\");
      }
      other.append("</td><td>");
      other.append(masc);
      other.append(pron);
      other.append("es");
      if (pron2.length() != 0) {
        other.append("<br>\\");
        other.append(pron2);
        other.append(femEnd);
        other.append("\\");
      }
      other.append("</td></tr>");
      closeBlock(other, simple);
      break;
    }
    case "fr-accord-r\u00e9g": {
      String pron = "";
      String title = null;
      String masc = null;
      // Only the first positional value becomes the pronunciation, and only while no pron= was
      // seen before it.
      for (int i = 1; i < tot; i++) {
        int equal = p[i].indexOf('=');
        if (equal != -1) {
          String key = p[i].substring(0, equal).trim();
          String value = p[i].substring(equal + 1).trim();
          switch (key) {
          case "titre":
            title = value;
            break;
          case "pron":
            pron = value;
            break;
          case "ms":
            masc = value;
            break;
          default:
            return;
          }
        } else if (pron.length() == 0)
          pron = p[i].trim();
      }
      if (masc == null)
        masc = all.toString();
      // The same pronunciation, when given, appears under all four forms.
      boolean simple = appendPluralHeader(other, title, locale, addLabel, 3);
      other.append("<tr><th>Masculin</th><td>");
      other.append(masc);
      if (pron.length() != 0) {
        other.append("<br>\\");
        other.append(pron);
        other.append("\\");
      }
      other.append("</td><td>");
      other.append(masc);
      other.append("s");
      if (pron.length() != 0) {
        other.append("<br>\\");
        other.append(pron);
        other.append("\\");
      }
      other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
      other.append(masc);
      other.append("e");
      if (pron.length() != 0) {
        other.append("<br>\\");
        other.append(pron);
        other.append("\\");
      }
      other.append("</td><td>");
      other.append(masc);
      other.append("es");
      if (pron.length() != 0) {
        other.append("<br>\\");
        other.append(pron);
        other.append("\\");
      }
      other.append("</td></tr>");
      closeBlock(other, simple);
      break;
    }
    case "fr-accord-mf": { // "francophone"
      String pron = "";
      String label = null;
      String title = null;
      String pron_s = null;
      String pron_p = null;
      String pron_s2 = null;
      // Key names and cells differ: "s" sets the singular text, "p" the plural text, "ps" the
      // singular pronunciation and "pp" the plural pronunciation.
      for (int i = 1; i < tot; i++) {
        int equal = p[i].indexOf('=');
        if (equal != -1) {
          String key = p[i].substring(0, equal).trim();
          String value = p[i].substring(equal + 1).trim();
          switch (key) {
          case "p":
            label = value;
            break;
          case "pron":
            pron = value;
            break;
          case "s":
            pron_p = value;
            break;
          case "ps":
            pron_s = value;
            break;
          case "titre":
            title = value;
            break;
          case "pp":
            pron_s2 = value;
            break;
          default:
            return;
          }
        } else if (pron.length() == 0)
          pron = p[i].trim();
      }
      // The order matters. pron_s falls back to pron before "pp" replaces pron, so the first cell
      // keeps the original pronunciation while the second shows the "pp" value.
      if (pron_p == null)
        pron_p = all.toString();
      if (label == null)
        label = pron_p + "s";
      if (pron_s == null || pron_s.length() == 0)
        pron_s = pron;
      if (pron_s2 != null && pron_s2.length() != 0)
        pron = pron_s2;
      // This template builds a single row with two cells and no Masculin/Féminin headers, and it
      // passes 2 to the header call where the others pass 3.
      boolean simple = appendPluralHeader(other, title, locale, addLabel, 2);
      // Example: the headword "francophone" with no keys gives francophone and francophones,
      // without pronunciations.
      other.append("<tr><td>");
      other.append(pron_p);
      if (pron_s.length() != 0) {
        other.append("<br>\\");
        other.append(pron_s);
        other.append("\\");
      }
      other.append("</td><td>");
      other.append(label);
      if (pron.length() != 0) {
        other.append("<br>\\");
        other.append(pron);
        other.append("\\");
      }
      other.append("</td></tr>");
      closeBlock(other, simple);
      break;
    }
    case "fr-accord-mixte": {
      String label = null;
      String label_p = null;
      String label_s = null;
      String label_f = null;
      String pron_m = null;
      String pron_ms = null;
      String label_fp = null;
      String pron_f = null;
      String pron_mp = null;
      String pron_fs = null;
      String pron_fp = null;
      String title = null;
      String pron = "";
      String masc = null;
      for (int i = 1; i < tot; i++) {
        int equal = p[i].indexOf('=');
        String value;
        if (equal != -1) {
          String key = p[i].substring(0, equal).trim();
          value = p[i].substring(equal + 1).trim();
          switch (key) {
          case "m":
            label = value;
            continue;
          case "pms":
            pron_ms = value;
            continue;
          case "pmp":
            pron_mp = value;
            continue;
          case "pfs":
            pron_fs = value;
            continue;
          case "pfp":
            pron_fp = value;
            continue;
          case "ms":
            masc = value;
            continue;
          case "mp":
            label_p = value;
            continue;
          case "pron":
            // Only "pron" breaks out of the switch, so control reaches the shared assignment
            // below. Every other key continues to the next parameter. Unknown keys are skipped
            // here, whereas most other cases abort on them.
            break;
          case "f":
            label_f = value;
            continue;
          case "fp":
            label_fp = value;
            continue;
          case "pm":
            pron_m = value;
            continue;
          case "fs":
            label_s = value;
            continue;
          case "pf":
            pron_f = value;
            continue;
          case "titre":
            title = value;
            continue;
          default:
            continue;
          }
        } else {
          // A positional pronunciation is taken only while pron is still empty, so only the first
          // one counts. A "pron=" overwrites it regardless of order.
          if (pron.length() != 0)
            continue;
          value = p[i].trim();
        }
        pron = value;
      }
      // "ms" wins over "m", and the headword is used when neither is given.
      if (masc != null)
        label = masc;
      else if (label == null)
        label = all.toString();
      if (label_p == null)
        label_p = label + "s";
      // The feminine singular falls back from "fs" to "f" to headword + "e". The feminine plural
      // defaults to that singular + "s".
      if (label_s == null) {
        if (label_f == null)
          label_f = all.toString() + "e";
        label_s = label_f;
      }
      if (label_fp == null)
        label_fp = label_s + "s";
      // Pronunciations fall back in chains. Masculine singular goes "pms", then "pm", then the
      // general pron. Masculine plural defaults to the masculine singular. The feminine forms
      // mirror this, so with only one pronunciation given, all four cells show it.
      if (pron_ms == null) {
        if (pron_m == null)
          pron_m = pron;
        pron_ms = pron_m;
      }
      if (pron_mp == null)
        pron_mp = pron_ms;
      if (pron_fs == null) {
        if (pron_f == null)
          pron_f = pron;
        pron_fs = pron_f;
      }
      if (pron_fp == null)
        pron_fp = pron_fs;
      // The four cells each get their own pronunciation line, drawn from the fallback chains
      // above.
      boolean simple = appendPluralHeader(other, title, locale, addLabel, 3);
      other.append("<tr><th>Masculin</th><td>");
      other.append(label);
      // Every pron_* is non-null at this point because the fallbacks above end in pron, which
      // starts as "".
      if (pron_ms.length() != 0) {
        other.append("<br>\\");
        other.append(pron_ms);
        other.append("\\");
      }
      other.append("</td><td>");
      other.append(label_p);
      if (pron_mp.length() != 0) {
        other.append("<br>\\");
        other.append(pron_mp);
        other.append("\\");
      }
      other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
      other.append(label_s);
      if (pron_fs.length() != 0) {
        other.append("<br>\\");
        other.append(pron_fs);
        other.append("\\");
      }
      other.append("</td><td>");
      other.append(label_fp);
      if (pron_fp.length() != 0) {
        other.append("<br>\\");
        other.append(pron_fp);
        other.append("\\");
      }
      other.append("</td></tr>");
      closeBlock(other, simple);
      break;
    }
    case "fr-accord-f": {
      String title = null;
      String masc = null;
      int already = 0;
      for (int i = 1; i < tot; i++) {
        int equal = p[i].indexOf('=');
        if (equal != -1) {
          String key = p[i].substring(0, equal).trim();
          String value = p[i].substring(equal + 1).trim();
          switch (key) {
          case "titre":
            title = value;
            break;
          case "ms":
            masc = value;
            break;
          default:
            return;
          }
        } else {
          // The first positional parameter sets masc; a later "ms=" or positional order decides
          // which value wins.
          if (already == 0)
            masc = p[i].trim();
          already++;
        }
      }
      // Without a stem the headword's masculine ending is cut off.
      if (masc == null)
        masc = stripSuffix(all.toString(), "f", "fs", "ve", "ves");
      // A headword that does not end in f, fs, ve or ves, with no stem given, writes nothing.
      if (masc == null)
        return;
      boolean simple = appendPluralHeader(other, title, locale, addLabel, 3);
      // masc is used as a stem: "neu" gives neuf, neufs, neuve, neuves.
      other.append("<tr><th>Masculin</th><td>");
      other.append(masc);
      other.append("f");
      other.append("</td><td>");
      other.append(masc);
      other.append("fs");
      other.append("</td></tr><tr><th>F\u00e9minin</th><td>");
      other.append(masc);
      other.append("ve");
      other.append("</td><td>");
      other.append(masc);
      other.append("ves");
      other.append("</td></tr>");
      closeBlock(other, simple);
      break;
    }
    }
  }
	private static Locale cachedLocale = null;
	private static Locale cachedSystemLocale = null;

	/**
	 * Not to be confused with the four-argument overload further down, which formats verb forms;
	 * Java picks the overload by argument count.
	 */
	private static String stripSuffix(String pageTitle,
									  String suffix1,
			                          String suffix2,
			                          String suffix3,
			                          String suffix4) {
		int suffixLen;
		// Suffixes are tried in argument order and the first match wins. Returns null when none
		// matches.
		if (pageTitle.endsWith(suffix1)) {
			suffixLen = suffix1.length();
		} else if (pageTitle.endsWith(suffix2)) {
			suffixLen = suffix2.length();
		} else if (pageTitle.endsWith(suffix3)) {
			suffixLen = suffix3.length();
		} else if (pageTitle.endsWith(suffix4)) {
			suffixLen = suffix4.length();
		} else {
			return null;
		}
		// Example: ("beau", "eau", "eaux", "elle", "elles") returns "b".
		return pageTitle.substring(0, pageTitle.length() - suffixLen);
	}

	private static void appendSourceNote(StringBuilder sb,
	                                     String source,
	                                     boolean mobile,
	                                     String sourceWord) {
		// This parses as (sourceWord == null || mobile) ? false : true. The note is collapsible
		// only on non-mobile output with a label.
		boolean canExpand = sourceWord == null || mobile ? false : true;
		// The toggle link and its div share the id "source" + counter.
		if (canExpand) {
			sb.append(String.format("<a onclick=\"javascript:toggle('%1$s', this)\">" +
										" \u25bc&nbsp;%2$s</a>" +
										"<div id=\"%1$s\" class=\"expand\">",
									"source" + expandCounter, sourceWord));
			expandCounter++;
		}
		// A leading "1=" (explicit first positional name) is dropped so only the value is shown.
		if (source.startsWith("1=")) {
			source = source.substring(2);
		}
		sb.append("(");
		sb.append(source);
		sb.append(")");
		if (canExpand) { sb.append("</div>"); }
	}

	/**
	 * headerItalics is written first as plain text; header is the title of the toggle link and
	 * also decides whether a div is opened.
	 */
	private static boolean appendPluralHeader(StringBuilder sb,
	                                          String headerItalics,
	                                          String header,
	                                          boolean mobile,
	                                          int numCols) {
		if (headerItalics != null) {
			sb.append(headerItalics);
		}
		boolean canExpand = false;
		// A true mobile flag turns collapsing off and also selects the floating style in
		// openTable.
		if (header != null && !mobile) {
			canExpand = true;
			if (headerItalics == null) {
				// Without a title the word "orthographe" in italics stands before the toggle link.
				sb.append("<i>orthographe</i>");
			}
			sb.append(String.format("<a onclick=\"javascript:toggle('%1$s', this)\">" +
										" \u25bc&nbsp;%2$s</a>" +
										"<div id=\"%1$s\" class=\"expand\">",
									"accord" + expandCounter, header));
			expandCounter++;
		}
		openTable(sb, mobile);
		sb.append("<tr>");
		// Three columns add an empty corner cell above the row labels Masculin and Féminin.
		if (numCols == 3) {
			sb.append("<th></th>");
		}
		sb.append("<th>Singulier</th><th>Pluriel</th></tr>");
		// When true, a div has been opened and left unclosed. The caller must append "</div>"
		// after closing the table.
		return canExpand;
	}

	/**
	 * Must be paired with closeTable, which closes both the table and the surrounding <silence>
	 * element.
	 */
	private static void openTable(StringBuilder sb,
	                              boolean mobile) {
		// Every caller writes rows after this and then closeTable, which closes the table and the
		// silence element in that order.
		sb.append("<silence>");
		if (mobile) {
			sb.append("<table style=\"clear:right;float:right;margin-left:0.5em;" +
					      "margin-bottom:0.5em;\">");
		} else {
			sb.append("<table>");
		}
	}

	private static void closeTable(StringBuilder sb) {
		sb.append("</table>");
		sb.append("</silence>");
	}

	private static void appendWikiLink(String pageTitle,
	                                   StringBuilder sb,
	                                   String langCode,
			                           String linkText) {
		// When langCode equals the page title, a plain local link is produced instead.
		if (!langCode.equals(pageTitle)) {
			boolean realLangCode = false;
			// The loop only decides whether an interwiki link is made; it never changes langCode.
			for (String code : LOCALE_CODES) {
				// This is a prefix test, so "it" matches "it_IT". LOCALE_CODES lacks ru_RU, so
				// "ru" gets plain text rather than an interwiki link.
				if (code.startsWith(langCode)) {
					realLangCode = true;
					break;
				}
			}
			if (realLangCode) {
				sb.append("[[:");
				sb.append(langCode);
				sb.append(":");
				sb.append(linkText);
				sb.append("]]");
			} else {
				sb.append(linkText);
			}
		} else {
			sb.append("[[");
			sb.append(linkText);
			sb.append("]]");
		}
	}

	private static void appendRelatedWords(String pageTitle,
			                               String header,
			                               StringBuilder sb,
			                               String[] params,
			                               int numParams,
			                               String delim,
			                               String lang) {
		if (header != null) {
			sb.append("<i>");
			sb.append(header);
			sb.append("</i> ");
		}
		// Without a lang parameter, posTitle stays the page title, so every word becomes a local
		// [[link]].
		String posTitle = pageTitle;
		for (int i = 1; i < numParams; ++i) {
			int eqPos = params[i].indexOf('=');
			// Only the first parameter whose name equals lang is used. If its value passes no
			// samePrefix check, posTitle stays null and the words are appended unlinked.
			if (eqPos != -1 && params[i].substring(0, eqPos).equals(lang)) {
				posTitle = null;
				String posTitleStr = params[i].substring(eqPos + 1).trim();
				for (String langCode : LOCALE_CODES) {
					// samePrefix compares at most three characters and stops at the shorter
					// string, so "fr" matches "fr_FR".
					if (samePrefix(langCode, posTitleStr, 3)) {
						posTitle = posTitleStr;
						break;
					}
				}
				break;
			}
		}
		// started makes sure the delimiter appears only between written words, never before the
		// first.
		boolean started = false;
		for (int i = 1; i < numParams; ++i) {
			if (params[i].contains("=")) continue;
			if (!started) {
				started = true;
			} else {
				sb.append(delim);
			}
			if (posTitle != null) {
				if (posTitle.equals(pageTitle)) {
					sb.append("[[");
					sb.append(params[i]);
					sb.append("]]");
				} else {
					sb.append("[[:");
					sb.append(posTitle);
					sb.append(":");
					sb.append(params[i]);
					sb.append("]]");
				}
			} else {
				sb.append(params[i]);
			}
		}
	}

	/**
	 * header is optional italic text; listSep separates positional values and wikiLinks wraps each
	 * in [[ ]].
	 */
	private static void appendLinkedList(String header,
			                             StringBuilder sb,
			                             String[] params,
			                             int numParams,
			                             String listSep,
			                             boolean wikiLinks) {
		if (header != null) {
			sb.append("<i>");
			sb.append(header);
			sb.append("</i> ");
		}
		boolean started = false;
		for (int i = 1; i < numParams; ++i) {
			if (params[i].contains("=")) continue;
			if (!started) {
				started = true;
				// The <silence> element is opened only once a positional value exists, so an empty
				// list emits no tags.
				sb.append("<silence>");
			} else {
				sb.append(listSep);
			}
			if (wikiLinks) {
				sb.append("[[");
				sb.append(params[i]);
				sb.append("]]");
			} else {
				sb.append(params[i]);
			}
		}
		if (started) {
			sb.append("</silence>");
		}
	}

	private static void appendLabeledLink(String header,
			                              StringBuilder sb,
			                              String[] params,
			                              int numParams) {
		// The label is always written, even when no positional value follows it.
		sb.append("<i>");
		sb.append(header);
		sb.append("</i> ");
		boolean started = false;
		for (int i = 1; i < numParams; ++i) {
			if (params[i].contains("=")) continue;
			if (!started) {
				started = true;
			} else {
				sb.append(", ");
			}
			sb.append("[[");
			sb.append(params[i]);
			sb.append("]]");
		}
	}

	private static void appendLabeledList(String pageTitle,
			                                 StringBuilder sb,
			                                 String[] params,
			                                 int numParams,
			                                 boolean links) {
		// pageTitle here is the heading text; a tit= argument replaces it, and the last one wins.
		String title = pageTitle;
		int count = 0;
		for (int i = 1; i < numParams; ++i) {
			if (!params[i].contains("=")) {
				count++;
			} else if (params[i].startsWith("tit=")) {
				title = params[i].substring(4);
			}
		}
		sb.append("<b>");
		sb.append(title);
		// The title is pluralised with "s" as soon as a second positional value exists.
		if (count > 1) sb.append("s");
		sb.append(":</b> ");
		boolean started = false;
		for (int i = 1; i < numParams; ++i) {
			if (params[i].contains("=")) continue;
			if (!started) {
				started = true;
			} else {
				sb.append(", ");
			}
			if (links) {
				sb.append("[[");
				sb.append(params[i]);
				sb.append("]]");
			} else {
				// Usage codes expand to fixed Spanish sentences; any other value is written as it
				// is.
				switch (params[i]) {
					case "utca":
						sb.append("se emplea tambi\u00e9n como adjetivo");
						break;
					case "utcf":
						sb.append("se emplea tambi\u00e9n como sustantivo femenino");
						break;
					case "setc":
						sb.append("se emplea tambi\u00e9n como sustantivo");
						break;
					case "utct":
						sb.append("se emplea tambi\u00e9n como transitivo");
						break;
					case "utci":
						sb.append("se emplea tambi\u00e9n como intransitivo");
						break;
					case "utcs":
						sb.append("se emplea tambi\u00e9n como sustantivo");
						break;
					case "utcp":
						sb.append("se emplea tambi\u00e9n como [[pronominal]]");
						break;
					case "utcsm":
						sb.append("se emplea tambi\u00e9n como sustantivo masculino");
						break;
					default:
						sb.append(params[i]);
						break;
				}
			}
		}
	}

	private static String firstValueFrom(String[] params,
	                                     int numParams,
	                                     int posStart) {
		// Example: parts {lang, fr, x=1, chat} with posStart 2 return "chat".
		for (int i = posStart; i < numParams; ++i) {
			if (!params[i].contains("=")) {
				return params[i];
			}
		}
		// Returns an empty string, never null, when no positional value exists at or after
		// posStart.
		return "";
	}

	private static void appendSingularPluralTable(StringBuilder sb,
			                                      String singular,
			                                      String plural,
			                                      boolean mobile) {
		// Used by the Spanish noun helpers; unlike the gender table it has no row labels.
		openTable(sb, mobile);
		sb.append("<tr><th>Singular</th><th>Plural</th></tr>");
		sb.append("<tr><td>");
		sb.append(singular);
		sb.append("</td><td>");
		sb.append(plural);
		sb.append("</td></tr>");
		closeTable(sb);
	}

	private static void appendGenderTable(StringBuilder sb,
										  String maleSingular,
				                          String malePlural,
				                          String femaleSingular,
				                          String femalePlural,
				                          boolean mobile) {
		// The row labels are the Spanish Masculino and Femenino, so this overload serves the
		// Spanish tables.
		openTable(sb, mobile);
		sb.append("<tr><th></th><th>Singular</th><th>Plural</th></tr>");
		// A row is omitted only when both of its forms are empty; the header row is always
		// written.
		if (maleSingular.length() > 0 || malePlural.length() > 0) {
			sb.append("<tr><th>Masculino</th><td>");
			sb.append(maleSingular);
			sb.append("</td><td>");
			sb.append(malePlural);
			sb.append("</td></tr>");
		}
		if (femaleSingular.length() > 0 || femalePlural.length() > 0) {
			sb.append("<tr><th>Femenino</th><td>");
			sb.append(femaleSingular);
			sb.append("</td><td>");
			sb.append(femalePlural);
			sb.append("</td></tr>");
		}
		closeTable(sb);
	}

	private static void appendSpanishAdjectiveInflection(StringBuilder header,
	                                       StringBuilder sb,
	                                       String[] params,
	                                       int numParams,
	                                       boolean mobile) {
		// Move the positional (unnamed) parameters to the front of the array.
		int numPositionalParams = 0;
		// This compacts the caller's array in place, overwriting named entries, and slots past the
		// count keep stale values. Example: {t, "a=1", "x", "y"} becomes {t, "x", "y", "y"} with a
		// count of 2.
		for (int i = 1; i < numParams; ++i) {
			if (!params[i].contains("=")) {
				// The pre-increment makes numPositionalParams the target slot before the test. The
				// copy is skipped while no named parameter has been seen yet, since the value is
				// already in place.
				if (i != ++numPositionalParams) {
					params[numPositionalParams] = params[i];
				}
			}
		}
		// Only counts 0, 1, 2 and 4 produce output, and only for the listed template suffixes.
		// Every other count appends nothing.
		switch (numPositionalParams) {
			// Example: ".agudo-cons" with the single stem "alem" gives "(<i>plural</i> alemones)".
			case 1:
				if (params[0].endsWith(".agudo-cons")
						|| params[0].endsWith(".-\u00f3n")) {
					sb.append("(<i>plural</i> ");
					sb.append(params[1]);
					sb.append("ones)");
				} else if (params[0].endsWith(".reg")) {
					// header must be non-empty, or charAt(-1) throws. With ".reg", a last letter
					// other than 'a' or 'o' appends nothing.
					if (header.charAt(header.length() - 1) == 'a') {
						sb.append("(<i>plural</i> ");
						sb.append(params[1]);
						sb.append("as)");
					} else if (header.charAt(header.length() - 1) == 'o') {
						sb.append("(<i>plural</i> ");
						sb.append(params[1]);
						sb.append("os)");
					}
				} else if (params[0].endsWith(".reg-cons")){
					if (header.charAt(header.length() - 1) == 'a') {
						sb.append("(<i>plural</i> ");
						sb.append(params[1]);
						sb.append("as)");
					} else {
						sb.append("(<i>plural</i> ");
						sb.append(params[1]);
						sb.append("es)");
					}
				}
				break;
			case 2:
				if (params[0].endsWith(".no-g\u00e9nero-cons")) {
					String singular;
					String plural;
					// A final "z" becomes "ces" in the plural. For example, "capa" with "z" gives
					// "capaz" and "capaces"; any other ending just adds "es".
					if (params[2].equals("z")) {
						singular = params[1] + params[2];
						plural = params[1] + "ces";
					} else {
						singular = params[1] + params[2];
						plural = singular + "es";
					}
					appendGenderTable(sb,
							          singular, plural, singular, plural, mobile);
				}
				break;
			case 4:
				// Compaction has already moved the four positionals to slots 1 to 4, so
				// appendFourForms reads the right values even though numParams is the original
				// count.
				if (params[0].endsWith(".ad-lib")) {
					appendFourForms(sb, params, numParams, mobile);
				}
				break;
			case 0:
				// With no positionals the forms are built from the headword alone by adding the
				// listed endings.
				if (params[0].endsWith(".reg-cons")) {
					appendGenderTable(sb,
							header.toString(),
							header.toString() + "es",
							header.toString() + "a",
							header.toString() + "as",
							mobile);
				} else if (params[0].endsWith(".no-g\u00e9nero-cons")) {
					appendGenderTable(sb,
							header.toString(),
							header.toString() + "es",
							header.toString(),
							header.toString() + "es",
							mobile);
				} else if (params[0].endsWith(".invariante")) {
					sb.append("(<i>invariante</i>)");
				}
				break;
			default:
				break;
		}
	}

	private static void appendEtymology(StringBuilder sb,
			                            String[] params,
			                            int numParams,
			                            String pageTitle) {
		// Move the positional (unnamed) parameters to the front of the array.
		int numPositionalParams = 0;
		// Same in-place compaction as in appendSpanishAdjectiveInflection; the caller's params array is changed.
		for (int i = 1; i < numParams; ++i) {
			if (!params[i].contains("=")) {
				if (i != ++numPositionalParams) {
					params[numPositionalParams] = params[i];
				}
			}
		}
		// The heading and its pipe are written even when no value follows.
		sb.append("Etimolog\u00eda|");
		// With three or more values, only params[1] to params[3] are used. The default branch
		// reads only params[1] and params[2].
		if (numPositionalParams > 2) {
				// Example: {etimología, sufijo, casa, ita} gives "Etimología|de [[casa]] y el
				// sufijo -ita".
				switch (params[1]) {
					case "sufijo":
						sb.append("de [[");
						sb.append(params[2]);
						sb.append("]] y el sufijo -");
						sb.append(params[3]);
						break;
					case "prefijo":
						sb.append("del prefijo ");
						sb.append(params[2]);
						sb.append(" y [[");
						sb.append(params[3]);
						sb.append("]]");
						break;
					case "compuesto":
					case "compuesta":
						sb.append("compuesto de [[");
						sb.append(params[2]);
						sb.append("]] y [[");
						sb.append(params[3]);
						sb.append("]]");
						break;
					case "confijo":
						sb.append("del prefijo ") ;
						sb.append(params[2]);
						sb.append(" y el sufijo -");
						sb.append(params[3]);
						break;
					default:
						// Example: {etimología, fr, maison, x} gives "Etimología|del francés
						// [[:fr:maison]]", with the interwiki link from appendWikiLink.
						sb.append("del ");
						sb.append(toSpanishLanguage(params[1]));
						sb.append(" ");
						appendWikiLink(pageTitle, sb, params[1], params[2]);
						break;
				}
		} else if (numPositionalParams == 2) {
				switch (params[1]) {
					case "pronominal":
						sb.append("[[");
						sb.append(params[2]);
						sb.append("]], con el pronombre reflexivo \u00e1tono");
						break;
					case "ep\u00f3nimo":
					case "ep\u00f3nima":
						sb.append("ep\u00f3nimo ");
						sb.append(params[2]);
						break;
					case "femenino":
						sb.append("de [[");
						sb.append(params[2]);
						sb.append("]] y el sufijo flexivo -a para el femenino");
						break;
					case "plural":
						sb.append("de [[");
						sb.append(params[2]);
						sb.append("]] y el sufijo flexivo -s");
						break;
					case "ACORT":
					case "acort":
					case "acortamiento":
						sb.append("acortamiento de ");
						sb.append(params[2]);
						break;
					case "fon\u00e9tica":
					case "adici\u00f3n":
					case "alteraci\u00f3n fon\u00e9tica":
						sb.append("por alteraci\u00f3n fon\u00e9tica de ");
						sb.append(params[2]);
						break;
					case "met\u00e1tesis":
					case "MET":
						sb.append("por met\u00e1tesis de ");
						sb.append(params[2]);
						break;
					case "EPON":
						sb.append("ep\u00f3nimo ");
						sb.append(params[2]);
						break;
					default:
						// Example: {etimología, la, lupus} has two positionals and gives
						// "Etimología|de latín lupus", with no link.
						sb.append("de ");
						sb.append(toSpanishLanguage(params[1]));
						sb.append(" ");
						sb.append(params[2]);
						break;
				}
		} else if (numPositionalParams == 1) {
				sb.append(params[1]);
		}
	}

	private static void appendLastWord(StringBuilder sb,
			                           String[] params,
			                           int numParams) {
		// -1 marks that no value has been found yet.
		int lastPositionalParam = -1;
		for (int i = 1; i < numParams; ++i) {
			// Values containing '-' are skipped as well as named ones, and the last remaining
			// value wins. Nothing is appended if none remains.
			if (!params[i].contains("-") && !params[i].contains("=")) {
				lastPositionalParam = i;
			}
		}
		if (lastPositionalParam != -1) {
			sb.append(params[lastPositionalParam]);
		}
	}

	private static void appendDegreeTable(StringBuilder sb,
			                              String[] params,
			                              int numParams,
			                              boolean mobile) {
		// At least three parameters besides params[0] are needed before named degree forms are
		// looked for. Missing forms print as empty cells.
		if (numParams > 3) {
			// Missing degrees stay empty strings and show as empty cells.
			String positive = "", comparative = "", superlative = "";
			boolean valid = false;
			for (int i = 1; i < numParams; ++i) {
				int eqPos = params[i].indexOf('=');
				if (eqPos == -1) continue;
				String key = params[i].substring(0, eqPos).trim();
				String val = params[i].substring(eqPos + 1).trim();
				switch (key) {
					case "Positiv":
						positive = val;
						break;
					case "Komparativ":
						comparative = val;
						break;
					case "Superlativ":
						superlative = val;
						break;
					default:
						// This continue applies to the enclosing for loop, not the switch, so an
						// unknown key skips the valid = true below. Only Positiv, Komparativ or
						// Superlativ can make the table appear.
						continue;
				}
				valid = true;
			}
			if (valid) {
				openTable(sb, mobile);
				sb.append("<tr><th>Positiv</th><th>Komparativ</th>" +
						          "<th>Superlativ</th></tr>");
				sb.append("<tr><td>");
				sb.append(positive);
				sb.append("</td><td>");
				sb.append(comparative);
				sb.append("</td><td>");
				sb.append(superlative);
				sb.append("</td></tr>");
				closeTable(sb);
			}
		}
	}

    // Maps German declension attribute names to indices in the values array
    private static final HashMap<String, Integer> ATTRIBUTE_INDEX = new HashMap<>();

    /**
     * title is the pos from formatTemplate and useFloat the floating flag; a floating table is
     * never collapsible.
     */
    private static void appendDeclensionTable(StringBuilder sb, String[] parts, int count,
    		String title, boolean useFloat) {

    	// The map is filled lazily on first use. Each name has a " 1" variant mapped to the same
    	// index; other numbered variants are not recognised.
    	if (ATTRIBUTE_INDEX.size() == 0) {
    		// Populate index map on first call: gender=0, nominative singular=1, etc.
    		ATTRIBUTE_INDEX.put("Genus", 0); ATTRIBUTE_INDEX.put("Genus 1", 0);
    		ATTRIBUTE_INDEX.put("Nominativ Singular", 1); ATTRIBUTE_INDEX.put("Nominativ Singular 1", 1);
    		ATTRIBUTE_INDEX.put("Nominativ Plural", 2); ATTRIBUTE_INDEX.put("Nominativ Plural 1", 2);
    		ATTRIBUTE_INDEX.put("Genitiv Singular", 3); ATTRIBUTE_INDEX.put("Genitiv Singular 1", 3);
    		ATTRIBUTE_INDEX.put("Genitiv Plural", 4); ATTRIBUTE_INDEX.put("Genitiv Plural 1", 4);
    		ATTRIBUTE_INDEX.put("Dativ Singular", 5); ATTRIBUTE_INDEX.put("Dativ Singular 1", 5);
    		ATTRIBUTE_INDEX.put("Dativ Plural", 6); ATTRIBUTE_INDEX.put("Dativ Plural 1", 6);
    		ATTRIBUTE_INDEX.put("Akkusativ Singular", 7); ATTRIBUTE_INDEX.put("Akkusativ Singular 1", 7);
    		ATTRIBUTE_INDEX.put("Akkusativ Plural", 8); ATTRIBUTE_INDEX.put("Akkusativ Plural 1", 8);
    	}
    	// Slot 0 holds the gender; slots 1 to 8 alternate singular and plural for nominative,
    	// genitive, dative and accusative.
    	String[] values = new String[9];  // Genus, then singular/plural for nominative, genitive, dative, accusative
    	// Empty strings let the length tests and appends below run without null checks.
    	values[0] = ""; values[1] = ""; values[2] = ""; values[3] = ""; values[4] = ""; values[5] = ""; values[6] = ""; values[7] = ""; values[8] = "";  // Initialise all attributes to ""
		int i = 1;
		int abort = 0;  // number of recognised attributes
		while (i < count) {
			int pos = parts[i].indexOf('=');
			if (pos != -1) {
				String attribute = parts[i].substring(0, pos).trim();
				boolean additional = false;
				if (attribute.endsWith("*")) {
					additional = true;
					attribute = attribute.substring(0, attribute.length() - 1);  // remove trailing "*"
				}
				Integer index = ATTRIBUTE_INDEX.get(attribute);
				if (index != null) {
					// A starred attribute is appended only if a value already exists; otherwise it
					// sets the value. A later unstarred attribute replaces any earlier value,
					// alternatives included.
					if (additional && values[index].length() > 0) {
						// Append an alternative form, separated by '|'
						values[index] += "|" + parts[i].substring(pos + 1).trim();
					} else {
						// Set the value of the attribute
						values[index] = parts[i].substring(pos + 1).trim();
					}
					// Counts recognised names even when the value is empty, so an empty "Genus="
					// alone still produces a table.
					abort++;
				}
			}
			i++;
		}
    	if (abort > 0) {  // only write table if any attribute was found
			String articleNSA = "";
			String articleNSP = "";
			String articleGSA = ""; 
			String articleGSP = "";            
			String articleDSA = "";
			String articleDSP = "";
			String articleASA = "";
			String articleASP = "";
			// Determine articles for all 8 cases based on gender
			switch (values[0]) {
				case "m":  // Masculine
					// An article is added only for a real form. Empty, "-" and "—" cells stay
					// bare.
					articleNSA = values[1].length() > 0 && !values[1].equals("-") && !values[1].equals("—") ? "der ": ""; 
					articleNSP = values[2].length() > 0 && !values[2].equals("-") && !values[2].equals("—") ? "die ": "";                   
					articleGSA = values[3].length() > 0 && !values[3].equals("-") && !values[3].equals("—") ? "des ": ""; 
					articleGSP = values[4].length() > 0 && !values[4].equals("-") && !values[4].equals("—") ? "der ": "";                   
					articleDSA = values[5].length() > 0 && !values[5].equals("-") && !values[5].equals("—") ? "dem ": ""; 
					articleDSP = values[6].length() > 0 && !values[6].equals("-") && !values[6].equals("—") ? "den ": "";                   
					articleASA = values[7].length() > 0 && !values[7].equals("-") && !values[7].equals("—") ? "den ": ""; 
					articleASP = values[8].length() > 0 && !values[8].equals("-") && !values[8].equals("—") ? "die ": ""; 
					break;
				case "f":  // Feminine
					articleNSA = values[1].length() > 0 && !values[1].equals("-") && !values[1].equals("—") ? "die ": ""; 
					articleNSP = values[2].length() > 0 && !values[2].equals("-") && !values[2].equals("—") ? "die ": "";                   
					articleGSA = values[3].length() > 0 && !values[3].equals("-") && !values[3].equals("—") ? "der ": ""; 
					articleGSP = values[4].length() > 0 && !values[4].equals("-") && !values[4].equals("—") ? "der ": "";                   
					articleDSA = values[5].length() > 0 && !values[5].equals("-") && !values[5].equals("—") ? "der ": ""; 
					articleDSP = values[6].length() > 0 && !values[6].equals("-") && !values[6].equals("—") ? "den ": "";                   
					articleASA = values[7].length() > 0 && !values[7].equals("-") && !values[7].equals("—") ? "die ": ""; 
					articleASP = values[8].length() > 0 && !values[8].equals("-") && !values[8].equals("—") ? "die ": ""; 
					break;
				case "n":  // Neuter
					articleNSA = values[1].length() > 0 && !values[1].equals("-") && !values[1].equals("—") ? "das ": ""; 
					articleNSP = values[2].length() > 0 && !values[2].equals("-") && !values[2].equals("—") ? "die ": "";                   
					articleGSA = values[3].length() > 0 && !values[3].equals("-") && !values[3].equals("—") ? "des ": ""; 
					articleGSP = values[4].length() > 0 && !values[4].equals("-") && !values[4].equals("—") ? "der ": "";
					articleDSA = values[5].length() > 0 && !values[5].equals("-") && !values[5].equals("—") ? "dem ": ""; 
					articleDSP = values[6].length() > 0 && !values[6].equals("-") && !values[6].equals("—") ? "den ": "";                   
					articleASA = values[7].length() > 0 && !values[7].equals("-") && !values[7].equals("—") ? "das ": ""; 
					articleASP = values[8].length() > 0 && !values[8].equals("-") && !values[8].equals("—") ? "die ": ""; 
					break;
				default:  // No or unknown gender: no articles
					articleNSA = "";
					articleNSP = "";
					articleGSA = ""; 
					articleGSP = "";
					articleDSA = ""; 
					articleDSP = "";
					articleASA = "";
					articleASP = "";
					break;
			}
			// Unlike the French and verb tables, the silence element here wraps the collapsible
			// div, which is closed inside it.
			sb.append("<silence>"); // The whole table is wrapped in <silence> ... </silence>
			boolean closeExpand = false;
		    // Only the non-floating table with a title is collapsible; the link text is always
		    // "Deklination". Each wrap uses up one counter value for its element id.
		    if (title != null && !useFloat) {
		    	sb.append(String.format("<a onclick=\"javascript:toggle('%1$s', this)\"> \u25BC&nbsp;%2$s</a><div id=\"%1$s\" class=\"expand\">", "dekl" + expandCounter, "Deklination"));
		    	expandCounter++;  // Increment counter for unique IDs
		    	closeExpand = true;
		    }
			// The table style is written here directly rather than through openTable, because the
			// silence element was already opened above.
			if (useFloat) sb.append("<table style=\"clear:right;float:right;margin-left:0.5em;margin-bottom:0.5em;\">");
			else sb.append("<table>");
		    sb.append("<tr><th></th><th>Singular</th><th>Plural</th></tr>");
		    sb.append("<tr><th>Nominativ</th><td>");
		    appendAlternatives(sb, articleNSA, values[1]); sb.append("</td><td>"); appendAlternatives(sb, articleNSP, values[2]);    
		    sb.append("</td></tr><tr><th>Genitiv</th><td>");
		    appendAlternatives(sb, articleGSA, values[3]);	sb.append("</td><td>"); appendAlternatives(sb, articleGSP, values[4]);    
		    sb.append("</td></tr><tr><th>Dativ</th><td>");  
		    appendAlternatives(sb, articleDSA, values[5]); sb.append("</td><td>"); appendAlternatives(sb, articleDSP, values[6]);   
		    sb.append("</td></tr><tr><th>Akkusativ</th><td>");  
		    appendAlternatives(sb, articleASA, values[7]); sb.append("</td><td>"); appendAlternatives(sb, articleASP, values[8]);    
		    sb.append("</td></tr></table>");
			if (closeExpand) sb.append("</div>");
			sb.append("</silence>");
    	}
	}

    /**
     * Splits only at the first '|'. Example: article "dem " and "Haus|Hause" give "dem Haus<br>dem
     * Hause". A third alternative stays on the second line with its '|'.
     */
    private static void appendAlternatives(StringBuilder sb, String article, String str) {
    	int pos = str.indexOf("|");
    	if (pos == -1) {
    		sb.append(article); sb.append(str);
    	} else {
    		sb.append(article); sb.append(str.substring(0, pos));
    		sb.append("<br>");
    		sb.append(article); sb.append(str.substring(pos + 1));
    	}
    }

	/**
	 * Joins only unnamed parameters. Example: parts "x","a","b=c","d" with offset 1 give "a, d".
	 */
	private static void appendJoined(StringBuilder sb, String[] parts, int count, int offset) {
		boolean firstAppended = true;
		// offset lets callers skip leading parts such as a language code.
		int i = offset;
		while (i < count) {
			if (parts[i].contains("=") == false) {
			    if (firstAppended == false) sb.append(", "); else firstAppended = false;
			    sb.append(parts[i]);
	        }
			i++;
		}
	}

	/**
	 * Needs parts[0] of at least 6 characters. After those, "A/B" is written as "B of A" and a
	 * text without '/' is copied as is.
	 */
	private static void appendOfForm(StringBuilder sb, String[] parts) {
		// Example: name "place:x/y" gives "y of x".
		String str = parts[0].substring(6);
		int pos = str.indexOf('/');
		if (pos != -1) {
			sb.append(str.substring(pos + 1));
			sb.append(" of ");
			sb.append(str.substring(0, pos));
		} else {
			sb.append(str);
		}
	}

	/**
	 * Needs count >= 1, because parts[count - 1] is read. If no rule below matches, only the bold
	 * base and a space are written.
	 */
	private static void appendEnglishAdjectiveForms(StringBuilder sb, String[] parts, int count, StringBuilder base) {
		// base is the headword, written in bold and also used as the stem for the r, ier and er
		// rules.
		sb.append("<b>"); sb.append(base); sb.append("</b> ");
		if (count > 1 && parts[1].equals("-") == true) { 
			sb.append("(<i>not comparable</i>)"); 
			return;
		}
		// This runs after the "-" test, so "x|-|more" is still not comparable.
		if (parts[count - 1].equals("more")) count--;  // ignore a trailing "more"
		if (count > 2) {
			// "sup=" may occur anywhere in parts[2]; everything after it is the superlative.
			int found = parts[2].indexOf("sup="); 
			if (found != -1) {
				sb.append("(<i>comparative</i> "); sb.append(parts[1]);
				sb.append(", <i>superlative</i> "); sb.append(parts[2].substring(found + 4));
				sb.append(")"); return;
			}	
		}
		if (count > 1 && parts[1].endsWith("r")){
			switch (parts[1]) {
				// With the headword "wide", "r" gives "wider" and "widest".
				case "r":
					sb.append("(<i>comparative</i> "); sb.append(base); sb.append("r");
					sb.append(", <i>superlative</i> "); sb.append(base); sb.append("st");
					sb.append(")");
					return;
				case "further":
					sb.append("(<i>comparative</i> further ");
					sb.append(base); sb.append(", <i>superlative</i> furthest ");
					sb.append(base); sb.append(")");
					return;
				case "ier":
					sb.append("(<i>comparative</i> "); sb.append(base); sb.append("ier");
					sb.append(", <i>superlative</i> "); sb.append(base); sb.append("iest");
					sb.append(")");
					return;
				// withSuffix adjusts the stem: "nice" gives nicer and nicest, and "happy" gives
				// happier and happiest.
				case "er":
					sb.append("(<i>comparative</i> "); sb.append(withSuffix(base, "er"));
					sb.append(", <i>superlative</i> "); sb.append(withSuffix(base, "est"));
					sb.append(")");
					return;
				// A full comparative form is given. A superlative is added only for "...er" forms:
				// "bigger" gives "biggest", while "far" gets none.
				default:
			        sb.append("(<i>comparative</i> "); sb.append(parts[1]);
			        if (parts[1].endsWith("er") == true) {
			            sb.append(", <i>superlative</i> "); sb.append(parts[1].substring(0, parts[1].length() - 1)); sb.append("st");
			        }
			        sb.append(")");
					return;
			}
		}
	}

	/**
	 * Empty arguments are left out, but the parentheses are always written, so three empty strings
	 * give "()".
	 */
	private static String buildVerbForms(String baseForm, String presentParticiple, String pastAndParticiple) {
		StringBuilder sb = new StringBuilder("(");
		boolean appended = false;
		if (baseForm.length() > 0) {
			sb.append(baseForm);
			appended = true;
		}
		if (presentParticiple.length() > 0) {
			if (appended) sb.append(", ");
			sb.append("<i>present participle</i> "); sb.append(presentParticiple);
			appended = true;
		}
		if (pastAndParticiple.length() > 0) {
			if (appended) sb.append("; ");
			sb.append("<i>past and past participle</i> "); sb.append(pastAndParticiple);
		}
		return sb.append(")").toString();
	}

	/**
	 * A "-" argument is left out. The separators are ", " before the present participle, "; "
	 * before the past and ", " before the past participle, each only after an earlier form.
	 */
	private static String stripSuffix(String baseForm, String presentParticiple, String pastSimple,
			String pastParticiple) {
		// Example: ("do", "doing", "did", "-") gives "(do, <i>present participle</i> doing;
		// <i>past</i> did)".
		StringBuilder sb = new StringBuilder("(");
		boolean appended = false;
		if (baseForm.equals("-") == false) { sb.append(baseForm); appended = true; }
		if (presentParticiple.equals("-") == false) {
			if (appended) sb.append(", ");
			sb.append("<i>present participle</i> "); sb.append(presentParticiple); 
			appended = true;
		}
		if (pastSimple.equals("-") == false) {
			if (appended) sb.append("; ");
			sb.append("<i>past</i> "); sb.append(pastSimple); 
			appended = true;
		}
		if (pastParticiple.equals("-") == false) {
			if (appended) sb.append(", ");
			sb.append("<i>past participle</i> "); sb.append(pastParticiple);
		}
		return sb.append(")").toString();
	}

    /**
     * "es" and "s" are endings appended to base; any other value is taken as the full genitive.
     */
    private static String genitiveSuffix(String str, StringBuilder base) {
		// base is a StringBuilder, so the concatenation calls its toString and does not change it.
		if (str.equals("es")) return base + "es";
		else {
			if (str.equals("s")) return base + "s";
			else return str;
		}
    }

	/**
	 * Derives the inflected stem; assumes a non-empty base. A final 'e' is dropped ("nice" + "er"
	 * gives "nicer"). A final 'y' after a consonant becomes "i", but only for bases of four or
	 * more letters ("happy" gives "happier"; "shy" gives "shyer").
	 */
	private static String withSuffix(StringBuilder sb, String suffix) {
	    // len is the index of the last character, not the length.
	    int len = sb.length() - 1;
	    if (sb.charAt(len) == 'e') return sb.substring(0, len) + suffix;
	    if (len > 2 && sb.charAt(len) == 'y') {  // happy -> happier
	        if (sb.charAt(len-1) == 'e') {
	            // For "ey" after a consonant both letters become "i": "pricey" + "est" gives
	            // "priciest".
	            if ("aeiou".indexOf(sb.charAt(len-2)) == -1) return sb.substring(0, len-1) + "i" + suffix;  // pricey -> priciest
	        } else {
	            if ("aeiou".indexOf(sb.charAt(len-1)) == -1) return sb.substring(0, len) + "i" + suffix;
	        }
	    }
	    return sb + suffix;
    }

	/**
	 * A "-" suffix means there is no such form and gives "".
	 */
	private static String joinUnlessDash(String base, String suffix) {
		// Example: (" or ", "oxen") gives " or oxen", and (" or ", "-") gives "".
		return suffix.equals("-") ? "" : base + suffix;
	}

    /**
     * Splits a template by '|' into entryParts (grown as needed) and returns the number of parts.
     *
     * <p>Example: "Z|det=2|at=" returns 3, parts[0]="Z", parts[1]="det=2", parts[2]="at="
     *
     * <p>'|' inside {{ }} or [[ ]] does not split.
     */
    public static int countArgs(String html) {
		// The method stores results in the shared static entryParts, so each call overwrites the
		// previous result.
		int pos = 0;
		int start = 0;
		int count = 0;
		int lenHTML = html.length();
		int counterC = 0;  // Nested depth for {{ }}
		int counterS = 0;  // Nested depth for [[ ]]
		while (pos < lenHTML) {
			// Unbalanced closers never drive the depths below zero. An unclosed "{{" or "[[" stops
			// all later splitting. Example: "a|[[b|c]]|d" gives 3 parts, "a", "[[b|c]]" and "d".
			if (counterC == 0 && counterS == 0 && html.charAt(pos) == '|') {
				// Growth replaces the static array with a larger copy, so only reads of the
				// entryParts field see the new parts.
				if (count == entryParts.length) {  // Grow the entryParts array as needed
					String[] growEntryParts = new String[count + 64];
					System.arraycopy(entryParts, 0, growEntryParts, 0, count);
					entryParts = growEntryParts;
				}
				// Each part is trimmed, so spaces around separators never reach the template code.
				entryParts[count] = html.substring(start, pos).trim();
				start = pos + 1;
				count++;
			} else {
				// The check pos < lenHTML - 1 guards the look-ahead at the last character.
				if (html.charAt(pos) == '{' && pos < lenHTML - 1 && html.charAt(pos + 1) == '{') {
					counterC++;  // Parts inside {{ }} are kept as one part
					// Skips the second brace so that "{{" counts once.
					pos++;
				} else {
					if (html.charAt(pos) == '}' && pos < lenHTML - 1 && html.charAt(pos + 1) == '}') {
						if (counterC > 0) counterC--;  // Prevent negative counterC values
						pos++;
					} else {
						if (html.charAt(pos) == '[' && pos < lenHTML - 1 && html.charAt(pos + 1) == '[') {
							counterS++;  // Parts inside [[ ]] are also kept as one part
							pos++;
						} else {
							if (html.charAt(pos) == ']' && pos < lenHTML - 1 && html.charAt(pos + 1) == ']') {
								if (counterS > 0) counterS--;  // Prevent negative counterS values
								pos++;
							}
						}
					}
				}
			}
			pos++;
		}
		// A trailing '|' adds no empty last part, and an empty string returns 0. Slots at or
		// beyond the returned count keep values from earlier calls, so callers must read only up
		// to count.
		if (start < lenHTML) {  // Add the remaining part from start onwards to the parts array
			if (count == entryParts.length) {  // Grow the entryParts array as needed
				String[] growEntryParts = new String[count + 64];
				System.arraycopy(entryParts, 0, growEntryParts, 0, count);
				entryParts = growEntryParts;
			}
			// The remainder is stored only when non-empty text follows the last separator.
			entryParts[count++] = html.substring(start).trim();
		}
		return count;
	}

    /**
     * Utility method to increment count in a HashMap.
     * Puts value 1 if key doesn't exist, otherwise increments existing value.
     * Handles null map gracefully.
     */
    private static void incrementCount(HashMap<String, Integer> map, String key) {
        // A null map is ignored rather than an error.
        if (map == null) return;
        // Each call adds one, so the map holds how many times each name was seen across all calls
        // that share it.
        Integer count = map.get(key);
        if (count == null) {
            map.put(key, 1);
        } else {
            map.put(key, count + 1);
        }
    }

	/**
	 * A null array returns false; elements are compared case-insensitively.
	 */
	public static boolean containsIgnoreCase(String[] array, String value) {
		// A null value never matches, since equalsIgnoreCase returns false for null, but a null
		// element in the array throws a NullPointerException.
		if (array != null) 
			for (String element : array) 
				if (element.equalsIgnoreCase(value))
					return true;
		return false;
	}
}
