package jp.co.ixvano.carriermail.smspush;

import com.fenvidex.emblend.util.taskmanager.AbortableObservableTask;

import jp.co.ixvano.carriermail.Analytics;
import jp.co.ixvano.carriermail.CarrierMailHelper;
import jp.co.ixvano.carriermail.LoggingAsyncTask;
import jp.co.ixvano.carriermail.MailStore4;
import jp.co.ixvano.carriermail.SyncOptions;

/**
 * Base of the receive tasks that a push (or a check) starts: the cloud and the POP3 receive. Each runs one sync
 * into the current account's store and answers a {@link Result}.
 */
public abstract class SMSPushReceiverTask extends AbortableObservableTask {

    /** How a receive ended. */
    public enum Result {
        SUCCESS, ERROR, AUTH_FAILED, CONNECTION_FAILED, TIMEOUT, QUOTA_EXCEEDED, SERVICE_DISABLED
    }

    /** The options handed to the sync run. */
    protected final SyncOptions progressListener = new SyncOptions();

    /** The store of the current account, or null when no account is open. */
    protected MailStore4 getMailStore() {
        return CarrierMailHelper.getStore(0);
    }

    /** Stops the receive: the subclasses stop their transfer in {@link #getTaskState()}. */
    @Override
    public AbortableObservableTask.aa aa() {
        getTaskState();
        return AbortableObservableTask.aa.aa;
    }

    /** Listens to a receive task that a push started, and records how it ended. */
    public static class ReceiverListener implements LoggingAsyncTask.TaskCallback<Object> {
        private final boolean foreground;

        public ReceiverListener(final boolean foreground) {
            this.foreground = foreground;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(final Object... progress) {
        }

        @Override
        public void onResult(final Object result) {
            Analytics.getInstance().recordResult(result, foreground);
        }

        @Override
        public void onCancel() {
            Analytics.getInstance().recordResult(Analytics.Outcome.CANCELLED, foreground);
        }
    }
}
