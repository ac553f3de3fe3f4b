/*
 * Arms a one-shot java.util.Timer that, once the timeout for this watchdog's name elapses,
 * notifies the MailSession and interrupts the thread that constructed the Watchdog. The timeout in
 * milliseconds comes from the options entry keyed by name; a missing entry or 0 disables it, and a
 * negative value is rejected. The owner calls cancel when the guarded work ends, and reset to
 * restart the full countdown.
 */
package jp.co.ixvano.carriermail;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Watchdog
{
    /**
     * Runs on the Timer's thread; onTimeoutFinished sits in finally, so it is called even if
     * onTimeout or the interrupt throws.
     */
    private class WatchdogTask extends TimerTask
    {

        @Override
        public void run() {
            try
            {
                callback.onTimeout(name);
                thread.interrupt();
                AppLog.debug(TAG, StringResolver.valueOf("", 57));
            } finally {
                callback.onTimeoutFinished();
            }
        }
    }


    private final MailSession callback;
    private final String name;
    private final Thread thread;
    private final int timeoutMillis;
    private TimerTask task;
    private Timer timer;
    private static final String TAG = Watchdog.class.getSimpleName();

    public static String getName(final Watchdog watchdog)
    {
        return watchdog.name;
    }

    public static MailSession getCallback(final Watchdog watchdog)
    {
        return watchdog.callback;
    }

    public static String getTag()
    {
        return TAG;
    }

    public static Thread getThread(final Watchdog watchdog)
    {
        return watchdog.thread;
    }

    public Watchdog(final MailSession callback, final String name, final Map<String, Integer> options)
    {
        final Integer timeout = options.get(name);
        int millis;
        if (timeout != null)
        {
            millis = timeout;
        }
        else
        {
            millis = 0;
        }
        if (millis < 0)
        {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(43, "") + millis
                    + StringResolver.valueOf("", -34));
        }
        this.callback = callback;
        this.name = name;
        // Captured here, so the thread that creates the Watchdog is the one interrupted on
        // timeout.
        thread = Thread.currentThread();
        if (millis > 0)
        {
            task = new WatchdogTask();
            timer = new Timer();
            timer.schedule(task, millis);
        }
        timeoutMillis = millis;
    }

    public final void cancel()
    {
        if (task != null)
        {
            // Nulling both fields makes a second cancel do nothing.
            task.cancel();
            task = null;
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    public final void reset()
    {
        // With a zero timeout nothing happens; otherwise the old timer is discarded and a full new
        // countdown begins, e.g. 5000 ms from this call, however much time had already passed.
        if (timeoutMillis > 0)
        {
            cancel();
            task = new WatchdogTask();
            timer = new Timer();
            timer.schedule(task, timeoutMillis);
        }
    }
}
