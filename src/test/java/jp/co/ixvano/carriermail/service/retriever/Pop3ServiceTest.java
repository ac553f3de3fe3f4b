package jp.co.ixvano.carriermail.service.retriever;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Pop3ServiceTest {

    @Test
    public void stopsItselfWhenTheAccountIsNotEnabled() {
        Pop3Service service = Robolectric.buildService(Pop3Service.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
