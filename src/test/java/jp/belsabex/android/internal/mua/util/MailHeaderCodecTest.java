package jp.belsabex.android.internal.mua.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailHeaderCodecTest {

    @Test
    public void foldsLongLinesAtBlanksAndUnfoldsBack() {
        StringBuilder sb = new StringBuilder("X-Long: ");
        for (int i = 0; i < 30; i++) {
            sb.append("word").append(i).append(' ');
        }
        String line = sb.toString().trim();
        String folded = MailHeaderCodec.foldHeaderLine(line, "X-Long:".length());
        for (String l : folded.split("\r\n")) {
            assertTrue(l, l.length() <= 76);
        }
        assertEquals(line, MailHeaderCodec.unfold(folded));
    }

    @Test
    public void encodesEachWordWholeInItsCharset() {
        String subject = "長い件名を折り返すかどうかを確かめるために、もっと長くしてみましょう。ISO-2022-JPです";
        String encoded = MailHeaderCodec.encodeField(subject, "Subject: ".length(), "ISO-2022-JP",
                MailHeaderCodec.HeaderKind.ONEPHRASE, 75);
        StringBuilder eachDecoded = new StringBuilder();
        Matcher m = Pattern.compile("=\\?[^?]+\\?B\\?[^?]*\\?=").matcher(encoded);
        while (m.find()) {
            assertTrue(m.group(), m.group().length() <= 75);
            eachDecoded.append(MailHeaderCodec.decodeWords(m.group()));
        }
        assertEquals(subject, eachDecoded.toString());
        assertEquals(subject, MailHeaderCodec.decode(encoded));
        assertEquals("plain text", MailHeaderCodec.encodeField("plain text", 0, "UTF-8",
                MailHeaderCodec.HeaderKind.PRIMITIVE, 75));
    }

    @Test
    public void decodesEncodedWordEdgeCases() {
        // the blank between two encoded words goes, the one before plain text stays
        assertEquals("会議の件 (再)", MailHeaderCodec.decodeWords(
                "=?ISO-2022-JP?B?GyRCMnE1RBsoQg==?= =?ISO-2022-JP?B?GyRCJE43bxsoQg==?= (再)"));
        // a UTF-8 character split between two words stays whole
        assertEquals("あ", MailHeaderCodec.decodeWords("=?UTF-8?B?44E=?= =?UTF-8?B?gg==?="));
        // Q encoding: '_' is a blank, =XX a byte; lower case names work
        assertEquals("a b=c", MailHeaderCodec.decodeWords("=?us-ascii?q?a_b=3Dc?="));
        // a charset that Java lacks leaves the word as it is
        assertEquals("=?x-unknown?B?QUJD?=", MailHeaderCodec.decodeWords("=?x-unknown?B?QUJD?="));
        assertNull(MailHeaderCodec.decode(null));
    }

    @Test
    public void readsParametersAndDates() {
        String type = "text/plain; charset=\"ISO-2022-JP\"; name=\"=?UTF-8?B?5bGx55Sw?=.txt\"";
        assertEquals("text/plain", MailHeaderCodec.getParameter(type, null));
        assertEquals("ISO-2022-JP", MailHeaderCodec.getParameter(type, "CHARSET"));
        assertEquals("山田.txt", MailHeaderCodec.getParameter(type, "name"));
        assertEquals("資料.pdf", MailHeaderCodec.getFilename("attachment; filename*=UTF-8''%E8%B3%87%E6%96%99.pdf"));
        assertNull(MailHeaderCodec.getParameter(type, "boundary"));
        assertEquals(1797396300000L, MailHeaderCodec.parseDate("Wed, 16 Dec 2026 04:45:00 +0000 (UTC)").getTime());
        // a two-digit year without the day of the week (RFC 2822 4.3)
        assertEquals(1797396300000L, MailHeaderCodec.parseDate("16 Dec 26 13:45:00 +0900").getTime());
        assertNull(MailHeaderCodec.parseDate("not a date"));
    }
}
