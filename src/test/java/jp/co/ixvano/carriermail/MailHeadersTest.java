package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The media type of an attachment part, as MailComposer and AttachmentSaveTask set it (MimePart.setFileName). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailHeadersTest {

    @Test
    public void anAttachmentPartTakesTheMediaTypeItIsGiven() throws Exception {
        MimePart part = new MimePart();
        part.setFileName("image/gif");
        assertEquals("image/gif", part.getHeader(StringTable.lastIndexOf(160, "")));
    }
}
