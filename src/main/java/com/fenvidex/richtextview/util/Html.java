/*
 * Turns HTML strings into Spanned styled text. Each call configures a new TagSoup Parser with one
 * shared HTMLSchema, then passes the source, the optional image and tag callbacks, the parser and
 * the Dependent to HtmlParser, and returns what its parse() produces. The class also exposes the
 * hash codes of lowercase tag names as int constants.
 */
package com.fenvidex.richtextview.util;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;

import jp.belsabex.android.mua.view.dependent.Dependent;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * This class processes HTML strings into styled text.
 */
public final class Html {

    private static final String className = Html.class.getSimpleName();

    /**
     * The private constructor prevents instances, so the class is used only through its static
     * members.
     */
    private Html() { }

    /**
     * Retrieves images for HTML &lt;img&gt; tags.
     */
    public static interface ImageGetter {
        public Drawable getDrawable(String source, String baseUriStr, int textSize, int color);
        public String getContentType(String source);
    }

    /**
     * Callback for HTML tags met while parsing.
     */
    public static interface TagHandler {
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader);
    }

    /**
     * Lazy initialization holder for the HTML schema.
     */
    private static class SchemaHolder {
        /**
         * The JVM initializes this nested class only when schema is first read, on the first
         * fromHtml call. Class initialization runs once, so every parse after that reuses this one
         * HTMLSchema.
         */
        private static final HTMLSchema schema = new HTMLSchema();
    }

    /**
     * Returns styled text from the provided HTML string, parsed with TagSoup.
     */
    public static Spanned fromHtml(String source, Dependent dependent) {
        // Delegates with null image getter and tag handler, so HtmlParser receives no callbacks
        // for images or tags.
        return fromHtml(source, null, null, dependent);
    }

    /**
     * Returns styled text from the provided HTML string, using the given
     * image getter and tag handler.
     */
    public static Spanned fromHtml(String source, ImageGetter imageGetter, TagHandler tagHandler, Dependent dependent) {
        // Each call gets its own Parser, so parser state is not shared between calls; only the
        // schema is shared.
        Parser parser = new Parser();
        try {
            // Both SAX exceptions are checked exceptions. They are rethrown wrapped in
            // RuntimeException, so callers of fromHtml need not handle SAX types.
            parser.setProperty(Parser.schemaProperty, SchemaHolder.schema);
        } catch (SAXNotRecognizedException e) {
            // Should not happen.
            throw new RuntimeException(e);
        } catch (SAXNotSupportedException e) {
            // Should not happen.
            throw new RuntimeException(e);
        }

        // HtmlParser takes the source, both callbacks, the configured parser and the Dependent;
        // its parse() result is returned unchanged.
        HtmlParser htmlParser = new HtmlParser(source, imageGetter, tagHandler, parser, dependent);
        Spanned spanned = htmlParser.parse();
        return spanned;
    }

    /**
     * String.hashCode is fixed by the Java spec, so these values are the same on every run; for
     * example "a" gives 97 and "br" gives 98*31+114 = 3152. Keys are lowercase, so a tag name must
     * be lowercased before its hash is compared. Different strings can share a hash, so a matching
     * int alone does not prove the name.
     */
    public static final int HASH_HTML = "html".hashCode();
    public static final int HASH_HEAD = "head".hashCode();
    public static final int HASH_META = "meta".hashCode();
    public static final int HASH_BODY = "body".hashCode();
    public static final int HASH_BGSOUND = "bgsound".hashCode();
    public static final int HASH_ANCHOR= "a".hashCode();
    public static final int HASH_DIV = "div".hashCode();
    public static final int HASH_MARQUEE = "marquee".hashCode();
    public static final int HASH_P = "p".hashCode();
    public static final int HASH_BR = "br".hashCode();
    public static final int HASH_HR = "hr".hashCode();
    public static final int HASH_IMG = "img".hashCode();
    public static final int HASH_OBJECT = "object".hashCode();
    public static final int HASH_FONT = "font".hashCode();
    public static final int HASH_BLINK = "blink".hashCode();
    public static final int HASH_BOLD = "b".hashCode();
    public static final int HASH_ITALIC = "i".hashCode();
    public static final int HASH_H1 = "h1".hashCode();
    public static final int HASH_H2 = "h2".hashCode();
    public static final int HASH_H3 = "h3".hashCode();
    public static final int HASH_H4 = "h4".hashCode();
    public static final int HASH_H5 = "h5".hashCode();
    public static final int HASH_H6 = "h6".hashCode();

    public static final int HASH_PRE = "pre".hashCode();
    public static final int HASH_EM = "em".hashCode();
    public static final int HASH_STRONG = "strong".hashCode();
    public static final int HASH_CITE = "cite".hashCode();
    public static final int HASH_DFN = "dfn".hashCode();
    public static final int HASH_TT = "tt".hashCode();
    public static final int HASH_BIG = "big".hashCode();
    public static final int HASH_SMALL = "small".hashCode();
    public static final int HASH_SUP = "sup".hashCode();
    public static final int HASH_SUB = "sub".hashCode();
    public static final int HASH_BLOCKQUOTE = "blockquote".hashCode();
}
