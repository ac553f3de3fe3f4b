package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertTrue;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CarrierWebViewTest {

    /** A mail page's before-unload handler must not hold up the next load: the page is left, with no dialog. */
    @Test
    public void beforeUnloadLetsTheNavigationGoOn() {
        CarrierWebView view = new CarrierWebView(RuntimeEnvironment.getApplication());
        WebChromeClient client = Shadows.shadowOf(view).getWebChromeClient();
        final boolean[] answered = new boolean[1];
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answered[0] = true;
            }
        });
        assertTrue(client.onJsBeforeUnload(view, "file:///mail.html", "leave?", result));
        assertTrue("the dialog is answered", answered[0]);
        assertTrue("the page is left", result.getResult());
    }
}
