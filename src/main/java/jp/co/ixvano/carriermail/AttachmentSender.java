/*
 * Saves one message in the background. execute gets the message from the supplied TaskSupplier and
 * runs an AsyncWorker on EXECUTOR. The worker registers its thread with ThreadMonitor while it
 * computes a result code, and onPostExecute passes that code to onResult. Because cancellation
 * makes AsyncTask call onCancelled instead of onPostExecute, a cancelled save reports no result.
 * saveState keeps only the result code.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class AttachmentSender extends BaseTask {
    /**
     * Assigned in the static block, and stays null if the logger lookup throws MailException.
     */
    private static final DcmPrettyLog log;

    static {
        DcmPrettyLog logger = null;
        try {
            logger = LogFactory
                    .getLogger(StringDecoder.decode(5, ""));
        } catch (MailException e) {
        }
        log = logger;
    }

    public static DcmPrettyLog getLog() {
        return log;
    }

    private AsyncWorker backgroundTask = null;
    private TaskSupplier taskSupplier = null;

    public AttachmentSender(TaskSupplier taskSupplier) {
        this.taskSupplier = taskSupplier;
    }

    /**
     * Returns false if getting the message or starting the worker throws MailException. The save
     * outcome arrives later through onResult.
     */
    @Override
    public boolean execute() {
        boolean success = true;
        try {
            MessageEntry message = taskSupplier.getTask();
            backgroundTask = new AsyncWorker();
            backgroundTask.executeOnExecutor(EXECUTOR, message);
        } catch (MailException e) {
            success = false;
        }

        return success;
    }

    /**
     * cancel(false) lets a save that is already running finish, but its result then goes to
     * onCancelled rather than to onResult.
     */
    @Override
    public void cancel() {
        if (backgroundTask != null) {
            backgroundTask.cancel(false);
        }
    }

    /**
     * Behaves the same as cancel.
     */
    @Override
    public void stop() {
        if (backgroundTask != null) {
            backgroundTask.cancel(false);
        }
    }

    @Override
    public Bundle saveState() {
        Bundle resultData = null;

        try {
            resultData = new Bundle();
            resultData.putInt(StringResolver.resolve("", 120), getResultCode());
        } catch (MailException e) {
            resultData = null;
        }

        return resultData;
    }

    private class AsyncWorker extends AsyncTask<MessageEntry, Void, Integer> {
        @Override
        public Integer doInBackground(MessageEntry[] params) {
            Integer result = null;

            try {
                result = runRequest(params);
            } catch (MailException e) {
            }

            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            try {
                postResult(result);
            } catch (MailException e) {
            }
        }

        /**
         * The finally block unregisters the thread even when computeResultCode throws. A
         * RuntimeException, including one from an empty params array, is logged, and 10002 is
         * returned.
         */
        public Integer runRequest(MessageEntry... params) {
            final Thread requestThread = Thread.currentThread();
            final ThreadMonitor guard = ThreadMonitor.getInstance();

            guard.register(requestThread, ThreadMonitor.Kind.WORKER);

            int resultCode = 10002;
            try {
                resultCode = computeResultCode(params[0]);
            } catch (RuntimeException e) {
                getLog().warn(e);
            } finally {
                guard.unregister(requestThread);
            }

            return Integer.valueOf(resultCode);
        }

        /**
         * Runs the base onPostExecute first, then reports the unboxed code.
         */
        public void postResult(Integer result) {
            try {
                super.onPostExecute(result);
                onResult(result.intValue());
            } catch (MailException e) {
            }
        }

        /**
         * Example: a non-null message while the mailbox is locked gives 11026 without calling
         * saveSafely. A MailException thrown inside leaves the initial 0.
         */
        private final int computeResultCode(MessageEntry message) {
            int resultCode = 0;

            try {
                if (message == null) {
                    getLog().warn(StringResolver.resolve("", 21));
                    resultCode = 10002;
                } else if (CarrierMailHelper.isMailboxLocked()) {
                    getLog().warn(StringResolver.resolve("", 2173));
                    resultCode = 11026;
                } else {
                    resultCode = message.saveSafely();
                }
            } catch (MailException e) {
            }

            return resultCode;
        }
    }

    /**
     * getTask is called once per execute, on the thread that calls execute, to supply the message
     * to save.
     */
    public interface TaskSupplier {
        MessageEntry getTask();
    }
}
