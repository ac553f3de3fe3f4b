/*
 * Bootstraps the mail application process and serves the storage paths the rest of the app asks
 * for. onCreate resolves private directories and publishes the single instance. In the primary
 * process it starts threads for cache cleanup, native database library loading and account-driven
 * network setup, then brings up many singletons in a fixed order; a secondary process only starts
 * record watching. Static fields hold the instance, the log, the sqlite-loaded and task-busy
 * flags, and per-index path caches shared by the path getters. Most getters take their base from
 * ConnectionState or PathProvider, add a fixed suffix, and return null when the guarded exception
 * is caught. The instance-field getters return null until onCreate has run.
 */
package jp.co.ixvano.carriermail;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.activity.AbstractWelcomeActivity;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

import net.sqlcipher.database.SQLiteDatabase;

public final class CarrierMailApplication extends CarrierMailApp {
    /**
     * Assigned once in the static initializer; it stays null if the logger lookup throws the
     * guarded exception.
     */
    private static final DcmPrettyLog log;
    /**
     * Set at the start of onCreate, so getInstance and getAppInstance return null before that
     * point.
     */
    private static CarrierMailApplication instance;
    /**
     * Byte counts: 8K is 8192, and each following constant doubles the previous one, up to 65536.
     */
    public static final int BUFFER_8K = 1024 * 8;
    public static final int BUFFER_16K = 1024 * 16;
    public static final int BUFFER_32K = 1024 * 32;
    public static final int BUFFER_64K = 1024 * 64;
    /**
     * Filled by registerActivity and emptied by unregisterActivity; getActivities returns this
     * same list, so callers see and can change the live contents.
     */
    private ArrayList<AbstractWelcomeActivity> activities = new ArrayList<AbstractWelcomeActivity>();
    /**
     * Static flag written through setTaskBusy; NetworkInitThread raises it while an account switch
     * runs and clears it afterwards.
     */
    private static boolean taskBusy;
    /**
     * Written by SqliteLoadThread: false while loading, and true only after the native libraries
     * have loaded.
     */
    private static boolean sqliteLoaded;

    private File dataDir;
    private File cacheDirRoot;
    /**
     * Starts as a private app directory; onCreate may replace it with a new subdirectory named
     * after the start time.
     */
    private File runDir;
    private File exportDir;
    private File internalDir;
    private File sdcardDir;
    private File tempDir;
    private RecipientSource configStore;

    /**
     * True unless DeviceCheck reports a secondary process; it decides whether onCreate runs the
     * full startup and whether onTerminate stops record watching.
     */
    private boolean primaryProcess;
    /**
     * Static, so it outlives a single Application object; only the last step of onCreate sets it.
     */
    private static boolean initialized;
    private boolean suspended = false;
    /**
     * Memo for getCachedDataDir; once it holds a non-empty path, getPathE is no longer consulted.
     */
    private static String cachedDataPath;
    /**
     * Per-index caches: resolveCachedDir uses slots 0 to 8, resolveSecondaryDir 0 to 7, and
     * resolveExternalDir 0 or 1; an index past the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] dirCacheMain = new String[9];
    private static final String[] dirCacheSecondary = new String[8];
    private static final String[] dirCacheExternal = new String[2];
    public static final String RESERVED_TEXT_AK = "";
    private static final String RESERVED_TEXT_AL = "";
    private static final String RESERVED_TEXT_AM = "";
    private static final String RESERVED_TEXT_AN = "";
    private static final String RESERVED_TEXT_AO = "";
    private static final String RESERVED_TEXT_AP = "";
    private static final String RESERVED_TEXT_AQ = "";
    private static final String RESERVED_TEXT_AR = "";
    private static final String RESERVED_TEXT_AS = "";
    private static final String RESERVED_TEXT_AT = "";
    private static final String RESERVED_TEXT_AU = "";
    private static final String RESERVED_TEXT_AV = "";
    private static final String RESERVED_TEXT_AW = "";
    private static final boolean DEBUG_FLAG = false;
    /**
     * Static and filled lazily by getSignatures, so every instance shares it.
     */
    private static Signature[] cachedSignatures;

    public static DcmPrettyLog getLog() {
        return log;
    }

    public static CarrierMailApplication getInstance() {
        return instance;
    }

    public static File getDataDir(CarrierMailApplication cma) {
        return cma.dataDir;
    }
    
    public static File getCacheDirRoot(CarrierMailApplication cma) {
        return cma.cacheDirRoot;
    }

    /**
     * Writes the shared static flag and returns the value passed in, or false when the guarded
     * exception is caught.
     */
    public static boolean setSqliteLoaded(boolean sqliteLoaded) {
        try {
            CarrierMailApplication.sqliteLoaded = sqliteLoaded;
        } catch (GuardedFailureException e) {
            sqliteLoaded = false;
        }
        return sqliteLoaded;
    }
    
    public static File getRunDir(CarrierMailApplication cma) {
        return cma.runDir;
    }
    
    /**
     * Same pattern as setSqliteLoaded: it writes the static flag and returns the argument.
     */
    public static boolean setTaskBusy(boolean taskBusy) {
        try {
            CarrierMailApplication.taskBusy = taskBusy;
        } catch (GuardedFailureException e) {
            taskBusy = false;
        }
        return taskBusy;
    }

    public static File getSdcardDir(CarrierMailApplication cma) {
       return cma.sdcardDir;
    }
    
    /**
     * Looks up the signatures through AppContext once and caches them; a null result is not
     * cached, so the lookup repeats on the next call.
     */
    public Signature[] getSignatures() {
        if (cachedSignatures == null) {
            cachedSignatures = AppContext.getSignatures(
                StringDecoder.lastIndexOf(2183, ""));
        }
        return cachedSignatures;
    }

    public static CarrierMailApplication getAppInstance() {
        return instance;
    }

    public boolean isSqliteLoaded() {
        return sqliteLoaded;
    }
    
    public boolean isInitialized() {
        return initialized;
    }
    
    public boolean isTaskBusy() {
        return taskBusy;
    }
    
    public File getDataDirPath() {
        return dataDir;
    }

    public File getRunDirPath() {
        return runDir;
    }

    public File getExportDir() {
        return exportDir;
    }
    
    public File getInternalDir() {
        return internalDir;
    }
    
    public File getSdcardDirPath() {
        return sdcardDir;
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SqliteLoadThread and the cleanup thread reach the application through getInstance, so
        // the instance is published before either of them starts.
        instance = this;
        
        Context context = getApplicationContext();
        AppContext.init(context);
        this.primaryProcess = (DeviceCheck.isSecondaryProcess() == false); 

        LifecycleHub.initialize();

        // Only this class writes the flag, and only at the end of onCreate, so it is already true
        // only after an earlier completed onCreate in this process; setup then runs again after
        // logging.
        if (initialized == true) {
            log.debug(StringResolver.valueOf("", 36));
        }

        String dataDirName = StringDecoder.lastIndexOf(4, "");
        // getDir creates the named directory in the app's private storage if it is missing and
        // returns it.
        this.dataDir = this.getDir(dataDirName, Context.MODE_PRIVATE);

        String internalDirName = StringResolver.valueOf("", 132);
        this.internalDir = this.getDir(internalDirName, Context.MODE_PRIVATE);
        
        String tempDirName = StringResolver.valueOf("", 59);
        this.tempDir = this.getDir(tempDirName, Context.MODE_PRIVATE);

        // Only the primary process hands the data and temp directories to the temp content
        // classes.
        if (primaryProcess) {
            TempDirContent.setTempDirectory(this.dataDir);
            TempFileContent.setBaseDirectory(this.tempDir.getAbsolutePath());
        }

        String cacheDirNameRoot = StringResolver.valueOf("", 127);
        this.cacheDirRoot = this.getDir(cacheDirNameRoot, Context.MODE_PRIVATE);
        
        String runDirName = StringDecoder.lastIndexOf(-72, "");
        this.runDir = this.getDir(runDirName, Context.MODE_PRIVATE);

        // A failure to prepare the run directory is logged as a warning, and startup continues
        // with it as it is.
        if (primaryProcess) {
            try {
                FileUtils.prepareDirectory(runDir);
            } catch (Exception e) {
                log.warn(StringDecoder.lastIndexOf(2065, "") + e);
            }
        }

        // Switch to a fresh world-executable subdirectory of the run directory when it can be created
        String cacheDirName = Long.toString(System.nanoTime());
        // The name is the decimal value of nanoTime. setExecutable(true, false) grants execute to
        // all users. If the directory already exists, or if mkdir or setExecutable fails, runDir
        // keeps the parent directory; failures are only logged as warnings.
        File cacheDir = new File(runDir.getPath(), cacheDirName);
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdir()) {
                log.warn(StringDecoder.lastIndexOf(87, ""));
            } else if (!cacheDir.setExecutable(true, false)) {
                log.warn(StringResolver.valueOf("", -26));
            } else {
                runDir = cacheDir;
            }
        }

        // Both are only File objects; nothing in onCreate creates them on disk.
        this.exportDir = new File(internalDir, StringDecoder.lastIndexOf(5, ""));
        this.sdcardDir = new File(Environment.getExternalStorageDirectory(),
                StringDecoder.lastIndexOf(-102, ""));

        ServiceRegistry.getInstance()
                .init(this);

        if (primaryProcess) {
            new CacheCleanupThread().start();

            // Library loading runs on its own thread. join waits at most 500 ms and then startup
            // continues, so callers must check isSqliteLoaded. An interrupt during the wait is
            // ignored.
            SqliteLoadThread sqlThread = new SqliteLoadThread();
            sqlThread.start();
            try {
                sqlThread.join(500);
            } catch (Exception e) {
            }

            AccountManager3.getInstance(context);
            AccountStore2 ca = AccountStore2.getInstance();
            // An activated account resumes background work and channels. Otherwise prepare runs
            // only if the account is not already prepared.
            if (AccountManager2.getInstance().isActivated()) {
                BackgroundTaskExecutor.getInstance().submitAsync();
                ChannelManager.getInstance()
                        .resume();
            } else if (!AccountManager2.getInstance().isPrepared()) {
                AccountManager2.getInstance()
                        .prepare();
            }

            // A MigrationException from the license refresh is logged and startup goes on; any
            // other runtime exception propagates out of onCreate and leaves initialized false.
            try {
            	LicenseServerController.refreshLicenseServer();
            } catch (MigrationException e) {
                log.error(StringDecoder.lastIndexOf(15, "") + e.toString());
            }

            ScheduleRegistrar.register();
            
            NetworkStateMonitor
                    .getInstance();
            AccountManager2.getInstance();
            ChannelManager.getInstance();
            
            // Session mode and target id are read on the main thread and handed to
            // NetworkInitThread, which performs any account switch in the background.
            int mode = ca.getSessionMode();
            String target = ca.getTargetId();
            NetworkInitThread nit = new NetworkInitThread(mode, target);
            nit.start();
            
            RecordEntry.ThemeColors
                    .applyTheme();
            
            MailManager.getInstance()
                    .init(context);
            
            CommBusyState.getInstance().start();
            
            // The mail store is initialised only when CommBusyState reports enabled after its
            // start call.
            if (CommBusyState.getInstance().isEnabled()) {
                CarrierMailStore.getInstance().init(context);
            }
            
            CarrierMailUtils.init(context);
            
            ActivityLifecycleCallbacksFactory.getInstance();
            
            AlarmScheduler.getInstance();
            
            ActivityTracker.getInstance()
                    .register(this);

            StartupRegistry.getInstance().init(this);
            
            CarrierSyncService.getInstance().start();
        } else {
            // Secondary processes skip the startup above and only start record watching, which
            // onTerminate stops again.
            RecordEntry.startWatching();
        }

        // Set last, so it stays false if any earlier step throws.
        initialized = true;
    }
    
    /**
     * Shuts down in a fixed order: the mail manager, then the busy-state monitor, then a TERMINATE
     * event to LifecycleHub. Record watching is stopped only outside the primary process, matching
     * where onCreate started it.
     */
    @Override
    public void onTerminate() {
        MailManager.getInstance()
                .shutdown(getApplicationContext());
        
        CommBusyState.getInstance().stop();
        LifecycleHub.post(
                LifecycleHub.Event.TERMINATE, null);
        if (!primaryProcess) {
            RecordEntry.stopWatching();
        }

        super.onTerminate();
    }

    public String getLabelAk() {
        return StringResolver.valueOf("", 495);
    }

    public String getLabelAl() {
        return StringDecoder.lastIndexOf(90, "");
    }

    /**
     * Returns the cached slot if it is filled. Otherwise it appends subPath to the main path and
     * creates that directory, but only when secondary or external storage is available. The result
     * is cached even if mkdir fails. Example: with main path /m and suffix /s, the first call for
     * a slot caches "/m/s", and later calls for that slot return it whatever suffix they pass. A
     * null main path is not cached, so the next call retries.
     */
    private static String resolveCachedDir(int index, String subPath) {
        String prefix = null;
        prefix = dirCacheMain[index];
        if (prefix != null) {
            return prefix;
        }
        prefix = ConnectionState.getMainPath();
        if (prefix != null) {
            prefix += subPath;
            if (ConnectionState.isSecondaryAvailable() ||
                ConnectionState.isExternalAvailable()) {
                File target = new File(prefix);
                if (!target.exists() &&
                    !target.mkdir()) {
                    log.error(StringResolver.valueOf("", 3) + index +
                            StringDecoder.lastIndexOf(83, "") + target.getAbsolutePath());
                }
            }
            dirCacheMain[index] = prefix;
        }
        return prefix;
    }

    /**
     * Unlike the other resolvers it keeps no cache and re-reads the optional path on every call.
     * index only appears in the error message, and the guarded exception turns the result into
     * null.
     */
    private static String resolveDirOrNull(int index, String subPath) {
        String path = null;
        try {
            path = ConnectionState.getOptionalPath();
            if (path != null) {
                path += subPath;
                if (ConnectionState.isOptionalAvailable()) {
                    File target = new File(path);
                    if (!target.exists() &&
                        !target.mkdir()) {
                        log.error(StringResolver.valueOf("", 387) + index +
                                StringResolver.valueOf("", 9) + target.getAbsolutePath());
                    }
                }
            }
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }

    /**
     * Same pattern as resolveCachedDir, but it uses the two-slot external cache and creates the
     * directory only when external storage is available.
     */
    private static String resolveExternalDir(int index, String subPath) {
        String prefix = null;
        prefix = dirCacheExternal[index];
        if (prefix != null) {
            return prefix;
        }
        prefix = ConnectionState.getExternalPath();
        if (prefix != null) {
            prefix += subPath;
            if (ConnectionState.isExternalAvailable()) {
                File target = new File(prefix);
                if (!target.exists() &&
                    !target.mkdir()) {
                    log.error(StringDecoder.lastIndexOf(5, "") + index +
                            StringDecoder.lastIndexOf(-5, "") + target.getAbsolutePath());
                }
            }
            dirCacheExternal[index] = prefix;
       }
       return prefix;
    }

    /**
     * Same pattern again, using the secondary path and cache; the directory is created only when
     * secondary storage is available.
     */
    private static String resolveSecondaryDir(int index, String subPath) {
        String val = null;
        val = dirCacheSecondary[index];
        if (val != null) {
            return val;
        }
        val = ConnectionState.getSecondaryPath();
        if (val != null) {
            val += subPath;
            if (ConnectionState.isSecondaryAvailable()) {
                File target = new File(val);
                if (!target.exists() &&
                    !target.mkdir()) {
                    log.error(StringDecoder.lastIndexOf(341, "") + index +
                            StringDecoder.lastIndexOf(199, "") + target.getAbsolutePath());
                }
            }
            dirCacheSecondary[index] = val;
        }
        return val;
    }

    /**
     * Each path getter calls one resolver with a fixed slot and suffix. The main cache uses slots
     * 0, 1, 3, 6, 7 and 8, the external cache 0 and 1, and the secondary cache 4. getPathCache and
     * getPathExternal use the uncached resolver.
     */
    public String getPathMain() {
        String path = null;
        try {
            path = resolveCachedDir(0,
                    StringResolver.valueOf("", 47));
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }

    public String getPathAlt() {
        String path = null;
        try {
            path = resolveCachedDir(1,
                    StringDecoder.lastIndexOf(46, ""));
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }

    public String getPathCache() {
        String path = null;
        try {
            path = resolveDirOrNull(2, StringResolver.valueOf("", 5));
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }
    
    public String getPathSecondary() {
        String path = null;
        try {
            path = resolveCachedDir(3, StringResolver.valueOf("", 1421));
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }

    /**
     * The PathProvider-based getters rebuild the path on every call from the root plus a suffix;
     * they neither cache the result nor create anything on disk.
     */
    public String getPathShared() {
        String path = null;
        try {
            path = PathProvider.getPath(
                        PathProvider.StorageKeys.ROOT) +
                    StringResolver.valueOf("", -1);
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }
    
    public String getPathSharedAlt() {
        String path = null;
        try {
            path = PathProvider.getPath(
                        PathProvider.StorageKeys.ROOT) +
                    StringDecoder.lastIndexOf(245, "");
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }

    public String getPathExternal() {
        String path = null;
        try {
            path = resolveDirOrNull(4, StringDecoder.lastIndexOf(112, ""));
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }

    public String getPathSubA() {
        String path = null;
        try {
            path = resolveExternalDir(0, StringResolver.valueOf("", 70));
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }
    
    public String getPathSdcard() {
        String path = null;
        try {
            path = resolveSecondaryDir(4, StringResolver.valueOf("", 689));
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }

    public String getPathSharedB() {
        String path = null;
        try {
            path = PathProvider.getPath(
                        PathProvider.StorageKeys.ROOT) +
                    StringDecoder.lastIndexOf(925, "");
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }

    public String getPackageTag() {
        return StringDecoder.lastIndexOf(4, "");
    }
    
    /**
     * Delegates to resolveStorageRoot, so it is null when neither secondary nor external storage
     * is available.
     */
    public String getDataRootPath() {
        String path = resolveStorageRoot();
        return path;
    }

    public String getPathD() {
        String path = null;
        try {
            path = resolveCachedDir(6, StringDecoder.lastIndexOf(-8, ""));
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }

    public String getPathE() {
        String path = null;
        try {
            path = resolveCachedDir(7, StringResolver.valueOf("", 4));
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }

    public String getPathF() {
        String path = null;
        try {
            path = resolveCachedDir(8, StringDecoder.lastIndexOf(3, ""));
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }
    
    public String getPathG() {
        String path = null;
        try {
            path = resolveExternalDir(1, StringDecoder.lastIndexOf(105, ""));
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }
    
    public String getPathH() {
        String path = null;
        try {
            path = PathProvider.getPath(
                        PathProvider.StorageKeys.ROOT) +
                    StringDecoder.lastIndexOf(3, "");
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }

    public String getPathI() {
        String path = null;
        try {
            path = PathProvider.getPath(
                        PathProvider.StorageKeys.ROOT) +
                    StringDecoder.lastIndexOf(2303, "");
        } catch (GuardedFailureException e) {
            path = null;
        }
        return path;
    }
    
    /**
     * Prefers the secondary path over the external one. The suffix is added only to a non-empty
     * path, so the result is null when neither storage is available, an empty string stays empty,
     * and the guarded exception gives null.
     */
    private final String resolveStorageRoot() {
        String strOut = null;
        try {
            if (ConnectionState.isSecondaryAvailable()) {
                strOut = ConnectionState.getSecondaryPath();
            } else if (ConnectionState.isExternalAvailable()) {
                strOut = ConnectionState.getExternalPath();
            }
            if (!TextUtils.isEmpty(strOut)) {
                strOut += StringDecoder.lastIndexOf(92, "");
            }
        } catch (GuardedFailureException e) {
            strOut = null;
        }
        return strOut;
    }

    /**
     * Builds getPathE plus a suffix, tries to create it, and memoises it even if mkdir fails. When
     * getPathE is null or empty, that value is returned unmemoised and the next call retries.
     */
    public String getCachedDataDir() {
        String outputDir = (String) null;
        if ((CarrierMailApplication.cachedDataPath == null) ||
            CarrierMailApplication.cachedDataPath.isEmpty()) {
            outputDir = getPathE();
            if ((outputDir != null) &&!outputDir.isEmpty()) {
                outputDir += StringResolver.valueOf("", 75);
                File testDirectory = new File(outputDir);
                if (!testDirectory.exists() &&
                    !testDirectory.mkdir()) {
                    log.error(StringResolver.valueOf("", 5) + testDirectory.getAbsolutePath());
                } 
                CarrierMailApplication.cachedDataPath = outputDir;
            }
        } else {
            outputDir = CarrierMailApplication.cachedDataPath;
        }
        return outputDir;
    }
    
    /**
     * Same storage choice as resolveStorageRoot with another suffix, but without the
     * guarded-exception catch, so that exception reaches the caller.
     */
    public String getStoragePath() {
        String outputPath = (String) null;
        if (ConnectionState.isSecondaryAvailable()) {
            outputPath = ConnectionState.getSecondaryPath();
        } else if (ConnectionState.isExternalAvailable()) {
            outputPath = ConnectionState.getExternalPath();
        }
        if ((outputPath != null) &&
            !outputPath.isEmpty()) {
            outputPath += StringDecoder.lastIndexOf(-43, "");
        }
        return outputPath;
    }

    public void setConfigStore(RecipientSource store) {
        try {
            this.configStore = store;
        } catch (GuardedFailureException e) {
        }
    }

    public RecipientSource getConfigStore() {
        return this.configStore;
    }

    /**
     * Duplicates are kept, and unregisterActivity removes only the first matching entry.
     */
    public void registerActivity(AbstractWelcomeActivity activity) {
        try {
            this.activities.add(activity);
        } catch (GuardedFailureException e) {
        }
    }

    public void unregisterActivity(AbstractWelcomeActivity activity) {
        try {
            this.activities.remove(activity);
        } catch (GuardedFailureException e) {
        }
    }

    public ArrayList<AbstractWelcomeActivity> getActivities() {
        return this.activities;
    }

    public void setSuspended(boolean suspended) {
        try {
            this.suspended = suspended;
        } catch (GuardedFailureException e) {
        }
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    final class SqliteLoadThread extends Thread {
        public SqliteLoadThread() {
        }

        @Override
        public void run() {
            // The flag is cleared first so that readers see false during loading. An
            // UnsatisfiedLinkError leaves it false and is only logged at debug level.
            CarrierMailApplication.setSqliteLoaded(false);
            try {
                SQLiteDatabase.loadLibs(CarrierMailApplication.getInstance());
                CarrierMailApplication.setSqliteLoaded(true);
            } catch (UnsatisfiedLinkError e) {
                CarrierMailApplication.getLog().debug(StringDecoder.lastIndexOf(3, ""));
            }
        }
    }

    final class NetworkInitThread extends Thread {
        private final int mode;
        private final String target;
        
        /**
         * Clears the busy flag on the creating thread before run starts, so it reads false until a
         * switch begins.
         */
        public NetworkInitThread(int sessionServerMode, String targetId) {
            this.mode = sessionServerMode;
            this.target = targetId;
            CarrierMailApplication.setTaskBusy(false);
        }

        @Override
        public void run() {
            try {
                SettingsLoader
                        .getInstance().load(
                                CarrierMailApplication.this.getApplicationContext());
                MessageIdRegistry
                            .getInstance()
                            .setContext(
                                    CarrierMailApplication.this.getApplicationContext());
                
                // Mode 98 switches the account with false and mode 99 with true; mode 0, other
                // values or a null target switch nothing. If the switch throws the guarded
                // exception, the final reset is skipped and the busy flag stays set.
                if ((this.mode != 0) && (this.target != null)) {
                    switch (this.mode) {
                        case 98:
                            CarrierMailApplication.setTaskBusy(true);
                            MailSessionController.switchAccount(this.target, false);
                            break;
                        case 99:
                            CarrierMailApplication.setTaskBusy(true);
                            MailSessionController.switchAccount(this.target, true);
                            break;
                    }
                }
                CarrierMailApplication.setTaskBusy(false);
            } catch (GuardedFailureException e) {
            }
        }
    }

    final class CacheCleanupThread extends Thread {
        public CacheCleanupThread() { 
        }

        @Override
        public void run() {
            // The thread is named only when debug logging is enabled.
            if (CarrierMailApplication.getLog().isDebugEnabled()) {
                this.setName(StringResolver.valueOf("", 27));
            }

            // Empty the working directories left over from previous runs
            File[] targets = new File[] { 
                    CarrierMailApplication.getDataDir(
                            CarrierMailApplication.this),
                    CarrierMailApplication.getCacheDirRoot(
                            CarrierMailApplication.this),
                    CarrierMailApplication.getRunDir(
                            CarrierMailApplication.this),
                    CarrierMailApplication.getInstance().getCacheDir(),
                    new File(CarrierMailApplication.this.getPathE()),                   
                    new File(CarrierMailApplication.this.getPathH()),
                    new File(CarrierMailApplication.this.getPathI()) };
            // Skips null, non-directory and excluded entries. Only the direct children of each
            // directory are deleted: File.delete fails on a non-empty subdirectory, which is then
            // logged as an error and left in place. The run directory here is whatever onCreate
            // left in runDir.
            for (int index = 0; index < targets.length; index++) {
                File dir = targets[index];
                if (dir == null) {
                    CarrierMailApplication.getLog().warn(
                            StringDecoder.lastIndexOf(4, ""));
                    continue;
                }
                if (!dir.isDirectory()) {
                    continue;
                }
                if ((dir == null) || !dir.exists() || 
                    ConnectionState.isExcluded(dir)) {
                    continue;
                }
                File[] fileList = dir.listFiles();
                if (fileList == null) {
                    continue;
                }
                for (int fileIndex = 0; 
                     fileIndex < fileList.length; 
                     fileIndex++) {
                    File target = fileList[fileIndex];
                    if (!target.delete()) {
                        CarrierMailApplication.getLog().error(
                                StringDecoder.lastIndexOf(77, "") + target.getAbsolutePath());
                    }
                }
            }
            // Selects entries whose names contain a fixed text; a FilterFailureException leaves
            // the entry unselected.
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    boolean result = false;
                    try {
                        result = filename.contains(StringResolver.valueOf("", 3));
                    } catch (FilterFailureException e) {
                    }
                    return result;
                }
            };
            // The parent of getFilesDir is the app's own data root. Each matching entry has its
            // direct children removed and is then deleted itself, which fails if a child was a
            // non-empty directory.
            File myApp = CarrierMailApplication
                    .this.getApplicationContext()
                                .getFilesDir()
                                .getParentFile();
            if (myApp != null) {
                File[] children = myApp.listFiles(filter);
                if (children != null) {
                    int index = 0;
                    while (index < children.length) {
                        File fileItem = children[index];
                        if (fileItem.exists() && 
                            !ConnectionState.isExcluded(fileItem)) {
                            File[] fileList = fileItem.listFiles();
                            if (fileList != null) {
                                for (int fileIndex = 0; fileIndex < fileList.length;
                                     fileIndex++) {
                                    File tmpFile = fileList[fileIndex];
                                    if (!tmpFile.delete()) {
                                        CarrierMailApplication.getLog()
                                            .error(StringResolver.valueOf("", 2) +
                                                    tmpFile.getAbsolutePath());
                                    }
                                }
                            }
                            if (!fileItem.delete()) {
                                CarrierMailApplication.getLog()
                                    .error(StringDecoder.lastIndexOf(4, "") +
                                            fileItem.getAbsolutePath());
                            }
                        }
                        ++index;
                    }
                }
            } 
            // Clears two levels under the sdcard directory: each child is emptied of its direct
            // children and then deleted. A plain file child gives null from listFiles and is
            // simply deleted.
            targets = new File[] { CarrierMailApplication.getSdcardDir(
                    CarrierMailApplication.this) };
            int loop = 0; 
            while (loop < targets.length) {
                File root = targets[loop];
                if ((root != null) && root.exists() &&
                            !ConnectionState.isExcluded(root)) {
                    File[] targetList = root.listFiles();
                    if (targetList != null) {
                        for (File target : targetList) {
                            if ((target != null)) {
                                File[] injail = target.listFiles();
                                if (injail != null) {
                                    for (File actual : injail) {
                                        if (actual != null && 
                                            !actual.delete()) {
                                            CarrierMailApplication
                                            .getLog()
                                                .error(StringResolver.valueOf("", 3) + 
                                                        actual.getAbsolutePath());
                                        }
                                    }
                                }
                                if (!target.delete()) {
                                    CarrierMailApplication
                                    .getLog()
                                        .error(StringResolver.valueOf("", -24) + 
                                                target.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
                ++loop;
            }
            // Attachment state is cleared only after every deletion pass has run.
            AttachmentHelper.clearAllStates();
            CarrierMailApplication.getLog().debug(StringDecoder.lastIndexOf(-40, ""));
        }
    }

    static {
        // A local is used so that the final field is assigned exactly once, whether or not the
        // lookup throws.
        DcmPrettyLog logger = null;
        try {
            logger = LogFactory.getLogger(
                    StringResolver.valueOf("", -1));
        } catch (GuardedFailureException e) {
        }
        log = logger;
    }

}
