package dictionary;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.regex.Pattern;

public class TemplateFormatter {
	public static int expandCounter;
	/**
	 * With matches(), this accepts any string holding at least one letter.
	 */
	public static final Pattern letterPattern = Pattern.compile(".*[\\p{L}].*");

	public static final String[] ALL_LOCALE_CODES = { "it_IT", "en_US", "fr_FR", "es_ES", "pt_BR", "ru_RU", "de_DE" };
	/**
	 * This list leaves out ru_RU and orders pt_BR after de_DE, unlike ALL_LOCALE_CODES.
	 */
	public static final String[] LOCALE_CODES = { "it_IT", "en_US", "fr_FR", "es_ES", "de_DE", "pt_BR" };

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
			if (defaultTitle != null) {
				// The same id is used by the toggle link and the div, for example "conj0". The
				// counter is static, so ids keep rising across calls and stay unique within one
				// output.
				extractBuf.append(String.format("<a onclick=\"javascript:toggle('%1$s', this)\"> \u25BC&nbsp;%2$s</a><div id=\"%1$s\" class=\"expand\">", "conj" + expandCounter,
						defaultTitle));
				expandCounter++;
				isHidden = true;
			}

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

	private static void appendEnglishInflections(StringBuilder extractBuf, String parameters[], int paramCount, StringBuilder strippedWord) {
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
							extractBuf.append(buildVerbForms(strippedWord + "s", parameters[1] + "ying", strippedWord + "d"));
						} else if (parameters[3].equals("es")) {
							extractBuf.append(buildVerbForms(parameters[1] + parameters[2] + "es", parameters[1] + parameters[2] + "ing", parameters[1] + parameters[2] + "ed"));
						} else if (parameters[3].equals("d")) {
							extractBuf.append(buildVerbForms(strippedWord + "s", parameters[1] + parameters[2] + "ing", parameters[1] + parameters[2] + "d"));
						} else if (parameters[3].equals("ed") || parameters[3].equals("ing")) {
							extractBuf.append(buildVerbForms(strippedWord + "s", parameters[1] + parameters[2] + "ing", parameters[1] + parameters[2] + "ed"));
						} else
							extractBuf.append(buildParticiples(parameters[1], parameters[2], parameters[3]));
					}
					break;
				case 3:
					if (parameters[1].matches("[\\p{L}]+") && parameters[2].matches("es|d|ed|ing")) {
						switch (parameters[2]) {
							case "es":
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
	private static String findVariant(String parameters[], int paramCount) {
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

	private static void appendPlurals(StringBuilder extractBuf, String parameters[], int paramCount, StringBuilder strippedWord) {
		extractBuf.append("<b>");
		extractBuf.append(strippedWord);
		extractBuf.append("</b> ");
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

	private static String findHeadword(String parameters[], int paramCount) {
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
		boolean isTable = appendPluralHeader(categoryBuf, title, lastCategory, stripDiscard, 2);
		categoryBuf.append("<tr><td>");
		categoryBuf.append(singular);
		categoryBuf.append("</td><td>");
		categoryBuf.append(plural);
		categoryBuf.append("</td></tr>");
		closeBlock(categoryBuf, isTable);
	}

}
