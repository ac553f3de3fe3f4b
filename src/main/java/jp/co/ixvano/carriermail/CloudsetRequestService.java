/*
 * Background service that accepts start requests carrying a matching token extra and runs setup or
 * sync work for the mail account. onStartCommand brackets its work in LifecycleHub.begin and end
 * and checks that the service is enabled and the token matches. It then marks the shared SyncState
 * as running and dispatches on the intent action to one of two workers; each worker runs on a new
 * thread and reports back by broadcast. Unknown actions and token mismatches are only logged.
 * Clients bound through CloudsetLocalBinder get the service instance directly.
 */
package jp.co.ixvano.carriermail;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.conn.task.CloudSyncOrdinarilyTask;
import jp.co.ixvano.carriermail.conn.task.ItineranyMailReceiveTask;
import jp.co.ixvano.carriermail.conn.task.MailSendTask;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;
import jp.co.ixvano.carriermail.smspush.SMSPushReceiverTask;

public class CloudsetRequestService extends Service {

    /** 空値 */
    private static final String emptyA = "";
    /** 空値 */
    private static final String emptyB = "";
    /** 空値 */
    private static final String emptyC = "";
    /** 空値 */
    private static final String emptyD = "";
    /** 空値 */
    private static final String emptyE = "";
    /** 処理結果：0 */
    private static final int RESULT_NONE = 0;
    /** 処理結果：1 */
    private static final int RESULT_SYNC = 1;
    private static final int RESULT_IDLE = 0;
    /** Logger. */
    private static DcmPrettyLog logger;
    static {
        // Created once when the class loads; a SpareFailureException from the factory is
        // swallowed, leaving the field null.
        try {
            logger = LogFactory
                    .getLogger(
                            StringDecoder.decode("", 4));
        } catch (SpareFailureException e) {
        }
    }
    /**
     * Binder.
     */
    private final IBinder binder = new CloudsetLocalBinder();
    /**
     * Loggerの取得
     * @return DcmLogger
     */
    public static DcmPrettyLog getLogger() {
        return logger;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags,
            final int startId) {
        // The entry message ends with startId.
        logger.printMethodEnter(StringDecoder.decode("", 73) + startId);
        try {
            // LifecycleHub.begin is paired with end in the finally block, so end runs even if
            // dispatch throws. The worker threads started below keep running after this bracket
            // closes.
            LifecycleHub.begin();

            // 実行
            if (intent != null && MailServiceClient.getInstance().isServiceEnabled()) {
                String expected = TextDecoder.decode(5, "");
                String received = intent
                        .getStringExtra(TextDecoder.decode(2295, ""));
                // expected is the receiver of equals, so a missing extra (received is null) just
                // fails the comparison and takes the logging branch instead of throwing.
                if (expected.equals(received)) {
                    SyncState syncState = SyncState.getInstance();
                    // Set before dispatch, including for actions that turn out to be unknown; in
                    // this class setRunning is only called with true.
                    syncState.setRunning(true);
                    String action = intent.getAction();
                    // The first known action only announces a sync start, and the second runs the
                    // full request handler. Both return at once because their work starts on a new
                    // thread.
                    if (StringDecoder.decode("", 94).equals(action)) {
                        broadcastSyncStart();
                    } else if (TextDecoder.decode(-32, "").equals(action)) {
                        handleSyncRequest(intent);
                    } else {
                        StringBuilder t = new StringBuilder();
                        t.append(TextDecoder.decode(19, ""));
                        t.append(intent.getAction());
                        t.append(StringDecoder.decode("", 305));
                        logger.info(t.toString());
                    }
                } else {
                    // Builds an info message around an extra from the rejected intent.
                    StringBuilder t = new StringBuilder();
                    t.append(TextDecoder.decode(21, ""));
                    t.append(intent
                            .getStringExtra(TextDecoder.decode(36, "")));
                    t.append(TextDecoder.decode(-52, ""));
                    logger.info(t.toString());
                }
            }
        } finally {
            LifecycleHub.end();
        }
        logger.printMethodExit(TextDecoder.decode(6, ""));
        // START_NOT_STICKY means the system will not recreate the service after killing it, so
        // pending work is not retried automatically.
        return START_NOT_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when clients bind again after
        // all have unbound.
        return true;
    }
    @Override
    public void onRebind(Intent intent) {
        try {
            super.onRebind(intent);
        } catch (SpareFailureException e) {
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 別スレッドでブロードキャストを送信する.
     */
    private final void broadcastSyncStart() {
        // Sends an explicit broadcast to a fixed component. It carries a fixed string extra, the
        // int 1, the terminal id from AccountManager2 and the int 0. The send runs on a new thread
        // so onStartCommand returns at once.
        try {
            // 非同期で処理したい内容を記述
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClassName(StringDecoder.decode("", 105),
                            TextDecoder.decode(4, ""));
                    intent.setAction(StringDecoder.decode("", 4));
                    intent.putExtra(StringDecoder.decode("", 175),
                            StringDecoder.decode("", 3));
                    intent.putExtra(StringDecoder.decode("", 135),
                            1);
                    intent.putExtra(StringDecoder.decode("", 34),
                            AccountManager2.getInstance().getTerminalId());
                    intent.putExtra(TextDecoder.decode(-5, ""), 0);
                    try {
                        CarrierMailApplication.getAppInstance()
                                .sendBroadcast(intent);
                    } catch (ActivityNotFoundException e) {
                        // A failed send is logged only when error logging is enabled and is
                        // otherwise dropped; there is no retry.
                        if (getLogger().isErrorEnabled()) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(StringDecoder.decode("", 118));
                            sb.append(e.toString());
                            getLogger().error(sb.toString());
                        }
                    }
                }
            };
            thread.start();
        } catch (SpareFailureException e) {
        }
    }
    /**
     * 受け取ったintentの種別に応じて処理し、結果をブロードキャストで通知する.
     *
     * @param request 受け取ったintent
     */
    private final void handleSyncRequest(final Intent request) {
        try {
            // 非同期で処理したい内容を記述
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // result is the value broadcast at the end. The SYNC branch replaces it with
                    // kindResult, the SETUP branch lowers it to RESULT_NONE only when enabling the
                    // service fails, and any other code leaves it at RESULT_SYNC.
                    int result = RESULT_SYNC;
                    int kindResult = RESULT_NONE;
                    // A request without the extra defaults to the SYNC code and takes the sync
                    // branch. For example, an intent with no extra, where update returns false,
                    // broadcasts 0.
                    int execNo =
                            request.getIntExtra(
                                    TextDecoder.decode(44, ""),
                                    MailFolderType.MailFolderKind.SYNC.getCode());
                    if (execNo == MailFolderType.MailFolderKind.SYNC.getCode()) {
                        // kindResult becomes 1 only when AccountManager2.update for SYNC reports
                        // true; the task reservation below runs either way.
                        if (AccountManager2.getInstance().update(
                                MailFolderType.MailFolderKind.SYNC)) {
                            kindResult = RESULT_SYNC;
                        }

                        // タスクを予約
                        ScheduleRegistrar taskScheduler =
                                ScheduleRegistrar.getInstance();
                        // Reserves SMSPushReceiverTask, CloudSyncOrdinarilyTask and
                        // ItineranyMailReceiveTask as one list, in that order.
                        ArrayList list = new ArrayList<>();
                        list.add(SMSPushReceiverTask.class);
                        list.add(CloudSyncOrdinarilyTask.class);
                        list.add(ItineranyMailReceiveTask.class);
                        taskScheduler.reserve(list);
                        LoggingAsyncTask ongoing =
                                taskScheduler.getCurrentTask();
                        // When the task currently running is a MailSendTask and the AlarmScheduler
                        // is active, that task is passed to TaskScheduler.schedule; in every other
                        // case it is left alone.
                        if (ongoing != null
                                && ongoing instanceof MailSendTask
                                && AlarmScheduler.getInstance()
                                        .isActive()) {
                            // 送信タスクのキャンセルを予約
                            TaskScheduler.schedule(ongoing);
                        }
                        result = kindResult;
                    } else if (execNo == MailFolderType.MailFolderKind.SETUP.getCode()) {
                        MailFolderType folderType = MailFolderType.getInstance();
                        // All setup steps run only while the folder type is not READY. When it is
                        // READY, only the update call below runs and result stays RESULT_SYNC.
                        if (folderType.getState() != MailFolderType.State.READY) {
                            // 10000 is treated as the success code of setServiceEnabled. Any other
                            // value sets the broadcast result to RESULT_NONE, but the remaining
                            // setup steps still run.
                            if (10000 != new CarrierMailManager(
                                    CarrierMailApplication.getAppInstance())
                                    .setServiceEnabled(true)) {
                                result = RESULT_NONE;
                            }

                            // The same carrierId is passed to connectAccount and to
                            // AccountStore2.register.
                            String carrierId = CarrierNameResolver.getCarrierNameOrNull();
                            AccountManager3 accountManager =
                                    AccountManager3.requireInstance();
                            final Context context = AppContext.getInstance()
                                    .getApplicationContext();
                            // Both caught exception types from connectAccount are logged and then
                            // swallowed, so registration and the license fetch still follow.
                            try {
                                // 失敗しても次の処理に進む
                                accountManager.connectAccount(context, carrierId,
                                        AccountStore.AccountState.DEFAULT, false);
                            } catch (MessageFormatException e) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(TextDecoder.decode(13, ""));
                                sb.append(e.toString());
                                getLogger().error(sb.toString());
                            } catch (AuthException3 e) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(TextDecoder.decode(427, ""));
                                sb.append(e.toString());
                                getLogger().error(sb.toString());
                            }

                            AccountStore2.getInstance().register(carrierId);

                            LicenseServerController.fetchLicenseState(null);
                        }

                        // Runs for every SETUP request, whether or not the block above ran. Its
                        // boolean return is not used, so it does not affect result.
                        AccountManager2.getInstance().update(
                                MailFolderType.MailFolderKind.SETUP);
                    } else {
                        // An unrecognised code is only logged; the broadcast below still goes out
                        // with RESULT_SYNC.
                        if (getLogger().isErrorEnabled()) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(StringDecoder.decode("", 5));
                            sb.append(execNo);
                            sb.append(TextDecoder.decode(253, ""));
                            getLogger().error(sb.toString());
                        }
                    }
                    // Every branch of the worker ends here, reporting result to a fixed component
                    // together with a decoded string and the terminal id.
                    Intent intent = new Intent();
                    intent.setClassName(
                            TextDecoder.decode(4, ""),
                            StringDecoder.decode("", 73));

                    intent.setAction(StringDecoder.decode("", 149));
                    intent.putExtra(StringDecoder.decode("", 137),
                            TextDecoder.decode(4, ""));
                    intent.putExtra(TextDecoder.decode(693, ""), result);
                    intent.putExtra(StringDecoder.decode("", 109),
                            AccountManager2.getInstance().getTerminalId());
                    try {
                        CarrierMailApplication.getAppInstance()
                                .sendBroadcast(intent);
                    } catch (ActivityNotFoundException e) {
                        if (getLogger().isErrorEnabled()) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(TextDecoder.decode(26, ""));
                            sb.append(e.toString());
                            getLogger().error(sb.toString());
                        }
                    }
                }
            };
            thread.start();
        } catch (SpareFailureException e) {
        }
    }

    /**
     * 通知を送信する.
     */
    private final void triggerCloudSync() {
        try {
            Analytics.getInstance().send(
                    Analytics.NotifyReason.CLOUD_SYNC,
                    null);
        } catch (SpareFailureException e) {
        }
    }
    /**
     * CloudsetRequestServiceのローカルバインダー.
     *
     */
    public class CloudsetLocalBinder
    extends Binder {
        /**
         * サービス取得.
         *
         * @return CloudsetRequestService
         */
        public final CloudsetRequestService getService() {
            return CloudsetRequestService.this;
        }
    }
    /**
     * Process-wide holder for the running flag, created eagerly in its static initializer.
     * getInstance returns that single instance, or null if construction threw.
     */
    public static class SyncState {
        private boolean running = false;

        private static SyncState INSTANCE = null;
        static {
            try {
                //インスタンス生成
                INSTANCE = new SyncState();
            } catch (SpareFailureException e) {
            }
        }
        public static SyncState getInstance() {
            return INSTANCE;
        }
        public void setRunning(boolean b) {
            try {
                running = b;
            } catch (SpareFailureException e) {
            }
        }
        public boolean isRunning() {
            return running;
        }
    }
}
