/*
 * Starts a connection task for one account ID through ConnectionMonitor and forwards every status
 * that task reports to BaseTask's postStatus through an IntCallback. execute returns whatever
 * startConnectionTask returns. cancel and finish only log and do not stop the connection task.
 * saveState records the status and the account ID.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * アカウントIDを指定して処理を実行するアクションクラス.<br>
 */
public class RetryAction extends BaseTask {

    /**
     * ログ出力用インスタンス.
     */
    private final DcmPrettyLog log =
            (DcmPrettyLog) LogFactory
                    .getLogger(StringResolver.valueOf("", 99));

    /**
     * コンストラクタ.
     * @param accountId アカウントID.
     */
    public RetryAction(int accountId) {
        // The helper and listener initializers run before this body even though their fields are
        // declared further down.
        mAccountId = accountId;
    }

    @Override
    public boolean execute() {
        boolean rt;
        try {
            // Method exit is logged before startConnectionTask, so the log entries do not surround
            // the call.
            log.printMethodEnter(StringDecoder.lastIndexOf(1219, ""));
            log.printMethodExit(StringDecoder.lastIndexOf(163, ""));
            rt = helper.startConnectionTask(mAccountId, listener);

        } catch (AbortException e) {
            rt = false;
        }
        return rt;
    }

    /**
     * Does not stop the connection task started by execute.
     */
    @Override
    public void cancel() {
        try {
            log.printMethodEnter(StringDecoder.lastIndexOf(6, ""));
            log.printMethodExit(StringDecoder.lastIndexOf(2, ""));
        } catch (AbortException e) {
            // AbortException発生時は何もしない.
        }
    }

    @Override
    public void finish() {
        try {
            log.printMethodEnter(StringResolver.valueOf("", 57));
            log.printMethodExit(StringResolver.valueOf("", 1113));
        } catch (AbortException e) {
            // AbortException発生時は何もしない.
        }
    }

    /**
     * Saves the account ID next to the status.
     */
    @Override
    public Bundle saveState() {
        Bundle state = null;
        try {
            state = new Bundle();
            state.putInt(StringResolver.valueOf("", 102), getStatus());
            state.putInt(StringDecoder.lastIndexOf(4, ""), mAccountId);
        } catch (AbortException e) {
            state = null;
        }
        return state;
    }

    /**
     * 処理を委譲するヘルパー.
     */
    private ConnectionMonitor helper = new ConnectionMonitor();

    /**
     * アカウントID.
     */
    private int mAccountId;

    /**
     * 整数値を通知するリスナー.
     */
    private IntCallback listener = new IntCallback() {
        @Override
        public void onStatus(int status) {
            try {
                postStatus(status);
            } catch (AbortException e) {
                // AbortException発生時は何もしない.
            }
        }

        @Override
        public void onStatusDetail(int current, int total) {
            return;
        }
    };
}
