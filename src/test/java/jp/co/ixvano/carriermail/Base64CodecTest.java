package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Base64CodecTest {

    private static byte[] data() {
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        return data;
    }

    @Test
    public void streamedWritesEncodeInMimeLinesAndDecodeBack() throws Exception {
        byte[] data = data();
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        Base64OutputStream2 out = new Base64OutputStream2(encoded);
        out.write(data, 0, 5);
        out.write(data[5]);
        out.write(data, 6, data.length - 6);
        out.close();
        String expected = Base64.getMimeEncoder().encodeToString(data);
        assertEquals(expected, encoded.toString("US-ASCII"));

        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        Base64OutputStream2 in = new Base64OutputStream2(decoded, false);
        byte[] text = expected.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < text.length; i += 7) in.write(text, i, Math.min(7, text.length - i));
        in.close();
        assertArrayEquals(data, decoded.toByteArray());
        // the whole-array form that MailTextUtils uses
        assertEquals("件名", MailTextUtils.decode(MailTextUtils.encode("件名")));
    }
}
