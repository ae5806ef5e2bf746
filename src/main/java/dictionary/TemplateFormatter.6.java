package dictionary;
import java.util.Locale;
import java.util.regex.Pattern;

public class TemplateFormatter {
	/**
	 * Never reset in this class and shared by the "source" and "accord" ids, so each toggle div
	 * gets a distinct id, such as source0 then accord1.
	 */
	public static int expandCounter;
	/**
	 * With matches(), this requires at least one Unicode letter. Because '.' does not match line
	 * terminators here, text spanning several lines does not match.
	 */
	public static final Pattern letterPattern = Pattern.compile(".*[\\p{L}].*");
	public static final String[] ALL_LOCALE_CODES = new String[] {
		"it_IT", "en_US", "fr_FR", "es_ES", "pt_BR", "ru_RU", "de_DE"
	};
	public static final String[] LOCALE_CODES = new String[] {
		"it_IT", "en_US", "fr_FR", "es_ES", "de_DE", "pt_BR" 
	};
	private static Locale cachedLocale = null;
	private static Locale cachedSystemLocale = null;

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
		return pageTitle.substring(0, pageTitle.length() - suffixLen);
	}

	private static void appendSourceNote(StringBuilder sb,
	                                     String source,
	                                     boolean mobile,
	                                     String sourceWord) {
		// This parses as (sourceWord == null || mobile) ? false : true. The note is collapsible
		// only on non-mobile output with a label.
		boolean canExpand = sourceWord == null || mobile ? false : true;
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

	private static boolean appendPluralHeader(StringBuilder sb,
	                                          String headerItalics,
	                                          String header,
	                                          boolean mobile,
	                                          int numCols) {
		if (headerItalics != null) {
			sb.append(headerItalics);
		}
		boolean canExpand = false;
		if (header != null && !mobile) {
			canExpand = true;
			if (headerItalics == null) {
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
		String posTitle = pageTitle;
		for (int i = 1; i < numParams; ++i) {
			int eqPos = params[i].indexOf('=');
			// Only the first parameter whose name equals lang is used. If its value passes no
			// samePrefix check, posTitle stays null and the words are appended unlinked.
			if (eqPos != -1 && params[i].substring(0, eqPos).equals(lang)) {
				posTitle = null;
				String posTitleStr = params[i].substring(eqPos + 1).trim();
				for (String langCode : LOCALE_CODES) {
					if (samePrefix(langCode, posTitleStr, 3)) {
						posTitle = posTitleStr;
						break;
					}
				}
				break;
			}
		}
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

	private static void appendItalicLinks(String header,
			                              StringBuilder sb,
			                              String[] params,
			                              int numParams) {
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

	private static void appendBoldTitledList(String pageTitle,
			                                 StringBuilder sb,
			                                 String[] params,
			                                 int numParams,
			                                 boolean links) {
		String title = pageTitle;
		int count = 0;
		for (int i = 1; i < numParams; ++i) {
			if (!params[i].contains("=")) {
				count++;
				if (count > 1) break;
			} else if (params[i].startsWith("tit=")) {
				title = params[i].substring(4);
			}
		}
		sb.append("<b>");
		sb.append(title);
		// The title is pluralised with "s" as soon as a second positional value exists. The count
		// loop stops there.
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

	private static void appendPluralForms(StringBuilder header,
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
				if (params[0].endsWith(".ad-lib")) {
					appendFourForms(sb, params, numParams, mobile);
				}
				break;
			case 0:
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
		// Same in-place compaction as in appendPluralForms; the caller's params array is changed.
		for (int i = 1; i < numParams; ++i) {
			if (!params[i].contains("=")) {
				if (i != ++numPositionalParams) {
					params[numPositionalParams] = params[i];
				}
			}
		}
		sb.append("Etimolog\u00eda|");
		// With three or more values, only params[1] to params[3] are used. The default branch
		// reads only params[1] and params[2].
		if (numPositionalParams > 2) {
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

}
