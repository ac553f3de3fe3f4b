package jp.co.ixvano.carriermail;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.activity.AbstractWelcomeActivity;
import jp.co.ixvano.carriermail.conn.task.CloudSyncOrdinarilyTask;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;
import jp.co.ixvano.carriermail.smspush.SMSPushCloudMailReceiverTask;
import jp.co.ixvano.carriermail.smspush.SMSPushPop3MailReceiverTask;
import jp.co.ixvano.carriermail.smspush.SMSPushReceiverTask;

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
    private String pushKey;
    private boolean checkPush;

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

    /** Sets up the check that a push starts: the key of the receive it announces, and whether to run that receive. */
    public void load(final String pushKey, final boolean checkPush) {
        this.pushKey = pushKey;
        this.checkPush = checkPush;
    }

    /**
     * Runs the check set up by {@link #load}: when the push's receive is enabled, its task and then the cloud sync;
     * else the push is recorded as not received. The listener set through {@link #setListener} then hears the end.
     */
    public void execute() {
        final boolean checkPush = this.checkPush;
        final String pushKey = this.pushKey;
        new Thread() {
            @Override
            public void run() {
                LoggingAsyncTask.TaskRequest<?> request = null;
                if (checkPush && isPushEnabled(pushKey)) {
                    try {
                        ServerResponse serverresponse = CloudResolver.getInstance().getServerResponse();
                        if (serverresponse != null) {
                            request = buildRequest(pushKey, serverresponse);
                        }
                    } catch (AuthException e) {
                        getLog(MailboxManager.this).warn(StringDecoder.lastIndexOf(5, ""), e);
                    }
                }

                if (request != null) {
                    ScheduleRegistrar registrar = ScheduleRegistrar.getInstance();
                    VersionChecker.getInstance().scheduleVersionCheck();
                    registrar.register(request, new SMSPushReceiverTask.ReceiverListener(false));
                    ArrayList list = new ArrayList();
                    list.add(CloudSyncOrdinarilyTask.class);
                    registrar.registerTasks(list);
                } else {
                    Analytics analytics = Analytics.getInstance();
                    if (AbstractWelcomeActivity.PUSH_KEY_CLOUD.equals(pushKey)) {
                        analytics.record(Analytics.MailType.CLOUD, Analytics.Status.NOT_RECEIVED);
                    } else {
                        analytics.record(Analytics.MailType.CARRIER, Analytics.Status.NOT_RECEIVED);
                    }
                }
                notifyTransferFinished(10000);
            }

            private boolean isPushEnabled(String key) {
                return ConnectivityChecker.getInstance().isCarrierAvailable() ?
                          !AbstractWelcomeActivity.PUSH_KEY_POP3_HOST.equals(key) && !AbstractWelcomeActivity.PUSH_KEY_POP3_DEFAULT.equals(key)
                          : !AbstractWelcomeActivity.PUSH_KEY_POP3_HOST_LIST.equals(key);
            }

            private LoggingAsyncTask.TaskRequest<?> buildRequest(String key, ServerResponse res) {
                try {
                    if (AbstractWelcomeActivity.PUSH_KEY_CLOUD.equals(key)) {
                        return new LoggingAsyncTask.TaskRequest<SMSPushCloudMailReceiverTask>(
                            SMSPushCloudMailReceiverTask.class, SMSPushCloudMailReceiverTask.buildParams(
                                    ServerConfig.getPrimaryConfig(), res));
                    } else if (AbstractWelcomeActivity.PUSH_KEY_POP3_PRIMARY.equals(key)) {
                        return new LoggingAsyncTask.TaskRequest<SMSPushPop3MailReceiverTask>(
                            SMSPushPop3MailReceiverTask.class, SMSPushPop3MailReceiverTask.buildParams(
                                    ServerConfig.getSecondaryConfig().getPrimaryConfig(), res));
                    } else if (AbstractWelcomeActivity.PUSH_KEY_POP3_HOST.equals(key)) {
                        return new LoggingAsyncTask.TaskRequest<SMSPushPop3MailReceiverTask>(
                            SMSPushPop3MailReceiverTask.class, SMSPushPop3MailReceiverTask.buildParams(
                                    ServerConfig.getSecondaryConfig().getHostName(), res));
                    } else if (AbstractWelcomeActivity.PUSH_KEY_POP3_HOST_LIST.equals(key)) {
                        return new LoggingAsyncTask.TaskRequest<SMSPushPop3MailReceiverTask>(
                            SMSPushPop3MailReceiverTask.class, SMSPushPop3MailReceiverTask.buildParams(
                                    ServerConfig.getSecondaryConfig().getHostList(), res));
                    } else if (AbstractWelcomeActivity.PUSH_KEY_POP3_DEFAULT.equals(key)) {
                        return new LoggingAsyncTask.TaskRequest<SMSPushPop3MailReceiverTask>(
                            SMSPushPop3MailReceiverTask.class, SMSPushPop3MailReceiverTask.buildParams(
                                    ServerConfig.getSecondaryConfig().getDefaultName(), res));
                    } else {
                        return null;
                    }
                } catch (ReceiverException2 e) {
                    return null;
                }
            }
        }.start();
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
