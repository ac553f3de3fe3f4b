/*
 * Lets an abort request reach a MessageDeletionScheduler that may not exist yet when the abort
 * arrives. aa() shuts the scheduler down at once if one is set, and otherwise records the request
 * in abortRequested. setAbortHandler stores the scheduler and shuts it down immediately when a
 * request was recorded. Both methods hold stateLock for the whole check-and-act step, so an abort
 * racing with the handler being set is acted on by exactly one of them and is never lost.
 */
package jp.co.ixvano.carriermail.mail;

import com.fenvidex.emblend.util.taskmanager.AbortableObservableTask;

import java.util.concurrent.locks.ReentrantLock;

import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.AwaitTaskException;
import jp.co.ixvano.carriermail.MessageDeletionScheduler;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;
import jp.co.ixvano.carriermail.util.restriction.AwaitProxyTask;

/**
 * 自動削除待ちタスク。
 */
public final class AutomaticMessageDeletionAwaitTask extends AwaitProxyTask {
    /**
     * ロガー。
     */
    private static final DcmPrettyLog log;

    static {
        DcmPrettyLog logger = null;
        try {
            logger = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 833));
        } catch (AwaitTaskException e) {
        }
        log = logger;
    }

    private static final boolean VERBOSE_LOGGING = false;

    /** 削除スケジューラー。*/
    private MessageDeletionScheduler scheduler;

    /** 中断命令受領保持フラグ。*/
    private boolean abortRequested;

    /** 排他制御に使用するオブジェクト。*/
    private final ReentrantLock stateLock = new ReentrantLock();

    /**
     * 中断を要求する。スケジューラー未設定の場合は中断依頼を保持する。
     */
    @Override
    public AbortableObservableTask.aa aa() {
        // The same constant is returned whether the shutdown happened now or was only recorded, so
        // callers cannot tell the two cases apart.
        AbortableObservableTask.aa result = AbortableObservableTask.aa.aa;

        // 中断できるかの判定を行う
        stateLock.lock();
        try {
            if (scheduler != null) {
                // シャットダウンを呼び出し可能になっている場合は、シャットダウンを呼び出す。
                scheduler.shutdown();
            } else {
                // 中断依頼受領フラグをオンにする。
                abortRequested = true;
            }
        } finally {
            // Unlocking in finally releases the lock even if shutdown throws.
            stateLock.unlock();
        }

        return result;
    }

    /**
     * 与えられたハンドラをセットする。
     * セットされた後、アボートが呼び出されていた場合スケジュールシャットダウンが即時実行される。
     * 
     * @param deletionScheduler スケジュールシャットダウンハンドラー。
     */
    public final void setAbortHandler(MessageDeletionScheduler deletionScheduler) {
        // The same lock as aa() makes storing the scheduler and reading abortRequested one atomic
        // step.
        stateLock.lock();
        try {
            // 次の処理で必要なためにまず保持する
            scheduler = deletionScheduler;
            // The flag is never cleared, so passing null keeps the request pending and a later
            // call with a real scheduler still shuts that one down; passing a second scheduler
            // after an abort shuts it down too.
            if (abortRequested && scheduler != null) {
                log.info(StringDecoder.lastIndexOf(5, "") + abortRequested);
                scheduler.shutdown();
            }
        } finally {
            stateLock.unlock();
        }
    }
}
