package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import com.fenvidex.emblend.view.HtmlCompose;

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
        MailSettings4.getInstance().setConnectionFactory(new DefaultConnectionFactory());
        HtmlCompose compose = new HtmlCompose(RuntimeEnvironment.getApplication());
        MailSettings4 settings = MailSettings4.copy(MailSettings4.getInstance());
        settings.setThresholds(new int[] {10});
        ClipboardFilter rules = settings.getConfig();
        TextRun2 editor = new TextRun2(settings, compose, rules.getPrimaryCharset(), rules.getSecondaryCharset());
        SpannableStringBuilder body = new SpannableStringBuilder("abcdefghijklmnopqrstuvwxyz");
        RichTextChain chain = SpanMarkerUtil.fromEditable(compose, body, 0, body.length(), false);

        SmsBodyTrimmer.trimLines(body, chain, editor, compose);

        assertEquals("abcdefghij", body.toString());
    }
}
