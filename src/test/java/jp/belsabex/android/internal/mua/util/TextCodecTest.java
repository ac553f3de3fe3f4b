package jp.belsabex.android.internal.mua.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.UnsupportedEncodingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextCodecTest {

    @Test
    public void jisFlagKeepsTheWaveDashInIso2022Jp() throws Exception {
        String text = "\u3042\uFF5E\u3044";
        byte[] jis = TextCodec.encode(text, "ISO-2022-JP", true);
        assertEquals("\u3042\u301C\u3044", TextCodec.decode(jis, 0, jis.length, "ISO-2022-JP"));
        byte[] plain = TextCodec.encode(text, "ISO-2022-JP");
        assertFalse(TextCodec.decode(plain, 0, plain.length, "ISO-2022-JP").contains("\u301C"));
    }

    @Test(expected = UnsupportedEncodingException.class)
    public void unknownCharsetFailsSoTheCallerFallsBack() throws Exception {
        TextCodec.decode(new byte[] {0x41}, 0, 1, "X-NO-SUCH-CHARSET");
    }
}
