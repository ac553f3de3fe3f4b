/*
 * Gives incoming mails of one account consecutive message-type numbers on a background AsyncTask,
 * then commits the account's store and reports a numeric result code. Mails with folder type 1 and
 * mails in all other folders form two lists, each numbered from 1 in array order, while outgoing
 * mails are skipped. onPostExecute passes the code on through setResult. stopTask and pauseTask
 * only request cooperative cancellation, which the background work checks before numbering starts
 * and again after it ends.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailSequenceTask extends BaseTask {
    private int accountId;
    /**
     * May be null, which ends the task with 10002.
     */
    private MessageEntry[] mails;
    private SequenceAsyncTask asyncTask;

    private static final DcmPrettyLog log;

    static {
        DcmPrettyLog logger = null;
        try {
            logger = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 50));
        } catch (SequenceException e) {
        }
        log = logger;
    }

    private static final boolean ARCHIVE_DEBUG = false;

    public MailSequenceTask(MessageEntry[] folders, int accountId) {
        this.mails = folders;
        this.accountId = accountId;
    }

    public int getAccountId() {
        return accountId;
    }

    @Override
    public Bundle saveState() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(StringDecoder.lastIndexOf(605, ""), getResultCode());
            return bundle;
        } catch (SequenceException e) {
        }
        return null;
    }

    @Override
    public boolean startTask() {
        try {
            boolean result = false;
            asyncTask = new SequenceAsyncTask();
            asyncTask.executeOnExecutor(EXECUTOR, new Void[0]);
            result = true;
            return result;
        } catch (SequenceException e) {
        }
        return false;
    }

    @Override
    public void stopTask() {
        if (asyncTask != null) {
            // cancel(false) does not interrupt the worker; the work notices only through its
            // isCancelled checks.
            asyncTask.cancel(false);
        }

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so if cancel succeeds
        // before completion, finishSequence does not replace this 10001.
        setResult(10001);
    }

    @Override
    public void pauseTask() {
        if (asyncTask != null) {
            // Cancels the same way as stopTask but records no result.
            asyncTask.cancel(false);
        }
    }

    private class SequenceAsyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        public Integer doInBackground(Void[] args) {
            try {
                return runSequence(args);
            } catch (SequenceException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Integer result) {
            try {
                finishSequence(result);
            } catch (SequenceException e) {
            }
        }

        public Integer runSequence(Void... params) {
            // Kept as 10002 when processMails throws; the exception is only logged.
            int result = 10002;
            try {
                result = processMails(mails);
            } catch (RuntimeException e) {
                log.warn(e);
            }

            return result;
        }

        private final int processMails(MessageEntry[] mails) {
            int result;
            if (mails == null) {
                log.warn(StringDecoder.lastIndexOf(-14, ""));
                result = 10002;
            } else {
                ArrayList<MessageEntry> sortedInbox = new ArrayList<MessageEntry>();
                ArrayList<MessageEntry> sortedOthers = new ArrayList<MessageEntry>();

                // A null element throws NullPointerException here, which runSequence turns into
                // 10002.
                for (MessageEntry mail : mails) {
                    if (!mail.isOutgoing()) {
                        if (mail.getFolderType() == 1)
                            sortedInbox.add(mail);
                        else
                            sortedOthers.add(mail);

                    }
                }

                int messageType;

                // Cancellation is checked here and after both loops, not between individual mails.
                if (!isCancelled()) {
                    // Example: inbox mails A and B plus another folder's mail C get types 1, 2 and
                    // 1, because each list starts again at 1.
                    messageType = 1;
                    for (MessageEntry info : sortedInbox) {
                        try {
                            info.setMessageType(messageType);
                            ++messageType;
                        } catch (RuntimeException e) {
                            // One failing mail ends the whole run: 11003, or 11007 when the
                            // service is disabled, then adjusted by checkAccountErrorCode with the
                            // mail's title and account; the store is not committed.
                            result = 11003;
                            if (!CarrierMailHelper.isServiceEnabled()) {
                                result = 11007;
                            }

                            result = CarrierMailHelper.checkAccountErrorCode(result, info.getMessageTitle(), getAccountId());
                            log.warn(StringDecoder.lastIndexOf(-100, "") + result);
                            return result;
                        }
                    }

                    // Reset so the second list is numbered independently of the first.
                    messageType = 1;
                    for (MessageEntry info : sortedOthers) {
                        try {
                            info.setMessageType(messageType);
                            ++messageType;
                        } catch (RuntimeException e) {
                            result = 11003;
                            if (!CarrierMailHelper.isServiceEnabled()) {
                                result = 11007;
                            }

                            result = CarrierMailHelper.checkAccountErrorCode(result, info.getMessageTitle(), getAccountId());
                            log.warn(StringDecoder.lastIndexOf(285, "") + result);
                            return result;
                        }
                    }

                    if (isCancelled()) {
                        result = 10001;
                    } else {
                        // A commit happens only after every mail was numbered and no cancel
                        // arrived; a missing store gives 10002.
                        MailStore4 provider = CarrierMailHelper.getStore(getAccountId());
                        if (provider != null) {
                            provider.commit();
                            result = 10000;
                        } else {
                            log.warn(StringResolver.valueOf("", 6));
                            result = 10002;
                        }
                    }
                } else {
                    result = 10001;
                }
            }
            return result;
        }

        public void finishSequence(Integer result) {
            try {
                // Runs AsyncTask's own onPostExecute first, then records the code on the outer
                // task.
                super.onPostExecute(result);
                setResult(result);
            } catch (SequenceException e) {
            }
        }

    }
}
