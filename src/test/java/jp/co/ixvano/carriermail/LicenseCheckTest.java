package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LicenseCheckTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void licenceStateTaskIsRefused() throws Exception {
        final LicenseStateTask task = new LicenseStateTask();
        assertTrue(task.start());
        idleUntil(() -> task.getResultCode() != 0);
        assertEquals(10002, task.getResultCode());
        assertEquals(MailFolderType.State.EXPIRED, ChannelManager.getInstance().getLicenseState());
        assertFalse(LicenseServerController.isLicenseServerEnabled());
        assertEquals(LicenseChecker.Result.INVALID, new LicenseChecker().check(false));
    }

    @Test
    public void startServiceIsRefusedByLicenceServer() {
        assertEquals(11009, new CarrierMailManager(RuntimeEnvironment.getApplication()).startService());
        assertNotEquals(MailFolderType.ConnectionStatus.READY, ChannelManager.getInstance().getConnectionState());
    }

    @Test
    public void licenceServerConnectionFails() throws Exception {
        final AtomicReference<String> outcome = new AtomicReference<String>();
        LicenseServerController.fetchLicenseState(new LicenseServerController.LicenseStateCallback() {
            public void onConnecting() {
            }

            public void onConnected() {
                outcome.set("connected");
            }

            public void onFailed() {
                outcome.set("failed");
            }

            public void onRetrying() {
            }

            public void onClosed() {
            }
        });
        idleUntil(() -> outcome.get() != null);
        assertEquals("failed", outcome.get());
        assertFalse(ChannelManager.getInstance().isConnected());
    }
}
