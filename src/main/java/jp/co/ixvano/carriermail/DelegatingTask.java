/*
 * Wraps a BackgroundJob as a task whose result arrives through a callback. start hands the job an
 * IntCallback. When the job calls onStatus, the status is stored as resultCode, passed to
 * postResult, and the job reference is dropped. cancel aborts the job and delivers 10001 while
 * holding the task's monitor, and stop aborts without delivering. onStatusDetail ignores progress
 * values.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;

public class DelegatingTask extends BaseTask {

    public static final String KEY_RESULT = "result";

    private int resultCode;

    private BackgroundJob backgroundJob;

    private IntCallback callback = new IntCallback() {
        @Override
        public void onStatus(int status) {
            try {
                setResultCode(DelegatingTask.this, status);

                DelegatingTask.this.postResult(DelegatingTask.this.resultCode);

                // The job has reported its result, so the reference is released.
                setBackgroundJob(DelegatingTask.this, null);
            } catch (ClientError e) {
            }
            return;
        }

        @Override
        public void onStatusDetail(int value, int max) {
        }
    };

    /**
     * Static setter the callback uses to write the field; it returns the stored code.
     */
    public static int setResultCode(DelegatingTask task, int code) {
        try {
            task.resultCode = code;
        } catch (ClientError e) {
            code = 0;
        }
        return code;
    }

    public static BackgroundJob setBackgroundJob(DelegatingTask task,
            BackgroundJob job) {
        try {
            task.backgroundJob = job;
        } catch (ClientError e) {
            job = null;
        }
        return job;
    }

    public DelegatingTask(BackgroundJob job) {
        backgroundJob = job;
    }

    @Override
    public Bundle saveState() {
        Bundle outState = null;
        try {
            outState = new Bundle();
            // Saves this class's own resultCode field, which only onStatus sets, so it is 0 before
            // the job reports.
            outState.putInt(StringDecoder.lastIndexOf(-22, ""), resultCode);
        } catch (ClientError e) {
            outState = null;
        }
        return outState;
    }

    @Override
    public boolean start() {
        boolean val = false;
        // With no job, given as null or already released by onStatus, start returns false and
        // nothing runs. A second start after a reported result therefore does nothing.
        if (backgroundJob != null) {
            val = backgroundJob.start(callback);
        }
        return val;
    }

    @Override
    public void cancel() {
        synchronized (this) {
            if (backgroundJob != null) {
                backgroundJob.abort();
                // Delivered only when a job is still held, so cancelling after onStatus has
                // released the job adds no second result.
                deliverResult(10001);
            }
        }
    }

    @Override
    public void stop() {
        if (backgroundJob != null) {
            backgroundJob.abort();
        }
    }
}
