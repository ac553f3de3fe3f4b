package jp.co.ixvano.carriermail;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.conn.task.CloudSyncOrdinarilyTask;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * The mail check's side of the folder loader: runs the cloud sync (a {@link CloudSyncOrdinarilyTask} through the
 * task registrar) and reports its state to the screens through FolderLoader's listeners, its progress and end to
 * the caller's listeners. Result codes: 10000 done, 10002 failed, 10001 stopped.
 */
public class MailboxManager extends FolderLoader {

    private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(MailboxManager.class);

    private TransferListener2 finishListener;
    private MailStateListener stateListener;
    private volatile int stepCode;
    private String accountName;

    public MailboxManager(final int viewerType) {
        super(viewerType);
    }

    public MailboxManager(final Handler handler, final int viewerType) {
        super(handler, viewerType);
    }

    public static DcmPrettyLog getLog(final MailboxManager manager) {
        return log;
    }

    /** Runs the check that the sync service starts with. */
    public void start() {
        sync();
    }

    /** Runs a check with no listener of its own. */
    public void sync() {
        startSync(null, null);
    }

    /** Runs a check: the screens hear it start, the listeners hear its progress and end. */
    public void startSync(final TransferListener2 listener, final MailStateListener progress) {
        finishListener = listener;
        stateListener = progress;
        changeState(StateListener.State.FETCHING, 0);
        if (progress != null) {
            progress.onStateChanged(MailStateListener.MODE_2);
        }
        ScheduleRegistrar.getInstance().register(
                new LoggingAsyncTask.TaskRequest<CloudSyncOrdinarilyTask>(CloudSyncOrdinarilyTask.class, null),
                new ReceiverCallback(this, listener));
    }

    /** Asks the running check to stop; 12113 when it takes the request. */
    public int requestStop() {
        final int result = stop();
        if (result == STOP_ACCEPTED) {
            final List<Class<?>> tasks = new ArrayList<Class<?>>();
            tasks.add(CloudSyncOrdinarilyTask.class);
            ScheduleRegistrar.getInstance().cancelTasks(tasks);
        }
        return result;
    }

    /** The account that the last check ran for. */
    public String getAccountName() {
        return accountName;
    }

    /**
     * The check moves on to the step {@code code}: the screens hear that it receives; with {@code notify} the
     * caller's listener hears the step begin.
     */
    public static void changeState(final MailboxManager manager, final int code, final boolean notify,
            final TransferListener2 listener) {
        manager.stepCode = code;
        changeState(StateListener.State.RECEIVING, 0);
        if (notify && listener != null) {
            listener.onProgress(0, 0);
        }
    }

    private void finish(final int result, final boolean aborted) {
        accountName = AccountStore2.getInstance().getLastLoginUsername();
        changeState(StateListener.State.COMPLETED, 0);
        if (stateListener != null) {
            stateListener.onComplete(stepCode, result);
        }
        if (finishListener != null) {
            finishListener.onFinished(result, aborted);
        }
    }

    /** Hears the sync task and hands its steps on to the manager's listeners. */
    public class TaskCallback implements LoggingAsyncTask.TaskCallback<Object> {

        @Override
        public final void onStart() {
            onPreExecute();
        }

        @Override
        public final void onProgress(final Object... progress) {
            onProgressUpdate(progress);
        }

        @Override
        public void onResult(final Object result) {
            onPostExecute(result);
        }

        @Override
        public final void onCancel() {
            onCancelled();
        }

        public void onPreExecute() {
            changeState(StateListener.State.SYNCING, 0);
        }

        public void onProgressUpdate(final Object... params) {
            if (params != null && params.length > 0 && params[0] instanceof CarrierEvent) {
                final CarrierEvent event = (CarrierEvent) params[0];
                if (event.getType() == CarrierEvent.CarrierEventType.PROGRESS) {
                    changeProgress(event.getProgress(), event.getCount());
                    if (stateListener != null) {
                        stateListener.onProgress(event.getProgress(), event.getCount());
                    }
                }
            }
        }

        public void onPostExecute(final Object result) {
            onResult((CloudSyncOrdinarilyTask.SyncResult) result);
        }

        public void onResult(final CloudSyncOrdinarilyTask.SyncResult result) {
            final boolean failed = result == null || result.getStatus() == SyncStatus.FAILURE;
            finish(failed ? 10002 : 10000, false);
        }

        public void onCancelled() {
            finish(10001, true);
        }
    }
}
