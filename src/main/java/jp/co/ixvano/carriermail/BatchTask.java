/*
 * Processes a list of message addresses in a background worker, passing each to its account's
 * apply call and saving the collected label data in chunks. The three constructors chain, so every
 * instance is cancelable and starts with an empty failedPaths list. start runs BatchWorker on
 * BaseTask.TASK_EXECUTOR. runBatch registers the thread with ThreadMonitor while scanPaths works
 * through the addresses under the store lock, committing up to 200 applied messages per chunk.
 * scanPaths then derives one final code and hands it to postResult. failedPaths ends up holding
 * the addresses of committed chunks, and saveState stores their count.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class BatchTask extends BaseTask {

    /**
     * Stays null unless the five-argument constructor is used; it is read only by the inbox-count
     * check after the loop.
     */
    private String accountId = null;

    private ArrayList<String> paths;

    private boolean recursive;

    private String folderName;

    /**
     * Receives the addresses whose apply call succeeded in a chunk the store accepted. The final
     * code compares its size with current, and markAllRead receives it when folderName is set.
     */
    private ArrayList<String> failedPaths;

    private int mailboxId;

    private BatchWorker worker;

    private final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.lastIndexOf(6, ""));

    private static final boolean DEBUG_ENABLED = false;

    public BatchTask(ArrayList<String> paths, int mailboxId) {
        this.paths = paths;
        // Each constructor runs this one, so failedPaths is never null and cancel is always
        // enabled.
        failedPaths = new ArrayList<String>();
        folderName = null;
        recursive = false;
        setCancelable(true);
        this.mailboxId = mailboxId;
    }

    public int getMailboxId() {
        return mailboxId;
    }

    public BatchTask(ArrayList<String> paths, String folderName, boolean recursive, int mailboxId) {
        this(paths, mailboxId);
        this.folderName = folderName;
        this.recursive = recursive;
    }

    public BatchTask(ArrayList<String> paths, String folderName, boolean recursive, int mailboxId, String accountId) {
        this(paths, folderName, recursive, mailboxId);
        this.accountId = accountId;
    }

    @Override
    public boolean start() {
        boolean val = false;
        try {
            worker = new BatchWorker();
            worker.executeOnExecutor(BaseTask.TASK_EXECUTOR, new Void[0]);
            val = true;
        } catch (BatchTaskException e) {
        }
        return val;
    }

    @Override
    public void cancel() {
        try {
            // cancel(true) interrupts the worker thread if it is running, and 10001 is delivered
            // at once rather than waiting for scanPaths to notice isCancelled.
            worker.cancel(true);
            deliverResult(10001);
        } catch (BatchTaskException e) {
        }
    }

    @Override
    public void stop() {
        try {
            // Cancels the same way as cancel but delivers no result code.
            worker.cancel(true);
        } catch (BatchTaskException e) {
        }
    }

    @Override
    public Bundle saveState() {
        Bundle outState = null;
        try {
            outState = new Bundle();
            outState.putInt(StringResolver.valueOf("", 5), getResultCode());
            // The saved count is the number of committed addresses, not of addresses that went
            // wrong.
            outState.putInt(StringDecoder.lastIndexOf(30, ""), failedPaths.size());
        } catch (BatchTaskException e) {
            outState = null;
        }
        return outState;
    }

    private class BatchWorker extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            Void value = null;
            try {
                value = runBatch(params);
            } catch (BatchTaskException e) {
            }
            return value;
        }

        @Override
        public void onPreExecute() {
        }

        public Void runBatch(Void... params) {
            Thread runningThread = Thread.currentThread();
            ThreadMonitor guard = ThreadMonitor.getInstance();
            // Registered before the work and unregistered in finally, so the monitor entry is
            // removed on normal and exceptional exit alike.
            guard.register(runningThread, ThreadMonitor.Kind.WORKER);
            try {
                processItems();
            } catch (RuntimeException e) {
                // Any RuntimeException escaping scanPaths posts 10002. On normal exit scanPaths
                // has already posted its own code, so nothing more is posted here.
                BatchTask.this.postResult(10002);
                return null;
            } finally {
                guard.unregister(runningThread);
            }
            return null;
        }

        private final void processItems() {
            scanPaths();
        }

        private final void scanPaths() {
            Account3 session = AccountManager3.requireInstance().currentSession();
            MailStore4 mailStore = session.getMailStore(BatchTask.this.getMailboxId());
            boolean toParent = false;
            int current = 0;
            int totalItems = BatchTask.this.paths.size();
            // Starts as the failure code. With an empty path list and an accepting store, current
            // and failedPaths.size() are both 0, so 10002 is what gets posted.
            int result = 10002;
            int errorCount = 0;
            AccountStore store = AccountStore.getInstance();
            MailStore3 rfs =
                    store.open(AppContext.getInstance(), mailStore.getAccountId(), BatchTask.this.getMailboxId());
            // These lists gather label holders across a chunk and are cleared after each save, so
            // a save writes only its own chunk's holders.
            ArrayList<LabeledHolder> labeledList = new ArrayList<LabeledHolder>(0);
            ArrayList<CodedHolder> codedList = new ArrayList<CodedHolder>(0);
            // Paired with endUpdate(retry) after the loop.
            SettingsLoader.getInstance().beginUpdate();
            // Declared outside the do loop so that each chunk resumes at the first address not yet
            // consumed.
            int i = 0;

            do {
                // Each chunk holds the store's lock object while reloading and preparing the store
                // and reading addresses, so the chunk sees a fresh store state.
                Object interlock = rfs.getLock();
                        synchronized (interlock) {
                            rfs.reload();
                            rfs.prepare();
                            int opCount = 0;
                            List<String> opList = new ArrayList<String>();
                            while (i < BatchTask.this.paths.size()) {
                                // The index advances before the cancel check, so the address that
                                // detects cancellation is consumed without being processed.
                                String address = BatchTask.this.paths.get(i++);
                                if (isCancelled()) {
                                    result = 10001;
                                    break;
                                }
                                // A non-recursive run skips addresses that MailUtils accepts for
                                // this store; a recursive run skips addresses the store lacks.
                                // Either case sets toParent, which forces 13010 at the end unless
                                // the run was cancelled. Skipped addresses do not advance current.
                                if ((!recursive && MailUtils.isAddressAccepted(rfs, address))
                                        || (recursive && !rfs.contains(address))) {
                                    toParent = true;
                                    continue;
                                }
                                try {
                                    MessageHandle readResult = mailStore.getReader().read(address);
                                    try {
                                        // Already-handled messages count as progress and success
                                        // but never join opList, so they never reach failedPaths.
                                        // For example, one handled and one applied address with no
                                        // errors gives current 2 against a size of 1, which yields
                                        // 11102.
                                        if (readResult.hasFlag(MailFlag.HANDLED)) {
                                            result = 10000;
                                            current += 1;
                                            BatchTask.this.setProgress(current, totalItems);
                                            continue;
                                        } else {
                                            Account2 account = readResult.getAccount();
                                            // A non-recursive run applies only messages outside
                                            // the inbox and a recursive run only those inside it.
                                            // The rest are skipped without progress or a change to
                                            // result.
                                            final boolean isInInbox = account.getFolder() == Account2.FolderId.INBOX;
                                            if ((!recursive && isInInbox)
                                                    || (recursive && !isInInbox)) {
                                                continue;
                                            }
                                            LabeledHolder labelNamePathHolder = new LabeledHolder();
                                            CodedHolder labelIdPathHolder = new CodedHolder();
                                            // apply fills both holders. Only holders with a
                                            // non-null value are queued for the chunk's save, and
                                            // a false return leaves result unchanged.
                                            if (account.apply(address, recursive,
                                                    labelNamePathHolder, labelIdPathHolder)) {
                                                result = 10000;
                                                opList.add(address);
                                                LabeledHolder namePathData = labelNamePathHolder;
                                                if (namePathData.getValue() != null) {
                                                    labeledList.add(namePathData);
                                                }
                                                CodedHolder idPathData = labelIdPathHolder;
                                                if (idPathData.getValue() != null) {
                                                    codedList.add(idPathData);
                                                }
                                            }
                                        }
                                    } finally {
                                        // Released in finally so the handle is freed even when
                                        // apply throws, before the catch below counts the error.
                                        readResult.release();
                                    }
                                } catch (MailException10 rfe) {
                                    // Read and apply errors are counted, not fatal; the address
                                    // still advances the progress count below.
                                    errorCount++;
                                } catch (RuntimeException re) {
                                    errorCount++;
                                }
                                current += 1;
                                BatchTask.this.setProgress(current, totalItems);
                                // 条件にあてはまるメールを1回で処理するのは最大200通とする
                                if (result == 10000) {
                                    // result is not reset per address, so once any address has
                                    // succeeded, every later address that reaches this point adds
                                    // to opCount.
                                    opCount++;
                                }
                                if (opCount >= 200) {
                                    break;
                                }
                            }
                            // The chunk is committed when the store reports success or none of the
                            // low four error-flag bits is set. Otherwise the chunk's addresses are
                            // dropped, one error is counted, and the outer loop stops after this
                            // chunk.
                            if (rfs.isSucceeded() || ((rfs.getErrorFlags() & 0xf) == 0)) {
                                Iterator<String> iterator = opList.iterator();
                                while (iterator.hasNext()) {
                                    String successAddress = iterator.next();
                                    failedPaths.add(successAddress);
                                }
                                if (labeledList.size() > 0) {
                                    rfs.saveLabeled(labeledList);
                                    labeledList.clear();
                                }

                                if (codedList.size() > 0) {
                                    rfs.saveCoded(codedList);
                                    codedList.clear();
                                }
                            } else {
                                errorCount++;
                                opList.clear();
                                break;
                            }
                        }
                } while (result != 10001 && i < BatchTask.this.paths.size());
            boolean retry = false;
            // retry is only checked for mailbox 0 with an account id in a non-recursive run, and
            // becomes true when the count is 0. A FolderException2 is logged and leaves retry
            // false.
            if ((BatchTask.this.getMailboxId() == 0)
                    && (BatchTask.this.accountId != null)
                    && (!recursive)) {
                try {
                    int imapInboxCount =
                            rfs.countMessages(BatchTask.this.accountId, -1);
                    if (imapInboxCount == 0) {
                        retry = true;
                    }
                } catch (FolderException2 fe) {
                    log.warn(StringDecoder.lastIndexOf(3, "") + fe.toString());
                }
            }
            SettingsLoader.getInstance().endUpdate(retry);
            // Cancellation keeps 10001. Otherwise a skipped address wins with 13010. Errors give
            // 10005 if anything was committed and 10002 if nothing was. With no errors, a current
            // count that differs from failedPaths.size() gives 11102 or 11106, and matching counts
            // keep the last result.
            if (result != 10001) {
                if (toParent) {
                    result = 13010;
                } else {
                    if (errorCount > 0) {
                        if (failedPaths.size() > 0) {
                            result = 10005;
                        } else {
                            result = 10002;
                        }
                    } else {
                        if (current != failedPaths.size()) {
                            if (failedPaths.size() > 0) {
                                result = 11102;
                            } else {
                                result = 11106;
                            }
                        }
                    }
                }
            }
            // Runs even after a cancel and receives only the addresses committed so far.
            if (folderName != null) {
                MailStore5.getInstance(folderName)
                    .markAllRead(failedPaths);
            }
            BatchTask.this.postResult(result);
        }
    }

}
