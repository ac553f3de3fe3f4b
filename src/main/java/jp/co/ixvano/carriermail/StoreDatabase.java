package jp.co.ixvano.carriermail;

public class StoreDatabase {
    /** Opens the older database file for reading and writing; an SQLiteException when it can't be opened. */
    public static android.database.sqlite.SQLiteDatabase open(java.io.File a0) { return open(a0, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE); }
    /** Opens the older database file with the given SQLiteDatabase open flags. */
    public static android.database.sqlite.SQLiteDatabase open(java.io.File a0, int a1) { return android.database.sqlite.SQLiteDatabase.openDatabase(a0.getPath(), null, a1); }
    /** The mail of the id in the older database (MailDbHelper reads its row). */
    public static jp.co.ixvano.carriermail.MailInfo queryMailInfo(android.database.sqlite.SQLiteDatabase database, long id) { return MailDbHelper.queryMailInfo(database, id); }
    /** The older database's folder records (MailDbHelper reads its folder table). */
    public static jp.co.ixvano.carriermail.CacheInfo[] loadCacheInfo(android.content.Context context, java.io.File file) { return MailDbHelper.queryCacheInfo(context, file); }
    /** The schema version of the older database file, opened with the given flags; a move needs at least CarrierMailStore's MIN_ITEMS. */
    public static int countRecords(java.io.File file, int flags) { return MailDbHelper.readVersion(file, flags); }
    /** The last value the older database recorded (MailDbHelper's query), which the store keeps for the move. */
    public static long readTimestamp(java.io.File file) { return MailDbHelper.queryLastValue(file); }
    public static jp.co.ixvano.carriermail.CacheInfo[] compactRecords(jp.co.ixvano.carriermail.CacheInfo[] a0) { return RecordFilter.normalizeRecords(a0); }
    public static String readSetting(android.content.Context a0, int a1, Object a2) { return null; }
}
