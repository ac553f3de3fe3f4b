package jp.co.ixvano.carriermail.service.retriever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /** The receive's MailSyncer loads: its class initializer sets the log level that the app's settings give. */
    @Test
    public void mailSyncerLoadsWithTheSettingsLogLevel() {
        AppContext.init(RuntimeEnvironment.getApplication());
        assertNotNull(MailSyncer.newInstance());
        assertEquals(AppLog.INFO, AppLog.getLevel());
    }
}
