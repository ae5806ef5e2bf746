/*
 * Unchecked SQLite exception subtype that only passes its message on to SQLiteException.
 */
package dictionary;

import android.database.sqlite.SQLiteException;

@SuppressWarnings("serial")
public final class SQLiteDowngradeException extends SQLiteException {
	public SQLiteDowngradeException(String error) {
		super(error);
	}
}
