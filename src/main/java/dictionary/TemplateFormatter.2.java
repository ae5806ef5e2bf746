package dictionary;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Expands {@code {{...}}} template arguments into small HTML fragments
 * (tables, italic labels and {@code [[...]]} links).
 */
public class TemplateFormatter {

    public static int expandCounter;

    // Matches any text that contains at least one letter.
    public static final Pattern letterPattern = Pattern.compile(".*[\\p{L}].*");

    public static final String[] ALL_LOCALE_CODES = {
        "it_IT", "en_US", "fr_FR", "es_ES", "pt_BR", "ru_RU", "de_DE"
    };

    /**
     * Same codes as ALL_LOCALE_CODES without ru_RU, and with pt_BR after de_DE.
     */
    public static final String[] LOCALE_CODES = {
        "it_IT", "en_US", "fr_FR", "es_ES", "de_DE", "pt_BR"
    };

    private static final HashMap<String, Integer> CODE_INDEX = new HashMap<>();
    private static final HashMap<String, Integer> ATTRIBUTE_INDEX = new HashMap<>();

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
        if (blockInfoTemplate) sb.append("</div>");
    }

    /**
     * Italian noun form table (masculine/feminine, singular/plural), from
     * positional arguments 1-4 or the keys {@code m}, {@code mp}, {@code f}, {@code fp}.
     */
    private static void appendNounForms(StringBuilder sb, String[] data, int len, boolean blockInfoTemplate) {
        String ms = "", mp = "", fs = "", fp = "";

        // Index 0 is never read as an argument; every entry from 1 to len - 1 must be non-null.
        for (int j = 1; j < len; j++) {
            int eq = data[j].indexOf('=');
            if (eq == -1) {
                // j is the slot in the whole argument list, named ones included, so after "m=x" in
                // slot 1, a bare value in slot 2 becomes mp, not ms.
                switch (j) {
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
        String ms = "", mp = "", fs = "", fp = "", zs = "", ip = "";

        for (int j = 1; j < len; j++) {
            int eq = data[j].indexOf('=');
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
            sb.append("<tr><th>Masculino<br>Feminino</th><td>"); sb.append(ms); sb.append("</td><td>"); sb.append(mp); sb.append("</td></tr>");
        }
        closeTable(sb);
    }

    /** Feminine singular/plural table. */
    private static void appendFeminineTable(StringBuilder sb, String[] data, int len, boolean blockInfoTemplate) {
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
    private static void appendFormOf(StringBuilder sb, String[] data, int len) {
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
    private static void appendTypeLink(StringBuilder sb, String[] data, int len) {
        // The len > 4 check keeps data[4] in bounds; substring(2) drops the "2=" and "1="
        // prefixes.
        if (len > 4 && data[2].startsWith("tipo=") && data[3].startsWith("2=") && data[4].startsWith("1=")) {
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
    private static void appendGenderFormOf(StringBuilder sb, String[] data, int len) {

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

}
