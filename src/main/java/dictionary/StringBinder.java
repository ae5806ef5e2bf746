/*
 * Callback interface for binding one string onto a prepared SQLite statement.
 */
package dictionary;

import android.database.sqlite.SQLiteStatement;

public interface StringBinder {
	boolean bind(SQLiteStatement stmt, String aString);
}
