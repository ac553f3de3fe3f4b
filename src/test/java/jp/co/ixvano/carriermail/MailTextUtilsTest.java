package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailTextUtilsTest {

    /** A display name in one pair of quotes loses them, as one in two pairs does. */
    @Test
    public void aNameInOnePairOfQuotesLosesThem() {
        assertEquals("Taro Yamada", MailTextUtils.stripQuotes("\"Taro Yamada\""));
    }
}
