package jp.co.ixvano.carriermail;

/**
 * The tags that the deco-mail editor's SAX reader (HtmlCompose.SaxContentHandler) tells apart, as the hash codes of
 * their lower-case names. The reader's own table is not in the tree: each constant is the tag that its name and its
 * branch give (a break, a list item, an image, a link, a meta tag, an embedded object, script and style as
 * character data, the title as text left out); the PLAIN tags are the formatting tags copied as they are.
 */
public final class HtmlParser {
    public static final int BREAK_TAG = "br".hashCode();
    public static final int LIST_TAG = "li".hashCode();
    public static final int HEADING_TAG = "hr".hashCode();
    public static final int EMBED_TAG = "embed".hashCode();
    public static final int META_TAG = "meta".hashCode();
    public static final int IGNORED_TAG = "html".hashCode();
    public static final int ATTRIBUTE_TAG = "font".hashCode();
    public static final int EMPTY_TAG = "body".hashCode();
    public static final int IMAGE_TAG = "img".hashCode();
    public static final int SUPPRESSED_TAG = "title".hashCode();
    public static final int LINK_TAG = "a".hashCode();
    public static final int CDATA_TAG_1 = "script".hashCode();
    public static final int CDATA_TAG_2 = "style".hashCode();
    public static final int SILENT_TAG_1 = "head".hashCode();
    public static final int SILENT_TAG_2 = "span".hashCode();
    public static final int PLAIN_TAG_1 = "b".hashCode();
    public static final int PLAIN_TAG_2 = "i".hashCode();
    public static final int PLAIN_TAG_3 = "u".hashCode();
    public static final int PLAIN_TAG_4 = "s".hashCode();
    public static final int PLAIN_TAG_5 = "p".hashCode();
    public static final int PLAIN_TAG_6 = "div".hashCode();
    public static final int PLAIN_TAG_7 = "center".hashCode();
    public static final int PLAIN_TAG_8 = "blink".hashCode();
    public static final int PLAIN_TAG_9 = "marquee".hashCode();
    public static final int PLAIN_TAG_10 = "strong".hashCode();
    public static final int PLAIN_TAG_11 = "em".hashCode();
    public static final int PLAIN_TAG_12 = "big".hashCode();
    public static final int PLAIN_TAG_13 = "small".hashCode();
    public static final int PLAIN_TAG_14 = "ul".hashCode();
    public static final int PLAIN_TAG_15 = "ol".hashCode();

    private HtmlParser() {
    }
}
