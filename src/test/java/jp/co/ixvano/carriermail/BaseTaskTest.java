package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseTaskTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    /** The screen side of a task, as ResultFragment is to it. */
    static final class Screen implements BaseTask.ViewEventListener {
        final List<Bundle> results = new ArrayList<Bundle>();
        final List<int[]> progress = new ArrayList<int[]>();

        @Override
        public Object getProgressDialog() {
            return null;
        }

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onResult(int current, int max) {
            progress.add(new int[] {current, max});
        }

        @Override
        public void finishFlow(Bundle result) {
            results.add(result);
        }

        /** Runs the main looper until the task attached to this screen has given its one result. */
        void awaitOneResult() throws InterruptedException {
            for (int i = 0; i < 250 && results.isEmpty(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, results.size());
        }
    }

    private static CallbackTask recordingTask(final List<String> calls) {
        return new CallbackTask(new CallbackTask.Callback() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onStop() {
                calls.add("stop");
            }
        });
    }

    @Test
    public void attachedTaskStartsReportsProgressAndItsFirstResultOnly() {
        final List<String> calls = new ArrayList<String>();
        CallbackTask task = recordingTask(calls);
        Screen screen = new Screen();
        assertTrue(task.isPending());

        task.attachTo(screen);
        assertTrue(task.isRunning());
        assertEquals("start", calls.get(0));

        task.notifyProgress(1, 2);
        assertEquals(1, screen.progress.size());
        assertEquals(2, task.getMax());

        task.postResult(10000);
        task.complete(10002);
        assertTrue(task.isDone());
        assertEquals(10000, task.getResultCode());
        assertEquals(1, screen.results.size());
    }

    @Test
    public void missingFileIsReportedAsAnError() {
        FileDeleteTask task = new FileDeleteTask("/nonexistent/none.txt", null);
        Screen screen = new Screen();
        task.attachTo(screen);
        assertTrue(task.isDone());
        assertEquals(11022, task.getResultCode());
        assertEquals(1, screen.results.size());
    }

    @Test
    public void cancelRequestReachesTheTasksOwnStopHook() {
        final List<String> calls = new ArrayList<String>();
        CallbackTask task = recordingTask(calls);
        task.attachTo(new Screen());
        assertTrue(task.isActive());

        task.requestCancel();

        assertTrue(task.isCancelRequested());
        assertFalse(task.isActive());
        assertEquals(2, calls.size());
        assertEquals("stop", calls.get(1));
    }

    /** A background task of another part that runs until the test lets it end. */
    public static final class BlockingTask extends LoggingAsyncTask {
        static final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);

        @Override
        public Object runTask(Object[] options) {
            try {
                release.await(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    @Test
    public void waiterEndsOnlyAfterTheRunningBackgroundTask() throws Exception {
        ScheduleRegistrar.getInstance().schedule(new LoggingAsyncTask.TaskRequest<BlockingTask>(BlockingTask.class, null));
        ThreadedTask waiter = new ThreadedTask.AbortableTaskWaiter();
        Screen screen = new Screen();

        waiter.attachTo(screen);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertTrue(screen.results.isEmpty());

        BlockingTask.release.countDown();
        for (int i = 0; i < 250 && screen.results.isEmpty(); i++) {
            Thread.sleep(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertEquals(1, screen.results.size());
        assertEquals(10000, waiter.getResultCode());
    }
}
