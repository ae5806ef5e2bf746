/*
 * Holds one dictionary index and the state around it in static fields, and answers lookups against
 * it. loadDictionary runs package and installer checks, then readDictionary decompresses the
 * bundled asset into a JetDictionary and parses its metadata into the language code, timestamp,
 * optional sections, blacklist, special dates, word-of-the-day list and templates. Exact, prefix
 * and similar-word searches either return a PositionIndex or add rows to a MatrixCursor. Entry
 * text is decoded through a five-slot ContentCache and then expanded from a patch table. That
 * table is loaded once from patches.jet using the timestamp and language code read from the
 * metadata, so the dictionary must be read before patches are first loaded.
 */
package dictionary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.MatrixCursor;
import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.CharacterCodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import tools.ErrorReporter;

public final class Dictionary {

	/**
	 * none means nothing has been loaded yet or the last attempt failed, so loadDictionary may try
	 * again.
	 */
	public enum DictStatus { none, loading, loaded }
	/**
	 * Once the status leaves none, loadPatches never runs again, even if it ended in notfound.
	 */
	public enum PatchStatus { none, loading, loaded, notfound	}

	/**
	 * Null until readDictionary succeeds, and set back to null on a read failure; most lookups
	 * check it and return early.
	 */
	static JetDictionary index;
	private static DictionaryData patchTable = new DictionaryData();
	/**
	 * Created only after the header is read successfully; appendEntry and decodeWord-based content
	 * reads depend on it.
	 */
	private static ContentCache contentCache = null;

	/**
	 * Holds 110 until a load attempt runs, then the code of the last failure point, or 0 after a
	 * successful read.
	 */
	public static int errorCode = 110;
	private static DictStatus dictStatus = DictStatus.none;
	private static PatchStatus patchStatus = PatchStatus.none;
	private static boolean censorEnabled;
	/**
	 * Parsed from the metadata and passed to patchTable.load; it stays 0 if patches load before
	 * the dictionary.
	 */
	private static int timestamp;
	private static String langCode = "";
	/**
	 * Comma-split list from the optionals metadata line, passed to every formatWikiText call.
	 */
	public static String[] optionals = null;
	private static String blacklist = null;
	/**
	 * Stored with a leading "|" so that findSpecialDate's "|day-month:" pattern also matches the
	 * first entry.
	 */
	private static String specialDates = null;
	private static String wotds = null;
	/**
	 * Maps a template name written as "{{name}}" to the text that follows it on the same metadata
	 * line.
	 */
	private static final HashMap<String, String> templates = new HashMap<>();
	public static long loadTimeMs = -1L;
	/**
	 * A prefix that produced no rows; addPrefixMatches skips any later word that extends it.
	 */
	private static String lastMissedPrefix = null;

	public static DictStatus getDictStatus() { return dictStatus; }
	public static PatchStatus getPatchStatus() { return patchStatus; }

	/**
	 * Passes null as the cursor with a limit of 1, so the result is the position of a single best
	 * match rather than cursor rows.
	 */
	public static PositionIndex lookup(String word) {
		if (index == null) return null;
		if (word == null || word.length() == 0) return null;
		return index.lookupToCursor(null, word, 1);
	}

	public static int getWordCount() { return (index == null)? 0 : index.wordCount; }
	public static int getIndexCount() { return (index == null)? 0 : index.getResetCount(); }
	public static int getIndexSize() { return (index == null)? 0 : index.entryCount; }
	/**
	 * Walks the whole reverse (redirect) data on every call instead of using a stored count, which
	 * is why appendStats times it.
	 */
	public static int getRedirectCount() { return (index == null)? 0 : PositionIndex.countEntries(index.reverseData, true, JetDictionary.textCodec); }

	public static int getPatchResult() {
		// Returns 0 when the patch table reports loaded and 2 in every other case, including when
		// loading was never attempted.
		return (patchTable.isLoaded()) ? 0 : 2;
	}

	public static boolean isReady() {
		return (index == null || !index.isOpen()) ? false : true;
	}

	/**
	 * Starts a reader at position 0 and steps through every entry until advance returns false,
	 * keeping the headwords that contain a space.
	 */
	public static String[] getMultiWordEntries() {
		if (index.wordCount > 0) {
			ArrayList<String> array = new ArrayList<>();
			PositionIndex read = new PositionIndex(0, index.textData, false);
			do {
				String key = read.readString(index.textData, false, JetDictionary.textCodec).toString();
				if (key.contains(" ")) {
					array.add(key);
				}
			} while (read.advance(index.textData, false));
			return array.toArray(new String[0]);
		} else {
			return new String[0];
		}
	}

	public static char[] getWordChars() {
		if (index == null) return null;
		return PositionIndex.decodeChars(index.textData, false, JetDictionary.textCodec);
	}

	/**
	 * Returns the current status without work if a load is already running or done. Each failed
	 * check sets a distinct errorCode and resets the status to none; it throws only when the
	 * system reports an installer for the language pack, and otherwise returns null.
	 */
	public static DictStatus loadDictionary(Context context, String dbName) throws IOException  {
		if (dictStatus != DictStatus.none) return dictStatus;
		dictStatus = DictStatus.loading;
		// The asset name without its extension must hash to one fixed value, or the load fails
		// with code 115.
		if (dbName.substring(0, dbName.lastIndexOf('.')).hashCode() == -2117927180) {
			String installerPackageName = context.getPackageManager().getInstallerPackageName("wellefen.pack.lang.de_DE");
			// Passing any one of three conditions is enough: an installer name containing a fixed
			// substring, an SDK level of N or higher, or a true result from isTrustedPackage.
			if ((installerPackageName != null && installerPackageName.contains("amazon")) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || isTrustedPackage(context, "wellefen.pack.lang.de_DE")) {
				try {
					PackageInfo packageInfo = context.getPackageManager().getPackageInfo("wellefen.pack.lang.de_DE", 4102);
					// Every broadcast receiver declared by the pack must have a class name that
					// begins with the pack name; the first one that does not stops the load with
					// code 116.
					if (packageInfo.receivers != null) {
						for (ActivityInfo activityInfo : packageInfo.receivers) {
							if (!activityInfo.name.startsWith("wellefen.pack.lang.de_DE")) {
								errorCode = 116;
								dictStatus = DictStatus.none;
								if (installerPackageName != null) {
									throw new IOException("Dictionary constructor failed, receiver: " + activityInfo.name);
								}
								return null;
							}
						}
					}
				} catch (PackageManager.NameNotFoundException e) { }
				// A missing pack package is ignored here, so readDictionary still runs.
				return readDictionary(context);
			}
			errorCode = 120;
			dictStatus = DictStatus.none;
			if (installerPackageName != null) {
				throw new IOException("Dictionary constructor failed, bad apk signature from: " + installerPackageName);
			}
			return null;
		} else {
			errorCode = 115;
			dictStatus = DictStatus.none;
			if (context.getPackageManager().getInstallerPackageName("wellefen.pack.lang.de_DE") != null) {
				throw new IOException("Dictionary constructor failed: wellefen.pack.lang.de_DE");
			}
			return null;
		}
	}

	/**
	 * Opens pdict6i.jet, reads its header and parses the metadata: the part of loadDictionary
	 * that follows its checks.
	 */
	static DictStatus readDictionary(Context context) throws IOException {
		// Set again because readDictionary can also be called directly, without going through
		// loadDictionary.
		dictStatus = DictStatus.loading;
		try (InputStream input = context.getAssets().open("pdict6i.jet")) {
			Runtime runtime = Runtime.getRuntime();
			long memoryBefore = runtime.totalMemory();
			long startTime = System.currentTimeMillis();
			// The asset is gzip-compressed; readHeader reads the decompressed stream through a
			// DataInputStream with an 8 KB buffer.
			DataInputStream dataInputStream = new DataInputStream(new GZIPInputStream(input, 8192));
			index = new JetDictionary();
			errorCode = 111;
			index.readHeader(dataInputStream);
			dataInputStream.close();
			Log.i("dictionary.Dictionary", "dict size:" + index.getWordCount());
			loadTimeMs = System.currentTimeMillis() - startTime;
			// The memory figure is the growth in the runtime's total heap during loading, not the
			// exact size of the index.
			Log.i("dictionary.Dictionary", "time to unserialize pdict6i: " + loadTimeMs + " ms, required memory: " + (runtime.totalMemory() - memoryBefore));
			dictStatus = DictStatus.loaded;
			contentCache = new ContentCache();
			errorCode = 0;
			if (index.metadata != null) {
				for (int i = 0; i < index.metadata.length; i++) {
					int templateStart = index.metadata[i].indexOf("{{");
					// Only a "{{" at position 0 marks a template line; any other line is parsed as
					// "name:value".
					if (templateStart == 0) {
						// For "{{name}}body" this gives key "{{name}}" and value "body".
						// If no "}}" is present, templateEnd is 1.
						int templateEnd = index.metadata[i].indexOf("}}") + 2;
						templates.put(index.metadata[i].substring(0, templateEnd), index.metadata[i].substring(templateEnd));
					} else {
						int colon = index.metadata[i].indexOf(":");
						if (colon != -1) {
							int key;
							String name = index.metadata[i].substring(0, colon);
							// The name before the first colon is mapped to a small key number, and
							// the second switch stores the trimmed text after that colon into the
							// matching field. Unknown names are ignored.
							switch (name) {
								case "langcode":
									key = 0;
									break;
								case "timestamp":
									key = 1;
									break;
								case "optionals":
									key = 2;
									break;
								case "blacklist":
									key = 3;
									break;
								case "specialdates":
									key = 4;
									break;
								case "wotds":
									key = 5;
									break;
								case "ignoreaccent":
									key = 6;
									break;
								default:
									key = -1;
									break;
							}
							switch (key) {
								case 0:
									langCode = index.metadata[i].substring(colon + 1).trim();
									break;
								case 1:
									// Parses the text after the 10-character "timestamp:" prefix
									// as an int; text that does not parse throws
									// NumberFormatException, which these catch clauses do not
									// handle.
									timestamp = Integer.parseInt(index.metadata[i].substring(10));
									break;
								case 2:
									optionals = index.metadata[i].substring(colon + 1).trim().split(",");
									break;
								case 3:
									blacklist = index.metadata[i].substring(colon + 1).trim();
									break;
								case 4:
									specialDates = "|" + index.metadata[i].substring(colon + 1).trim();
									break;
								case 5:
									wotds = index.metadata[i].substring(colon + 1).trim();
									break;
								case 6:
									"true".equals(index.metadata[i].substring(colon + 1).trim());
									break;
								default:
									break;
							}
						}
					}
				}
			}
			return dictStatus;
		} catch (IOException e) {
			errorCode = 114;
			index = null;
			throw e;
		} catch (NoSuchAlgorithmException e) {
			errorCode = 118;
			index = null;
			throw new IOException("MD5 algorithm is missing, cannot check signature");
		} finally {
			// The status is still loading only when an exception escaped, so a failed read leaves
			// it at none and permits a retry.
			if (dictStatus == DictStatus.loading) {
				dictStatus = DictStatus.none;
			}
		}
	}

	/**
	 * Returns true on the goldfish or ranchu emulator hardware, when no signatures are reported,
	 * when the package is not installed, or when any signature's hashCode equals one of three
	 * fixed values; it returns false only for an installed package none of whose signatures match.
	 */
	private static boolean isTrustedPackage(Context context, String str) {
		if ("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)) {
			return true;
		}
		try {
			// Flag 64 is PackageManager.GET_SIGNATURES, which fills packageInfo.signatures.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(str, 64);
			if (packageInfo.signatures == null) {
				return true;
			}
			for (Signature signature : packageInfo.signatures) {
				if (signature.hashCode() == 1035663527 || signature.hashCode() == 1217315661 || signature.hashCode() == -520347212) {
					return true;
				}
			}
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	public static StringBuilder getSimilarWords(String word) {
		if (index == null) return null;
		if (word == null || word.length() == 0) return null;
		try {
			// The word is encoded with the same codec as the index text, so it can be compared
			// with the stored bytes; no cursor is given and the limit is 1.
			return PositionIndex.joinMatches(JetDictionary.textCodec.encodeString(word), index.textData, false, null, 1, JetDictionary.textCodec);
		} catch (CharacterCodingException e) {
			Log.d("dictionary.Dictionary", "similarWord: CharacterCodingException");
			return null;
		}
	}

	public static void loadPatches(Context context) {
		// The guard makes this a one-time load per process, whatever its outcome.
		if (patchStatus != PatchStatus.none) return;
		patchStatus = PatchStatus.loading;
		try {
			// The timestamp and langCode passed here come from readDictionary's metadata parsing.
			patchTable.load(context.getAssets().open("patches.jet"), timestamp, langCode);
			patchStatus = PatchStatus.loaded;
		} catch (FileNotFoundException e) {
			patchStatus = PatchStatus.notfound;
		} catch (IOException e) {
			Log.d("Dictionary", "IOException in loadDPB()", e);
			patchStatus = PatchStatus.notfound;
		} catch (NoSuchAlgorithmException e) {
			Log.d("Dictionary", "NoSuchAlgorithmException in loadDPB()", e);
			patchStatus = PatchStatus.notfound;
		} catch (OutOfMemoryError e) {
			Log.d("Dictionary", "OutOfMemoryError in loadDPB()", e);
			patchStatus = PatchStatus.notfound;
		}
	}

	public static void addMatches(MatrixCursor cursor, String word, int max) {
		if (index == null) return;
		if (word == null || word.length() == 0) return;
		index.fillCursor(cursor, word, max);
	}

	public static void addPrefixMatches(MatrixCursor cursor, String word, int max) {
		if (index == null) return;
		if (word == null || word.length() == 0) return;
		// If "ab" matched nothing, "abc" is skipped without a search, because a longer prefix is
		// assumed to match nothing as well.
		if (lastMissedPrefix != null && word.startsWith(lastMissedPrefix)) return;
		index.lookupToCursor(cursor, word, max);

		// accent prefix lookup
		if (cursor.getCount() == 0) {
			if (langCode.equals("fr")) {
				if (word.contains("oe")) {
					index.lookupToCursor(cursor, word.replace("oe", "\u0153"), max);
				}
			} else if (langCode.equals("de")) {
				if (word.contains("ss")) {
					index.lookupToCursor(cursor, word.replace("ss", "\u00DF"), max);
				}
			}
		}
		// A miss is recorded only after both the plain and the accent lookups found nothing.
		if (cursor.getCount() == 0) {
			lastMissedPrefix = word;
		}
	}

	public static PositionIndex getWordAt(int count) {
		return new PositionIndex(count, index.textData, false);
	}

	public static String[] getPatchedWords(Context context) {
		loadPatches(context);

		// The patch keys are entry positions in the index; each one is turned into its headword.
		int[] keys = patchTable.getKeys();
		int num = keys.length;
		String[] result = new String[num];

		for (int cnt = 0; cnt < num; cnt++)
			result[cnt] = PositionIndex.stringAt(keys[cnt], index.textData, false, JetDictionary.textCodec).toString();

		return result;
	}

	static String findSpecialDate(String wotds) {
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH) + 1;
		// For 24 December with specialDates "|1-1:foo|24-12:bar", it searches for "|24-12:", moves
		// to that colon, reads up to the next "|" or the end, and returns "bar".
		int idx = wotds.indexOf("|" + c.get(Calendar.DAY_OF_MONTH) + "-" + month + ":");
		if (idx != -1) {
			idx = wotds.indexOf(':', idx);
			if (idx != -1) {
				int idx2 = wotds.indexOf('|', idx);
				if (idx2 == -1) idx2 = wotds.length();
				return wotds.substring(idx + 1, idx2);
			}
		}
		return null;
	}

	public static void setCensorEnabled(boolean flag) {
		censorEnabled = flag;
	}

	public static PositionIndex lookupWord(String word, Context context) throws CharacterCodingException {
		if (index == null) return null;
		if (word == null || word.length() == 0) return null;

		// "@random@" and "@wotd@" are reserved query strings; any other text is treated as a
		// normal headword.
		if (word.equals("@random@")) {
			ArrayList<String> blackList = new ArrayList<>();
			if (blacklist != null) Collections.addAll(blackList, blacklist.split(","));
			return Dictionary.index.randomWord(blackList);
		} else if (word.equals("@wotd@")) {
			SearchResult positionIndex;
			// word of the day
			if (specialDates != null) {
				String found = findSpecialDate(specialDates);
				if (found != null) {
					positionIndex = index.lookup(found);
					if (positionIndex != null)
						return positionIndex;
				}
			}
			if (wotds != null) {
				int dayOfTheYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
				int start = 0;
				// Skips one comma for each day after the first, so day 3 starts just after the
				// second comma. If there are fewer items than days, indexOf returns -1 and start
				// resets to 0, so the count continues from the start of the list.
				while (--dayOfTheYear > 0)
					start = wotds.indexOf(',', start) + 1;
				int end = wotds.indexOf(',', start);
				String wordOfTheDay = (end != -1) ? wotds.substring(start, end) : wotds.substring(start);
				positionIndex = index.lookup(wordOfTheDay);
				if (positionIndex != null)
					return positionIndex;
			}
			// If neither source yields an entry found in the index, the index chooses a word of
			// the day itself, avoiding blacklisted words.
			ArrayList<String> blackList = new ArrayList<>();
			if (blacklist != null) Collections.addAll(blackList, blacklist.split(","));
			return index.wordOfTheDay(blackList, context.getAssets());

		} else {
			SearchResult positionIndex = index.lookup(word);

			// accent lookup
			if (positionIndex == null) {
				if (langCode.equals("fr")) {
					if (word.contains("oe")) {
						positionIndex = index.lookup(word.replace("oe", "\u0153"));
					}
				} else if (langCode.equals("de")) {
					if (word.contains("ss")) {
						positionIndex = index.lookup(word.replace("ss", "\u00DF"));
					}
				}
			}

			// new attempt for French words with apostrophe
			if (positionIndex == null) {
				int idx = word.indexOf("'");
				// Retries with the text after an apostrophe at index 0 to 2 that is not the last
				// character; for "l'eau" the apostrophe is at 1, so "eau" is looked up.
				if (idx != -1 && idx < 3 && idx < word.length() - 1) {
					positionIndex = index.lookup(word.substring(idx + 1));
				}
			}

			// Loading patches only after a hit keeps misses cheap, and prepares the table before
			// the entry's content is expanded.
			if (positionIndex != null)
				loadPatches(context);

			return positionIndex;
		}
	}

	public static SearchResult getRedirect(String query) {
		if (index == null) return null;
		if (query == null || query.length() == 0) return null;
		try {
			return index.lookupReverse(query);
		} catch (CharacterCodingException e) {
			Log.d("dictionary.Dictionary", "getRedirect: CharacterCodingException");
			return null;
		}
	}

	public static void appendStats(Context context, StringBuilder sb) {
		long time = System.currentTimeMillis();
		int rcount = getRedirectCount();
		sb.append(getWordCount());
		sb.append("<br>Number of redirects: ");
		sb.append(rcount);
		sb.append(" (");
		sb.append(System.currentTimeMillis() - time);
		sb.append(" ms)<br>");

		// Triggers a patch load if none has happened, so the report shows either the loaded counts
		// or the final status.
		loadPatches(context);
		if (patchStatus == Dictionary.PatchStatus.loaded) {
			sb.append("patches:");
			sb.append(patchTable.getEntryCount());
			sb.append(", new items:");
			sb.append(patchTable.getWordCount());
			sb.append("<br>");
		} else {
			sb.append("patchStatus:");
			sb.append(patchStatus);
			sb.append("<br>");
		}
	}

	public static String[] getPatchedWordList(Context context) {
		loadPatches(context);
		return patchTable.getWords();
	}

	/**
	 * Renders an entry made purely from patch text for a word; it returns null when the patch
	 * table has no text for that word.
	 */
	public static StringBuilder getSpecialContent(String word, Context context, boolean offlineMode, String loadingImg, SharedPreferences prefs, boolean forApp, String wiktionaryMsg) {
		String[] disabledItems = null;
		if (prefs != null) {
			String itemsString = prefs.getString("disabled_items", "");
			// The preference holds a "|"-separated list; an empty string leaves disabledItems
			// null.
			if (itemsString.length() > 0) disabledItems = itemsString.split("\\|");
		}

		StringBuilder result = new StringBuilder(128);
		loadPatches(context);
		String patchText = patchTable.lookup(word);
		if (patchText != null) {
			WikiTextRenderer.formatWikiText(result, new StringBuilder(word), new StringBuilder(patchText), langCode, optionals, null, templates, offlineMode, loadingImg, disabledItems, null, forApp, null, null);
			if (wiktionaryMsg != null) {
				result.append("<hr style='clear:both'><small><silence>");
				// wiktionaryMsg is a format string that receives the language code and the word
				// with spaces replaced by underscores.
				result.append(String.format(wiktionaryMsg, langCode, word.replaceAll(" ", "_")));
				result.append("</silence></small><br><br>");
			}
			return result;
		}
		return null;
	}

	public static void appendEntry(StringBuilder result, Context context, PositionIndex positionIndex, boolean addPatches, boolean offlineMode, String loadingImg, SharedPreferences prefs, boolean forApp, String wiktionaryMsg, String[] langLabels, String path) throws IOException {
		String[] disabledItems = null;
		if (prefs != null) {
			String itemsString = prefs.getString("disabled_items", "");
			if (itemsString.length() > 0) disabledItems = itemsString.split("\\|");
		}

		StringBuilder entry = positionIndex.readString(index.textData, false, JetDictionary.textCodec);
		// Censoring replaces the whole output with "censored" only when the headword exactly
		// equals one of the comma-separated blacklist items.
		if (censorEnabled) {
			ArrayList<String> blackList = new ArrayList<>();
			if (blacklist != null) Collections.addAll(blackList, blacklist.split(","));
			if (blacklist != null && blackList.contains(entry.toString())) {
				result.append("censored");
				return;
			}
		}
		// With patches requested, getContent also prefetches the neighbouring entries;
		// fetchContent decodes only this one. Both return a cache slot that a later call may
		// overwrite.
		StringBuilder content = (addPatches) ? contentCache.getContent(positionIndex, context) : contentCache.fetchContent(positionIndex, context);
		WikiTextRenderer.formatWikiText(result, entry, content, langCode, optionals, null, templates, offlineMode, loadingImg, disabledItems, null, forApp, langLabels, path);

		if (wiktionaryMsg != null) {
			result.append("<hr style='clear:both'><small><silence>");
			result.append(String.format(wiktionaryMsg, langCode, entry.toString().replaceAll(" ", "_")));
			result.append("</silence></small><br><br>");
		}
	}

	public static StringBuilder getWordContent(PositionIndex positionIndex) {
		return positionIndex.readString(index.textData, false, JetDictionary.textCodec);
	}

	/**
	 * Decodes and patch-expands up to max consecutive entries from positionIndex, advancing it as
	 * it goes; the output is discarded, so only error detection matters.
	 */
	public static String decodeWord(Context context, PositionIndex positionIndex, int max) throws IOException {
		if (index != null) {
			loadPatches(context);
			StringBuilder sb = new StringBuilder(128);
			do {
				sb.setLength(0);
				int result = index.decodeWord(positionIndex, sb, context.getAssets());
				// The first decode failure ends the walk, and its code is returned in the message.
				if (result != 0) return "getContent error: " + result;
				patchTable.expandEntry(positionIndex.count, sb);
			} while (positionIndex.advance(index.textData, false) && --max > 0);
		}
		// max reaches 0 only when the limit stops the walk, giving null; running out of entries
		// first gives "ok", and so does a null index with a positive max.
		if (max > 0) return "ok";
		return null;
	}

	public static StringBuilder getWordContentById(int id) {
		return PositionIndex.stringAt(id, index.textData, false, JetDictionary.textCodec);
	}

	public static StringBuilder getSimilarWordsCursor(String word, int max, MatrixCursor cursor) {
		// A null index gives an empty builder, while an empty word gives null, so callers see
		// these two cases differently.
		if (index == null) return new StringBuilder();
		if (word == null || word.length() == 0) return null;
		try {
			return PositionIndex.joinMatches(JetDictionary.textCodec.encodeString(word), index.textData, false, cursor, max, JetDictionary.textCodec);
		} catch (CharacterCodingException e) {
			Log.d("dictionary.Dictionary", "similarWords: CharacterCodingException");
			return null;
		}
	}

	/**
	 * A fixed five-slot cache of decoded entry text keyed by entry position, where -1 marks an
	 * empty slot; the hit and miss counters are only incremented.
	 */
	static class ContentCache {

		/**
		 * Checks the slots for a match, then fills the first empty slot or, if none is empty, the
		 * slot with the highest position.
		 */
		public StringBuilder fetchContent(PositionIndex positionIndex, Context context) throws IOException {
			int key = positionIndex.count;
			// is it in the array?
			for (int i=0; i<size; i++) {
				if (keys[i] == key) {
					++hits;
					return values[i];
				}
			}
			++misses;

			int slot = -1;

			// first unused slot
			for (int i = 0; i < size; i++) {
				if (keys[i] < 0) {
					slot = i;
					break;
				}
			}
			if (slot == -1) {
				// slot with the highest key
				slot = 0;
				for (int i = 1; i < size; i++) {
					if (keys[i] > keys[slot]) {
						slot = i;
					}
				}
			}

			values[slot].setLength(0);
			int result = index.decodeWord(positionIndex, values[slot], context.getAssets());
			// The key is stored even when decoding fails, so the error text stays cached and later
			// requests return it without decoding again.
			keys[slot] = positionIndex.count;
			if (result != 0) {
				Log.i("dictionary.Dictionary", "getContent error code: " + result);
				ErrorReporter.reportMessage(context, "wellefen.pack.lang.de_DE-4.2", "getContent error code:" + result, true, ContentCache.class.getName());
			} else {
				loadPatches(context);
				patchTable.expandEntry(keys[slot], values[slot]);
			}

			return values[slot];
		}

		/**
		 * On a miss, it decodes the requested entry and also the entries just before and after it,
		 * so stepping to a neighbour is served from the cache.
		 */
		public StringBuilder getContent(PositionIndex positionIndex, Context context) throws IOException {
			int key = positionIndex.count;

			// is it in the array?
			for (int i=0; i<size; i++) {
				if (keys[i] == key) {
					++hits;
					return values[i];
				}
			}

			++misses;

			// fill slots for key-1, key and key+1

			// check neighbours
			int needed = 3;
			// needed starts at 3 and drops by one for each neighbour already cached; empty counts
			// the free slots.
			boolean havePrev = false;
			boolean haveNext = false;
			int empty = 0;
			for (int i=0; i<size; i++) {
				if (keys[i] == key - 1) { --needed; havePrev = true; }
				else if (keys[i] == key + 1) { --needed; haveNext = true; }
				else if (keys[i] < 0) { ++empty; }
			}

			loadPatches(context);

			// replace "old" ones, away from the keys
			for (int i=0; needed > empty; i++) {
				if (keys[i] >= 0 && Math.abs(keys[i] - key) > 2) {
					keys[i] = -1;
					++empty;
				}
			}

			StringBuilder next = null;

			// key-1
			if (!havePrev && key > 0) {
				for (int i = 0; i < size; i++) {
					if (keys[i] < 0) {
						values[i].setLength(0);
						// On failure the key stays -1, so the slot is still free and the requested
						// entry can reuse it.
						int result = index.decodeWord(new PositionIndex(key - 1, index.textData, false), values[i], context.getAssets());
						if (result == 0) {
							keys[i] = key - 1;
							patchTable.expandEntry(keys[i], values[i]);
						} else {
							Log.i("dictionary.Dictionary", "getContent error code: " + result);
							ErrorReporter.reportMessage(context, "wellefen.pack.lang.de_DE-4.2", "getContent error code:" + result, true, ContentCache.class.getName());
						}
						break;
					}
				}
			}

			// key
			for (int i=0; i<size; i++) {
				if (keys[i] < 0) {
					values[i].setLength(0);
					int result = index.decodeWord(positionIndex, values[i], context.getAssets());
					// As in fetchContent, the key is kept on failure too, so key+1 takes another slot.
					keys[i] = key;
					if (result == 0) {
						patchTable.expandEntry(keys[i], values[i]);
					} else {
						Log.i("dictionary.Dictionary", "getContent error code: " + result);
						ErrorReporter.reportMessage(context, "wellefen.pack.lang.de_DE-4.2", "getContent error code:" + result, true, ContentCache.class.getName());
					}
					// Only the requested entry's buffer is returned; the neighbours remain in the
					// cache.
					next = values[i];
					break;
				}
			}

			// key+1
			if (!haveNext && key < index.wordCount-1) {
				for (int i = 0; i < size; i++) {
					if (keys[i] < 0) {
						values[i].setLength(0);
						int result = index.decodeWord(new PositionIndex(key + 1, index.textData, false), values[i], context.getAssets());
						if (result == 0) {
							keys[i] = key + 1;
							patchTable.expandEntry(keys[i], values[i]);
						} else {
							Log.i("dictionary.Dictionary", "getContent error code: " + result);
							ErrorReporter.reportMessage(context, "wellefen.pack.lang.de_DE-4.2", "getContent error code:" + result, true, ContentCache.class.getName());
						}
						break;
					}
				}
			}

			return next;
		}

		final int size = 5;

		public ContentCache() {
			for (int i = 0; i < size; i++) {
				keys[i] = -1;
				values[i] = new StringBuilder(128);
			}
		}

		/**
		 * keys and values are parallel arrays, and the StringBuilders are reused through
		 * setLength(0) instead of being replaced.
		 */
		final int[] keys = new int[size];
		final StringBuilder[] values = new StringBuilder[size];
		public int hits, misses;
	}
}
