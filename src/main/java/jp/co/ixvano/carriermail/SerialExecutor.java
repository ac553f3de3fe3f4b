/*
 * Runs submitted tasks one at a time, in submission order, on AsyncTask's shared thread pool,
 * through one lazily created instance.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    /**
     * The wrapper currently running on the pool, or null when idle; execute only starts the queue
     * when this is null.
     */
    private Runnable active = null;
    static private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(ip.lastIndexOf(4, ""));
    private static final boolean DEBUG = false;
    private static SerialExecutor instance = null;

    private SerialExecutor() {
    	
    }
    @Override
    public synchronized void execute(final Runnable command) {
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                }
                finally {
                    // Runs in a finally block so that a task that throws still hands over to the
                    // next one.
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized final void scheduleNext() {
        // Polling an empty queue sets active back to null, which lets the next execute call
        // restart the chain.
        if ((active = tasks.poll()) != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
        }
    }
    public static synchronized SerialExecutor getInstance() {
    	if(instance==null) {
    		instance = new SerialExecutor();
    	}
    	return instance;
    }
}
