/*
 * Builds and maintains an SQLite index of the regular files in one directory. The constructor
 * creates the database file and stamps its version on first use, or only opens and closes an
 * existing one. scan passes this object to listFiles as a FileFilter. accept turns each matching
 * file into a FileRecord held in pendingRecords, and flushPending writes that buffer through
 * insertBatch in one transaction when MAX_PENDING records are waiting and once more when the scan
 * ends. The update, lookup, delete and dump methods all share the database field, which must be
 * opened with openDatabase before use; dumpRecords opens and closes it itself.
 */
package jp.co.ixvano.carriermail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import org.apache.commons.logging.Log;

/**
 * インデックスDBの生成は、本クラスのコンストラクタが担います
 */
public class CarrierFileIndex implements FileFilter {

    /**
     * Assigned once by the static initializer below through LogProvider; every instance shares it.
     */
    private static Log logger = null;
    /**
     * accept flushes before adding when the buffer already holds this many, so a batch never
     * exceeds 50 records: the 51st file of a scan triggers the first flush of 50.
     */
    public static final int MAX_PENDING = 50;

    public File directory = null;
    public File databaseFile = null;
    /**
     * Records accepted but not yet written. flushPending clears the buffer after each batch,
     * whether or not the rows went in.
     */
    public ArrayList<FileRecord> pendingRecords = new ArrayList(MAX_PENDING);
    public Listener listener = null;
    public SQLiteDatabase database = null;
    /**
     * Running total of rows that insertBatch reported as inserted. scan never resets it, so it
     * accumulates across scans on the same instance. It is also the base for the progress numbers
     * sent to the listener.
     */
    public int insertedCount = 0;
    // DB破損時に破損回数を数えて警告ログを出す
    public DatabaseErrorHandler errorHandler = new DatabaseErrorHandler() {
        @Override
        public void onCorruption(SQLiteDatabase db) {
            try {
                // The counter is bumped before logging, so the logged number includes the current
                // corruption event.
                corruptionCount++;
                getLogger().warn(StringTable.valueOf("", 4) + String.valueOf(corruptionCount));
            } catch (MailboxException ex) {
            }
        }
    };
    /**
     * Only ever incremented, by errorHandler, once per corruption callback from SQLite.
     */
    public int corruptionCount = 0;
    /**
     * Matched with String.matches against the file's name only, not its path, so the whole name
     * must fit the pattern. A null value lets every regular file through.
     */
    public String filePattern;

    private static final String EMPTY = "";
    private static final boolean DEBUG = false;

    /**
     * Holds the schema version and the column list that getRecord and dumpRecords pass to query.
     */
    protected static class Projection {

        public Projection() {
        }

        /**
         * Written to the SQLite user version only when the constructor creates a new database
         * file.
         */
        public static final int VERSION = 2;

        /**
         * Filled by the static block below and stays null if the lookup throws MailboxException.
         * SQLiteDatabase.query treats a null column array as all columns.
         */
        public static String[] PROJECTION;

        static {
            try {
                PROJECTION = new String[]{StringTable.valueOf("", 5), StringLookup.lastIndexOf(5, ""),
                    StringTable.valueOf("", 6), StringTable.valueOf("", 151), StringLookup.lastIndexOf(11, ""),
                    StringLookup.lastIndexOf(44, ""), StringLookup.lastIndexOf(561, ""),
                    StringLookup.lastIndexOf(188, ""), StringTable.valueOf("", 235),
                    StringLookup.lastIndexOf(9, ""), StringTable.valueOf("", 6)};
            } catch (MailboxException ex) {
            }
        }

        public static final String EMPTY_C = "";
        /**
         * insertBatch binds this in place of a null checksum, because SQLiteStatement.bindString
         * rejects null.
         */
        public static final String EMPTY_N = "";
        public static final String EMPTY_P = "";
        public static final String EMPTY_B = "";
        public static final String EMPTY_M = "";
        public static final String EMPTY_D = "";
        public static final String EMPTY_I = "";
        public static final String EMPTY_E = "";
        public static final String EMPTY_O = "";
        public static final String EMPTY_G = "";
        public static final String EMPTY_F = "";
        public static final String EMPTY_L = "";
        public static final String EMPTY_K = "";
        public static final String EMPTY_J = "";
        public static final String EMPTY_H = "";
    }

    /**
     * Also used by errorHandler, which runs on SQLite's callback rather than through an instance
     * method.
     */
    public static Log getLogger() {
        return logger;
    }

    static {
        try {
            logger = LogProvider.getLogger(StringTable.valueOf("", -22));
        } catch (MailboxException ex) {
        }
    }

    /**
     * Keeps instances from existing without a directory and database file.
     */
    private CarrierFileIndex() {
    }

    /**
     *
     * @param directory  インデックス化するディレクトリ
     * @param databaseFile  インデックスを保存するDB
     * @param listener  ファイルのスキャン時に通知を行う
     */
    public CarrierFileIndex(File directory, File databaseFile, Listener listener) {

        // Both paths are checked before any field is set or any file is touched. The listener
        // alone may be null.
        if (directory == null) {
            throw new IllegalArgumentException(StringLookup.lastIndexOf(3, ""));
        }
        if (databaseFile == null) {
            throw new IllegalArgumentException(StringTable.valueOf("", 819));
        }

        this.directory = directory;
        this.databaseFile = databaseFile;
        this.listener = listener;

        // The branch is chosen by whether the file exists on disk, not by its contents, so an
        // existing but empty file is not given the schema.
        if (databaseFile.exists()) {

            // 既にDBファイルが存在している場合は、開いてバージョンを読む

            openDatabase();
            database.getVersion();
            closeDatabase();

        } else {

            // DBファイル自身が無い初回起動時
            openDatabase();
            // The version is set first, then the two SQL statements that follow run on the freshly
            // created file.
            database.setVersion(Projection.VERSION);
            database.execSQL(StringTable.valueOf("", 3009));
            database.execSQL(StringLookup.lastIndexOf(141, ""));
            // Both branches end with the database closed and the field null. Callers must call
            // openDatabase before scan, insertBatch, the update methods or the queries.
            closeDatabase();
        }
    }

    public File getDatabaseFile() {
        return this.databaseFile;
    }

    /**
     * リスナー無しでインデックスを生成します
     *
     * @param directory
     * @param databaseFile
     */
    public CarrierFileIndex(File directory, File databaseFile) {

        // With a null listener, accept and scan skip every progress callback.
        this(directory, databaseFile, null);
    }

    /*
     * MEMO: java.io.FileFilter#accept はローカルファイルのlistFilesで呼び出される
     */
    @Override
    public boolean accept(File file) {

        // listFiles calls this once per directory entry. Directories fail this check and are
        // skipped entirely, with no record and no listener call.
        if (file.isFile()) {

            // バッファーされたファイル数が上限に達したという条件でだけフラッシュをかける
            if (this.pendingRecords.size() >= MAX_PENDING) {
                flushPending();
            }

            // Defaults to true so that a null pattern accepts every regular file.
            boolean matched = true;
            if (filePattern != null) {
                matched = file.getName().matches(filePattern);
            }
            // Only the bare name is stored. deleteFiles rebuilds the full path with new
            // File(directory, name), so records are only meaningful relative to this directory.
            String filepath = file.getName();
            if (matched) {
                long fileLength = file.length();
                // Follows FileRecord's convention of 1 for a file and 0 for a folder.
                long fileFlags = file.isFile() ? 1 : 0;
                long lastModified = file.lastModified();

                // The FileRecord constructor throws IllegalArgumentException for an empty name or
                // a negative length, and that exception would escape from listFiles.
                FileRecord record = new FileRecord(filepath, fileLength, fileFlags, lastModified);
                pendingRecords.add(record);
            }
            // The listener hears about every regular file, including ones the pattern rejected.
            // Progress is inserted plus pending: after one flush of 50 with 3 waiting, it reports
            // 53. A rejected file repeats the previous number.
            if (this.listener != null) {
                int progress = insertedCount + pendingRecords.size();
                listener.onFileAdded(filepath, progress);
            }
        }
        // Returning false keeps listFiles' result array empty. All the work happens through the
        // buffer and the database.
        return false; // always
    }

    public void setFilePattern(String pattern) {
        this.filePattern = pattern;
    }

    /**
     * onFileAdded fires for each regular file seen during scan; onTotalChanged fires once at the
     * end with the cumulative insertedCount.
     */
    public interface Listener {

        public void onTotalChanged(int totalIndexed);

        public void onFileAdded(String path, int progress);
    }

    /**
     * 未反映のパスをDBへ反映します。
     */
    public void flushPending() {
        try {
            if (pendingRecords.size() > 0) {
                // insertBatch needs the database open; its exceptions other than MailboxException
                // propagate out of this method.
                long insertCount = insertBatch(pendingRecords);
                if (insertCount > 0) {
                    insertedCount += (int) insertCount;
                } else {
                    // Zero rows inserted is only logged. The clear below still runs, so those
                    // records are dropped rather than retried.
                    logger.warn(StringLookup.lastIndexOf(4, ""));
                }
                this.pendingRecords.clear();
            } else {
                // An empty buffer only produces a debug message and touches no database state.
                logger.debug(StringLookup.lastIndexOf(5, ""));
            }
        } catch (MailboxException e) {
        }
    }

    public int getInsertedCount() {
        return this.insertedCount;
    }

    /**
     * ディレクトリ内を指定した正規表現のパターンでスキャンします
     *
     * @param filePattern
     */
    public void scan(String filePattern) {
        // The pattern stays set after the scan returns, so later direct calls to accept keep
        // filtering with it.
        setFilePattern(filePattern);
        // accept may flush during this call, so the database must already be open.
        directory.listFiles(this);
        // 最後をフラッシュする
        if (pendingRecords.size() > 0) {
            flushPending();
        }
        if (this.listener != null) {
            // Reports the cumulative total, which includes rows from earlier scans on this
            // instance.
            listener.onTotalChanged(insertedCount);
        }
    }

    /**
     * ディレクトリ内すべてをスキャンします(正規表現のパターンにnullを指定します)
     */
    public void scanAll() {
        try {
            // A null pattern makes accept take every regular file.
            scan(null);
        } catch (MailboxException e) {
        }
    }

    /**
     * 1トランザクションでパスの追加を行います
     *
     * @param fileRecordPack
     * @return 追加できた件数
     */
    public long insertBatch(ArrayList<FileRecord> fileRecordPack) {

        long count = 0;
        // Every row of the batch goes into one transaction. If any bind or insert throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back the whole batch and no
        // count is returned.
        database.beginTransaction();
        SQLiteStatement statement = null;
        try {
            // The statement is compiled once and reused for every record. Bind indexes 1 to 10
            // must stay in the same order as the placeholders in this SQL.
            String sql = StringLookup.lastIndexOf(6, "");

            statement = database.compileStatement(sql);

            for (FileRecord record : fileRecordPack) {

                String name = record.getName();
                long length = record.getLength();
                long isFile = record.getFileFlag();
                long lastModifiled = record.getLastModified();
                String checksum = record.getChecksum();
                long createdTime = record.getCreatedTime();
                long accessedTime = record.getAccessedTime();
                long changedTime = record.getChangedTime();
                long sequence = record.getSequence();
                long flags = record.getFlags();

                statement.bindString(1, name);
                statement.bindLong(2, length);
                statement.bindLong(3, isFile);
                statement.bindLong(4, lastModifiled);
                // Records built by accept never have a checksum set, so this substitution applies
                // to every scanned file.
                statement.bindString(5, (null == checksum) ? Projection.EMPTY_N : checksum);
                statement.bindLong(6, createdTime);
                statement.bindLong(7, accessedTime);
                statement.bindLong(8, changedTime);
                statement.bindLong(9, sequence);
                statement.bindLong(10, flags);

                // executeInsert returns the new row ID, or -1 when the insert fails without
                // throwing.
                long insertId = statement.executeInsert(); // = RowID
                // 挿入に失敗した場合は-1が返る
                if (insertId > 0) {
                    count++;
                } else if (insertId == -1) {
                    logger.error(StringTable.valueOf("", 226));
                }
            }
            database.setTransactionSuccessful();
        } finally {
            // The transaction ends before the statement is closed, on both the success and the
            // failure path.
            database.endTransaction();
            if (null != statement) {
                statement.close();
            }
        }
        return count;

    }

    /**
     * 指定したIDのレコードを更新します
     *
     * @param position
     * @param fileName
     * @param createdTime
     * @param accessedTime
     * @param changedTime
     * @param sequence
     * @param flags
     * @return 更新できた場合true
     */
    public boolean updateRecord(long position, String fileName, long createdTime, long accessedTime, long changedTime, long sequence, long flags) {
        // Sets six columns of a single row. The position is bound as a string argument to the
        // where clause, and the method returns true when at least one row changed.
        ContentValues values = new ContentValues();
        values.put(StringLookup.lastIndexOf(20, ""), fileName);
        values.put(StringLookup.lastIndexOf(285, ""), createdTime);
        values.put(StringTable.valueOf("", 69), accessedTime);
        values.put(StringLookup.lastIndexOf(1891, ""), changedTime);
        values.put(StringLookup.lastIndexOf(56, ""), sequence);
        values.put(StringTable.valueOf("", 425), flags);

        // A single update runs in its own transaction, so a thrown exception leaves the row
        // unchanged.
        database.beginTransaction();
        int count = 0;
        try {
            String where = StringTable.valueOf("", 4);
            String[] bindArgs = new String[]{String.valueOf(position)};
            count = database.update(StringTable.valueOf("", 59), values, where,
                    bindArgs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return (count != 0);
    }

    public boolean updateAllRecords(long flags) {
        ContentValues values = new ContentValues();
        // With a null where clause, every row in the table receives the same flags value.
        values.put(StringTable.valueOf("", 50), flags);

        database.beginTransaction();
        int count = 0;
        try {
            count = database.update(StringTable.valueOf("", 4), values,
                    null, // where
                    null);// bind args
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // True when the table had at least one row to change; an empty table gives false.
        return (count != 0);
    }

    /**
     * Synchronized with openDatabase and closeDatabase, so it never sees the field halfway through
     * a reopen.
     */
    public final synchronized boolean isDatabaseOpen() {

        if (null != database) {
            return database.isOpen();
        }
        return false;
    }

    public final synchronized void openDatabase() {

        // An existing handle is reused; a new one is opened only when the field is null, for
        // example after closeDatabase.
        if (null == database) {

            database = SQLiteDatabase.openDatabase(databaseFile.getPath(),
                    null, SQLiteDatabase.CREATE_IF_NECESSARY, errorHandler);

            if (null == database) {
                logger.error(StringTable.valueOf("", 1769));
            }
        }
        // Write-ahead logging and the extra SQL run on every call, even when the handle was
        // already open. A SQLiteException there is only logged at info level, and the handle stays
        // usable.
        if (null != database) {
            try {
                database.enableWriteAheadLogging();
                database.execSQL(StringTable.valueOf("", 28));
            } catch (SQLiteException e) {
                logger.info(StringLookup.lastIndexOf(2695, ""));
            }
        }
    }

    /* db drop file reference */
    public final synchronized void closeDatabase() {
        // Setting the field to null lets the next openDatabase reopen the file. Calling this when
        // nothing is open does nothing.
        try {
            if ((null != database)) {
                if (database.isOpen()) {
                    database.close();
                }
                database = null;
            }
        } catch (MailboxException e) {
        }
    }

    /*
     * ファイル削除用
     *
     * インデックスに登録されたIDごとにレコードを取得し、ベースディレクトリとファイル名を足し算して該当ファイルを削除する
     *
     * @return count 削除できたファイル数
     *
     */
    public final int deleteFiles() {

        // Fetches every row ID, loads each record and deletes the matching file under directory.
        // Index rows are left in place. Files that are already missing are skipped silently, and
        // only successful deletes are counted.
        int count = 0;
        try {

            long[] deleteIds = this.queryIds();

            FileRecord record;
            File deleteFile;
            // queryIds returns null when its query threw MailboxException, so that case deletes
            // nothing and returns 0.
            if (deleteIds == null) {
                return count; // 0
            }
            for (long id : deleteIds) {
                record = this.getRecord(id);
                if (record != null) {
                    deleteFile = new File(directory, record.getName());
                    if (deleteFile.exists()) {
                        if (deleteFile.delete()) {
                            // ok
                            count++;
                        } else {
                            logger.debug(StringTable.valueOf("", 63)
                                    + deleteFile.getPath());
                        }
                    }
                } else {
                    logger.debug(StringTable.valueOf("", 3));
                }
            }
        } catch (MailboxException e) {
        }
        return count;
    }

    /**
     * IDを指定してレコードを取得します
     *
     * @param id
     * @return 見つからない場合null
     */
    public FileRecord getRecord(long id) {

        // Negative IDs return null without querying the database.
        if (id < 0) {
            return null;
        }
        Cursor cursor = null;
        String[] projection = Projection.PROJECTION;
        FileRecord record = null;

        String selection = StringLookup.lastIndexOf(205, "");
        String[] selectionArgs = new String[]{String.valueOf(id)};

        try {
            cursor = database.query(StringLookup.lastIndexOf(3, ""), projection,
                    selection, selectionArgs, null, null, null);
            if (cursor != null) {
                // Only the first matching row is read; any further rows are ignored.
                if (cursor.moveToNext()) {

                    int nameIdx = cursor.getColumnIndex(StringLookup.lastIndexOf(1271, ""));
                    int lengthIdx = cursor.getColumnIndex(StringLookup.lastIndexOf(2475, ""));
                    int isFileIdx = cursor.getColumnIndex(StringTable.valueOf("", 1475));
                    int lastModifiedIdx = cursor.getColumnIndex(StringTable.valueOf("", 901));

                    String name = cursor.getString(nameIdx);
                    long length = cursor.getLong(lengthIdx);
                    int isFile = cursor.getInt(isFileIdx);
                    long lastModified = cursor.getLong(lastModifiedIdx);

                    // The four required values go through the constructor, so a stored empty name
                    // or negative length makes it throw here.
                    record = new FileRecord(name, length, isFile,
                            lastModified);

                    int checksumIdx = cursor.getColumnIndex(StringTable.valueOf("", 4));
                    int createdTimeIdx = cursor.getColumnIndex(StringLookup.lastIndexOf(1485, ""));
                    int accessedTimeIdx = cursor.getColumnIndex(StringLookup.lastIndexOf(1271, ""));
                    int changedTimeIdx = cursor.getColumnIndex(StringTable.valueOf("", 51));
                    int sequenceIdx = cursor.getColumnIndex(StringLookup.lastIndexOf(135, ""));
                    int flagsIdx = cursor.getColumnIndex(StringLookup.lastIndexOf(47, ""));

                    String checksum = cursor.getString(checksumIdx);
                    long createdTime = cursor.getLong(createdTimeIdx);
                    long accessedTime = cursor.getLong(accessedTimeIdx);
                    long changedTime = cursor.getLong(changedTimeIdx);
                    long sequence = cursor.getLong(sequenceIdx);
                    long flags = cursor.getLong(flagsIdx);

                    // The remaining six fields have no constructor parameters and are copied in
                    // through setters.
                    record.setChecksum(checksum);
                    record.setCreatedTime(createdTime);
                    record.setAccessedTime(accessedTime);
                    record.setChangedTime(changedTime);
                    record.setSequence(sequence);
                    record.setFlags(flags);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * 全レコードのIDを取得します
     *
     * @deprecated
     * @return id
     */
    @Deprecated
    public long[] queryIds() {

        long[] ids = null;
        try {
            // fromEarly is false, so queryIdsWhere ignores the order argument and passes a null
            // sort, leaving the row order to SQLite.
            ids = this.queryIdsWhere(StringLookup.lastIndexOf(795, ""), false, true);
        } catch (MailboxException e) {
        }
        return ids;
    }
    /**
     * レコードのIDを取得します
     *
     * @deprecated
     * @param order
     * @param fromEarly true:orderで並び替える
     * @param fromOlder 並び替えの向き
     * @return id
     */
    @Deprecated
    public long[] queryIdsWhere(String order, boolean fromEarly, boolean fromOlder) {

        long ids[] = null;
        Cursor cursor = null;

        String[] projection = new String[]{StringLookup.lastIndexOf(725, "")};

        // With fromEarly true, the order column gets the suffix at 76 when fromOlder is true and
        // the one at -38 when it is false. With fromEarly false, the sort is null.
        String sort = (fromEarly ? order + (fromOlder ? StringLookup.lastIndexOf(76, "") : StringLookup.lastIndexOf(-38, "")) : null);

        try {
            cursor = database.query(StringTable.valueOf("", 153), projection,
                    null, // selection
                    null, // selection args
                    null, // no group
                    null, // no group filter
                    sort);

            int idIdx = cursor.getColumnIndex(StringTable.valueOf("", 209));
            if (cursor != null) {
                // The array is sized from getCount and filled in cursor order, so its length
                // equals the number of rows returned.
                ids = new long[cursor.getCount()];
                int index = 0;
                while (cursor.moveToNext()) {
                    ids[index] = cursor.getInt(idIdx);
                    index++;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    @Override
    public String toString() {
        // Shows the database path, the directory and the inserted count, then each pending record
        // on its own line, or a fixed string when the buffer is empty.
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append(StringTable.valueOf("", 105));
        builder.append(databaseFile.toString());
        builder.append(StringLookup.lastIndexOf(825, ""));
        builder.append(StringTable.valueOf("", 98));
        builder.append(directory.toString());
        builder.append(StringLookup.lastIndexOf(-88, ""));
        builder.append(StringLookup.lastIndexOf(-13, ""));
        builder.append(String.valueOf(insertedCount));
        builder.append(StringLookup.lastIndexOf(123, ""));
        if (pendingRecords.size() == 0) {
            builder.append(StringLookup.lastIndexOf(3, ""));
        } else {
            for (FileRecord record : pendingRecords) {
                builder.append(StringTable.valueOf("", 51));
                builder.append(record.toString());
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    /**
     * name, length, fileFlag and lastModified are fixed at construction. The other six fields stay
     * 0 or null until their setters run, which only getRecord does.
     */
    public static class FileRecord {

        private String name;
        private long length;
        private long fileFlag; // フォルダ=0 / ファイル=1
        private long lastModified;

        private String checksum;
        private long createdTime;
        private long accessedTime;
        private long changedTime;
        private long sequence;
        private long flags;

        private FileRecord() {
        }

        public FileRecord(String name, long length, long fileFlag,
                long lastModified) {

            // A null or empty name, or a negative length, is rejected. fileFlag and lastModified
            // are not checked.
            if (name == null || name.length() == 0 || length < 0) {
                throw new IllegalArgumentException();
            }

            this.name = name;
            this.length = length;
            this.fileFlag = fileFlag;
            this.lastModified = lastModified;
        }

        public String getName() {
            return name;
        }

        public long getLength() {
            return length;
        }

        public long getFileFlag() {
            return fileFlag;
        }

        public long getLastModified() {
            return lastModified;
        }

        public void setChecksum(String checksum) {
            this.checksum = checksum;
        }

        public void setCreatedTime(long createdTime) {
            this.createdTime = createdTime;
        }

        public void setAccessedTime(long accessedTime) {
            this.accessedTime = accessedTime;
        }

        public void setChangedTime(long changedTime) {
            this.changedTime = changedTime;
        }

        public void setSequence(long sequence) {
            this.sequence = sequence;
        }

        public void setFlags(long flags) {
            this.flags = flags;
        }

        public String getChecksum() {
            return checksum;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public long getAccessedTime() {
            return accessedTime;
        }

        public long getChangedTime() {
            return changedTime;
        }

        public long getSequence() {
            return sequence;
        }

        public long getFlags() {
            return flags;
        }

        @Override
        public String toString() {

            // Returns null if looking up the format string throws MailboxException.
            String s = null;
            try {
                s = String.format(StringTable.valueOf("", 90), name, length, fileFlag, lastModified, checksum, createdTime, accessedTime, changedTime, sequence, flags);
            } catch (MailboxException ex) {
            }
            return s;
        }
    }

    /**
     * 本メソッドはデバッグ用の利用であり、本番のコードでは使用してはいけません
     */
    public void dumpRecords() {
        logger.debug(StringLookup.lastIndexOf(68, ""));
        Cursor cursor = null;

        try {
            // Opens the database itself and closes it in finally. Afterwards the database field is
            // null even if the caller had it open, so the caller must call openDatabase again.
            openDatabase();
            {
                cursor = database.query(StringLookup.lastIndexOf(6, ""), Projection.PROJECTION, null, null, null, null, null);
                if ((cursor != null)) {
                    int idIdx = cursor.getColumnIndex(StringTable.valueOf("", 148));
                    int nameIdx = cursor.getColumnIndex(StringLookup.lastIndexOf(81, ""));
                    int lengthIdx = cursor.getColumnIndex(StringTable.valueOf("", 10));
                    int isFileIdx = cursor.getColumnIndex(StringLookup.lastIndexOf(233, ""));
                    int lastModifiedIdx = cursor.getColumnIndex(StringTable.valueOf("", 189));

                    int checksumIdx = cursor.getColumnIndex(StringTable.valueOf("", 495));
                    int createdTimeIdx = cursor.getColumnIndex(StringTable.valueOf("", 176));
                    int accessedTimeIdx = cursor.getColumnIndex(StringLookup.lastIndexOf(775, ""));
                    int changedTimeIdx = cursor.getColumnIndex(StringLookup.lastIndexOf(-1, ""));
                    int sequenceIdx = cursor.getColumnIndex(StringLookup.lastIndexOf(4, ""));
                    int flagsIdx = cursor.getColumnIndex(StringTable.valueOf("", 11));

                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idIdx);
                        String name = cursor.getString(nameIdx);
                        long length = cursor.getLong(lengthIdx);
                        long isFile = cursor.getLong(isFileIdx);
                        long lastModified = cursor.getLong(lastModifiedIdx);

                        String checksum = cursor.getString(checksumIdx);
                        long created = cursor.getLong(createdTimeIdx);
                        long accessed = cursor.getLong(accessedTimeIdx);
                        long changed = cursor.getLong(changedTimeIdx);
                        long sequence = cursor.getLong(sequenceIdx);
                        long flags = cursor.getLong(flagsIdx);

                        logger.debug(String.format(StringLookup.lastIndexOf(8, ""), id, name, length, isFile, lastModified, checksum, created, accessed, changed, sequence, flags));

                    }
                }
            }
        } catch (Exception ex) {
            // Every exception is swallowed; a stack trace is printed only when debug logging is
            // enabled.
            if (logger.isDebugEnabled()) {
                ex.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        logger.debug(StringTable.valueOf("", 5));
    }

    /**
     * A single-method check with no arguments, answering whether something currently holds.
     */
    public interface Condition {

        boolean isMet();
    }
}
