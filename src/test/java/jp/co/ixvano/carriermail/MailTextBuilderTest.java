package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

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
}
