package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;

import com.fenvidex.emblend.view.HtmlCompose;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmsBodyTrimmerTest {

    /**
     * The deco-mail editor's limit (HtmlCompose's layout): a text over the carrier's byte limit is cut to it, counted
     * in the charsets the editor's TextRun2 holds (the carrier rules' charsets, as HtmlCompose makes it).
     */
    @Test
    public void textOverTheByteLimitIsCutToIt() throws Exception {
        assertEquals("abcdefghij", trimmed(new int[] {10}, "abcdefghijklmnopqrstuvwxyz"));
    }

    /** A text over the carrier's line limit loses its last lines down to the limit. */
    @Test
    public void textOverTheLineLimitIsCutToIt() throws Exception {
        assertEquals("a\nb\nc", trimmed(new int[] {-1, -1, -1, -1, -1, -1, -1, 3}, "a\nb\nc\nd\ne"));
    }

    /** The text as the editor's limit cut (trimLines) leaves it, under the carrier rules with these limits. */
    private static String trimmed(int[] thresholds, String text) throws Exception {
        HtmlCompose compose = new HtmlCompose(RuntimeEnvironment.getApplication());
        MailSettings4 settings = MailSettings4.copy(MailSettings4.getInstance());
        settings.setThresholds(thresholds);
        ClipboardFilter rules = settings.getConfig();
        TextRun2 editor = new TextRun2(settings, compose, rules.getPrimaryCharset(), rules.getSecondaryCharset());
        SpannableStringBuilder body = new SpannableStringBuilder(text);
        RichTextChain chain = SpanMarkerUtil.fromEditable(compose, body, 0, body.length(), false);
        SmsBodyTrimmer.trimLines(body, chain, editor, compose);
        return body.toString();
    }

    /**
     * Before a deco-mail with attachments is cut to the byte limits, the pictures in its text whose files are not in the
     * editor's file cache are taken out, wherever they stand; a cached one stays.
     */
    @Test
    public void picturesMissingFromTheCacheAreTakenOut() throws Exception {
        HtmlCompose compose = new HtmlCompose(RuntimeEnvironment.getApplication());
        MailSettings4 settings = MailSettings4.copy(MailSettings4.getInstance());
        settings.setThresholds(new int[] {-1});
        ClipboardFilter rules = settings.getConfig();
        TextRun2 editor = new TextRun2(settings, compose, rules.getPrimaryCharset(), rules.getSecondaryCharset());
        FileCache2 cache = new FileCache2(RuntimeEnvironment.getApplication(), 9);
        cache.initCacheDir();
        cache.saveStream(new ByteArrayInputStream(DecoFileReaderTest.twoFrameGif(true)), "kept.gif");
        SpannableStringBuilder body = new SpannableStringBuilder("a\uFFFCb\uFFFCc\uFFFC");
        String[] pictures = { "gone.gif", "kept.gif", "lost.gif" };
        for (int i = 0; i < 3; i++) {
            body.setSpan(new ImageSpan(new ColorDrawable(), pictures[i]), 2 * i + 1, 2 * i + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        RichTextChain chain = SpanMarkerUtil.fromEditable(compose, body, 0, body.length(), false);

        SmsBodyTrimmer.trimText(body, chain, null, new String[][] { {} }, editor, null, cache, compose, true, false);

        assertEquals("ab\uFFFCc", body.toString());
    }

    /** A one-line deco-mail's HTML size as the editor counts it against the limits, and the length of its HTML. */
    private static int[] htmlSizes(boolean centred) throws Exception {
        HtmlCompose compose = new HtmlCompose(RuntimeEnvironment.getApplication());
        MailSettings4 settings = MailSettings4.copy(MailSettings4.getInstance());
        ClipboardFilter rules = settings.getConfig();
        TextRun2 editor = new TextRun2(settings, compose, rules.getPrimaryCharset(), rules.getSecondaryCharset());
        SpannableStringBuilder body = new SpannableStringBuilder("abc");
        if (centred) {
            body.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, 3, Spanned.SPAN_PARAGRAPH);
        }
        RichTextChain chain = SpanMarkerUtil.fromEditable(compose, body, 0, body.length(), false);
        LayoutCursor counted = new LayoutCursor();
        editor.measure(body, chain, null, counted, true, false);
        StringBuilder html = new StringBuilder();
        chain.render(new MailTextBuilder(html, body, settings, rules), body, settings, rules);
        return new int[] { counted.midLength, html.length() };
    }

    /**
     * The HTML size that the editor checks against the carrier's limits counts each line's own tag as the markup
     * writes it: a centred line's longer tag counts for as much more as it writes.
     */
    @Test
    public void aCentredLineCountsItsLongerTag() throws Exception {
        int[] plain = htmlSizes(false);
        int[] centred = htmlSizes(true);
        assertEquals(centred[1] - plain[1], centred[0] - plain[0]);
    }
}
