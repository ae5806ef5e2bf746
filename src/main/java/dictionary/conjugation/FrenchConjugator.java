/*
 * Finds a verb's row in verbTable by its key and turns each field into a ConjugationEntry, one
 * line per person, adding pronouns and dropping '∅' on the way. The prefix put in front of every
 * ending comes from the caller's verb, not from the key, so verb and key must belong together.
 * getTenseLabels and buildConjugations scan and split rows the same way, use the same emptiness
 * test and insert compound tenses at the same points. A change to one must therefore be made in
 * the other too. conjugate and hasVerb both run buildConjugations, and hasVerb stops at the first
 * matching row. All data lives in static constants, so the shared instance carries no state of its
 * own.
 */
package dictionary.conjugation;

import dictionary.ConjugationEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Conjugates French verbs from a table of ending patterns. Simple tenses come straight from the
 * table; compound tenses are built from an auxiliary template plus the past participle. There is
 * one shared instance, obtained through getInstance.
 */
public class FrenchConjugator extends Conjugator {
	/**
	 * Subject pronouns in person order; index p within a six-item field selects one. Index 0 is
	 * replaced by an elision-aware prefix wherever output is built.
	 */
	private static final String[] pronouns = new String[] {
		"je",
		"tu",
		"il/elle",
		"nous",
		"vous",
		"ils/elles"
	};
	
	/**
	 * Infinitives that take être in compound tenses. Arrays.binarySearch requires this array in
	 * String.compareTo order. That order compares UTF-16 code units, so accented letters sort
	 * after every unaccented one, which is why "échoir" comes last. The match is on the whole
	 * infinitive, so each prefixed verb such as "revenir" needs its own entry.
	 */
	private static final String[] verbs = new String[] {
		"accourir", "advenir", "aller", "apparaitre", "apparaître", "arriver",
		"convenir", "demeurer", "descendre", "devenir", "disconvenir", "décéder", "entrer",
		"intervenir", "monter", "mourir", "naitre", "naître", "obvenir", "paraitre", "paraître",
		"partir", "parvenir", "passer", "pourrir", "provenir", "redescendre", "redevenir", "remonter",
		"remourir", "renaitre", "renaître", "rentrer", "reparaitre", "reparaître", "repartir",
		"reparvenir", "repasser", "ressortir", "ressusciter", "rester", "retomber", "retourner",
		"revenir", "réapparaitre", "réapparaître", "sortir", "souvenir", "stationner", "survenir",
		"tomber", "trépasser", "venir", "échoir"
	};
	
	/**
	 * Labels for the eleven fields after the key, in field order: tenseNames[j] labels parts[j+1].
	 * Indexes 2, 6, 8 and 9 (Participe passé, Futur simple, Subjonctif imparfait, Conditionnel
	 * présent) are hard-coded as triggers for compound tenses, so reordering this array moves or
	 * breaks them.
	 */
	private static final String[] tenseNames = new String[] {
		"Infinitif", "Participe", "Participe passé", "Indicatif présent",
		"Indicatif imparfait", "Passé simple", "Futur simple", "Subjonctif présent",
		"Subjonctif imparfait", "Conditionnel présent", "Impératif présent"
	};
	
	/**
	 * Labels for the three indicative compounds, in output order. buildConjugations loops over
	 * this array's length and uses the same index into compoundIndicativeAvoir or
	 * compoundIndicativeEtre, so each of those needs a row per label. getTenseLabels adds the
	 * whole array in one go after Futur simple.
	 */
	private static final String[] compoundTenses = new String[] {
		"Passé composé", "Plus-que-parfait", "Passé antérieur"
	};
	
	/**
	 * Labels for the two subjunctive compounds, added together after Subjonctif imparfait. The
	 * array's length bounds the loop that reads compoundSubjunctiveAvoir and
	 * compoundSubjunctiveEtre, so both need one row per label, in the same order.
	 */
	private static final String[] subjunctiveCompoundTenses = new String[] {
		"Subjonctif passé", "Subjonctif plus-que-parfait"
	};
	
	/**
	 * Each template row must hold exactly six comma-separated items, and "$pp" marks where the
	 * participle goes. Rows pair by index with compoundTenses, or with subjunctiveCompoundTenses
	 * for the subjunctive arrays.
	 */
	private static final String[] compoundIndicativeAvoir = new String[] {
		"ai $pp,as $pp,a $pp,avons $pp,avez $pp,ont $pp",
		"avais $pp,avais $pp,avait $pp,avions $pp,aviez $pp,avaient $pp",
		"eus $pp,eus $pp,eut $pp,eûmes $pp,eûtes $pp,eurent $pp"
	};
	
	/**
	 * Present, then imperfect, subjunctive of avoir. For aimer, the first row runs from "j'aie
	 * aimé" to "ils/elles aient aimé", with elision taken from the 'a' of "aie".
	 */
	private static final String[] compoundSubjunctiveAvoir = new String[] {
		"aie $pp,aies $pp,ait $pp,ayons $pp,ayez $pp,aient $pp",
		"eusse $pp,eusses $pp,eût $pp,eussions $pp,eussiez $pp,eussent $pp"
	};
	
	/**
	 * Être rows: for nous, vous and ils/elles the participle gets a trailing "s".
	 */
	private static final String[] compoundIndicativeEtre = new String[] {
		"suis $pp,es $pp,est $pp,sommes $pp,êtes $pp,sont $pp",
		"étais $pp,étais $pp,était $pp,étions $pp,étiez $pp,étaient $pp",
		"fus $pp,fus $pp,fut $pp,fûmes $pp,fûtes $pp,furent $pp"
	};
	
	/**
	 * Same six-item layout as the avoir rows. The plural items get the participle plus "s" from
	 * buildCompoundForms, so "fussions $pp" with stem "mort" becomes "nous fussions morts".
	 */
	private static final String[] compoundSubjunctiveEtre = new String[] {
		"sois $pp,sois $pp,soit $pp,soyons $pp,soyez $pp,soient $pp",
		"fusse $pp,fusses $pp,fût $pp,fussions $pp,fussiez $pp,fussent $pp"
	};
	
	/**
	 * Non-null marker returned only when empty is true; hasVerb only compares it with null.
	 */
	private static final List<ConjugationEntry> emptyResults = new ArrayList<ConjugationEntry>();
	
	/**
	 * Read and written only inside getInstance, under the class lock taken by its synchronized
	 * modifier.
	 */
	private static FrenchConjugator instance = null;
	
	/**
	 * Lazily created and synchronized so that concurrent first calls still produce a single
	 * instance.
	 */
	public static synchronized FrenchConjugator getInstance() {
		if (instance == null) {
			instance = new FrenchConjugator();
		}
		return instance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private FrenchConjugator() {
	}

	/**
	 * Lists the labels conjugate would produce for a table key, in the same order. The argument is
	 * matched against the whole key including the colon (for example "aim:er"), not against the
	 * infinitive. Returns null for an unknown key or when every field is empty.
	 */
	@Override
	public String[] getTenseLabels(String verb) {
		// The trailing "|" keeps a key from also matching any longer key that begins with it.
		String name = verb + "|";
		// Rows are checked in table order and the method returns from the first hit, so a later
		// row with the same key is never reached. An unknown key walks the whole table before the
		// final null.
		for (int i = 0; i < verbTable.length; i++) {
			if (verbTable[i].startsWith(name)) {
				// Field 0 is the key; fields 1 to 11 line up with tenseNames[0] to tenseNames[10].
				String[] parts = verbTable[i].split("\\|");
				// For "fa:lloir" this ends up with nine labels. Participe is missing because its
				// field is '', and Impératif because ",," counts as empty. No compounds appear
				// because the présent field ",,ut,,," contains ",,".
				List<String> result = new ArrayList<String>();
				// Once set at j 2 it stays true for the rest of the row, which the checks at j 6,
				// 8 and 9 rely on. A row whose Participe passé field is '' or only commas, such as
				// ":ravoir", never gets compound labels.
				boolean pastParticiple = false;
				// String.split drops trailing empty strings, so parts can hold fewer than twelve
				// items, and j then stops early. More than twelve items would index tenseNames
				// past its end.
				for (int j = 0; j < parts.length-1; j++) {
					// Reset for every field. It stays true unless some character reaches 'A' or
					// above.
					boolean empty = true;
					// A zero-length field, such as the one between "||", skips the loop and stays
					// empty.
					int max = parts[j+1].length();
					for (int c = 0; c < max; c++) {
						// A field counts as empty when no character is at or above 'A'. Commas and
						// slashes sort below 'A' and every letter, accented or not, sorts above,
						// so ",,,,," is empty while ",,ient,,," is not.
						if (parts[j+1].charAt(c) >= 'A') {
							empty = false;
							// One such character is enough to make the field non-empty.
							break;
						}
					}
					if (!empty) {
						// tenseNames[j] labels parts[j+1] whether or not earlier fields were
						// skipped, so empty fields leave gaps in the output but never shift the
						// indexing.
						result.add(tenseNames[j]);
						// Compound labels are only considered once the Participe passé field is
						// non-empty.
						if (j == 2)
							pastParticiple = true;
					}
					// Compound labels go right after the simple tense they follow, mirroring
					// buildConjugations. They are added even when that simple tense itself was
					// empty.
					if (pastParticiple) {
						// parts[4] is the Indicatif présent field (tenseNames[3]), so the présent,
						// not the futur, decides whether the indicative compounds are listed.
						if (j == 6) {
							// Two adjacent commas in the présent field mean at least one person is
							// missing, and then the compound indicative is left out. "adv:enir"
							// with ",,ient,,," is such a case.
							if (!parts[4].contains(",,")) {
								// All three labels are added at once, matching the three rows
								// buildConjugations expands here. A full row such as "aim:er" ends
								// with seventeen labels: eleven simple tenses plus three, two and
								// one compounds.
								Collections.addAll(result, compoundTenses);
							}
						} else if (j == 8) {
							// The subjunctive compounds test parts[8], which is the Subjonctif
							// présent field, not the indicative.
							if (!parts[8].contains(",,"))
								Collections.addAll(result, subjunctiveCompoundTenses);
						} else if (j == 9) {
							// Uses the same présent test as the indicative compounds, so
							// Conditionnel passé and the three indicative compounds appear
							// together or not at all.
							if (!parts[4].contains(",,"))
								result.add("Conditionnel passé");
						}
					}
				}
				
				// A key with no non-empty field returns null, the same as an unknown key.
				if (result.size() > 0) {
					// toArray with a zero-length array lets it allocate one of the exact size.
					return result.toArray(new String[0]);
				}
				// The first matching row decides, so null here never falls through to a later row
				// with the same key.
				return null;
			}
		}
		// Reached only when no row starts with the key plus "|".
		return null;
	}
	
	/**
	 * True when form is a key in the table; verb only feeds the prefix computation, which still
	 * runs. A null form gives false.
	 */
	public static boolean hasVerb(String verb, String form) {
		// The prefix substring runs before the table scan, so the verb must be at least as long as
		// the key's ending even here; a shorter verb throws rather than returning false. cleanup
		// has no effect because no text is built.
		return buildConjugations(verb, form, false, true) != null;
	}
	
	/**
	 * Returns null for an unknown key. Otherwise the entries come in the same order as the labels
	 * from getTenseLabels. With cleanup, pronouns are left out of simple and compound tenses
	 * alike, and each person still ends in a newline.
	 */
	@Override
	public List<ConjugationEntry> conjugate(String verb, String form, boolean cleanup) {
		return buildConjugations(verb, form, cleanup, false);
	}

	/**
	 * With empty set, this stops at the first matching key and returns emptyResults without
	 * building any text.
	 */
	private static List<ConjugationEntry> buildConjugations(String verb, String form, boolean cleanup, boolean empty) {
		// Tested first because form.indexOf below would throw on null.
		if (form == null)
			return null;
		// With no colon, i is -1 and the prefix keeps verb.length() - form.length() characters;
		// verb "aimer" with form "aimer" keeps none. Every key in the table has a colon before its
		// first "|", so a form without a colon can only end in null.
		final int i = form.indexOf(':');
		// The prefix is the verb minus as many trailing characters as the key has after its colon.
		// For verb "acheter" and key "ach:eter", i=3 and 8-3=5 counts the colon plus the ending,
		// so 7-5+1=3 gives "ach". Key ":aller" with verb "aller" gives 5-6+1=0, an empty prefix.
		// The text before the colon is never used here, and the verb must be at least as long as
		// the ending or substring throws.
		final String prefix = verb.substring(0, verb.length() - (form.length() - i) + 1);
		String name = form + "|";
		
		// Être is chosen from the infinitive itself, not from the key.
		boolean isEtre = false;
		// binarySearch gives a negative index when the verb is absent. Only an exact match of the
		// whole verb string counts, so a different case or extra spaces fall back to avoir.
		// "mourir" is found, so its compounds use suis, étais, fus and the other être rows.
		if (Arrays.binarySearch(verbs, verb) >= 0)
			isEtre = true;
		
		// Same first-match scan as getTenseLabels with the same key plus "|", so both methods land
		// on the same row for a given form.
		for (int v = 0; v < verbTable.length; v++) {
			if (verbTable[v].startsWith(name)) {
				// Returned before the split, so hasVerb builds no text. The prefix and the être
				// lookup above have already run by this point.
				if (empty)
					return emptyResults;
				
				String[] parts = verbTable[v].split("\\|");
				// Gets one entry per non-empty simple tense, with the compounds inserted after
				// their simple tenses.
				List<ConjugationEntry> result = new ArrayList<ConjugationEntry>();
				// One builder is reused for every tense. Each tense's text is copied out with
				// toString before the builder is cleared again, including the clearing done inside
				// buildCompoundForms.
				StringBuilder sb = new StringBuilder(64);
				// Set from the Participe passé item at j 2 and kept for the rest of the row, so
				// the compound checks at j 6, 8 and 9 all see it. If that field is empty, it stays
				// null.
				String stem = null;
				
				// j indexes tenseNames and reads field j+1.
				for (int j = 0; j < parts.length-1; j++) {
					// Clears text left by the previous tense or by a compound expansion, because
					// the same builder serves both.
					sb.setLength(0);
					int count = parts[j+1].length();
					// Same emptiness rule as in getTenseLabels. If it changes here but not there,
					// labels and entries stop lining up.
					boolean empty2 = true;
					for (int c = 0; c < count; c++) {
						if (parts[j+1].charAt(c) >= 'A') {
							empty2 = false;
							break;
						}
					}
					
					// An empty field adds no entry, but the compound checks below still run for
					// this j.
					if (!empty2) {
						// Start of the current item within parts[j+1]; it moves past each comma in
						// turn.
						int offset = 0;
						// The loop has no bound and ends only at the break after the last item. p
						// counts items, so a pronoun field with a seventh item would index past
						// pronouns and throw. An imperative with more than three items would still
						// print each of them.
						for (int p = 0; ; p++) {
							// There is no pronoun for the infinitive and participles (j below 3)
							// or for the imperative (j equal to 10). Elsewhere p indexes pronouns,
							// so those fields may hold at most six items.
							String pronoun = j < 3 || j == 10 ? null : pronouns[p];
							// Items are split on commas; the last item has no trailing comma, so
							// next equal to -1 marks the final person.
							int next = parts[j+1].indexOf(',', offset);
							// li holds one item of the field. At j 2 it also sets stem, once per
							// item, so a participle field holding several items would keep the
							// last.
							String li;
							// A field with no comma at all, such as the infinitive "er" or the
							// participle "é", is a single item taken whole.
							if (next == -1) {
								li = parts[j+1].substring(offset);
							} else {
								// The substring stops before the comma, so the comma is not
								// printed.
								li = parts[j+1].substring(offset, next);
							}
							
							// The stem is the prefix plus the participle, for example "aim" + "é"
							// = "aimé". It is only set when the participle field is non-empty, so
							// compound tenses are skipped otherwise.
							if (j == 2)
								stem = prefix + li.replace("∅", "");
							
							// A slash separates variants of one person. Payer's "ie/ye" yields
							// "paie / paye", or "paie|paye" with cleanup.
							if (li.contains("/")) {
								// Each variant gets the prefix. For "ali:éner", the futur item
								// "énerai/ènerai" with prefix "ali" prints "j'aliénerai /
								// aliènerai".
								String[] parts2 = li.split("/");
								// Keeps the separator from appearing before the first variant
								// only.
								boolean first = true;
								for (String s : parts2) {
									if (!first) {
										if (cleanup) {
											sb.append("|");
										} else {
											sb.append(" / ");
										}
									} else {
										first = false;
									}
									// The pronoun is printed once, before the first variant, and
									// then cleared.
									if (!cleanup && pronoun != null) {
										// Only the first person needs the elision check. For
										// "pa:yer" the prefix starts with 'p', so the line reads
										// "je paie / paye".
										if (p == 0) {
											// The first person goes through getPronounPrefix so it
											// can elide to "j'".
											sb.append(getPronounPrefix(prefix, s));
										} else {
											sb.append(pronoun).append(" ");
										}
										pronoun = null;
									}
									sb.append(prefix).append(s);
								}
							} else {
								// An item of length 0 is a missing person between commas and
								// prints "-" with no pronoun; "∅" has length 1 and counts as
								// present. "fa:lloir" présent ",,ut,,," prints "-", "-", "il/elle
								// faut", then three more "-".
								if (li.length() > 0) {
									if (!cleanup && pronoun != null) {
										if (p == 0) {
											// With an empty prefix the item decides. ":avoir"
											// gives "j'ai", and ":être" gives "je suis".
											sb.append(getPronounPrefix(prefix, li));
										} else {
											// Every other person takes its pronoun and a space; no
											// other pronoun elides.
											sb.append(pronoun).append(" ");
										}
									}
									// For "bat:tre", prefix "bat" plus "∅" prints "il/elle bat".
									sb.append(prefix).append(li.replace("∅", ""));
								} else {
									// An empty slot still produces a "-" line, so there is always
									// one line per person. An empty ending is written "∅".
									sb.append("-");
								}
							}
							// Every person ends with a newline, so a six-person tense is six lines
							// and the imperative three.
							sb.append('\n');
							
							if (next == -1) {
								// The entry is only added once the last item has been reached.
								result.add(new ConjugationEntry(tenseNames[j], sb.toString()));
								// This leaves only the person loop; the compound checks for the
								// same j still follow.
								break;
							}
							
							// Moves past the comma. Two commas in a row give an empty item on the
							// next turn.
							offset = next + 1;
						}
					}

					// Compound tenses are inserted right after Futur simple, Subjonctif imparfait
					// and Conditionnel présent, in the same order getTenseLabels reports them.
					// They are inserted even when that simple tense was empty.
					if (stem != null && stem.length() > 0) {
						// stem is null when the Participe passé field was empty. So "g:ésir",
						// whose participle field is '', gets no compound entries, just as
						// getTenseLabels gives it no compound labels.
						if (j == 6) {
							// after Futur simple: compound indicative tenses
							if (!parts[4].contains(",,")) {
								// i2 pairs each compound label with the template row at the same
								// index.
								for (int i2 = 0; i2 < compoundTenses.length; i2++) {
									String indic;
									// isEtre is fixed for the whole row, so all three indicative
									// compounds use the same auxiliary.
									if (isEtre)
										indic = compoundIndicativeEtre[i2];
									else
										indic = compoundIndicativeAvoir[i2];
									// For "aimer" the first row gives "j'ai aimé", "tu as aimé",
									// "il/elle a aimé", "nous avons aimé", "vous avez aimé",
									// "ils/elles ont aimé".
									result.add(new ConjugationEntry(compoundTenses[i2],
										buildCompoundForms(sb, indic, prefix, stem, isEtre, cleanup)));
								}
							}
						} else if (j == 8) {
							// after Subjonctif imparfait: compound subjunctive tenses
							if (!parts[8].contains(",,")) {
								// Both subjunctive labels come in order, each with its own
								// template row at the same index.
								for (int i2 = 0; i2 < subjunctiveCompoundTenses.length; i2++) {
									String subjonc;
									if (isEtre)
										subjonc = compoundSubjunctiveEtre[i2];
									else
										subjonc = compoundSubjunctiveAvoir[i2];
									// With verb "venir" and key "t:enir", prefix "v" and
									// participle "enu" give stem "venu". The first row then runs
									// from "je sois venu" to "ils/elles soient venus".
									result.add(new ConjugationEntry(subjunctiveCompoundTenses[i2],
											buildCompoundForms(sb, subjonc, prefix, stem, isEtre, cleanup)));
								}
							}
						} else if (j == 9) {
							// after Conditionnel présent: Conditionnel passé
							if (!parts[4].contains(",,")) {
								// This inline template follows the same six-item rule as the
								// arrays above.
								String conditionnel;
								// This template is built inline but expanded like the arrays; for
								// "aimer" it starts with "j'aurais aimé".
								if (isEtre)
									conditionnel = "serais $pp,serais $pp,serait $pp,serions $pp,seriez $pp,seraient $pp";
								else
									conditionnel = "aurais $pp,aurais $pp,aurait $pp,aurions $pp,auriez $pp,auraient $pp";
								// Added after the Conditionnel présent entry, the last insertion
								// point before Impératif présent.
								result.add(new ConjugationEntry("Conditionnel passé",
										buildCompoundForms(sb, conditionnel, prefix, stem, isEtre, cleanup)));
							}
						}
					}
				}
				
				// An entry whose fields are all empty yields an empty list here, not null.
				return result;
			}
		}
		// No key matched the form.
		return null;
	}
	
	/**
	 * Chooses "j'" or "je " from one letter: the first character of prefix when it is non-empty,
	 * otherwise the first character of s. Only the listed lowercase vowels elide, so a word
	 * starting with 'h' or 'y' gets "je ". Prefix "aim" gives "j'"; an empty prefix with s "vais"
	 * gives "je ". When prefix is empty, s must be non-empty.
	 */
	private static String getPronounPrefix(String prefix, String s) {
		// A non-empty prefix is what the printed word starts with, so it decides, and the ending
		// is ignored.
		if (prefix.length() > 0) {
			// The list holds the lowercase letters a, i, e, o, u, â, ê, ô, é and è only. î, û, ï
			// and capitals get "je ".
			if ("aieouâêôéè".indexOf(prefix.charAt(0)) != -1) {
				return "j'";
			} else {
				return "je ";
			}
		}
		// Reached only with an empty prefix, for example key ":être" with verb "être". s.charAt(0)
		// throws if s is empty as well.
		if ("aieouâêôéè".indexOf(s.charAt(0)) != -1) {
			return "j'";
		} else {
			return "je ";
		}
	}

	/**
	 * Expands an auxiliary template into six lines, replacing "$pp" with the participle. The
	 * template must have exactly six comma-separated items. With fewer, offset reaches -1 and
	 * substring throws; items beyond six are ignored. This clears sb, so the caller must already
	 * have copied out anything it still needs.
	 */
	private static String buildCompoundForms(StringBuilder sb, String indic, String prefix, String stem, boolean isEtre, boolean cleanup) {
		sb.setLength(0);
		// Position of the first comma. Each turn reads up to it, then searches again from the
		// start of the next item.
		int next = indic.indexOf(',');
		int offset = 0;
		// Exactly six persons are produced, however many items the template holds.
		for (int p = 0; p < 6; p++) {
			// Stays -1 unless another comma follows. It becomes offset at the end of the turn.
			int next_offset = -1;
			String s;
			// After the fifth comma, next is -1, so the sixth item takes the rest of the string
			// and next_offset stays -1.
			if (next != -1) {
				// The item runs from offset up to the comma, without the comma itself.
				s = indic.substring(offset, next);
				offset = next+1;
				next_offset = offset;
				next = indic.indexOf(',', offset);
			} else {
				// The sixth item runs to the end of the template, so a trailing comma would leave
				// it empty.
				s = indic.substring(offset);
			}
			
			// pronouns holds six non-null strings and p stays within 0 to 5, so this is never null
			// here.
			String pronoun = pronouns[p];
			// & evaluates both sides, which gives the same result as && for these two booleans.
			if (!cleanup & pronoun != null) {
				if (p == 0) {
					// The auxiliary item is passed as the first argument, so its first letter
					// decides elision: "ai aimé" gives "j'", while "suis allé" gives "je ". The
					// participle is never consulted because the auxiliary is never empty.
					sb.append(getPronounPrefix(s, stem));
				} else {
					// nous, vous and the other persons print as they are, followed by a space.
					sb.append(pronoun).append(" ");
				}
			}
			
			// Être agreement for nous, vous and ils/elles adds "s" to the participle, so "allé"
			// becomes "allés". Only the plural form is produced, never a feminine one.
			if (isEtre & p >= 3) {
				// For "mourir" with être, p 3 prints "sommes morts", while p 2 above this branch
				// prints "est mort".
				sb.append(s.replace("$pp", stem + "s"));
			} else {
				// Avoir rows, and être rows for je, tu and il/elle, keep the participle unchanged,
				// as in "a aimé" or "est mort".
				sb.append(s.replace("$pp", stem));
			}
			// Each person ends in a newline, matching the simple tenses.
			sb.append('\n');

			// Offset becomes -1 after the sixth item; this is only harmless because the loop stops
			// at six.
			offset = next_offset;
		}
		
		// The string copied here outlives the next setLength(0) on the shared builder.
		return sb.toString();
	}

	/**
	 * Each entry is "key|infinitive|participe présent|participe passé|présent|imparfait|passé
	 * simple|futur|subjonctif présent|subjonctif imparfait|conditionnel|impératif", and each field
	 * holds endings that get appended to the verb's prefix. Finite tenses list six comma-separated
	 * persons. The imperative lists three (tu, nous, vous). An empty slot between commas is a
	 * missing person, "∅" an empty ending, and a field made only of commas is an absent tense. A slash separates
	 * variant forms. Lookup is a linear scan on key plus "|", and the first match wins.
	 */
	private static final String[] verbTable = new String[] {
":aller|aller|allant|allé|vais,vas,va,allons,allez,vont|allais,allais,allait,allions,alliez,allaient|allai,allas,alla,allâmes,allâtes,allèrent|irai,iras,ira,irons,irez,iront|aille,ailles,aille,allions,alliez,aillent|allasse,allasses,allât,allassions,allassiez,allassent|irais,irais,irait,irions,iriez,iraient|va,allons,allez",
":avoir|avoir|ayant|eu|ai,as,a,avons,avez,ont|avais,avais,avait,avions,aviez,avaient|eus,eus,eut,eûmes,eûtes,eurent|aurai,auras,aura,aurons,aurez,auront|aie,aies,ait,ayons,ayez,aient|eusse,eusses,eût,eussions,eussiez,eussent|aurais,aurais,aurait,aurions,auriez,auraient|aie,ayons,ayez",
":ravoir|ravoir|||,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,",
":être|être|étant|été|suis,es,est,sommes,êtes,sont|étais,étais,était,étions,étiez,étaient|fus,fus,fut,fûmes,fûtes,furent|serai,seras,sera,serons,serez,seront|sois,sois,soit,soyons,soyez,soient|fusse,fusses,fût,fussions,fussiez,fussent|serais,serais,serait,serions,seriez,seraient|sois,soyons,soyez",
"abr:éger|éger|égeant|égé|ège,èges,ège,égeons,égez,ègent|égeais,égeais,égeait,égions,égiez,égeaient|égeai,égeas,égea,égeâmes,égeâtes,égèrent|ègerai,ègeras,ègera,ègerons,ègerez,ègeront|ège,èges,ège,égions,égiez,ègent|égeasse,égeasses,égeât,égeassions,égeassiez,égeassent|ègerais,ègerais,ègerait,ègerions,ègeriez,ègeraient|ège,égeons,égez",
"abso:udre|udre|lvant|us|us,us,ut,lvons,lvez,lvent|lvais,lvais,lvait,lvions,lviez,lvaient|,,,,,|udrai,udras,udra,udrons,udrez,udront|lve,lves,lve,lvions,lviez,lvent|,,,,,|udrais,udrais,udrait,udrions,udriez,udraient|us,lvons,lvez",
"ach:eter|eter|etant|eté|ète,ètes,ète,etons,etez,ètent|etais,etais,etait,etions,etiez,etaient|etai,etas,eta,etâmes,etâtes,etèrent|èterai,èteras,ètera,èterons,èterez,èteront|ète,ètes,ète,etions,etiez,ètent|etasse,etasses,etât,etassions,etassiez,etassent|èterais,èterais,èterait,èterions,èteriez,èteraient|ète,etons,etez",
"acqu:érir|érir|érant|is|iers,iers,iert,érons,érez,ièrent|érais,érais,érait,érions,ériez,éraient|is,is,it,îmes,îtes,irent|errai,erras,erra,errons,errez,erront|ière,ières,ière,érions,ériez,ièrent|isse,isses,ît,issions,issiez,issent|errais,errais,errait,errions,erriez,erraient|iers,érons,érez",
"adv:enir|enir|enant|enu|,,ient,,,|,,enait,,,|,,int,,,|,,iendra,,,|,,ienne,,,|,,înt,,,|,,iendrait,,,|,,",
"aim:er|er|ant|é|e,es,e,ons,ez,ent|ais,ais,ait,ions,iez,aient|ai,as,a,âmes,âtes,èrent|erai,eras,era,erons,erez,eront|e,es,e,ions,iez,ent|asse,asses,ât,assions,assiez,assent|erais,erais,erait,erions,eriez,eraient|e,ons,ez",
"ali:éner|éner|énant|éné|ène,ènes,ène,énons,énez,ènent|énais,énais,énait,énions,éniez,énaient|énai,énas,éna,énâmes,énâtes,énèrent|énerai/ènerai,éneras/èneras,énera/ènera,énerons/ènerons,énerez/ènerez,éneront/èneront|ène,ènes,ène,énions,éniez,ènent|énasse,énasses,énât,énassions,énassiez,énassent|énerais/ènerais,énerais/ènerais,énerait/ènerait,énerions/ènerions,éneriez/èneriez,éneraient/èneraient|ène,énons,énez",
"amu:ïr|ïr|ïssant|ï|ïs,ïs,ït,ïssons,ïssez,ïssent|ïssais,ïssais,ïssait,ïssions,ïssiez,ïssaient|ïs,ïs,ït,ïmes,ïtes,ïrent|ïrai,ïras,ïra,ïrons,ïrez,ïront|ïsse,ïsses,ïsse,ïssions,ïssiez,ïssent|ïsse,ïsses,ït,ïssions,ïssiez,ïssent|ïrais,ïrais,ïrait,ïrions,ïriez,ïraient|ïs,ïssons,ïssez",
"app:aroir|aroir|||,,ert,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,",
"app:eler|eler|elant|elé|elle,elles,elle,elons,elez,ellent|elais,elais,elait,elions,eliez,elaient|elai,elas,ela,elâmes,elâtes,elèrent|ellerai,elleras,ellera,ellerons,ellerez,elleront|elle,elles,elle,elions,eliez,ellent|elasse,elasses,elât,elassions,elassiez,elassent|ellerais,ellerais,ellerait,ellerions,elleriez,elleraient|elle,elons,elez",
"ass:eoir|eoir|eyant|is|ieds,ieds,ied,eyons,eyez,eyent|eyais,eyais,eyait,eyions,eyiez,eyaient|is,is,it,îmes,îtes,irent|iérai,iéras,iéra,iérons,iérez,iéront|eye,eyes,eye,eyions,eyiez,eyent|isse,isses,ît,issions,issiez,issent|iérais,iérais,iérait,iérions,iériez,iéraient|ieds,eyons,eyez",
"ass:oir|oir|eyant|is|ieds,ieds,ied,eyons,eyez,eyent|eyais,eyais,eyait,eyions,eyiez,eyaient|is,is,it,îmes,îtes,irent|iérai,iéras,iéra,iérons,iérez,iéront|eye,eyes,eye,eyions,eyiez,eyent|isse,isses,ît,issions,issiez,issent|iérais,iérais,iérait,iérions,iériez,iéraient|ieds,eyons,eyez",
"assaill:ir|ir|ant|i|e,es,e,ons,ez,ent|ais,ais,ait,ions,iez,aient|is,is,it,îmes,îtes,irent|irai,iras,ira,irons,irez,iront|e,es,e,ions,iez,ent|isse,isses,ît,issions,issiez,issent|irais,irais,irait,irions,iriez,iraient|e,ons,ez",
"b:oire|oire|uvant|u|ois,ois,oit,uvons,uvez,oivent|uvais,uvais,uvait,uvions,uviez,uvaient|us,us,ut,ûmes,ûtes,urent|oirai,oiras,oira,oirons,oirez,oiront|oive,oives,oive,uvions,uviez,oivent|usse,usses,ût,ussions,ussiez,ussent|oirais,oirais,oirait,oirions,oiriez,oiraient|ois,uvons,uvez",
"bat:tre|tre|tant|tu|s,s,∅,tons,tez,tent|tais,tais,tait,tions,tiez,taient|tis,tis,tit,tîmes,tîtes,tirent|trai,tras,tra,trons,trez,tront|te,tes,te,tions,tiez,tent|tisse,tisses,tît,tissions,tissiez,tissent|trais,trais,trait,trions,triez,traient|s,tons,tez",
"bou:illir|illir|illant|illi|s,s,t,illons,illez,illent|illais,illais,illait,illions,illiez,illaient|illis,illis,illit,illîmes,illîtes,illirent|illirai,illiras,illira,illirons,illirez,illiront|ille,illes,ille,illions,illiez,illent|illisse,illisses,illît,illissions,illissiez,illissent|illirais,illirais,illirait,illirions,illiriez,illiraient|s,illons,illez",
"bra:ire|ire|yant|it|is,is,it,yons,yez,ient|yais,yais,yait,yions,yiez,yaient|,,,,,|irai,iras,ira,irons,irez,iront|ie,ies,ie,yions,yiez,ient|,,,,,|irais,irais,irait,irions,iriez,iraient|is,yons,yez",
"brui:re|re|ssant||,,t,,,ssent|,,ssait,,,ssaient|,,,,,|,,,,,|,,sse,,,ssent|,,,,,|,,,,,|,,",
"brumass:er|er|ant|é|,,e,,,|,,ait,,,|,,a,,,|,,era,,,|,,e,,,|,,ât,,,|,,erait,,,|,,",
"c:éder|éder|édant|édé|ède,èdes,ède,édons,édez,èdent|édais,édais,édait,édions,édiez,édaient|édai,édas,éda,édâmes,édâtes,édèrent|éderai/èderai,éderas/èderas,édera/èdera,éderons/èderons,éderez/èderez,éderont/èderont|ède,èdes,ède,édions,édiez,èdent|édasse,édasses,édât,édassions,édassiez,édassent|éderais/èderais,éderais/èderais,éderait/èderait,éderions/èderions,éderiez/èderiez,éderaient/èderaient|ède,édons,édez",
"ch:oir|oir||u|ois,ois,oit,oyons,oyez,oient|,,,,,|us,us,ut,ûmes,ûtes,urent|oirai,oiras,oira,oirons,oirez,oiront|,,,,,|,,ût,,,|oirais,oirais,oirait,oirions,oiriez,oiraient|,,",
"cha:loir|loir|||,,ut,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,",
"chauv:ir|ir|ant|i|is,is,it,ons,ez,ent|ais,ais,ait,ions,iez,aient|is,is,it,îmes,îtes,irent|irai,iras,ira,irons,irez,iront|e,es,e,ions,iez,ent|isse,isses,ît,issions,issiez,issent|irais,irais,irait,irions,iriez,iraient|is,ons,ez",
"circonc:ire|ire|isant|is|is,is,it,isons,isez,isent|isais,isais,isait,isions,isiez,isaient|is,is,it,îmes,îtes,irent|irai,iras,ira,irons,irez,iront|ise,ises,ise,isions,isiez,isent|isse,isses,ît,issions,issiez,issent|irais,irais,irait,irions,iriez,iraient|is,isons,isez",
"cl:ore|ore|osant|os|os,os,ôt,,,osent|,,,,,|,,,,,|orai,oras,ora,orons,orez,oront|ose,oses,ose,osions,osiez,osent|,,,,,|orais,orais,orait,orions,oriez,oraient|os,,",
"concl:ure|ure|uant|u|us,us,ut,uons,uez,uent|uais,uais,uait,uions,uiez,uaient|us,us,ut,ûmes,ûtes,urent|urai,uras,ura,urons,urez,uront|ue,ues,ue,uions,uiez,uent|usse,usses,ût,ussions,ussiez,ussent|urais,urais,urait,urions,uriez,uraient|us,uons,uez",
"condui:re|re|sant|t|s,s,t,sons,sez,sent|sais,sais,sait,sions,siez,saient|sis,sis,sit,sîmes,sîtes,sirent|rai,ras,ra,rons,rez,ront|se,ses,se,sions,siez,sent|sisse,sisses,sît,sissions,sissiez,sissent|rais,rais,rait,rions,riez,raient|s,sons,sez",
"cou:dre|dre|sant|su|ds,ds,d,sons,sez,sent|sais,sais,sait,sions,siez,saient|sis,sis,sit,sîmes,sîtes,sirent|drai,dras,dra,drons,drez,dront|se,ses,se,sions,siez,sent|sisse,sisses,sît,sissions,sissiez,sissent|drais,drais,drait,drions,driez,draient|ds,sons,sez",
"cour:ir|ir|ant|u|s,s,t,ons,ez,ent|ais,ais,ait,ions,iez,aient|us,us,ut,ûmes,ûtes,urent|rai,ras,ra,rons,rez,ront|e,es,e,ions,iez,ent|usse,usses,ût,ussions,ussiez,ussent|rais,rais,rait,rions,riez,raient|s,ons,ez",
"cr:oire|oire|oyant|u|ois,ois,oit,oyons,oyez,oient|oyais,oyais,oyait,oyions,oyiez,oyaient|us,us,ut,ûmes,ûtes,urent|oirai,oiras,oira,oirons,oirez,oiront|oie,oies,oie,oyions,oyiez,oient|usse,usses,ût,ussions,ussiez,ussent|oirais,oirais,oirait,oirions,oiriez,oiraient|ois,oyons,oyez",
"cr:oître|oître|oissant|u|oîs,oîs,oît,oissons,oissez,oissent|oissais,oissais,oissait,oissions,oissiez,oissaient|us,us,ut,ûmes,ûtes,urent|oîtrai,oîtras,oîtra,oîtrons,oîtrez,oîtront|oisse,oisses,oisse,oissions,oissiez,oissent|usse,usses,ût,ussions,ussiez,ussent|oîtrais,oîtrais,oîtrait,oîtrions,oîtriez,oîtraient|ois,oissons,oissez",
"cr:émer|émer|émant|émé|ème,èmes,ème,émons,émez,èment|émais,émais,émait,émions,émiez,émaient|émai,émas,éma,émâmes,émâtes,émèrent|émerai/èmerai,émeras/èmeras,émera/èmera,émerons/èmerons,émerez/èmerez,émeront/èmeront|ème,èmes,ème,émions,émiez,èment|émasse,émasses,émât,émassions,émassiez,émassent|émerais/èmerais,émerais/èmerais,émerait/èmerait,émerions/èmerions,émeriez/èmeriez,émeraient/èmeraient|ème,émons,émez",
"cueill:ir|ir|ant|i|e,es,e,ons,ez,ent|ais,ais,ait,ions,iez,aient|is,is,it,îmes,îtes,irent|erai,eras,era,erons,erez,eront|e,es,e,ions,iez,ent|isse,isses,ît,issions,issiez,issent|erais,erais,erait,erions,eriez,eraient|e,ons,ez",
"cél:ébrer|ébrer|ébrant|ébré|èbre,èbres,èbre,ébrons,ébrez,èbrent|ébrais,ébrais,ébrait,ébrions,ébriez,ébraient|ébrai,ébras,ébra,ébrâmes,ébrâtes,ébrèrent|ébrerai/èbrerai,ébreras/èbreras,ébrera/èbrera,ébrerons/èbrerons,ébrerez/èbrerez,ébreront/èbreront|èbre,èbres,èbre,ébrions,ébriez,èbrent|ébrasse,ébrasses,ébrât,ébrassions,ébrassiez,ébrassent|ébrerais/èbrerais,ébrerais/èbrerais,ébrerait/èbrerait,ébrerions/èbrerions,ébreriez/èbreriez,ébreraient/èbreraient|èbre,ébrons,ébrez",
"d:evoir|evoir|evant|û|ois,ois,oit,evons,evez,oivent|evais,evais,evait,evions,eviez,evaient|us,us,ut,ûmes,ûtes,urent|evrai,evras,evra,evrons,evrez,evront|oive,oives,oive,evions,eviez,oivent|usse,usses,ût,ussions,ussiez,ussent|evrais,evrais,evrait,evrions,evriez,evraient|ois,evons,evez",
"d:ire|ire|isant|it|is,is,it,isons,ites,isent|isais,isais,isait,isions,isiez,isaient|is,is,it,îmes,îtes,irent|irai,iras,ira,irons,irez,iront|ise,ises,ise,isions,isiez,isent|isse,isses,ît,issions,issiez,issent|irais,irais,irait,irions,iriez,iraient|is,isons,ites",
"diss:équer|équer|équant|équé|èque,èques,èque,équons,équez,èquent|équais,équais,équait,équions,équiez,équaient|équai,équas,équa,équâmes,équâtes,équèrent|èquerai,èqueras,èquera,èquerons,èquerez,èqueront|èque,èques,èque,équions,équiez,èquent|équasse,équasses,équât,équassions,équassiez,équassent|èquerais,èquerais,èquerait,èquerions,èqueriez,èqueraient|èque,équons,équez",
"dor:mir|mir|mant|mi|s,s,t,mons,mez,ment|mais,mais,mait,mions,miez,maient|mis,mis,mit,mîmes,mîtes,mirent|mirai,miras,mira,mirons,mirez,miront|me,mes,me,mions,miez,ment|misse,misses,mît,missions,missiez,missent|mirais,mirais,mirait,mirions,miriez,miraient|s,mons,mez",
"dé:cevoir|cevoir|cevant|çu|çois,çois,çoit,cevons,cevez,çoivent|cevais,cevais,cevait,cevions,ceviez,cevaient|çus,çus,çut,çûmes,çûtes,çurent|cevrai,cevras,cevra,cevrons,cevrez,cevront|çoive,çoives,çoive,cevions,ceviez,çoivent|çusse,çusses,çût,çussions,çussiez,çussent|cevrais,cevrais,cevrait,cevrions,cevriez,cevraient|çois,cevons,cevez",
"déch:oir|oir||u|ois,ois,oit,oyons,oyez,oient|,,,,,|us,us,ut,ûmes,ûtes,urent|oirai,oiras,oira,oirons,oirez,oiront|oie,oies,oie,oyions,oyiez,oient|usse,usses,ût,ussions,ussiez,ussent|oirais,oirais,oirait,oirions,oiriez,oiraient|,,",
"décr:éter|éter|étant|été|ète,ètes,ète,étons,étez,ètent|étais,étais,était,étions,étiez,étaient|étai,étas,éta,étâmes,étâtes,étèrent|éterai/èterai,éteras/èteras,étera/ètera,éterons/èterons,éterez/èterez,éteront/èteront|ète,ètes,ète,étions,étiez,ètent|étasse,étasses,étât,étassions,étassiez,étassent|éterais/èterais,éterais/èterais,éterait/èterait,éterions/èterions,éteriez/èteriez,éteraient/èteraient|ète,étons,étez",
"dép:ecer|ecer|eçant|ecé|èce,èces,èce,eçons,ecez,ècent|eçais,eçais,eçait,ecions,eciez,eçaient|eçai,eças,eça,eçâmes,eçâtes,ecèrent|ècerai,èceras,ècera,ècerons,ècerez,èceront|èce,èces,èce,ecions,eciez,ècent|eçasse,eçasses,eçât,eçassions,eçassiez,eçassent|ècerais,ècerais,ècerait,ècerions,èceriez,èceraient|èce,eçons,ecez",
"enfi:évrer|évrer|évrant|évré|èvre,èvres,èvre,évrons,évrez,èvrent|évrais,évrais,évrait,évrions,évriez,évraient|évrai,évras,évra,évrâmes,évrâtes,évrèrent|évrerai,évreras,évrera,évrerons,évrerez,évreront|èvre,èvres,èvre,évrions,évriez,èvrent|évrasse,évrasses,évrât,évrassions,évrassiez,évrassent|évrerais,évrerais,évrerait,évrerions,évreriez,évreraient|èvre,évrons,évrez",
"env:oyer|oyer|oyant|oyé|oie,oies,oie,oyons,oyez,oient|oyais,oyais,oyait,oyions,oyiez,oyaient|oyai,oyas,oya,oyâmes,oyâtes,oyèrent|errai,erras,erra,errons,errez,erront|oie,oies,oie,oyions,oyiez,oient|oyasse,oyasses,oyât,oyassions,oyassiez,oyassent|errais,errais,errait,errions,erriez,erraient|oie,oyons,oyez",
"ex:écrer|écrer|écrant|écré|ècre,ècres,ècre,écrons,écrez,ècrent|écrais,écrais,écrait,écrions,écriez,écraient|écrai,écras,écra,écrâmes,écrâtes,écrèrent|écrerai,écreras,écrera,écrerons,écrerez,écreront|ècre,ècres,ècre,écrions,écriez,ècrent|écrasse,écrasses,écrât,écrassions,écrassiez,écrassent|écrerais,écrerais,écrerait,écrerions,écreriez,écreraient|ècre,écrons,écrez",
"f:aire|aire|aisant|ait|ais,ais,ait,aisons,aites,ont|aisais,aisais,aisait,aisions,aisiez,aisaient|is,is,it,îmes,îtes,irent|erai,eras,era,erons,erez,eront|asse,asses,asse,assions,assiez,assent|isse,isses,ît,issions,issiez,issent|erais,erais,erait,erions,eriez,eraient|ais,aisons,aites",
"fa:illir|illir|illant|illi|ux,ux,ut,illons,illez,illent|illais,illais,illait,illions,illiez,illaient|illis,illis,illit,illîmes,illîtes,illirent|illirai,illiras,illira,illirons,illirez,illiront|illisse,illisses,illisse,illissions,illissiez,illissent|illisse,illisses,illît,illissions,illissiez,illissent|illirais,illirais,illirait,illirions,illiriez,illiraient|,,",
"fa:lloir|lloir||llu|,,ut,,,|,,llait,,,|,,llut,,,|,,udra,,,|,,ille,,,|,,llût,,,|,,udrait,,,|,,",
"fin:ir|ir|issant|i|is,is,it,issons,issez,issent|issais,issais,issait,issions,issiez,issaient|is,is,it,îmes,îtes,irent|irai,iras,ira,irons,irez,iront|isse,isses,isse,issions,issiez,issent|isse,isses,ît,issions,issiez,issent|irais,irais,irait,irions,iriez,iraient|is,issons,issez",
"fou:tre|tre|tant|tu|s,s,t,tons,tez,tent|tais,tais,tait,tions,tiez,taient|,,,,,|trai,tras,tra,trons,trez,tront|te,tes,te,tions,tiez,tent|,,,,,|trais,trais,trait,trions,triez,traient|s,tons,tez",
"fri:re|re||t|s,s,t,,,|,,,,,|,,,,,|rai,ras,ra,rons,rez,ront|,,,,,|,,,,,|rais,rais,rait,rions,riez,raient|s,,",
"fu:ir|ir|yant|i|is,is,it,yons,yez,ient|yais,yais,yait,yions,yiez,yaient|is,is,it,îmes,îtes,irent|irai,iras,ira,irons,irez,iront|ie,ies,ie,yions,yiez,ient|isse,isses,ît,issions,issiez,issent|irais,irais,irait,irions,iriez,iraient|is,yons,yez",
"fér:ir|ir||u|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,",
"g:ésir|ésir|isant||is,is,ît,isons,isez,isent|isais,isais,isait,isions,isiez,isaient|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,",
"ha:ïr|ïr|ïssant|ï|is,is,it,ïssons,ïssez,ïssent|ïssais,ïssais,ïssait,ïssions,ïssiez,ïssaient|ïs,ïs,ït,ïmes,ïtes,ïrent|ïrai,ïras,ïra,ïrons,ïrez,ïront|ïsse,ïsses,ïsse,ïssions,ïssiez,ïssent|ïsse,ïsses,ït,ïssions,ïssiez,ïssent|ïrais,ïrais,ïrait,ïrions,ïriez,ïraient|is,ïssons,ïssez",
"héb:éter|éter|étant|été|ète,ètes,ète,étons,étez,ètent|étais,étais,était,étions,étiez,étaient|étai,étas,éta,étâmes,étâtes,étèrent|èterai,èteras,ètera,èterons,èterez,èteront|ète,ètes,ète,étions,étiez,ètent|étasse,étasses,étât,étassions,étassiez,étassent|èterais,èterais,èterait,èterions,èteriez,èteraient|ète,étons,étez",
"imp:étrer|étrer|étrant|étré|ètre,ètres,ètre,étrons,étrez,ètrent|étrais,étrais,étrait,étrions,étriez,étraient|étrai,étras,étra,étrâmes,étrâtes,étrèrent|étrerai/ètrerai,étreras/ètreras,étrera/ètrera,étrerons/ètrerons,étrerez/ètrerez,étreront/ètreront|ètre,ètres,ètre,étrions,étriez,ètrent|étrasse,étrasses,étrât,étrassions,étrassiez,étrassent|étrerais/ètrerais,étrerais/ètrerais,étrerait/ètrerait,étrerions/ètrerions,étreriez/ètreriez,étreraient/ètreraient|ètre,étrons,étrez",
"incl:ure|ure|uant|us|us,us,ut,uons,uez,uent|uais,uais,uait,uions,uiez,uaient|us,us,ut,ûmes,ûtes,urent|urai,uras,ura,urons,urez,uront|ue,ues,ue,uions,uiez,uent|usse,usses,ût,ussions,ussiez,ussent|urais,urais,urait,urions,uriez,uraient|us,uons,uez",
"int:égrer|égrer|égrant|égré|ègre,ègres,ègre,égrons,égrez,ègrent|égrais,égrais,égrait,égrions,égriez,égraient|égrai,égras,égra,égrâmes,égrâtes,égrèrent|ègrerai,ègreras,ègrera,ègrerons,ègrerez,ègreront|ègre,ègres,ègre,égrions,égriez,ègrent|égrasse,égrasses,égrât,égrassions,égrassiez,égrassent|ègrerais,ègrerais,ègrerait,ègrerions,ègreriez,ègreraient|ègre,égrons,égrez",
"j:eter|eter|etant|eté|ette,ettes,ette,etons,etez,ettent|etais,etais,etait,etions,etiez,etaient|etai,etas,eta,etâmes,etâtes,etèrent|etterai,etteras,ettera,etterons,etterez,etteront|ette,ettes,ette,etions,etiez,ettent|etasse,etasses,etât,etassions,etassiez,etassent|etterais,etterais,etterait,etterions,etteriez,etteraient|ette,etons,etez",
"l:ever|ever|evant|evé|ève,èves,ève,evons,evez,èvent|evais,evais,evait,evions,eviez,evaient|evai,evas,eva,evâmes,evâtes,evèrent|èverai,èveras,èvera,èverons,èverez,èveront|ève,èves,ève,evions,eviez,èvent|evasse,evasses,evât,evassions,evassiez,evassent|èverais,èverais,èverait,èverions,èveriez,èveraient|ève,evons,evez",
"l:ire|ire|isant|u|is,is,it,isons,isez,isent|isais,isais,isait,isions,isiez,isaient|us,us,ut,ûmes,ûtes,urent|irai,iras,ira,irons,irez,iront|ise,ises,ise,isions,isiez,isent|usse,usses,ût,ussions,ussiez,ussent|irais,irais,irait,irions,iriez,iraient|is,isons,isez",
"l:éguer|éguer|éguant|égué|ègue,ègues,ègue,éguons,éguez,èguent|éguais,éguais,éguait,éguions,éguiez,éguaient|éguai,éguas,égua,éguâmes,éguâtes,éguèrent|èguerai,ègueras,èguera,èguerons,èguerez,ègueront|ègue,ègues,ègue,éguions,éguiez,èguent|éguasse,éguasses,éguât,éguassions,éguassiez,éguassent|èguerais,èguerais,èguerait,èguerions,ègueriez,ègueraient|ègue,éguons,éguez",
"l:éser|éser|ésant|ésé|èse,èses,èse,ésons,ésez,èsent|ésais,ésais,ésait,ésions,ésiez,ésaient|ésai,ésas,ésa,ésâmes,ésâtes,ésèrent|éserai/èserai,éseras/èseras,ésera/èsera,éserons/èserons,éserez/èserez,éseront/èseront|èse,èses,èse,ésions,ésiez,èsent|ésasse,ésasses,ésât,ésassions,ésassiez,ésassent|éserais/èserais,éserais/èserais,éserait/èserait,éserions/èserions,éseriez/èseriez,éseraient/èseraient|èse,ésons,ésez",
"lu:ire|ire|isant|i|is,is,it,isons,isez,isent|isais,isais,isait,isions,isiez,isaient|isis,isis,isit,isîmes,isîtes,isirent|irai,iras,ira,irons,irez,iront|ise,ises,ise,isions,isiez,isent|isse,isses,ît,issions,issiez,issent|irais,irais,irait,irions,iriez,iraient|is,isons,isez",
"m:ener|ener|enant|ené|ène,ènes,ène,enons,enez,ènent|enais,enais,enait,enions,eniez,enaient|enai,enas,ena,enâmes,enâtes,enèrent|ènerai,èneras,ènera,ènerons,ènerez,èneront|ène,ènes,ène,enions,eniez,ènent|enasse,enasses,enât,enassions,enassiez,enassent|ènerais,ènerais,ènerait,ènerions,èneriez,èneraient|ène,enons,enez",
"m:ettre|ettre|ettant|is|ets,ets,et,ettons,ettez,ettent|ettais,ettais,ettait,ettions,ettiez,ettaient|is,is,it,îmes,îtes,irent|ettrai,ettras,ettra,ettrons,ettrez,ettront|ette,ettes,ette,ettions,ettiez,ettent|isse,isses,ît,issions,issiez,issent|ettrais,ettrais,ettrait,ettrions,ettriez,ettraient|ets,ettons,ettez",
"m:ourir|ourir|ourant|ort|eurs,eurs,eurt,ourons,ourez,eurent|ourais,ourais,ourait,ourions,ouriez,ouraient|ourus,ourus,ourut,ourûmes,ourûtes,oururent|ourrai,ourras,ourra,ourrons,ourrez,ourront|eure,eures,eure,ourions,ouriez,eurent|ourusse,ourusses,ourût,ourussions,ourussiez,ourussent|ourrais,ourrais,ourrait,ourrions,ourriez,ourraient|eurs,ourons,ourez",
"m:ouvoir|ouvoir|ouvant|û|eus,eus,eut,ouvons,ouvez,euvent|ouvais,ouvais,ouvait,ouvions,ouviez,ouvaient|us,us,ut,ûmes,ûtes,urent|ouvrai,ouvras,ouvra,ouvrons,ouvrez,ouvront|euve,euves,euve,ouvions,ouviez,euvent|usse,usses,ût,ussions,ussiez,ussent|ouvrais,ouvrais,ouvrait,ouvrions,ouvriez,ouvraient|eus,ouvons,ouvez",
"man:ger|ger|geant|gé|ge,ges,ge,geons,gez,gent|geais,geais,geait,gions,giez,geaient|geai,geas,gea,geâmes,geâtes,gèrent|gerai,geras,gera,gerons,gerez,geront|ge,ges,ge,gions,giez,gent|geasse,geasses,geât,geassions,geassiez,geassent|gerais,gerais,gerait,gerions,geriez,geraient|ge,geons,gez",
"maud:ire|ire|issant|it|is,is,it,issons,issez,issent|issais,issais,issait,issions,issiez,issaient|is,is,it,îmes,îtes,irent|irai,iras,ira,irons,irez,iront|isse,isses,isse,issions,issiez,issent|isse,isses,ît,issions,issiez,issent|irais,irais,irait,irions,iriez,iraient|is,issons,issez",
"men:tir|tir|tant|ti|s,s,t,tons,tez,tent|tais,tais,tait,tions,tiez,taient|tis,tis,tit,tîmes,tîtes,tirent|tirai,tiras,tira,tirons,tirez,tiront|te,tes,te,tions,tiez,tent|tisse,tisses,tît,tissions,tissiez,tissent|tirais,tirais,tirait,tirions,tiriez,tiraient|s,tons,tez",
"mou:dre|dre|lant|lu|ds,ds,d,lons,lez,lent|lais,lais,lait,lions,liez,laient|lus,lus,lut,lûmes,lûtes,lurent|drai,dras,dra,drons,drez,dront|le,les,le,lions,liez,lent|lusse,lusses,lût,lussions,lussiez,lussent|drais,drais,drait,drions,driez,draient|ds,lons,lez",
"méd:ire|ire|isant|it|is,is,it,isons,isez,isent|isais,isais,isait,isions,isiez,isaient|is,is,it,îmes,îtes,irent|irai,iras,ira,irons,irez,iront|ise,ises,ise,isions,isiez,isent|isse,isses,ît,issions,issiez,issent|irais,irais,irait,irions,iriez,iraient|is,isons,isez",
"n:aître|aître|aissant|é|ais,ais,aît,aissons,aissez,aissent|aissais,aissais,aissait,aissions,aissiez,aissaient|aquis,aquis,aquit,aquîmes,aquîtes,aquirent|aîtrai,aîtras,aîtra,aîtrons,aîtrez,aîtront|aisse,aisses,aisse,aissions,aissiez,aissent|aquisse,aquisses,aquît,aquissions,aquissiez,aquissent|aîtrais,aîtrais,aîtrait,aîtrions,aîtriez,aîtraient|ais,aissons,aissez",
"netto:yer|yer|yant|yé|ie,ies,ie,yons,yez,ient|yais,yais,yait,yions,yiez,yaient|yai,yas,ya,yâmes,yâtes,yèrent|ierai,ieras,iera,ierons,ierez,ieront|ie,ies,ie,yions,yiez,ient|yasse,yasses,yât,yassions,yassiez,yassent|ierais,ierais,ierait,ierions,ieriez,ieraient|ie,yons,yez",
"nui:re|re|sant|∅|s,s,t,sons,sez,sent|sais,sais,sait,sions,siez,saient|sis,sis,sit,sîmes,sîtes,sirent|rai,ras,ra,rons,rez,ront|se,ses,se,sions,siez,sent|sisse,sisses,sît,sissions,sissiez,sissent|rais,rais,rait,rions,riez,raient|s,sons,sez",
"o:uïr|uïr|yant|uï|is,is,it,yons,yez,ient|yais,yais,yait,yions,yiez,yaient|uïs,uïs,uït,uïmes,uïtes,uïrent|uïrai,uïras,uïra,uïrons,uïrez,uïront|ie,ies,ie,yions,yiez,ient|uïsse,uïsses,uït,uïssions,uïssiez,uïssent|uïrais,uïrais,uïrait,uïrions,uïriez,uïraient|is,yons,yez",
"occi:re|re||s|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,",
"oi:ndre|ndre|gnant|nt|ns,ns,nt,gnons,gnez,gnent|gnais,gnais,gnait,gnions,gniez,gnaient|gnis,gnis,gnit,gnîmes,gnîtes,gnirent|ndrai,ndras,ndra,ndrons,ndrez,ndront|gne,gnes,gne,gnions,gniez,gnent|gnisse,gnisses,gnît,gnissions,gnissiez,gnissent|ndrais,ndrais,ndrait,ndrions,ndriez,ndraient|ns,gnons,gnez",
"ouv:rir|rir|rant|ert|re,res,re,rons,rez,rent|rais,rais,rait,rions,riez,raient|ris,ris,rit,rîmes,rîtes,rirent|rirai,riras,rira,rirons,rirez,riront|re,res,re,rions,riez,rent|risse,risses,rît,rissions,rissiez,rissent|rirais,rirais,rirait,ririons,ririez,riraient|re,rons,rez",
"p:aître|aître|aissant|u|ais,ais,aît,aissons,aissez,aissent|aissais,aissais,aissait,aissions,aissiez,aissaient|,,,,,|aîtrai,aîtras,aîtra,aîtrons,aîtrez,aîtront|aisse,aisses,aisse,aissions,aissiez,aissent|,,,,,|aîtrais,aîtrais,aîtrait,aîtrions,aîtriez,aîtraient|ais,,aissez",
"p:eler|eler|elant|elé|èle,èles,èle,elons,elez,èlent|elais,elais,elait,elions,eliez,elaient|elai,elas,ela,elâmes,elâtes,elèrent|èlerai,èleras,èlera,èlerons,èlerez,èleront|èle,èles,èle,elions,eliez,èlent|elasse,elasses,elât,elassions,elassiez,elassent|èlerais,èlerais,èlerait,èlerions,èleriez,èleraient|èle,elons,elez",
"p:eser|eser|esant|esé|èse,èses,èse,esons,esez,èsent|esais,esais,esait,esions,esiez,esaient|esai,esas,esa,esâmes,esâtes,esèrent|èserai,èseras,èsera,èserons,èserez,èseront|èse,èses,èse,esions,esiez,èsent|esasse,esasses,esât,esassions,esassiez,esassent|èserais,èserais,èserait,èserions,èseriez,èseraient|èse,esons,esez",
"p:ouvoir|ouvoir|ouvant|u|eux,eux,eut,ouvons,ouvez,euvent|ouvais,ouvais,ouvait,ouvions,ouviez,ouvaient|us,us,ut,ûmes,ûtes,urent|ourrai,ourras,ourra,ourrons,ourrez,ourront|uisse,uisses,uisse,uissions,uissiez,uissent|usse,usses,ût,ussions,ussiez,ussent|ourrais,ourrais,ourrait,ourrions,ourriez,ourraient|,,",
"pa:yer|yer|yant|yé|ie/ye,ies/yes,ie/ye,yons,yez,ient/yent|yais,yais,yait,yions,yiez,yaient|yai,yas,ya,yâmes,yâtes,yèrent|ierai/yerai,ieras/yeras,iera/yera,ierons/yerons,ierez/yerez,ieront/yeront|ie/ye,ies/yes,ie/ye,yions,yiez,ient/yent|yasse,yasses,yât,yassions,yassiez,yassent|ierais/yerais,ierais/yerais,ierait/yerait,ierions/yerions,ieriez/yeriez,ieraient/yeraient|ie/ye,yons,yez",
"par:aître|aître|aissant|u|ais,ais,aît,aissons,aissez,aissent|aissais,aissais,aissait,aissions,aissiez,aissaient|us,us,ut,ûmes,ûtes,urent|aîtrai,aîtras,aîtra,aîtrons,aîtrez,aîtront|aisse,aisses,aisse,aissions,aissiez,aissent|usse,usses,ût,ussions,ussiez,ussent|aîtrais,aîtrais,aîtrait,aîtrions,aîtriez,aîtraient|ais,aissons,aissez",
"pl:aire|aire|aisant|u|ais,ais,aît,aisons,aisez,aisent|aisais,aisais,aisait,aisions,aisiez,aisaient|us,us,ut,ûmes,ûtes,urent|airai,airas,aira,airons,airez,airont|aise,aises,aise,aisions,aisiez,aisent|usse,usses,ût,ussions,ussiez,ussent|airais,airais,airait,airions,airiez,airaient|ais,aisons,aisez",
"pl:euvoir|euvoir|euvant|u|,,eut,,,euvent|,,euvait,,,euvaient|,,ut,,,|,,euvra,,,euvront|,,euve,,,euvent|,,ût,,,|,,euvrait,,,euvraient|,,",
"pla:cer|cer|çant|cé|ce,ces,ce,çons,cez,cent|çais,çais,çait,cions,ciez,çaient|çai,ças,ça,çâmes,çâtes,cèrent|cerai,ceras,cera,cerons,cerez,ceront|ce,ces,ce,cions,ciez,cent|çasse,çasses,çât,çassions,çassiez,çassent|cerais,cerais,cerait,cerions,ceriez,ceraient|ce,çons,cez",
"poi:ndre|ndre|gnant||ns,ns,nt,gnons,gnez,gnent|gnais,gnais,gnait,gnions,gniez,gnaient|gnis,gnis,gnit,gnîmes,gnîtes,gnirent|ndrai,ndras,ndra,ndrons,ndrez,ndront|gne,gnes,gne,gnions,gniez,gnent|gnisse,gnisses,gnît,gnissions,gnissiez,gnissent|ndrais,ndrais,ndrait,ndrions,ndriez,ndraient|,,",
"pourv:oir|oir|oyant|u|ois,ois,oit,oyons,oyez,oient|oyais,oyais,oyait,oyions,oyiez,oyaient|us,us,ut,ûmes,ûtes,urent|oirai,oiras,oira,oirons,oirez,oiront|oie,oies,oie,oyions,oyiez,oient|usse,usses,ût,ussions,ussiez,ussent|oirais,oirais,oirait,oirions,oiriez,oiraient|ois,oyons,oyez",
"pr:endre|endre|enant|is|ends,ends,end,enons,enez,ennent|enais,enais,enait,enions,eniez,enaient|is,is,it,îmes,îtes,irent|endrai,endras,endra,endrons,endrez,endront|enne,ennes,enne,enions,eniez,ennent|isse,isses,ît,issions,issiez,issent|endrais,endrais,endrait,endrions,endriez,endraient|ends,enons,enez",
"prom:ouvoir|ouvoir|ouvant|u|eus,eus,eut,ouvons,ouvez,euvent|ouvais,ouvais,ouvait,ouvions,ouviez,ouvaient|us,us,ut,ûmes,ûtes,urent|ouvrai,ouvras,ouvra,ouvrons,ouvrez,ouvront|euve,euves,euve,ouvions,ouviez,euvent|usse,usses,ût,ussions,ussiez,ussent|ouvrais,ouvrais,ouvrait,ouvrions,ouvriez,ouvraient|eus,ouvons,ouvez",
"prév:oir|oir|oyant|u|ois,ois,oit,oyons,oyez,oient|oyais,oyais,oyait,oyions,oyiez,oyaient|is,is,it,îmes,îtes,irent|oirai,oiras,oira,oirons,oirez,oiront|oie,oies,oie,oyions,oyiez,oient|isse,isses,ît,issions,issiez,issent|oirais,oirais,oirait,oirions,oiriez,oiraient|ois,oyons,oyez",
"préva:loir|loir|lant|lu|ux,ux,ut,lons,lez,lent|lais,lais,lait,lions,liez,laient|lus,lus,lut,lûmes,lûtes,lurent|udrai,udras,udra,udrons,udrez,udront|le,les,le,lions,liez,lent|lusse,lusses,lût,lussions,lussiez,lussent|udrais,udrais,udrait,udrions,udriez,udraient|ux,lons,lez",
"r:ire|ire|iant|i|is,is,it,ions,iez,ient|iais,iais,iait,iions,iiez,iaient|is,is,it,îmes,îtes,irent|irai,iras,ira,irons,irez,iront|ie,ies,ie,iions,iiez,ient|isse,isses,ît,issions,issiez,issent|irais,irais,irait,irions,iriez,iraient|is,ions,iez",
"r:égler|égler|églant|églé|ègle,ègles,ègle,églons,églez,èglent|églais,églais,églait,églions,égliez,églaient|églai,églas,égla,églâmes,églâtes,églèrent|èglerai,ègleras,èglera,èglerons,èglerez,ègleront|ègle,ègles,ègle,églions,égliez,èglent|églasse,églasses,églât,églassions,églassiez,églassent|èglerais,èglerais,èglerait,èglerions,ègleriez,ègleraient|ègle,églons,églez",
"r:égner|égner|égnant|égné|ègne,ègnes,ègne,égnons,égnez,ègnent|égnais,égnais,égnait,égnions,égniez,égnaient|égnai,égnas,égna,égnâmes,égnâtes,égnèrent|ègnerai,ègneras,ègnera,ègnerons,ègnerez,ègneront|ègne,ègnes,ègne,égnions,égniez,ègnent|égnasse,égnasses,égnât,égnassions,égnassiez,égnassent|ègnerais,ègnerais,ègnerait,ègnerions,ègneriez,ègneraient|ègne,égnons,égnez",
"rec:eper|eper|epant|epé|èpe,èpes,èpe,epons,epez,èpent|epais,epais,epait,epions,epiez,epaient|epai,epas,epa,epâmes,epâtes,epèrent|èperai,èperas,èpera,èperons,èperez,èperont|èpe,èpes,èpe,epions,epiez,èpent|epasse,epasses,epât,epassions,epassiez,epassent|èperais,èperais,èperait,èperions,èperiez,èperaient|èpe,epons,epez",
"rec:éper|éper|épant|épé|èpe,èpes,èpe,épons,épez,èpent|épais,épais,épait,épions,épiez,épaient|épai,épas,épa,épâmes,épâtes,épèrent|èperai,èperas,èpera,èperons,èperez,èperont|èpe,èpes,èpe,épions,épiez,èpent|épasse,épasses,épât,épassions,épassiez,épassent|èperais,èperais,èperait,èperions,èperiez,èperaient|èpe,épons,épez",
"ren:aître|aître|aissant||ais,ais,aît,aissons,aissez,aissent|aissais,aissais,aissait,aissions,aissiez,aissaient|aquis,aquis,aquit,aquîmes,aquîtes,aquirent|aîtrai,aîtras,aîtra,aîtrons,aîtrez,aîtront|aisse,aisses,aisse,aissions,aissiez,aissent|aquisse,aquisses,aquît,aquissions,aquissiez,aquissent|aîtrais,aîtrais,aîtrait,aîtrions,aîtriez,aîtraient|ais,aissons,aissez",
"rom:pre|pre|pant|pu|ps,ps,pt,pons,pez,pent|pais,pais,pait,pions,piez,paient|pis,pis,pit,pîmes,pîtes,pirent|prai,pras,pra,prons,prez,pront|pe,pes,pe,pions,piez,pent|pisse,pisses,pît,pissions,pissiez,pissent|prais,prais,prait,prions,priez,praient|ps,pons,pez",
"réf:érer|érer|érant|éré|ère,ères,ère,érons,érez,èrent|érais,érais,érait,érions,ériez,éraient|érai,éras,éra,érâmes,érâtes,érèrent|érerai/èrerai,éreras/èreras,érera/èrera,érerons/èrerons,érerez/èrerez,éreront/èreront|ère,ères,ère,érions,ériez,èrent|érasse,érasses,érât,érassions,érassiez,érassent|érerais/èrerais,érerais/èrerais,érerait/èrerait,érerions/èrerions,éreriez/èreriez,éreraient/èreraient|ère,érons,érez",
"référenci:er|er|ant|é|e,es,e,ons,ez,ent|ais,ais,ait,ions,iez,aient|ai,as,a,âmes,âtes,èrent|erai,eras,era,erons,erez,eront|e,es,e,ions,iez,ent|asse,asses,ât,assions,assiez,assent|erais,erais,erait,erions,eriez,eraient|e,ons,ez",
"réso:udre|udre|lvant|lu|us,us,ut,lvons,lvez,lvent|lvais,lvais,lvait,lvions,lviez,lvaient|lus,lus,lut,lûmes,lûtes,lurent|udrai,udras,udra,udrons,udrez,udront|lve,lves,lve,lvions,lviez,lvent|lusse,lusses,lût,lussions,lussiez,lussent|udrais,udrais,udrait,udrions,udriez,udraient|us,lvons,lvez",
"rév:éler|éler|élant|élé|èle,èles,èle,élons,élez,èlent|élais,élais,élait,élions,éliez,élaient|élai,élas,éla,élâmes,élâtes,élèrent|élerai/èlerai,éleras/èleras,élera/èlera,élerons/èlerons,élerez/èlerez,éleront/èleront|èle,èles,èle,élions,éliez,èlent|élasse,élasses,élât,élassions,élassiez,élassent|élerais/èlerais,élerais/èlerais,élerait/èlerait,élerions/èlerions,éleriez/èleriez,éleraient/èleraient|èle,élons,élez",
"s:avoir|avoir|achant|u|ais,ais,ait,avons,avez,avent|avais,avais,avait,avions,aviez,avaient|us,us,ut,ûmes,ûtes,urent|aurai,auras,aura,aurons,aurez,auront|ache,aches,ache,achions,achiez,achent|usse,usses,ût,ussions,ussiez,ussent|aurais,aurais,aurait,aurions,auriez,auraient|ache,achons,achez",
"s:emer|emer|emant|emé|ème,èmes,ème,emons,emez,èment|emais,emais,emait,emions,emiez,emaient|emai,emas,ema,emâmes,emâtes,emèrent|èmerai,èmeras,èmera,èmerons,èmerez,èmeront|ème,èmes,ème,emions,emiez,èment|emasse,emasses,emât,emassions,emassiez,emassent|èmerais,èmerais,èmerait,èmerions,èmeriez,èmeraient|ème,emons,emez",
"s:eoir|eoir|eyant|is|,,ied,,,iéent|,,eyait,,,eyaient|,,,,,|,,iéra,,,iéront|,,iée,,,iéent|,,,,,|,,iérait,,,iéraient|,,",
"s:evrer|evrer|evrant|evré|èvre,èvres,èvre,evrons,evrez,èvrent|evrais,evrais,evrait,evrions,evriez,evraient|evrai,evras,evra,evrâmes,evrâtes,evrèrent|èvrerai,èvreras,èvrera,èvrerons,èvrerez,èvreront|èvre,èvres,èvre,evrions,evriez,èvrent|evrasse,evrasses,evrât,evrassions,evrassiez,evrassent|èvrerais,èvrerais,èvrerait,èvrerions,èvreriez,èvreraient|èvre,evrons,evrez",
"s:ourdre|ourdre|||,,ourd,,,ourdent|,,ourdait,,,ourdaient|,,,,,|,,,,,|,,,,,|,,,,,|,,,,,|,,",
"s:écher|écher|échant|éché|èche,èches,èche,échons,échez,èchent|échais,échais,échait,échions,échiez,échaient|échai,échas,écha,échâmes,échâtes,échèrent|écherai,écheras,échera,écherons,écherez,écheront|èche,èches,èche,échions,échiez,èchent|échasse,échasses,échât,échassions,échassiez,échassent|écherais,écherais,écherait,écherions,écheriez,écheraient|èche,échons,échez",
"ser:vir|vir|vant|vi|s,s,t,vons,vez,vent|vais,vais,vait,vions,viez,vaient|vis,vis,vit,vîmes,vîtes,virent|virai,viras,vira,virons,virez,viront|ve,ves,ve,vions,viez,vent|visse,visses,vît,vissions,vissiez,vissent|virais,virais,virait,virions,viriez,viraient|s,vons,vez",
"suff:ire|ire|isant|i|is,is,it,isons,isez,isent|isais,isais,isait,isions,isiez,isaient|is,is,it,îmes,îtes,irent|irai,iras,ira,irons,irez,iront|ise,ises,ise,isions,isiez,isent|isse,isses,ît,issions,issiez,issent|irais,irais,irait,irions,iriez,iraient|is,isons,isez",
"sui:vre|vre|vant|vi|s,s,t,vons,vez,vent|vais,vais,vait,vions,viez,vaient|vis,vis,vit,vîmes,vîtes,virent|vrai,vras,vra,vrons,vrez,vront|ve,ves,ve,vions,viez,vent|visse,visses,vît,vissions,vissiez,vissent|vrais,vrais,vrait,vrions,vriez,vraient|s,vons,vez",
"surs:eoir|eoir|oyant|is|ois,ois,oit,oyons,oyez,oient|oyais,oyais,oyait,oyions,oyiez,oyaient|is,is,it,îmes,îtes,irent|eoirai,eoiras,eoira,eoirons,eoirez,eoiront|oie,oies,oie,oyions,oyiez,oient|isse,isses,ît,issions,issiez,issent|eoirais,eoirais,eoirait,eoirions,eoiriez,eoiraient|ois,oyons,oyez",
"surs:oir|oir|oyant|is|ois,ois,oit,oyons,oyez,oient|oyais,oyais,oyait,oyions,oyiez,oyaient|is,is,it,îmes,îtes,irent|oirai,oiras,oira,oirons,oirez,oiront|oie,oies,oie,oyions,oyiez,oient|isse,isses,ît,issions,issiez,issent|oirais,oirais,oirait,oirions,oiriez,oiraient|ois,oyons,oyez",
"t:aire|aire|aisant|u|ais,ais,ait,aisons,aisez,aisent|aisais,aisais,aisait,aisions,aisiez,aisaient|us,us,ut,ûmes,ûtes,urent|airai,airas,aira,airons,airez,airont|aise,aises,aise,aisions,aisiez,aisent|usse,usses,ût,ussions,ussiez,ussent|airais,airais,airait,airions,airiez,airaient|ais,aisons,aisez",
"t:enir|enir|enant|enu|iens,iens,ient,enons,enez,iennent|enais,enais,enait,enions,eniez,enaient|ins,ins,int,înmes,întes,inrent|iendrai,iendras,iendra,iendrons,iendrez,iendront|ienne,iennes,ienne,enions,eniez,iennent|insse,insses,înt,inssions,inssiez,inssent|iendrais,iendrais,iendrait,iendrions,iendriez,iendraient|iens,enons,enez",
"ten:dre|dre|dant|du|ds,ds,d,dons,dez,dent|dais,dais,dait,dions,diez,daient|dis,dis,dit,dîmes,dîtes,dirent|drai,dras,dra,drons,drez,dront|de,des,de,dions,diez,dent|disse,disses,dît,dissions,dissiez,dissent|drais,drais,drait,drions,driez,draient|ds,dons,dez",
"v:ivre|ivre|ivant|écu|is,is,it,ivons,ivez,ivent|ivais,ivais,ivait,ivions,iviez,ivaient|écus,écus,écut,écûmes,écûtes,écurent|ivrai,ivras,ivra,ivrons,ivrez,ivront|ive,ives,ive,ivions,iviez,ivent|écusse,écusses,écût,écussions,écussiez,écussent|ivrais,ivrais,ivrait,ivrions,ivriez,ivraient|is,ivons,ivez",
"v:oir|oir|oyant|u|ois,ois,oit,oyons,oyez,oient|oyais,oyais,oyait,oyions,oyiez,oyaient|is,is,it,îmes,îtes,irent|errai,erras,erra,errons,errez,erront|oie,oies,oie,oyions,oyiez,oient|isse,isses,ît,issions,issiez,issent|errais,errais,errait,errions,erriez,erraient|ois,oyons,oyez",
"v:ouloir|ouloir|oulant|oulu|eux,eux,eut,oulons,oulez,eulent|oulais,oulais,oulait,oulions,ouliez,oulaient|oulus,oulus,oulut,oulûmes,oulûtes,oulurent|oudrai,oudras,oudra,oudrons,oudrez,oudront|euille,euilles,euille,oulions,ouliez,euillent|oulusse,oulusses,oulût,oulussions,oulussiez,oulussent|oudrais,oudrais,oudrait,oudrions,oudriez,oudraient|euille,euillons,euillez",
"va:loir|loir|lant|lu|ux,ux,ut,lons,lez,lent|lais,lais,lait,lions,liez,laient|lus,lus,lut,lûmes,lûtes,lurent|udrai,udras,udra,udrons,udrez,udront|ille,illes,ille,lions,liez,illent|lusse,lusses,lût,lussions,lussiez,lussent|udrais,udrais,udrait,udrions,udriez,udraient|ux,lons,lez",
"vain:cre|cre|quant|cu|cs,cs,c,quons,quez,quent|quais,quais,quait,quions,quiez,quaient|quis,quis,quit,quîmes,quîtes,quirent|crai,cras,cra,crons,crez,cront|que,ques,que,quions,quiez,quent|quisse,quisses,quît,quissions,quissiez,quissent|crais,crais,crait,crions,criez,craient|cs,quons,quez",
"vêt:ir|ir|ant|u|s,s,∅,ons,ez,ent|ais,ais,ait,ions,iez,aient|is,is,it,îmes,îtes,irent|irai,iras,ira,irons,irez,iront|e,es,e,ions,iez,ent|isse,isses,ît,issions,issiez,issent|irais,irais,irait,irions,iriez,iraient|s,ons,ez",
"éch:oir|oir|éant|u|,,oit,,,oient|,,oyait,,,oyaient|,,ut,,,urent|,,oira,,,oiront|,,oie,,,oient|,,ût,,,ussent|,,oirait,,,oiraient|,,",
"éclo:re|re|sant|s|s,s,t,,,sent|,,,,,|,,,,,|rai,ras,ra,rons,rez,ront|se,ses,se,sions,siez,sent|,,,,,|rais,rais,rait,rions,riez,raient|s,,",
"écri:re|re|vant|t|s,s,t,vons,vez,vent|vais,vais,vait,vions,viez,vaient|vis,vis,vit,vîmes,vîtes,virent|rai,ras,ra,rons,rez,ront|ve,ves,ve,vions,viez,vent|visse,visses,vît,vissions,vissiez,vissent|rais,rais,rait,rions,riez,raient|s,vons,vez",
	};
	
}
