/*
 * Converts an HTML string into Spanned text. Each call makes a TagSoup Parser, gives it one
 * HTMLSchema shared by all calls, and hands it to HtmlSpanParser along with an optional image
 * getter, tag handler and text filter. The class also exposes a table of precomputed String hash
 * codes.
 */
package jp.co.ixvano.carriermail;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public final class HtmlRenderer {
    private static final String TAG = HtmlRenderer.class.getSimpleName();
    private static final boolean DEBUG_FLAG = false;

    /**
     * Each constant is a String.hashCode computed once when the class loads, so callers can
     * compare ints rather than strings.
     */
    public static final int TAG_HASH_1 = StringDecoder.lastIndexOf(945, "").hashCode();

    public static final int TAG_HASH_2 = StringDecoder.lastIndexOf(4, "").hashCode();

    public static final int TAG_HASH_3 = StringResolver.valueOf("", 3).hashCode();

    public static final int TAG_HASH_4 = StringResolver.valueOf("", -56).hashCode();

    public static final int TAG_HASH_5 = StringResolver.valueOf("", 989).hashCode();

    public static final int TAG_HASH_6 = "".hashCode();

    public static final int TAG_HASH_7 = StringDecoder.lastIndexOf(-35, "").hashCode();

    public static final int TAG_HASH_8 = StringDecoder.lastIndexOf(177, "").hashCode();

    public static final int TAG_HASH_9 = "".hashCode();

    public static final int TAG_HASH_10 = StringDecoder.lastIndexOf(3, "").hashCode();

    public static final int TAG_HASH_11 = StringDecoder.lastIndexOf(4, "").hashCode();

    public static final int TAG_HASH_12 = StringResolver.valueOf("", 5).hashCode();

    public static final int TAG_HASH_13 = StringDecoder.lastIndexOf(113, "").hashCode();

    public static final int TAG_HASH_14 = StringDecoder.lastIndexOf(5, "").hashCode();

    public static final int TAG_HASH_15 = StringDecoder.lastIndexOf(3, "").hashCode();

    public static final int TAG_HASH_16 = "".hashCode();

    public static final int TAG_HASH_17 = "".hashCode();

    public static final int TAG_HASH_18 = "".hashCode();

    public static final int TAG_HASH_19 = StringResolver.valueOf("", 55).hashCode();

    public static final int TAG_HASH_20 = StringDecoder.lastIndexOf(441, "").hashCode();

    public static final int TAG_HASH_21 = StringDecoder.lastIndexOf(114, "").hashCode();

    public static final int TAG_HASH_22 = StringDecoder.lastIndexOf(23, "").hashCode();

    public static final int TAG_HASH_23 = StringResolver.valueOf("", 22).hashCode();

    public static final int TAG_HASH_24 = StringResolver.valueOf("", 4).hashCode();

    public static final int TAG_HASH_25 = StringDecoder.lastIndexOf(88, "").hashCode();

    public static final int TAG_HASH_26 = StringResolver.valueOf("", 493).hashCode();

    public static final int TAG_HASH_27 = StringResolver.valueOf("", 819).hashCode();

    public static final int TAG_HASH_28 = StringResolver.valueOf("", 6).hashCode();

    public static final int TAG_HASH_29 = StringResolver.valueOf("", 68).hashCode();

    public static final int TAG_HASH_30 = StringResolver.valueOf("", 119).hashCode();

    public static final int TAG_HASH_31 = StringDecoder.lastIndexOf(-38, "").hashCode();

    public static final int TAG_HASH_32 = StringResolver.valueOf("", 261).hashCode();

    public static final int TAG_HASH_33 = StringDecoder.lastIndexOf(3, "").hashCode();

    public static final int TAG_HASH_34 = StringResolver.valueOf("", 4).hashCode();

    public static final int TAG_HASH_35 = StringResolver.valueOf("", -72).hashCode();

    public static final int TAG_HASH_36 = StringDecoder.lastIndexOf(575, "").hashCode();

    public static final int TAG_HASH_37 = StringDecoder.lastIndexOf(6, "").hashCode();

    /**
     * Callback that supplies a Drawable for a key and tag at a requested width and height, and
     * maps a key to a source string.
     */
    public static interface ImageGetter {
        public Drawable fetchDrawable(String aKey, String aTag, int aWidth, int aHeight);
        public String resolveSource(String aKey);
    }

    /**
     * Callback given a tag name, whether it opens or closes, the Editable being built and the
     * XMLReader.
     */
    public static interface TagHandler {
        public void handleTag(boolean aOpen, String aTag, Editable aOutput, XMLReader aReader);
    }

    /**
     * Parses with no image getter or tag handler; returns null if parsing throws
     * TagParseException.
     */
    public static Spanned fromHtml(final String source, ClipboardFilter textTransform) {
        Spanned ret = null;
        try {
            ret = fromHtmlWithHandlers(source, null, null, textTransform);
        } catch (TagParseException e) {
        }
        return ret;
    }

    public static Spanned fromHtmlWithHandlers(final String source, final ImageGetter imageGetter,
            final TagHandler tagHandler, ClipboardFilter textTransform) {
        // A fresh Parser per call keeps parse state apart between calls, while the schema object
        // is reused.
        Parser safeReader = new Parser();
        final HTMLSchema factory = ReaderHolder.getReader();
        try {
            safeReader.setProperty(StringDecoder.lastIndexOf(-9, ""), factory);
        } catch (SAXNotRecognizedException e) {
            // Failure to set the schema property is rethrown unchecked, since parsing cannot go on
            // without it.
            throw new RuntimeException(e);
        } catch (SAXNotSupportedException e) {
            throw new RuntimeException(e);
        }
        HtmlSpanParser parser = new HtmlSpanParser(source, imageGetter, tagHandler, safeReader, textTransform);
        return parser.build();
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private HtmlRenderer() {
    }

    /**
     * Holder idiom: the JVM builds the HTMLSchema once, on the first getReader call, and class
     * initialisation makes that thread-safe.
     */
    private static class ReaderHolder {
        private static final HTMLSchema reader;
        static {
            reader = new HTMLSchema();
        }
        public static HTMLSchema getReader() {
            return reader;
        }
    }
}
