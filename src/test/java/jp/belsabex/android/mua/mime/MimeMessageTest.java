package jp.belsabex.android.mua.mime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.belsabex.android.mua.Address;
import jp.belsabex.android.mua.Message;
import jp.belsabex.android.mua.Multipart;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MimeMessageTest {

    private static final String RECEIVED = "From: =?UTF-8?B?5bGx55Sw?= <taro@example.com>\r\n"
            + "To: \"Hanako, H\" <hanako@example.com>,\r\n Team: a@example.com, b@example.com;\r\n"
            + "Subject: =?ISO-2022-JP?B?GyRCMnE1RBsoQg==?=\r\n =?ISO-2022-JP?B?GyRCJE43bxsoQg==?=\r\n"
            + "Date: Wed, 16 Dec 2026 13:45:00 +0900 (JST)\r\n"
            + "MIME-Version: 1.0\r\n"
            + "Content-Type: multipart/mixed; boundary=\"XYZ\"\r\n"
            + "\r\n"
            + "preamble\r\n"
            + "--XYZ\r\n"
            + "Content-Type: text/plain; charset=Shift_JIS\r\n"
            + "Content-Transfer-Encoding: quoted-printable\r\n"
            + "\r\n"
            + "=82=B1=82=F1=82=C9=82=BF=82=CD=\r\n"
            + "\r\n"
            + "--XYZ\r\n"
            + "Content-Type: application/pdf\r\n"
            + "Content-Transfer-Encoding: base64\r\n"
            + "Content-Disposition: attachment;\r\n"
            + " filename*0*=UTF-8''%E8%B3; filename*1*=%87%E6%96%99.pdf\r\n"
            + "\r\n"
            + "AQID/w==\r\n"
            + "--XYZ--\r\n";

    @Test
    public void parsesAReceivedMultipartMessage() throws Exception {
        MimeMessage message = new MimeMessage(new ByteArrayInputStream(RECEIVED.getBytes("ISO-8859-1")));

        assertEquals("会議の件", message.getSubject());
        assertEquals("山田", message.getFrom()[0].getPersonal());
        assertEquals("taro@example.com", message.getFrom()[0].getAddress());
        assertArrayEquals(new String[] { "Team" }, message.getRecipientGroupNames(Message.RecipientType.TO));
        Address[] to = message.getTo();
        assertEquals(2, to.length);
        assertEquals("Hanako, H", to[0].getPersonal());
        assertTrue(to[1].isGroup());
        assertEquals("b@example.com", to[1].getGroup()[1].getAddress());
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2026-12-16 04:45", utc.format(message.getSentDate()));

        Multipart multipart = (Multipart) message.getContent();
        assertEquals(2, multipart.getCount());
        assertEquals("preamble", ((MimeMultipart) multipart).getPreamble());
        MimeBodyPart text = (MimeBodyPart) multipart.getBodyPart(0);
        assertEquals("こんにちは", ((TextContent) text.getContent()).getText());
        MimeBodyPart attachment = (MimeBodyPart) multipart.getBodyPart(1);
        assertEquals("資料.pdf", attachment.getFilename());
        InputStream in = attachment.getContent().getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            bytes.write(b);
        }
        assertArrayEquals(new byte[] { 1, 2, 3, (byte) 0xff }, bytes.toByteArray());

        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        MimeStoreUtil.storeMessage(message, stored);
        MimeMessage loaded = MimeStoreUtil.loadMessage(new ByteArrayInputStream(stored.toByteArray()));
        assertEquals("会議の件", loaded.getSubject());
        Multipart loadedParts = (Multipart) loaded.getContent();
        assertEquals("こんにちは", ((TextContent) loadedParts.getBodyPart(0).getContent()).getText());
        assertEquals("資料.pdf", loadedParts.getBodyPart(1).getFilename());
    }

    /** A header field whose value is empty stays through a store and load, also as the last field. */
    @Test
    public void aStoredMessageKeepsItsEmptyLastHeader() throws Exception {
        MimeMessage message = new MimeMessage(new ByteArrayInputStream(
                "Subject: hi\r\nX-Note:\r\n\r\nbody\r\n".getBytes("ISO-8859-1")));

        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        MimeStoreUtil.storeMessage(message, stored);
        MimeMessage loaded = MimeStoreUtil.loadMessage(new ByteArrayInputStream(stored.toByteArray()));
        assertArrayEquals(new String[] { "" }, loaded.getHeader("X-Note"));
    }
}
