package dictionary;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers that render template tokens as HTML. Each appender reads tokens[0..count-1],
 * where tokens[0] is the template name. The Locale fields are built lazily on first use.
 */
public class TemplateFormatter {

    public static int expandCounter;
    public static final Pattern CONTAINS_LETTER = Pattern.compile(".*[\\p{L}].*");
    public static final String[] ALL_LOCALE_CODES = {"it_IT", "en_US", "fr_FR", "es_ES", "pt_BR", "ru_RU", "de_DE"};
    /**
     * Same codes as ALL_LOCALE_CODES without ru_RU, and de_DE comes before pt_BR here.
     */
    public static final String[] LOCALE_CODES = {"it_IT", "en_US", "fr_FR", "es_ES", "de_DE", "pt_BR"};
    private static final HashMap<String, Integer> primaryCounts = new HashMap<>();
    private static final HashMap<String, Integer> secondaryCounts = new HashMap<>();
    public static String[] tokenBuffer = new String[64];
    private static Locale currentLocale = null;
    private static Locale fallbackLocale = null;
    private static Locale currentLocale2 = null;
    private static Locale englishLocale = null;

    private static void appendValue(StringBuilder builder, String[] tokens, int count) {
        builder.append(tokens[2]);
    }

    private static void appendGrammar(StringBuilder builder, String[] tokens, int count) {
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

    private static void appendTranslationLine(StringBuilder builder, String[] tokens, int count) {
        String tag = tokens[0];
        // Only these tags get a language prefix. "t+" and "xlatio" print the bare value, and other
        // tags print nothing.
        if (tag.equals("trad") || tag.equals("trad-") || tag.equals("t")) {
            builder.append(capitalizePortuguese(toPortugueseLanguage(tokens[1]))).append(": ");
        }
        if (tag.equals("trad") || tag.equals("trad-")) {
            for (int i = 2; i < count; i++) {
                if (i > 2) builder.append(", ");
                builder.append(tokens[i]);
            }
        } else if (tag.equals("xlatio") || tag.equals("t") || tag.equals("t+")) {
            builder.append(tokens[2]);
        }
    }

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
            // cached in currentLocale.
            default:
                if (currentLocale == null) currentLocale = new Locale("pt");
                return new Locale(code).getDisplayLanguage(currentLocale);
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
                if (currentLocale2 == null) currentLocale2 = new Locale("fr");
                return new Locale(code).getDisplayLanguage(currentLocale2);
        }
    }

    /** Spanish plural templates: compacts the positional tokens into tokens[1..] and appends the plural forms. */
    private static void appendPluralForms2(StringBuilder attr, StringBuilder out,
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
        int nat = write; // 1 + (number of positional tokens)
        // For example, ["x.reg", "casa", "g=f"] compacts to write 2, and case 2 renders casa /
        // casas.
        switch (nat) {
            // The four-form table is written to out, and appendFourForms reads only compacted
            // slots 1 to 4.
            case 5:
                if (tokens[0].endsWith(".ad-lib"))
                    appendFourForms(out, tokens, count, noTable);
                break;
            case 4:
                // The middle token passes through stripAccents before -es is added.
                if (tokens[0].endsWith(".agudo-cons"))
                    out.append("(<i>plural</i> ").append(tokens[1])
                       .append(stripAccents(tokens[2])).append(tokens[3]).append("es)");
                break;
            case 3:
                if (tokens[0].endsWith(".ad-lib"))
                    appendSingularPluralTable(out, tokens[1], tokens[2], noTable);
                else if (tokens[0].endsWith(".reg-cons"))
                    out.append("(<i>plural</i> ").append(tokens[1])
                       .append(toSpellingVariant(tokens[2])).append("es)");
                break;
            case 2:
                if (tokens[0].endsWith(".agudo-cons"))
                    appendSingularPluralTable(out, tokens[1] + "ón", tokens[1] + "ones", noTable);
                else if (tokens[0].endsWith(".reg-cons"))
                    appendSingularPluralTable(out, tokens[1], tokens[1] + "es", noTable);
                else if (tokens[0].endsWith(".reg"))
                    appendSingularPluralTable(out, tokens[1], tokens[1] + "s", noTable);
                break;
            // With no positional tokens the stem is taken from attr.
            case 1:
                if (tokens[0].endsWith(".reg"))
                    out.append("(<i>plural</i> ").append(attr).append("s)");
                else if (tokens[0].endsWith(".reg-cons"))
                    appendSingularPluralTable(out, attr.toString(), attr.toString() + "es", noTable);
                else if (tokens[0].endsWith(".invariante"))
                    out.append("(<i>invariante</i>)");
                break;
        }
    }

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
                return new Locale(code).getDisplayLanguage(englishLocale);
        }
    }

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
                // fallbackLocale is shared with capitalizeSpanish.
                if (fallbackLocale == null) fallbackLocale = new Locale("es");
                return new Locale(code).getDisplayLanguage(fallbackLocale);
        }
    }

    /** Spanish spelling change of a stem's final consonant before -es (z→c, c→qu, g→gu, gu→gü). */
    private static String toSpellingVariant(String s) {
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
        return s.contains("=") ? "?" : s;
    }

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

    private static String capitalizeSpanish(String in) {
        // Only the first char changes, using Spanish rules. An empty string or one that already
        // starts in upper case is returned unchanged.
        if (in.length() != 0 && !Character.isUpperCase(in.charAt(0))) {
            if (fallbackLocale == null) fallbackLocale = new Locale("es");
            in = in.substring(0, 1).toUpperCase(fallbackLocale) + in.substring(1);
        }
        return in;
    }

    private static void appendItalic(StringBuilder out, String[] tokens, int count, String enclosing) {
        out.append("<i>").append(enclosing).append("</i>");
        // The argument after the name is appended only when present.
        if (count > 1) out.append(tokens[1]);
    }

    private static String capitalizePortuguese(String in) {
        // Only the first char changes, using Portuguese rules, with currentLocale shared with
        // toPortugueseLanguage.
        if (in.length() != 0 && !Character.isUpperCase(in.charAt(0))) {
            if (currentLocale == null) currentLocale = new Locale("pt");
            in = in.substring(0, 1).toUpperCase(currentLocale) + in.substring(1);
        }
        return in;
    }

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
        appendFourFormTable(attr, ms, mp, fs, fp, noTable);
    }

    private static void appendDeletion(StringBuilder out, String[] tokens, int count, String item) {
        // Same in-place compaction as appendPluralForms2. It needs at least two positionals:
        // tokens[1] is the language code and tokens[2] is the linked term.
        int write = 1;
        for (int i = 1; i < count; i++) {
            if (!tokens[i].contains("=")) {
                if (i != write) tokens[write] = tokens[i];
                write++;
            }
        }
        if (write > 2) {
            out.append("del ").append(toSpanishLanguage(tokens[1])).append(" ");
            appendWikiLink(item, out, tokens[1], tokens[2]);
        }
    }

}
