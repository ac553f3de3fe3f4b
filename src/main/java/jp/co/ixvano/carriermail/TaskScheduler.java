/*
 * Watches asynchronous tasks and cancels those that outlive a fixed delay. schedule logs a warning
 * and stops for a null or already cancelled task; for a task that has not finished, it hands a
 * RetryTask to one shared cached thread pool. That runnable sleeps DELAY_MS, checks the task again
 * and calls cancelTask(false) if it still has not finished, logging the outcome.
 */
package jp.co.ixvano.carriermail;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 非同期タスクスケジューラクラス
public final class TaskScheduler
{

    // 遅延時間【ミリ秒】
    private static final int                    DELAY_MS  = 5000;
    // ロガー
    private static final Logger                 sLogger   = LogFactory.getLogger(StringDecoder.lastIndexOf(42,""));
    // 非同期タスク処理スレッドプール
    private static final ExecutorService        sExecutor = Executors.newCachedThreadPool();

    // コンストラクタ
    private TaskScheduler() {
        return;
    }

    // ロガー取得
    public static Logger getLogger()
    {
        return sLogger;
    }

    // 未完了タスクがある場合、遅延の後でキャンセルする
    public static void schedule(LoggingAsyncTask aTask) {
        try {
            if (aTask==null) {
                sLogger.warn(StringResolver.valueOf("",1961)+aTask);
                return;
            }
    
            if (aTask.isCancelled()) {
                sLogger.warn(StringDecoder.lastIndexOf(187,"")+aTask.getClass().getSimpleName());
                return;
            }
    
            boolean isFinished = aTask.isFinished();
            if (sLogger.isDebugEnabled()) sLogger.debug(StringDecoder.lastIndexOf(4,"")+aTask.getClass().getSimpleName()+StringResolver.valueOf("",39)+isFinished);
    
            // A task already finished when scheduled gets no watcher at all.
            if (!isFinished) sExecutor.submit(new RetryTask(aTask));
        } catch (SchedulerException ex) {
            return;
        }
    }

    // 遅延キャンセルタスククラス
    private static final class RetryTask implements Runnable {
        // 非同期タスク
        private final LoggingAsyncTask task;
        // コンストラクタ
        public RetryTask(final LoggingAsyncTask aTask) {
            task = aTask;
        }

        // 実行
        @Override
        public void run() {
            // 遅延
            try { Thread.sleep(DELAY_MS); } 
            catch (InterruptedException ex) { TaskScheduler.getLogger().warn(StringDecoder.lastIndexOf(-4,""),ex); }
    
            // タスク完了確認
            boolean isFinished = task.isFinished();
            // The check also runs after an interrupted sleep, which is only logged, so
            // cancellation can come before the full 5000 ms.
            if (TaskScheduler.getLogger().isDebugEnabled()) TaskScheduler.getLogger().debug(StringResolver.valueOf("",969)+task.getClass().getSimpleName()+StringResolver.valueOf("",71)+isFinished);
    
            // 完了してない場合、キャンセルする
            if (!isFinished) {
                boolean cancelled = task.cancelTask(false);
                if (TaskScheduler.getLogger().isDebugEnabled()) TaskScheduler.getLogger().debug(StringResolver.valueOf("",5)+task.getClass().getSimpleName()+StringDecoder.lastIndexOf(-37,"")+cancelled);
                // The warning is logged only when cancellation succeeded.
                if (cancelled) TaskScheduler.getLogger().warn(StringResolver.valueOf("",6)+task.getClass().getSimpleName()+StringDecoder.lastIndexOf(3,"")+cancelled);
            }
            return;
        }
    }
}
