/*
 * Calls BlockingHandlerRunner.run with id 0 in a background worker and keeps the returned string
 * in resultValue. It delivers 10000 on success, or 10002 if the call throws. start launches the
 * worker on BaseTask.TASK_EXECUTOR. cancel and stop cancel the worker without interruption, and a
 * cancelled worker delivers nothing because AsyncTask then skips onPostExecute. saveState stores
 * both the result code and the string.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class PageLoadTask extends BaseTask {

    /**
     * The id passed to BlockingHandlerRunner.run on every load.
     */
    private static final long NO_ID = 0;

    private String resultValue;

    private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(130, ""));

    private PageLoadWorker loadWorker;

    private static final boolean LOGGING_ENABLED = false;

    /**
     * Static setter the worker uses to write the field from its background thread; it returns the
     * value written.
     */
    public static String setResultValue(PageLoadTask task, String value) {
        try {
            task.resultValue = value;
        } catch (TaskFailureException e) {
            value = null;
        }
        return value;
    }

    @Override
    public boolean start() {
        boolean result = false;
        try {
            loadWorker = new PageLoadWorker();
            loadWorker.executeOnExecutor(BaseTask.TASK_EXECUTOR, new Void[0]);
            result = true;
        } catch (TaskFailureException e) {
        }
        return result;
    }

    @Override
    public void cancel() {
        if (loadWorker != null) {
            loadWorker.cancel(false);
        }
    }

    @Override
    public void stop() {
        if (loadWorker != null) {
            loadWorker.cancel(false);
        }
    }

    @Override
    public Bundle saveState() {
        Bundle outState = null;
        try {
            outState = new Bundle();
            outState.putInt(StringResolver.valueOf("", 3), getResultCode());
            // resultValue may be null if no load has completed or the last call threw before any
            // value was set.
            outState.putString(StringDecoder.lastIndexOf(13, ""), resultValue);
        } catch (TaskFailureException e) {
            outState = null;
        }
        return outState;
    }

    private class PageLoadWorker extends AsyncTask<Void, Void, Integer> {

        @Override
        public Integer doInBackground(Void... params) {
            Integer value = null;
            try {
                value = loadPage(params);
            } catch (TaskFailureException e) {
            }
            return value;
        }

        @Override
        public void onPostExecute(Integer result) {
            try {
                reportResult(result);
            } catch (TaskFailureException e) {
            }
        }

        public Integer loadPage(Void... params) {
            int result = 10000;

            try {
                // The field is written on the worker thread before the result code is delivered on
                // the UI thread. A throwing call leaves the earlier value in place.
                PageLoadTask.setResultValue(PageLoadTask.this,
                        BlockingHandlerRunner.getInstance().run(NO_ID));
            } catch (RuntimeException e) {
                result = 10002;
            }
            return result;
        }

        public void reportResult(Integer result) {
            try {
                PageLoadTask.this.deliverResult(result.intValue());
            } catch (TaskFailureException e) {
            }
        }
    }
}
