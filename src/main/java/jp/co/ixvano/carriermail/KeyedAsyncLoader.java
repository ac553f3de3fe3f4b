/*
 * Runs background loads one at a time, keyed by a handle object, and hands each result back only
 * to the latest request for that handle. execute2 asks canStart whether a load with the same token
 * is already pending for the handle. If not, it calls the loader's onStart, records the task in
 * pendingTasks and queues it on a SerialExecutor, which passes queued tasks to
 * AsyncTask.THREAD_POOL_EXECUTOR one at a time. onPostExecute delivers a result only if its task
 * is still the one registered for the handle and was not cancelled. cancelPending and resumeQueue
 * pause and restart that queue.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class KeyedAsyncLoader<Param, V, Result> {

    /**
     * onStart runs on the caller's thread before queueing, load runs on a pool thread, and deliver
     * runs from onPostExecute on the UI thread.
     */
    public interface Loader2<Param, V, Result> {
        void onStart(V handle);
        Result load(Param request);
        void deliver(Result result, V handle);
    }

    private static final boolean DEBUG = false;
    private final DcmPrettyLog logger = LogFactory.getLogger(StringDecoder.valueOf("",
            28));

    private final SerialExecutor executor = new SerialExecutor();

    /**
     * Holds the most recent task for each handle. Keys are weak, so an entry can vanish once its
     * handle is no longer reachable. Every read and write synchronizes on the map itself.
     */
    private final Map<V, LoadTask> pendingTasks = new WeakHashMap<V, LoadTask>();

    /**
     * Lookup used from inside LoadTask; a TaskInterruptedException is turned into a null result,
     * meaning no task is registered.
     */
    public static KeyedAsyncLoader.LoadTask findTask(KeyedAsyncLoader instance, Object key) {
        try {
            return instance.getTaskFor(key);
        } catch (TaskInterruptedException e) {
            return null;
        }
    }

    public static void detachTask(KeyedAsyncLoader instance, Object key) {
        try {
            instance.removeTaskFor(key);
        } catch (TaskInterruptedException e) {
        }
    }

    /**
     * The task is registered before executeOnExecutor so that it can already find itself in
     * onPostExecute, even if the load finishes at once.
     */
    public final void execute2(Long token, Param request, V handle, Loader2<Param, V, Result> loader) {
        if (canStart(token, handle)) {
            loader.onStart(handle);
            LoadTask task = new LoadTask(token, handle, loader);
            synchronized (pendingTasks) {
                pendingTasks.put(handle, task);
            }
            task.executeOnExecutor(executor, request);
        }
    }

    /**
     * Example: handle A has a pending task with token 5. canStart(5, A) returns false and nothing
     * new starts; canStart(6, A) cancels the token-5 task and returns true. A null token on either
     * side never matches, so it always replaces the old task.
     */
    public final boolean canStart(Long token, V handle) {
        LoadTask task = getTaskFor(handle);
        if (task != null) {
            Long existingToken = LoadTask.getTaskId(task);
            if (existingToken != null && existingToken.equals(token)) {
                return false;
            }
            // Once its entry is removed, the old task no longer matches findTask, so it can never
            // deliver, even if the cancel comes too late to stop its load.
            task.cancel(true);
            removeTaskFor(handle);
        }
        return true;
    }

    /**
     * Pauses the queue after the current task, cutting that task short if it runs past about 100
     * ms; resumeQueue undoes the pause.
     */
    public final void cancelPending() {
        try {
            executor.cancelCurrent();
        } catch (TaskInterruptedException e) {
        }
    }

    public final void resumeQueue() {
        try {
            executor.onTaskFinished();
        } catch (TaskInterruptedException e) {
        }
    }

    private class LoadTask  extends AsyncTask<Param, Void, Result> {

        private Long taskId;
        private final WeakReference<V> targetRef;
        private Loader2<Param, V, Result> loader;

        public LoadTask(Long taskId, V handle, Loader2<Param, V, Result> loader) {
            this.taskId = taskId;
            this.targetRef = new WeakReference<V>(handle);
            this.loader = loader;
        }

        @Override
        public Result doInBackground(Param... params) {
            try {
                // Only the first parameter is used. A TaskInterruptedException becomes a null
                // result, which is then delivered like any other result.
                return this.loader.load(params[0]);
            } catch (TaskInterruptedException e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            if (targetRef != null) {
                V handle = targetRef.get();
                LoadTask current = KeyedAsyncLoader.findTask(KeyedAsyncLoader.this, handle);
                // The identity check stops a task that a newer request replaced from delivering,
                // or from removing the newer entry.
                if (this == current) {
                    if (!isCancelled()) {
                        this.loader.deliver(result, handle);
                    }
                    KeyedAsyncLoader.detachTask(KeyedAsyncLoader.this, handle);
                }
            }
        }

        public static Long getTaskId(KeyedAsyncLoader.LoadTask task) {
            return task.taskId;
        }
    }

    private LoadTask getTaskFor(V handle) {
        synchronized (pendingTasks) {
            return pendingTasks.get(handle);
        }
    }

    private void removeTaskFor(V handle) {
        synchronized (pendingTasks) {
            pendingTasks.remove(handle);
        }
    }

    private static final class SerialExecutor implements Executor {

        /**
         * Holds SerialTask wrappers and sometimes the waitSignal marker. activeTask is non-null
         * while a task runs or while the queue is paused on the marker.
         */
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        private Runnable activeTask;

        @Override
        public synchronized void execute(final Runnable runnable) {
            tasks.offer(new SerialTask(runnable));
            // A task starts here only when nothing is active; otherwise the running SerialTask
            // schedules the next one when it finishes, so at most one runs at a time.
            if (activeTask == null) {
                scheduleNext();
            }
        }

        public synchronized void scheduleNext() {
            // Sets activeTask to null when the queue is empty, which lets the next execute start a
            // task at once.
            if ((activeTask = tasks.poll()) != null) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(activeTask);
            }
        }

        /**
         * Pause marker. It runs on the pool only to wake cancelCurrent, and it never calls
         * scheduleNext, so the queue stays stopped behind it until onTaskFinished.
         */
        private final Runnable waitSignal = new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    notifyAll();
                }
            }
        };

        /**
         * Inside the executor lock: if already paused, nothing more is done. If idle, the marker
         * becomes active at once. Otherwise the marker is queued to run right after the current
         * task.
         */
        public void cancelCurrent() {
            synchronized (waitSignal) {
                synchronized (this) {
                    if (activeTask == waitSignal) {
                        return;
                    }
                    if (activeTask == null) {
                        // With the marker as activeTask, execute only queues new tasks and does
                        // not start them.
                        activeTask = waitSignal;
                        return;
                    }
                    // Putting the marker at the front makes it the next thing scheduleNext picks,
                    // ahead of any waiting loads.
                    tasks.offerFirst(waitSignal);
                }
                try {
                    // The waitSignal monitor has been held since before the marker was queued. The
                    // marker's run therefore cannot notify before this wait starts, so the wake-up
                    // is not lost; the wait gives up after 100 ms.
                    waitSignal.wait(100);
                } catch (InterruptedException e2) {
                    ;
                }
                synchronized (this) {
                    // If a SerialTask is still active, the current load did not finish within the
                    // wait, so its delegate is cancelled. The marker stays queued in front and
                    // pauses the queue once that load ends.
                    if (activeTask instanceof SerialTask) {
                        ((SerialTask) activeTask).cancelDelegate();
                    }
                }
            }
        }

        /**
         * Resumes only when the marker is the active entry. While the marker is still queued
         * behind a running task, this call does nothing.
         */
        public synchronized void onTaskFinished() {
            if (activeTask == waitSignal) {
                scheduleNext();
            }
        }

        private final class SerialTask implements Runnable {

            private final Runnable delegate;

            public SerialTask(Runnable delegate) {
                this.delegate = delegate;
            }

            @Override
            public void run() {
                // finally makes sure the queue moves on even when the delegate throws.
                try {
                    delegate.run();
                } finally {
                    scheduleNext();
                }
            }

            /**
             * Only a FutureTask delegate can be cancelled; cancel(true) also interrupts its thread
             * if it is running.
             */
            public void cancelDelegate() {
                if (delegate instanceof FutureTask) {
                    ((FutureTask<?>) delegate).cancel(true);
                }
            }
        }
    }
}
