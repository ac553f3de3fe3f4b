package jp.co.ixvano.carriermail;

/**
 * The tags that the deco-mail editor's SAX reader (HtmlCompose.SaxContentHandler) tells apart, as the hash codes of
 * their lower-case names. The reader's own table is not in the tree: each constant is the tag that its branch gives in
 * the same reader of the other version (jp.belsabex.android.mua.view.HtmlCompose, plain tag names), branch for branch:
 * handleBreak = its div (align), handleList = font (color, size), handleHeading = hr, handleEmbed = img, handleMeta =
 * object, IGNORED = a (text kept, no tag), ATTRIBUTE = marquee (all attributes), EMPTY = br (copied, never closed),
 * handleImage = body (bgcolor, background), SUPPRESSED = head, handleLink = bgsound, SILENT = html and meta (dropped,
 * not reported); script and style as character data. The PLAIN tags are copied as they are and closed: that reader's
 * p, blink, h1-h6, pre, blockquote, small, big, sub and sup; the one more that this reader has is not known: b, as the
 * editor has a bold style.
 */
public final class HtmlParser {
    public static final int BREAK_TAG = "div".hashCode();
    public static final int LIST_TAG = "font".hashCode();
    public static final int HEADING_TAG = "hr".hashCode();
    public static final int EMBED_TAG = "img".hashCode();
    public static final int META_TAG = "object".hashCode();
    public static final int IGNORED_TAG = "a".hashCode();
    public static final int ATTRIBUTE_TAG = "marquee".hashCode();
    public static final int EMPTY_TAG = "br".hashCode();
    public static final int IMAGE_TAG = "body".hashCode();
    public static final int SUPPRESSED_TAG = "head".hashCode();
    public static final int LINK_TAG = "bgsound".hashCode();
    public static final int CDATA_TAG_1 = "script".hashCode();
    public static final int CDATA_TAG_2 = "style".hashCode();
    public static final int SILENT_TAG_1 = "html".hashCode();
    public static final int SILENT_TAG_2 = "meta".hashCode();
    public static final int PLAIN_TAG_1 = "p".hashCode();
    public static final int PLAIN_TAG_2 = "blink".hashCode();
    public static final int PLAIN_TAG_3 = "h1".hashCode();
    public static final int PLAIN_TAG_4 = "h2".hashCode();
    public static final int PLAIN_TAG_5 = "h3".hashCode();
    public static final int PLAIN_TAG_6 = "h4".hashCode();
    public static final int PLAIN_TAG_7 = "h5".hashCode();
    public static final int PLAIN_TAG_8 = "h6".hashCode();
    public static final int PLAIN_TAG_9 = "pre".hashCode();
    public static final int PLAIN_TAG_10 = "blockquote".hashCode();
    public static final int PLAIN_TAG_11 = "small".hashCode();
    public static final int PLAIN_TAG_12 = "big".hashCode();
    public static final int PLAIN_TAG_13 = "sub".hashCode();
    public static final int PLAIN_TAG_14 = "sup".hashCode();
    public static final int PLAIN_TAG_15 = "b".hashCode();

    private HtmlParser() {
    }
}
