/*
 * Keeps one SQLite database per key, in that key's own subdirectory, and uses it as a scratch
 * table. Rows are copied in from an external Cursor, then read back with this store's own
 * selection and sort order. getInstance hands out one cached instance per key under a shared lock.
 * open must run first, because every database method does nothing, or returns null, while database
 * is null. The first open recreates the directory and schema; a later open only clears the rows.
 * The mark methods set a column to 1 for the matching rows, with each call's updates inside one
 * transaction.
 */
package jp.co.ixvano.carriermail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.io.File;
import java.util.Collection;
import java.util.WeakHashMap;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * キーごとに独立したSQLiteDatabaseを管理するStore.
 */
public final class MailStore5 {

    private static final boolean DEBUG = false;
    private static final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(TextDecoder.lastIndexOf(3,
            ""));

    private static final Object lock = new Object();
    /**
     * Cache of stores by key, read and written only while holding lock.
     */
    private static final WeakHashMap<String, MailStore5> instances = new WeakHashMap<String, MailStore5>();

    private static final String EMPTY_DEFAULT = "";
    private static final String EMPTY_PREFIX = "";
    private static final String EMPTY_INFIX = "";
    private static final String EMPTY_SUFFIX = "";
    private static final String EMPTY_SEPARATOR = "";

    private File directory;
    private String name;
    /**
     * Stays null until the first open; the null checks in the other methods depend on this.
     */
    private SQLiteDatabase database;

    /**
     * Example: key "a" gives a store in subdirectory "a" under a fixed folder in the app's
     * internal directory. Later calls with "a" return that same object for as long as the map
     * entry lasts.
     */
    public static MailStore5 getInstance(String key) {
        synchronized (lock) {
            MailStore5 instance = instances.get(key);
            if (instance == null) {
                File internalDir = CarrierMailApplication.getAppInstance().getInternalDir();
                File rootDir = new File(internalDir, StringDecoder.valueOf("", 6));
                File subDir = new File(rootDir, key);
                instance = new MailStore5(key, subDir);
                instances.put(key, instance);
            }
            return instance;
        }
    }

    private MailStore5(String name, File directory) {
        // An empty name throws IllegalArgumentException. Through getInstance a null key fails even
        // earlier, in the File constructor.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException();
        }
        if (directory == null) {
            throw new NullPointerException();
        }
        this.name = name;
        this.directory = directory;
    }

    public String getName() {
        return this.name;
    }

    /**
     * On the first call the directory is passed to FileUtils.delete and then recreated with mkdirs
     * before the database file is opened; later calls only clear the rows.
     */
    public void open() {
        if (database == null) {
            FileUtils.delete(this.directory);
            boolean mkdirSuccess = this.directory.mkdirs();
            // mkdirs also returns false when the directory already exists. The error is only
            // logged and opening continues either way.
            if (!mkdirSuccess) {
                logger.error(StringDecoder.valueOf("", 51));
            }
            File dbFile = new File(this.directory, StringDecoder.valueOf("", 3));
            database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            // Both schema statements run in one transaction, so either both apply or neither does.
            database.beginTransaction();
            try {
                database.execSQL(StringDecoder.valueOf("",
                        184));
                database.execSQL(StringDecoder.valueOf("",
                        -38));
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // These steps run outside the transaction. A SQLiteException, including
            // SQLiteDoneException when stringForQuery finds no row, is only logged, so open still
            // completes.
            try {
                database.execSQL(TextDecoder.lastIndexOf(160, ""));
                DatabaseUtils.stringForQuery(database, StringDecoder.valueOf("", 4), null);
            } catch (SQLiteException err) {
                logger.info(StringDecoder.valueOf("", 6));
            }
        } else {
            // A repeat open keeps the schema and existing connection and only removes rows.
            clearRecords();
        }
    }

    /**
     * Storeのレコードを全削除
     */
    public void clearRecords() {
        // Also checks isOpen, so it does nothing after the database has been closed.
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            try {
                database.delete(TextDecoder.lastIndexOf(171, ""), TextDecoder.lastIndexOf(108, ""), null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * 取得したCursorの行をテーブルへ取り込み、そのテーブルを検索したCursorを返す。
     */
    public Cursor loadFromQuery(Account2 account, FlaggedHandle target, boolean reverse) throws MailException10 {
        // A null cursor skips the copy but still queries. The external cursor is closed in finally
        // even if copying throws. Rows from earlier loads stay unless clearRecords or a repeat
        // open ran in between.
        Cursor external = account.queryCursor(target);
        if (external != null) {
            try {
                insertCursorRows(external);
            } finally {
                external.close();
            }
        }
        return queryRows(reverse);
    }

    public Cursor loadFromQueryLimit(Account2 account, FlaggedHandle target, boolean reverse, int limit) throws MailException10 {
        // The limit goes to the account as text; for example, 50 becomes "50".
        Cursor external = account.queryCursorWithLimit(target, String.valueOf(limit));
        if (external != null) {
            try {
                insertCursorRows(external);
            } finally {
                external.close();
            }
        }
        return queryRows(reverse);
    }

    public Cursor loadFromRows(HandlerRegistry invoker, int status, boolean inverse) throws MailException10 {
        // Same copy-then-query flow as loadFromQuery, with the rows taken from the cursor the
        // registry returns for the given status.
        Cursor external = invoker.getCursor(status);
        if (external != null) {
            try {
                insertCursorRows(external);
            } finally {
                external.close();
            }
        }
        return queryRows(inverse);
    }

    /**
     * Cursorの全行を1トランザクションで挿入する
     *
     * @param messageUidCursor 挿入元のCursor
     */
    private final void insertCursorRows(Cursor messageUidCursor) {
        // With no database the external cursor is left unread; the caller still closes it.
        if (this.database != null) {
            this.database.beginTransaction();
            try {
                SQLiteStatement statement = this.database.compileStatement(TextDecoder.lastIndexOf(23,
                        ""));
                // Both column indexes are looked up by name once, before the loop, and the
                // external cursor must contain both columns.
                int uidIndex = messageUidCursor.getColumnIndex(TextDecoder.lastIndexOf(5, ""));
                int absentIndex = messageUidCursor.getColumnIndex(TextDecoder.lastIndexOf(202, ""));
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
                // skipped and an empty transaction commits.
                messageUidCursor.moveToFirst();
                while (!messageUidCursor.isAfterLast()) {
                    statement.bindString(1, messageUidCursor.getString(uidIndex));
                    statement.bindLong(2, messageUidCursor.getLong(absentIndex));
                    statement.executeInsert();
                    messageUidCursor.moveToNext();
                }
                statement.close();
                // If any insert throws, this line is skipped and endTransaction rolls back every
                // row copied from this cursor.
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        }
    }

    private final Cursor queryRows(boolean reverse) {
        try {
            if (this.database == null) {
                return null;
            }
            String[] sortedColumns = { TextDecoder.lastIndexOf(64, ""), TextDecoder.lastIndexOf(-64, ""),
                    TextDecoder.lastIndexOf(27, "") };
            String sortOrder = TextDecoder.lastIndexOf(323, "");
            String selection = TextDecoder.lastIndexOf(70, "");
            // When reverse is false, an extra clause assembled from TextDecoder and StringDecoder
            // pieces is appended to the base selection, narrowing the rows returned.
            if (!reverse) {
                selection += TextDecoder.lastIndexOf(5, "") + StringDecoder.valueOf("", 3)
                           + TextDecoder.lastIndexOf(4, "") + StringDecoder.valueOf("", 191) + StringDecoder.valueOf("", 4);
            }
            return this.database.query(StringDecoder.valueOf("", 5), sortedColumns, selection, null, null, null, sortOrder);
        } catch (MailQueryException2 err) {
            return null;
        }
    }

    public void markRowRead(String messageTag) {
        // One update, in a transaction, for the rows matching messageTag.
        if (database != null) {
            database.beginTransaction();
            try {
                ContentValues updateValues = new ContentValues();
                updateValues.put(TextDecoder.lastIndexOf(3, ""), 1);
                database.update(StringDecoder.valueOf("", 651), updateValues, StringDecoder.valueOf("", 94),
                        new String[] { messageTag });
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    public void markCollectionRead(Collection<String> messageIdList) {
        // A null or empty collection, or no open database, makes this a no-op.
        if (messageIdList != null && messageIdList.size() > 0 && this.database != null) {
            this.database.beginTransaction();
            try {
                for (String messageId : messageIdList) {
                    // Null ids are skipped; the remaining updates share one transaction.
                    if (messageId != null) {
                        ContentValues updateValues = new ContentValues();
                        updateValues.put(TextDecoder.lastIndexOf(-30, ""), 1);
                        this.database.update(StringDecoder.valueOf("", 1551), updateValues, TextDecoder.lastIndexOf(3127, ""),
                                new String[] { messageId });
                    }
                }
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        }
    }

    public void markSingleRead(String messageUid) {
        // A null or empty uid is ignored.
        if (!TextUtils.isEmpty(messageUid)) {
            markArrayRead(new String[] { messageUid });
        }
    }

    public void markAllRead(Collection<String> uidCollection) {
        if (uidCollection != null) {
            // The collection is copied into an array of exactly its size before being passed on.
            markArrayRead(uidCollection.toArray(new String[uidCollection.size()]));
        }
    }

    public void markArrayRead(String[] uidArray) {
        if (uidArray != null && database != null) {
            database.beginTransaction();
            try {
                // Unlike markCollectionRead, null entries are not skipped here; they are passed as
                // bind arguments as they are.
                for (String uid : uidArray) {
                    ContentValues values = new ContentValues();
                    values.put(TextDecoder.lastIndexOf(231, ""), 1);
                    database.update(TextDecoder.lastIndexOf(-5, ""), values, StringDecoder.valueOf("", -52),
                            new String[] { uid });
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }
}
