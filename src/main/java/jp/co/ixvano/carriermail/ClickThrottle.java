/*
 * Keeps one process-wide gate against repeated taps. tryAcquireWithin takes the static ready flag,
 * and resetTask gives it back after a delay via a Handler on the main looper. Because the flag and
 * handler are static, one tryAcquire caller blocks every other caller until release. markReady
 * releases at once and leaves any posted reset in place; cancelRelease also removes it.
 * scheduleCheck separately posts checkTask to flush pending Analytics data after the default
 * interval.
 */
package jp.co.ixvano.carriermail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/** 二重起動対策用ユーティリティ */
public class ClickThrottle {

    /**
     * 解放タイマタスク用ID
     */
    private static final int MSG_RESET = 1;

    /**
     * 監査タイマタスク用ID
     */
    private static final int MSG_CHECK = 2;

    /**
     * デフォルトの二重起動間隔ミリ秒
     */
    public static final long DEFAULT_INTERVAL_MS = 500;

    /**
     * デバッグログを出力するか
     */
    private static final boolean DEBUG = false;

    /**
     * 入力可否フラグ
     */
    private static boolean ready = true;

    /** メインスレッドのハンドラ */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /** 待機解除用タスク */
    private static Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            // 状態解除
            ClickThrottle.markReady();
        }
    };

    /** 監査タスク */
    private static Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // Any Throwable from Analytics is swallowed, so a failed flush never leaves the main
            // looper's task.
            try {
                Analytics analytics = Analytics.getInstance();
                if (analytics.hasPendingData()) {
                    analytics.flush();
                }
            } catch (Throwable t) {
                // 例外は無視する
            }
        }
    };

    /** ログ出力 */
    private static final DcmPrettyLog log = LogFactory
            .getLogger(StringDecoder.lastIndexOf(1849, "")); //$NON-NLS-1$

    /**
     * 待機状態を解除する。(タイマ作成を伴わない)
     */
    public static void markReady() {
        releaseLock();
    }

    /**
     * 入力可否を判定し、可能ならデフォルト間隔の間入力を抑止する。
     * @return 入力可能な場合にtrue
     */
    public static boolean tryAcquire() {
        boolean result = false;
        try {
            // A MailException40 makes this return false, which callers treat like a blocked tap.
            result = tryAcquireWithin(DEFAULT_INTERVAL_MS);
        } catch (MailException40 e) {
        }
        return result;
    }

    /**
     * 入力可否を判定し、可能なら指定時間入力を抑止する。
     * @param interval ミリ秒
     * @return 入力可能な場合にtrue
     */
    public static synchronized boolean tryAcquireWithin(long interval) {
        boolean result = false;
        try {
            // Taking the flag and scheduling the release happen under the class lock. Example with
            // 500 ms: a tap at 0 ms gets true, and a tap at 200 ms gets false until resetTask runs
            // near 500 ms.
            if (acquireLock()) {
                // 解除タスクを設定
                scheduleRelease(interval);
    
                // 処理実行OK
                result = true;
            }
        } catch (MailException40 e) {
        }
        return result;
    }

    /**
     * ロックを取得する。
     * @return 取得に成功した場合にtrue
     */
    private synchronized static boolean acquireLock() {
        boolean result = false;
        if (ready) {
            ready = false;
            result = true;
        }
        return result;
    }

    /**
     * 待機解除用タイマを作成する。
     * @param intervalCount 待機解除するまでのミリ秒
     */
    private synchronized static void scheduleRelease(long intervalCount) {
        try {
            if (!ready) {
                // An interval of zero or less releases at once, so the call returns true but
                // blocks nothing afterwards.
                if (intervalCount > 0) {
                    // タスクを作成
                    Message msg = Message.obtain(handler, resetTask);
                    // resetTask is the message's callback; cancelRelease removes it by that
                    // Runnable, not by this what value.
                    msg.what = MSG_RESET;
                    // 解除タスク実行
                    handler.sendMessageDelayed(msg, intervalCount);
                } else {
                    releaseLock();
                }
            }
        } catch (MailException40 e) {
        }
    }

    /**
     * ロックを解除する。
     */
    private synchronized static void releaseLock() {
        ready = true;
    }

    /**
     * 待機状態を解除する。(タイマが設定されている場合はキャンセルする)
     */
    public synchronized static void cancelRelease() {
        if (!ready) {
            // タイマ解除
            handler.removeCallbacks(resetTask);
            // 状態解除
            releaseLock();
        }
    }

    /**
     * 監査タスクを設定する。(既にタイマが設定済の場合は処理実行しない)
     */
    public static void scheduleCheck() {
        // hasMessages(MSG_CHECK) stops calls made while a check is pending from posting another.
        if (!handler.hasMessages(MSG_CHECK)) {
            // タスクを作成
            Message msg = Message.obtain(handler, checkTask);
            msg.what = MSG_CHECK;

            handler.sendMessageDelayed(msg, DEFAULT_INTERVAL_MS);
        }
    }

}
