package jp.co.ixvano.carriermail;

public class StoreDatabase {
    /** Opens the older database file for reading and writing; an SQLiteException when it can't be opened. */
    public static android.database.sqlite.SQLiteDatabase open(java.io.File a0) { return open(a0, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE); }
    /** Opens the older database file with the given SQLiteDatabase open flags. */
    public static android.database.sqlite.SQLiteDatabase open(java.io.File a0, int a1) { return android.database.sqlite.SQLiteDatabase.openDatabase(a0.getPath(), null, a1); }
    public static jp.co.ixvano.carriermail.MailInfo queryMailInfo(android.database.sqlite.SQLiteDatabase a0, long a1) { return null; }
    public static jp.co.ixvano.carriermail.CacheInfo[] loadCacheInfo(android.content.Context a0, java.io.File a1) { return null; }
    public static int countRecords(java.io.File a0, int a1) { return 0; }
    public static long readTimestamp(java.io.File a0) { return 0; }
    public static jp.co.ixvano.carriermail.CacheInfo[] compactRecords(jp.co.ixvano.carriermail.CacheInfo[] a0) { return RecordFilter.normalizeRecords(a0); }
    public static String readSetting(android.content.Context a0, int a1, Object a2) { return null; }
}
