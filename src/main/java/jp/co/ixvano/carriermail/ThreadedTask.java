/*
 * Base for tasks whose work is a Runnable run on EXECUTOR: subclasses assign task before start(),
 * and cancel, stop and the empty result bundle do nothing of their own. ObservableWaitTask builds
 * a Runnable that starts the given task classes through ScheduleRegistrar. It then blocks for up
 * to ten seconds until the registrar's current task reports a result or a cancel, and it always
 * finishes with notifyDone(10000). AbortableTaskWaiter fixes the classes to LoggingAsyncTask and
 * AbortableObservableTask.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import com.fenvidex.emblend.util.taskmanager.AbortableObservableTask;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public abstract class ThreadedTask extends BaseTask {

    /**
     * Set by subclass constructors; start() submits whatever Runnable is here at that moment.
     */
    public Runnable task;

    public ThreadedTask() {
        super();
    }

    @Override
    public boolean start() {
        try {
            EXECUTOR.execute(task);
        } catch (ExecuteException e) {
            // Only an ExecuteException from submission makes start return false.
            return false;
        }
        return true;
    }

    @Override
    public void cancel() {
        // Do nothing
    }

    @Override
    public void stop() {
        // Do nothing
    }

    @Override
    public Bundle getResultBundle() {
        try {
            Bundle data = new Bundle();
            return data;
        } catch (ExecuteException e) {
            return null;
        }
    }

    public static final class AbortableTaskWaiter extends ObservableWaitTask {
        public AbortableTaskWaiter() {
            // The current task is typed LoggingAsyncTask, so listing LoggingAsyncTask.class makes
            // any non-null current task match.
            super(LoggingAsyncTask.class, AbortableObservableTask.class);
        }
    }

    public static class ObservableWaitTask extends ThreadedTask {
        private static final boolean DEBUG = false;
        private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(a1k.valueOf("",
                2));

        public ObservableWaitTask(Class<? extends LoggingAsyncTask>... tasks) {
            super();
            task = new Runnable() {
                @Override
                public void run() {
                    try {
                        ScheduleRegistrar registrar = ScheduleRegistrar.getInstance();
                        registrar.startTasks(Arrays.asList(tasks));
                        LoggingAsyncTask target = registrar.getCurrentTask();
                        LatchListener listener = null;
                        for (Class<?> cls : tasks) {
                            // The current task gets a single latch listener for the first listed
                            // class it is an instance of; no later classes are checked.
                            if (cls.isInstance(target)) {
                                listener = new LatchListener();
                                target.addCallback(listener);
                                break;
                            }
                        }
                        // A task that is not RUNNING may already be done and never call back, so
                        // no wait happens then. The await result is ignored, so a ten-second
                        // timeout carries on the same way as a completion.
                        if (listener != null && target != null
                                && target.getStatus() == AsyncTask.Status.RUNNING) {
                            listener.latch.await(10, TimeUnit.SECONDS);
                        }
                    } catch (RuntimeException | InterruptedException e) {
                        // Waiting ends on failure as well
                    } finally {
                        // Runs after success, timeout, exception or interrupt, so observers always
                        // see 10000.
                        notifyDone(10000);
                    }
                }
            };
        }

        static class LatchListener implements LoggingAsyncTask.TaskCallback<Object> {
            public LatchListener() {
                super();
            }

            /**
             * Has a count of one, so the first onResult or onCancel releases the waiter and later
             * calls do nothing.
             */
            public final CountDownLatch latch = new CountDownLatch(1);

            @Override
            public void onStart() {
                // Do nothing
            }

            @Override
            public void onResult(Object result) {
                latch.countDown();
            }

            @Override
            public void onProgress(Object... values) {
                // Do nothing
            }

            @Override
            public void onCancel() {
                latch.countDown();
            }
        }
    }
}
