package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import jp.co.ixvano.carriermail.service.retriever.Pop3Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SMSServiceTest {

    private static Intent push(Application app, byte[] data) {
        // the extra's key is the service's own (hidden) key
        return new Intent(app, SMSService.class).putExtra(StringDecoder.decode("", 1431), data);
    }

    @Test
    public void aPushWithDataStartsTheMailCheckAndAnEmptyOneDoesNot() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app); // as CarrierMailApplication does when it starts
        Robolectric.buildService(SMSService.class, push(app, new byte[0])).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedService());

        Robolectric.buildService(SMSService.class, push(app, new byte[] { 1, 2 })).create().startCommand(0, 2);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Pop3Service.class.getName(), started.getComponent().getClassName());
    }
}
