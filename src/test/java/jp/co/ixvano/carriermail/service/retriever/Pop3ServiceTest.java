package jp.co.ixvano.carriermail.service.retriever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.List;

import jp.co.ixvano.carriermail.AccountManager3;
import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.Analytics;
import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.AppLog;
import jp.co.ixvano.carriermail.MailSyncer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Pop3ServiceTest {

    @Test
    public void stopsItselfWhenTheAccountIsNotEnabled() {
        Pop3Service service = Robolectric.buildService(Pop3Service.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Started for an enabled account (as WakeUpReceiver starts it), the service runs the POP3 receive
     * (SMSPushPop3MailReceiverTask, as a push for the POP3 server does) and stops when it ends. The receive ends
     * with ERROR before it connects: it reads the account's session, whose store is created by hidden SQL (ip#62).
     */
    @Test
    public void enabledAccountRunsThePop3ReceiveAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app); // as CarrierMailApplication does when it starts
        AccountManager3.getInstance(app);
        AccountUtils.setAccountEnabled(app, true);
        Pop3Service service = Robolectric.buildService(Pop3Service.class).create().startCommand(0, 1).get();
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        List<String> records = Analytics.getInstance().getRecords();
        assertEquals("recordResult ERROR false", records.get(records.size() - 1));
    }

    /** The receive's MailSyncer loads: its class initializer sets the log level that the app's settings give. */
    @Test
    public void mailSyncerLoadsWithTheSettingsLogLevel() {
        AppContext.init(RuntimeEnvironment.getApplication());
        assertNotNull(MailSyncer.newInstance());
        assertEquals(AppLog.INFO, AppLog.getLevel());
    }
}
