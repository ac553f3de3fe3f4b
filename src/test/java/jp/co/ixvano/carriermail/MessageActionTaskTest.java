package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageActionTaskTest {

    /** The settings' "delete cache" (dialog 10205, progress 10206): the cache folder is emptied and the task ends with 10000. */
    @Test
    public void deleteCacheEmptiesTheCacheFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        File folder = new File(context.getCacheDir(), "mails");
        assertTrue(folder.mkdirs() || folder.isDirectory());
        assertTrue(new File(folder, "a.eml").createNewFile());
        assertTrue(new File(context.getCacheDir(), "b.tmp").createNewFile());

        MessageActionTask task = new MessageActionTask(0);
        runToEnd(task);

        assertEquals(10000, task.getResultCode());
        assertFalse(folder.exists());
        assertEquals(0, context.getCacheDir().listFiles().length);
    }

    /** The progress dialog's break (cancel) stops the delete: it ends with 10001 and what it had not reached stays. */
    @Test
    public void cancelledDeleteEndsWith10001() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        File kept = new File(context.getCacheDir(), "c.tmp");
        assertTrue(kept.createNewFile());

        MessageActionTask task = new MessageActionTask(0);
        task.cancel();
        runToEnd(task);

        assertEquals(10001, task.getResultCode());
        assertTrue(kept.exists());
    }

    private static void runToEnd(MessageActionTask task) throws InterruptedException {
        task.attachTo(new BaseTaskTest.Screen());
        for (int i = 0; i < 100 && !task.isDone(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(task.isDone());
    }
}
