/*
 * Base AsyncTask that runs the subclass's runTask in the background and passes lifecycle events to
 * the registered TaskCallbacks. onPreExecute sends onStart, onProgressUpdate sends onProgress,
 * onPostExecute sends onResult and then drops the callbacks, and onCancelled sends onCancel. A
 * semaphore permit owned by each instance is taken in doInBackground and given back in
 * onPostExecute or onCancelled.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

public abstract class LoggingAsyncTask extends AsyncTask<Object, Object, Object> {
    /**
     * Volatile because it is written on the background thread and may be read through isFinished
     * on any thread.
     */
    private volatile boolean finished;
    private final AppLogger log = LoggerProvider.getLogger(TextPool.valueOf("", 189));

    /**
     * Copy-on-write, so callbacks can be added or removed while a dispatch loop runs; each loop
     * walks the snapshot taken when it started.
     */
    private final CopyOnWriteArrayList<TaskCallback> callbacks =
        new CopyOnWriteArrayList();

    // Only one task of this kind runs between doInBackground and its completion callback.
    private final Semaphore lock =
        new Semaphore(1, true);

    /**
     * Holds a task class and its parameters as public final fields, with no behaviour.
     */
    public static class TaskRequest<T extends LoggingAsyncTask> {
        public final Class<T> taskClass;
        public final Object[] params;

        public TaskRequest(final Class<T> taskClass, final Object[] params) {
            this.taskClass = taskClass;
            this.params = params;
        }
    }

    /**
     * Returns AsyncTask.cancel's result, or false when TaskStateException is caught.
     */
    public boolean cancelTask(final boolean mayInterruptIfRunning) {
    	boolean success = false;

    	try
    	{
        	success = super.cancel(mayInterruptIfRunning);
    	}
    	catch ( TaskStateException e )
    	{
    	}

        return success;
    }

    @Override
    final public Object doInBackground(final Object... options) {
    	
        if (log.isDebugEnabled()) {
            log.printMethodEnter(TextPool.valueOf("", -100));
        }

        // Taken on the background thread. An interrupted wait is only logged, and runTask still
        // runs.
        try {
            lock.acquire();
        } catch (final InterruptedException err) {
            log.warn(err);
        }

        final Object result = runTask(options);
        // Set only when runTask returns normally; if it throws, isFinished stays false.
        finished = true;

        if (log.isDebugEnabled()) {
            log.printMethodExit(TextPool.valueOf("", 9));
        }

        return result;
    }

    public abstract Object runTask(final Object[] options);

    public final boolean isFinished() {
        return finished;
    }

    @Override
    final public void onPreExecute() {
    	
    	try
    	{
 
            if (log.isDebugEnabled()) {
                log.debug(StringPool.lastIndexOf(-52, ""));
            }

            for (final TaskCallback callback : callbacks) {
                if (log.isDebugEnabled()) {
                    log.debug(StringPool.lastIndexOf(3, "") +
                              callback.getClass().getSimpleName());
                }
                callback.onStart();
            }
    	}
    	catch ( TaskStateException e )
    	{}
    }

    @Override
    final public void onProgressUpdate(final Object... progress) {
        if (log.isDebugEnabled()) {
            log.debug(TextPool.valueOf("", -54));
        }

        for (final TaskCallback callback : callbacks) {
            callback.onProgress(progress);
        }
    }

    @Override
    final public void onPostExecute(final Object result) {
        if (log.isDebugEnabled()) {
            log.debug(TextPool.valueOf("", 63));
        }

        try {
            for (final TaskCallback callback : callbacks) {
                if (log.isDebugEnabled()) {
                    log.debug(TextPool.valueOf("", 5) +
                              callback.getClass().getSimpleName());
                }
                callback.onResult(result);
            }
            // Clearing after delivery means each result reaches a callback once, and callbacks
            // added afterwards are never called.
            this.callbacks.clear();
        } finally {
            // In finally, so the permit is returned even if a callback throws.
            lock.release();
        }
    }

    @Override
    final public void onCancelled() {
        if (log.isDebugEnabled()) {
            log.debug(TextPool.valueOf("", 205));
        }

        try {
            // Unlike onPostExecute, this leaves the callback list in place.
            for (final TaskCallback callback : callbacks) {
                if (log.isDebugEnabled()) {
                    log.debug(StringPool.lastIndexOf(6, "") +
                              callback.getClass().getSimpleName());
                }
                callback.onCancel();
            }
        } finally {
            lock.release();
        }
    }

    /**
     * No duplicate check: adding the same callback twice means it is notified twice for each
     * event.
     */
    public void addCallback(final TaskCallback callback) {
    	
    	try
    	{
        	this.callbacks.add(callback);
    	}
    	catch ( TaskStateException e )
    	{
    	}
    }

    public void removeCallback(final TaskCallback callback) {
    	
    	try
    	{
            this.callbacks.remove(callback);
    	}
    	catch ( TaskStateException e )
    	{}
    }

    public void addCallbacks(final List<TaskCallback> callback) {	
    	try
    	{
            this.callbacks.addAll(callback);
    	}
    	catch ( TaskStateException e )
    	{}
    }

    public static interface TaskCallback<T> {
        public void onStart();
        public void onProgress(final Object... progress);
        public void onResult(final T result);
        public void onCancel();
    }
}
