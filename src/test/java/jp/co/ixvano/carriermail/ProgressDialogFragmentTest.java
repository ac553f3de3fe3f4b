package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProgressDialogFragmentTest {

    public static class HostActivity extends AlertDialogFragmentTest.HostActivity {
        String finished;

        @Override
        public void onNeutralClick(String id, android.os.Bundle args) {
            finished = id;
        }
    }

    /** A progress dialog runs its task and hands the task's end to the screen under the dialog's tag, then closes. */
    @Test
    public void progressDialogRunsItsTaskAndReportsTheEnd() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        MessageActionTask task = new MessageActionTask(0);
        BaseDialogFragment3 dialog = DialogLauncher.show(host, 10206, task);
        assertTrue(dialog instanceof ProgressDialogFragment);
        for (int i = 0; i < 200 && host.finished == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("10206", host.finished);
        assertEquals(10000, task.getResultCode());
        host.getFragmentManager().executePendingTransactions();
        assertNull(host.getFragmentManager().findFragmentByTag("10206"));
    }

    /** A running task finds its progress dialog (as MailSyncTask does to show its sync states). */
    @Test
    public void runningTaskFindsItsProgressDialog() {
        AppContext.init(RuntimeEnvironment.getApplication());
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        CallbackTask task = new CallbackTask(null);
        BaseDialogFragment3 dialog = DialogLauncher.show(host, 10206, task);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isRunning());
        assertSame(dialog, task.getProgressDialog());
    }
}
