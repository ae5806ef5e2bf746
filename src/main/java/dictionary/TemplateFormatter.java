package dictionary;

import dictionary.conjugation.Conjugator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class TemplateFormatter {
    public static int expandCounter = 0;
    public static final Pattern letterPattern = Pattern.compile(".*[\\p{L}].*");
    public static final String[] dictionaryLocales = {"it_IT", "en_US", "fr_FR", "es_ES", "pt_BR", "ru_RU", "de_DE"};
    public static final String[] templateLocales = {"it_IT", "en_US", "fr_FR", "es_ES", "de_DE", "pt_BR"};
    private static final HashMap<String, Integer> primaryCounts = new HashMap<>();
    private static final HashMap<String, Integer> secondaryCounts = new HashMap<>();

    public static String[] entryParts = new String[64];
    private static Locale currentLocale = null;
    private static Locale sourceLocale = null;
    private static Locale targetLocale = null;
    private static Locale displayLocale = null;

    public static String formatTemplate(final StringBuilder word, String text, final String lang, final String pos, final HashMap<String, Integer> counts, final boolean includeImageLinks) {
        int templateParamsCount = countArgs(text);
        if (templateParamsCount == 0) {
            return null;
        }

        final StringBuilder result = new StringBuilder(text.length());

        String templateName = entryParts[0].trim().toLowerCase();
        switch (lang) {
            case "pt":
                if (templateParamsCount > 1 && (templateName.equals("paroxítona") || templateName.equals("oxítona"))) {
                    appendLinkedList(null, result, entryParts, templateParamsCount, ".", false);
                } else if (templateParamsCount > 1 && templateName.equals("grifar")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 2 && templateName.equals("etimo")) {
                    result.append("<i>");
                    appendWikiLink(lang, result, entryParts[1], entryParts[2]);
                    result.append("</i>");
                } else if (templateParamsCount > 1 && templateName.equals("etm")) {
                    result.append(toPortugueseLanguage(entryParts[1]));
                } else if (templateParamsCount > 1 && (templateName.equals("link opcional") || templateName.equals("link preto"))) {
                    result.append(entryParts[1]);
                } else if (templateName.equals("ll") || templateName.equals("link idioma")) {
                    if (templateParamsCount > 2) {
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
                    appendInflectionTable(result, entryParts, templateParamsCount, includeImageLinks);
                } else if (templateParamsCount > 1 && (templateName.equals("rubrica") || templateName.equals("gênero") || templateName.equals("g") || templateName.equals("gramática"))) {
                    appendGrammarLabels(result, entryParts, templateParamsCount);
                } else if (templateName.equals("pepb")) {
                    if (templateParamsCount == 3) {
                        result.append(entryParts[1]).append("/").append(entryParts[2]);
                    } else if (templateParamsCount == 4) {
                        result.append(entryParts[2]).append("/").append(entryParts[3]);
                    }
                } else if (templateParamsCount == 4 && templateName.equals("oesp")) {
                    result.append("(notícia do jornal <i>O Estado de São Paulo</i> de ");
                    result.append(entryParts[3]).append(" de ").append(entryParts[2]).append(" de ").append(entryParts[1]);
                    result.append(")");
                } else if (templateParamsCount > 1 && (templateName.equals("escopo") || templateName.equals("escopocatlang") || templateName.equals("escopouso") || templateName.equals("escopocat"))) {
                    appendParenthetical(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("l.s.")) {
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
                    appendTranslationLine(result, entryParts, templateParamsCount);
                } else if (templateName.equals("tradini")) {
                    result.append("Tradução");
                    if (templateParamsCount > 1) {
                        result.append("|").append(entryParts[1]);
                    }
                } else if (templateName.equals("etimologia")) {
                    result.append("Etimologia");
                } else if (templateParamsCount > 1 && templateName.equals("flex.pt.masculino")) {
                    appendGenderTable(result, entryParts, templateParamsCount, includeImageLinks);
                } else if (templateParamsCount > 1 && templateName.equals("flex.pt.com2")) {
                    appendMasculineFeminineTable(result, entryParts, templateParamsCount, includeImageLinks);
                } else if (templateParamsCount > 1 && templateName.equals("flex.pt.feminino")) {
                    appendFeminineTable(result, entryParts, templateParamsCount, includeImageLinks);
                } else if (templateParamsCount > 2 && templateName.equals("o/a")) {
                    result.append(entryParts[1]).append(entryParts[2]);
                } else if (templateParamsCount == 2 && templateName.equals("o/a")) {
                    result.append(entryParts[1]).append("a");
                } else if (templateParamsCount == 2 && templateName.equals("cont")) {
                    result.append("</li><li value=\"").append(entryParts[1]).append("\">");
                } else if (templateParamsCount > 1 && templateName.equals("barra de cor")) {
                    result.append("<span style='width:48px;background:").append(entryParts[1]);
                    result.append(";color:").append(entryParts[1]).append(";border:1px solid #888888;'>")
                            .append(entryParts[1]).append("</span>");
                } else if (templateParamsCount > 2 && templateName.equals("conj/pt")) {
                    try {
                        String ft = text.substring(text.indexOf('|') + 1);
                        if (Conjugator.isConjugationOf(lang, word.toString(), ft)) {
                            String eft = URLEncoder.encode(ft, "UTF-8");
                            result.append("<a class=\"softbtnline\" href=\"conj://pt/").append(word).append("/")
                                    .append(eft).append("\">expandir</a>");
                        }
                    } catch (UnsupportedEncodingException e) {
                    }
                } else if (templateName.startsWith("conj.pt")) {
                    try {
                        if (Conjugator.isConjugationOf(lang, word.toString(), text)) {
                            String eft = URLEncoder.encode(text, "UTF-8");
                            result.append("<a class=\"softbtnline\" href=\"conj://pt/").append(word).append("/")
                                    .append(eft).append("\">expandir</a>");
                        }
                    } catch (UnsupportedEncodingException e) {
                    }
                } else if (templateName.equals("m")) {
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
                    result.append("uma definição se faz em falta aqui, se puder, <a href=\"http://pt.wiktionary.org/wiki/");
                    result.append(word).append("\">adicione-a</a>, obrigado.");
                } else if (templateParamsCount == 1 && entryParts[0].length() == 2) {
                    String ptLang = toPortugueseLanguage(entryParts[0]);
                    if (!ptLang.equals(entryParts[0])) {
                        result.append(ptLang);
                    } else {
                        incrementCount(counts, entryParts[0]);
                        return null;
                    }
                } else {
                    incrementCount(counts, entryParts[0]);
                    return null;
                }
                break;
            case "es":
                if (templateParamsCount > 1 && templateName.equals("gentilicio")) {
                    result.append("Propio de, relativo a, o natural de ").append(entryParts[1]);
                } else if (entryParts[0].startsWith("adjetivo") || entryParts[0].startsWith("verbo") || entryParts[0].startsWith("sustantivo")
                        || entryParts[0].startsWith("adverbio") || entryParts[0].startsWith("conjunci")
                        || entryParts[0].startsWith("preposici") || entryParts[0].startsWith("interjecci") || templateName.equals("letra")
                        || entryParts[0].startsWith("locució") || entryParts[0].startsWith("artículo")
                        || entryParts[0].startsWith("sufijo") || entryParts[0].startsWith("prefijo")) {
                    result.append(capitalizeFirst(entryParts[0]));
                } else if (templateName.equals("pron-graf")) {
                    result.append("Pronunciación|");
                    boolean found = false;
                    for (int i = 1; i < templateParamsCount; ++i) {
                        if (entryParts[i].startsWith("fone=") || entryParts[i].startsWith("fono=")) {
                            result.append("[").append(entryParts[i].substring(5)).append("]");
                            found = true;
                            break;
                        }
                    }
                    if (!found && templateParamsCount > 1 && !entryParts[1].contains("=")) {
                        result.append("[").append(entryParts[1]).append("]");
                    }
                } else if (templateName.startsWith("pronunciación")) {
                    appendPronunciation(result, entryParts, templateParamsCount);
                } else if (entryParts[0].startsWith("inflect.es.sust")) {
                    appendSpanishNounInflection(word, result, entryParts, templateParamsCount, includeImageLinks);
                } else if (entryParts[0].startsWith("inflect.es.adj")) {
                    appendSpanishAdjectiveInflection(word, result, entryParts, templateParamsCount, includeImageLinks);
                } else if (entryParts[0].startsWith("es.v.conj")) {
                    try {
                        String eft = URLEncoder.encode(text.substring(10).replaceAll("['\\[\\]]", ""), "UTF-8");
                        result.append("<a class=\"softbtnline\" href=\"conj://es/").append(word).append("/")
                                .append(eft).append("\">mostrar</a>");
                    } catch (UnsupportedEncodingException e) {
                    }
                } else if (templateParamsCount > 1 && templateName.equals("impropia")) {
                    result.append("<i>").append(entryParts[1]).append("</i>");
                } else if (templateParamsCount > 1 && templateName.equals("sustantivo de verbo")) {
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
                    result.append("<i>Forma conjugada de</i> [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && (templateName.equals("ucf") || templateName.equals("plm"))) {
                    result.append("[[").append(capitalizeFirst(entryParts[1])).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("-sub")) {
                    result.append("<sub>").append(entryParts[1]).append("</sub>");
                } else if (templateParamsCount > 1 && templateName.equals("definición imprecisa")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 2 && templateName.equals("t+")) {
                    appendSpanishTranslation(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("uso")) {
                    appendLabeledList("Uso", result, entryParts, templateParamsCount, false);
                } else if (templateParamsCount > 1 && templateName.equals("ejemplo")) {
                    appendLabeledList("Ejemplo", result, entryParts, templateParamsCount, false);
                } else if (templateParamsCount > 1 && entryParts[0].startsWith("relacionado")) {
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
                    result.append("[[").append(entryParts[2]).append("]]");
                } else if (templateParamsCount > 2 && templateName.equals("l+")) {
                    result.append("<i>").append(entryParts[2]).append("</i>");
                } else if (templateParamsCount > 1 && (templateName.equals("f.s.p") || templateName.equals("forma sustantivo plural"))) {
                    result.append("<i>Forma del plural de</i> [[").append(firstPositional(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount == 3 && templateName.equals("forma sustantivo")) {
                    result.append("<i>Forma del ").append(entryParts[2]).append(" de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 3 && templateName.equals("forma sustantivo")) {
                    if (entryParts[1].contains("=")) {
                        result.append("<i>Forma del ").append(entryParts[3]).append(" de</i> [[").append(entryParts[2]).append("]]");
                    } else {
                        result.append("<i>Forma del ").append(entryParts[2]).append(" de</i> [[").append(entryParts[1]).append("]]");
                    }
                } else if (templateParamsCount > 3 && templateName.equals("forma adjetivo")) {
                    appendAdjectiveForm(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 3 && templateName.equals("forma")) {
                    appendForm(result, entryParts, templateParamsCount);
                } else if (templateName.equals("f.adj2") || templateName.equals("forma adjetivo 2")) {
                    appendSecondAdjectiveForm(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("grafía")) {
                    appendLabeledLink("Grafía alternativa de", result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("gentilicio1")) {
                    result.append("Originario, relativo a, o propio de ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("gentilicio2")) {
                    result.append("Persona originaria de ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("gentilicio3")) {
                    result.append("Mujer originaria de ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("gerundio")) {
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
                    result.append("Úsase también como sustantivo");
                } else if (templateName.startsWith("etimología")) {
                    appendEtymology(result, entryParts, templateParamsCount, lang);
                } else if (templateParamsCount > 2 && templateName.equals("etim")) {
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
                    result.append("<i>Participio de</i> [[").append(participleVerb(entryParts, templateParamsCount)).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("resaltar")) {
                    result.append("<b>").append(entryParts[1]).append("</b>");
                } else if (templateName.equals("audio")) {
                    return "";
                } else if (entryParts[0].matches("[\\s\\w\\-]+")) {
                    result.append("(<i>").append(entryParts[0]).append("</i>)");
                    incrementCount(counts, "*" + entryParts[0]);
                } else {
                    incrementCount(counts, entryParts[0]);
                    return null;
                }
                break;
            case "fr":
                if (templateParamsCount == 2 && templateName.equals("étyl")) {
                    result.append(toFrenchLanguage(entryParts[1]));
                } else if (templateParamsCount > 2 && templateName.equals("étyl")) {
                    result.append(toFrenchLanguage(entryParts[1])).append(" ").append(joinArguments(entryParts, templateParamsCount));
                } else if (templateParamsCount == 2 && templateName.equals("conj")) {
                    try {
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
                    appendFrenchCategory(word, result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("variante ortho de")) {
                    result.append("<i>Variante orthographique de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("variante de")) {
                    result.append("<i>Variante de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("pron")) {
                    if (entryParts[1].length() > 0) {
                        result.append("<silence>\\").append(entryParts[1]).append("\\</silence>");
                    }
                } else if (templateParamsCount == 2 && templateName.equals("lien")) {
                    result.append("[[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 2 && templateName.equals("lien")) {
                    appendWikiLink(lang, result, entryParts[2], entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("couleur")) {
                    result.append("<span style='width:48px;background:").append(entryParts[1]);
                    result.append(";color:").append(entryParts[1]).append(";border:1px solid #888888;'>")
                            .append(entryParts[1]).append("</span>");
                } else if (templateParamsCount > 1 && templateName.equals("siècle")) {
                    if (!entryParts[1].equals("?")) {
                        result.append("(<i>").append(entryParts[1]).append("<sup>e</sup> siècle</i>)");
                    }
                } else if (templateParamsCount == 2 && templateName.equals("abréviation de")) {
                    result.append("<i>Abréviation de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 2 && templateName.equals("abréviation de") && entryParts[2].equals("fr")) {
                    result.append("<i>Abréviation de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 2 && entryParts[0].equalsIgnoreCase("lang")) {
                    result.append(firstValueFrom(entryParts, templateParamsCount, 2));
                } else if (templateParamsCount > 1 && templateName.equals("deet")) {
                    result.append("De ");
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
                    result.append(formatSubscripts(text));
                } else if (templateName.equals("-trad")) {
                    result.append("traductions");
                } else if (templateName.equals("trad-début")) {
                    result.append("traductions");
                    if (templateParamsCount > 1) {
                        result.append("|").append(entryParts[1]);
                    }
                } else if (templateParamsCount > 1 && (templateName.equals("trad+") || templateName.equals("trad-") || templateName.equals("trad--"))) {
                    appendWord(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("comparatif de")) {
                    result.append("<i>Comparatif de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("superlatif de")) {
                    result.append("<i>Superlatif de</i> [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("source")) {
                    appendSourceNote(result, entryParts[1], includeImageLinks, pos);
                } else if (templateParamsCount > 2 && templateName.equals("nom w pc")) {
                    result.append(entryParts[1]).append(" ").append(entryParts[2]);
                } else if (templateParamsCount == 2 && templateName.equals("ws")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 2 && templateName.equals("ws")) {
                    result.append(entryParts[2]);
                } else if (templateParamsCount == 2 && (templateName.equals("petites capitales") || templateName.equals("pc"))) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 2 && templateName.equals("lien web")) {
                    for (int i = 1; i < templateParamsCount; ++i) {
                        if (entryParts[i].startsWith("titre=")) {
                            result.append(entryParts[i].substring(6));
                            break;
                        }
                    }
                } else if (templateParamsCount == 1 && templateName.equals("note")) {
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
                    result.append("<sup>").append(entryParts[1]).append("</sup>");
                } else if (templateParamsCount > 1 && templateName.equals("recons")) {
                    result.append("<i>").append(entryParts[1]).append("</i>");
                } else if (templateParamsCount > 1 && templateName.equals("circa")) {
                    result.append("([[ca.]] ").append(entryParts[1]).append(")");
                } else if (templateParamsCount > 1 && templateName.equals("date")) {
                    if (entryParts[1].contains("lang")) {
                        return "";
                    }
                    result.append("<i>(").append(entryParts[1]).append(")</i>");
                } else if (templateName.equals("cf")) {
                    appendRelatedWords(lang, "voir", result, entryParts, templateParamsCount, ", ", "lang");
                } else if (entryParts[0].startsWith("fr-accord")) {
                    appendFrenchAccordTable(word, result, entryParts, templateParamsCount, pos, includeImageLinks);
                } else if (entryParts[0].equals("fr-rég")) {
                    appendEntryRow(word, result, entryParts, templateParamsCount, pos, includeImageLinks, false);
                } else if (entryParts[0].equals("fr-rég-x")) {
                    appendEntryRow(word, result, entryParts, templateParamsCount, pos, includeImageLinks, true);
                } else if (entryParts[0].equals("mf")) {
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
                    result.append(" ");
                } else if (templateName.equals("r")) {
                    result.append("");
                } else if (templateName.equals("par ext")) {
                    result.append("<i>(Par extension)</i>");
                } else if (templateParamsCount > 1 && templateName.equals("déverbal de")) {
                    result.append("Déverbal de [[").append(entryParts[1]).append("]]");
                } else if (templateName.equals("lien pronominal")) {
                    result.append("(<i>pronominal : ");
                    if (templateParamsCount > 1) {
                        result.append("s’");
                    } else {
                        result.append("se ");
                    }
                    result.append("</i>").append(word).append(")");
                } else if (templateParamsCount > 1 && entryParts[0].matches("[\\p{Zs}\\p{L}\\-]+")
                        && (entryParts[1].equals("fr") || entryParts[1].startsWith("nocat"))) {
                    result.append("(<i>").append(entryParts[0]).append("</i>)");
                    incrementCount(counts, "*" + entryParts[0]);
                } else if (templateParamsCount == 1 && entryParts[0].length() > 4 && entryParts[0].matches("[\\s\\w\\-]+")) {
                    result.append("(<i>").append(entryParts[0]).append("</i>)");
                    incrementCount(counts, "*" + entryParts[0]);
                } else {
                    incrementCount(counts, entryParts[0]);
                    return null;
                }
                break;
            case "de":
                if (templateParamsCount > 1 && templateName.equals("lautschrift")) {
                    result.append("[").append(entryParts[1]).append("]");
                } else if (templateName.equals("ipa")) {
                    result.append("[[IPA]]");
                } else if (templateName.equals("beispiele")) {
                    result.append("Beispiele");
                } else if (templateParamsCount > 1 && templateName.equals("wortart")) {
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
                    result.append("<i>").append(entryParts[1]).append("</i>:");
                } else if (templateParamsCount > 1 && templateName.equals("l")) {
                    appendLastWord(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 2 && templateName.equals("dk")) {
                    result.append("[[Determinativkompositum]] aus [[");
                    result.append(entryParts[1]).append("]]");
                    if (entryParts[2].equals("en") || entryParts[2].equals("er") || entryParts[2]
                            .equals("s") || entryParts[2].equals("n") || entryParts[2].equals("o")) {
                        result.append(" und [[").append(entryParts[3]).append("]] mit dem [[Fugenelement]] -").append(entryParts[2]);
                    } else {
                        result.append(" und [[").append(entryParts[2]).append("]]");
                    }
                } else if (templateParamsCount > 2 && templateName.equals("ü")) {
                    result.append(entryParts[2]);
                } else if (templateParamsCount > 2 && templateName.equals("üt")) {
                    result.append(entryParts[2]);
                } else if (templateParamsCount > 3 && templateName.equals("üxx")) {
                    result.append(entryParts[3]);
                } else if (templateName.equals("deutsch adjektiv übersicht")) {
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
                    result.append("<small>(<i>").append(entryParts[1]).append("</i>)</small>");
                } else if (templateName.equals("pn")) {
                    result.append("<b>").append(word).append("</b> ");
                } else if (templateName.startsWith("trad1")  || templateName.startsWith("top")) {
                    result.append("traduzione");
                    if (templateParamsCount > 1) {
                        result.append("|").append(entryParts[1]);
                    }
                } else if (templateParamsCount > 1 && templateName.equals("ipa")) {
                    result.append("<small>([[IPA]])</small>: ");
                    appendJoined(result, entryParts, templateParamsCount, 1);
                } else if (templateParamsCount > 2 && templateName.equals("vd")) {
                    result.append("vedi <a href=\"").append("wi:").append(entryParts[1]).append("\">");
                    result.append(entryParts[2]).append("</a>");
                } else if (templateParamsCount == 2 && templateName.equals("vd")) {
                    result.append("vedi [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("linkp")) {
                    result.append("(<i>pl:</i> ").append(entryParts[1]).append(")");
                } else if (templateParamsCount > 1 && templateName.equals("tabs")) {
                    appendNounForms(result, entryParts, templateParamsCount, includeImageLinks);
                } else if (templateName.equals("nodef")) {
                    result.append("definizione mancante; se vuoi, <a href=\"http://it.wiktionary.org/wiki/");
                    result.append(word).append("\">aggiungila</a> tu");
                } else if (templateParamsCount > 2 && templateName.equals("quote")) {
                    result.append("«").append(entryParts[1]).append("» (").append(entryParts[2]).append(")");
                } else if (templateParamsCount > 1 && templateName.equals("taxon")) {
                    result.append("<i>classificazione scientifica:</i> <b>").append(entryParts[1]).append("</b>");
                } else if (templateParamsCount > 2 && templateName.equals("etim-link")) {
                    result.append("vedi <a href=\"").append("wi:").append(entryParts[1]).append("\">");
                    result.append(entryParts[2]).append("</a>");
                } else if (templateParamsCount == 2 && templateName.equals("etim-link")) {
                    result.append("vedi [[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount > 1 && templateName.equals("coloren")) {
                    result.append("<table border=\"0\"><tr><td width=\"80\" bgcolor=\"").append(entryParts[1]);
                    result.append("\" style=\"border: 1px solid #000000;\">&#160;</td></tr></table>");
                } else if (templateName.equals("trans")) {
                    result.append("<p><i>[[Transitivo]]</i></p>");
                } else if (templateName.equals("intr")) {
                    result.append("<p><i>[[Intransitivo]]</i></p>");
                } else if (templateName.equals("spreg")) {
                    result.append("<i>(spregiativo)</i>");
                } else if (templateParamsCount > 2 && templateName.equals("conj")) {
                    try {
                        String ft = text.substring(text.indexOf('|') + 1);
                        String eft = URLEncoder.encode(ft, "UTF-8");
                        result.append("<a class=\"softbtnline\" href=\"conj://it/").append(word).append("/")
                                .append(eft).append("\">coniugazione</a>");
                    } catch (UnsupportedEncodingException e) {
                    }
                } else {
                    incrementCount(counts, entryParts[0]);
                    return null;
                }
                break;
            default:
                if (templateParamsCount > 1 && templateName.equals("term")) {
                    result.append("<i>").append(firstPositional(entryParts, templateParamsCount)).append("</i>");
                } else if (templateName.equals("surname")) {
                    result.append("<i>[[Surname]]</i>");
                } else if (templateName.equals("en-noun")) {
                    appendEnglishNounForms(result, entryParts, templateParamsCount, word);
                } else if (templateName.equals("en-verb")) {
                    appendEnglishVerbForms(result, entryParts, templateParamsCount, word);
                } else if (templateName.equals("en-adj") || templateName.equals("en-adv")) {
                    appendEnglishAdjectiveForms(result, entryParts, templateParamsCount, word);
                } else if (templateName.startsWith("trans-top")) {
                    result.append("Translations");
                    if (templateParamsCount > 1) {
                        result.append("|").append(firstPositional(entryParts, templateParamsCount));
                    }
                } else if (templateParamsCount > 1 && (templateName.equals("t") || templateName.equals("t+") || templateName.equals("t-simple"))) {
                    appendEnglishTranslation(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 2 && (templateName.equals("syn") || templateName.equals("synonyms"))) {
                    result.append("Synonyms: ");
                    appendJoined(result, entryParts, templateParamsCount, 2);
                } else if (templateParamsCount > 2 && (templateName.equals("ant") || templateName.equals("antonyms"))) {
                    result.append("Antonyms: ");
                    appendJoined(result, entryParts, templateParamsCount, 2);
                } else if (templateParamsCount > 2 && (templateName.equals("hyper") || templateName.equals("hypernyms"))) {
                    result.append("Hypernyms: ");
                    appendJoined(result, entryParts, templateParamsCount, 2);
                } else if (templateParamsCount > 1 && templateName.equals("ipa")) {
                    result.append("<small>[[IPA]]</small>: ");
                    appendJoined(result, entryParts, templateParamsCount, 1);
                } else if (templateParamsCount > 2 && templateName.equals("audio-ipa")) {
                    result.append("<small>[[IPA]]</small>: ").append(entryParts[2]);
                } else if (templateParamsCount == 2 && templateName.equals("ipachar")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount == 2 && templateName.equals("enpr")) {
                    result.append("<a href=\"help:enpr").append("\"><small>enPR</small></a>: ").append(entryParts[1]);
                } else if (templateParamsCount == 1 && entryParts[0].equals(",")) {
                    // a lone comma template produces no output
                } else if (templateParamsCount > 2 && templateName.equals("given name")) {
                    result.append("<i>A ").append(entryParts[2].contains("=") ? entryParts[1] : entryParts[2]).append(" given name</i>");
                } else if (templateParamsCount > 2 && templateName.equals("l")) {
                    result.append("[[").append(entryParts[2]).append("]]");
                } else if (templateParamsCount == 2 && templateName.equals("l/en")) {
                    result.append("[[").append(entryParts[1]).append("]]");
                } else if (templateParamsCount == 2 && entryParts[0].startsWith("l/")) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount == 2 && entryParts[0].equals("ISBN")) {
                    result.append("[[ISBN]] ").append(entryParts[1]);
                } else if (templateParamsCount > 1 && (templateName.equals("non-gloss definition") || templateName.equals("n-g"))) {
                    result.append("<i>").append(firstPositional(entryParts, templateParamsCount)).append("</i>");
                } else if (templateParamsCount > 1 && (entryParts[0].equals("context") || entryParts[0].equals("q")
                        || entryParts[0].equals("qualifier")  || entryParts[0].equals("sense")  || entryParts[0]
                        .equals("cx"))) {
                    result.append("(<i>").append(firstPositional(entryParts, templateParamsCount)).append("</i>)");
                } else if (templateParamsCount > 2 && (entryParts[0].equals("label") || entryParts[0]
                        .equals("lbl") || entryParts[0].equals("lb"))) {
                    result.append("(<i>").append(entryParts[2]).append("</i>)");
                } else if (templateParamsCount > 1 && templateName.equals("defdate")) {
                    result.append("<small>[<i>").append(entryParts[1]).append("</i>]</small>");
                } else if (templateParamsCount > 2 && templateName.equals("form of")) {
                    result.append("<i>").append(entryParts[1]).append(" of </i>[[").append(entryParts[2]).append("]]");
                } else if (templateName.equals("latn-def") && templateParamsCount > 3 && entryParts[1].equals("en")) {
                    if (entryParts[2].equals("letter")) {
                        result.append("<i>Letter of the English [[alphabet]]</i>");
                    } else if (entryParts[2].equals("name")) {
                        result.append("<i>The name of the Latin script letter </i> [[").append(entryParts[3]).append("]]");
                    }
                } else if (templateParamsCount > 1 && templateName.equals("linguistics")) {
                    result.append("(<i>linguistics</i>)");
                } else if (templateParamsCount > 2 && templateName.equals("ux")) {
                    result.append("<i>").append(entryParts[2]).append("</i>");
                } else if (templateParamsCount > 2 && templateName.equals("usex")) {
                    result.append("<i>").append(entryParts[2]).append("</i>");
                } else if (templateParamsCount == 2 && templateName
                        .equals("en-archaic third-person singular of")) {
                    result.append("<i>([[archaic]]) third-person singular simple present indicative form of</i> ")
                            .append(entryParts[1]);
                } else if (templateParamsCount == 2 && templateName
                        .equals("en-archaic second-person singular of")) {
                    result.append("<i>([[archaic]]) second-person singular simple present form of</i> ")
                            .append(entryParts[1]);
                } else if (templateParamsCount == 1 && templateName.equals("...")) {
                    result.append("...");
                } else if (templateParamsCount > 2 && templateName.equals("acronym of")) {
                    result.append("<i>Acronym of</i> ").append(firstPositional(entryParts, templateParamsCount));
                } else if (templateParamsCount > 1 && (templateName.equals("color panel") || templateName
                        .equals("colour panel"))) {
                    final String c = entryParts[templateParamsCount - 1];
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
                    result.append(formatRegionLabels(text));
                } else if (templateParamsCount > 1 && templateName.equals("etyl")) {
                    result.append(toEnglishLanguage(entryParts[1]));
                } else if (templateParamsCount > 2 && templateName.equals("cog")) {
                    result.append(toEnglishLanguage(entryParts[1])).append(" <i>").append(entryParts[2]).append("</i>");
                } else if (templateParamsCount > 2 && templateName.equals("m")) {
                    result.append("<i>");
                    if (templateParamsCount > 3 && entryParts[3].length() > 0 && !entryParts[3].contains("=")) {
                        result.append(entryParts[3]);
                    } else {
                        appendWikiLink(lang, result, entryParts[1], entryParts[2]);
                        if (templateParamsCount > 4 && entryParts[4].length() > 0 && !entryParts[4].contains("=")) {
                            result.append(" (\"").append(entryParts[4]).append("\")");
                        }
                    }
                    result.append("</i>");
                } else if (templateParamsCount > 3 && templateName.equals("inh")) {
                    result.append(toEnglishLanguage(entryParts[2]));
                    result.append(" <i>").append(valueOrPlaceholder(entryParts[3])).append("</i>");
                } else if (templateParamsCount > 3 && templateName.equals("suffixusex")) {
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
                    result.append(firstValueFrom(entryParts, templateParamsCount, 2));
                } else if (templateParamsCount > 1 && templateName.equals("gloss")) {
                    result.append(valueOrPlaceholder(entryParts[1]));
                } else if (templateParamsCount > 2 && templateName.equals("prefix")) {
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
                    appendBlendOf(result, entryParts, templateParamsCount);
                } else if (templateParamsCount > 1 && templateName.equals("vern")) {
                    result.append("<i>").append(firstPositional(entryParts, templateParamsCount)).append("</i>");
                }  else if (templateParamsCount > 1 && (templateName.equals("zh-l") || templateName.equals("zh-m"))) {
                    result.append(entryParts[1]);
                } else if (templateParamsCount > 1 && templateName.equals("&lit")) {
                    result.append("<i>Used other than as an idiom: ")
                            .append(firstPositional(entryParts, templateParamsCount)).append("</i>");
                } else if (entryParts[0].startsWith("en-suffix")) {
                    result.append("Suffix");
                } else if (entryParts[0].startsWith("en-prefix")) {
                    result.append("Prefix");
                } else if (entryParts[0].startsWith("en-part")) {
                    result.append("Particle");
                } else if (templateName.startsWith("place:")) {
                    appendOfForm(result, entryParts);
                } else if (templateName.equals("senseid") || templateName.equals("rfex") || templateName
                        .equals("lena") || templateName.equals("rft-sense") || templateName
                        .equals("rfquote-sense")) {
                    return "";
                } else if (templateName.equals("audio")) {
                    return "";
                } else if (templateParamsCount > 1 && templateName.equals("g")) {
                    result.append("<i>").append(entryParts[1]).append("</i>");
                } else if (templateParamsCount > 1 && entryParts[0].matches("[\\s\\w\\-]+")) {
                    result.append("<i>").append(entryParts[0]).append("</i> ").append(firstPositional(entryParts, templateParamsCount));
                    incrementCount(counts, "*" + entryParts[0]);
                    return null;
                } else if (entryParts[0].matches("[\\s\\w\\-]+")) {
                    result.append("(<i>").append(entryParts[0]).append("</i>)");
                    incrementCount(counts, "*" + entryParts[0]);
                } else {
                    incrementCount(counts, entryParts[0]);
                    return null;
                }
                break;
        }

        return result.toString();
    }

}
