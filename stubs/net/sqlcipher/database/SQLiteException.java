/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (see SQLiteDatabase in this folder):
 * the error an encrypted store reports, beside Android's own SQLiteException.
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {
}
