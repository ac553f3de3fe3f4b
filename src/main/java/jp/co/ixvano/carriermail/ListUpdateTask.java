/*
 * Applies two lists of entries to a mailbox's rule sets in a background AsyncTask, publishing
 * progress per entry and delivering a result code on the UI thread. applyChanges handles
 * removedItems against the PRIMARY rule set and saves it. It then handles addedItems against the
 * SECONDARY rule set, but only if the first pass ended with 10000. Progress counts both lists
 * together, so 3 removed and 2 added entries report 1/5 through 5/5. cancel stops the worker
 * without interruption and delivers 10001 at once, while stop only cancels.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class ListUpdateTask extends BaseTask {

    private ArrayList<String> addedItems;

    private ArrayList<String> removedItems;

    private int mailboxId;

    private ListUpdateWorker worker;

    private final DcmPrettyLog log = LogFactory.getLogger(StringResolver.valueOf("", 181));

    private static final boolean DEBUG_ENABLED = false;

    public ListUpdateTask(ArrayList<String> addedItems, ArrayList<String> removedItems, int mailboxId) {
        this.addedItems = addedItems;
        this.removedItems = removedItems;
        // Enables cancellation for every instance.
        setCancelable(true);
        this.mailboxId = mailboxId;
    }

    public int getMailboxId() {
        return mailboxId;
    }

    @Override
    public boolean start() {
        boolean val = false;
        try {
            worker = new ListUpdateWorker();
            worker.executeOnExecutor(BaseTask.TASK_EXECUTOR, new Void[0]);
            val = true;
        } catch (ListTaskException e) {
        }
        return val;
    }

    @Override
    public void cancel() {
        if (worker != null) {
            // cancel(false) lets the current entry finish. The loop then sees isCancelled at the
            // next entry and skips the save, and AsyncTask skips onPostExecute, so the 10001
            // delivered here is the only result.
            worker.cancel(false);
        }
        deliverResult(10001);
    }

    @Override
    public void stop() {
        // Cancels like cancel but delivers nothing, so no result is reported at all.
        if (worker != null) {
            worker.cancel(false);
        }
    }

    @Override
    public Bundle saveState() {
        Bundle outState = null;
        try {
            outState = new Bundle();
            // Only the result code is saved; the lists and progress are not kept.
            outState.putInt(StringDecoder.lastIndexOf(-14, ""), getResultCode());
        } catch (ListTaskException e) {
            outState = null;
        }
        return outState;
    }

    private class ListUpdateWorker extends AsyncTask<Void, Integer, Integer> {

        @Override
        public Integer doInBackground(Void... params) {
            Integer value = null;
            try {
                value = runUpdate(params);
            } catch (ListTaskException e) {
            }
            return value;
        }

        @Override
        public void onPostExecute(Integer result) {
            try {
                finishUpdate(result);
            } catch (ListTaskException e) {
            }
        }

        @Override
        public void onProgressUpdate(Integer[] values) {
            try {
                reportProgress(values);
            } catch (ListTaskException e) {
            }
        }

        public Integer runUpdate(Void... params) {
            // Any RuntimeException from applyChanges becomes 10002; a cancelled run returns 10001
            // from applyChanges itself.
            int result = 10002;
            try {
                result = applyChanges();
            } catch (RuntimeException e) {
            }
            return result;
        }

        public void finishUpdate(Integer result) {
            try {
                super.onPostExecute(result);
                ListUpdateTask.this.deliverResult(result.intValue());
            } catch (ListTaskException e) {
            }
        }

        public void reportProgress(Integer[] values) {
            try {
                super.onProgressUpdate(values);
                // values[0] is the number of entries done so far and values[1] the combined total
                // of both lists.
                ListUpdateTask.this.updateProgress(values[0].intValue(), values[1].intValue());
            } catch (ListTaskException e) {
            }
        }

        private final int applyChanges() {
            AccountManager3 acm = AccountManager3.requireInstance();
            Account3 session = acm.currentSession();
            MailStore4 mailStore = session.getMailStore(ListUpdateTask.this.getMailboxId());
            int result = 10000;
            int current = 0;
            // The total spans both lists, so the second pass continues the count where the first
            // stopped.
            int totalItems = ListUpdateTask.this.removedItems.size() + ListUpdateTask.this.addedItems.size();

            if (ListUpdateTask.this.removedItems.size() > 0) {
                RuleSet ruleSet = mailStore.getRuleSet(MailStore4.FolderKind.PRIMARY);
                Iterator<String> iterator = ListUpdateTask.this.removedItems.iterator();
                while (iterator.hasNext()) {
                    String address = iterator.next();
                    // Checked before each entry, so entries already processed stay changed only in
                    // the in-memory rule set when cancellation stops the save.
                    if (isCancelled()) {
                        result = 10001;
                        break;
                    }
                    ruleSet.removeById(address);
                    ++current;
                    publishProgress(new Integer[] { Integer.valueOf(current), Integer.valueOf(totalItems) });
                }
                // The primary rule set is saved only when every removed entry was processed
                // without cancel.
                if (result == 10000) {
                    mailStore.saveRuleSet(ruleSet, MailStore4.FolderKind.PRIMARY);
                }
            }
            // A cancel during the first pass skips the second pass entirely, leaving the secondary
            // rule set untouched.
            if ((result == 10000)
                    && (ListUpdateTask.this.addedItems.size() > 0)) {
                RuleSet ruleSet = mailStore.getRuleSet(MailStore4.FolderKind.SECONDARY);
                Iterator<String> iterator = ListUpdateTask.this.addedItems.iterator();
                while (iterator.hasNext()) {
                    String address = iterator.next();
                    if (isCancelled()) {
                        result = 10001;
                        break;
                    }
                    ruleSet.removeById(address);
                    ++current;
                    publishProgress(new Integer[] { Integer.valueOf(current), Integer.valueOf(totalItems) });
                }

                // As with the first pass, a cancel part way through leaves the secondary rule set
                // unsaved.
                if (result == 10000) {
                    mailStore.saveRuleSet(ruleSet, MailStore4.FolderKind.SECONDARY);
                }
            }

            return result;
        }

    }
}
