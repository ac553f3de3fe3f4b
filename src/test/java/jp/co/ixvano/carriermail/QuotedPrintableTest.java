package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class QuotedPrintableTest {

    @Test
    public void escapeSplitBetweenTwoReadsIsCounted() throws Exception {
        // "=3D" sits across the 32 KB read buffer's end: "=3" ends the first read, "D" begins the second
        byte[] text = new byte[32766 + 3 + 10];
        Arrays.fill(text, (byte) 'a');
        System.arraycopy("=3D".getBytes(StandardCharsets.US_ASCII), 0, text, 32766, 3);
        assertEquals(text.length - 2, QuotedPrintable.decodeStream(new ByteArrayInputStream(text), text.length));
    }
}
