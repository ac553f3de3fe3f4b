/*
 * Keeps one process-wide store object that finds the app's mail files on disk, opens and closes
 * the SQLite database, and reads and writes persisted settings through the PreferenceStore
 * singleton. init must be called once with a Context: it builds the paths, reads the saved sync
 * ids, registers with EventHub and moves the stored DbStatus according to what the database file
 * holds. Later calls read the CacheInfo records loaded from that file, filter them or push them
 * into MessageCache stores, recover staged files, or delete the store's files. Loading and
 * migration run as AsyncTasks, and a wake flag with its own monitor lets another thread end a
 * wait.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Application-wide singleton managing the mail data store, its paths and preferences.
 */
public final class CarrierMailStore implements MailEventSource {
    private static final String EMPTY_TAG_A = "";
    private static final String END_MARKER = "end";
    private static final String EMPTY_PATH = "";
    private static final String EMPTY_TAG_B = "";
    public static final String EMPTY_TOKEN = "";
    private static final String EMPTY_TAG_C = "";
    private static final String EMPTY_TAG_D = "";
    private static final String EMPTY_TAG_E = "";
    private static final boolean VERBOSE_LOGGING = false;
    private static final boolean DEBUG_MODE = false;
    private static final boolean STRICT_MODE = false;

    /**
     * Lowest row count initInternal accepts from the database file while the state is READY; a
     * count of 9 or less sets ERROR with TOO_FEW_ITEMS.
     */
    private static final int MIN_ITEMS = 10;

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    public static final int STEP_ZERO = 0;
    public static final int STEP_ONE = 1;
    public static final int STEP_TWO = 2;
    public static final int STEP_THREE = 3;
    public static final int STEP_FOUR = 4;
    public static final int STEP_FIVE = 5;
    public static final int STEP_SIX = 6;
    public static final int STEP_NONE = -1;
    public static final boolean DEFAULT_FLAG = false;

    // Class-scoped logger
    private static final DcmPrettyLog LOG = LogFactory.getLogger(StringDecoder.decode(-86, ""));

    /**
     * Holds the resolved file locations and the current FileCache; its fields are read and written
     * only through the static StorePaths accessors.
     */
    private StorePaths paths;
    /**
     * CacheInfo rows read from the database file by loadDatabase; null until a load succeeds, and
     * read by buildRecordMap, getPendingRecords and pushPendingRecords.
     */
    private CacheInfo[] records;
    /**
     * Filled from CarrierAccount key 1 by loadPrefs; when positive, getPendingRecords treats a
     * kind 1 record with this id as a default folder.
     */
    private long lastSyncStart;
    /**
     * Null until openDatabase or openDatabaseReadOnly runs, and reset to null by closeDatabase;
     * loadMessage, loadMessages and StoredMessage.reloadRecord query through it.
     */
    private SQLiteDatabase database;
    /**
     * Last migration task started; startStats won't start another while this one isn't FINISHED.
     */
    private DatabaseMigrationTask statsTask;
    /**
     * Last load task started; startFetch won't start another while this one isn't FINISHED.
     */
    private DatabaseLoadTask fetchTask;
    /**
     * Callback passed to the latest startFetch, kept even when no new task was started.
     */
    private StoreListener listener;
    /**
     * Filled from CarrierAccount key 4 by loadPrefs; when positive, getPendingRecords treats a
     * kind 4 record with this id as a default folder.
     */
    private long lastSyncEnd;
    /**
     * Held only by init around initInternal.
     */
    private ReentrantLock lock;
    /**
     * PreferenceStore singleton that backs the status, error detail and the numbered string, long,
     * int and boolean settings.
     */
    private PreferenceStore state;

    // Wake signal for background processing
    private boolean wakeFlag;
    /**
     * Guards the wake flag between setWake and waitForWake; waitForWake sleeps on this object and
     * setWake(true) wakes every thread waiting on it.
     */
    private final Object wakeMonitor = new Object();
    /**
     * Created when the class loads, so the private constructor runs once and getInstance always
     * returns this object.
     */
    private static final CarrierMailStore INSTANCE = new CarrierMailStore();
    /**
     * Set by the first init call with a non-null context and never cleared; loadPrefs,
     * pushPendingRecords and releaseStore read it, and while it is set later init calls do
     * nothing.
     */
    private static Context appContext;

    public static DcmPrettyLog getLogger() {
        return LOG;
    }

    public static CarrierMailStore getInstance() {
        return INSTANCE;
    }

    /**
     * Paths start empty; initDirs fills them during init.
     */
    private CarrierMailStore() {
        lock = new ReentrantLock();
        this.lastSyncStart = 0L;
        this.lastSyncEnd = 0L;
        this.wakeFlag = false;
        this.paths = new StorePaths();
        this.state = PreferenceStore.getInstance();
    }

    /**
     * Null before openDatabase runs and after closeDatabase.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    // Open the database if not already open
    public void openDatabase() {
        // A handle that was closed elsewhere is replaced, and the file opened is the database path
        // initDirs stored.
        if (database == null || !database.isOpen()) {
            database = StoreDatabase.open(StorePaths.getDatabaseFile(paths));
        }
    }
    // Open the database with mode 0 if not already open
    public void openDatabaseReadOnly() {
        // Same reuse rule as openDatabase; only the extra argument 0 passed to StoreDatabase.open
        // differs.
        if (database == null || !database.isOpen()) {
            database = StoreDatabase.open(StorePaths.getDatabaseFile(paths), 0);
        }
    }
    // Release the database connection
    public void closeDatabase() {
        // A failure from close is ignored and the field is cleared anyway, so the next
        // openDatabase call opens a new handle.
        if (database != null && database.isOpen()) {
            try {
                database.close();
            } catch (Throwable t) {
                // Ignore close failure
            }
            database = null;
        }
    }

    public void lockStore() {
        try {
            // Opens the FileCache's own database, not the database field; a FileCache must already
            // be set, which getCounts checks before calling.
            StorePaths.getStoreRef(paths).openDatabase();
        } catch (StoreException ignored) {
        }
    }
    public void unlockStore() {
        try {
            // Catches every Throwable, so when called from a finally block it never replaces the
            // exception already in flight.
            StorePaths.getStoreRef(paths).closeDatabase();
        } catch (Throwable t) {
            // Ignore close errors during cleanup
        }
    }

    public long getLastSyncStart() {
        // Value loadPrefs read during init; 0 before that.
        return lastSyncStart;
    }
    public long getLastSyncEnd() {
        return lastSyncEnd;
    }

    public long getStoredTotal() {
        long total;
        total = 0;
        try {
            // Returns the database timestamp initInternal copied into the long1 setting, or 0 when
            // the read throws StoreException.
            total = getPrefLong();
        } catch (StoreException ignored) {
        }
        return total;
    }

    public CacheInfo[] getRecords() {
        return records;
    }

    public void setRecords(CacheInfo[] updated) {
        try {
            // Setting null makes buildRecordMap return null and getPendingRecords return an empty
            // array.
            records = updated;
        } catch (StoreException ignored) {
        }
    }

    // Map each record ID to its content type
    public final HashMap<Long, ContentStore.ContentType> buildRecordMap() {
        // The map is sized to the record count; a null records array or a StoreException gives
        // null rather than an empty map.
        HashMap<Long, ContentStore.ContentType> result;
        try {
            if (records != null) {
                result = new HashMap<>(records.length);
                for (CacheInfo rec : records) {
                    long id = rec.getId();
                    int segment = rec.getType();
                    ContentStore.ContentType boxType = ContentStore.ContentType.TEXT;
                    // Type 0 records are mapped by their id, so id 200 gives IMAGE and id 8 gives
                    // VIDEO; an unlisted id such as 10 keeps TEXT after the warning, and the
                    // assert only fails when assertions are enabled.
                    if (segment == 0) {
                        int key = (int) id;
                        switch (key) {
                            case 1:
                            case 4:
                            case 5:
                                boxType = ContentStore.ContentType.TEXT;
                                break;
                            case 2:
                            case 6:
                            case 200:
                                boxType = ContentStore.ContentType.IMAGE;
                                break;
                            case 3:
                            case 7:
                                boxType = ContentStore.ContentType.AUDIO;
                                break;
                            case 8:
                            case 9:
                                boxType = ContentStore.ContentType.VIDEO;
                                break;
                            default:
                                LOG.warn(StringDecoder.decode(3, "") + id + StringDecoder.decode(3, "") + segment + StringDecoder.decode(56, "") + rec.getType());
                                assert false;
                                break;
                        }
                    } else {
                        if (segment == 1) {
                            boxType = rec.getType() == 1 ? ContentStore.ContentType.TEXT : ContentStore.ContentType.IMAGE;
                        } else {
                            // Any type other than 0 or 1, such as 2, becomes OTHER whatever the
                            // id.
                            boxType = ContentStore.ContentType.OTHER;
                        }
                    }
                    // A later record with the same id overwrites the earlier entry.
                    result.put(id, boxType);
                }
            } else {
                LOG.warn(StringResolver.resolve("", 6));
                result = null;
            }
        } catch (StoreException ignored) {
            result = null;
        }
        return result;
    }

    public void setStorageKey(PathProvider.StorageKeys key) {
        try {
            // Stores the enum constant's name in string3, or null to clear it; loadType turns it
            // back into a constant.
            storeType(key);
        } catch (StoreException ignored) {
        }
    }

    public PathProvider.StorageKeys getStorageKey() {
        // Null when no storage key was saved.
        return loadType();
    }

    public FileCache getStore() {
        FileCache result = null;
        try {
            // The FileCache is set by initDirs when the index file exists and by createStore, and
            // cleared by deleteStoreFile and setStore(null).
            result = StorePaths.getStoreRef(paths);
        } catch (StoreException ignored) {
        }
        return result;
    }

    public void setStore(FileCache newStore) {
        try {
            StorePaths.setStoreRef(paths, newStore);
        } catch (StoreException ignored) {
        }
    }

    public int[] getCounts() {
        // Each slot stays -1 when no FileCache is set or a step throws; ids are looked up in the
        // order 1, 2, 3, 0, so if the lookup for id 3 throws the result keeps the first two values
        // and ends with -1, -1.
        int[] counts = new int[]{-1, -1, -1, -1};
        if (StorePaths.getStoreRef(paths) != null) {
            try {
                lockStore();
                counts[0] = StorePaths.getStoreRef(paths).getIndexById(1L);
                counts[1] = StorePaths.getStoreRef(paths).getIndexById(2L);
                counts[2] = StorePaths.getStoreRef(paths).getIndexById(3L);
                counts[3] = StorePaths.getStoreRef(paths).getIndexById(0L);
            } catch (Throwable t) {
                // Ignore error from open/query
            } finally {
                // Runs after both success and failure, so the FileCache's database is not left
                // open.
                unlockStore();
            }
        }
        return counts;
    }

    public File getDbFile() {
        File dbFile;
        dbFile = null;
        try {
            dbFile = StorePaths.getDatabaseFile(paths);
        } catch (StoreException ignored) {
        }
        return dbFile;
    }

    public File getFileB() {
        File dataDir;
        dataDir = null;
        try {
            // Returns the dirC path set by initDirs, or null after releaseStore cleared it.
            dataDir = StorePaths.getDirC(paths);
        } catch (StoreException ignored) {
        }
        return dataDir;
    }

    public FileCache createStore(CarrierFileIndex.Listener callback) {
        File storeFile;
        FileCache fc;
        File workDir;
        storeFile = getIndexFile();
        fc = getStore();
        // An existing FileCache is reused as it is; a new one is built only when the work
        // directory exists as a directory, otherwise the result is null.
        if (fc == null) {
            workDir = getWorkDir();
            if (workDir.exists() && workDir.isDirectory()) {
                fc = new FileCache(workDir, storeFile, callback);
                fc.openDatabase();
                try {
                    // Imports from the database field, which is null unless openDatabase ran on
                    // this object; the finally closes the FileCache's own database even when the
                    // import throws.
                    fc.importRecords(getDatabase());
                } finally {
                    fc.closeDatabase();
                }
                // Kept as the current FileCache, so later calls reuse it.
                setStore(fc);
            }
        }
        return fc;
    }

    // Delete the serialized store file from disk
    public boolean deleteStoreFile() {
        // A missing file counts as success and leaves the FileCache attached; a failed delete or
        // any thrown error returns false and also keeps it attached.
        boolean success;
        File storeFile;
        success = true;
        try {
            storeFile = getIndexFile();
            if (!storeFile.exists()) {
                return success;
            }
            if (storeFile.delete()) {
                // Detach from store after deletion
                setStore(null);
                return success;
            }
            LOG.warn(StringDecoder.decode(6, ""));
        } catch (Throwable e) {
            LOG.warn(StringDecoder.decode(-68, "") + e.toString());
        }
        success = false;
        return success;
    }

    // Save ids to the store
    public final void saveIds(List<Integer> ids) {
        // Hands the whole list to the FileCache as one batch; a FileCache must already be set.
        try {
            getStore().updateStatusBatch(ids);
        } catch (StoreException ignored) {
        }
    }

    // Load a mail record from the store
    public final StoredMessage loadMessage() {
        long id;
        StoredMessage result;
        MailInfo mailInfo;
        String name;
        File file;
        result = null;
        try {
            // The id is the FileCache's getCurrentSize(); 0 or less, including when the read
            // threw, returns null without querying the database.
            id = readStoreLong();
            if (id > 0L) {
                mailInfo = StoreDatabase.queryMailInfo(database, id);
                if (mailInfo == null) {
                    LOG.warn(StringResolver.resolve("", 5) + id);
                } else {
                    result = new StoredMessage(id, mailInfo);
                    // A file named by FileCache.toKey(id) in the work directory is attached only
                    // when it exists as a regular file; otherwise the message has no file.
                    name = FileCache.toKey(id);
                    file = new File(StorePaths.getWorkDir(paths), name);
                    if (file != null && file.exists() && file.isFile()) {
                        result.setFile(file);
                    }
                }
            }
        } catch (StoreException ignored) {
        }
        return result;
    }

    // Load mail records of the given type
    public final List<StoredMessage> loadMessages(int type) {
        Long[] ids = queryIds(type);
        List<StoredMessage> result = null;
        // Returns null, not an empty list, when there are no ids; it stops at the first id with no
        // database row and returns the messages built so far, so ids 5, 6, 7 with no row for 6
        // give a list holding only 5.
        if (ids.length > 0) {
            result = new ArrayList<>();
            for (long id : ids) {
                MailInfo mailInfo = StoreDatabase.queryMailInfo(database, id);
                if (mailInfo == null) {
                    LOG.warn(StringResolver.resolve("", 5) + id);
                    return result;
                }
                result.add(new StoredMessage(id, mailInfo));
            }
        }
        return result;
    }

    private final long readStoreLong() {
        long maxId;
        maxId = 0L;
        try {
            // Returns the FileCache's current size, or 0 when that read throws StoreException.
            maxId = getStore().getCurrentSize();
        } catch (StoreException ignored) {
        }
        return maxId;
    }

    private final Long[] queryIds(int kind) {
        Long[] result = null;
        try {
            // Null when getRecordIds throws StoreException.
            result = getStore().getRecordIds(kind);
        } catch (StoreException ignored) {
        }
        return result;
    }

    private final void initDirs(Context c) {
        File dirA;
        File dirB;
        File dirD;
        ApplicationInfo info;

        // dirD is created under the app data directory and init fails with RuntimeException if it
        // can't be made; the work directory is built from the same resolved name under dataDir,
        // and the index file lives inside dirD.
        info = c.getApplicationInfo();
        dirD = new File(info.dataDir, StringResolver.resolve("", 3));
        if (!dirD.exists() && !dirD.mkdirs()) {
            throw new RuntimeException(StringDecoder.decode(5, ""));
        }
        dirA = new File(info.dataDir);
        StorePaths.setWorkDir(paths, new File(dirA, StringResolver.resolve("", 3)));
        // Appended to the dataDir string rather than joined as a child, so any path separator has
        // to come from the resolved string; the database file and dirC sit in this directory.
        dirA = new File(info.dataDir + StringResolver.resolve("", 126));
        StorePaths.setDatabaseFile(paths, new File(dirA, StringResolver.resolve("", 6)));
        StorePaths.setDirC(paths, new File(dirA, StringDecoder.decode(-10, "")));
        StorePaths.setIndexFile(paths, new File(dirD, StringResolver.resolve("", 2)));
        // A FileCache is attached right away, with no listener, only when the index file already
        // exists as a regular file.
        if (StorePaths.getIndexFile(paths).exists() && StorePaths.getIndexFile(paths).isFile()) {
            dirB = getWorkDir();
            setStore(new FileCache(dirB, StorePaths.getIndexFile(paths), null));
        }
    }

    public boolean init(Context c) {
        boolean result;
        result = false;
        if (c == null) {
            // A null context is rejected before any state changes.
            throw new IllegalArgumentException(StringDecoder.decode(693, ""));
        }
        // Only the first call does work; appContext is set before initInternal runs, so even if
        // initialization throws, every later call just logs and returns false.
        if (appContext != null) {
            LOG.debug(StringDecoder.decode(85, ""));
        } else {
            appContext = c;
            lock.lock();
            try {
                // Any Throwable from initInternal is swallowed and yields false.
                result = initInternal(c);
            } catch (Throwable e) {
                if (LOG.isDebugEnabled()) {
                    e.printStackTrace();
                }
            } finally {
                lock.unlock();
            }
        }
        return result;
    }

    private final boolean initInternal(Context c) {
        boolean result;
        boolean hasData;
        DbStatus state;
        long timeStamp;

        result = false;
        // Paths must be built first because every later step reads them; loadPrefs needs
        // appContext, which init set just before.
        initDirs(c);
        hasData = StorePaths.getDatabaseFile(paths).exists() && StorePaths.getDatabaseFile(paths).isFile();
        loadPrefs();
        registerObserver();

        // From READY with a database file: fewer than MIN_ITEMS rows or an unreadable timestamp
        // gives ERROR, otherwise the timestamp is saved, the state becomes MIGRATING and the
        // records are loaded; from READY with no file the state becomes WAITING with NO_DATABASE,
        // which still returns true.
        state = getState();
        if (state == DbStatus.READY) {
            if (hasData) {
                if (getLastSyncEnd0() < MIN_ITEMS) {
                    setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.TOO_FEW_ITEMS);
                    return result;
                }
                timeStamp = readStoreTime();
                if (timeStamp < 0) {
                    setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.IO_FAILED);
                    return result;
                }
                setPrefLong(timeStamp);
                setState(DbStatus.MIGRATING);
                if (!loadDatabase(c)) {
                    setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.IO_FAILED);
                    return result;
                }
            } else {
                setStateAndDetail(DbStatus.WAITING, DbStatus.DbError.NO_DATABASE);
            }
            result = true;
        } else if (hasData && !loadDatabase(c)) {
            setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.IO_FAILED);
        } else if (state == DbStatus.ERROR) {
        } else if (isWaiting()) {
            LOG.debug(StringResolver.resolve("", 141));
            result = true;
        } else if (!canSyncNow()) {
            result = true;
        } else if (!canSyncLater()) {
            result = true;
        } else if (DbStatus.isRecoverable(state)) {
            result = true;
        }
        return result;
    }

    // Register this store with the event bus
    private final void registerObserver() {
        try {
            // Registers this object with the EventHub singleton; a StoreException is ignored.
            EventHub.getInstance().registerListener(this);
        } catch (StoreException ignored) {
        }
    }

    @Override
    public void registerListener(MailEventSource.Listener info) {
    }

    // Load the cached records from the database file
    private final boolean loadDatabase(Context c) {
        // Replaces records only on success; on failure the old array stays and a warning with the
        // file path is logged.
        boolean result = false;
        try {
            records = StoreDatabase.loadCacheInfo(c, StorePaths.getDatabaseFile(paths));
            result = true;
        } catch (SQLiteException ex) {
            LOG.warn(StringResolver.resolve("", 55) + StorePaths.getDatabaseFile(paths) + StringResolver.resolve("", 140) + ex.toString());
        } catch (Throwable e) {
            LOG.warn(StringResolver.resolve("", 31) + StorePaths.getDatabaseFile(paths) + StringResolver.resolve("", 66) + e.toString());
        }
        return result;
    }

    private final int getLastSyncEnd0() {
        int count = 0;
        try {
            // Counts rows in the database file through countRecords with argument 0; a failure
            // gives 0, which initInternal treats as too few items.
            count = StoreDatabase.countRecords(StorePaths.getDatabaseFile(paths), 0);
        } catch (SQLiteException ex) {
            LOG.warn(StringResolver.resolve("", 6) + StorePaths.getDatabaseFile(paths) + StringDecoder.decode(725, "") + ex.toString());
        } catch (Throwable e) {
            LOG.warn(StringResolver.resolve("", -39) + StorePaths.getDatabaseFile(paths) + StringDecoder.decode(6, "") + e.toString());
        }
        return count;
    }
    private final long readStoreTime() {
        // -1 marks failure; initInternal checks for a negative value.
        long result = -1L;
        try {
            result = StoreDatabase.readTimestamp(StorePaths.getDatabaseFile(paths));
        } catch (SQLiteException ex) {
            LOG.warn(StringDecoder.decode(4, "") + StorePaths.getDatabaseFile(paths) + StringDecoder.decode(-65, "") + ex.toString());
        } catch (Throwable e) {
            LOG.warn(StringResolver.resolve("", 945) + StorePaths.getDatabaseFile(paths) + StringResolver.resolve("", 160) + e.toString());
        }
        return result;
    }

    // Load stored values from the account
    private final void loadPrefs() {
        try {
            // Needs appContext; when a StoreException is thrown, any value not yet read keeps its
            // previous setting, which is 0 after construction.
            CarrierAccount config = new CarrierAccount(appContext);
            lastSyncStart = config.getLong(1);
            lastSyncEnd = config.getLong(4);
        } catch (StoreException ex) {
        }
    }

    private final synchronized boolean isSameSession(Context context) {
        boolean result = false;
        try {
            String stored = state.getString1();
            String current = AppContext.getCarrierId();
            // True when no carrier id was saved yet or the saved one equals the current one; false
            // when the read throws StoreException.
            result = stored == null || stored.equals(current);
        } catch (StoreException ignored) {
        }
        return result;
    }

    private final synchronized boolean canSyncNow() {
        boolean result = true;
        PathProvider.StorageKeys type = loadType();
        // Only VolumeUnavailableException makes this false; a busy volume or no saved storage key
        // counts as available.
        if (type != null) {
            try {
                PathProvider.checkVolume(type);
            } catch (PathProvider.VolumeUnavailableException e) {
                result = false;
            } catch (PathProvider.VolumeBusyException ignored) {
            }
        }
        return result;
    }

    private final synchronized boolean canSyncLater() {
        boolean result = true;
        PathProvider.StorageKeys type = loadType();
        // Mirror of canSyncNow: only VolumeBusyException makes this false.
        if (type != null) {
            try {
                PathProvider.checkVolume(type);
            } catch (PathProvider.VolumeUnavailableException ignored) {
            } catch (PathProvider.VolumeBusyException e) {
                result = false;
            }
        }
        return result;
    }


    public synchronized void saveCarrierId() {
        try {
            // Stores the current carrier id in string1, the value isSameSession and getCarrierId
            // compare against and read.
            String carrierId = AppContext.getCarrierId();
            state.setString1(carrierId);
        } catch (StoreException ignored) {
        }
    }

    public synchronized String getCarrierId() {
        String result = null;
        try {
            result = state.getString1();
        } catch (StoreException ignored) {
        }
        return result;
    }

    public synchronized void markSyncTime() {
        try {
            // Wall-clock milliseconds go into long2; markUpdateTime writes the same kind of value
            // into long3.
            long now = new Date().getTime();
            state.setLong2(now);
        } catch (StoreException ignored) {
        }
    }

    public synchronized void markUpdateTime() {
        try {
            long now = new Date().getTime();
            state.setLong3(now);
        } catch (StoreException ignored) {
        }
    }

    private final synchronized void setPrefLong(long value) {
        try {
            // Writes long1, the slot getStoredTotal reads back through getPrefLong.
            state.setLong1(value);
        } catch (StoreException ignored) {
        }
    }

    private final synchronized long getPrefLong() {
        long result = 0;
        try {
            result = state.getLong1();
        } catch (StoreException ignored) {
        }
        return result;
    }

    private final synchronized void storeType(PathProvider.StorageKeys type) {
        // No catch here, so a StoreException reaches the caller; setStorageKey is the public path
        // that catches it.
        String value = type == null ? null : type.name();
        state.setString3(value);
    }


    public synchronized PathProvider.StorageKeys loadType() {
        String value = state.getString3();
        // valueOf throws IllegalArgumentException for a stored string that names no StorageKeys
        // constant, and this method doesn't catch it.
        PathProvider.StorageKeys type = value != null ? PathProvider.StorageKeys.valueOf(value) : null;
        return type;
    }

    public synchronized void setAccountNameSafe(String value) {
        try {
            // Writes string2, the slot getPrefString reads.
            state.setString2(value);
        } catch (StoreException ignored) {
        }
    }

    public String getPrefString() {
        String result = null;
        try {
            result = state.getString2();
        } catch (StoreException ignored) {
        }
        return result;
    }

    public synchronized boolean isWaiting() {
        DbStatus status = null;
        // No catch here, so a StoreException reaches the caller, whereas getState returns null in
        // that case.
        status = state.getDbStatus();
        return status == DbStatus.WAITING;
    }

    public synchronized DbStatus getState() {
        DbStatus status = null;
        try {
            // Null when the read throws StoreException.
            status = state.getDbStatus();
        } catch (StoreException ignored) {
        }
        return status;
    }

    public synchronized void setState(DbStatus status) {
        try {
            // Passes null as the detail argument; setStateDetail passes null as the status
            // instead, and setStateAndDetail passes both.
            state.setDbStatus(status, null);
        } catch (StoreException ignored) {
        }
    }

    public synchronized DbStatus.DbError getStateDetail() {
        DbStatus.DbError detail = null;
        try {
            detail = state.getDbError();
        } catch (StoreException ignored) {
        }
        return detail;
    }

    public synchronized void setStateDetail(DbStatus.DbError detail) {
        try {
            state.setDbStatus(null, detail);
        } catch (StoreException ignored) {
        }
    }

    public synchronized void setStateAndDetail(DbStatus status, DbStatus.DbError detail) {
        try {
            state.setDbStatus(status, detail);
        } catch (StoreException ignored) {
        }
    }

    public synchronized long getPrefLongB() {
        long value = 0;
        try {
            // These synchronized accessors return 0 or false when the read throws StoreException;
            // each get/set pair uses one slot: long5, int2, int4 and boolean1.
            value = state.getLong5();
        } catch (StoreException ignored) {
        }
        return value;
    }


    public synchronized void setPrefLongB(long value) {
        try {
            state.setLong5(value);
        } catch (StoreException ignored) {
        }
    }

    public synchronized int getPrefIntA() {
        int value = 0;
        try {
            value = state.getInt2();
        } catch (StoreException ignored) {
        }
        return value;
    }

    public synchronized void setPrefIntA(int value) {
        try {
            state.setInt2(value);
        } catch (StoreException ignored) {
        }
    }

    public synchronized int getPrefIntB() {
        int value = 0;
        try {
            value = state.getInt4();
        } catch (StoreException ignored) {
        }
        return value;
    }

    public synchronized void setPrefIntB(int value) {
        try {
            state.setInt4(value);
        } catch (StoreException ignored) {
        }
    }

    public synchronized boolean getPrefFlag() {
        boolean value = false;
        try {
            value = state.getBoolean1();
        } catch (StoreException ignored) {
        }
        return value;
    }

    public synchronized void setPrefFlag(boolean value) {
        try {
            state.setBoolean1(value);
        } catch (StoreException ignored) {
        }
    }

    public boolean isWaitingNow() {
        // Same result as isWaiting, including a StoreException reaching the caller.
        return isWaiting();
    }

    public boolean canResume() {
        boolean result = true;
        // MIGRATING allows resuming; ERROR only when the detail is NONE; CARRIER_CHANGED only when
        // no storage key is saved; any other state, such as READY or WAITING, does not, and a null
        // state makes the switch throw NullPointerException.
        DbStatus status = getState();
        switch (status) {
            case MIGRATING:
                break;
            case ERROR:
                if (getStateDetail() != DbStatus.DbError.NONE) {
                    result = false;
                }
                break;
            case CARRIER_CHANGED:
                PathProvider.StorageKeys type = loadType();
                if (type != null) {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public boolean hasPendingWork() {
        boolean result = false;
        try {
            // ERROR, RECOVERING, RESET_REQUESTED and DONE count as pending; CARRIER_CHANGED counts
            // only when a storage key is saved, the opposite of the test in canResume.
            DbStatus status = getState();
            switch (status) {
                case ERROR:
                    result = true;
                    break;
                case CARRIER_CHANGED:
                    PathProvider.StorageKeys type = loadType();
                    if (type != null) {
                        result = true;
                    }
                    break;
                case RECOVERING:
                case RESET_REQUESTED:
                case DONE:
                    result = true;
                    break;
                default:
                    break;
            }
        } catch (StoreException ignored) {
        }
        return result;
    }

    public boolean refreshCarrierId() {
        boolean result = false;
        try {
            getCarrierId();
            AppContext.getCarrierId();
        } catch (StoreException ignored) {
        }
        return result;
    }

    public boolean getPrefFlagB() {
        boolean value = false;
        try {
            // From here on the flag, string, long and int accessors aren't synchronized on this
            // object; each returns false, null or 0 when the read throws StoreException.
            value = state.getBoolean3();
        } catch (StoreException ignored) {
        }
        return value;
    }
    public void setPrefFlagB(boolean value) {
        try {
            state.setBoolean3(value);
        } catch (StoreException ignored) {
        }
    }

    public boolean getPrefFlagC() {
        boolean value = false;
        try {
            value = state.getBoolean4();
        } catch (StoreException ignored) {
        }
        return value;
    }

    public void setPrefFlagC(boolean value) {
        try {
            state.setBoolean4(value);
        } catch (StoreException ignored) {
        }
    }

    public boolean getPrefFlagD() {
        boolean value = false;
        try {
            value = state.getBoolean5();
        } catch (StoreException ignored) {
        }
        return value;
    }

    public void setPrefFlagD(boolean value) {
        try {
            state.setBoolean5(value);
        } catch (StoreException ignored) {
        }
    }
    public boolean getPrefFlagE() {
        boolean value = false;
        try {
            // E uses boolean7 and F uses boolean6, so the letters don't follow slot order.
            value = state.getBoolean7();
        } catch (StoreException ignored) {
        }
        return value;
    }
    public void setPrefFlagE(boolean value) {
        try {
            state.setBoolean7(value);
        } catch (StoreException ignored) {
        }
    }

    public boolean getPrefFlagF() {
        boolean value = false;
        try {
            value = state.getBoolean6();
        } catch (StoreException ignored) {
        }
        return value;
    }

    public void setPrefFlagF(boolean value) {
        try {
            state.setBoolean6(value);
        } catch (StoreException ignored) {
        }
    }
    public boolean getPrefFlagG() {
        boolean value = false;
        try {
            value = state.getBoolean9();
        } catch (StoreException ignored) {
        }
        return value;
    }
    public void setPrefFlagG(boolean value) {
        try {
            state.setBoolean9(value);
        } catch (StoreException ignored) {
        }
    }

    public String getWorkDirName() {
        String value = null;
        try {
            // Reads string4, the same slot setAccountName writes; pushPendingRecords fills it from
            // setting 4 when it is empty.
            value = state.getString4();
        } catch (StoreException ignored) {
        }
        return value;
    }

    public void setAccountName(String value) {
        try {
            state.setString4(value);
        } catch (StoreException ignored) {
        }
    }

    public long getPrefLongC() {
        long value = 0;
        try {
            value = state.getLong6();
        } catch (StoreException ignored) {
        }
        return value;
    }

    public void setPrefLongC(long value) {
        try {
            state.setLong6(value);
        } catch (StoreException ignored) {
        }
    }

    public boolean getPrefFlagH() {
        boolean value = false;
        try {
            value = state.getBoolean10();
        } catch (StoreException ignored) {
        }
        return value;
    }
    public void setPrefFlagH(boolean value) {
        try {
            state.setBoolean10(value);
        } catch (StoreException ignored) {
        }
    }

    public int getPrefIntC() {
        int value = 0;
        try {
            value = state.getInt5();
        } catch (StoreException ignored) {
        }
        return value;
    }

    public void setPrefIntC(int value) {
        try {
            state.setInt5(value);
        } catch (StoreException ignored) {
        }
    }
    public boolean isWakeSet() {
        // Read without taking the wake monitor.
        return wakeFlag;
    }

    // Set or clear the wake signal
    public void setWake(boolean value) {
        // Clearing the flag wakes no one; only setting it notifies waiters, which then throw
        // MigrationStopException.
        synchronized (wakeMonitor) {
            wakeFlag = value;
            if (value) {
                wakeMonitor.notifyAll();
            }
        }
    }

    // Wait for wake signal or timeout; throws if the wake signal was set
    public final void waitForWake(long timeout) throws MigrationStopException {
        // The deadline is fixed before waiting so that time spent before an interrupt is
        // subtracted from the remaining wait.
        long deadline = SystemClock.elapsedRealtime() + timeout;
        synchronized (wakeMonitor) {
            // A timeout of 0 or less skips waiting and only checks the flag; a wait that ends
            // without the flag returns normally, and after an interrupt the remaining time is
            // recomputed and the wait resumes, so 5000 ms interrupted after 2000 ms waits about
            // 3000 ms more.
            while (!wakeFlag && 0 < timeout) {
                try {
                    wakeMonitor.wait(timeout);
                } catch (InterruptedException e) {
                    timeout = deadline - SystemClock.elapsedRealtime();
                    continue;
                }
                break;
            }
            // The flag is checked while still holding the monitor, so a flag set during the wait
            // always ends in the exception.
            if (wakeFlag) {
                throw new MigrationStopException(StringDecoder.decode(69, ""));
            }
        }
    }


    // Return the still-pending records
    public CacheInfo[] getPendingRecords() {
        CacheInfo[] src = this.records;
        MailStore4 store = MessageCache.getStore(1);
        // Without the store from MessageCache.getStore(1) nothing can be compared, so an empty
        // array is returned even when records exist.
        if (store == null) {
            // Store not available, return empty array
            LOG.error(StringResolver.resolve("", 1599));
            return new CacheInfo[0];
        }

        Account2[] existing = store.queryAccounts(Account2.MailKey.ALL);
        ArrayList<CacheInfo> result = new ArrayList<>();

        if (src != null) {
            long prim = getLastSyncEnd();
            long sec = getLastSyncStart();

            for (CacheInfo rec : src) {
                int kind = rec.getType();
                long id = rec.getId();
                String name = rec.getName();
                int flag = rec.getFlags();
                boolean defaultFolder = false;

                // Default folders are never returned: kind 1 ids 1, 8, 9, id 4 with flags 0, the
                // lastSyncStart id or a null name; kind 2 id 2 or id 200 with flags 0; kind 3 id
                // 3; kind 4 ids 5, 6, 7, 9, the lastSyncEnd id or a null name; no record of
                // another kind is a default.
                if (kind == 1) {
                    defaultFolder = (
                            id == 1L ||
                            id == 8L ||
                            id == 9L ||
                            (id == 4L && flag == 0)
                        ) || (
                            sec > 0 && id == sec
                        ) || (
                            name == null
                        );
                } else if (kind == 2) {
                    defaultFolder = id == 2L || (
                            id == 200L && flag == 0
                        );
                } else if (kind == 3) {
                    defaultFolder = id == 3L;
                } else if (kind == 4) {
                    defaultFolder = (
                            id == 5L ||
                            id == 6L ||
                            id == 7L ||
                            id == 9L
                        ) || (
                            prim > 0 && id == prim
                        ) || (
                            name == null
                        );
                }

                // A non-default record is dropped only when an existing account's normalized name
                // equals the record name and the role matches, PRIMARY for kind 1 and SECONDARY
                // for kind 2; records of other kinds, such as kind 4 id 12, never match and are
                // always returned.
                if (!defaultFolder) {
                    boolean found = false;
                    for (Account2 f : existing) {
                        String folderName = f.getName();
                        if (folderName != null && TextNormalizer.normalize(folderName).toString().equals(name)) {
                            if (kind == 1 && f.getFolderType() == Account2.MailQueryOrder.PRIMARY) {
                                found = true;
                                break;
                            } else if (kind == 2 && f.getFolderType() == Account2.MailQueryOrder.SECONDARY) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        result.add(rec);
                    }
                }
            }
        }

        return result.toArray(new CacheInfo[0]);
    }

    // Push the surviving records to the store
    public void pushPendingRecords() {
        // Both the default MessageCache store and the store at index 1 are needed; if either is
        // missing nothing is written.
        MailStore4 primaryStore = MessageCache.getStore();
        if (primaryStore == null) {
            return;
        }
        MailStore4 updatedStore = MessageCache.getStore(1);
        if (updatedStore == null) {
            return;
        }

        // The loop works on the array compactRecords returns, not on records itself.
        CacheInfo[] compacted = StoreDatabase.compactRecords(records);

        // string4 is filled from setting 4 only while it is still empty, so a value set earlier is
        // kept.
        if (getWorkDirName() == null) {
            String dir = StoreDatabase.readSetting(appContext, 4, null);
            if (dir != null) setAccountName(dir);
        }

        ArrayList<Account2> failedPos = new ArrayList<>();
        ArrayList<Account2> failedSec = new ArrayList<>();
        int posC = 0;
        int secC = 0;

        for (CacheInfo rec : compacted) {
            int kind = rec.getType();
            long id = rec.getId();
            String name = rec.getName();
            int count = rec.getCount();
            Account2.FolderRole role = kind == 1 ? Account2.FolderRole.PRIMARY : Account2.FolderRole.SECONDARY;

            // posC and secC count the id 4 and id 200 records seen so far, including the current
            // one; with role PRIMARY after two id 4 records, a record with count 10 gets 8 in the
            // primary store and 10 in the other store.
            if (id == 4L) {
                posC++;
            } else if (id == 200L) {
                secC++;
            }

            int folderC = count;
            if (role == Account2.FolderRole.PRIMARY) {
                folderC = count - posC;
            } else {
                folderC = count - secC;
            }

            Account2 f = null;
            // Records with id 4 or 200 get no primary-store account, but every record gets one in
            // the store from getStore(1).
            if (id != 4L && id != 200L) {
                f = new Account2.Builder(primaryStore, role)
                    .withName(name)
                    .withCount(folderC)
                    .build();
            }

            Account2 sf = new Account2.Builder(updatedStore, role)
                .withName(name)
                .withCount(count)
                .build();

            // A failure allocating an id for, or inserting, the primary account skips the second
            // insert for that record; both kinds of failure are logged and the loop moves on.
            try {
                if (f != null) {
                    MessageIdRegistry.getInstance().allocateId(f.getName());
                    primaryStore.insert(f);
                }
                try {
                    MessageIdRegistry.getInstance().allocateId(sf.getName());
                    updatedStore.insert(sf);
                    // These lists collect primary accounts only after both inserts for the record
                    // have succeeded.
                    if (f != null) {
                        if (kind == 1) {
                            failedPos.add(f);
                        } else {
                            failedSec.add(f);
                        }
                    }
                } catch (AddressException ex) {
                    LOG.warn(StringDecoder.decode(31, "") + name + StringResolver.resolve("", 1023));
                    if (LOG.isDebugEnabled()) {
                        ex.printStackTrace();
                    }
                } catch (ProtocolException2 e) {
                    e.printStackTrace();
                }
            } catch (AddressException ex) {
                LOG.warn(StringDecoder.decode(31, "") + name + StringResolver.resolve("", 1023));
                if (LOG.isDebugEnabled()) {
                    ex.printStackTrace();
                }
            } catch (ProtocolException2 e) {
                e.printStackTrace();
            }
        }

        // Two or more such accounts across both lists turn SettingsLoader off; for example one
        // kind 1 and one kind 2 record with both inserts done gives 2.
        if (failedPos.size() + failedSec.size() >= 2) {
            SettingsLoader.getInstance().setEnabled(false);
        }

        // Sent after the loop however many inserts succeeded.
        new ConnectionMonitor().notifyChange(1);
    }

    public File getIndexFile() {
        File result;
        result = null;
        try {
            result = StorePaths.getIndexFile(paths);
        } catch (StoreException ignored) {
        }
        return result;
    }

    public File getStoreFileB() {
        File result;
        result = null;
        try {
            // Returns the same database path as getDbFile.
            result = StorePaths.getDatabaseFile(paths);
        } catch (StoreException ignored) {
        }
        return result;
    }

    public File getWorkDir() {
        File result;
        result = null;
        try {
            result = StorePaths.getWorkDir(paths);
        } catch (StoreException ignored) {
        }
        return result;
    }

    // Move staged files back into the work dir
    public final void recoverPending() {
        File recoveryDir;
        File queueFile;
        File queueIndex;
        File workDir;
        ArrayList<String> queuedNames;
        File payload;


        try {
            recoveryDir = new File(StorePaths.getWorkDir(paths), StringDecoder.decode(1219, ""));
            // The queue file holds the id of the index file on its first line, then payload names,
            // and ends with a marker line that readPendingList checks; with no usable queue, or
            // when the index file is missing, the whole recovery directory is deleted instead of
            // restored.
            if (recoveryDir.exists() && recoveryDir.isDirectory()) {
                queueFile = new File(recoveryDir, StringResolver.resolve("", 15));
                if (!queueFile.exists()) {
                    // No queue file, treat staging as orphaned
                    cleanPending(recoveryDir, null, null);
                } else {
                    queuedNames = readPendingList(queueFile);
                    if (queuedNames == null || queuedNames.size() < 1) {
                        cleanPending(recoveryDir, queueFile, null);
                    } else {
                        // The first entry is removed here, so the loop below sees only payload
                        // names.
                        queueIndex = findPendingFile(recoveryDir, queuedNames.remove(0));
                        if (queueIndex == null) {
                            // Cannot locate queue index, abort
                            cleanPending(recoveryDir, queueFile, null);
                        } else {
                            workDir = getWorkDir();
                            for (String name : queuedNames) {
                                payload = new File(recoveryDir, name);
                                if (payload.exists()) {
                                    File dest = new File(workDir, name);
                                    // Any file already at the destination is deleted first, since
                                    // renameTo may not replace an existing file; a payload whose
                                    // rename fails stays in staging and cleanPending deletes it.
                                    dest.delete();
                                    if (!payload.renameTo(dest)) {
                                    }
                                }
                            }
                            // The index file is moved only after every payload, and the staging
                            // directory is removed afterwards.
                            File indexDest = new File(workDir, queueIndex.getName());
                            indexDest.delete();
                            if (!queueIndex.renameTo(indexDest)) {
                            }
                            cleanPending(recoveryDir, queueFile, queueIndex);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Ignore recovery failures
        }
    }

    // Locate the staged file for the given id line
    private final File findPendingFile(File stagingDir, String idLine) {
        File result;
        try {
            long id = Long.parseLong(idLine);
            File candidate = new File(stagingDir, FileCache.toKey(id));
            if (candidate.exists()) {
                result = candidate;
                return result;
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    // Read queued filenames and verify the commit marker
    private final ArrayList<String> readPendingList(File queueFile) {
        // Null on any read error, on fewer than two lines, or when the last line is not the
        // marker; otherwise the lines without the marker, so a queue of one id line plus the
        // marker gives a one-entry list that recoverPending restores with no payloads.
        ArrayList<String> queuedNames = null;
        ArrayList<String> entries = new ArrayList<>();
        boolean ok = false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(queueFile));
            String line;
            while ((line = reader.readLine()) != null) {
                entries.add(line);
            }
            ok = true;
        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (ok) {
            int count = entries.size();
            if (count >= 2) {
                String end = StringDecoder.decode(35, "");
                int last = count - 1;
                if (end.equals(entries.remove(last))) {
                    queuedNames = entries;
                }
            }
        }
        return queuedNames;
    }

    // Remove journal, staging files, and staging dir
    private final void cleanPending(File stagingDir, File queueFile, File stagingFile) {
        // A null staging directory does nothing; only files directly inside it are deleted, so a
        // non-empty subdirectory makes the final directory delete fail without notice.
        if (stagingDir != null) {
            if (stagingFile != null) {
                stagingFile.delete();
            }
            if (queueFile != null) {
                queueFile.delete();
            }
            File[] files = stagingDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            stagingDir.delete();
        }
    }

    // Remove leftover files and directories from the work dir
    public final void cleanLegacyFiles() {
        try {
            File workDir = getWorkDir();

            // Names in this list are deleted only when they exist as regular files; a failed
            // delete is logged.
            String[] dirsToDelete = {
                    StringResolver.resolve("", 529),
                StringResolver.resolve("", 27),
                StringResolver.resolve("", 209),
                StringDecoder.decode(399, ""),
                StringResolver.resolve("", 5)
            };

            // Names in this list are removed only when they are directories that
            // ConnectionState.isEmpty reports empty; a non-empty one is logged and kept.
            String[] dirsToCheck = {
                    StringDecoder.decode(87, ""),
                StringResolver.resolve("", -104),
                StringResolver.resolve("", 1083),
                StringDecoder.decode(5, "")
            };

            for (String fileName : dirsToDelete) {
                File file = new File(workDir, fileName);
                if (file.exists() && file.isFile()) {
                    if (!file.delete()) {
                        LOG.warn(String.format(StringResolver.resolve("", 667), file.getPath()));
                    }
                }
            }

            for (String dirName : dirsToCheck) {
                File dir = new File(workDir, dirName);
                if (dir.exists() && dir.isDirectory()) {
                    if (!ConnectionState.isEmpty(dir)) {
                        LOG.warn(StringDecoder.decode(3, "") + dir + "");
                    } else {
                        if (!dir.delete()) {
                            LOG.warn(StringDecoder.decode(6, "") + dir + "");
                        }
                    }
                }
            }
        } catch (StoreException ignored) {
        }
    }



    // Release the serialized store file and delete cached message files
    public final void releaseStore() {
        File storeFile;

        try {
            // Errors from the legacy cleanup are logged and don't stop the release.
            cleanLegacyFiles();
        } catch (Throwable t) {
            LOG.warn(StringDecoder.decode(4, "") + t, t);
        }

        storeFile = StorePaths.getIndexFile(paths);
        // With an index file present, each id the FileCache lists that has no value in the handler
        // registry has its message file, and the files collected from it, deleted; ids that do
        // have a value are kept.
        if (storeFile != null && storeFile.exists() && storeFile.isFile()) {
            Context context = appContext;
            MailStore4 store = MessageCache.getStore();
            Account2 folder = store.findAccount(Account2.FolderRole.PRIMARY);
            HandlerRegistry handlerRegistry = store.getHandlers();

            try {
                // The FileCache's database is open only while the ids are listed.
                lockStore();
                final List<String> ids = getStore().listIdStrings();
                unlockStore();

                for (String id : ids) {
                    String container = null;
                    try {
                        container = handlerRegistry.getValue(id);
                    } catch (MailException10 ex) {
                        LOG.warn(StringResolver.resolve("", 725));
                    }

                    if (container == null) {
                        ContentStore dm = null;
                        try {
                            dm = MessageFetcher.fetchContent(context, folder);
                            final File mf = new File(AccountStore.getInstance().getDirectory(context, store.getAccountId()),
                                    id + StringResolver.resolve("", 107));

                            if (mf != null && mf.isFile() && mf.exists()) {
                                for (File file : MessageFetcher.collectFiles(context, dm, mf)) {
                                    file.delete();
                                }
                                mf.delete();
                            }
                        } catch (Throwable t) {
                            LOG.warn(StringDecoder.decode(3, "") + id + StringDecoder.decode(13, "") + t.toString());
                        } finally {
                            // The fetched content is closed for each id even when deleting its
                            // files threw.
                            if (dm != null) {
                                try {
                                    dm.close();
                                } catch (MailException10 ignored) {
                                    LOG.warn(StringDecoder.decode(5, ""));
                                }
                            }
                        }
                    } else {
                        LOG.debug(StringResolver.resolve("", 4));
                    }
                }
            } catch (Throwable e) {
                LOG.warn(StringDecoder.decode(4, "") + e, e);
            }
        }

        // The index, database and dirC files are deleted when they are regular files and their
        // paths cleared, so the matching path getters return null afterwards.
        if (storeFile != null) {
            if (storeFile.exists() && storeFile.isFile()) {
                storeFile.delete();
            }
            StorePaths.setIndexFile(paths, null);
        }

        storeFile = StorePaths.getDatabaseFile(paths);
        if (storeFile != null) {
            if (storeFile.exists() && storeFile.isFile()) {
                storeFile.delete();
            }
            StorePaths.setDatabaseFile(paths, null);
        }

        storeFile = StorePaths.getDirC(paths);
        if (storeFile != null) {
            if (storeFile.exists() && storeFile.isFile()) {
                storeFile.delete();
            }
            StorePaths.setDirC(paths, null);
        }
    }

    // Request a database reset
    public void requestReset() {
        try {
            // Only writes the RESET_REQUESTED status; hasPendingWork then reports pending work.
            setState(DbStatus.RESET_REQUESTED);
        } catch (StoreException ignored) {
        }
    }
    private final synchronized void setCallback(StoreListener callback) {
        try {
            this.listener = callback;
        } catch (StoreException ignored) {
        }
    }

    public synchronized StoreListener getCallback() {
        return listener;
    }

    // Kick off an async database load
    public boolean startFetch(Context context, StoreListener callback) {
        boolean started;
        started = false;
        try {
            // The callback is saved even when a load is still running and no new task starts; an
            // absent or FINISHED task is replaced by a new one on the thread pool executor.
            setCallback(callback);
            if (fetchTask != null && fetchTask.getStatus() != AsyncTask.Status.FINISHED) {
                LOG.warn(StringDecoder.decode(375, ""));
            } else {
                fetchTask = new DatabaseLoadTask(context, callback);
                fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                started = true;
            }
        } catch (StoreException ignored) {
        }
        return started;
    }

    // Kick off the async migration task
    public boolean startStats(Context context) {
        boolean started;
        started = false;
        // Same rule as startFetch: an absent or FINISHED task is replaced, a running one causes a
        // warning and false.
        if (statsTask != null && statsTask.getStatus() != AsyncTask.Status.FINISHED) {
            LOG.warn(StringDecoder.decode(24, ""));
        } else {
            statsTask = new DatabaseMigrationTask(context);
            statsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            started = true;
        }
        return started;
    }


    public void onTag(String event) {
    }

    public final int getFailCount() {
        int count = 0;
        try {
            // Counter kept by the FileCache; 0 when reading it throws StoreException.
            count = getStore().getCounterValue();
        } catch (StoreException ignored) {
        }
        return count;
    }
    public final void setFailCount(int value) {
        try {
            // Opens the FileCache's database through lockStore before writing the counter.
            lockStore();
            getStore().setCounterValue(value);
        } catch (StoreException ignored) {
        }
    }

    /**
     * Holder reached only through static accessors that take the instance; each setter returns the
     * value it stored, or null when a StoreException is caught.
     */
    public static class StorePaths {
        private File workDir;
        private File databaseFile;
        private File indexFile;
        private FileCache store;
        private File dirC;

        public static File getDatabaseFile(StorePaths paths) {
            return paths.databaseFile;
        }

        public static File setWorkDir(StorePaths paths, File value) {
            try {
                paths.workDir = value;
            } catch (StoreException e) {
                value = null;
            }
            return value;
        }

        public static FileCache setStoreRef(StorePaths paths, FileCache value) {
            try {
                paths.store = value;
            } catch (StoreException e) {
                value = null;
            }
            return value;
        }

        public static File setDatabaseFile(StorePaths paths, File value) {
            try {
                paths.databaseFile = value;
            } catch (StoreException e) {
                value = null;
            }
            return value;
        }

        public static FileCache getStoreRef(StorePaths paths) {
            return paths.store;
        }

        public static File getDirC(StorePaths paths) {
            return paths.dirC;
        }

        public static File setDirC(StorePaths paths, File value) {
            try {
                paths.dirC = value;
            } catch (StoreException e) {
                value = null;
            }
            return value;
        }

        public static File getWorkDir(StorePaths paths) {
            return paths.workDir;
        }

        public static File setIndexFile(StorePaths paths, File value) {
            try {
                paths.indexFile = value;
            } catch (StoreException e) {
                value = null;
            }
            return value;
        }

        public static File getIndexFile(StorePaths paths) {
            return paths.indexFile;
        }
    }

    /**
     * Callback type passed to startFetch and on to DatabaseLoadTask; getCallback returns the
     * latest one.
     */
    public interface StoreListener {
        void onDone();

        void onProgress(int percent);

        void onResults(StoreSummary[] callback);

        void onError();
    }

    /**
     * All four fields are set only in the constructor and have no setters.
     */
    public static class StoreSummary {
        private boolean flag;
        private long id;
        private PathProvider.StorageKeys type;
        private long time;

        public final PathProvider.StorageKeys getType() {
            return type;
        }

        public final boolean isFlag() {
            return flag;
        }

        public final long getId() {
            return id;
        }

        public final long getTime2() {
            return time;
        }

        public StoreSummary(PathProvider.StorageKeys type, long id, boolean flag, long time) {
            this.type = type;
            this.id = id;
            this.flag = flag;
            this.time = time;
        }
    }

    /**
     * Non-static inner class, so each instance holds the enclosing store, whose FileCache and
     * database updateIntA and reloadRecord use.
     */
    final class StoredMessage {
        private final long id;
        private File file;
        private final int intA;
        private final long longB;
        private final int intB;
        private String titleA;
        private String titleB;
        private String titleC;
        private final long date;
        private boolean flag;


        public final long getId() {
            return id;
        }

        public final int getIntA() {
            return intA;
        }

        public final long getLongB() {
            return longB;
        }

        public final int getIntB() {
            return intB;
        }

        public final long getDate() {
            return date;
        }

        public final File getFile() {
            return file;
        }

        public final String getTitleA() {
            return titleA;
        }

        public final String getTitleB() {
            return titleB;
        }

        public final String getTitleC() {
            return titleC;
        }

        public final boolean isFlag() {
            return flag;
        }

        public StoredMessage(long id, MailInfo mailInfo) {
            // Copies the MailInfo fields once; later database changes need reloadRecord, and flag
            // is true for any non-zero uid, so uid 7 gives true.
            this.id = id;
            this.intA = (int) mailInfo.getFolderId();
            this.longB = mailInfo.getSize();
            this.intB = (int) mailInfo.getType();
            this.date = mailInfo.getDate();
            this.titleA = mailInfo.getBodyText();
            this.titleB = mailInfo.getStateFlag();
            this.titleC = mailInfo.getMainAddress();
            this.flag = mailInfo.getUid() == 0 ? false : true;

            CarrierMailStore.getLogger().debug(StringResolver.resolve("", 91) +
                    titleA +
                    StringDecoder.decode(110, "") + titleB +
                    StringResolver.resolve("", 3) + titleC +
                    StringResolver.resolve("", 5) + flag);
        }

        public final void setFile(File file) {
            try {
                this.file = file;
            } catch (StoreException ignored) {
            }
        }

        public final void updateIntA(int v) {
            try {
                // Leaves intA unchanged and passes v to the FileCache's updateAndAdvance.
                getStore().updateAndAdvance(v);
            } catch (StoreException ignored) {
            }
        }

        public final MailInfo reloadRecord() {
            MailInfo result = null;
            try {
                // Queries the enclosing store's database again for this id; null when that throws
                // StoreException.
                result = StoreDatabase.queryMailInfo(getDatabase(), getId());
            } catch (StoreException ignored) {
            }
            return result;
        }

        @Override
        public String toString() {
            // Formats id, intA, intB, longB and the date with a resolved format string; null when
            // that throws StoreException.
            String result = null;
            try {
                Date d = new Date(date);
                result = String.format(StringResolver.resolve("", 141),
                        id, intA, intB, longB, d.toString());
            } catch (StoreException ignored) {
            }
            return result;
        }
    }
}
