/*
 * Persists mail attachment rows and file rows in one SQLite database, reached through a single
 * shared instance that getInstance creates lazily. saveParts writes one row per attachment inside
 * a transaction, and the query methods rebuild attachment objects from those rows, choosing the
 * object type by the stored delivery kind. The delete methods and saveFileInfo change rows by tag
 * or path, each in its own transaction, and file rows can be listed as name and size pairs. Every
 * public instance method is synchronized on the store, and many swallow StoreException2 and return
 * null, false or an empty result instead of throwing.
 */
package jp.co.ixvano.carriermail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Part保存ストア（Part）
 * 
 */
public class MailPartStore {
    private static final String TAG_COLUMN = "tag";
    private static final String URI_COLUMN = "uri";
    /**
     * Shared store, set by the first getInstance call and checked by deleteDatabase, which refuses
     * to run once it exists.
     */
    private static MailPartStore instance = null;

    private static final boolean DEBUG = false;
    private static final DcmPrettyLog LOG;
    static {
        // The logger is looked up once at class load; if the lookup throws StoreException2 the
        // field is left null.
        DcmPrettyLog log = null;
        try {
            log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(1711,
                    ""));
        } catch (StoreException2 e1) {
            log = null;
        }
        LOG = log;
    }
    /**
     * クラスをインスタンス化しないでこのメソッドでインスタンス化する
     * 
     * @param context
     *            アプリケーションのコンテキスト
     * @return MailPartStoreクラスのインスタンス
     */
    public static MailPartStore getInstance(Context context) {
        // Created on the first call with the context passed then; later calls return the same
        // object and ignore their context argument.
        if (instance == null) {
            instance = new MailPartStore(context);
        }
        return instance;
    }

    /**
     * データベースを削除する。インスタンス生成後に呼ばれた場合は例外を投げる
     */
    public static void deleteDatabase() {
        try {
            // The database may only be removed before getInstance has created the store; after
            // that this throws a RuntimeException, which the catch below does not swallow because
            // it is not a StoreException2.
            if (instance != null) {
                throw new RuntimeException(StringDecoder.lastIndexOf(1575, ""));
            }
            // Uses the application context rather than one passed in, so it works before any store
            // exists.
            AppContext.getContext().deleteDatabase(StringDecoder.lastIndexOf(-84, ""));
        } catch (StoreException2 e) {
            /* Ignore */
        }
    }

    /**
     * Opens the database lazily; every read and write goes through its readable or writable
     * handle.
     */
    private DatabaseHelper helper;

    /** Part ストアのデータベースバージョン */
    private static final int DB_VERSION = 0x0001;
    /** ストレージとして使うデータベースヘルパークラス */
    protected class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * DatabaseHelperクラスのコンストラクタ
         * 
         * @param context
         *            アプリケーションのコンテキスト
         */
        public DatabaseHelper(Context context) {
            // Passes the database name and version 1; SQLiteOpenHelper calls onCreate the first
            // time the file is opened and onUpgrade when the version rises.
            super(context, StringResolver.valueOf("", 5), null, DB_VERSION);
        }

        /**
         * SQLITEデータベースの初回作成時に1度呼ばれる
         * 
         * @param db
         *            DB
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // The three schema statements run in order; if one throws StoreException2, the ones
            // after it are skipped and the error is dropped.
            try {
                db.execSQL(StringResolver.valueOf("", 88));
                db.execSQL(StringResolver.valueOf("", 4));
                db.execSQL(StringResolver.valueOf("", 3));
            } catch (StoreException2 e) {
                /* Ignore */
            }
        }

        /**
         * SQLITEデータベースのテーブル構造が変わったときに呼ばれる コールバック（未実装）
         * 
         * @param db
         *            DB
         * @param oldVersion
         *            旧バージョン
         * @param newVersion
         *            新バージョン
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            /* DO_NOTHING */
        }

    }

    private MailPartStore(Context context) {
        // Only getInstance calls this, so all callers share one helper.
        this.helper = new DatabaseHelper(context);
    }

    /**
     * saveParts 指定されたオーナーに所属するPartを保存する
     * 
     * @param owner
     *            保存対象MailId
     * @param parts
     *            ストレージへ保存するPartリスト
     */
    public synchronized void saveParts(final String owner,
            final Attachment[] parts) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All rows share one transaction, so an SQLException part way through leaves none of them
        // saved.
        db.beginTransaction();
        SQLiteStatement stmt = null;
        try {
            // One compiled statement with seven parameters is reused for every part, with its
            // bindings cleared after each execute.
            stmt = db.compileStatement(StringDecoder.lastIndexOf(-37, ""));
            for (int j = 0; j < parts.length; j++) {
                Attachment p = parts[j];
                String name = p.getName();
                String path = null;
                // Only file attachments contribute a label; every other part stores NULL in the
                // seventh parameter.
                if (p instanceof FileAttachment) {
                    FileAttachment src = (FileAttachment) p;
                    path = src.getLabel();
                }
                // Parameter order is owner, delivery kind name, name, URI, size, last-modified
                // time and label.
                stmt.bindString(1, owner);
                stmt.bindString(2, p.getType().name());
                if (name != null) {
                    stmt.bindString(3, name);
                } else {
                    stmt.bindNull(3);
                }
                stmt.bindString(4, p.getUri().toString());
                stmt.bindLong(5, p.getSize());
                stmt.bindLong(6, p.getLastModified());
                if (path != null) {
                    stmt.bindString(7, path);
                } else {
                    stmt.bindNull(7);
                }
                stmt.execute();
                stmt.clearBindings();
            }
            // Reached only when every part was written; an empty array commits an empty
            // transaction.
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            /* Ignore */
        } finally {
            // The transaction ends before the statement is closed, whether or not it succeeded, so
            // an SQLException rolls everything back and is then dropped.
            db.endTransaction();
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * getPartsByTag 指定されたタグに所属するMailPartを抽出する
     * 
     * @param eid
     *            抽出対象Mailの識別文字列
     * @return 条件に見合ったPartのリスト
     */
    public synchronized List<Attachment> getPartsByTag(final String eid) {
        // Returns an empty list when no row matches, and null only when queryParts throws
        // StoreException2.
        List<Attachment> list = null;
        try {
            list = queryParts(StringDecoder.lastIndexOf(1643, ""),
                    new String[] { eid });
        } catch (StoreException2 e) {
            /* Ignore */
        }
        return list;
    }

    /**
     * getParts 指定されたタグに所属し、指定された種類の状態にあるMailPartを抽出する
     * 
     * @param tag
     *            抽出対象Mailの識別文字列
     * @param kind
     *            抽出対象の状態
     * @return 条件に見合ったPartのリスト
     */
    public synchronized List<Attachment> getParts(final String tag,
            final DeliveryKind kind) {
        List<Attachment> list = null;
        try {
            // Filters on both the tag and the kind's enum name, matching how saveParts stored the
            // kind.
            list = queryParts(StringResolver.valueOf("", 114),
                    new String[] { tag, kind.name() });
        } catch (StoreException2 e) {
            /* Ignore */
        }
        return list;
    }

    /**
     * Runs the query, then turns each row into an attachment. A row whose reading throws any
     * RuntimeException is logged and skipped, so the result holds only the rows that could be
     * rebuilt.
     */
    private final List<Attachment> queryParts(String selection, String[] selectionArgs) {
        List<Attachment> list = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = query(db, StringResolver.valueOf("", 1113),
                null, selection, selectionArgs, null, null);
        list = new ArrayList<Attachment>();
        if (c.moveToFirst()) {
            do {
                try {
                    String kindStr = null;
                    String tag = null;
                    String fileName = null;
                    long lastModified = 0;
                    long size = 0;
                    Attachment mailPart = null;
                    kindStr = getStringColumn(c, StringResolver.valueOf("", 935));
                    // valueOf throws for a null or unknown name, and the catch below turns that
                    // into a skipped row.
                    DeliveryKind kind = DeliveryKind.valueOf(kindStr);
                    fileName = getStringColumn(c, StringResolver.valueOf("", 1081));
                    tag = getStringColumn(c, StringDecoder.lastIndexOf(2601, ""));
                    // The stored URI string is parsed back and its path used as the local file; a
                    // URI with no path makes new File throw, which also skips the row.
                    Uri uri = Uri.parse(tag);
                    size = getLongColumn(c, StringDecoder.lastIndexOf(481, ""));
                    lastModified = getLongColumn(c, StringDecoder.lastIndexOf(24, ""));
                    File file = new File(uri.getPath());
                    boolean fileChanged = false;
                    if (file.exists()) {
                        if (size == file.length()) {
                            if (lastModified != file.lastModified()) {
                                fileChanged = true;
                            }
                        }
                    }
                    // Kind ab rebuilds a labelled FileAttachment from the extra column; every
                    // other kind becomes a FileAttachmentException holding that kind.
                    if (kind == DeliveryKind.ab) {
                        String label = null;
                        label = getStringColumn(c, StringResolver.valueOf("", 215));
                        mailPart = new FileAttachment(label, fileName, file);
                    } else {
                        mailPart = new FileAttachmentException(kind, fileName, file);
                    }
                    list.add(mailPart);
                } catch (RuntimeException ex) {
                    LOG.error(StringDecoder.lastIndexOf(4, "") + ex.toString());
                }
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * deleteByTag 指定されたタグに所属しているMailPartを削除する
     * 
     * @param tag
     *            削除対象Mailの識別文字列
     */
    public synchronized void deleteByTag(final String tag) {
        // A null tag is rejected up front instead of being passed as a selection argument.
        if (tag == null) {
            throw new IllegalArgumentException(
                    StringResolver.valueOf("", 113));
        }
        String selection = StringResolver.valueOf("", 741);
        String[] selectionArgs = new String[] { tag };
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            int count = delete(db, StringDecoder.lastIndexOf(46, ""), selection,
                    selectionArgs);
            // Commits only when at least one row was removed; with zero rows the transaction ends
            // unmarked, which leaves the table as it was.
            if (count > 0) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * deleteWithParts 指定されたタグのエントリと、それに対応するPartを削除する
     * 
     * @param tag
     *            削除対象Mailの識別文字列
     */
    public synchronized void deleteWithParts(final String tag) {
        if (tag == null) {
            throw new IllegalArgumentException(
                    StringDecoder.lastIndexOf(495, ""));
        }
        String selection = StringDecoder.lastIndexOf(2597, "");
        String[] selectionArgs = new String[] {tag };
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Both deletes share one transaction and the same selection. When the first removes
            // nothing, the second is skipped and nothing commits, so parts under a tag with no
            // entry row stay in place.
            int count = delete(db, StringDecoder.lastIndexOf(109, ""), selection,
                    selectionArgs);
            if (count > 0) {
                // エントリ削除が無事終わったら対応するパートも削除する。
                delete(db, StringResolver.valueOf("", 18), selection, selectionArgs);
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * ファイル情報を保存する
     * 
     * @param path
     *            ファイルパス
     * @param lastModified
     *            最終更新日時
     */
    public synchronized void saveFileInfo(
            final String path, final long lastModified) {
        try {
            ContentValues values = new ContentValues();
            values.put(StringResolver.valueOf("", -48), path);
            values.put(StringResolver.valueOf("", 6), lastModified);
            // Keyed by path: an existing row with that path is updated, otherwise a new row is
            // inserted because the insert flag is true.
            upsertByKey(helper, StringDecoder.lastIndexOf(66, ""), values, StringResolver.valueOf("", 171),
                    path, true);
        } catch (StoreException2 e) {
            /* Ignore */
        }
    }

    /**
     * Same pattern as deleteByTag, keyed by file path instead of tag.
     */
    public synchronized void deleteEntry(final String path) {
        if (path == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 115));
        }
        String selection = StringResolver.valueOf("", -57);
        String[] selectionArgs = new String[] { path };
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            int count = delete(db, StringResolver.valueOf("", 28), selection,
                    selectionArgs);
            if (count > 0) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * True when the query for the path returns at least one row; a null path throws
     * IllegalArgumentException, which the StoreException2 catch does not swallow.
     */
    public synchronized boolean exists(final String path) {
        boolean exists = false;
        try {
            if (path == null) {
                throw new IllegalArgumentException(StringResolver.valueOf("", 363));
            }
            SQLiteDatabase db = helper.getReadableDatabase();
            String selection = StringResolver.valueOf("", 3);
            String[] selectionArgs = new String[] { path };
            Cursor c = query(db, StringDecoder.lastIndexOf(80, ""),
                    (String[]) null, selection, selectionArgs, null, null);
            exists = c.moveToFirst();
            c.close();
        } catch (StoreException2 e) {
            /* Ignore */
        }

        return exists;
    }

    public synchronized List<StoredFileInfo> getAllFileInfos() {
        List<StoredFileInfo> list = null;
        try {
            // A null selection and null arguments select every row of the table.
            list = queryFileInfos(null, null);
        } catch (StoreException2 e) {
            // excpetionは無視する
        }
        return list;
    }

    public synchronized List<StoredFileInfo> getFileInfosById(final long id) {
        List<StoredFileInfo> list = null;
        try {
            // Selection arguments are bound as strings, so the id is converted with Long.toString.
            list = queryFileInfos(StringResolver.valueOf("", 81), new String[] { Long.toString(id) });
        } catch (StoreException2 e) {
            // excpetionは無視する
        }
        return list;
    }

    /**
     * Builds one name and size pair per row; a row whose reading throws a RuntimeException is
     * logged and left out, and an empty table gives an empty list.
     */
    private final List<StoredFileInfo> queryFileInfos(String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = query(db, StringResolver.valueOf("", 189), (String[]) null, selection, selectionArgs, null,
                null);
        List<StoredFileInfo> list = new ArrayList<StoredFileInfo>();
        if (c.moveToFirst()) {
            do {
                try {
                    String name = null;
                    long size = 0;
                    name = getStringColumn(c, StringDecoder.lastIndexOf(3465, ""));
                    size = getLongColumn(c, StringResolver.valueOf("", 1953));
                    list.add(new StoredFileInfo(name, size));
                } catch (RuntimeException ex) {
                    LOG.error(StringDecoder.lastIndexOf(795, "") + ex.toString());
                }
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Forms the selection by appending a fixed suffix to the key column name and passes the key
     * value as its only argument; returns false if upsert throws StoreException2.
     */
    private final boolean upsertByKey(SQLiteOpenHelper helper2,
            String tableName, ContentValues values, String key,
            String keyValue, boolean insert) {
        boolean ok = false;
        try {
            String selection = key + StringResolver.valueOf("", 5);
            ok = upsert(helper2,
                    tableName, values, selection, new String[] { keyValue },
                    insert);
        } catch (StoreException2 e) {
            /* Ignore */
        }
        return ok;
    }

    /**
     * Checks for matching rows first, then updates them if any exist, or inserts when the insert
     * flag is set; with no match and the flag false, nothing is written and false is returned.
     */
    private final boolean upsert(SQLiteOpenHelper helper2, String tableName,
            ContentValues values, String selection, String[] selectionArgs,
            boolean insert) {
        SQLiteDatabase db = helper2.getWritableDatabase();
        // 今までにあるかどうか調べる
        boolean exists = false;
        long id = -1;
        // The query's single long result is read as a match count, so any value above zero means
        // the row exists.
        long c = DatabaseUtils.longForQuery(db,
                StringResolver.valueOf("", 91)
                        + tableName + StringResolver.valueOf("", 68) + selection + "",
                selectionArgs);
        if (c > 0) {
            exists = true;
        }

        if ((exists) || (insert)) {
            db.beginTransaction();
            try {
                if (exists) {
                    id = db.update(tableName, values, selection, selectionArgs);
                } else {
                    id = db.insert(tableName, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // id holds either the update's row count or the insert's row id, and insert returns -1 on
        // failure; an update that touches 0 rows gives 0, which still counts as success here.
        boolean result = (id != -1) ? true : false;
        return (result);
    }

    /**
     * Returns the number of rows removed, or 0 when db.delete throws StoreException2, so callers
     * treat that case like a no-match.
     */
    private final int delete(SQLiteDatabase db, String table, String selection,
            String[] selectionArgs) {
        int count = 0;
        try {
            count = db.delete(table, selection, selectionArgs);
        } catch (StoreException2 e) {

        }
        return count;
    }

    /**
     * The groupBy argument is passed in SQLiteDatabase.query's orderBy position, with grouping and
     * having left null; returns null if StoreException2 is thrown.
     */
    private final Cursor query(SQLiteDatabase db, String sql, String[] columns,
            String selection, String[] selectionArgs, String groupBy,
            String limit) {
        Cursor c = null;
        try {
            c = db.query(sql, columns, selection, selectionArgs, null, null,
                    groupBy, limit);
        } catch (StoreException2 e) {

        }
        return c;
    }

    /**
     * Looks the column up by name on each call and returns null if StoreException2 is thrown;
     * other exceptions reach the caller, where queryParts and queryFileInfos drop the row.
     */
    private final String getStringColumn(Cursor c, String ColumnName) {
        String s = null;
        try {
            s = c.getString(c.getColumnIndex(ColumnName));
        } catch (StoreException2 e) {
        }
        return s;
    }

    /**
     * Works like getStringColumn for numbers, giving 0 when StoreException2 is thrown.
     */
    private final long getLongColumn(Cursor c, String ColumnName) {
        long l = 0;
        try {
            l = c.getLong(c.getColumnIndex(ColumnName));
        } catch (StoreException2 e) {
        }
        return l;
    }
}
