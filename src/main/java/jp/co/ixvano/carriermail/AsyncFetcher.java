/*
 * Measures a required size on a background thread and reports it as this task's result. The
 * constructor builds a FolderLoader around a Handler on the main looper. start runs a FetchTask on
 * BaseTask.EXECUTOR: its background step asks that loader for getRequiredSize and stores the value
 * in elapsedMillis, and its post-execute step passes a status code to setResult on the main
 * thread. stop and pause both cancel the task without interrupting it, and toBundle packs the
 * state and the stored value.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * AsyncFetcher.<br>
 * 非同期取得
 */
public class AsyncFetcher extends BaseTask {
    private static final boolean verbose = false;
    /** ロガー */
	private final DcmPrettyLog logger = LogFactory
            .getLogger(StringDecoder.decode("", 891));
    /** 所要時間. */
    private long elapsedMillis = 0;
    /**
     * Fixed at 1 and read once, by the constructor; field initializers run before the constructor
     * body, so the FolderLoader always receives 1.
     */
    private int mode = 1;
    /** 非同期取得タスク. */
    private FetchTask fetchTask;
    private FolderLoader scheduler;

    /**
     * Static accessor used by FetchTask; returns the value just stored, or 0 if the catch is
     * reached.
     */
    public static long setElapsed(AsyncFetcher fetcher, long elapsed) {
        try {
            return fetcher.elapsedMillis = elapsed;
        } catch (TaskError e) {
        }
        return 0l;
    }

    public static FolderLoader getScheduler(AsyncFetcher fetcher) {
        return fetcher.scheduler;
    }

    public AsyncFetcher() {
        super();
        // メインスレッドのHandlerでスケジューラ準備
        Handler handler = new Handler(Looper
                .getMainLooper());
        scheduler = new FolderLoader(handler, getMode());
    }
    public int getMode() {
        return mode;
    }
    @Override
    public boolean start() {
        try {
            //非同期処理実行
            fetchTask = new FetchTask();
            fetchTask.executeOnExecutor(BaseTask.EXECUTOR, new Void[0]);
            //結果返却
            return true;
        } catch (TaskError e) {
            //結果返却
            return false;
        }
    }
    @Override
    public void stop() {
        // 非同期処理停止
        if (fetchTask != null) {
            // cancel(false) lets a running doInBackground finish, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so setResult is skipped.
            fetchTask.cancel(false);
        }
    }
    @Override
    public void pause() {
        // 非同期処理停止
        if (fetchTask != null) {
            fetchTask.cancel(false);
        }
    }
    @Override
    public Bundle toBundle() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(StringDecoder.decode("", 1395), getState());
            bundle.putLong(StringDecoder.decode("", 4),
                    elapsedMillis);
            return bundle;
        } catch (TaskError e) {
        }
        return null;
    }

    /**
     * 非同期取得タスク.<br>
     * 
     */
    private class FetchTask extends AsyncTask<Void, Void, Integer> {
        @Override
        public Integer doInBackground(Void... params) {
            try {
                return fetchElapsed(params);
            } catch (TaskError e) {
            }
            return null;
        }
        @Override
        public void onPostExecute(Integer result) {
            try {
                applyResult(result);
            } catch (TaskError e) {
            }
        }

        public Integer fetchElapsed(Void... params) {
            // Starts as the failure code 10002 and becomes 10000 only when a non-negative size is
            // read. For example, -1 stores 0 and returns 10002, while 1500 stores 1500 and returns
            // 10000. A RuntimeException from the loader also leaves 10002.
            int status = 10002;
            try {
                long dtime = AsyncFetcher.getScheduler(AsyncFetcher.this)
                        .getRequiredSize();
                if (dtime < 0L) {
                    //設定　失敗
                    setElapsed(AsyncFetcher.this, 0L);
                } else {
                    setElapsed(AsyncFetcher.this, dtime);
                    //設定　成功
                	status = 10000;
                }
            } catch (RuntimeException e) {
            }
            return status;
        }
        public void applyResult(Integer result) {
            try {
                AsyncFetcher.this.setResult(result.intValue());
            } catch (TaskError e) {
            }
        }
    }
}
