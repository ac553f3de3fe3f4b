package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailSessionControllerTest {

    /**
     * A session refresh with no carrier app records that the carrier reported no account (""); the next refresh,
     * still with none, finds no changed account and keeps the cloud mailbox's state.
     */
    @Test
    public void refreshWithNoCarrierAccountKeepsTheMailboxState() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication()); // as CarrierMailApplication does when it starts
        MailSessionController.refreshSession();
        ChannelManager.getInstance().setState(SyncStatus.Result.ACTIVE);
        MailSessionController.refreshSession();
        assertEquals(SyncStatus.Result.ACTIVE, ChannelManager.getInstance().getState());
    }
}
