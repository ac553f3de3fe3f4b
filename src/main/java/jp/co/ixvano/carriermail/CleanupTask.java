/*
 * Clears out the mail data of account 1 in the background. An AsyncTask worker deletes every
 * message row from the account's storage, removes the accounts flagged REMOVABLE from the settings
 * store, then walks a directory under the app's data dir deleting files. start() runs on the
 * caller's thread, may set an estimated count, and launches the worker, whose progress and final
 * code flow back through updateProgress and complete. The worker writes the shared counters
 * processedCount (total work) and totalCount (work done), and getResultBundle reads totalCount.
 * cancel and stop only flag the worker, which checks the flag between steps.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class CleanupTask extends BaseTask {
    private static final boolean DEBUG = false;
    private final DcmPrettyLog logger = LogFactory.getLogger(ip.lastIndexOf(3,
            ""));
    /**
     * Batch size for deletes once the message count exceeds it; it is also the estimate start()
     * reports for large mailboxes.
     */
    private static final int BATCH_SIZE = 200;
    private CleanupWorker worker;
    private int accountId = 1;
    /**
     * Total work, counted as removable accounts plus message rows; it is sent as the second
     * progress value.
     */
    private int processedCount;
    /**
     * Items handled so far, counted as deleted rows plus attempted account removals; it is the
     * first progress value and the count getResultBundle reports.
     */
    private int totalCount;

    public CleanupTask() {
        setAsync(true);
    }

    public int getAccountId() {
        return accountId;
    }

    @Override
    public boolean start() {
        // Each start creates a new worker; cancel and stop act on whichever worker was created
        // last.
        worker = new CleanupWorker();
        MailStore4 settings;
        Account2[] accounts;
        boolean task = false;
        Cursor c = null;
        settings = worker.getSettings();
        accounts = settings.queryAccounts(Account2.MailKey.REMOVABLE);
        // The pre-count only runs when there are no removable accounts; otherwise no estimate is
        // set.
        if (accounts == null || accounts.length == 0) {
            try {
                MailStore3 storage;
                storage = worker.getStorage();
                c = storage.query(null);
                // Only a mailbox above BATCH_SIZE sets an estimate, and that estimate is
                // BATCH_SIZE itself: 450 rows give setEstimatedCount(200), while 150 rows set
                // nothing.
                if (c != null && c.getCount() > BATCH_SIZE) {
                    setEstimatedCount(BATCH_SIZE);
                }
            } catch (FolderException2 e) {
                // A storage failure here is only logged; the worker still launches and runs the
                // same query again.
                logger.error(a1k.valueOf("", 61) + e.toString());
            } finally {
                // cを閉じる処理
                if (c != null) {
                    c.close();
                }
            }
        }
        worker.executeOnExecutor(EXECUTOR);
        // start returns true whenever the worker was submitted without an exception.
        task = true;
        return task;
    }

    @Override
    public void cancel() {
        synchronized (this) {
            if (worker != null) {
                // requestCancel(false) does not interrupt the thread; purgeMessages notices the
                // request through isCancelled at its checkpoints.
                worker.requestCancel(false);
            }
            // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so finishWith
            // is skipped and complete(10001) is reported here directly.
            complete(10001);
        }
    }

    @Override
    public void stop() {
        // Unlike cancel, stop reports no completion code.
        synchronized (this) {
            if (worker != null) {
                worker.requestCancel(false);
            }
        }
    }

    @Override
    public Bundle getResultBundle() {
        try {
            Bundle result = new Bundle();
            result.putInt(ip.lastIndexOf(153, ""), getState());
            result.putInt(a1k.valueOf("", 3), totalCount);
            return result;
        } catch (SuppressedException2 e) {
            return null;
        }
    }

    private class CleanupWorker extends AsyncTask<Void, Integer, Integer> {

        @Override
        public Integer doInBackground(Void... params) {
            return runCleanup(params);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        @Override
        public void onPostExecute(Integer result) {
            finishWith(result);
        }

        /**
         * Analytics gets one record before the purge and a second one afterwards for 10000 or
         * 10002; a 10001 result adds no second record.
         */
        public Integer runCleanup(Void... params) {
            Bundle data = new Bundle();
            data.putInt(a1k.valueOf("", -38), 1);
            Analytics.getInstance().record(Analytics.NotifyReason.CLEANUP, data);
            int result = 10000;
            try {
                result = purgeMessages();
            } catch (RuntimeException e) {
                // Any unchecked exception from the purge becomes 10002 instead of escaping the
                // worker thread.
                result = 10002;
            }
            Analytics.getInstance().setCompleted(Analytics.NotifyReason.CLEANUP, true);
            if (result == 10000) {
                Bundle cleardata = new Bundle();
                cleardata.putInt(ip.lastIndexOf(4, ""), 0);
                Analytics.getInstance().record(Analytics.NotifyReason.CLEANUP, cleardata);
            } else if (result == 10002) {
                Bundle cleardata = new Bundle();
                cleardata.putInt(a1k.valueOf("", 148), 11);
                Analytics.getInstance().record(Analytics.NotifyReason.CLEANUP, cleardata);
            }
            return result;
        }

        public void reportProgress(Integer... values) {
            super.onProgressUpdate(values);
            // Expects at least two values, done count then total, which is what purgeMessages
            // always publishes.
            updateProgress(values[0], values[1]);
        }

        public void finishWith(Integer result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground and hands the worker's code to
            // BaseTask.
            complete(result);
        }

        public void requestCancel(boolean mayInterruptIfRunning) {
            cancel(mayInterruptIfRunning);
        }

        public MailStore4 getSettings() {
            return loadSettings();
        }

        public MailStore3 getStorage() {
            return openStorage();
        }

        private final int purgeMessages() {
            int result = 10000;
            // The counters are reset here, so a rerun starts again from zero progress.
            processedCount = 0;
            totalCount = 0;
            MailStore4 settings = loadSettings();
            Account2[] accounts = settings.queryAccounts(Account2.MailKey.REMOVABLE);
            if (accounts != null && accounts.length > 0) {
                processedCount += accounts.length;
            }
            List<String> mail = new ArrayList<String>();
            Cursor c = null;
            try {
                MailStore3 storage = openStorage();
                c = storage.query(null);
                if (c != null) {
                    // Collects one string per storage row, read from the column keyed by
                    // ip.lastIndexOf(5, ""); these strings are passed to delete later.
                    if (c.moveToFirst()) {
                        do {
                            mail.add(c.getString(c.getColumnIndex(ip.lastIndexOf(5, ""))));
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            } catch (FolderException2 e) {
                result = 10002;
            }
            // A failed query ends the purge before any deletion.
            if (result != 10000) {
                return 10002;
            }
            if (isCancelled()) {
                return 10001;
            }
            if (mail.size() > 0) {
                processedCount += mail.size();
            }
            // Progress pairs are [done, total]; the same array is updated and republished after
            // every batch and every account.
            Integer[] progress = new Integer[] {totalCount, processedCount};
            if (mail.size() > 0) {
                // Messages are deleted one by one unless there are more than BATCH_SIZE of them
                int stride = 1;
                if (mail.size() > BATCH_SIZE) {
                    // Only the batched path announces zero-done progress before the first delete.
                    publishProgress(progress);
                    stride = BATCH_SIZE;
                }
                List<String> targets = new ArrayList<String>();
                for (int b = 0; b < mail.size(); b += stride) {
                    if (isCancelled()) {
                        return 10001;
                    }
                    targets.clear();
                    // Clamps the last batch: with 450 messages and a stride of 200, the batches
                    // cover 0–199, 200–399 and 400–449, which makes three delete calls.
                    int max = b + stride > mail.size() ? mail.size() : b + stride;
                    for (int i = b; i < max; i++) {
                        targets.add(mail.get(i));
                    }
                    // openStorage opens the storage again for each batch.
                    List<String> deleted = openStorage().delete(targets);
                    // A short delete marks 10002 but the loop continues, and totalCount only adds
                    // the rows reported as deleted.
                    if (deleted.size() < targets.size()) {
                        result = 10002;
                    }
                    totalCount += deleted.size();
                    progress[0] = totalCount;
                    publishProgress(progress);
                }
            }
            for (int i = 0; i < accounts.length; i++) {
                if (isCancelled()) {
                    return 10001;
                }
                try {
                    // A FolderException2 is logged and leaves the result unchanged, while a
                    // MailException10 marks 10002; in both cases the account counts as handled.
                    settings.remove(accounts[i], null);
                } catch (FolderException2 e) {
                    logger.error(ip.lastIndexOf(-18, "") + e.toString());
                } catch (MailException10 e) {
                    result = 10002;
                }
                totalCount++;
                progress[0] = totalCount;
                publishProgress(progress);
            }

            ApplicationInfo info = AppContext.getContext().getApplicationInfo();
            // A cancel during the file sweep returns 10001, which replaces any earlier 10002.
            if (deleteRecursively(new File(info.dataDir, a1k.valueOf("", -14))) == 10001) {
                return 10001;
            }
            DeviceInfo2 latest = new DeviceInfo2();
            latest.setState(0);
            return result;
        }

        /**
         * Works depth-first: files are deleted, directories are descended into, and a cancel seen
         * at any level unwinds with 10001. A missing path counts as 10000, and the return value of
         * each file delete is not checked.
         */
        private final int deleteRecursively(File f) {
            int result = 10000;
            if (isCancelled()) {
                return 10001;
            }
            if (!f.exists()) {
                return result;
            }
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (deleteRecursively(files[i]) == 10001) {
                        return 10001;
                    }
                }
            }
            return result;
        }

        /**
         * Gets the store for the fixed account id from the current session; every openStorage call
         * runs this again.
         */
        private final MailStore4 loadSettings() {
            MailStore4 settings = null;
            settings = AccountManager3
                    .requireInstance()
                    .currentSession()
                    .getStore(getAccountId());
            return settings;
        }

        private final MailStore3 openStorage() {
            MailStore3 storage = null;

            Context context = AppContext.getContext();
            MailStore4 settings = loadSettings();
            storage = AccountStore
                    .getInstance()
                    .open(context, settings.getIdentifier(), getAccountId());

            return storage;
        }
    }
}
