package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 進捗ダイアログに結び付けて実行する処理の基底クラス.
 * <p>
 * {@link ResultFragment} が {@link #attachTo(ViewEventListener)} で処理を開始し、
 * 処理は進捗と結果コード (10000 成功、10001 キャンセル、10002 エラー…) を通知する。
 * 開始・キャンセル・停止・結果の保存は、派生クラスによって名前の異なるフックで書かれている。
 */
public abstract class BaseTask {

    /** 並行に実行する処理のExecutor */
    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    /** 並行に実行する処理のExecutor */
    public static final Executor THREAD_POOL = AsyncTask.THREAD_POOL_EXECUTOR;

    /**
     * 1件ずつ順に実行する処理のExecutor. LoggingAsyncTask の列 (AsyncTask.SERIAL_EXECUTOR) とは別の列:
     * ここで動く処理 (VMessageExportWorker など) はその列に入れた処理の終わりを待つ。
     */
    public static final Executor TASK_EXECUTOR = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    static {
        ((ThreadPoolExecutor) TASK_EXECUTOR).allowCoreThreadTimeOut(true);
    }

    public static final int STATE_PENDING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;

    private static final int RESULT_ERROR = 10002;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile int state = STATE_PENDING;
    private volatile int resultCode;
    private volatile boolean cancelRequested;
    private volatile int progress;
    private volatile int max;
    private int offset;
    private boolean cancelable;
    private boolean async;
    private boolean progressVisible;
    private int estimatedCount;
    private boolean background;
    private BaseTask next;
    private ViewEventListener listener;

    /** 処理の通知先 (進捗ダイアログを保持するFragment) */
    public interface ViewEventListener {
        /** 進捗ダイアログ */
        Object getProgressDialog();

        /** 進捗ダイアログ */
        default Object getResultSource() {
            return getProgressDialog();
        }

        /** 処理の状態が変わった */
        void onStateChanged(int state);

        /** 進捗 (現在値, 最大値) */
        void onResult(int current, int max);

        /** 処理が終わった (結果) */
        void finishFlow(Bundle result);
    }

    /** 非同期処理の通知先 ({@link LoggingAsyncTask.TaskCallback} の結果を Object で受けるもの) */
    public interface TaskCallback extends LoggingAsyncTask.TaskCallback<Object> {
    }

    /**
     * 通知先を設定し、未開始なら処理を開始する.
     */
    public void attachTo(ViewEventListener target) {
        boolean starting;
        synchronized (this) {
            listener = target;
            starting = state == STATE_PENDING;
            if (starting) {
                state = STATE_RUNNING;
            }
        }
        if (starting && !start()) {
            complete(RESULT_ERROR);
        } else if (state == STATE_DONE) {
            deliver();
        }
    }

    // ---- 開始のフック (派生クラスはいずれか一つを書く) ----

    public boolean start() {
        return startTask();
    }

    public boolean startTask() {
        return execute();
    }

    public boolean execute() {
        return run();
    }

    public boolean run() {
        return false;
    }

    // ---- キャンセルのフック ----

    /** ユーザーによるキャンセル要求 */
    public void requestCancel() {
        cancelRequested = true;
        abort();
    }

    public void abort() {
        cancel();
    }

    public void cancel() {
        onCancel();
    }

    public void onCancel() {
        stopTask();
    }

    public void stopTask() {
        stop();
    }

    public void stop() {
    }

    // ---- 停止 (画面の破棄) のフック ----

    public void release() {
        onStop();
    }

    public void onStop() {
        onFinish();
    }

    public void onFinish() {
        finish();
    }

    public void finish() {
        pauseTask();
    }

    public void pauseTask() {
        pause();
    }

    public void pause() {
        stop();
    }

    // ---- 結果の保存のフック ----

    public Bundle saveState() {
        return getResultBundle();
    }

    public Bundle getResultBundle() {
        return toBundle();
    }

    public Bundle toBundle() {
        return null;
    }

    // ---- 結果 ----

    /**
     * 処理を結果コードで終える. 最初の結果だけが有効。
     */
    public void complete(int code) {
        synchronized (this) {
            if (state == STATE_DONE) {
                return;
            }
            resultCode = code;
            state = STATE_DONE;
        }
        deliver();
    }

    /** 保持している結果コードで処理を終える */
    public void complete() {
        complete(resultCode);
    }

    public void postResult(int code) {
        complete(code);
    }

    public void deliverResult(int code) {
        complete(code);
    }

    public void completeTask(int code) {
        complete(code);
    }

    public void finish(int code) {
        complete(code);
    }

    public void notifyResult(int code) {
        complete(code);
    }

    public void reportResult(int code) {
        complete(code);
    }

    public void setResult(int code) {
        complete(code);
    }

    public void setResultCode(int code) {
        complete(code);
    }

    public void setErrorCode(int code) {
        complete(code);
    }

    public void onStatus(int code) {
        complete(code);
    }

    public void setStatus(int code) {
        complete(code);
    }

    public void postStatus(int code) {
        complete(code);
    }

    public void onTaskFinished(int code) {
        complete(code);
    }

    public void notifyAborted(int code) {
        complete(code);
    }

    public void notifyDone(int code) {
        complete(code);
    }

    public void onResult(int code) {
        complete(code);
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getState() {
        return resultCode;
    }

    public int getStatus() {
        return resultCode;
    }

    private void deliver() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ViewEventListener target = listener;
                if (target != null) {
                    listener = null;
                    target.finishFlow(saveState());
                }
            }
        });
    }

    // ---- 進捗 ----

    public void setProgress(final int current, final int total) {
        progress = current;
        max = total;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ViewEventListener target = listener;
                if (target != null) {
                    target.onResult(current, total);
                }
            }
        });
    }

    public void notifyProgress(int current, int total) {
        setProgress(current, total);
    }

    public void updateProgress(int current, int total) {
        setProgress(current, total);
    }

    public void onProgress(int current, int total) {
        setProgress(current, total);
    }

    public void reportProgress(int current, int total) {
        setProgress(current, total);
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public int getOffset() {
        return offset;
    }

    /** 通知先が結び付いているか */
    public boolean isListening() {
        return listener != null;
    }

    /** 通知先の進捗ダイアログ (通知先がなければnull) */
    public Object getProgressDialog() {
        ViewEventListener target = listener;
        return target == null ? null : target.getResultSource();
    }

    // ---- 状態 ----

    public boolean isPending() {
        return state == STATE_PENDING;
    }

    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    public boolean isDone() {
        return state == STATE_DONE;
    }

    public boolean isFinished() {
        return state == STATE_DONE;
    }

    public boolean isActive() {
        return state == STATE_RUNNING && !cancelRequested;
    }

    public boolean isCancelRequested() {
        return cancelRequested;
    }

    public boolean isCancelled() {
        return cancelRequested;
    }

    public BaseTask getNext() {
        return next;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setProgressVisible(boolean visible) {
        this.progressVisible = visible;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public void setEstimatedCount(int count) {
        this.estimatedCount = count;
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
