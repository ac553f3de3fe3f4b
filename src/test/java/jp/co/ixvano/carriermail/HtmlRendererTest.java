package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import org.ccil.cowan.tagsoup.Parser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HtmlRendererTest {

    /**
     * A mail's HTML (as the detail screen's PageLoader hands it on) becomes text with sized, bold and underlined runs.
     * HtmlRenderer.fromHtml stops first at the reader's schema property, whose name is a hidden string (TagSoup
     * refuses it); the parser is built here as fromHtml builds it, with TagSoup's own HTML schema.
     */
    @Test
    public void htmlBecomesStyledText() {
        Spanned text = new HtmlSpanParser(
                "<html><body><h2>Big</h2><p>a <b>bold</b> and <u>under</u> <a href=\"http://localhost/\">link</a></p></body></html>",
                null, null, new Parser(), null).build();
        String plain = text.toString();
        assertEquals("Big\na bold and under link", plain.trim());

        RelativeSizeSpan[] sized = text.getSpans(0, text.length(), RelativeSizeSpan.class);
        assertEquals(1, sized.length);
        assertEquals("Big", plain.substring(text.getSpanStart(sized[0]), text.getSpanEnd(sized[0])));
        assertEquals(true, sized[0].getSizeChange() > 1f);

        int bold = plain.indexOf("bold");
        StyleSpan[] styles = text.getSpans(bold, bold + 4, StyleSpan.class);
        assertEquals(1, styles.length);
        assertEquals(Typeface.BOLD, styles[0].getStyle());
        assertEquals(bold + 4, text.getSpanEnd(styles[0]));

        int under = plain.indexOf("under");
        UnderlineSpan[] lines = text.getSpans(0, text.length(), UnderlineSpan.class);
        assertEquals(1, lines.length);
        assertEquals(under, text.getSpanStart(lines[0]));
        assertEquals(under + 5, text.getSpanEnd(lines[0]));
    }
}
