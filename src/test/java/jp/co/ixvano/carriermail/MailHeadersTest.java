package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /**
     * A mail written out (MimePart.writeTo) gives a Japanese subject as an encoded word of its charset (the
     * Content-Type's, as no other is set: MimePart.setEncoding checks the charset under a hidden parameter name).
     */
    @Test
    public void aJapaneseSubjectIsWrittenEncodedInThePartsCharset() throws Exception {
        ContentWriter mail = new ContentWriter();
        mail.setSubject("予定の件");
        mail.setContentType("text/plain; charset=ISO-2022-JP");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mail.writeTo(out);

        Matcher word = Pattern.compile("Subject: =\\?ISO-2022-JP\\?B\\?([^?]+)\\?=\r\n")
                .matcher(new String(out.toByteArray(), "ISO-8859-1"));
        assertEquals(true, word.find());
        assertEquals("予定の件", new String(Base64.getDecoder().decode(word.group(1)), "ISO-2022-JP"));
    }
}
