/*
 * Turns the pipe-separated verb info of a German dictionary entry into a list of thirteen tense
 * tables. parseVerb splits the info and picks the regular or irregular branch by the first field.
 * It gathers unnamed positional parts and key=value specials, and returns null for unsupported
 * keys. It then calls buildRegularForms or buildIrregularForms, which add one ConjugationEntry per
 * label in tenseNames order: simple tenses come from Conjugator.buildConjugationText and compound
 * tenses from expandParticiple. isValid runs the same parse in checking mode, where a non-null
 * result means the entry can be conjugated.
 */
package dictionary.conjugation;

import dictionary.ConjugationEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Verb conjugator for German verbs, built from the verb info of dictionary entries.
 * It handles regular and irregular verbs; entries with unsupported extras are skipped.
 */
public class GermanConjugator extends Conjugator
{
	/**
	 * Indexed by person 0 to 5, matching personCodes and the six comma pieces of each pattern;
	 * buildConjugationText reads pronouns[p + 0] because every call here passes alignPronouns 0.
	 */
	private static final String[] pronouns =
		{"ich", "du", "er/sie/es", "wir", "ihr", "sie"};
	/**
	 * Object pronouns that expandParticiple prints instead of the subject pronouns when refl is
	 * set.
	 */
	private static final String[] reflexivePronouns =
		{"mich", "dich", "sich", "uns", "euch", "sich"};
	/**
	 * Keys for the specialCodes maps: buildConjugationText looks up individuals.get(codes[p]), so
	 * an entry under "2s" replaces the pattern's form for du.
	 */
	private static final String[] personCodes =
		{"1s", "2s", "3s", "1p", "2p", "3p"};
	/**
	 * Both builders add entries in exactly this order, and getTenseLabels hands back this same
	 * array, so labels and tables line up by index.
	 */
	private static final String[] tenseNames =
		{"Infinitiv Präsens", "Infinitiv Perfekt", "Partizip Präsens", "Partizip Perfekt",
		"Präsens", "Präteritum", "Perfekt", "Plusquamperfekt", "Futur I", "Futur II",
		"Konjunktiv I", "Konjunktiv II", "Imperativ"};
	/**
	 * Returned in checking mode, where callers only test for non-null.
	 */
	private static final List<ConjugationEntry> emptyList = new ArrayList<ConjugationEntry>();
	
	/**
	 * Created lazily on the first getSharedInstance call.
	 */
	private static GermanConjugator instance = null;
	private GermanConjugator() {}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized GermanConjugator getSharedInstance()
	{
		if (instance == null)
			instance = new GermanConjugator();

		return instance;
	}
	
	@Override
	public String[] getTenseLabels(String verbInfo)
	{
		// Regular and irregular verbs use the same tense names.
		//
		if (verbInfo == null)
			return null;

		// The prefixes include the '|' separator, so a bare header with no parts gets no labels.
		if (verbInfo.startsWith("Deutsch Verb regelmäßig|"))
			return tenseNames;
		else if (verbInfo.startsWith("Deutsch Verb unregelmäßig|"))
			return tenseNames;
		
		// Any other header, such as an unknown verb type, has no tense labels.
		return null;
	}

	/**
	 * Each pattern is six comma pieces, one per person (the imperative has two), where %1$s is the
	 * finite stem and %2$s the infinitive; for stem "spiel" the present gives spiele, spielst,
	 * spielt, spielen, spielt, spielen.
	 */
	private final static String[] regularPatterns =
	{
		"%1$se,%1$sst,%1$st,%2$s,%1$st,%2$s",	// present
		"%1$ste,%1$stest,%1$ste,%1$sten,%1$stet,%1$sten", // preterite
		"werde %2$s,wirst %2$s,wird %2$s,werden %2$s,werdet %2$s,werden %2$s", // future
		"%1$se,%1$sest,%1$se,%2$s,%1$set,%2$s", // subjunctive I
		"%1$ste,%1$stest,%1$ste,%1$sten,%1$stet,%1$sten", // subjunctive II
		"%1$s,%1$st" // imperative
	};


	/**
	 * Here the stem passed in already carries the vowel change, so the preterite adds no -te: stem
	 * "ging" gives ging, gingst, ging, gingen, gingt, gingen.
	 */
	private final static String[] irregularPatterns =
	{
		"%1$se,%1$sst,%1$st,%2$s,%1$st,%2$s",	// present
		"%1$s,%1$sst,%1$s,%1$sen,%1$st,%1$sen",	// preterite
		"werde %2$s,wirst %2$s,wird %2$s,werden %2$s,werdet %2$s,werden %2$s", // future
		"%1$se,%1$sest,%1$se,%2$s,%1$set,%2$s", // subjunctive I
		"%1$se,%1$sest,%1$se,%1$sen,%1$set,%1$sen", // subjunctive II
		"%1$s,%1$st" // imperative
	};
	
	/**
	 * Row 0 uses haben and row 1 uses sein; columns 0 to 2 are six-person patterns with $pp for
	 * the participle, and column 3 is the auxiliary infinitive used for Infinitiv Perfekt.
	 */
	private final static String[][] auxiliaryVerbForms =
	{
		{"habe $pp,hast $pp,hat $pp,haben $pp,habt $pp,haben $pp",	// perfect
		"hatte $pp,hattest $pp,hatte $pp,hatten $pp,hattet $pp,hatten $pp",	// pluperfect
		"werde $pp haben,wirst $pp haben,wird $pp haben,werden $pp haben,werdet $pp haben,werden $pp haben",	// future perfect
		"haben"},	// infinitive perfect
		{"bin $pp,bist $pp,ist $pp,sind $pp,seid $pp,sind $pp",	// perfect
		"war $pp,warst $pp,war $pp,waren $pp,wart $pp,waren $pp",	// pluperfect
		"werde $pp sein,wirst $pp sein,wird $pp sein,werden $pp sein,werdet $pp sein,werden $pp sein",	// future perfect
		"sein"}	// infinitive perfect
	};

	/**
	 * Passing justValidity true makes the builders stop before producing any text.
	 */
	public static boolean isValid(String verbName, String verbInfo)
	{
		return parseVerb(verbName, verbInfo, false, true) != null;
	}
	
	/**
	 * Returns null when the verb info is missing, of an unknown type or uses an unsupported key.
	 */
	@Override
	public List <ConjugationEntry> conjugate(String verbName,
													String verbInfo, boolean plainText)
	{
		return parseVerb(verbName, verbInfo, plainText, false);
	}

	private static List<ConjugationEntry> buildRegularForms(
		String header, String verbName, String stem, String kind, String participle,
		TreeMap<String, String> specials, boolean refl, String reflExtra, boolean plainText,
		boolean justChecking)
	{
		// Parsing already succeeded, so the shared empty list is enough to signal validity.
		if (justChecking)
			return emptyList;
			
		// Haben?
		//
		int habenSeins = 0; // 0 = haben, 1 = seins

		// Only the exact value "0" for "haben" selects the sein row; any other value keeps haben.
		if (specials.get("haben") != null && specials.get("haben").equals("0"))
			habenSeins = 1;

		// Stem and infinitive
		//
		String infinitive;
		String stemS; // stem used for the finite forms
		// With kind "e" the patterns add the e themselves (spiel + e = spiele); for other kinds
		// such as "el" the kind stays in the stem, so "läch" + "el" gives stemS "lächel" and
		// infinitive "lächeln".
		if (kind.equals("e"))
		{
			stemS = stem;
			infinitive = stem + kind + "n";
		}
		else
		{
			stemS = stem + kind;
			infinitive = stem + kind + "n";
		}

		List <ConjugationEntry> list = new ArrayList<ConjugationEntry>();

		// The infinitive
		//
		list.add(new ConjugationEntry(tenseNames[0], infinitive + "\n"));

		// Compound infinitive
		list.add(new ConjugationEntry(tenseNames[1], participle + " "
			+ auxiliaryVerbForms[habenSeins][3] + "\n"));

		// Present participle
		//
		list.add(new ConjugationEntry(tenseNames[2], infinitive + "d\n"));

		// Past participle
		//
		list.add(new ConjugationEntry(tenseNames[3], participle + "\n"));

		// Per-person overrides: a stem ending in s or ß takes just "t" for du ("reis" gives
		// "reist"), and a stem ending in "el" drops it for ich ("lächel" gives "lächle").
		TreeMap<String, String> specialCodes = new TreeMap<String, String>();

		// Add the special 's'
		//
		if (stemS.endsWith("s") || stemS.endsWith("ß"))
			specialCodes.put("2s", stemS + "t"); // du kusst
		else if (!kind.equals("e") && stemS.endsWith("el"))
			specialCodes.put("1s", stemS.substring(0, stemS.length()-2) + "le"); // ich lächle

		// present indicative
		//
		list.add(new ConjugationEntry(tenseNames[4], Conjugator.buildConjugationText(regularPatterns[0],
							verbName, stemS, infinitive, specialCodes, personCodes,
							pronouns, null, true, 0,
							plainText, false, false)));


		// preterite
		list.add(new ConjugationEntry(tenseNames[5], Conjugator.buildConjugationText(regularPatterns[1],
										verbName, stemS, infinitive, null, null,
										pronouns, null, true, 0,
										plainText, false, false)));

		// perfect
		list.add(new ConjugationEntry(tenseNames[6], expandParticiple(auxiliaryVerbForms[habenSeins][0], participle, refl, plainText)));

		// pluperfect
		list.add(new ConjugationEntry(tenseNames[7], expandParticiple(auxiliaryVerbForms[habenSeins][1], participle, refl, plainText)));

		// future
		list.add(new ConjugationEntry(tenseNames[8], Conjugator.buildConjugationText(regularPatterns[2],
										verbName, stemS, infinitive, null, null,
										pronouns, null, true, 0,
										plainText, false, false)));

		// future II
		list.add(new ConjugationEntry(tenseNames[9], expandParticiple(auxiliaryVerbForms[habenSeins][2], participle, refl, plainText)));

		// subjunctive I (indirekt Rede)
		list.add(new ConjugationEntry(tenseNames[10], Conjugator.buildConjugationText(regularPatterns[3],
										verbName, stemS, infinitive, null, null,
										pronouns, null, true, 0,
										plainText, false, false)));

		// subjunctive II
		list.add(new ConjugationEntry(tenseNames[11], Conjugator.buildConjugationText(regularPatterns[4],
										verbName, stemS, infinitive, null, null,
										pronouns, null, true, 0,
										plainText, false, false)));

		// Imperative
		//
		list.add(new ConjugationEntry(tenseNames[12], Conjugator.buildConjugationText(regularPatterns[5],
										verbName, stemS, infinitive, null, null,
										pronouns, null, false, 0,
										true, false, false)));

		// Holds thirteen entries, one for each label in tenseNames.
		return list;
	}

	// Expands a comma-separated auxiliary pattern into six lines, putting the participle in for $pp.
	//
	private static String expandParticiple(String s, String pp, boolean refl, boolean plainText)
	{
		// Sized for six short lines, and each call has its own builder.
		StringBuilder sb = new StringBuilder(64);
		String pName;
		String part;


		int pe = s.indexOf(',');
		int pi = 0;

		// Always writes six lines; once no comma is left, each remaining turn reuses the text
		// after the last comma.
		for (int i=0; i<6; i++)
		{
			// Advancing pi past each comma is what moves the loop through the pieces in order.
			if (pe != -1)
			{
				part = s.substring(pi, pe);
				pi = pe + 1;
				pe = s.indexOf(',', pi);
			}
			else
				part = s.substring(pi);

			if (refl)
				pName = reflexivePronouns[i];
			else
				pName = pronouns[i];

			// Plain text leaves out pronouns, matching what buildConjugationText does for
			// plainText.
			if (!plainText && pName != null)
				sb.append(pName + " ");

			// "habe $pp" with participle "gespielt" becomes "habe gespielt", printed as "ich habe
			// gespielt".
			part = part.replace("$pp", pp);
			sb.append(part).append('\n');
		}

		return sb.toString();
	}

	/**
	 * Parse the text and route to the correct variant-builder.
	 */
	private static List<ConjugationEntry> parseVerb(
		String verbName, String verbInfo, boolean plainText,
		boolean justValidity)
	{
		// Without verb info there is nothing to parse, so both isValid and conjugate report
		// failure.
		if (verbInfo == null)
			return null;

		// The pipe is escaped because split takes a regular expression.
		String parts[] = verbInfo.split("\\|");

		String info = parts[0]; // 'Deutsch Verb regelmäßig'

		if (info.equals("Deutsch Verb regelmäßig"))
		{
			// Needs the header plus at least six parts, because the participle is the sixth
			// unnamed part.
			if (parts.length < 7)
				return null;

			// The first three unnamed parts are trimmed and joined to form the stem.
			StringBuilder stem = new StringBuilder(); // stem built from the first three unnamed parts
			// The fourth unnamed part is taken untrimmed.
			String kind = ""; // ending between the stem and the infinitive's final 'n'
			// The sixth unnamed part (ind 5); the fifth and any after the sixth are not used.
			String particip = ""; // forms the compound perfect: ich habe gespielt

			String key;
			String val;
			int pi;

			int ind = 0; // index among the unnamed parts
			TreeMap<String,String> specials = new TreeMap<String,String>();

			// Start at part 1, ignoring 'Deutsch Verb regelmäßig'
			for (int i=1; i<parts.length; i++)
			{
				// Splits at the first '=' only, so the value may itself contain '='.
				pi = parts[i].indexOf('=');

				if (pi != -1)
				{
					key = parts[i].substring(0, pi).trim();

					if (key.startsWith("Teil"))	// Teil1, Teil2, and etc.
						return null; // not supported

					if (key.equals("unpersönlich")) // Impersonal verb
						return null;

					val = parts[i].substring(pi+1).trim();
					// The builder reads only the "haben" key from these.
					specials.put(key, val);

				}
				else
				{
					if (ind < 3)
					{
					stem.append(parts[i].trim());
					}
					else if (ind == 3)
					{
						kind = parts[i];
					}
					else if (ind == 5)
					{
						particip = parts[i].trim();
					}
					
					// Counts every unnamed part, including the ones that are not kept.
					ind++;
				}
			}

			return buildRegularForms(info, verbName, stem.toString(),
					kind, particip, specials, false, null, plainText, justValidity);
		}
		else if (info.equals("Deutsch Verb unregelmäßig"))
		{
			// Irregular entries need the header plus at least five parts.
			if (parts.length < 6)
				return null;

			TreeMap<String,String> specials = new TreeMap<String,String>();

			String key;
			String val;

			int pi;
			// Starts at 1, so an unnamed part before any numbered key is stored as "1", and
			// buildIrregularForms then rejects the entry.
			int ind = 1;

			for (int i=1; i<parts.length; i++)
			{
				pi = parts[i].indexOf('=');

				if (pi != -1)
				{
					key = parts[i].substring(0, pi).trim();
					val = parts[i].substring(pi+1).trim();

					if (key.equals("Hilfsverb"))		// auxiliary verb
					{
						return null; // not supported
					}
					else if (key.equals("Partizip+"))
					{
						return null; // not supported
					}
					else if (key.equals("Wv"))
					{
						return null; // not supported
					}
					else if (key.equals("reflexiv"))
					{
						return null; // not supported
					}
					else if (key.equals("unpersönlich"))	// impersonal verb
					{
						return null; // not supported
					}
					else
					{
						// A numbered key sets the index of the following unnamed parts
						if (key.matches("\\-?\\d+"))
							ind = Integer.parseInt(key) + 1;

						// Numbered and other named values alike are kept; the builder reads "2" to
						// "6" and "haben".
						specials.put(key, val);
					}
				}
				else
				{
					// For "2=geh|ging|ginge|gegangen", the key sets ind to 3, so the unnamed parts
					// become "3"=ging, "4"=ginge and "5"=gegangen.
					specials.put(String.valueOf(ind), parts[i].trim());
					ind++;
				}
			}

			// The refl and particip arguments are fixed here; the builder takes the participle
			// from key "5".
			return buildIrregularForms(info, verbName, specials, false, null, plainText,
												justValidity);
		}

		// Headers other than the two German verb types are not conjugated.
		return null;
	}

	/**
	* Build irregular forms.
	*/
	private static List<ConjugationEntry> buildIrregularForms(String root, String verbName,
			TreeMap<String,String> specials, boolean refl, String particip,
			boolean plainText, boolean justChecking)
	{
		// Only entries without the parts 1, 7, 8, 9 and 10 are handled.
		//
		if (!specials.containsKey("1") && !specials.containsKey("7") && !specials.containsKey("8")
					&& !specials.containsKey("9") && !specials.containsKey("10"))
		{
			// The key check above is all that validity needs.
			if (justChecking)
				return emptyList;
				
			// The haben/seins
			//
			int habenSeins = 0; // 0 = haben, 1 = seins

			// As for regular verbs, only "haben=0" switches to the sein row.
			if (specials.get("haben") != null && specials.get("haben").equals("0"))
				habenSeins = 1;

			String stem = specials.get("2");   // present stem
			String stem2 = specials.get("3"); // preterite stem
			String stem3 = specials.get("4"); // subjunctive II stem
			String participle = specials.get("5"); // past participle
			String infinitive = stem + "en";

			List<ConjugationEntry> list = new ArrayList<ConjugationEntry>();

			// The infinitive
			//
			list.add(new ConjugationEntry(tenseNames[0], infinitive + "\n"));

			// Compound infinitive
			list.add(new ConjugationEntry(tenseNames[1], participle + " "
				+ auxiliaryVerbForms[habenSeins][3] + "\n"));

			// Present participle
			//
			list.add(new ConjugationEntry(tenseNames[2], infinitive + "d\n"));

			// Past participle
			//
			list.add(new ConjugationEntry(tenseNames[3], participle + "\n"));

			// Without key "6" this stays empty, so the present follows the pattern for every
			// person.
			TreeMap<String,String> specialCodes = new TreeMap<String,String>();



			// Key "6" holds a changed stem for du and er only: "läuf" gives "läufst" and "läuft",
			// while the other persons keep the "lauf" stem.
			String ss = specials.get("6");

			if (ss != null)
			{
				specialCodes.put("2s", ss + "st");
				specialCodes.put("3s", ss + "t");
			}


			// present indicative
			//
			list.add(new ConjugationEntry(tenseNames[4], Conjugator.buildConjugationText(irregularPatterns[0],
							verbName, stem, infinitive, specialCodes, personCodes,
							pronouns, null, true, 0,
							plainText, false, false)));

			// preterite
			list.add(new ConjugationEntry(tenseNames[5], Conjugator.buildConjugationText(irregularPatterns[1],
									verbName, stem2, infinitive, null, null,
									pronouns, null, true, 0,
									plainText, false, false)));

			// perfect
			list.add(new ConjugationEntry(tenseNames[6], expandParticiple(auxiliaryVerbForms[habenSeins][0], participle, refl, plainText)));

			// pluperfect
			list.add(new ConjugationEntry(tenseNames[7], expandParticiple(auxiliaryVerbForms[habenSeins][1], participle, refl, plainText)));

			// future
			list.add(new ConjugationEntry(tenseNames[8], Conjugator.buildConjugationText(irregularPatterns[2],
									verbName, stem, infinitive, null, null,
									pronouns, null, true, 0,
									plainText, false, false)));

			// future II
			list.add(new ConjugationEntry(tenseNames[9], expandParticiple(auxiliaryVerbForms[habenSeins][2], participle, refl, plainText)));

			// subjunctive I (indirekt Rede)
			list.add(new ConjugationEntry(tenseNames[10], Conjugator.buildConjugationText(irregularPatterns[3],
									verbName, stem, infinitive, null, null,
									pronouns, null, true, 0,
									plainText, false, false)));

			// subjunctive II
			list.add(new ConjugationEntry(tenseNames[11], Conjugator.buildConjugationText(irregularPatterns[4],
									verbName, stem3, infinitive, null, null,
									pronouns, null, true, 0,
									plainText, false, false)));

			// Imperative
			//
			list.add(new ConjugationEntry(tenseNames[12], Conjugator.buildConjugationText(irregularPatterns[5],
							verbName, stem, infinitive, null, null,
							pronouns, null, false, 0,
							true, false, false)));

			// Thirteen entries in tenseNames order, as in the regular builder.
			return list;
		}
		
		// Entries with any of the parts 1, 7, 8, 9 or 10 cannot be conjugated, and isValid reports
		// false for them.
		return null;
	}
}
