package com.fenvidex.emblend.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixvano.carriermail.AnimatedImage;
import jp.co.ixvano.carriermail.AppLog;
import jp.co.ixvano.carriermail.Attachment2;
import jp.co.ixvano.carriermail.AttachmentException3;
import jp.co.ixvano.carriermail.ClipboardFilter;
import jp.co.ixvano.carriermail.HtmlRenderer;
import jp.co.ixvano.carriermail.ImageHolder;
import jp.co.ixvano.carriermail.MailDocument;
import jp.co.ixvano.carriermail.MailHandler;
import jp.co.ixvano.carriermail.MailItem3;
import jp.co.ixvano.carriermail.MailTextUtils2;
import jp.co.ixvano.carriermail.ParagraphMarker;
import jp.co.ixvano.carriermail.RenderProgressListener;
import jp.co.ixvano.carriermail.ResourceCache;
import jp.co.ixvano.carriermail.RichEditText;
import jp.co.ixvano.carriermail.RichTextChain;
import jp.co.ixvano.carriermail.SpanMarkerUtil;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.StyleEditor;
import jp.co.ixvano.carriermail.TextPart;
import jp.co.ixvano.carriermail.UpdateQueue;
import jp.co.ixvano.carriermail.XmlParser;
import org.xml.sax.XMLReader;

public class HtmlCompose extends RichEditText {
    private static final String EMPTY_TEXT = "";

    private static final boolean ALLOW_IMAGES = true;

    private static final boolean ALLOW_LINKS = true;

    private static final boolean ENABLE_DEBUG = false;

    private static final boolean ALLOW_PASTE = false;

    private static final boolean ALLOW_DATA_URI = false;

    public static final int FLAG_FOUR = 4;

    public static final int STYLE_ITALIC = 2;

    public static final int DEFAULT_LIMIT = 256;

    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;

    public static final int DEFAULT_LIMIT2 = 16;

    public static final int DEFAULT_GRAVITY = 0;

    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
    private static final boolean SHOW_TOOLBAR = false;

    private static final boolean IS_DEBUG = false;

    private static boolean captureLast;
    private static String lastCaptured;
    private Context context;
    private ResourceCache resourceCache;
    private MailDocument converter;
    private boolean rebuildPending;
    private String currentLanguage;
    private String currentCharset;
    private boolean charsetFixed;
    private String[] titles;
    private String[] subtitles;
    /** Layout result (only valid while compiling) */
    public RichTextChain layoutResult;
    private Attachment2 activeSegment;
    private String activeText;
    private boolean stylesDirty;
    private boolean fullReload;
    private String[] bodyTagNames;
    private Attachment2 headerSegment;
    private String headerText;
    private MailDocument headerDocument;
    private SpannableStringBuilder headerSpans;
    private boolean hasHeader;
    private boolean headerChanged;
    private String[] headerTagNames;
    private Attachment2 quoteSegment;
    private String quoteText;
    private MailDocument quoteDocument;
    private SpannableStringBuilder quoteSpans;
    private boolean hasQuote;
    private boolean quoteChanged;
    private String[] quoteTagNames;
    private boolean extraChanged;
    public UpdateQueue callback;
    private ArrayList<String> pendingItems;
    public StyleEditor editor;
    private String savedText;
    private int savedSelectionStart;
    private int savedSelectionEnd;
    private boolean skipSelectionRestore;
    public boolean active;
    private RenderProgressListener progressListener;
    private MailHandler mailHandler;
    private Object lock;
    private boolean bodyOnly;
    public boolean attached;
    public SpannableStringBuilder displayText;
    private int pendingCount;
    private int fontSize;
    private int lastFontSize;
    private boolean extendedMode;
    private int scrollAnchor;
    public Handler handler;

    class LongClickHandler implements View.OnLongClickListener {
        private boolean debug = false;

        public LongClickHandler() {}

        @Override
        public boolean onLongClick(View view) {
            synchronized (HtmlCompose.this) {
                if (HtmlCompose.isCancelled(HtmlCompose.this)) {
                    return false;
                }
            }
            if (debug) {
                AppLog.debug(StringResolver.valueOf("", 3087),
                        new StringBuilder(StringDecoder.lastIndexOf(3021, "")).append(view)
                        .toString());
            }
            if (HtmlCompose.getEventHandler(HtmlCompose.this) != null) {
                int[] intArgs = new int[0];
                Object[] objectArgs = new Object[0];
                HtmlCompose.getEventHandler(HtmlCompose.this).dispatch(16777232, intArgs, 0, objectArgs, 0);
            }
            return false;
        }
    }

    private class TagHandler implements HtmlRenderer.TagCallback {
        private static final boolean DEBUG = false;

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader reader) {
            // register every opened tag except the handled ones
            if (opening && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(34, ""))
                    && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(-51, ""))
                    && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(-14, ""))
                    && !tag.equalsIgnoreCase(StringResolver.valueOf("", 38))) {
                HtmlCompose.this.editor.registerTag(tag);
            }
        }
    }

    /** Data wrapper for deferred method calls */
    private static class CallArgs {
        /** Action code */
        public int actionCode;
        /** Integer arguments */
        public int[] intArgs;
        /** Object arguments */
        public Object[] objectArgs;
    }

    /** Append a section to the HTML builder */
    private final void appendSection(String value, StringBuilder sb, String tag) {
        if (value != null) {
            sb.append(tag);
            sb.append(value);
        }
    }

    public static void setTitleAt(HtmlCompose c, String f, int groupId) {
        try {
            c.setTitleAt(f, groupId);
        } catch (AttachmentException3 e3) {
        }
    }

    private final void setTitleAt(String f, int groupId) {
        if (null == titles)
            titles = new String[3];

        if (!(0 > groupId || 2 < groupId)) {
            titles[groupId] = f;
        }
    }

    public static void setSubtitleAt(HtmlCompose c, String s, int index) {
        try {
            c.setSubtitleAt(s, index);
        } catch (AttachmentException3 e3) {
        }
    }

    private final void setSubtitleAt(String s, int index) {
        if (null == subtitles)
            subtitles = new String[3];

        if (!(0 > index || 2 < index)) {
            subtitles[index] = s;
        }
    }

    public static String getTitle(HtmlCompose c) {
        return (c.titleText());
    }

    private final String titleText() {
        String result = null;

        if (null == titles)
            titles = new String[3];
        else {
            int curGroupID = titleIndex();
            if (-1 < curGroupID) {
                result = titles[curGroupID];
            }
        }

        return (result);
    }

    public static String getSubtitle(HtmlCompose c) {
        return (c.subtitleText());
    }

    private final String subtitleText() {
        String result = null;

        if (null == subtitles)
            subtitles = new String[3];
        else {
            int curTuneID = subtitleIndex();
            if (-1 < curTuneID) {
                result = subtitles[curTuneID];
            }
        }

        return (result);
    }

    private final int titleIndex() {
        int result;

        try {
            if (null != titles) {
                for (int i = 0; i <= 2; ++i) {
                    if (null != titles[i]) {
                        return i;
                    }
                }
            }
            result = -1;
        } catch (AttachmentException3 e3) {
            result = 0;
        }
        return result;
    }

    private final int subtitleIndex() {
        int result = -1;

        if (null != subtitles) {
            for (int i = 0; i <= 2; ++i) {
                if (null != subtitles[i]) {
                    result = i;
                    break;
                }
            }
        }

        return (result);
    }

    public static void setLanguage(HtmlCompose c, String lang) {
        try {
            c.setLanguage(lang);
        } catch (AttachmentException3 e3) {
        }
    }

    private final void setLanguage(String lang) {
        try {
            this.currentLanguage = lang;
            super.hasComposition = null != lang && lang.length() > 0;
        } catch (AttachmentException3 e3) {
        }
    }

    public static boolean appendIfValid(HtmlCompose c, String s) {
        boolean result = false;

        try {
            result = c.appendIfValid(s);
        } catch (AttachmentException3 e3) {
        }

        return (result);
    }

    private final boolean appendIfValid(String s) {
        boolean result = false;

        try {
            if (!s.toLowerCase().startsWith(StringDecoder.lastIndexOf(87, ""))) {
                addPending(s);
                result = true;
            }
        } catch (AttachmentException3 e3) {
        }

        return (result);
    }

    public static void addPending(HtmlCompose c, String s) {
        try {
            c.addPending(s);
        } catch (AttachmentException3 e3) {
        }
    }

    private final void addPending(String s) {
        if (null == pendingItems) {
            pendingItems = new ArrayList<String>();
        }

        pendingCount++;

        pendingItems.add(s);
    }

    private final boolean loadItem(String name, String address, MailDocument message) {
        boolean result;

        try {
            result = true;
            MailItem3 old = message.findAttachment(name);
            if (null == old) {
                result = message.addAttachment(name, message.reverseMapName(name), address);
            } else {
                old.hidden = true;
            }
        } catch (AttachmentException3 e3) {
            result = false;
        }

        return (result);
    }

    private final String renderHtml(MailDocument message, String markup, int baseWidth) {
        String result;

        // continue?
        if ((null != markup) && markup.length() > 0) {

            // init size
            int screenWidth = 0;

            if (baseWidth == 0) {
                Rect localRect = new Rect();

                // get device display dimensions
                getWindowVisibleDisplayFrame(localRect);

                // compute the actual width
                screenWidth = (localRect.right - localRect.left);

                try {
                    // construct a body-content filter
                    Pattern bodyPattern = Pattern.compile(StringDecoder.lastIndexOf(2401, ""),
                            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                    // did we do so?
                    if (null != bodyPattern) {
                        // -- filter the text
                        Matcher filterMatcher = bodyPattern.matcher(markup);
                        if ((null != filterMatcher) && filterMatcher.find()) {
                            int subStart = filterMatcher.start();
                            int subEnd = filterMatcher.end();
                            // keep only the matched part
                            if ((subStart > 0) || (subEnd < markup.length())) {
                                markup = markup.substring(subStart, subEnd);
                            }
                        }
                    }
                }
                // notify
                catch (Exception e) {
                    AppLog.debug(StringDecoder.lastIndexOf(-30, ""),
                            new StringBuilder(StringDecoder.lastIndexOf(-55, ""))
                            .append(e.toString()).toString());
                }
            }

            SaxContentHandler contentHandler = new SaxContentHandler();

            // init
            contentHandler.setPhase(baseWidth, screenWidth);

            // set the filter
            contentHandler.setAttributeFilter(message);

            // parse the display HTML
            XmlParser.parseStream(context, new ByteArrayInputStream(markup
                    .getBytes()), contentHandler);

            // extract fields
            result = contentHandler.takeText(true);

            // ...capture?
            if (captureLast) {
                lastCaptured = result;
            }
        } else
            result = null;

        return (result);
    }

    private final String buildStyle() {
        StringBuilder builder = new StringBuilder(StringResolver.valueOf("", 82));

        String v = null;

        v = titleText();
        if (null != v && null == subtitleText()) {
            String displayColor = EMPTY_TEXT
                    + MailTextUtils2.toHex6(MailTextUtils2.parseColor(v));
            MailTextUtils2.appendAttribute(builder, StringDecoder.lastIndexOf(4, ""), displayColor);
        }

        if (null != subtitleText()) {
            AppLog.error(StringResolver.valueOf("", -23),
                    new StringBuilder(StringDecoder.lastIndexOf(-6, "")).append(subtitleText())
                    .append("").toString());
        }

        return (builder.append("").toString());
    }

    public static void performRebuild(HtmlCompose c) {
        c.performRebuild();
    }

    private final void performRebuild() {
        synchronized (lock) {
            if (progressListener != null) {
                progressListener.onProgress(1);
            }
            SpannableStringBuilder builder;
            RichTextChain chain;
            try {
                ClipboardFilter settings = super.config.getSettings();
                editor.setSizes(scaleSize(settings.getPrimarySize()), scaleSize(settings.getSecondarySize()));
                if (pendingItems != null) {
                    pendingItems.clear();
                }

                // rebuild the header part
                if (headerChanged) {
                    if (headerSegment != null) {
                        headerDocument = new MailDocument(headerSegment, headerText, 0, super.config, editor,
                                resourceCache, true, true);
                        this.headerSpans = buildSpanned(headerDocument, 2);
                        headerSegment = null;
                        headerText = null;
                        if (this.headerSpans.length() > 0) {
                            SpannableStringBuilder spans = this.headerSpans;
                            if (spans.charAt(spans.length() - 1) != '\n') {
                                this.headerSpans.append("\n");
                            }
                        }
                        this.headerSpans.setSpan(new ParagraphMarker(), 0, this.headerSpans.length(), 0);
                        headerTagNames = headerDocument.getTagNames();
                        hasHeader = true;
                        skipSelectionRestore = true;
                    } else {
                        headerTagNames = null;
                        hasHeader = false;
                    }
                }

                // rebuild the quoted part
                if (quoteChanged) {
                    if (quoteSegment != null) {
                        quoteDocument = new MailDocument(quoteSegment, quoteText, 0, super.config, editor,
                                resourceCache, true, true);
                        HashMap<String, String> map = quoteDocument.getAttributes();
                        if (map != null) {
                            for (String key : map.keySet()) {
                                String value = map.get(key);
                                converter.putAttribute(key, value);
                            }
                        }
                        this.quoteSpans = buildSpanned(quoteDocument, 1);
                        quoteSegment = null;
                        quoteText = null;
                        if (super.config.getQuoteStyle() == 16 && this.quoteSpans.length() > 0) {
                            SpannableStringBuilder spans = this.quoteSpans;
                            if (spans.charAt(spans.length() - 1) != '\n') {
                                this.quoteSpans.append("\n");
                            }
                        }
                        this.quoteSpans.setSpan(new ParagraphMarker(), 0, this.quoteSpans.length(), 0);
                        quoteTagNames = quoteDocument.getTagNames();
                        hasQuote = true;
                        if (super.config.getQuoteStyle() == 16) {
                            skipSelectionRestore = true;
                        }
                    } else {
                        quoteTagNames = null;
                        hasQuote = false;
                    }
                }

                // rebuild the body part, either from the message or from the current text
                if (fullReload) {
                    if (activeSegment == null) {
                        activeSegment = new TextPart("");
                        activeText = StringDecoder.lastIndexOf(18, "");
                    }
                    converter = new MailDocument(activeSegment, activeText, 0, super.config, editor,
                            resourceCache, true, true);
                    super.setDocument(converter);
                    bodyTagNames = converter.getTagNames();
                    stylesDirty = false;
                } else {
                    converter.setMimeType(StringResolver.valueOf("", 4));
                    converter.setEncoding(StringDecoder.lastIndexOf(57, ""));
                    activeText = StringResolver.valueOf("", 5);
                    if (super.htmlMode || (hasHeader && headerDocument.hasHtmlBytes())
                            || (hasQuote && quoteDocument.hasHtmlBytes())) {
                        String html = getStyleHtml();
                        converter.setHtmlBytes(html.getBytes());
                    } else {
                        converter.setHtmlBytes((byte[]) null);
                    }
                    String source = getHtmlSource();
                    converter.setTextBytes(source.getBytes());
                    savedSelectionStart = getSelectionStart();
                    savedSelectionEnd = getSelectionEnd();
                }
                SpannableStringBuilder body = buildSpanned(converter, 0);
                builder = new SpannableStringBuilder("");
                if (!bodyOnly) {
                    if (hasHeader && (headerChanged || fullReload)) {
                        builder.append(this.headerSpans);
                        converter.appendPart(headerDocument);
                    }
                    if (super.config.getQuoteStyle() == 16 && hasQuote && (quoteChanged || fullReload)) {
                        builder.append("\n");
                        builder.append(this.quoteSpans);
                        converter.appendPart(quoteDocument);
                    }
                }
                builder.append(body);
                if (!bodyOnly && super.config.getQuoteStyle() == 0 && hasQuote && (quoteChanged || fullReload)) {
                    int length = builder.length();
                    builder.append(StringDecoder.lastIndexOf(71, ""));
                    // keep the body spans from running into the quoted part
                    Object[] spans = builder.getSpans(0, length, Object.class);
                    if (spans != null) {
                        for (int i = 0; i < spans.length; i++) {
                            Object span = spans[i];
                            int spanStart = builder.getSpanStart(span);
                            int spanEnd = builder.getSpanEnd(span);
                            int spanFlags = builder.getSpanFlags(span);
                            if (spanEnd > length) {
                                builder.setSpan(span, spanStart, length, spanFlags);
                            }
                        }
                    }
                    builder.append(this.quoteSpans);
                    builder.setSpan(new ParagraphMarker(), length, builder.length(), 0);
                    converter.appendPart(quoteDocument);
                }
                RichTextChain markers = SpanMarkerUtil.fromEditable(this, builder, 0, builder.length(), false);
                int anchorOffset;
                if (fullReload && -1 != scrollAnchor) {
                    anchorOffset = findAnchorOffset((Editable) builder, markers);
                } else {
                    anchorOffset = -1;
                }
                chain = layoutContent(builder, markers, true);
                if (chain == null) {
                    builder = new SpannableStringBuilder("");
                }
                SpanMarkerUtil.finalizeSpans(builder);
                if (fullReload && -1 != anchorOffset) {
                    scrollToIndex(anchorOffset);
                }
            } catch (Throwable e) {
                builder = new SpannableStringBuilder("");
                reportError(e);
                chain = null;
            }
            if (progressListener != null) {
                progressListener.onProgress(2);
            }
            displayText = builder;
            layoutResult = chain;
            rebuildPending = false;
            postFinish();
            if (mailHandler != null && pendingItems != null && pendingItems.size() > 0) {
                mailHandler.dispatch(67108896, new int[0], 0, new Object[]{pendingItems}, 1);
            }
        }
    }

    private final SpannableStringBuilder buildSpanned(MailDocument message, int flags) {
        SpannableStringBuilder result;

        // parsed?
        if (null == message) {
            result = null;
        } else {
            try {
                // ...get the content
                String text = decodeText(message, flags);
                if (null == text)
                    text = EMPTY_TEXT;

                // parse the styles
                if (message.hasHtmlBytes()) {
                    ClipboardFilter filters = super.config.getSettings();
                    result = (SpannableStringBuilder) HtmlRenderer
                            .fromHtmlWithHandlers(text, new ImageGetter(),
                                    new TagHandler(), filters);
                } else { // ...content is not HTML
                    result = new SpannableStringBuilder(text);
                }

                // spans parsed?
                if (null == result) {
                    result = new SpannableStringBuilder(EMPTY_TEXT);
                }
            }
            // abort?
            catch (AttachmentException3 e3) {
                result = null;
            }
        }

        return (result);
    }

    private final void applyColors() {
        // apply the background color
        String displayTitle = titleText();
        super.setBackgroundColor(displayTitle != null
                ? MailTextUtils2.parseColor(displayTitle) | 0xFF000000 : 0);

        String subtitle = subtitleText();
        if (null != subtitle) {
            String textColor;
            if (converter != null) {
                textColor = converter.getLocation(subtitle);
            } else {
                textColor = null;
            }
            applyPage(subtitle,
                    textColor == null ? StringDecoder.lastIndexOf(741, "") : textColor,
                    true, subtitleIndex());
        } else {
            applyPage(null, null, true, 0);
        }

        // update the display settings
        handler.sendEmptyMessage(4242);
    }

    private final void postFinish() {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isComposing(HtmlCompose.this)) {
                        HtmlCompose.this.handler.postDelayed(this, 1000L);
                    } else {
                        synchronized (getLock(HtmlCompose.this)) {
                            // aborted?
                            if (!isCancelled(HtmlCompose.this)) {
                                HtmlCompose compose = HtmlCompose.this;
                                applyResult(compose,
                                        compose.displayText,
                                        HtmlCompose.this.layoutResult);

                                HtmlCompose.this.displayText = null;
                                HtmlCompose.this.layoutResult = null;
                            }
                        }
                    }
                }
            });
        }
    }

    public static void applyResult(HtmlCompose v,
                                   SpannableStringBuilder text, RichTextChain content) {
        try {
            v.applyResult(text, content);
        } catch (AttachmentException3 e3) {
        }
    }

    /**
     * Shows the built text.
     *
     * @param editText The text to show.
     * @param content  The layout of the text.
     */
    private final void applyResult(SpannableStringBuilder editText,
                                   RichTextChain content) {
        if (null != editText) {
            try {
                applyColors();

                // ...apply the font settings
                if (lastFontSize != fontSize) {
                    applyFontSize(fontSize / 100.0F, true);
                    lastFontSize = fontSize;
                }

                // setup the edit state
                setPendingTree(content);

                // set the text
                setDirty(true);
                setText(editText);
                setDirty(false);

                // all done
                setPendingTree(null);
            } catch (Throwable t) {
                SpannableStringBuilder plain = new SpannableStringBuilder(
                        EMPTY_TEXT);

                setPendingTree(null);

                setDirty(true);
                setText(plain);
                setDirty(false);

                // log-it
                AppLog.warn(StringDecoder.lastIndexOf(112, ""),
                        new StringBuilder(StringResolver.valueOf("", 36)).append(t).toString());

                reportError(t);
            }

            // reset the state-flags
            headerChanged = false;
            fullReload = false;
            quoteChanged = false;
            extraChanged = false;
            bodyOnly = false;

            if (!skipSelectionRestore) {
                // restore the saved selection
                int offet = this.savedSelectionStart;
                int sizeOf = this.savedSelectionEnd;

                int textLimit = getText().length();

                if ((0 != offet) || (0 != sizeOf)) {
                    setSelection((offet > textLimit ? textLimit : offet),
                            (sizeOf <= textLimit ? sizeOf : textLimit));
                }
            }

            skipSelectionRestore = false;
            savedSelectionStart = 0;
            savedSelectionEnd = 0;

            // wait until the images are loaded, then notify the handler
            new Thread(StringDecoder.lastIndexOf(6, "")) {
                @Override
                public void run() {
                    int i = 100;
                    while (i >= 0) {
                        try {
                            synchronized (this) {
                                if (isCancelled(HtmlCompose.this)) {
                                    return;
                                }
                            }

                            List<ImageHolder> imgRef = HtmlCompose.this.getCurrentRoot()
                                    .getImages();

                            if (null != imgRef) {
                                boolean ready = true;

                                Iterator<ImageHolder> iIter = imgRef.iterator();

                                while (iIter.hasNext()) {
                                    ImageHolder curRef = iIter.next();
                                    if (null == curRef || curRef.isPending()
                                            || (curRef.createSpan() instanceof AnimatedImage)) {
                                        ready = false;
                                        break;
                                    }
                                }
                                // all images resolved?
                                if (ready) {
                                    break;
                                }
                            }

                            Thread.sleep(100L);
                            i--;
                            continue;
                        } catch (Throwable t2) {
                        }
                        break;
                    }

                    // inform of completion
                    synchronized (this) {
                        if (isCancelled(HtmlCompose.this)) {
                            return;
                        }
                    }
                    HtmlCompose.this.handler.sendEmptyMessage(4243);
                }
            }.start();

            patchCursorDrawable();
        }
    }

    public CharSequence resolveReading(String markup) {
        SpannableStringBuilder editable;

        if (super.htmlMode) {
            try {
                editable = (SpannableStringBuilder) HtmlRenderer
                        .fromHtmlWithHandlers(markup, new ImageGetter(),
                                new TagHandler(), super.config.getSettings());
            } catch (Exception ex) {
                ex.printStackTrace();
                editable = null;
            }
        } else {
            editable = null;
        }

        if (null == editable) {
            editable = new SpannableStringBuilder(markup);
        }

        applyResult(editable, SpanMarkerUtil.fromEditable(this, editable, 0,
                editable.length(), true));
        return getText();
    }

    /**
     * Parses HTML text and appends it to the view.
     *
     * @param url The HTML text
     * @return The appended text, or null on failure
     */
    public CharSequence buildPlainText(String url) {
        Spanned display;

        try {
            // parse the HTML source
            display = HtmlRenderer.fromHtmlWithHandlers(url,
                    new HtmlCompose.ImageGetter(), new TagHandler(), super.config
                            .getSettings());

            // apply the text
            append(display, 0, display.length());
        } // ...abort?
        catch (AttachmentException3 e3) {
            display = null;
        }

        return (display);
    }

    public void showMessage(Attachment2 part, String text, boolean editing) {
        try {
            if (attached && (null != callback)) {
                // forward the call to the update queue
                callback.enqueue(1, part, text);
            } else
                // ...render now
                showMessageNow(part, text, editing);
        } // ...abort?
        catch (AttachmentException3 e) {
        }
    }

    private final void showMessageNow(Attachment2 part, String text,
                                      boolean exclusive) {
        // lock-out concurrency
        synchronized (lock) {
            // set the state of the editor
            rebuildPending = true;
            updateCursorState(16);

            fullReload = true;

            // set the current state
            activeSegment = part;
            this.activeText = text;

            // reset language tracking
            setLanguage((String) null);
            currentCharset = null;
            charsetFixed = false;

            // reset the locations
            setTitleAt((String) null, 0);
            applyPage(null, null, false, 0);

            if (null != converter) {
                converter.clear();
            }

            // reset the tracking list
            resetRootState();

            getStyleResolver().reset();

            if (exclusive) {
                editor.resetFlags();
            }

            // render synchronously?
            if (!attached) {
                performRebuild();
            }
        }
    }

    public void showMessage(Attachment2 part, String text) {
        try {
            showMessage(part, text, true);
        } // ...abort?
        catch (AttachmentException3 e3) {
        }
    }

    public static void showMessage(HtmlCompose c, Attachment2 part, String text) {
        try {
            c.renderMessage(part, text);
        } // ...abort?
        catch (AttachmentException3 e3) {
        }
    }
}
