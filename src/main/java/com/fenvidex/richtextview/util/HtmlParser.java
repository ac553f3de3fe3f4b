package com.fenvidex.richtextview.util;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.style.UpdateAppearance;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import jp.belsabex.android.mua.view.dependent.Dependent;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns deco-mail HTML into styled text for {@link Html#fromHtml}: TagSoup reports the elements,
 * and each one that the deco-mail vocabulary knows becomes a span over the text it holds. Font
 * sizes follow the environment's rates in {@link Dependent}; tags it does not know go to the
 * caller's {@link Html.TagHandler}.
 */
class HtmlParser extends DefaultHandler {

    /**
     * Marks blinking text ({@code <blink>}); a view that animates it turns {@link #visible} on and
     * off and redraws.
     */
    public static class BlinkSpan extends CharacterStyle implements UpdateAppearance {
        public boolean visible = true;

        @Override
        public void updateDrawState(TextPaint tp) {
            if (!visible) {
                tp.setAlpha(0);
            }
        }
    }

    /**
     * Marks moving text ({@code <marquee>}): scrolling, or swinging back and forth when the
     * behavior is "alternate".
     */
    public static class MarqueeSpan extends CharacterStyle implements UpdateAppearance {
        public final boolean swing;
        public final String direction;
        public float offset;

        public MarqueeSpan(boolean swing, String direction) {
            this.swing = swing;
            this.direction = direction;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
        }
    }

    /** Marks the one-character line that a {@code <hr>} stands for. */
    public static class HorizontalRuleSpan extends CharacterStyle {
        public final int color;

        public HorizontalRuleSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
        }
    }

    /** An element open in the output: where its text begins and the spans to set on its end. */
    private static class Open {
        final int hash;
        final int start;
        final Object[] spans;

        Open(int hash, int start, Object[] spans) {
            this.hash = hash;
            this.start = start;
            this.spans = spans;
        }
    }

    private static final char HR_CHAR = '\u2500';

    private final String source;
    private final Html.ImageGetter imageGetter;
    private final Html.TagHandler tagHandler;
    private final Parser parser;
    private final Dependent dependent;
    private final SpannableStringBuilder output = new SpannableStringBuilder();
    private final ArrayList<Open> openElements = new ArrayList<Open>();
    private int preDepth = 0;
    private int headDepth = 0;

    HtmlParser(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler, Parser parser,
            Dependent dependent) {
        this.source = source;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.parser = parser;
        this.dependent = dependent;
    }

    Spanned parse() {
        parser.setContentHandler(this);
        try {
            parser.parse(new InputSource(new StringReader(source == null ? "" : source)));
        } catch (IOException e) {
            // A StringReader does not fail.
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
        return output;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = localName.toLowerCase(Locale.US);
        int hash = tag.hashCode();
        Object[] spans = null;
        if (hash == Html.HASH_BR) {
            output.append('\n');
        } else if (hash == Html.HASH_P || hash == Html.HASH_DIV) {
            startBlock();
            spans = alignment(attributes.getValue("align"));
        } else if (hash == Html.HASH_HR) {
            startBlock();
            int start = output.length();
            output.append(HR_CHAR);
            output.setSpan(new HorizontalRuleSpan(parseColor(attributes.getValue("color"), 0xff808080)),
                    start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.append('\n');
        } else if (hash == Html.HASH_FONT) {
            spans = fontSpans(attributes);
        } else if (hash == Html.HASH_BLINK) {
            spans = new Object[] { new BlinkSpan() };
        } else if (hash == Html.HASH_MARQUEE) {
            startBlock();
            String behavior = attributes.getValue("behavior");
            spans = new Object[] { new MarqueeSpan("alternate".equalsIgnoreCase(behavior),
                    attributes.getValue("direction")) };
        } else if (hash == Html.HASH_BOLD || hash == Html.HASH_STRONG) {
            spans = new Object[] { new StyleSpan(Typeface.BOLD) };
        } else if (hash == Html.HASH_ITALIC || hash == Html.HASH_EM || hash == Html.HASH_CITE
                || hash == Html.HASH_DFN) {
            spans = new Object[] { new StyleSpan(Typeface.ITALIC) };
        } else if (hash == "u".hashCode()) {
            spans = new Object[] { new UnderlineSpan() };
        } else if (hash == Html.HASH_BIG) {
            spans = new Object[] { new RelativeSizeSpan(rate(dependent.FONTSIZE_RATE_LARGE)) };
        } else if (hash == Html.HASH_SMALL) {
            spans = new Object[] { new RelativeSizeSpan(rate(dependent.FONTSIZE_RATE_SMALL)) };
        } else if (hash == Html.HASH_SUP) {
            spans = new Object[] { new SuperscriptSpan() };
        } else if (hash == Html.HASH_SUB) {
            spans = new Object[] { new SubscriptSpan() };
        } else if (hash == Html.HASH_TT) {
            spans = new Object[] { new TypefaceSpan("monospace") };
        } else if (hash == Html.HASH_PRE) {
            startBlock();
            preDepth++;
            spans = new Object[] { new TypefaceSpan("monospace") };
        } else if (hash == Html.HASH_BLOCKQUOTE) {
            startBlock();
            spans = new Object[] { new QuoteSpan() };
        } else if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            startBlock();
            spans = new Object[] { new RelativeSizeSpan(rate(headingRate(tag.charAt(1) - '0'))),
                    new StyleSpan(Typeface.BOLD) };
        } else if (hash == Html.HASH_ANCHOR) {
            String href = attributes.getValue("href");
            if (href != null) {
                spans = new Object[] { new URLSpan(href) };
            }
        } else if (hash == Html.HASH_IMG) {
            image(attributes);
        } else if (hash == Html.HASH_HEAD) {
            headDepth++;
        } else if (hash == Html.HASH_HTML || hash == Html.HASH_BODY || hash == "span".hashCode()) {
            // containers: their text is kept as it is
        } else if (tagHandler != null) {
            tagHandler.handleTag(true, tag, output, parser);
        }
        openElements.add(new Open(hash, output.length(), spans));
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.toLowerCase(Locale.US);
        int hash = tag.hashCode();
        Open open = null;
        for (int i = openElements.size() - 1; i >= 0; i--) {
            if (openElements.get(i).hash == hash) {
                open = openElements.remove(i);
                break;
            }
        }
        if (open != null && open.spans != null) {
            int end = output.length();
            if (end > open.start) {
                for (Object span : open.spans) {
                    if ((span instanceof AlignmentSpan || span instanceof QuoteSpan) && output.charAt(end - 1) != '\n') {
                        // paragraph spans cover whole lines
                        output.append('\n');
                        end++;
                    }
                    output.setSpan(span, open.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        if (hash == Html.HASH_P || hash == Html.HASH_DIV || hash == Html.HASH_MARQUEE
                || hash == Html.HASH_BLOCKQUOTE
                || (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6')) {
            startBlock();
        } else if (hash == Html.HASH_PRE) {
            preDepth--;
            startBlock();
        } else if (hash == Html.HASH_HEAD) {
            headDepth--;
        } else if (open != null && open.spans == null && tagHandler != null && hash != Html.HASH_BR
                && hash != Html.HASH_HR && hash != Html.HASH_FONT && hash != Html.HASH_ANCHOR
                && hash != Html.HASH_IMG && hash != Html.HASH_HTML && hash != Html.HASH_BODY
                && hash != "span".hashCode()) {
            tagHandler.handleTag(false, tag, output, parser);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (headDepth > 0) {
            return;
        }
        if (preDepth > 0) {
            output.append(new String(ch, start, length));
            return;
        }
        // Runs of white space become one blank; none is kept at the start of a line.
        StringBuilder sb = new StringBuilder(length);
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                int len = sb.length();
                char prev = len > 0 ? sb.charAt(len - 1)
                        : (output.length() > 0 ? output.charAt(output.length() - 1) : '\n');
                if (prev != ' ' && prev != '\n') {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }
        output.append(sb);
    }

    /** Begins a new line unless the output is empty or already at one. */
    private void startBlock() {
        int len = output.length();
        if (len > 0 && output.charAt(len - 1) != '\n') {
            output.append('\n');
        }
    }

    private static Object[] alignment(String align) {
        if (align == null) {
            return null;
        }
        Layout.Alignment alignment;
        if (align.equalsIgnoreCase("center")) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (align.equalsIgnoreCase("right")) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (align.equalsIgnoreCase("left")) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else {
            return null;
        }
        return new Object[] { new AlignmentSpan.Standard(alignment) };
    }

    private Object[] fontSpans(Attributes attributes) {
        ArrayList<Object> spans = new ArrayList<Object>(2);
        String color = attributes.getValue("color");
        if (color != null) {
            int value = parseColor(color, 0);
            if (value != 0) {
                spans.add(new ForegroundColorSpan(value));
            }
        }
        String size = attributes.getValue("size");
        if (size != null) {
            int rate = fontSizeRate(size.trim());
            if (rate > 0) {
                spans.add(new RelativeSizeSpan(rate(rate)));
            }
        }
        return spans.isEmpty() ? null : spans.toArray();
    }

    /**
     * The rate in percent for a {@code <font size>}: 1 to 7, or +n / -n from the medium size. A size
     * up to the small one is small, from the large one up is large; the rest is medium.
     */
    int fontSizeRate(String size) {
        int value;
        try {
            if (size.startsWith("+")) {
                value = dependent.FONTTAG_SIZE_MEDIUM + Integer.parseInt(size.substring(1));
            } else if (size.startsWith("-")) {
                value = dependent.FONTTAG_SIZE_MEDIUM - Integer.parseInt(size.substring(1));
            } else {
                value = Integer.parseInt(size);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        if (value <= dependent.FONTTAG_SIZE_SMALL) {
            return dependent.FONTSIZE_RATE_SMALL;
        } else if (value >= dependent.FONTTAG_SIZE_LARGE) {
            return dependent.FONTSIZE_RATE_LARGE;
        }
        return dependent.FONTSIZE_RATE_MEDIUM;
    }

    private int headingRate(int level) {
        switch (level) {
            case 1:
                return dependent.FONTSIZE_RATE_H1;
            case 2:
                return dependent.FONTSIZE_RATE_H2;
            case 3:
                return dependent.FONTSIZE_RATE_LARGE;
            case 4:
                return dependent.FONTSIZE_RATE_MEDIUM;
            case 5:
                return dependent.FONTSIZE_RATE_SMALL;
            default:
                return dependent.FONTSIZE_RATE_H6;
        }
    }

    private static float rate(int percent) {
        return percent / 100.0f;
    }

    /** A colour given as #rrggbb, rrggbb or a colour name; {@code fallback} when it is neither. */
    static int parseColor(String color, int fallback) {
        if (color == null) {
            return fallback;
        }
        String c = color.trim();
        try {
            if (c.length() == 6 && c.matches("[0-9a-fA-F]{6}")) {
                return 0xff000000 | Integer.parseInt(c, 16);
            }
            return android.graphics.Color.parseColor(c.toLowerCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * An inline image from the image getter, sized by its width and height attributes (a percentage
     * goes to the getter as a negative number); an object replacement character stands for it.
     */
    private void image(Attributes attributes) {
        String src = attributes.getValue("src");
        if (src == null || imageGetter == null) {
            return;
        }
        Drawable drawable = imageGetter.getDrawable(src, imageGetter.getContentType(src),
                dimension(attributes.getValue("width")), dimension(attributes.getValue("height")));
        if (drawable == null) {
            return;
        }
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        int start = output.length();
        output.append('\uFFFC');
        output.setSpan(new ImageSpan(drawable, src), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static int dimension(String value) {
        if (value == null) {
            return 0;
        }
        String v = value.trim();
        boolean percent = v.endsWith("%");
        if (percent) {
            v = v.substring(0, v.length() - 1).trim();
        } else if (v.endsWith("px")) {
            v = v.substring(0, v.length() - 2).trim();
        }
        try {
            int n = Integer.parseInt(v);
            return percent ? -n : n;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
