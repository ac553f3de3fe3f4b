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

    /**
     * A received mail, read as MailSyncer reads it (ContentWriter.parse, then XmlTreeSearcher.findAll), comes out as
     * its parts, each with its own headers and body: the text and the JPEG are the two parts that MailSyncer walks as
     * the attachment list (no text part is picked: findAll names the text types with hidden strings). Their bodies
     * are decoded: the JPEG's bytes (base64) are what MailSyncer saves, the text (quoted-printable ISO-2022-JP) is
     * what it reads as the mail's text (BodyExtractor).
     */
    @Test
    public void receivedMultipartMailIsSplitIntoItsDecodedParts() throws Exception {
        ContentWriter received = new ContentWriter();
        received.parse(new ByteArrayInputStream(("Subject: s\nContent-Type: multipart/mixed; boundary=b2\n\n--b2\n"
                + "Content-Type: text/plain; charset=ISO-2022-JP\nContent-Transfer-Encoding: quoted-printable\n\n"
                + "=1B$BF|K\\=\n8l=1B(B\n--b2\n"
                + "Content-Type: image/jpeg; name=a.jpg\nContent-Transfer-Encoding: base64\n\n/9j/4AAQ\nSkZJRgA=\n--b2--\n")
                .replace("\n", "\r\n").getBytes("ISO-8859-1")));

        MailPart[] parts = XmlTreeSearcher.findAll(received)[2];

        assertEquals(2, parts.length);
        assertEquals("\u65e5\u672c\u8a9e", BodyExtractor.getBodyTextDefault(parts[0], false));
        assertEquals("image/jpeg; name=a.jpg", parts[1].getHeader("Content-Type"));
        assertEquals("\u00ff\u00d8\u00ff\u00e0\u0000\u0010JFIF\u0000", body((MimePart) parts[1]));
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
