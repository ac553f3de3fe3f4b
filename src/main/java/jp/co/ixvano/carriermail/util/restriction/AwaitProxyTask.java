/*
 * Base for scheduled tasks whose body counts one latch down once and then blocks on a second. A
 * callback drains given latches to zero when the task delivers a result or is cancelled. create
 * schedules a subclass request with that callback, and runTask expects a LatchPair as its only
 * argument. Every run returns the one shared EmptyResult, whether the wait completes, is
 * interrupted or fails.
 */
package jp.co.ixvano.carriermail.util.restriction;

import com.fenvidex.emblend.util.taskmanager.AbortableObservableTask;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import jp.co.ixvano.carriermail.LoggingAsyncTask;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.NetworkException7;
import jp.co.ixvano.carriermail.ScheduleRegistrar;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public abstract class AwaitProxyTask extends AbortableObservableTask
{
    /**
     * Argument for runTask. signal is counted down once before the task waits, and gate is the
     * latch it then waits on; either may be null.
     */
    public static final class LatchPair
    {
        public final CountDownLatch signal;
        public final CountDownLatch gate;
        
        public LatchPair(final CountDownLatch signal, final CountDownLatch gate)
        {
            this.signal = signal;
            this.gate = gate;
        }
    }
    
    /**
     * Stateless result object; one instance is made in the static initializer and returned by
     * every run.
     */
    static final class EmptyResult
    {
        private static final EmptyResult instance;
        
        public static EmptyResult getInstance()
        {
            return EmptyResult.instance;
        }
        
        private EmptyResult() {
        }
        
        static {
            EmptyResult created;
            try {
                created = new EmptyResult();
            }
            catch (final NetworkException7 ex) {
                created = null;
            }
            instance = created;
        }
    }
    
    private static final boolean debug = false;
    private static final DcmPrettyLog logger;
    
    public AwaitProxyTask() {
    }
    
    /**
     * The callback takes latch as its first latch and signal as its second, and drains both on
     * result or cancel. Null is returned if scheduling throws NetworkException7.
     */
    public static AwaitProxyTask create(final LoggingAsyncTask.TaskRequest<? extends AwaitProxyTask> taskRequest, final CountDownLatch latch, final CountDownLatch signal) {
        AwaitProxyTask task;
        try {
            final LatchReleaser taskCallback = new LatchReleaser(latch, signal);
            task = (AwaitProxyTask)ScheduleRegistrar.getInstance().schedule(taskRequest, taskCallback);
        }
        catch (final NetworkException7 ex) {
            task = null;
        }
        return task;
    }
    
    @Override
    public Object runTask(final Object[] array) {
        EmptyResult instance;
        try {
            instance = this.awaitLatches(array);
            AwaitProxyTask.logger.info(StringResolver.valueOf("", -10));
        }
        catch (final RuntimeException cause) {
            AwaitProxyTask.logger.error(StringDecoder.lastIndexOf(28, ""), (Throwable)cause);
            // A bad argument or other runtime failure is logged and still yields the shared
            // EmptyResult, so the return value cannot tell it from a normal run.
            instance = EmptyResult.getInstance();
        }
        return instance;
    }
    
    // Signals the first latch, then blocks until the second one is released
    private final EmptyResult awaitLatches(final Object[] array) {
        // Rejects a missing, empty or wrongly typed argument array; runTask catches the exception.
        if (array == null || array.length < 1 || array[0] == null || !(array[0] instanceof LatchPair)) {
            AwaitProxyTask.logger.error(StringDecoder.lastIndexOf(893, "") + Arrays.toString(array));
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(-20, "") + array);
        }
        final LatchPair latchPair = (LatchPair)array[0];
        final CountDownLatch signal = latchPair.signal;
        final CountDownLatch gate = latchPair.gate;
        // signal is released before blocking on gate, so a thread waiting on signal wakes while
        // this task is still held.
        if (signal != null) {
            signal.countDown();
        }
        if (gate != null) {
            try {
                gate.await();
            }
            catch (final InterruptedException cause) {
                // On interrupt the error is logged, and the task stops waiting and returns
                // normally.
                AwaitProxyTask.logger.error(StringResolver.valueOf("", 4), (Throwable)cause);
            }
        }
        return EmptyResult.getInstance();
    }
    
    static {
        DcmPrettyLog ako;
        try {
            ako = (DcmPrettyLog)LogFactory.getLogger(StringDecoder.lastIndexOf(3, ""));
        }
        catch (final NetworkException7 ex) {
            ako=null;
        }
        logger=ako;
    }
    
    /**
     * Drains both latches fully on result or cancel, so threads blocked on them are released
     * either way.
     */
    private static final class LatchReleaser implements LoggingAsyncTask.TaskCallback
    {
        private final CountDownLatch firstLatch;
        private final CountDownLatch secondLatch;
        private static final DcmPrettyLog logger;
        
        @Override
        public void onResult(final Object o) {
            try {
                this.logResult((EmptyResult)o);
            }
            catch (final NetworkException7 ex) {}
        }
        
        @Override
        public void onStart() {
            try {
                LatchReleaser.logger.info(StringResolver.valueOf("", 2679));
            }
            catch (final NetworkException7 ex) {}
        }
        
        public void logResult(final EmptyResult emptyResult) {
            try {
                LatchReleaser.logger.info(StringResolver.valueOf("", 6));
            }
            finally {
                this.releaseLatches();
            }
        }
        
        @Override
        public void onProgress(final Object... array) {
        }
        
        @Override
        public void onCancel() {
            try {
                LatchReleaser.logger.info(StringResolver.valueOf("", -104));
            }
            finally {
                this.releaseLatches();
            }
        }
        
        public LatchReleaser(final CountDownLatch firstLatch, final CountDownLatch secondLatch) {
            this.firstLatch = firstLatch;
            this.secondLatch = secondLatch;
        }
        
        /**
         * Null latches are skipped, and a NetworkException7 raised while draining is swallowed.
         */
        private void releaseLatches() {
            try {
                if (this.firstLatch != null) {
                    drainLatch(this.firstLatch);
                }
                if (this.secondLatch != null) {
                    drainLatch(this.secondLatch);
                }
            }
            catch (final NetworkException7 ex) {}
        }
        
        // Counts the latch down to zero, stopping early if the count no longer decreases
        private static void drainLatch(final CountDownLatch countDownLatch) {
            if (countDownLatch != null) {
                // Starting at 3: countDown gives 2 (warning logged, count becomes 2), then 1
                // (warning), then 0, and the method returns. A latch already at 0 stays at 0 after
                // countDown, so the method returns on the first check.
                long count = countDownLatch.getCount();
                while (true) {
                    countDownLatch.countDown();
                    final long count3 = countDownLatch.getCount();
                    if (count3 <= 0L) {
                        return;
                    }
                    LatchReleaser.logger.warn(StringDecoder.lastIndexOf(49, "") + count3 + StringDecoder.lastIndexOf(665, "") + count);
                    // Stops if a countDown did not lower the count, so the loop cannot spin
                    // forever.
                    if (count3 >= count) {
                        return;
                    }
                    count = count3;
                }
            }
        }
        
        static {
            DcmPrettyLog ako;
            try {
                ako = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", 285));
            }
            catch (final NetworkException7 ex) {
                ako = null;
            }
            logger=ako;
        }
    }
}
