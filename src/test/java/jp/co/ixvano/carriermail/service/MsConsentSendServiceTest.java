package jp.co.ixvano.carriermail.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.AppSettings;
import jp.co.ixvano.carriermail.ServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MsConsentSendServiceTest {

    @Test
    public void theConsentSendEndsWhenTheCarrierSignInRefuses() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app); // as CarrierMailApplication does when it starts
        ServiceHelper.startService(app);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MsConsentSendService.class.getName(), start.getComponent().getClassName());

        MsConsentSendService service =
                Robolectric.buildService(MsConsentSendService.class, start).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(3, new AppSettings(app, true).getStatus());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(ServiceHelper.ACTION_FINISHED, broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
