/*
 * Adapts a two-method callback to the BaseTask lifecycle. Starting the task calls onStart, and
 * stopping calls onStop between method-enter and method-exit log calls. Pausing only writes those
 * two log calls. A null callback is replaced by one whose methods do nothing, so the task methods
 * never need a null check. No state is saved, so saveState returns null.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class CallbackTask extends BaseTask
{

    private static final boolean DEBUG = false;

    public interface Callback {
        public void onStart();
        public void onStop();
    }

    private static final DcmPrettyLog log;

    private final Callback callback;

    public CallbackTask(final Callback callback)
    {
        if (callback != null) {
            this.callback = callback;
        }else {
            this.callback = new Callback() {
                public void onStart() {
                }
                public void onStop() {
                }
            };
        }
    }

    @Override
    public Bundle saveState()
    {
        return null;
    }

    @Override
    public boolean startTask()
    {
        try {
            callback.onStart();
            return true;
        } catch (CheckedRuntimeException e) {
            // The task reports failure only when onStart throws CheckedRuntimeException; any other
            // exception from the callback propagates to the caller.
            return false;
        }
    }

    @Override
    public void stopTask()
    {
        try {
            log.printMethodEnter(TextDecoder.valueOf("", 4));
            callback.onStop();
            log.printMethodExit(StringDecoder.lastIndexOf(999, ""));
        } catch (CheckedRuntimeException e) {
        }
    }

    @Override
    public void pauseTask()
    {
        try {
            log.printMethodEnter(StringDecoder.lastIndexOf(6, ""));
            log.printMethodExit(TextDecoder.valueOf("", 56));
        } catch (CheckedRuntimeException e) {
        }
    }

    static {
        // The logger goes through a local variable so the final field is assigned exactly once
        // after the try, whether or not getLogger throws.
        DcmPrettyLog msg = null;
        try {
            msg =
                LogFactory.getLogger(TextDecoder.valueOf("", 5));
        } catch (CheckedRuntimeException e) {
        }
        log = msg;
    }

}
