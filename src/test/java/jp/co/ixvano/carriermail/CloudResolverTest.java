package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import jp.co.ixvano.authmodule.AuthManagerException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudResolverTest {

    /**
     * The cloud code's sign-in (CloudResolver -> CarrierAuthManager -> the carrier ID module) asks the sign-in
     * service, whose stand-in has no native library: the sign-in fails as an AuthException, and no credentials are
     * kept, so the next call asks again.
     */
    @Test
    public void signInWithTheCarrierIdIsRefusedAndNothingIsKept() {
        AppContext.init(RuntimeEnvironment.getApplication()); // as CarrierMailApplication does when it starts
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                CloudResolver.getInstance().getServerResponse();
                fail("signed in without the carrier's sign-in service");
            } catch (AuthException e) {
                assertEquals(AuthException.ErrorType.GENERAL, e.getErrorType());
                AuthManagerException refusal = (AuthManagerException) e.getCause().getCause();
                assertEquals(AuthManagerException.AUTH_REQ_START_BAD_PLATFORM, refusal.getErrorCode());
            }
        }
    }

    /**
     * The settings' "my address" (dialog 10109's OK -> ConnectionRequest -> CarrierMailManager.requestMailAddress)
     * runs the address task, which signs in first: refused, the request ends as "no carrier app" (11009).
     */
    @Test
    public void myAddressRequestEndsWhenTheSignInIsRefused() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        ConnectionRequest request = new ConnectionRequest(RuntimeEnvironment.getApplication());
        request.start();
        for (int i = 0; i < 1000 && request.getResultCode() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(11009, request.getResultCode());
    }
}
