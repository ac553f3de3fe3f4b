/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: the served SQLCipher packages are Android
 * archives whose native library does not load on the JVM. The app only loads the library before opening its
 * stores, which Android's own SQLite (android.database.sqlite), used in its place, does not need.
 */
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {
    public static void loadLibs(Context context) {
    }
}
