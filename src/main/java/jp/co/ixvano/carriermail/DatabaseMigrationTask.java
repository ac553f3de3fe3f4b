/*
 * Runs a resumable, multi-step migration of stored carrier mail on an AsyncTask background thread
 * and reports the outcome through analytics. migrate opens the database and brackets
 * performMigration with cleanup. performMigration walks a fixed chain of checks and copy steps,
 * each reading and writing persisted state and once-flags on the shared CarrierMailStore
 * singleton, so a later run can skip steps that already finished. copyRecords moves messages page
 * by page into a MailStore session under its lock, retrying failed records and writing back
 * per-record status codes. notifyResult turns the final DbStatus and its detail into a success or
 * failure report.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Background task that performs the data migration and reports its outcome.
 */
public class DatabaseMigrationTask extends AsyncTask {
    private static final boolean verboseLogging = false;
    private static final boolean traceEnabled = false;
    private static final boolean dumpEnabled = false;
    private static final boolean strictMode = false;
    private static final String emptyPrefix = "";
    private static final String emptySuffix = "";
    private static final String emptyTagA = "";
    private static final String emptyTagB = "";

    /** Delay between retries in milliseconds. */
    private static final long retryDelayMillis = 10000L;

    private static final int maxRetries = 3;
    private static final int batchSize = 20;
    private static final int commitInterval = 25;
    private static final int retryLimit = 3;
    private static final int pageSize = 20;
    private static final boolean assertionsOff = !(DatabaseMigrationTask.class.desiredAssertionStatus());
    /**
     * Shared logger for every message written by this task, including those from the static
     * helpers rewriteFirstLine and detectCharset.
     */
    private static final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.lastIndexOf(43, emptyPrefix));

    /**
     * Singleton state holder that every step reads and updates; the DbStatus, its detail, the
     * once-flags and the wake flag all live here, so they persist across runs of the task.
     */
    private final CarrierMailStore stateManager;
    private final Context context;

    /**
     * Per-message fetch info, keyed by message id, built by copyRecords before paging starts and
     * read by migrateRecord; it is set back to null in copyRecords' finally block, so it holds a
     * value only while a copy pass runs.
     */
    private HashMap<Long, ContentStore.ContentType> pendingStates;

    private interface MigrationCallback {
        int DEFAULT_QUERY_DELAY = 99;

        void onProgress(int lineNumber);

        void onFailure(int step, String info);

        long queryDelay(int previousResult);
    }

    private final MigrationCallback callback = null;

    /**
     * Filter for the files handled by {@link #renameCachedFiles()}.
     */
    static class PendingFileFilter implements FilenameFilter {
        public PendingFileFilter() {}

        /**
         * Accepts a file only when its name ends with the suffix string from StringDecoder; a
         * MigrationAbortException during the check is swallowed and the file is rejected.
         */
        @Override
        public boolean accept(File vfs, String filename) {
            boolean matched = false;
            try {
                matched = filename.endsWith(StringDecoder.lastIndexOf(1581, emptyPrefix));
            } catch (MigrationAbortException res) {
                // no-op
            }
            return matched;
        }
    }

    /**
     * Constructor for this background task.
     *
     * @param ctx The context.
     */
    public DatabaseMigrationTask(Context ctx) {
        // The context is used to read preferences, load resources and call account and history
        // helpers; renameCachedFiles does nothing when it is null.
        context = ctx;
        // Every instance shares the one CarrierMailStore, so state written here is visible to
        // other users of that store.
        stateManager = CarrierMailStore.getInstance();
    }

    /**
     * The AsyncTask parameters are cast to Void[] and handed to migrate; the result is always
     * null, because migrate returns null and an abort exception leaves the initial null.
     */
    @Override
    public Object doInBackground(Object[] params) {
        Void result = null;
        try {
            result = migrate((Void[]) params);
        } catch (MigrationAbortException res) {
            // no-op
        }
        return result;
    }

    /**
     * Runs on the main thread after doInBackground and forwards to the onResult hook, which does
     * nothing here.
     */
    @Override
    public void onPostExecute(Object result) {
        try {
            onResult((Void) result);
        } catch (MigrationAbortException res) {
            // no-op
        }
    }

    /**
     * Starts the SYNC analytics event before any background work, so notifyResult can later report
     * an outcome for the same event.
     */
    @Override
    public final void onPreExecute() {
        try {
            Analytics.getInstance().start(Analytics.Event.SYNC);
        } catch (MigrationAbortException res) {
            // no-op
        }
    }

    /**
     * Executes the migration process in the background thread.
     */
    public final Void migrate(Void... params) {
        // LifecycleHub.begin is paired with LifecycleHub.end in the finally block, so the bracket
        // closes even when a step throws.
        LifecycleHub.begin();
        try {
            // The database must be open before performMigration runs, since nearly every step
            // reads or writes state through stateManager.
            stateManager.openDatabase();
            this.performMigration();
        } catch (MigrationStopException res) {
            log.warn(StringDecoder.lastIndexOf(6, emptyPrefix) + res, res);
            if (!stateManager.isWakeSet()) {
                try {
                    stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.GENERIC_FAILURE);
                    this.notifyResult();
                } catch (Throwable ignored) {
                }
            }
        } catch (SQLiteException cd1) {
            log.warn(StringDecoder.lastIndexOf(6, emptyPrefix) + cd1);
            stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.DB_FAILURE);
            this.notifyResult();
        } catch (net.sqlcipher.database.SQLiteException cipherError) {
            log.warn(StringResolver.valueOf(emptyPrefix, 2145) + cipherError);
            stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.DB_FAILURE);
            this.notifyResult();
        } catch (Throwable unexpected) {
            log.warn(StringResolver.valueOf(emptyPrefix, -14) + unexpected);
            stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.GENERIC_FAILURE);
            this.notifyResult();
        } finally {
            // The wake flag is cleared on every exit, so a stop request only affects the run that
            // was active when it was set.
            stateManager.setWake(false);
            try {
                // Balances the MessageCache.registerListeners call in performMigration; its
                // failure is only logged so the database is still closed.
                MessageCache.unregisterListeners();
            } catch (Throwable cleanupError) {
                log.warn(StringDecoder.lastIndexOf(3, emptyPrefix) + cleanupError);
            }
            try {
                stateManager.closeDatabase();
            } catch (Throwable ignored) {
            }
            LifecycleHub.end();
        }
        return null;
    }

    /**
     * Runs the migration steps in order and reports the result.
     */
    private final Void performMigration() {
        // Holds null in every case, because notifyResult always returns null; the Void return
        // exists only to pass that value along.
        Void v7 = null;
        try {
            // A finished copy that previously failed at the final stage (prefIntC of 6, status
            // ERROR or IN_PROGRESS, and a non-network detail) goes straight to finishMigration.
            // The state is set to IN_PROGRESS first because finishMigration returns false for any
            // other status.
            if (this.isMigrationPending()) {
                stateManager.setState(DbStatus.IN_PROGRESS);
                this.finishMigration();
            } else {
                // A run that ended in ERROR while prefIntC is 3 or 4 restarts from COPYING, but
                // only if prefFlagG is set; otherwise it stays in ERROR and reports without
                // further work.
                if (this.shouldResume()) {
                    if (!stateManager.getPrefFlagG()) {
                        stateManager.setState(DbStatus.ERROR);
                        return this.notifyResult();
                    }
                    this.prepareMigration();
                    stateManager.setState(DbStatus.COPYING);
                }
                // Listeners registered here are removed in migrate's finally block whatever path
                // this method takes.
                MessageCache.registerListeners();
                if (!this.handleCurrentPhase()) {
                    v7 = this.notifyResult();
                } else {
                    // handleCurrentPhase may have changed the status (for example PAUSED to
                    // COPYING), so it is read again. Only PENDING, COPYING and IN_PROGRESS
                    // continue; DONE, ERROR, PAUSED and the others are reported at once.
                    DbStatus status = stateManager.getState();
                    if (!(status == DbStatus.PENDING || status == DbStatus.COPYING || status == DbStatus.IN_PROGRESS)) {
                        v7 = this.notifyResult();
                    } else {
                        // An IN_PROGRESS run has already been counted, so only PENDING and COPYING
                        // runs record the SYNC event here.
                        if (status != DbStatus.IN_PROGRESS) {
                            Analytics.getInstance().record(Analytics.Event.SYNC, 0, 0);
                        }
                        if (!this.awaitServiceReady()) {
                            stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.NETWORK_DOWN);
                            v7 = this.notifyResult();
                        } else {
                            // ensureNetworkPermission, checkPhoneStatus and later
                            // checkQuotaRemaining only log when they return false; the chain
                            // continues regardless.
                            if (!this.ensureNetworkPermission()) {
                                log.warn(StringDecoder.lastIndexOf(1083, emptyPrefix));
                            }
                            if (!this.checkPhoneStatus()) {
                                log.warn(StringResolver.valueOf(emptyPrefix, 3));
                            }
                            if (!this.hasAccount()) {
                                v7 = this.notifyResult();
                            } else if (!this.copyRecords()) {
                                v7 = this.notifyResult();
                            } else {
                                if (!this.checkQuotaRemaining()) {
                                    log.warn(StringResolver.valueOf(emptyPrefix, -41));
                                }
                                // The remaining checks run in order and stop at the first failure.
                                // checkCarrierConfig and awaitNetworkAvailable both need the
                                // network, and checkAccountReady verifies the counts left by
                                // copyRecords. After all of them pass, cached files are renamed
                                // and the state moves to IN_PROGRESS for finishMigration.
                                if (!this.checkCarrierConfig()) {
                                    v7 = this.notifyResult();
                                } else if (!this.awaitNetworkAvailable()) {
                                    stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.NETWORK_DOWN);
                                    v7 = this.notifyResult();
                                } else if (!this.checkAccountReady()) {
                                    v7 = this.notifyResult();
                                } else if (!this.checkDiskFree()) {
                                    v7 = this.notifyResult();
                                } else {
                                    this.renameCachedFiles();
                                    stateManager.setState(DbStatus.IN_PROGRESS);
                                    if (!this.finishMigration()) {
                                        v7 = this.notifyResult();
                                    } else {
                                        v7 = this.notifyResult();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (MigrationAbortException res) {
            // no-op
        }
        return v7;
    }

    /**
     * Renames cached files using the mapping in preferences.
     */
    private final void renameCachedFiles() {
        if (context != null) {
            // The preferences file maps each cached file's current name to its new name; files
            // without an entry, or with an empty one, are left untouched.
            SharedPreferences prefs = context.getSharedPreferences(StringDecoder.lastIndexOf(-99, emptyPrefix), 0);
            File cacheDir = new File(StoragePaths.getInstance().getCacheDirPath());
            // listFiles returns null when the directory is missing or unreadable, which the next
            // check turns into a no-op.
            File[] files = cacheDir.listFiles(new PendingFileFilter());
            if (files != null) {
                for (File file : files) {
                    if (!file.exists()) {
                        continue;
                    }
                    String oldName = file.getName();
                    if (oldName == null || oldName.isEmpty()) {
                        continue;
                    }
                    String newName = prefs.getString(oldName, null);
                    if (newName == null || newName.isEmpty()) {
                        continue;
                    }
                    String parentPath = file.getParent();
                    // The target path is built from the parent directory, emptyTagA, the new name
                    // and a suffix string from StringDecoder.
                    File newFile = new File(parentPath + emptyTagA + newName + StringDecoder.lastIndexOf(3, emptyPrefix));
                    // The header inside the file is rewritten before the rename, so the content
                    // carries the new id even when the rename is skipped because the target
                    // already exists.
                    rewriteFirstLine(file.getPath(), newName);
                    if (!newFile.exists()) {
                        file.renameTo(newFile);
                    }
                }
            }
        }
    }

    /**
     * Replaces the first line matching a header pattern and moves the result over the original file.
     *
     * @param path The path to the file.
     * @param newMessageId The value inserted into the matching line.
     * @return True if a line was replaced and the file written.
     */
    private static boolean rewriteFirstLine(String path, String newMessageId) {
        boolean result = false;
        InputStream bis = null;
        FileOutputStream fos = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        // The replacement text is the header key, then the new id, then valTemplate; it replaces
        // only the part of the line that matches prefix.
        String headerKey = StringResolver.valueOf(emptyPrefix, 275);
        String valTemplate = StringResolver.valueOf(emptyPrefix, 4);
        String replacement = headerKey + newMessageId + valTemplate;
        boolean found = false;
        File tmpFile = null;
        try {
            // The temporary file goes into the app temp directory and is also marked deleteOnExit,
            // so a run that stops before the final rename or delete does not leave it behind.
            tmpFile = File.createTempFile(StringResolver.valueOf(emptyPrefix, 39), null, TempDirContent.getTempDirectory());
            tmpFile.deleteOnExit();
            // The file is read twice: this first stream only feeds detectCharset and is closed
            // before the file is reopened with the detected charset for line-by-line reading.
            InputStream probeStream = new BufferedInputStream(new FileInputStream(path));
            String detectedCharset = detectCharset(new ContentWriter(probeStream));
            probeStream.close();
            bis = new BufferedInputStream(new FileInputStream(path));
            br = new BufferedReader(new InputStreamReader(bis, detectedCharset));
            fos = new FileOutputStream(tmpFile);
            bw = new BufferedWriter(new OutputStreamWriter(fos, detectedCharset));

            String line;
            String prefix = StringResolver.valueOf(emptyPrefix, 48);
            while ((line = br.readLine()) != null) {
                // Matching uses a lower-cased copy with English locale rules so it does not depend
                // on the device locale, while replaceFirst works case-insensitively on the
                // original line; once found is true, later lines are copied unchanged.
                if (!found && line.toLowerCase(Locale.ENGLISH)
                        .matches(StringResolver.valueOf(emptyPrefix, 2709) + prefix + StringResolver.valueOf(emptyPrefix, 5))) {
                    line = Pattern.compile(prefix, Pattern.CASE_INSENSITIVE).matcher(line).replaceFirst(replacement);
                    found = true;
                }
                // readLine strips the original line terminator, so each line is written back
                // followed by the terminator string from StringDecoder, whatever the file used
                // before.
                bw.write(line + StringDecoder.lastIndexOf(34, emptyPrefix));
            }
            bw.flush();
        } catch (IOException io) {
            log.error(StringDecoder.lastIndexOf(4, emptyPrefix) + io);
            // An I/O failure clears found, so the partially written temp file is deleted below
            // instead of replacing the original.
            found = false;
        } catch (MailException10 ae) {
            log.error(StringDecoder.lastIndexOf(-38, emptyPrefix) + ae);
        } finally {
            // Closing the writer also closes fos through the OutputStreamWriter; the explicit
            // fos.close is a further close of an already closed stream.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException io) {
                    log.warn(StringDecoder.lastIndexOf(943, emptyPrefix) + io);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException io) {
                    log.warn(StringDecoder.lastIndexOf(3, emptyPrefix) + io);
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException io) {
                    log.warn(StringDecoder.lastIndexOf(47, emptyPrefix) + io);
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException io) {
                    log.warn(StringResolver.valueOf(emptyPrefix, 4) + io);
                }
            }
        }
        // The temp file replaces the original only after all streams are closed, and only when a
        // header line was replaced; otherwise the original stays as it was.
        if (found) {
            result = true;
            tmpFile.renameTo(new File(path));
        } else if (tmpFile != null && tmpFile.exists()) {
            tmpFile.delete();
        }
        return result;
    }

    /**
     * Returns null only when writer is null. Otherwise the result is the first part's content type
     * name from XmlTreeSearcher, or the default string from StringDecoder when that name is null
     * or empty or parsing throws MailException10. With assertions enabled, a null result or fewer
     * than two parts raises AssertionError.
     */
    private static String detectCharset(ContentWriter writer) {
        String charset = null;
        if (writer != null) {
            try {
                MailPart[] parts = XmlTreeSearcher.findFirst(writer);
                if (!assertionsOff && parts == null) {
                    throw new AssertionError();
                }
                if (!assertionsOff && parts.length < 2) {
                    throw new AssertionError();
                }
                if (parts[0] != null) {
                    charset = parts[0].getContentTypeName();
                }
            } catch (MailException10 ae) {
                log.error(StringResolver.valueOf(emptyPrefix, 4), ae);
            }
            if (charset == null || charset.isEmpty()) {
                charset = StringDecoder.lastIndexOf(3, emptyPrefix);
            }
        }
        return charset;
    }

    /**
     * Fetches message content and stores it in the new database.
     */
    private final boolean copyRecords() {
        boolean success;
        // prefFlagF is set by checkAccountReady once the copied counts verify, so a later run
        // skips the copy completely.
        if (stateManager.getPrefFlagF()) {
            success = true;
        } else {
            DbStatus state = stateManager.getState();
            // Only PENDING and COPYING states copy; PENDING is moved to COPYING first so a resumed
            // run knows copying had started, and any other state returns true without copying.
            if (state == DbStatus.PENDING) {
                stateManager.setState(DbStatus.COPYING);
            } else if (state != DbStatus.COPYING) {
                return true;
            }

            pendingStates = stateManager.buildRecordMap();
            if (pendingStates == null) {
                stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.GENERIC_FAILURE);
                success = false;
            } else {
                boolean fallthrough = false;
                try {
                    // The store stays locked for the whole paging loop and is unlocked in the
                    // finally block, including on the early return when the volume check fails.
                    stateManager.lockStore();
                    List<CarrierMailStore.StoredMessage> currentMessages;
                    int totalFailureCount = 0;
                    int commitCounter = 0;

                    // Each pass takes up to pageSize (20) records; the loop ends when loadMessages
                    // returns null or an empty list. Completed records are handed to saveIds at
                    // the end of each pass.
                    while ((currentMessages = stateManager.loadMessages(pageSize)) != null && currentMessages.size() != 0) {
                        // Cancellation, the alarm scheduler and the storage volume are checked
                        // before every page, so a stop request or a lost volume takes effect
                        // between pages, not in the middle of one.
                        this.throwIfCancelled();
                        this.waitForSyncIdle();

                        // A volume problem puts the state in PAUSED with the volume error as
                        // detail and ends copying with false; handleCurrentPhase moves it back to
                        // COPYING on the next run once the volume passes the check.
                        if (!this.recordStartState()) {
                            return false;
                        }

                        // Pauses between pages through waitForWake before a new store session is
                        // opened.
                        stateManager.waitForWake(pageSize);

                        MailStore messageStore;
                        try {
                            MailStore4 account = MessageCache.getStore(1);
                            messageStore = MessageCache.openSession(context, account);
                            if (messageStore == null) {
                                throw new MigrationStopException(StringResolver.valueOf(emptyPrefix, 4));
                            }
                        } catch (MigrationStopException res) {
                            log.warn(StringDecoder.lastIndexOf(228, emptyPrefix));
                            throw res;
                        }

                        List<Integer> pendingStatuses = new ArrayList<>();
                        // All writes of one page happen inside one transaction while holding the
                        // store's lock, so other users of the same store cannot interleave with
                        // the batch.
                        synchronized (messageStore.getLock()) {
                            HashMap<Long, Integer> statusByIdSnapshot = new HashMap<>(pageSize);
                            List<Long> idsInFlight = new ArrayList<>(pageSize);

                            try {
                                messageStore.beginTransaction();
                                messageStore.markBatchStart();

                                for (int i = 0; i < currentMessages.size(); i++) {
                                    CarrierMailStore.StoredMessage record = currentMessages.get(i);
                                    long recordId = record.getId();

                                    // commit only on the last record of a batch, every few batches or on a short batch
                                    boolean shouldCommit = false;
                                    // The pre-increment runs only on a page's last record, so
                                    // commitCounter counts pages, not records. Example with 45
                                    // records: pages of 20 and 20 raise it to 1 and 2 without
                                    // committing, and the last page of 5 is shorter than pageSize,
                                    // so its last record commits and the counter resets. A stream
                                    // of full pages commits on every 25th page.
                                    if (i == currentMessages.size() - 1
                                            && (++commitCounter >= commitInterval || currentMessages.size() != pageSize)) {
                                        shouldCommit = true;
                                        commitCounter = 0;
                                    }

                                    int status;
                                    try {
                                        // A folder entry that still carries an unresolved key,
                                        // with flags that do not call for resolving, gets status 1
                                        // and is not migrated.
                                        if (!verifyFolderEntry(messageStore, recordId)) {
                                            status = 1;
                                        } else {
                                            status = migrateRecord(messageStore, record, shouldCommit);
                                        }
                                    } catch (MigrationStopException res) {
                                        log.warn(StringDecoder.lastIndexOf(1197, emptyPrefix) + res);
                                        throw res;
                                    } catch (SQLiteException sqe) {
                                        log.warn(StringDecoder.lastIndexOf(169, emptyPrefix) + sqe);
                                        throw sqe;
                                    } catch (net.sqlcipher.database.SQLiteException cipherError) {
                                        log.warn(StringDecoder.lastIndexOf(1287, emptyPrefix) + cipherError);
                                        throw cipherError;
                                    } catch (Throwable unexpected) {
                                        log.warn(StringResolver.valueOf(emptyPrefix, 4) + unexpected, unexpected);
                                        // While the account manager reports an account switch in
                                        // progress, the record is retried after a wait without
                                        // counting a failure, so that loop lasts as long as the
                                        // switch does.
                                        if (shouldRetryAfterError()) {
                                            stateManager.waitForWake(retryDelayMillis);
                                            i--; // retry the same record
                                            continue;
                                        }

                                        // Other failures are counted per record: with retryLimit
                                        // 3, the first and second failures retry the same index,
                                        // and the third gives status 3 for the record and moves
                                        // on.
                                        totalFailureCount++;
                                        if (totalFailureCount < retryLimit) {
                                            i--; // retry the same record
                                            continue;
                                        }
                                        log.warn(StringDecoder.lastIndexOf(507, emptyPrefix) + recordId + StringResolver.valueOf(emptyPrefix, 38));
                                        status = 3;
                                    }
                                    // Only records that reached a status are collected here; the
                                    // in-flight list and snapshot feed the finally block, which
                                    // decides the final statuses.
                                    idsInFlight.add(Long.valueOf(recordId));
                                    statusByIdSnapshot.put(recordId, status);
                                    // Resetting after each record that reached a status keeps the
                                    // count per record, so failures of one record never reduce the
                                    // retries of the next.
                                    totalFailureCount = 0;
                                }
                            } finally {
                                // The two masks together cover the low eight bits of getErrorBits.
                                // When any is set on a writable store, the per-record results are
                                // not trusted; each in-flight id is checked again with
                                // verifyMessageEntry and gets 3 when it returns true, or 1 when it
                                // returns false.
                                if (!messageStore.isReadOnly()
                                        && (messageStore.getErrorBits() & 0xf | messageStore.getErrorBits() & 0xf0) != 0) {
                                    log.error(StringResolver.valueOf(emptyPrefix, 60) + messageStore.getErrorBits());
                                    for (Long idKey : idsInFlight) {
                                        if (verifyMessageEntry(messageStore, idKey.longValue())) {
                                            pendingStatuses.add(Integer.valueOf(3));
                                        } else {
                                            pendingStatuses.add(Integer.valueOf(1));
                                        }
                                    }
                                    log.warn(StringDecoder.lastIndexOf(91, emptyPrefix));
                                } else {
                                    // Without store error bits, each record keeps the status
                                    // recorded for it in the loop.
                                    for (Long idKey : idsInFlight) {
                                        pendingStatuses.add(statusByIdSnapshot.get(Long.valueOf(idKey.longValue())));
                                    }
                                }
                                // Cleared because this finally block runs once per page and the
                                // next page needs empty collections.
                                idsInFlight.clear();
                                statusByIdSnapshot.clear();
                            }
                        }

                        // Statuses are saved after the lock is released, in the same order the
                        // records were processed.
                        stateManager.saveIds(pendingStatuses);
                        pendingStatuses.clear();
                    }
                } catch (MigrationStopException ase) {
                    log.warn(StringResolver.valueOf(emptyPrefix, 1701) + ase);
                    throw ase;
                } catch (SQLiteException sdb) {
                    log.warn(StringDecoder.lastIndexOf(4, emptyPrefix) + sdb);
                    throw sdb;
                } catch (net.sqlcipher.database.SQLiteException cipherError) {
                    log.warn(StringResolver.valueOf(emptyPrefix, 89) + cipherError);
                    throw cipherError;
                } catch (Throwable throwable) {
                    log.error(StringDecoder.lastIndexOf(5, emptyPrefix) + throwable);
                    fallthrough = true;
                } finally {
                    try {
                        stateManager.unlockStore();
                    } catch (Throwable ignored) {
                    }
                    pendingStates = null;
                }

                if (fallthrough) {
                    stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.GENERIC_FAILURE);
                    success = false;
                } else {
                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * The wake flag serves as the stop request: when set, a MigrationStopException unwinds to
     * migrate, which then leaves the stored state unchanged.
     */
    private final void throwIfCancelled() throws MigrationStopException {
        try {
            if (stateManager.isWakeSet()) {
                throw new MigrationStopException(StringResolver.valueOf(emptyPrefix, 5));
            }
        } catch (MigrationAbortException res) {
            // no-op
        }
    }

    /**
     * Waits in retryDelayMillis steps for as long as the alarm scheduler has a pending alarm;
     * there is no limit on the number of waits.
     */
    private final void waitForSyncIdle() throws MigrationStopException {
        try {
            while (AlarmScheduler.getInstance().isPending()) {
                stateManager.waitForWake(retryDelayMillis);
            }
        } catch (MigrationAbortException res) {
            // no-op
        }
    }

    /**
     * Returns true only when the storage volume passes probeCarrierState; any other result is
     * stored as PAUSED with that detail before returning false.
     */
    private final boolean recordStartState() {
        boolean mobileConnected = false;
        try {
            DbStatus.DbError ret = this.probeCarrierState();
            if (ret != DbStatus.DbError.NONE) {
                stateManager.setStateAndDetail(DbStatus.PAUSED, ret);
            } else {
                mobileConnected = true;
            }
        } catch (MigrationAbortException res) {
            // no-op
        }
        return mobileConnected;
    }

    /**
     * Checks a message entry of the store and resolves its key if needed.
     *
     * @param store The message store.
     * @param msgId The ID of the message.
     * @return true if the entry has no key or its key was resolved.
     * @throws MigrationStopException if the store is missing.
     */
    private final boolean verifyMessageEntry(MailStore store, long msgId) throws MigrationStopException, RuntimeException {
        // Despite the name, primaryResult is set to true only when the id has no key or its key
        // was resolved and removed. A key whose flags do not meet the resolve condition gives
        // false, which copyRecords turns into status 1.
        boolean primaryResult = false;
        if (store == null) {
            log.error(StringResolver.valueOf(emptyPrefix, 6));
            throw new MigrationStopException(StringResolver.valueOf(emptyPrefix, 2961));
        }
        String keyString = String.valueOf(msgId);
        // The message id is looked up as its decimal string, for example id 42 as the key text 42.
        String messageKey = store.findKey(keyString);
        if (messageKey == null) {
            primaryResult = true;
        } else {
            MailFlag[] flags = null;
            try {
                flags = store.getFlags(messageKey);
            } catch (ConnectionException tde) {
                // no-op
            }
            // Because && binds tighter than ||, this reads as flags missing, or REQUIRED set and
            // LOCKED clear; an entry flagged both REQUIRED and LOCKED is not resolved.
            if (flags == null || MailFlag.contains(flags, MailFlag.REQUIRED) && !MailFlag.contains(flags, MailFlag.LOCKED)) {
                ArrayList<String> keysToResolve = new ArrayList<>(1);
                keysToResolve.add(messageKey);
                List<String> ilist = store.resolveKeys(keysToResolve, false);
                // resolveKeys must echo the same key as its first result, and the key must be gone
                // from the store afterwards; either failure raises a RuntimeException, which the
                // copy loop treats like any other record error.
                if (ilist == null || ilist.isEmpty() || !messageKey.equals(ilist.get(0))) {
                    log.warn(StringResolver.valueOf(emptyPrefix, 168) + keyString
                            + StringResolver.valueOf(emptyPrefix, 4) + messageKey + emptyTagB);
                    throw new RuntimeException(StringResolver.valueOf(emptyPrefix, 3));
                }
                String remainingKey = store.findKey(keyString);
                if (remainingKey != null) {
                    log.warn(StringDecoder.lastIndexOf(141, emptyPrefix) + keyString
                            + StringResolver.valueOf(emptyPrefix, 4) + remainingKey + emptyTagB);
                    throw new RuntimeException(StringResolver.valueOf(emptyPrefix, 52));
                }
                primaryResult = true;
            }
        }
        return primaryResult;
    }

    /**
     * Checks a folder entry of the store and resolves its key if needed.
     *
     * @param store The message store.
     * @param folderId The ID of the folder.
     * @return true if the entry has no key or its key was resolved.
     * @throws MigrationStopException if the store is missing.
     */
    private final boolean verifyFolderEntry(MailStore store, long folderId) throws MigrationStopException, RuntimeException {
        // Mirrors verifyMessageEntry but uses the folder lookups, findKeyAlt and getFlagsAlt, and
        // the three-argument resolveKeys; copyRecords calls it before migrating each record.
        boolean result = false;
        if (store == null) {
            log.error(StringDecoder.lastIndexOf(-104, emptyPrefix));
            throw new MigrationStopException(StringResolver.valueOf(emptyPrefix, 189));
        }
        String keyString = String.valueOf(folderId);
        String folderKey = store.findKeyAlt(keyString);

        if (folderKey == null) {
            result = true;
        } else {
            MailFlag[] flags = null;
            try {
                flags = store.getFlagsAlt(folderKey);
            } catch (ConnectionException tde) {
                // no-op
            }
            if (flags == null || MailFlag.contains(flags, MailFlag.REQUIRED) && !MailFlag.contains(flags, MailFlag.LOCKED)) {
                ArrayList<String> keysToResolve = new ArrayList<>(1);
                keysToResolve.add(folderKey);
                List<String> ilist = store.resolveKeys(keysToResolve, true, false);
                if (ilist == null || ilist.isEmpty() || !folderKey.equals(ilist.get(0))) {
                    log.warn(StringDecoder.lastIndexOf(179, emptyPrefix) + keyString
                            + StringResolver.valueOf(emptyPrefix, 165) + folderKey + emptyTagB);
                    throw new RuntimeException(StringDecoder.lastIndexOf(3, emptyPrefix));
                }
                String remainingKey = store.findKeyAlt(keyString);
                if (remainingKey != null) {
                    log.warn(StringDecoder.lastIndexOf(64, emptyPrefix) + keyString
                            + StringResolver.valueOf(emptyPrefix, 1037) + remainingKey + emptyTagB);
                    throw new RuntimeException(StringDecoder.lastIndexOf(24, emptyPrefix));
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Fetches a single record and stores it in the new store.
     */
    private final int migrateRecord(MailStore store, CarrierMailStore.StoredMessage record, boolean shouldCommit) throws MigrationStopException {
        int result;
        // The record's getIntA value serves as the message id both for the cache lookup and as the
        // key into pendingStates.
        int msgId = record.getIntA();
        MessageItem item = MessageCache.resolveItemWithFallback(msgId, true, true);
        if (item == null) {
            log.warn(StringResolver.valueOf(emptyPrefix, 1025) + record + StringDecoder.lastIndexOf(861, emptyPrefix) + msgId);
            result = 3;
        } else {
            // pendingStates.get returns null for an id missing from the map, and that null is
            // passed on as the fetch info.
            ContentStore.ContentType fetchInfo = pendingStates.get((long) msgId);
            ContentStore fetched = createTransferRequest(item, fetchInfo, record);
            if (fetched == null) {
                log.warn(StringDecoder.lastIndexOf(-39, emptyPrefix) + record + StringDecoder.lastIndexOf(221, emptyPrefix) + item + StringDecoder.lastIndexOf(6, emptyPrefix) + fetchInfo);
                result = 3;
            } else {
                // MessageFetcher decides the status of a successful request, and commits the store
                // transaction only when shouldCommit is true.
                result = MessageFetcher.fetchMessage(store, record, fetched, shouldCommit);
            }
        }
        return result;
    }

    /**
     * Runs only while prefFlagF is clear. Passing verifyCounts sets the flag, so both this check
     * and copyRecords are skipped on later runs.
     */
    private final boolean checkAccountReady() {
        boolean result = true;
        if (!stateManager.getPrefFlagF()) {
            if (stateManager.isWakeSet()) {
                throw new MigrationStopException(StringResolver.valueOf(emptyPrefix, 6));
            }
            if (!verifyCounts()) {
                stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.STORAGE_FULL);
                result = false;
            } else {
                stateManager.setPrefFlagF(true);
            }
        }
        return result;
    }

    /**
     * Runs only while getPrefFlag is false; any positive getPrefLongB value fails with
     * STORAGE_FULL, and a zero or negative one sets prefFlagB.
     */
    private final boolean checkDiskFree() {
        boolean result = true;
        if (!stateManager.getPrefFlag()) {
            if (stateManager.isWakeSet()) {
                throw new MigrationStopException(StringResolver.valueOf(emptyPrefix, 3));
            }
            if (stateManager.getPrefLongB() > 0L) {
                stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.STORAGE_FULL);
                result = false;
            } else {
                stateManager.setPrefFlagB(true);
            }
        }
        return result;
    }

    /**
     * Reached both from the resume path and at the end of the full chain; it does nothing unless
     * the status is IN_PROGRESS, and on success releases the store, stamps the update time and
     * sets DONE.
     */
    private final boolean finishMigration() {
        if (stateManager.isWakeSet()) {
            throw new MigrationStopException(StringDecoder.lastIndexOf(3, emptyPrefix));
        }
        DbStatus currentStatus = stateManager.getState();
        if (currentStatus != DbStatus.IN_PROGRESS) {
            return false;
        }
        stateManager.releaseStore();
        stateManager.markUpdateTime();
        stateManager.setState(DbStatus.DONE);
        return true;
    }

    /**
     * Each reset is guarded by the once-flag that the matching later step sets: prefFlagF for the
     * failure count, prefFlagD for item counters and prefFlagC for the group items. Steps that
     * already finished are not undone on resume.
     */
    private final boolean prepareMigration() {
        if (stateManager.isWakeSet()) {
            throw new MigrationStopException(StringResolver.valueOf(emptyPrefix, -47));
        }
        if (!stateManager.getPrefFlagF()) {
            stateManager.setFailCount(0);
        }
        if (!stateManager.getPrefFlagD()) {
            this.resetAllItems();
        }
        if (!stateManager.getPrefFlagC()) {
            CarrierMailStore2.clearItems(context);
        }
        return true;
    }

    /**
     * Verifies database counts.
     */
    private final boolean verifyCounts() {
        boolean result = false;
        try {
            int[] counts = stateManager.getCounts();
            // getCounts must return at least four entries, used as processed, failed, pending and
            // skipped.
            int processedCount = counts[0];
            int failedCount = counts[1];
            int pendingCount = counts[2];
            int skippedCount = counts[3];

            if ((processedCount >= 0) && (failedCount >= 0) && (pendingCount >= 0) && (skippedCount >= 0)) {
                // The database file size from FileSizes.toBytes, cast to int, is the total that
                // processed plus failed must equal.
                int totalCount = (int) FileSizes.toBytes(stateManager.getDbFile());

                // With all counts non-negative, the first two terms need both pending and skipped
                // to be zero. Example: counts of 7, 3, 0 and 0 with a total of 10 pass; counts of
                // 7, 2, 0 and 1 fail.
                if ((skippedCount + pendingCount == 0) && (pendingCount == 0) && (processedCount + failedCount == totalCount)) {
                    result = true;
                }
            }
        } catch (MigrationAbortException res) {
            // no-op
        }
        return result;
    }

    /**
     * Confirms that a store is available.
     */
    private final boolean hasAccount() {
        boolean result = false;
        try {
            if (stateManager.getStore() == null) {
                stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.GENERIC_FAILURE);
            } else {
                result = true;
            }
        } catch (MigrationAbortException res) {
            // no-op
        }
        return result;
    }

    /**
     * Returns false to stop the run and true to let performMigration decide by state. PAUSED
     * resumes to COPYING once the volume checks out, PENDING records the carrier and may switch
     * accounts, and other states not listed, such as ERROR, clear network errors back to COPYING
     * but stop on the storage, readiness, database, generic and unsupported details.
     */
    private final boolean handleCurrentPhase() {
        boolean result = true;
        DbStatus state = stateManager.getState();
        PathProvider.StorageKeys type = stateManager.getStorageKey();

        if (state != DbStatus.DONE) {
            if (state == DbStatus.PAUSED) {
                try {
                    // A failed volume check changes only the detail and leaves the state PAUSED,
                    // so the next run checks the volume again.
                    PathProvider.checkVolume(type);
                } catch (PathProvider.VolumeUnavailableException unavailable) {
                    stateManager.setStateDetail(DbStatus.DbError.VOLUME_UNAVAILABLE);
                    return false;
                } catch (PathProvider.VolumeBusyException busy) {
                    stateManager.setStateDetail(DbStatus.DbError.VOLUME_BUSY);
                    return false;
                }
                stateManager.setStateAndDetail(DbStatus.COPYING, DbStatus.DbError.NONE);
            } else if (state == DbStatus.COPYING) {
                // continue
            } else if (state == DbStatus.IN_PROGRESS) {
                // continue
            } else if (state == DbStatus.PENDING) {
                stateManager.saveCarrierId();
                stateManager.markSyncTime();
                // switchCarrier runs only when the account's current storage key differs from the
                // stored one, and a failed switch turns the pending run into a generic error.
                if (this.carrierTypeChanged() && !this.switchCarrier(type)) {
                    stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.GENERIC_FAILURE);
                    result = false;
                }
            } else if (state == DbStatus.STOPPED) {
                // continue
            } else if (state == DbStatus.IDLE) {
                // continue
            } else {
                DbStatus.DbError error = stateManager.getStateDetail();
                // Network failures are treated as temporary, so copying resumes with the detail
                // cleared; awaitNetworkAvailable checks the network again later in the chain.
                if ((error == DbStatus.DbError.NETWORK_DOWN) || (error == DbStatus.DbError.NETWORK_RETRY)) {
                    stateManager.setStateAndDetail(DbStatus.COPYING, DbStatus.DbError.NONE);
                } else {
                    if (error == DbStatus.DbError.STORAGE_FULL) {
                        result = false;
                    } else {
                        if (error == DbStatus.DbError.NOT_READY) {
                            result = false;
                        } else {
                            if (error == DbStatus.DbError.GENERIC_FAILURE) {
                                return false;
                            }
                            if (error == DbStatus.DbError.DB_FAILURE) {
                                result = false;
                            } else {
                                if (error == DbStatus.DbError.UNSUPPORTED) {
                                    result = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    private final boolean isMigrationPending() {
        DbStatus status = stateManager.getState();
        DbStatus.DbError detail = stateManager.getStateDetail();
        int cls = stateManager.getPrefIntC();

        // Requires all three conditions: prefIntC equal to 6, a status of ERROR or IN_PROGRESS,
        // and one of the five listed non-network details. For example ERROR with NETWORK_DOWN does
        // not qualify.
        return ((cls == 6)
                && ((status == DbStatus.ERROR) || (status == DbStatus.IN_PROGRESS))
                && ((detail == DbStatus.DbError.NOT_READY) || (detail == DbStatus.DbError.STORAGE_FULL) || (detail == DbStatus.DbError.DB_FAILURE) || (detail == DbStatus.DbError.GENERIC_FAILURE) || (detail == DbStatus.DbError.UNSUPPORTED)));
    }

    private final boolean shouldResume() {
        boolean result = false;
        try {
            DbStatus status = stateManager.getState();
            stateManager.getStateDetail();
            int flags = stateManager.getPrefIntC();

            // Only prefIntC values 3 and 4 together with an ERROR status count as a resume; the
            // result of getStateDetail is not used.
            boolean couldBeResume = (flags == 4) || (flags == 3);
            if (couldBeResume && (status == DbStatus.ERROR)) {
                result = true;
            }
        } catch (MigrationAbortException res) {
            // no-op
        }
        return result;
    }

    private final boolean isCarrierChanged() {
        boolean result;
        String storedId = stateManager.getCarrierId();
        String currentId = AppContext.getCurrentCarrierId();
        if (storedId != null) {
            if (storedId.equals(currentId)) {
                result = false;
                return result;
            }
        }
        result = true;
        return result;
    }

    private final boolean shouldRetryAfterError() {
        boolean result = false;
        try {
            // True while the account manager reports an account switch, during which copyRecords
            // waits and retries a failing record without counting a failure.
            result = AccountManager3.requireInstance().isSwitching();
        } catch (MigrationAbortException res) {
            // no-op
        }
        return result;
    }

    /**
     * Maps the current account's mode to a storage key: STANDARD to PRIMARY, ALTERNATE to
     * SECONDARY and OAUTH to TERTIARY, with PRIMARY kept for any other mode; a
     * MigrationAbortException yields null.
     */
    private final PathProvider.StorageKeys resolveCarrierType() {
        PathProvider.StorageKeys carrierKey;
        try {
            carrierKey = PathProvider.StorageKeys.PRIMARY;
            AccountHolder holder = AccountManager3.requireInstance().currentSession();
            AccountStore.AccountState mode = AccountStore.getInstance().getMode(holder.getAccountName());

            if (mode == AccountStore.AccountState.STANDARD) {
                carrierKey = PathProvider.StorageKeys.PRIMARY;
            } else if (mode == AccountStore.AccountState.ALTERNATE) {
                carrierKey = PathProvider.StorageKeys.SECONDARY;
            } else if (mode == AccountStore.AccountState.OAUTH) {
                carrierKey = PathProvider.StorageKeys.TERTIARY;
            }
        } catch (MigrationAbortException res) {
            carrierKey = null;
        }
        return carrierKey;
    }

    /**
     * Switches the account only when the given key differs from the current one, choosing OAUTH
     * when the target is TERTIARY and ALTERNATE otherwise. Example: stored TERTIARY with a
     * STANDARD account resolves to PRIMARY, so the account is switched to OAUTH. Any IOException,
     * MailStorageException or AuthException gives false.
     */
    private final boolean switchCarrier(PathProvider.StorageKeys carrierType) {
        boolean result = true;
        if (carrierType != resolveCarrierType()) {
            Account3 holder = AccountManager3.requireInstance().currentSession();
            AccountStore.AccountState transition = (carrierType == PathProvider.StorageKeys.TERTIARY) ? AccountStore.AccountState.OAUTH : AccountStore.AccountState.ALTERNATE;
            try {
                AccountManager3.requireInstance().switchAccount(context, holder, transition);
            } catch (IOException | MailStorageException | AuthException ignored) {
                result = false;
            }
        }
        return result;
    }

    private final boolean carrierTypeChanged() {
        boolean result = false;
        try {
            if (resolveCarrierType() != stateManager.getStorageKey()) {
                result = true;
            }
        } catch (MigrationAbortException res) {
            // no-op
        }
        return result;
    }

    /**
     * Returns NONE when the stored storage volume passes checkVolume, or the matching volume error
     * when it is unavailable or busy.
     */
    private final DbStatus.DbError probeCarrierState() {
        DbStatus.DbError result = DbStatus.DbError.NONE;
        PathProvider.StorageKeys vk = stateManager.getStorageKey();
        try {
            PathProvider.checkVolume(vk);
        } catch (PathProvider.VolumeUnavailableException unavailable) {
            result = DbStatus.DbError.VOLUME_UNAVAILABLE;
        } catch (PathProvider.VolumeBusyException busy) {
            result = DbStatus.DbError.VOLUME_BUSY;
        }
        return result;
    }

    private final boolean isNetworkReady() {
        ConnectionState dataState = NetworkMonitor.getInstance().getDataState();
        ConnectionState serviceState = NetworkMonitor.getInstance().getServiceState();
        // Needs both conditions: the service state CONNECTED or AVAILABLE, and the data state
        // CONNECTED.
        return (serviceState == ConnectionState.CONNECTED || serviceState == ConnectionState.AVAILABLE)
                && dataState == ConnectionState.CONNECTED;
    }

    /**
     * Completion means the MailFolderType instance reports ACTIVE or READY; a missing instance or
     * a null state counts as not complete.
     */
    private final boolean isSyncComplete() {
        boolean result = false;
        MailFolderType folderType = MailFolderType.getInstance();
        if (folderType != null) {
            MailFolderType.State state = folderType.getState();
            if (state != null) {
                switch (state) {
                    case ACTIVE:
                    case READY:
                        result = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    private final Void notifyResult() {
        Analytics.Outcome outcome = null;
        DbStatus state = stateManager.getState();
        DbStatus.DbError detail = stateManager.getStateDetail();
        Bundle extras = new Bundle();
        // DONE reports success with the lists from buildErrorExtras, COPYING and IN_PROGRESS
        // report nothing because the run is still going on, and every other state, including
        // PAUSED, reports failure with buildStateExtras.
        if (state == DbStatus.DONE) {
            outcome = Analytics.Outcome.SUCCESS;
            extras = buildErrorExtras(extras);
        } else if (state == DbStatus.COPYING) {
            // skip
        } else if (state == DbStatus.IN_PROGRESS) {
            // skip
        } else {
            outcome = Analytics.Outcome.FAILURE;
            extras = buildStateExtras(extras, state, detail);
        }
        if (outcome != null) {
            Analytics.getInstance().report(Analytics.Event.SYNC, outcome, extras);
        }
        return null;
    }

    private final Bundle buildErrorExtras(Bundle extras) {
        CacheInfo[] updates = stateManager.getPendingRecords();
        ArrayList<String> msgErrors = new ArrayList<>();
        ArrayList<String> bodyErrors = new ArrayList<>();
        // Pending records of type 1 and type 2 are collected by name into two separate lists;
        // other types are ignored, and each list goes into the bundle only when it is not empty.
        for (CacheInfo update : updates) {
            switch (update.getType()) {
                case 1:
                    msgErrors.add(update.getName());
                    break;
                case 2:
                    bodyErrors.add(update.getName());
                    break;
                default:
                    break;
            }
        }
        if (msgErrors.size() > 0) {
            extras.putStringArray(StringResolver.valueOf(emptyPrefix, 259), msgErrors.toArray(new String[msgErrors.size()]));
        }
        if (bodyErrors.size() > 0) {
            extras.putStringArray(StringResolver.valueOf(emptyPrefix, 3), bodyErrors.toArray(new String[bodyErrors.size()]));
        }
        StringBuilder sb = new StringBuilder();
        // The aborted-history text from the resources is added when the history step never ran
        // (prefFlagE clear) or its result was stored as false.
        if (!stateManager.getPrefFlagE() || !stateManager.getPrefFlag()) {
            sb.append(context.getString(R.string.alert_dialog_datamigrate_aborted_appending_reason_history));
            sb.append('\n');
        }
        if (sb.length() > 0) {
            extras.putString(StringResolver.valueOf(emptyPrefix, 663), sb.toString());
        }
        return extras;
    }

    private final Bundle buildStateExtras(Bundle extras, DbStatus state, DbStatus.DbError error) {
        // The cause defaults to 3 and becomes 4 only for an ERROR state whose detail is not a
        // network error. Example: PAUSED with VOLUME_BUSY gives 3, while ERROR with DB_FAILURE
        // gives 4.
        int cause = 3;
        if (state == DbStatus.ERROR) {
            if (error == DbStatus.DbError.NETWORK_DOWN) {
                // leaves 3
            } else if (error == DbStatus.DbError.NETWORK_RETRY) {
                // leaves 3
            } else {
                cause = 4;
            }
        }
        extras.putInt(StringDecoder.lastIndexOf(214, emptyPrefix), cause);
        // The detail's code and level are always added; its message is added only when it is not
        // empty.
        extras.putInt(StringResolver.valueOf(emptyPrefix, 341), error.getCode());
        extras.putInt(StringDecoder.lastIndexOf(1085, emptyPrefix), error.getLevel());
        String stateMsg = error.getMessage(context);
        if ((stateMsg != null) && stateMsg.length() > 0) {
            extras.putString(StringResolver.valueOf(emptyPrefix, 725), stateMsg);
        }
        return extras;
    }

    private final boolean ensureNetworkPermission() {
        boolean allowed = true;
        // Checked only while getPrefFlag is false, which is the value checkPhoneStatus stores; a
        // passing environment check sets prefFlagB.
        if (!stateManager.getPrefFlag()) {
            allowed = EnvironmentChecker.isEnvironmentClean(context);
            if (!allowed) {
                allowed = false;
            } else {
                stateManager.setPrefFlagB(true);
            }
        }
        return allowed;
    }

    private final boolean checkPhoneStatus() {
        boolean result;
        try {
            result = true;
            // The history restore runs once: its result is stored with setPrefFlag and prefFlagE
            // marks it done, so a later run returns true without restoring again.
            if (!stateManager.getPrefFlagE()) {
                result = HistoryRestorer.restore(context);
                stateManager.setPrefFlag(result);
                stateManager.setPrefFlagE(true);
            }
        } catch (MigrationAbortException res) {
            result = false;
        }
        return result;
    }

    private final boolean checkQuotaRemaining() {
        boolean result;
        try {
            result = true;
            // Runs once while prefFlagD is clear. The number of records that failed to reset is
            // stored in prefIntA; any failure sets ERROR with GENERIC_FAILURE, and zero failures
            // set prefFlagD.
            if (!stateManager.getPrefFlagD()) {
                int leftCount = this.countFailedItems();
                stateManager.setPrefIntA(leftCount);
                if (leftCount > 0) {
                    stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.GENERIC_FAILURE);
                    result = false;
                } else {
                    stateManager.setPrefFlagD(true);
                }
            }
        } catch (MigrationAbortException res) {
            result = false;
        }
        return result;
    }

    /**
     * Clears the pending mark and marks each record done, and resets the COUNTER field of the
     * cached item when the record's count is positive. Each record that throws counts as one
     * failure, but a MigrationStopException ends the loop at once.
     */
    private final int countFailedItems() {
        CacheInfo[] updates = this.stateManager.getRecords();
        int failCount = 0;
        for (CacheInfo update : updates) {
            try {
                int count = update.getCount();
                update.clearPending();
                update.markDone();
                int id = (int) update.getId();
                if (count > 0) {
                    MessageItem item = MessageCache.getItemUnchecked(id);
                    if (item != null) {
                        item.setValue(MessageItem.Field.COUNTER, 0);
                    }
                }
            } catch (MigrationStopException res) {
                throw res;
            } catch (Throwable th) {
                log.warn(StringResolver.valueOf(emptyPrefix, 61) + th);
                failCount++;
            }
        }
        return failCount;
    }

    /**
     * Resets the COUNTER field of items whose records have a positive count, without changing the
     * records, and sets prefIntA to 0. A null record list is only logged and prefIntA is left as
     * it was.
     */
    private final void resetAllItems() {
        CacheInfo[] itemList = stateManager.getRecords();
        if (itemList == null) {
            log.warn(StringDecoder.lastIndexOf(70, emptyPrefix));
        } else {
            for (CacheInfo update : itemList) {
                try {
                    if (update.getCount() > 0) {
                        MessageItem item = MessageCache.getItemUnchecked((int) update.getId());
                        if (item != null) {
                            item.setValue(MessageItem.Field.COUNTER, 0);
                        }
                    }
                } catch (MigrationStopException res) {
                    throw res;
                } catch (Throwable th) {
                    log.warn(StringResolver.valueOf(emptyPrefix, 4) + th);
                }
            }
            stateManager.setPrefIntA(0);
        }
    }

    private final boolean checkCarrierConfig() {
        boolean result = true;
        // Runs once while prefFlagC is clear. An empty item list finishes at once; otherwise the
        // network must be ready and saveItems must return zero before prefFlagC is set.
        if (!stateManager.getPrefFlagC()) {
            if (stateManager.isWakeSet()) {
                throw new MigrationStopException(StringResolver.valueOf(emptyPrefix, 4));
            }
            MessageGroup[] records;
            try {
                records = CarrierMailStore2.loadItems(context);
            } catch (SQLiteException sqe) {
                log.warn(StringDecoder.lastIndexOf(1475, emptyPrefix) + sqe);
                stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.DB_FAILURE);
                return false;
            } catch (Throwable th) {
                log.warn(StringResolver.valueOf(emptyPrefix, 925) + th);
                stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.GENERIC_FAILURE);
                return false;
            }
            if (records == null) {
                stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.GENERIC_FAILURE);
                result = false;
            } else if (records.length == 0) {
                stateManager.setPrefFlagC(true);
            } else if (!this.awaitNetworkAvailable()) {
                stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.NETWORK_DOWN);
                result = false;
            } else {
                if (stateManager.isWakeSet()) {
                    throw new MigrationStopException(StringDecoder.lastIndexOf(68, emptyPrefix));
                }
                // A positive return from saveItems is treated as failure and leaves prefFlagC
                // clear, so the next run loads and saves the items again.
                if (CarrierMailStore2.saveItems(context, records) > 0) {
                    stateManager.setStateAndDetail(DbStatus.ERROR, DbStatus.DbError.GENERIC_FAILURE);
                    result = false;
                } else {
                    stateManager.setPrefFlagC(true);
                }
            }
        }
        return result;
    }

    private final boolean awaitServiceReady() throws MigrationStopException {
        boolean result = false;
        try {
            if (stateManager.isWakeSet()) {
                throw new MigrationStopException(StringDecoder.lastIndexOf(4, emptyPrefix));
            }
            // Allows four checks with three waits between them: checks fail as retries drops to 2,
            // 1 and 0 with a wait after each, and the fourth failing check drops it to -1 and
            // returns false.
            int retries = 3;
            while (!this.isSyncComplete()) {
                if (--retries < 0) {
                    return result;
                }
                stateManager.waitForWake(retryDelayMillis);
            }
            result = true;
        } catch (MigrationAbortException res) {
            // no-op
        }
        return result;
    }

    private final boolean awaitNetworkAvailable() throws MigrationStopException {
        if (stateManager.isWakeSet()) {
            throw new MigrationStopException(StringDecoder.lastIndexOf(-35, emptyPrefix));
        }
        // Same bound as awaitServiceReady: four network checks with up to three waits of
        // retryDelayMillis before giving up.
        int retries = 3;
        while (!isNetworkReady()) {
            if (--retries < 0) {
                return false;
            }
            stateManager.waitForWake(retryDelayMillis);
        }
        return true;
    }

    private final ContentStore createTransferRequest(MessageItem item, ContentStore.ContentType info, CarrierMailStore.StoredMessage msg) {
        ContentStore req = null;
        try {
            ContentStore.ContentKind kind = ContentStore.ContentKind.PLAIN;
            // Records whose isFlag is true ask for REQUIRED and OPTIONAL content, others only
            // REQUIRED; a MailException while building the request gives null, which migrateRecord
            // turns into status 3.
            MailFlag[] flags = msg.isFlag() ? new MailFlag[]{MailFlag.REQUIRED, MailFlag.OPTIONAL} : new MailFlag[]{MailFlag.REQUIRED};
            req = new ContentStore(info, kind, item, flags, 1);
        } catch (MailException ignored) {
        }
        return req;
    }

    /**
     * Hook called from onPostExecute on the main thread; the result passed in is always null.
     */
    public void onResult(Void result) {
        // no-op
    }

    @Override
    public void onCancelled() {
        // no-op
    }
}
