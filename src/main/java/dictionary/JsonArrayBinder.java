/*
 * Callback interface for binding a JSON array onto a prepared SQLite statement.
 */
package dictionary;

import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;

public interface JsonArrayBinder {
	boolean bind(SQLiteStatement stmt, JSONArray arr);
}
