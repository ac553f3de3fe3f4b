package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DecoFileReaderTest {

    /** A 1x1 GIF of two frames, each shown for 10 ms; a deco picture also carries the HTMLEMJI1.0 block. */
    static byte[] twoFrameGif(boolean deco) {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        int[] header = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0xff, 0xff, 0xff, 0, 0, 0 };
        int[] frame = { 0x21, 0xf9, 4, 0, 1, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0 };
        int[] decoBlock = { 0x21, 0xff, 11, 'H', 'T', 'M', 'L', 'E', 'M', 'J', 'I', '1', '.', '0', 3, 1, 0, 0, 0 };
        for (int b : header) gif.write(b);
        if (deco) for (int b : decoBlock) gif.write(b);
        for (int i = 0; i < 2; i++) for (int b : frame) gif.write(b);
        gif.write(0x3b);
        return gif.toByteArray();
    }

    private static int statusOf(byte[] data) {
        return DecoFileReader.parseGif(new ByteArrayInputStream(data), true).status;
    }

    @Test
    public void twoFrameDecoPictureIsReadToItsEnd() {
        assertEquals(DecoFileReader.STATUS_VALID, statusOf(twoFrameGif(true)));
    }

    @Test
    public void plainGifCutOffGifAndOtherFilesAreInvalid() {
        assertEquals(DecoFileReader.STATUS_INVALID, statusOf(twoFrameGif(false)));
        byte[] gif = twoFrameGif(true);
        assertEquals(DecoFileReader.STATUS_INVALID, statusOf(Arrays.copyOf(gif, gif.length - 10)));
        gif[4] = '7';
        assertEquals(DecoFileReader.STATUS_INVALID, statusOf(gif));
        assertEquals(DecoFileReader.STATUS_INVALID, statusOf("not a picture".getBytes()));
    }
}
