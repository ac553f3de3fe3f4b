package jp.co.ixvano.carriermail;

public class StoreDatabase {
    public static android.database.sqlite.SQLiteDatabase open(java.io.File a0) { return null; }
    public static android.database.sqlite.SQLiteDatabase open(java.io.File a0, int a1) { return null; }
    public static jp.co.ixvano.carriermail.MailInfo queryMailInfo(android.database.sqlite.SQLiteDatabase a0, long a1) { return null; }
    public static jp.co.ixvano.carriermail.CacheInfo[] loadCacheInfo(android.content.Context a0, java.io.File a1) { return null; }
    public static int countRecords(java.io.File a0, int a1) { return 0; }
    public static long readTimestamp(java.io.File a0) { return 0; }
    public static jp.co.ixvano.carriermail.CacheInfo[] compactRecords(jp.co.ixvano.carriermail.CacheInfo[] a0) { return null; }
    public static String readSetting(android.content.Context a0, int a1, Object a2) { return null; }
}
