/*
 * Runs an account-status update in a background AsyncTask, then opens a status screen on the UI
 * thread that shows the outcome. start launches ActivityWorker on BaseTask.TASK_EXECUTOR.
 * runAction stores carrierId through AccountStore2 and refreshes the mail session. For carrier
 * 10541 with a usable network it also sets mode 3. Any RuntimeException in these steps becomes
 * code 10002. showResult then maps 10000 to a SUCCESS screen and 10002 to a FAILURE screen. cancel
 * and stop both cancel the worker without interrupting its thread.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class ActivityTask extends BaseTask {

    private int carrierId;

    private final DcmPrettyLog log = LogFactory.getLogger(StringResolver.valueOf("", 5));

    private Activity activity;

    private ActivityWorker worker;

    public ActivityTask(int carrierId, Activity activity) {
        this.carrierId = carrierId;
        this.activity = activity;
    }

    @Override
    public boolean start() {
        boolean val = false;
        try {
            worker = new ActivityWorker();
            worker.executeOnExecutor(BaseTask.TASK_EXECUTOR, new Void[0]);
            val = true;
        } catch (ActivityTaskException e) {
        }
        return val;
    }

    @Override
    public void cancel() {
        if (worker != null) {
            // cancel(false) lets a running doInBackground finish. AsyncTask then calls onCancelled
            // instead of onPostExecute, so no status screen opens after a cancel.
            worker.cancel(false);
        }
    }

    @Override
    public void stop() {
        if (worker != null) {
            worker.cancel(false);
        }
    }

    @Override
    public Bundle saveState() {
        Bundle outState = null;
        try {
            outState = new Bundle();
            // Only the result code kept by BaseTask is saved; this task has no other state worth
            // restoring.
            outState.putInt(StringResolver.valueOf("", 6), getResultCode());
        } catch (ActivityTaskException e) {
            outState = null;
        }
        return outState;
    }

    private class ActivityWorker extends AsyncTask<Void, Void, Integer> {

        @Override
        public Integer doInBackground(Void... params) {
            Integer value = null;
            try {
                value = runAction(params);
            } catch (ActivityTaskException e) {
            }
            return value;
        }

        @Override
        public void onPostExecute(Integer result) {
            try {
                showResult(result);
            } catch (ActivityTaskException e) {
            }
        }

        public Integer runAction(Void... params) {
            // Starts as success and changes only when a step throws, so the 10541 mode switch
            // being skipped still yields 10000.
            int result = 10000;
            try {
                AccountStore2.getInstance().setStatus(carrierId);
                MailSessionController.refreshSession();
                // Both conditions must hold: carrier 10541 without a usable network leaves the
                // mode unchanged and still succeeds.
                if ((carrierId == 10541)
                        && ConnectivityChecker.getInstance().isNetworkUsable()) {
                    AccountStore2.getInstance().setMode(3);
                }
            } catch (RuntimeException e) {
                log.error(StringDecoder.lastIndexOf(107, "") + e.toString());
                result = 10002;
            }
            return result;
        }

        public void showResult(Integer result) {
            try {
                if (result.intValue() == 10000) {
                    // On success the status set to carrierId in runAction is overwritten with 1
                    // before the screen opens; any code other than 10000 or 10002 opens no screen
                    // at all.
                    AccountStore2.getInstance().setStatus(1);
                    CarrierStatus.openStatusActivity(activity,
                            ErrorCodes.ResultListener.ResultType.SUCCESS);
                } else {
                    if (result.intValue() == 10002) {
                        CarrierStatus.openStatusActivity(activity,
                                ErrorCodes.ResultListener.ResultType.FAILURE);
                    }
                }
            } catch (ActivityTaskException e) {
            }
        }
    }
}
