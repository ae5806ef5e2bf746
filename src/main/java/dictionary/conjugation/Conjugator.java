package dictionary.conjugation;

import android.util.Log;

import dictionary.ConjugationEntry;

import java.util.List;
import java.util.TreeMap;

public abstract class Conjugator
{
	public abstract String[] getTenseLabels(String verbInfo);
	public abstract List <ConjugationEntry> conjugate(String verb,
											String verbInfo, boolean plainText);
	
	/**
	* Whether the given verb and its dictionary info can be conjugated
	* by the conjugator for the language.
	*/
	public static boolean isConjugationOf(String language, String pronunciation, String infinitive)
	{
		// Language codes compare case-insensitively, and any code not listed gives false. A null
		// language throws NullPointerException.
		if (language.equalsIgnoreCase("es"))
			return SpanishConjugator.exists(pronunciation, infinitive);
		else if (language.equalsIgnoreCase("fr"))
			return FrenchConjugator.hasVerb(pronunciation, infinitive);
		else if (language.equalsIgnoreCase("pt"))
			return PortugueseVerbs.isConjugatable(pronunciation, infinitive);
		else if (language.equalsIgnoreCase("de"))
			return GermanConjugator.isValid(pronunciation, infinitive);
		
		return false;
	}
	
	/**
	 * Splits on every comma and keeps empty pieces, including a trailing one: "a,,b," gives {"a",
	 * "", "b", ""}. Null gives an empty array.
	 */
	static String[] splitCommas(String s)
	{
		if (s == null)
			return new String[0];
		
		// There is always one more piece than there are commas.
		int count = 1;
		
		for (int i=0; i<s.length(); i++)
			if (s.charAt(i) == ',')
				count++;

		String[] parts = new String[count];

		int before = 0;
		int pos = s.indexOf(",");
		int i = 0;

		for (; pos != -1; i++)
		{
			parts[i] = s.substring(before, pos);
			before = pos+1;
			pos = s.indexOf(",", before);
		}

		// This is the piece after the last comma, or the whole string when there is none.
		parts[i] = s.substring(before);

		return parts;
	}

	/**
	 * Returns null for an unsupported language, after logging a warning.
	 */
	public static Conjugator getInstance(String language)
	{
		Conjugator existingConjugator = null;

		if (language.equalsIgnoreCase("es"))
			existingConjugator = SpanishConjugator.getInstance();
		else if (language.equalsIgnoreCase("fr"))
			existingConjugator = FrenchConjugator.getInstance();
		else if (language.equalsIgnoreCase("pt"))
			existingConjugator = PortugueseVerbs.getInstance();
		else if (language.equalsIgnoreCase("de"))
			existingConjugator = GermanConjugator.getSharedInstance();
		else
			Log.w("Conjugator", "getInstance(), invalid language: " + language);

		return existingConjugator;
	}

	/**
	* Constructs a block of text to display a conjugation, one line per person.
	* Each call builds in a buffer of its own, so conjugators may run on several threads.
	* If requireText is set, returns null when the result holds no letters.
	*/
	static String buildConjugationText(String descriptors,
		String pronunciation, String stem1, String stem2,
		TreeMap<String, String> individuals, String[] codes,
		String[] pronouns, String[] optionals,
		boolean prons, int alignPronouns,
		boolean plainText, boolean requireText, boolean needDashes)
	{
		// Each comma piece of descriptors is one person's format pattern, with %1$s as stem1 and
		// %2$s as stem2. Piece p uses pronouns[p+alignPronouns], and codes[p] only when
		// individuals is set.
		StringBuilder sb = new StringBuilder(64);

		int pi; // start position of current descriptor piece
		int pe; // the end of the current descriptor, the comma
		String dsub; // the current descriptor piece
		String desc = descriptors;
		String pname;
		String n = null;
		
		int p = 0;
		pi = 0;

		String pName; // separator put in for each '/'

		pe = desc.indexOf(",",pi);

		while (true)
		{
			// Pronoun for this person
			pname = pronouns[p+alignPronouns];
			// In plain text a '/' between alternative forms becomes '|' and no pronoun is added.
			pName = " / ";

			if (pe == -1)
				dsub = desc.substring(pi);
			else
				dsub = desc.substring(pi,pe);


			// Is individualized?
			//
			if (individuals != null)
				n = individuals.get(codes[p]);
			else
				n = null;

			// An individual form replaces the pattern for that person, and an empty one prints
			// "-". A person with a null pronoun and no individual form adds no line unless
			// needDashes is set.
			if (n != null)
			{
				// Individualized and not marked as missing?
				if (n.length() > 0)
				{

					if (!plainText && pname != null && pname.length() > 0)
						if (prons)
							sb.append(pname + " ");
						else
							pName = pname + " / ";

					if (plainText)
						sb.append(n.replace("/", "|"));
					else
						sb.append(n.replace("/", pName));

					if (!plainText && !prons && pname != null && pname.length() > 0)
						sb.append(pname + " ");
				}
				// Missing?
				else
					sb.append("-");
					
				sb.append('\n');
			}
			// Normal
			else if (pname != null)
			{
				// Append the optional ending
				//
				if (!plainText && optionals != null && optionals[p+alignPronouns] != null)
					dsub = dsub + optionals[p+alignPronouns];

				if (!plainText && pname.length() > 0)
					if (prons)
						sb.append(pname + " ");
					else
						pName = pname + " / ";

				if (plainText)
					sb.append(String.format(dsub, stem1, stem2).replace("/", "|"));
				else
					sb.append(String.format(dsub, stem1, stem2).replace("/", pName));

				if (!plainText && !prons && pname.length() > 0)
					sb.append(pname + " ");
					
					
				sb.append('\n');
			}
			else if (needDashes)
				sb.append("-").append('\n');


			if (pe == -1)
				break;

			p++;
			pi = pe + 1;

			pe = desc.indexOf(",",pi);
		} 

		// Returns null if no text
		//
		if (requireText)
		{
			int sz = sb.length();
		
			for (int i=0; i<sz; i++)
			{
				char c = sb.charAt(i);
				// Only characters at or above 'A' count as text, so output made only of "-",
				// spaces and newlines returns null.
				if ((int)c >= 'A')
					return sb.toString();
			}
			return null;
		}
		

		return sb.toString();
	}




}
