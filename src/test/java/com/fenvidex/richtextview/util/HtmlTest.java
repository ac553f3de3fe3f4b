package com.fenvidex.richtextview.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;

import java.util.ArrayList;
import java.util.HashSet;

import jp.belsabex.android.mua.view.dependent.AnchorTextHandler;
import jp.belsabex.android.mua.view.dependent.Dependent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HtmlTest {

    /** The environment's values as the abstract class gives them. */
    private static final Dependent DEPENDENT = new Dependent() {
        public String decodeHtmlSpecialWords(String str) { return str; }
        public String encodeHtmlSpecialWords(String str) { return str; }
        public int getObjectIconResourceId() { return 0; }
        public int getLoadingImageResourceId() { return 0; }
        public int getBrokenImageResourceId() { return 0; }
        public void findAnchors(CharSequence str, int start, int len, AnchorTextHandler hnd, int searchIndex) {}
        public int getBGSoundIconResourceId() { return 0; }
        public int getBGImageIconResourceId() { return 0; }
        public String cutWhiteSpaceWords(String index, boolean lastopt) { return index; }
        public String makeContentId(String base, HashSet<String> table, int i, String[] ext, String[] result) { return base; }
        public String replaceSchemes(String str) { return str; }
        public String replaceSchemes(String str, int mode) { return str; }
    };

    private static <T> T only(Spanned text, Class<T> kind, String covered) {
        T[] spans = text.getSpans(0, text.length(), kind);
        assertEquals(kind.getSimpleName(), 1, spans.length);
        assertEquals(covered, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        return spans[0];
    }

    @Test
    public void decoMailBodyShowsColourSizeBlinkLinkAndRule() {
        Spanned text = Html.fromHtml("<html><body><div align=\"center\">Hi <font color=\"#ff0000\" size=\"5\">big"
                + " <blink>red</blink></font></div><hr><a href=\"http://example.com/\">link</a></body></html>", DEPENDENT);
        assertEquals("Hi big red\n\u2500\nlink", text.toString());
        assertEquals(0xffff0000, only(text, ForegroundColorSpan.class, "big red").getForegroundColor());
        assertEquals(1.3f, only(text, RelativeSizeSpan.class, "big red").getSizeChange(), 0.001f);
        only(text, HtmlParser.BlinkSpan.class, "red");
        only(text, AlignmentSpan.class, "Hi big red\n");
        only(text, HtmlParser.HorizontalRuleSpan.class, "\u2500");
        assertEquals("http://example.com/", only(text, URLSpan.class, "link").getURL());
    }

    @Test
    public void fontSizesFollowTheEnvironmentRates() {
        HtmlParser parser = new HtmlParser("", null, null, null, DEPENDENT);
        assertEquals(75, parser.fontSizeRate("1"));
        assertEquals(75, parser.fontSizeRate("2"));
        assertEquals(100, parser.fontSizeRate("3"));
        assertEquals(130, parser.fontSizeRate("4"));
        assertEquals(130, parser.fontSizeRate("+1"));
        assertEquals(75, parser.fontSizeRate("-1"));
        assertEquals(0, parser.fontSizeRate("big"));
    }

    @Test
    public void coloursByHexNameOrNothing() {
        assertEquals(0xff00ff00, HtmlParser.parseColor("00ff00", 1));
        assertEquals(0xff0000ff, HtmlParser.parseColor(" Blue ", 1));
        assertEquals(1, HtmlParser.parseColor("nocolour", 1));
        Spanned text = Html.fromHtml("<font color=\"nocolour\">a</font>", DEPENDENT);
        assertEquals(0, text.getSpans(0, text.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void whiteSpaceCollapsesOutsidePreAndHeadIsDropped() {
        Spanned text = Html.fromHtml("<head><title>t</title></head>  a \n  b<pre>x  y</pre>", DEPENDENT);
        assertEquals("a b\nx  y\n", text.toString());
    }

    @Test
    public void unknownTagsGoToTheTagHandler() {
        final ArrayList<String> seen = new ArrayList<String>();
        Html.fromHtml("<bgsound src=\"s.mid\">a<b>b</b>", null, new Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                seen.add((opening ? "+" : "-") + tag);
            }
        }, DEPENDENT);
        assertArrayEquals(new String[] { "+bgsound", "-bgsound" }, seen.toArray());
    }
}
