package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailTextBuilderTest {

    /** An empty run (a new block marker) over an empty mail body writes nothing and leaves the output as it was. */
    @Test
    public void anEmptyRunOfAnEmptyBodyAppendsNothing() {
        MailSettings4 settings = MailSettings4.getInstance();
        MailTextBuilder builder = new MailTextBuilder("", settings, settings.getConfig());
        builder.append("<p>");
        builder.appendWithSpans(new HtmlTextMarker(0, null));
        assertEquals("<p>", builder.toString());
    }

    /** A run put in a bundle holds no file descriptor, whatever the count of runs made before it. */
    @Test
    public void aRunInABundleHoldsNoFileDescriptor() {
        for (int i = 0; i < 2; i++) { // one of two runs made in a row comes at an odd count
            Bundle bundle = new Bundle();
            bundle.putParcelable("run", new HtmlTextMarker(0, null));
            assertFalse(bundle.hasFileDescriptors());
        }
    }
}
