package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.activity.core.HtmlMessagePreview;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreviewEventHandlerTest {

    private static final class CountingPreview extends HtmlMessagePreview {
        int redirects;

        CountingPreview() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onRedirectMatched() {
            redirects++;
            super.onRedirectMatched();
        }
    }

    private static void firstPageReached(PreviewEventHandler handler) {
        ArrayList<String> info = new ArrayList<>(Collections.singletonList(StringResolver.valueOf("", 1537)));
        handler.handleMessage(67108896, new int[] {0}, 0, new Object[] {info}, 1);
    }

    @Test
    public void laterPreviewIsAlsoToldOfItsRedirect() {
        PreviewEventHandler handler = PreviewEventHandler.getInstance();
        CountingPreview first = new CountingPreview();
        CountingPreview second = new CountingPreview();
        handler.setPreview(first);
        firstPageReached(handler);
        handler.setPreview(second);
        firstPageReached(handler);
        assertEquals(1, first.redirects);
        assertEquals(1, second.redirects);
    }
}
