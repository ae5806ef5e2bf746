package dictionary;
import java.util.regex.Pattern;

/**
 * Builds HTML agreement tables for French adjective templates; the only shown entry point appends
 * to a caller-owned builder and never clears it.
 */
public class TemplateFormatter {

  /**
   * Matches any text that contains at least one letter.
   */
  public final static Pattern letterPattern = Pattern.compile(".*[\\p{L}].*");

  /**
   * Supported locale codes.
   */
  public final static String[] ALL_LOCALE_CODES = { "it_IT", "en_US",
      "fr_FR", "es_ES", "pt_BR", "ru_RU", "de_DE" };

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
      if (pron_s == null || pron_s.length() == 0)
        pron_s = pron;
      if (pron_s2 != null && pron_s2.length() != 0)
        pron = pron_s2;
      // This template builds a single row with two cells and no Masculin/Féminin headers, and it
      // passes 2 to the header call where the others pass 3.
      boolean simple = appendPluralHeader(other, title, locale, addLabel, 2);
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
      if (masc == null)
        masc = all.toString();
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
}
