/*
 * Keeps a user's lookup history, bookmarks and notes in one SQLite file, reached through a
 * process-wide DatabaseHelper that each UserDatabase shares. Each public method opens the readable
 * or writable database from that helper and runs one query, delete or insert. insertHistory,
 * insertBookmark and insertNote first delete the matching rows, so a word gets a fresh row with
 * the new timestamp. Imports run inside a transaction with one compiled statement, and a
 * caller-supplied binder decides for each element whether a row is written. Listing and sorting
 * methods flatten rows into strings joined with '|', while exportNotes writes six-string arrays
 * whose order matches the column order of importNotes.
 */
package dictionary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class UserDatabase {
	/**
	 * Singleton helper, so every UserDatabase built in the process uses the same open database.
	 */
	private final DatabaseHelper helper;

	/**
	 * Schema version 2: a new file gets all three tables in onCreate, while a file still at
	 * version 1 only gains Notes in onUpgrade, so its History and Bookmarks tables must already
	 * exist.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {

		private static DatabaseHelper instance;

		private DatabaseHelper(Context context) {
			super(context, "user.db", null, 2);
		}

		/**
		 * Lazily creates the single helper under the class lock, so two threads calling at once
		 * can't build two helpers; the application context is used so the helper holds no
		 * shorter-lived context.
		 */
		public static synchronized DatabaseHelper getInstance(Context context) {
			if (instance == null)
				instance = new DatabaseHelper(context.getApplicationContext());
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("UserDB", "onCreate");
			db.execSQL("CREATE TABLE History (_id INTEGER PRIMARY KEY, word TEXT, timestamp INTEGER)");
			db.execSQL("CREATE TABLE Bookmarks (_id INTEGER PRIMARY KEY, word TEXT, timestamp INTEGER)");
			db.execSQL("CREATE TABLE Notes (_id INTEGER PRIMARY KEY, language TEXT, word TEXT, timestamp INTEGER, content TEXT, anchor TEXT, style TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d("UserDB", "onUpgrade");
			if (oldVersion < 2) {
				db.execSQL("CREATE TABLE Notes (_id INTEGER PRIMARY KEY," +
						" language TEXT, word TEXT, timestamp INTEGER, content TEXT, anchor TEXT, style TEXT)");
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Throwing here makes getReadableDatabase or getWritableDatabase fail for a file at a
			// higher version, rather than opening a schema this class does not know.
			throw new SQLiteDowngradeException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
		}

	}

	public UserDatabase(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Keeps only the maxRows newest rows by timestamp: with 5 rows and maxRows 3, the subquery
	 * keeps the 3 newest _id values and the 2 oldest are deleted. The zero branch deletes
	 * everything, which LIMIT 0 would also do, since NOT IN an empty set matches all rows.
	 */
	public void trimHistory(int maxRows) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (maxRows == 0)
			db.delete("History", null, null);
		else
			db.execSQL("DELETE FROM History WHERE _id NOT IN (SELECT _id FROM History ORDER BY timestamp DESC LIMIT " + maxRows + ")");
	}

	public int clearHistory() {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete("History", null, null);
	}

	/**
	 * LIKE in SQLite ignores ASCII case and treats % and _ in word as wildcards, so more rows than
	 * one exact spelling can be removed; the return value is the count deleted.
	 */
	public int removeBookmark(String word) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete("Bookmarks", "word LIKE ?", new String[] { word });
	}

	/**
	 * VACUUM rebuilds the file to reclaim free pages; an SQLException, such as running it inside
	 * an open transaction, is only logged.
	 */
	public void compactDatabase() {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("VACUUM");
		} catch (SQLException e) {
			Log.d("UserDB", "UserDB.compactDatabase failed", e);
		}
	}

	/**
	 * Counts by stepping a cursor over every row; the same pattern is used by countHistory and
	 * countNotes.
	 */
	public int countBookmarks() {
		int count;
		SQLiteDatabase db = helper.getReadableDatabase();
		try (Cursor cursor = db.rawQuery("SELECT * FROM Bookmarks", null)) {
			count = cursor.getCount();
		}
		return count;
	}

	public int countHistory() {
		int count;
		SQLiteDatabase db = helper.getReadableDatabase();
		try (Cursor cursor = db.rawQuery("SELECT * FROM History", null)) {
			count = cursor.getCount();
		}
		return count;
	}

	/**
	 * Each note becomes a String[6] in the order language, word, timestamp, content, anchor,
	 * style, with the timestamp read as text. importNotes binds the same column order, so the two
	 * must change together. An empty table gives an empty JSONArray.
	 */
	public JSONArray exportNotes() {
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<String[]> list = new ArrayList<String[]>();
		try (Cursor cursor = db.rawQuery("SELECT * FROM Notes", null)) {
			int languageColumn = cursor.getColumnIndex("language");
			int wordColumn = cursor.getColumnIndex("word");
			int timestampColumn = cursor.getColumnIndex("timestamp");
			int contentColumn = cursor.getColumnIndex("content");
			int anchorColumn = cursor.getColumnIndex("anchor");
			int styleColumn = cursor.getColumnIndex("style");
			if (cursor.moveToFirst())
				do {
					String[] note = new String[6];
					note[0] = cursor.getString(languageColumn);
					note[1] = cursor.getString(wordColumn);
					note[2] = cursor.getString(timestampColumn);
					note[3] = cursor.getString(contentColumn);
					note[4] = cursor.getString(anchorColumn);
					note[5] = cursor.getString(styleColumn);
					list.add(note);
				} while (cursor.moveToNext());
		}
		return new JSONArray(list);
	}

	public int countNotes() {
		int count;
		SQLiteDatabase db = helper.getReadableDatabase();
		try (Cursor cursor = db.rawQuery("SELECT * FROM Notes", null)) {
			count = cursor.getCount();
		}
		return count;
	}

	public int getDatabaseVersion() {
		SQLiteDatabase db = helper.getReadableDatabase();
		return db.getVersion();
	}

	public boolean isIntegrityOk() {
		SQLiteDatabase db = helper.getReadableDatabase();
		return db.isDatabaseIntegrityOk();
	}

	/**
	 * Deleting earlier matches first means looking a word up again moves it to the new timestamp
	 * instead of adding a second row. If the delete fails with SQLiteFullException, it is logged
	 * and the insert still runs. The result is the new row id, or -1 if the insert fails.
	 */
	public long insertHistory(String word, long timestamp) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete("History", "word LIKE ?", new String[] { word });
		} catch (SQLiteFullException e) {
			Log.d("UserDB", "UserDB.insertHistory db.delete failed", e);
		}
		ContentValues values = new ContentValues();
		values.put("word", word);
		values.put("timestamp", timestamp);
		return db.insertWithOnConflict("History", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public int clearNotes() {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete("Notes", null, null);
	}

	public int clearBookmarks() {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete("Bookmarks", null, null);
	}

	public int removeHistory(String word) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete("History", "word LIKE ?", new String[] { word });
	}

	/**
	 * Language must match exactly, while the word is compared case-insensitively through UPPER.
	 * Only the first matching row's content is returned; no row, or a file that cannot be opened,
	 * gives null.
	 */
	public String getNote(String language, String word) {
		String note = null;
		try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM Notes WHERE language = ? AND UPPER(word) = UPPER(?)", new String[] { language, word })) {
			if (cursor.moveToFirst()) {
				note = cursor.getString(cursor.getColumnIndex("content"));
			}
		} catch (SQLiteCantOpenDatabaseException e) {
			Log.d("UserDB", "getNote", e);
		}
		return note;
	}

	/**
	 * Same delete-then-insert pattern as insertHistory, keeping one bookmark row per LIKE-matched
	 * word.
	 */
	public long insertBookmark(String word, long timestamp) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete("Bookmarks", "word LIKE ?", new String[] { word });
		} catch (SQLiteFullException e) {
			Log.d("UserDB", "UserDB.insertBookmark db.delete failed", e);
		}
		ContentValues values = new ContentValues();
		values.put("word", word);
		values.put("timestamp", timestamp);
		return db.insertWithOnConflict("Bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The binder fills the two parameters from each array string and returns false to skip it.
	 * Imported rows are not deduplicated against existing ones. If getString or execute throws,
	 * finally ends the transaction without setTransactionSuccessful, so no row of the import is
	 * kept. Bindings are cleared after each insert so values don't carry into the next row.
	 */
	public void importHistory(JSONArray array, StringBinder callback) throws JSONException {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		SQLiteStatement statement = db.compileStatement("INSERT INTO History (word, timestamp) VALUES (?, ?)");
		try {
			for (int i = 0; i < array.length(); ++i) {
				if (callback.bind(statement, array.getString(i))) {
					statement.execute();
					statement.clearBindings();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			statement.close();
			db.endTransaction();
		}
	}

	/**
	 * Same transactional import as importHistory, writing into Bookmarks instead.
	 */
	public void importBookmarks(JSONArray array, StringBinder callback) throws JSONException {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		SQLiteStatement statement = db.compileStatement("INSERT INTO Bookmarks (word, timestamp) VALUES (?, ?)");
		try {
			for (int i = 0; i < array.length(); ++i) {
				if (callback.bind(statement, array.getString(i))) {
					statement.execute();
					statement.clearBindings();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			statement.close();
			db.endTransaction();
		}
	}

	/**
	 * Uses '=', so the match is case-sensitive, unlike the LIKE used by insertHistory and
	 * removeHistory.
	 */
	public boolean historyContains(String word) {
		SQLiteDatabase db = helper.getReadableDatabase();
		try (Cursor cursor = db.rawQuery("SELECT * FROM History WHERE word = ?", new String[] { word })) {
			return cursor.moveToFirst();
		}
	}

	/**
	 * Exact, case-sensitive match as in historyContains; a file that cannot be opened is logged
	 * and reported as not bookmarked.
	 */
	public boolean isBookmarked(String word) {
		try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM Bookmarks WHERE word = ?", new String[] { word })) {
			return cursor.moveToFirst();
		} catch (SQLiteCantOpenDatabaseException e) {
			Log.d("UserDB", "getNote", e);
		}
		return false;
	}

	/**
	 * Newest first; with timestamps each entry is "word|timestamp", for example "cat|42",
	 * otherwise just the word.
	 */
	public ArrayList<String> listHistory(boolean timestamps) {
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<String> list = new ArrayList<String>();
		try (Cursor cursor = db.rawQuery("SELECT * FROM History ORDER BY timestamp DESC", null)) {
			int wordColumn = cursor.getColumnIndex("word");
			int timestampColumn = cursor.getColumnIndex("timestamp");
			if (cursor.moveToFirst())
				do {
					if (timestamps)
						list.add(cursor.getString(wordColumn) + '|' + cursor.getString(timestampColumn));
					else
						list.add(cursor.getString(wordColumn));
				} while (cursor.moveToNext());
		}
		return list;
	}

	/**
	 * No ORDER BY here, so entries come in whatever order SQLite returns the rows.
	 */
	public ArrayList<String> listBookmarks(boolean timestamps) {
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<String> list = new ArrayList<String>();
		try (Cursor cursor = db.rawQuery("SELECT * FROM Bookmarks", null)) {
			int wordColumn = cursor.getColumnIndex("word");
			int timestampColumn = cursor.getColumnIndex("timestamp");
			if (cursor.moveToFirst())
				do {
					if (timestamps)
						list.add(cursor.getString(wordColumn) + '|' + cursor.getString(timestampColumn));
					else
						list.add(cursor.getString(wordColumn));
				} while (cursor.moveToNext());
		}
		return list;
	}

	/**
	 * Uses the same language and case-insensitive word rule as getNote and insertNote.
	 */
	public int removeNote(String language, String word) {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete("Notes", "language = ? AND UPPER(word) = UPPER(?)", new String[] { language, word });
	}

	/**
	 * Entries are "language|word|timestamp" without the note content, sorted with the caller's
	 * comparator; an empty table yields an empty array.
	 */
	public String[] getSortedNotes(Comparator<String> cmp) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<String> list = new ArrayList<String>();
		try (Cursor cursor = db.rawQuery("SELECT * FROM Notes", null)) {
			int languageColumn = cursor.getColumnIndex("language");
			int wordColumn = cursor.getColumnIndex("word");
			int timestampColumn = cursor.getColumnIndex("timestamp");
			if (cursor.moveToFirst())
				do {
					list.add(cursor.getString(languageColumn) + '|' + cursor.getString(wordColumn) + '|' + cursor.getString(timestampColumn));
				} while (cursor.moveToNext());
			String[] notes = list.toArray(new String[0]);
			Arrays.sort(notes, cmp);
			return notes;
		}
	}

	/**
	 * Entries are "word|timestamp", sorted with the caller's comparator.
	 */
	public String[] getSortedBookmarks(Comparator<String> cmp) {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<String> list = new ArrayList<String>();
		try (Cursor cursor = db.rawQuery("SELECT * FROM Bookmarks", null)) {
			int wordColumn = cursor.getColumnIndex("word");
			int timestampColumn = cursor.getColumnIndex("timestamp");
			if (cursor.moveToFirst())
				do {
					list.add(cursor.getString(wordColumn) + '|' + cursor.getString(timestampColumn));
				} while (cursor.moveToNext());
			String[] bookmarks = list.toArray(new String[0]);
			Arrays.sort(bookmarks, cmp);
			return bookmarks;
		}
	}

	/**
	 * Deleting by language and case-insensitive word first leaves one note per pair after this
	 * call. A failed delete is logged and the insert still runs, so a duplicate can remain.
	 * importNotes does no such delete.
	 */
	public long insertNote(String language, String word, String content, String anchor, String style, long timestamp) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete("Notes", "language = ? AND UPPER(word) = UPPER(?)", new String[] { language, word });
		} catch (SQLiteFullException e) {
			Log.d("UserDB", "UserDB.insertNote db.delete failed", e);
		}
		ContentValues values = new ContentValues();
		values.put("language", language);
		values.put("word", word);
		values.put("timestamp", timestamp);
		values.put("content", content);
		values.put("anchor", anchor);
		values.put("style", style);
		return db.insertWithOnConflict("Notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * optJSONArray returns null for an element that is not an array, so the binder may receive
	 * null. Unlike the other imports, this one declares no JSONException. A throw from the binder
	 * or execute still rolls back the whole import.
	 */
	public void importNotes(JSONArray array, JsonArrayBinder callback) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		SQLiteStatement statement = db.compileStatement("INSERT INTO Notes (language, word, timestamp, content, anchor, style) VALUES (?, ?, ?, ?, ?, ?)");
		try {
			for (int i = 0; i < array.length(); ++i) {
				if (callback.bind(statement, array.optJSONArray(i))) {
					statement.execute();
					statement.clearBindings();
				}
			}
			db.setTransactionSuccessful();
		} finally {
			statement.close();
			db.endTransaction();
		}
	}

	public boolean hasNote(String language, String word) {
		SQLiteDatabase db = helper.getReadableDatabase();
		try (Cursor cursor = db.rawQuery("SELECT * FROM Notes WHERE language = ? AND UPPER(word) = UPPER(?)", new String[] { language, word })) {
			return cursor.moveToFirst();
		}
	}

	/**
	 * The number of notes kept for a word, or null when it has none.
	 */
	public String getNoteCount(String language, String word) {
		SQLiteDatabase db = helper.getReadableDatabase();
		try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Notes WHERE language = ? AND UPPER(word) = UPPER(?)", new String[] { language, word })) {
			cursor.moveToFirst();
			// COUNT(*) always yields exactly one row, so moveToFirst needs no check; for example,
			// two matching notes give "2", and zero gives null.
			return cursor.getInt(0) == 0 ? null : Integer.toString(cursor.getInt(0));
		}
	}
}
