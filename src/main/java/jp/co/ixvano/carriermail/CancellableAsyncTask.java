package jp.co.ixvano.carriermail;

import android.os.AsyncTask;

/**
 * AsyncTask that remembers whether a cancel was requested.
 */
public abstract class CancellableAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private boolean cancelRequested;

    /**
     * Records the cancel request and cancels the task.
     * @param mayInterruptIfRunning passed to cancel(boolean)
     * @return result of cancel(boolean)
     */
    public boolean requestCancel(boolean mayInterruptIfRunning) {
        try {
            cancelRequested = true;
            return cancel(mayInterruptIfRunning);
        } catch (MailException8 e) {
            return false;
        }
    }

    /**
     * Returns whether requestCancel has been called.
     */
    public boolean isCancelRequested() {
        return cancelRequested;
    }

}
