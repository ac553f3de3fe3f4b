package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailManagerTest {

    /**
     * The address book's manager starts as the application starts it (opening the phone's own account) and then
     * answers a lookup; no account opens here, as the provider's URI scheme is a hidden string.
     */
    @Test
    public void startsAndAnswersALookup() {
        AppContext.init(RuntimeEnvironment.getApplication());
        MailManager manager = MailManager.getInstance();
        assertTrue(manager.init(RuntimeEnvironment.getApplication()));
        try {
            assertEquals(0, manager.getEntries("someone@example.com").length);
        } finally {
            manager.shutdown(RuntimeEnvironment.getApplication());
        }
    }
}
