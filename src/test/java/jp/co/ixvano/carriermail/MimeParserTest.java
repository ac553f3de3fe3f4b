package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stored preview mail is cut into its text part and the rest (MessagePreviewCache reads its title so). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MimeParserTest {

    private static ContentWriter mail(String text) throws Exception {
        return new ContentWriter(new ByteArrayInputStream(text.replace("\n", "\r\n").getBytes("ISO-8859-1")));
    }

    private static String body(MimePart part) throws Exception {
        InputStream in = part.getBody().openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            out.write(c);
        }
        return new String(out.toByteArray(), "ISO-8859-1");
    }

    @Test
    public void multipartMailGivesItsTextPartAndItsAttachment() throws Exception {
        ContentWriter stored = mail("Subject: s\nContent-Type: multipart/mixed; boundary=\"b1\"\n\npreamble\n--b1\n"
                + "Content-Type: text/html; charset=UTF-8\n\n<title>T</title>\n--b1\n"
                + "Content-Type: application/octet-stream\n\nDATA\n--b1--\nepilogue\n");

        MimePart[][] parts = MimeParser.parse(stored, false);

        assertEquals(1, parts[0].length);
        assertEquals("<title>T</title>", body(parts[0][0]));
        assertEquals(1, parts[1].length);
        assertEquals("DATA", body(parts[1][0]));
        assertEquals(0, MimeParser.parse(stored, true)[1].length);
    }

    @Test
    public void singlePartMailIsItsOwnTextAndNoTextGivesNull() throws Exception {
        ContentWriter plain = mail("Subject: s\nContent-Type: text/plain\n\nhello\n");
        assertSame(plain, MimeParser.parseHeader(plain)[0]);

        ContentWriter binary = mail("Content-Type: image/png\n\nPNG\n");
        MimePart[] header = MimeParser.parseHeader(binary);
        assertNull(header[0]);
        assertSame(binary, header[1]);
    }
}
