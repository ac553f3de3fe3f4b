package jp.co.ixvano.carriermail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WrapperActivity2Test {

    /** Another app's "send to" intent, as the wrapper takes it (keys through the code's own stand-in calls). */
    private static Intent forward(String... addresses) {
        Intent share = new Intent(StringDecoder.lastIndexOf(157, ""))
                .putExtra(StringDecoder.lastIndexOf(-48, ""), addresses);
        WrapperActivity2 wrapper = Robolectric.buildActivity(WrapperActivity2.class, share).setup().get();
        assertTrue(wrapper.isFinishing());
        return shadowOf(wrapper).getNextStartedActivity();
    }

    @Test
    public void sharedAddressesAreHandedOnWithTheirCheck() {
        Intent target = forward("taro@example.com");
        assertTrue(target.getBooleanExtra(AbstractWelcomeActivity.EXTRA_FROM_WRAPPER, false));
        assertEquals("taro@example.com", target.getStringArrayExtra(StringDecoder.lastIndexOf(6, ""))[0]);
        assertEquals(0, target.getIntExtra(StringResolver.valueOf("", 4), -1));

        assertEquals(64, forward("taro@").getIntExtra(StringResolver.valueOf("", 4), -1));
        assertEquals(128, forward("taro\u0001@example.com").getIntExtra(StringResolver.valueOf("", 4), -1));
    }
}
