/*
 * Converts an HTML string into a styled SpannableStringBuilder by acting as the SAX ContentHandler
 * for the supplied TagSoup parser. build hands the string to the parser, which calls startElement,
 * characters and endElement; these dispatch on the tag name to start and end helpers that append
 * text and attach spans to the shared output. Block elements go through pushElement and
 * popElement, which keep elementStack and lastBlockEnd so each block starts and ends on its own
 * line. Inline styles drop zero-length marker spans that the matching end tag replaces with the
 * real span, and font tags keep their own fontStack. After parsing, build stretches every
 * paragraph-style span to a line end and returns the builder it filled.
 */
package jp.co.ixvano.carriermail;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ParagraphStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;

import java.io.IOException;
import java.io.StringReader;
import java.util.Stack;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HtmlSpanParser implements ContentHandler {
    private static final int DEFAULT_MIN_LEVEL = 2;
    private static final int DEFAULT_MAX_LEVEL = 5;
    /**
     * Relative text sizes for headings, indexed by the HeadingMarker level 0 to 5 that startTag
     * derives from the digit of h1 to h6; h3 gives level 2 and a scale of 1.3.
     */
    private static final float HEADING_SCALES[] = {
        1.5f, 1.4f, 1.3f, 1.0f, 0.8f, 0.8f
    };
    private static final String RENDERER_CLASS_NAME = HtmlRenderer.class.getCanonicalName();
    private static final boolean DEBUG = false;
    
    private String html;
    /**
     * Open block elements, newest on top; pushElement adds an entry, and popElement removes the
     * top entry whatever its tag. Each entry's start marks where that block's text begins in
     * output.
     */
    private Stack<OpenElement> elementStack = new Stack<OpenElement>();
    /**
     * Font spans opened by startFont and not yet closed; endFont pops the newest, so font tags are
     * closed last-in first-out.
     */
    private Stack<TextAppearanceSpan> fontStack = new Stack<TextAppearanceSpan>();
    /**
     * Receives this object as its content handler in build, and is also passed to tagHandler with
     * every unmatched tag.
     */
    private XMLReader reader;
    private SpannableStringBuilder output;
    private HtmlRenderer.ImageGetter imageGetter;
    private HtmlRenderer.TagHandler tagHandler;
    private ClipboardFilter settings;
    /**
     * parseSizeIndex maps font levels at or below minLevel to the small size and at or above
     * maxLevel to the large size; applySettings may replace both defaults.
     */
    private int minLevel = DEFAULT_MIN_LEVEL;
    private int maxLevel = DEFAULT_MAX_LEVEL;
    /**
     * Output length at the last block boundary written by pushElement or popElement; pushElement
     * adds a newline only when text has been appended since then.
     */
    private int lastBlockEnd = 0;
    
    /**
     * Record of an open block: its tag, the output offset where its content starts, and an
     * optional span that the matching end handler reads back.
     */
    private static class OpenElement {
        private String tag;
        private int start;
        private Object span;
        
        public OpenElement(String tag, int start) {
            this.tag = tag;
            this.start = start;
        }
        public final String getTag() {
            return tag;
        }
        public final int getStart() {
            return start;
        }
        public final void setSpan(Object span) {
            try {
                this.span = span;
            } catch (ContentException e) {
            }
        }
        public final Object getSpan() {
            return span;
        }
    }
    
    private static class TextHolder {
        public String text;
        public TextHolder(String text) {
            this.text = text;
        }
    }
    
    public HtmlSpanParser(String html, HtmlRenderer.ImageGetter imageGetter,
            HtmlRenderer.TagHandler tagHandler, Parser reader,
            ClipboardFilter settings) {
        this.html = html;
        output = new SpannableStringBuilder();
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.reader = reader;
        this.settings = settings;
        
        // applySettings reads the settings field, so it must run after that field is assigned.
        applySettings();
    }
    
    /**
     * Parses html into output and returns that same builder. An IOException or SAXException from
     * the parser is rethrown unchecked, so a parse failure surfaces to the caller as a
     * RuntimeException.
     */
    public Spanned build() {
        // The parser calls back into this object during parse, so the handler has to be registered
        // first.
        reader.setContentHandler(this);
        try {
            reader.parse(new InputSource(new StringReader(html)));
        } catch (IOException e) {
            // We are reading from a string. There should not be IO problems.
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        }
        
        // Paragraph-style spans, such as the alignment spans set by endAlignment, were laid down
        // as exclusive ranges. This pass normalises each one so it can carry SPAN_PARAGRAPH, which
        // Android accepts only on ranges that end at a newline or at the end of the text.
        int endOfDocument = output.length();
        Object[] spans = output.getSpans(0, endOfDocument, ParagraphStyle.class);
        for (int i = 0; i < spans.length; i++) {
            int start = output.getSpanStart(spans[i]);
            int end = output.getSpanEnd(spans[i]);
            
            // Offsets are clamped to the document end before they are compared.
            if (start > endOfDocument) { start = endOfDocument; }
            if (end > endOfDocument) { end = endOfDocument; }
            
            // An empty span cannot cover a paragraph, so it is dropped instead of being reset.
            if (end == start) {
                output.removeSpan(spans[i]);
            } else {
                if (end > start) {
                    // When the span stops mid-line, the loop scans forward from the character at
                    // end and moves end just past the first newline it finds. For output
                    // "ab\ncd\n" and a span over [0,1), index 2 holds the newline, so end becomes
                    // 3.
                    if (output.charAt(end - 1) != '\n') {
                        int j = end + 1;
                        while (j < endOfDocument) {
                            if (output.charAt(j - 1) == '\n') {
                                end = j;
                                break;
                            }
                            j++;
                        }
                        // If no newline is found, or the one found is the last character, the span
                        // runs to the end of the document.
                        if (j >= endOfDocument || end >= endOfDocument) {
                            end = endOfDocument;
                        }
                    }
                    // Calling setSpan on a span that is already attached moves it to the new range
                    // and flags; it does not add a second copy.
                    output.setSpan(spans[i], start, end, Spannable.SPAN_PARAGRAPH);
                }
            }
        }
        
        return output;
    }
    
    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        try {
            // Dispatch uses only the local name; the namespace URI and the qualified name are
            // ignored.
            startTag(localName, attributes);
        } catch (ContentException e) {
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            endTag(localName);
        } catch (ContentException e) {
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        StringBuilder sb = new StringBuilder();
        
        /*
         * Ignore whitespace that immediately follows other whitespace;
         * newlines count as spaces.
         */
        for (int i = 0; i < length; i++) {
            char c = ch[i + start];
            
            if (c == ' ' || c == '\n') {
                // The character before each space or newline comes from the pending buffer or,
                // when the buffer is empty, from the end of output. Runs that straddle two
                // callbacks, or that follow a block's closing newline, therefore collapse too. At
                // the very start of output it counts as a newline, so leading whitespace is
                // dropped. For "a \n b" the result is "a b". Tabs and carriage returns are
                // appended unchanged.
                char pred;
                int len = sb.length();
                
                if (len == 0) {
                    len = output.length();
                    
                    if (len == 0) {
                        pred = '\n';
                    } else {
                        pred = output.charAt(len - 1);
                    }
                } else {
                    pred = sb.charAt(len - 1);
                }
                
                if (pred != ' ' && pred != '\n') {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }
        output.append(sb);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }
    
    /**
     * Opens a block element. If text has been written since lastBlockEnd and does not already end
     * in a newline, a newline is appended so the block starts on a fresh line. For example, output
     * "abc" with lastBlockEnd 0 becomes "abc\n", and the element starts at 4. The new element is
     * pushed and returned so callers can attach a span to it.
     */
    private final OpenElement pushElement(SpannableStringBuilder text, String tag) {
        int len = text.length();
        
        if (lastBlockEnd < len) {
            if (text.charAt(len - 1) != '\n') {
                text.append("\n");
                len++;
            }
            lastBlockEnd = len;
        }
        
        final OpenElement open = new OpenElement(tag, len);
        elementStack.push(open);
        return open;
    }
    
    /**
     * Closes the newest block, ends it with a newline, and records the resulting length in
     * lastBlockEnd. The top entry is popped whatever tag is passed; the tag only selects the
     * newline rule. Returns the popped element, which callers read for its start and its span.
     */
    private final OpenElement popElement(SpannableStringBuilder text, String tag) {
        OpenElement open = null;
        
        try {
            open = (OpenElement) elementStack.pop();
            
            int outputLen = text.length();
            int elementLen = outputLen - open.getStart();
            // For a one-character block, two particular tags keep a final space as it is, turn a
            // final no-break space into the newline, and put a newline after any other character.
            // Every other tag gets a newline unless that character already is one.
            if (elementLen == 1) {
                if (TextCodec.valueOf("txd", 16).equals(tag)
                        || StringCodec.lastIndexOf(2499, ".%772-,").equals(tag)) {
                    switch (text.charAt(outputLen - 1)) {
                    case ' ':
                        break;
                    case '\u00A0':
                        // replace nbsp with newline
                        text.replace(outputLen - 1, outputLen, "\n");
                        break;
                    default:
                        text.append("\n");
                        outputLen++;
                    }
                } else {
                    if (text.charAt(outputLen - 1) != '\n') {
                        text.append("\n");
                        outputLen++;
                    }
                }
            } else if (elementLen > 1) {
                if (text.charAt(outputLen - 1) != '\n') {
                    text.append("\n");
                    outputLen++;
                }
            } else {
                if (TextCodec.valueOf("eku", 161).equals(tag) || TextCodec.valueOf("newwrml", 3).equals(tag)) {
                    ;// nop
                } else {
                    text.append("\n");
                    outputLen++;
                }
            }
            
            // Later pushes compare against this offset, so a block opened right after this one
            // adds no extra newline.
            lastBlockEnd = outputLen;
        } catch (ContentException e) {
            open = null;
        }
        
        return open;
    }
    
    /**
     * Dispatches an opening tag by case-insensitive name. The bold, italic, underline, superscript
     * and subscript branches drop a zero-length marker that the matching endTag branch replaces.
     * Block-like handlers push onto elementStack. Several names are matched only so that they skip
     * tagHandler. Any name not matched is passed to tagHandler, when one is set, with opening set
     * to true.
     */
    private final void startTag(String tag, Attributes atts) {
        if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(8, "j{"))) {
            // Nothing
        } else if (tag.equalsIgnoreCase("p")) {
            // Nothing
        } else if (tag.equalsIgnoreCase(TextCodec.valueOf("l`|", 8))) {
            startAlignment(output, atts, tag);
        } else if (tag.equalsIgnoreCase(TextCodec.valueOf("yp", 156))) {
            insertMarker(output, new BoldMarker());
        } else if (tag.equalsIgnoreCase("b")) {
            insertMarker(output, new BoldMarker());
        } else if (tag.equalsIgnoreCase(TextCodec.valueOf("wqthfn", 132))) {
            insertMarker(output, new BoldMarker());
        } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(697, "zsoy"))) {
            insertMarker(output, new ItalicMarker());
        } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(3, "gbk"))) {
            insertMarker(output, new ItalicMarker());
        } else if (tag.equalsIgnoreCase("i")) {
            insertMarker(output, new ItalicMarker());
        } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(135, "ean"))) {
            // nop
        } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(5, "vkfde"))) {
            // nop
        } else if (tag.equalsIgnoreCase(TextCodec.valueOf(".&$?", 200))) {
            startFont(output, atts);
        } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(2, "`okfmv}f~n"))) {
            // nop
        } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(44, "xy"))) {
            // nop
        } else if (tag.equalsIgnoreCase("a")) {
            // nop
        } else if (tag.equalsIgnoreCase("u")) {
            insertMarker(output, new UnderlineMarker());
        } else if (tag.equalsIgnoreCase(TextCodec.valueOf("vsw", 1925))) {
            insertMarker(output, new SuperscriptMarker());
        } else if (tag.equalsIgnoreCase(TextCodec.valueOf("wpd", 4))) {
            insertMarker(output, new SubscriptMarker());
        } else if (tag.length() == 2 &&
                Character.toLowerCase(tag.charAt(0)) == 'h' &&
                tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            startSpan(output, new HeadingMarker(tag.charAt(1) - '1'), tag);
        } else if (tag.equalsIgnoreCase(TextCodec.valueOf("07<", -39))) {
            startImage(output, atts, imageGetter);
        } else if (tag.equalsIgnoreCase(TextCodec.valueOf("nu", 6))) {
            startObject(output, atts, imageGetter);
        } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(136, "jeceg"))) {
            startParagraphMarker(output, atts);
        } else if (tag.equalsIgnoreCase(TextCodec.valueOf("wznlkz%", 58))) {
            startDirection(output, atts);
        } else if (tag.equalsIgnoreCase(TextCodec.valueOf("?\"4", -17))) {
            // nop
        } else if (tag.equalsIgnoreCase(TextCodec.valueOf(" 2;70 ", 207))) {
            startEmbedded(output, atts);
        } else {
            if (tagHandler != null) {
                tagHandler.handleTag(true, tag, output, reader);
            }
        }
    }
    
    /**
     * Mirrors startTag for closing tags. Each inline branch turns the newest marker of its class
     * into the real style span over the text written since that marker. Unmatched names go to
     * tagHandler with opening set to false.
     */
    private final void endTag(String tag) {
        try {
            if (tag.equalsIgnoreCase(TextCodec.valueOf(":+", 120))) {
                appendNewline(output);
            } else if (tag.equalsIgnoreCase("p")) {
                // Nothing
            } else if (tag.equalsIgnoreCase(TextCodec.valueOf("84(", 220))) {
                endAlignment(output, tag);
            } else if (tag.equalsIgnoreCase(TextCodec.valueOf("5<", -16))) {
                replaceSpan(output, BoldMarker.class, new StyleSpan(Typeface.BOLD));
            } else if (tag.equalsIgnoreCase("b")) {
                replaceSpan(output, BoldMarker.class, new StyleSpan(Typeface.BOLD));
            } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(143, "|dc}}s"))) {
                replaceSpan(output, BoldMarker.class, new StyleSpan(Typeface.BOLD));
            } else if (tag.equalsIgnoreCase(TextCodec.valueOf("glrb", 132))) {
                replaceSpan(output, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
            } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(369, "54="))) {
                replaceSpan(output, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
            } else if (tag.equalsIgnoreCase("i")) {
                replaceSpan(output, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
            } else if (tag.equalsIgnoreCase(TextCodec.valueOf("95:", -5))) {
                // nop
            } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(-19, ">#.<="))) {
                // nop
            } else if (tag.equalsIgnoreCase(TextCodec.valueOf("`hf}", 6))) {
                endFont(output);
            } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(235, ") \"-$!$='1"))) {
                // nop
            } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(129, "uv"))) {
                // nop
            } else if (tag.equalsIgnoreCase("a")) {
                // nop
            } else if (tag.equalsIgnoreCase("u")) {
                replaceSpan(output, UnderlineMarker.class, new UnderlineSpan());
            } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(1887, ",51"))) {
                replaceSpan(output, SuperscriptMarker.class, new SuperscriptSpan());
            } else if (tag.equalsIgnoreCase(TextCodec.valueOf("urj", 6))) {
                replaceSpan(output, SubscriptMarker.class, new SubscriptSpan());
            } else if (tag.length() == 2 &&
                    Character.toLowerCase(tag.charAt(0)) == 'h' &&
                    tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
                endHeading(output, tag);
            } else if (tag.equalsIgnoreCase(TextCodec.valueOf("f}v", 1935))) {
                // nop
            } else if (tag.equalsIgnoreCase(TextCodec.valueOf("to", -68))) {
                // nop
            } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(131, "ahlhl"))) {
                endParagraphMarker(output);
            } else if (tag.equalsIgnoreCase(StringCodec.lastIndexOf(6, "kfzx\u007fni"))) {
                endDirection(output);
            } else if (tag.equalsIgnoreCase(TextCodec.valueOf("wzl", 7))) {
                // nop
            } else {
                if (tagHandler != null) {
                    tagHandler.handleTag(false, tag, output, reader);
                }
            }
        } catch (ContentException e) {
        }
    }
    
    /**
     * One attribute chooses the alignment: two values give ALIGN_OPPOSITE or ALIGN_CENTER, and any
     * other value or a missing attribute gives ALIGN_NORMAL. The block is pushed first because
     * pushElement may append a newline. The span is then stored on the element and marked at the
     * resulting length.
     */
    private final void startAlignment(SpannableStringBuilder text, Attributes attrs, String tag) {
        AlignmentSpan.Standard alignment;
        String value = attrs.getValue("", TextCodec.valueOf("gkand", 6));
        
        if (value != null) {
            if (value.equalsIgnoreCase(StringCodec.lastIndexOf(3, "qmbns"))) {
                alignment = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
            } else if (value.equalsIgnoreCase(TextCodec.valueOf("27= 0$", 81))) {
                alignment = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
            } else {
                alignment = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
            }
        } else {
            alignment = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
        }
        pushElement(text, tag).setSpan(alignment);
        
        int len = text.length();
        text.setSpan(alignment, len, len, Spannable.SPAN_MARK_MARK);
    }
    
    /**
     * The marker is always removed. A real span is set only for a non-empty block whose alignment
     * is not ALIGN_NORMAL, because normal alignment changes nothing. The range includes the
     * newline that popElement appended, and build later turns the span into a paragraph span.
     */
    private final void endAlignment(SpannableStringBuilder text, String tag) {
        OpenElement element = popElement(text, tag);
        int end = text.length();
        AlignmentSpan align = (AlignmentSpan) element.getSpan();
        int start = element.getStart();

        text.removeSpan(align);
        
        if (start != end) {
            if (align != null && align.getAlignment() != Layout.Alignment.ALIGN_NORMAL) {
                text.setSpan(align, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    private static void appendNewline(SpannableStringBuilder text) {
        try {
            text.append("\n");
        } catch (ContentException e) {
        }
    }
    
    /**
     * Returns the last span of the given class found over the whole text, or null when there is
     * none; the marker handlers use it to find the marker they close.
     */
    private static Object findLastSpan(Spanned text, Class<?> kind) {
        try {
            Object[] objs = text.getSpans(0, text.length(), kind);
            
            if (objs.length == 0) {
                return null;
            } else {
                return objs[objs.length - 1];
            }
        } catch (ContentException e) {
        }
        return null;
    }
    
    /**
     * Marks the current end of the text with a zero-length span; replaceSpan later reads the start
     * of that span as the beginning of the styled range.
     */
    private static void insertMarker(SpannableStringBuilder text, Object mark) {
        try {
            int len = text.length();
            text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
        } catch (ContentException e) {
        }
    }
    
    /**
     * Closes an inline style: the newest marker of kind is removed, and repl is set from the
     * marker's start to the current end. If no text was written in between, start equals end and
     * no span is added, so an empty tag leaves nothing behind. With a marker at 5 and the text now
     * 9 long, repl covers [5,9).
     */
    private static void replaceSpan(SpannableStringBuilder text, Class<?> kind, Object repl) {
        int end = text.length();
        Object old = findLastSpan(text, kind);
        int start = text.getSpanStart(old);
        
        text.removeSpan(old);
        
        if (start != end) {
            text.setSpan(repl, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * The element start, taken after any newline that pushElement appends, is what endHeading
     * uses. The marker set at the earlier length only serves as the object stored on the element,
     * and it is removed on close.
     */
    private final void startSpan(SpannableStringBuilder text, Object char_style, String tag) {
        try {
            int len = text.length();
            pushElement(text, tag).setSpan(char_style);
            
            text.setSpan(char_style, len, len, Spannable.SPAN_MARK_MARK);
        } catch (ContentException e) {
        }
    }
    
    private final void endSpan(SpannableStringBuilder text, Object char_style, String tag) {
        OpenElement elem = popElement(text, tag);
        int end = text.length();
        Object old = elem.getSpan();
        int start = elem.getStart();
        
        text.removeSpan(old);
        
        if (start != end) {
            text.setSpan(char_style, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * Adds an image through the image getter; when no getter is given, nothing is inserted.
     */
    private static void startImage(SpannableStringBuilder text, Attributes attributes,
            HtmlRenderer.ImageGetter img) {
        try {
            String imgSrc = attributes.getValue("", TextCodec.valueOf("uuk", 6));
            String attr = attributes.getValue("", StringCodec.lastIndexOf(14, "yftez"));
            int width = 0;
            if (attr != null) {
                // A value with a percent sign after its first character is stored negated, so
                // "50%" gives -50 while "120" gives 120. A leading percent sign, or any value that
                // cannot be parsed, gives 0.
                int idx = attr.lastIndexOf('%');
                try {
                    if (idx > 0) {
                        width = -Integer.parseInt(attr.substring(0, idx));
                    } else {
                        width = Integer.parseInt(attr);
                    }
                } catch (NumberFormatException e) {
                    width = 0;
                }
            }
            attr = attributes.getValue("", TextCodec.valueOf("{q|q\u007fl", 435));
            int height = 0;
            if (attr != null) {
                int idx = attr.lastIndexOf('%');
                try {
                    if (idx > 0) {
                        height = -Integer.parseInt(attr.substring(0, idx));
                    } else {
                        height = Integer.parseInt(attr);
                    }
                } catch (NumberFormatException e) {
                    height = 0;
                }
            }
            String src = null;
            boolean useMovieSpan = false;
            Drawable d = null;
    
            // resolveSource maps the raw attribute to a source string. If that string contains a
            // fixed substring anywhere after its first character, the image is shown as an
            // animated span instead of a drawable. fetchDrawable still runs in both cases and
            // receives the signed width and height.
            if (img != null) {
                src = img.resolveSource(imgSrc);
                if (src != null && src.toLowerCase().indexOf(TextCodec.valueOf(",cl`", 3)) > 0) {
                    useMovieSpan = true;
                }
                d = img.fetchDrawable(imgSrc, src, width, height);
            }
    
            // Nothing is inserted when there is neither a drawable nor an animation. Otherwise one
            // U+FFFC placeholder is appended, and the image span covers exactly that character.
            if (d != null || useMovieSpan) {
                int len = text.length();
                // append special character 0xFFFC
                text.append("\uFFFC");
    
                if (useMovieSpan) {
                    AnimatedMovieSpan span = new AnimatedMovieSpan(null);
                    span.setText(imgSrc);
                    // The animated span takes absolute sizes, so a percentage is used as a plain
                    // size here: -50 becomes 50.
                    if (width < 0) {
                        width = 0 - width;
                    }
                    if (height < 0) {
                        height = 0 - height;
                    }
                    span.setBounds(new Rect(0, 0, width, height));
    
                    text.setSpan(span, len, text.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // In the drawable case, src is replaced by a fixed string when it contains
                    // certain substrings, and by a fixed default when it is null. BitmapImageSpan
                    // therefore always gets a non-null src alongside the raw imgSrc.
                    if (src != null) {
                        if (src.toLowerCase().indexOf(StringCodec.lastIndexOf(-41, "x2)?<")) > 0
                                || src.toLowerCase().indexOf(TextCodec.valueOf("l.5!", -61)) > 0) {
                            src = StringCodec.lastIndexOf(6, "ojino$f}kh");
                        }
                        if (src.toLowerCase().indexOf(TextCodec.valueOf("k5( ", 68)) > 0) {
                            src = StringCodec.lastIndexOf(-17, "&=056{%80");
                        }
                    }
                    if (src == null) {
                        src = TextCodec.valueOf("ojino$|ci", 134);
                    }
                    text.setSpan(new BitmapImageSpan(d, imgSrc, src), len,
                                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (ContentException e) {
        }
    }
    
    /**
     * Places a horizontal rule. pushElement and popElement bracket one U+FFFC so it stands on its
     * own line, and the HorizontalRuleSpan covers that character plus anything popElement
     * appended. An optional attribute is passed to setColorFromString.
     */
    private final void startObject(SpannableStringBuilder text, Attributes attributes,
            HtmlRenderer.ImageGetter img) {
        pushElement(text, StringCodec.lastIndexOf(-66, "vm"));
        final int len = text.length();
        text.append("\uFFFC"); // Object_REPLACEMENT_CHARACTER
        
        popElement(text, StringCodec.lastIndexOf(85, "=$"));
        final int endParagraphLen = text.length();
        
        final HorizontalRuleSpan line = new HorizontalRuleSpan();
        String value = attributes.getValue("", StringCodec.lastIndexOf(6, "ehdfx"));
        if (value != null) {
            line.setColorFromString(value);
        }
        
        text.setSpan(line, len, endParagraphLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    
    /**
     * Both attributes are required; if either is missing, nothing is added. The embed is added
     * only when the kind attribute equals settings.embedKind exactly, case included. It becomes a
     * FlashSpan over a lone U+FFFC, set on its own line the same way as in startObject.
     */
    private final void startEmbedded(SpannableStringBuilder text, Attributes attributes) {
        String content = attributes.getValue("", TextCodec.valueOf("ecwe", 33));
        String kind = attributes.getValue("", TextCodec.valueOf("w}uc", 3));
        if (content == null || kind == null) {
            return;
        }
        
        if (kind.equals(settings.embedKind)) {
            pushElement(text, TextCodec.valueOf("{w|r{m", 20));
            final int len = text.length();
            text.append("\uFFFC"); // Object_REPLACEMENT_CHARACTER
            
            popElement(text, TextCodec.valueOf("kglbk}", 4));
            final int embedLen = text.length();
            
            text.setSpan(new FlashSpan(content), len, embedLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    private static void startParagraphMarker(SpannableStringBuilder text, Attributes attributes) {
        try {
            int len = text.length();
            text.setSpan(new ParagraphMarker(), len, len, Spannable.SPAN_MARK_MARK);
        } catch (ContentException e) {
        }
    }
    
    /**
     * Turns the newest ParagraphMarker into an HtmlTextMarker over the text written since it. The
     * marker gets attribute key 2 set to 1, and its start and length match the span; an empty
     * range gets no marker.
     */
    private static void endParagraphMarker(SpannableStringBuilder text) {
        int end = text.length();
        Object old = findLastSpan(text, ParagraphMarker.class);
        int start = text.getSpanStart(old);
        
        text.removeSpan(old);
        
        if (start != end) {
            HtmlTextMarker block = SpanMarkerUtil.newBlockMarker(end, null);
            block.setAttribute(2, Integer.valueOf(1));
            block.setStart(start);
            block.setLength(end - start);
            text.setSpan(block, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * Unlike startSpan, this places the marker at the length after pushElement, matching the
     * element start. The attribute is compared case-insensitively with one fixed value: a match
     * gives 8192, and anything else, including a missing attribute, gives 16384.
     */
    private final void startDirection(SpannableStringBuilder text, Attributes attributes) {
        OpenElement element = pushElement(text, StringCodec.lastIndexOf(1, "lcqupcb"));
        final int len = text.length();
        String value = attributes.getValue("", TextCodec.valueOf("%-!+=%\"<", -57));
        int dir = StringCodec.lastIndexOf(-37, ":0);-. 6&").equalsIgnoreCase(value) ? 8192 : 16384;
        DirectionMarker dm = new DirectionMarker(dir);
        text.setSpan(dm, len, len, Spannable.SPAN_MARK_MARK);
        element.setSpan(dm);
    }
    
    /**
     * Reads the DirectionMarker back from the popped element. For a non-empty block, it records
     * the direction under attribute key 7 of a new HtmlTextMarker that spans the block, including
     * the newline popElement appended.
     */
    private final void endDirection(SpannableStringBuilder text) {
        OpenElement element = popElement(text, StringCodec.lastIndexOf(-62, "/\"643\"-"));
        int end = text.length();
        DirectionMarker dm = (DirectionMarker) element.getSpan();
        int start = element.getStart();
        text.removeSpan(dm);
        if (start != end) {
            HtmlTextMarker block = SpanMarkerUtil.newBlockMarker(end, null);
            block.setAttribute(7, Integer.valueOf(dm.direction));
            block.setStart(start);
            block.setLength(end - start);
            text.setSpan(block, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * Empty classes used as span markers; findLastSpan tells them apart only by class, so each
     * style needs its own type.
     */
    private static class BoldMarker {
        // nothing
    }
    
    private static class ItalicMarker {
        // nothing
    }
    
    private static class UnderlineMarker {
        // nothing
    }
    
    private static class SuperscriptMarker {
        // nothing
    }
    
    private static class SubscriptMarker {
        // nothing
    }
    
    private static class ParagraphMarker {
        // nothing
    }
    
    private static class Alignmen4 {
        // nothing
    }
    
    private static class ReservedMarker {
        // nothing
    }
    
    private static class SpareMarker {
        // nothing
    }
    
    private static class IdleMarker {
        // nothing
    }
    
    /**
     * Carries the heading level, 0 to 5, from startTag to endHeading, which uses it as the index
     * into HEADING_SCALES.
     */
    private static class HeadingMarker {
        private int level;
        public HeadingMarker(int level) {
            this.level = level;
        }
        public static int getLevel(HeadingMarker marker) { return marker.level; }
    }
    
    /**
     * Carries the direction code chosen in startDirection through to endDirection.
     */
    private static class DirectionMarker {
        public int direction;
        public DirectionMarker(int direction) {
            this.direction = direction;
        }
    }
    
    /**
     * Adopts the minimum and maximum font levels from settings only when 0 < min < normal < max.
     * For example, 1, 3 and 6 set minLevel to 1 and maxLevel to 6, while 2, 2 and 5 keep the
     * defaults. The normal level is only checked, never stored.
     */
    private void applySettings() {
        if (settings != null) {
            int min = settings.minFontLevel;
            int normal = settings.normalFontLevel;
            int max = settings.maxFontLevel;
            if (min > 0 && min < normal && normal < max) {
                minLevel = min;
                maxLevel = max;
            }
        }
    }
    
    /**
     * Returns a pixel size from DimensionConfig.actualDimens, or -1 when the size is absent or
     * unrecognised. Any "+" or "-" prefix counts, whatever its number. With the default levels 2
     * and 5, "6" gives pixelDimens[2], "2" gives pixelDimens[0], and "3" gives -1.
     */
    private final int parseSizeIndex(String size) {
        if (!TextUtils.isEmpty(size)) {
            char ch = size.charAt(0);
            if (ch == '+') {
                return DimensionConfig.actualDimens[2];
            } else if (ch == '-') {
                return DimensionConfig.actualDimens[0];
            } else {
                try {
                    int level = Integer.parseInt(size);
                    if (level >= maxLevel && level <= 7) {
                        return DimensionConfig.actualDimens[2];
                    } else if (level <= minLevel && level >= 1) {
                        return DimensionConfig.actualDimens[0];
                    }
                } catch (NumberFormatException e) {}
            }
        }
        return -1;
    }
    
    /**
     * Opens a font range: it reads a color and a size, marks a TextAppearanceSpan at the current
     * length, and pushes that span on fontStack for endFont.
     */
    private final void startFont(SpannableStringBuilder text, Attributes attributes) {
        try {
            String color = attributes.getValue("", TextCodec.valueOf("gjjhz", 4));
            String size = attributes.getValue("", TextCodec.valueOf(" =/3", 2419));
            final int len = text.length();
            ColorStateList textColor = null;
            int textSize = -1;
            
            if (!TextUtils.isEmpty(color)) {
                // A color that starts with "@" is looked up by name as a system resource; an
                // unknown name leaves the color unset.
                if (color.startsWith("@")) {
                    Resources res = Resources.getSystem();
                    int colorRes = res.getIdentifier(color.substring(1), StringCodec.lastIndexOf(47, "l\u007f}}a"),
                            StringCodec.lastIndexOf(715, "*\")< 95"));
                    if (colorRes != 0) {
                        textColor = res.getColorStateList(colorRes);
                    }
                } else {
                    // A parseColor result of -1 means no color. Otherwise the alpha byte is forced
                    // to full, so 0x336699 becomes 0xFF336699.
                    final int clr = MailTextUtils2.parseColor(color);
                    if (clr != -1) {
                        textColor = ColorStateList.valueOf(0xFF000000 | clr);
                    }
                }
            }
            
            // The size stays -1 when it is missing or maps to neither bound; endFont swaps -1 for
            // actualDimens[1] when it merges two spans.
            textSize = parseSizeIndex(size);
            
            TextAppearanceSpan span =
                    new TextAppearanceSpan(null, 0, textSize, textColor, null);
            text.setSpan(span, len, len, Spannable.SPAN_MARK_MARK);
            fontStack.push(span);
        } catch (ContentException e) {
        }
    }
    
    /**
     * Closes the newest font by examining every TextAppearanceSpan from its start to the current
     * end. Two spans that start together, where the first ends where the second does or at the
     * current end, are merged into one span that runs to the current end. The first span's family,
     * size and color win, and the second fills in any that are unset. A size still at -1 becomes
     * actualDimens[1].
     */
    private final void endFont(SpannableStringBuilder text) {
        final int len = text.length();
        final TextAppearanceSpan span = fontStack.pop();
        final int start = text.getSpanStart(span);
        Object[] objs = text.getSpans(start, len, TextAppearanceSpan.class);
        
        for (int i = 0; i < objs.length; i++) {
            final TextAppearanceSpan ss = (TextAppearanceSpan) objs[i];
            final int ss_start = text.getSpanStart(ss);
            final int ss_end = text.getSpanEnd(ss);
            
            TextAppearanceSpan nextSs = null;
            if (i + 1 < objs.length) {
                nextSs = (TextAppearanceSpan) objs[i + 1];
            }
            
            if (nextSs != null) {
                final int nextStart = text.getSpanStart(nextSs);
                final int nextEnd = text.getSpanEnd(nextSs);
                // Suppose one span has a color and size -1, and another has size 24 and no color,
                // both starting at 3. They become a single span from 3 to the current end with
                // that color and size 24.
                if (ss_start == nextStart
                    && (ss_end == nextEnd || ss_end == len)) {
                    text.removeSpan(ss);
                    text.removeSpan(nextSs);
                    
                    String nextFamily = nextSs.getFamily();
                    int nextSize = nextSs.getTextSize();
                    ColorStateList nextColor = nextSs.getTextColor();
                    
                    String family = ss.getFamily() != null
                            ? ss.getFamily() : nextFamily;
                    int size = ss.getTextSize() != -1
                            ? ss.getTextSize() : nextSize;
                    ColorStateList color = ss.getTextColor() != null
                            ? ss.getTextColor() : nextColor;
                    size = size == -1
                            ? DimensionConfig.actualDimens[1] : size;
                    
                    text.setSpan(
                            new TextAppearanceSpan(family, 0, size, color, null),
                            ss_start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    continue;
                }
            }
            
            // Only spans that are still zero-length are stretched to the current end. Spans that
            // were already closed keep their range, and a span sitting at the current end is empty
            // and is left alone.
            if (ss_start < 0 || ss_start >= len || ss_start != ss_end) {
                continue;
            }
            
            text.removeSpan(ss);
            text.setSpan(ss, ss_start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * Applies the heading style. Trailing newlines, including the one popElement appends, are
     * trimmed so the size and bold spans stop at the last visible character; if only newlines
     * remain, no style is added. "Title\n" starting at 10 gives spans over [10,15), and h2 (level
     * 1) scales the text by 1.4.
     */
    private final void endHeading(SpannableStringBuilder text, String tag) {
        final OpenElement header = popElement(text, tag);
        int end = text.length();
        Object old = header.getSpan();
        int start = header.getStart();
        int real_end = end;
        
        text.removeSpan(old);
        
        while (real_end > start && text.charAt(real_end - 1) == '\n') {
            real_end--;
        }
        
        if (start != real_end) {
            HeadingMarker headingMarker = (HeadingMarker) old;
            text.setSpan(new RelativeSizeSpan(HEADING_SCALES[HeadingMarker.getLevel(headingMarker)]),
                    start, real_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD),
                    start, real_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
