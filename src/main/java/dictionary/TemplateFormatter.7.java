package dictionary;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Formats template parameters into HTML snippets.
 */
public class TemplateFormatter {

    // Counter for unique ids of collapsible blocks ("dekl0", "dekl1", ...)
    public static int expandCounter = 0;

    // Matches strings that contain at least one letter
    public static final Pattern letterPattern = Pattern.compile(".*[\\p{L}].*");

    // Maps German declension attribute names to indices in the values array
    private static final HashMap<String, Integer> ATTRIBUTE_INDEX = new HashMap<>();

    // Parts of the last template split by countArgs (grows as needed)
    public static String[] entryParts = new String[64];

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
			sb.append("<silence>"); // The whole table is wrapped in <silence> ... </silence>
			boolean closeExpand = false;
		    // Only the non-floating table with a title is collapsible; the link text is always
		    // "Deklination". Each wrap uses up one counter value for its element id.
		    if (title != null && !useFloat) {
		    	sb.append(String.format("<a onclick=\"javascript:toggle('%1$s', this)\"> \u25BC&nbsp;%2$s</a><div id=\"%1$s\" class=\"expand\">", "dekl" + expandCounter, "Deklination"));
		    	expandCounter++;  // Increment counter for unique IDs
		    	closeExpand = true;
		    }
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
	private static void appendComparison(StringBuilder sb, String[] parts, int count, StringBuilder base) {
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
	private static String participleNote(String baseForm, String presentParticiple, String pastAndParticiple) {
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
	private static String verbForms(String baseForm, String presentParticiple, String pastSimple,
			String pastParticiple) {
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
				if (count == entryParts.length) {  // Grow the entryParts array as needed
					String[] growEntryParts = new String[count + 64];
					System.arraycopy(entryParts, 0, growEntryParts, 0, count);
					entryParts = growEntryParts;
				}
				entryParts[count] = html.substring(start, pos).trim();
				start = pos + 1;
				count++;
			} else {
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
		if (array != null) 
			for (String element : array) 
				if (element.equalsIgnoreCase(value))
					return true;
		return false;
	}
}
