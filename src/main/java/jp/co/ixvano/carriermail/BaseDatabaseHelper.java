package jp.co.ixvano.carriermail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

/** Base of the app's SQLite stores: the column readers and row writers they share. */
public class BaseDatabaseHelper {
    /** The context the store was opened with. */
    protected final Context context;
    /** The name of the store (its database or mailbox name). */
    private final String storeName;

    public BaseDatabaseHelper(Context context, String name) {
        this.context = context;
        this.storeName = name;
    }

    public String getStoreName() {
        return storeName;
    }

    private SQLiteDatabase database;

    /** The store's own database (one file per store name), opened on first use. */
    public synchronized SQLiteDatabase openDatabase() {
        if (database == null) {
            database = context.openOrCreateDatabase(storeName, Context.MODE_PRIVATE, null);
        }
        return database;
    }

    public File getStoreFile(Context context, String directory, String name) {
        return new File(context.getDir(directory, Context.MODE_PRIVATE), name);
    }

    public void logMail(MailDescriptor mail) {
        Log.d(storeName, String.valueOf(mail));
    }

    public void notifyUpdated(String id, int storeType) {
        Log.d(storeName, id + "/" + storeType);
    }

    public void notifyDeleted(String id, int storeType) {
        Log.d(storeName, id + "/" + storeType);
    }

    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    public static Cursor openCursor(SQLiteDatabase db, String table, String[] columns, String selection,
            String[] selectionArgs, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, null, orderBy);
    }

    public static int deleteRows(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public static int removeRows(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public static long longForSql(SQLiteDatabase db, String sql, String[] args) throws StoreException {
        try {
            return DatabaseUtils.longForQuery(db, sql, args);
        } catch (SQLiteException e) {
            throw new StoreException();
        }
    }

    public static String stringForSql(SQLiteDatabase db, String sql, String[] args) throws StoreException {
        try {
            return DatabaseUtils.stringForQuery(db, sql, args);
        } catch (SQLiteException e) {
            throw new StoreException();
        }
    }

    /** Reads one column of the row whose key column holds the given value. */
    public static long selectLong(SQLiteOpenHelper helper, String table, String column, String whereClause, String id)
            throws StoreException {
        Cursor cursor = helper.getReadableDatabase().query(table, new String[] { column }, whereClause,
                new String[] { id }, null, null, null);
        try {
            if (!cursor.moveToFirst()) throw new StoreException();
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }

    public static String selectString(SQLiteOpenHelper helper, String table, String column, String whereClause,
            String id) throws StoreException {
        Cursor cursor = helper.getReadableDatabase().query(table, new String[] { column }, whereClause,
                new String[] { id }, null, null, null);
        try {
            if (!cursor.moveToFirst()) throw new StoreException();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes a row: mode 0 inserts it, any other mode updates the row whose key column (keyColumn = ?) holds id,
     * or inserts it when none does and insertIfMissing is set.
     */
    public static boolean writeValues(SQLiteDatabase db, String table, ContentValues values, String keyColumn,
            String id, boolean insertIfMissing, int mode) {
        if (mode != 0) {
            int updated = db.update(table, values, keyColumn + " = ?", new String[] { id });
            if (updated > 0 || !insertIfMissing) return updated > 0;
        }
        return db.insert(table, null, values) != -1;
    }

    public static boolean writeValues(SQLiteOpenHelper helper, String table, ContentValues values, String keyColumn,
            String id, boolean insertIfMissing, int mode) {
        return writeValues(helper.getWritableDatabase(), table, values, keyColumn, id, insertIfMissing, mode);
    }

    public Object getLock() { return null; }
    public void beginTransaction() {}
    public void markBatchStart() {}
    public boolean isReadOnly() { return false; }
    public int getErrorBits() { return 0; }
    public String findKey(String a0) { return null; }
    public jp.co.ixvano.carriermail.MailFlag[] getFlags(String a0) { return null; }
    public java.util.List<java.lang.String> resolveKeys(java.util.ArrayList<java.lang.String> a0, boolean a1) { return null; }
    public String findKeyAlt(String a0) { return null; }
    public jp.co.ixvano.carriermail.MailFlag[] getFlagsAlt(String a0) { return null; }
    public java.util.List<java.lang.String> resolveKeys(java.util.ArrayList<java.lang.String> a0, boolean a1, boolean a2) { return null; }
    public Object getItem(String a0) { return null; }
    public Object getAccount() { return null; }
    public Object loadFolder(android.database.sqlite.SQLiteDatabase a0, String a1) { return null; }
    public Object queryString(Object a0, String a1, String a2, String a3, String a4) { return null; }
    public Object updateFolder(Object a0, Object a1, Object a2, boolean a3, Object a4) { return null; }
    public Object getContentStore() { return null; }
    public void addListener(jp.co.ixvano.carriermail.FolderEvents.FolderListener a0) {}
    public jp.co.ixvano.carriermail.MailFolder[] listAccounts(jp.co.ixvano.carriermail.MailFolder.MailKey a0) { return null; }
    public void removeListener(jp.co.ixvano.carriermail.FolderEvents.FolderListener a0) {}
    public jp.co.ixvano.carriermail.MailFolder getAccountByRole(jp.co.ixvano.carriermail.MailFolder.FolderId a0) { return null; }
    public String getName() { return getStoreName(); }
    public Object getOptions() { return null; }
    public jp.co.ixvano.carriermail.MailFolder[] queryAccounts(jp.co.ixvano.carriermail.MailFolder.MailQueryOrder a0) { return null; }
    public jp.co.ixvano.carriermail.MailFolder[] filterByRole(jp.co.ixvano.carriermail.MailFolder.FolderId a0, jp.co.ixvano.carriermail.MailFolder[] a1) { return null; }
    public jp.co.ixvano.carriermail.MailFolder getAccountById(String a0) { return null; }
    public static interface MailListener {
        void notifyStatus(int a0, boolean a1);
    }
    public static class MailQuery {
        public String getPrimary() { return null; }
        public String getSecondary() { return null; }
        public boolean isExact() { return false; }
        public boolean isExtended() { return false; }
        public boolean isTyped() { return false; }
        public Object getKind() { return null; }
        public Object getFlags() { return null; }
        public Object getIds() { return null; }
        public Object getStartDate() { return null; }
        public Object getEndDate() { return null; }
        public static class Kind {
        }
    }
    /** An attachment handed to a send: its content as a stream, or the id of a file the server already holds. */
    public static class UploadPart {
        private final String name;
        private final java.io.InputStream stream;
        private final String fileId;
        private final String contentType;
        private final String sourceUrl;
        private final long size;
        private UploadPart(Builder b) {
            name = b.name; stream = b.stream; fileId = b.fileId; contentType = b.contentType; sourceUrl = b.sourceUrl; size = b.size;
        }
        public static class Builder {
            private String name;
            private java.io.InputStream stream;
            private String fileId;
            private String contentType;
            private String sourceUrl;
            private long size;
            public void setName(String name) { this.name = name; }
            public void setStream(java.io.InputStream stream) { this.stream = stream; }
            public void setFileId(String fileId) { this.fileId = fileId; }
            public void setContentType(String contentType) { this.contentType = contentType; }
            public void setSourceUrl(String sourceUrl) { this.sourceUrl = sourceUrl; }
            public void setSize(long size) { this.size = size; }
            /** The part; refused when it has neither content nor a file id to send. */
            public UploadPart build() throws MailException10 {
                if (stream == null && (fileId == null || fileId.isEmpty())) {
                    throw new MailException10(name);
                }
                return new UploadPart(this);
            }
        }
    }
}
