package jp.co.ixvano.carriermail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

/**
 * The deco-mail editor's text field: an EditText that keeps the composer's settings, the background of the mail and
 * a redraw thread that redraws it as often as its animated runs (GIF frames, blinking text) ask.
 */
public class RichEditText extends EditText implements PoolCallback {
    public MailSettings4 config;
    /** Set while the editor rebuilds its text; HtmlCompose reads it. */
    public boolean busy;
    /** The mail's background (colour and picture); null until one is set. */
    public ImageBackgroundDrawable background;
    /** The body is a deco-mail: its text carries styles or decorations (updateComposingState works it out). */
    public boolean dirty2;
    /** The mail being edited came in as HTML. */
    public boolean htmlMode;
    /** An input language is set for the text being composed. */
    public boolean hasComposition;
    /** A cut waits to be taken out of the text. */
    public boolean cutPending;
    /** A cursor position to report to the listener, or -1. */
    public int cursorIndex = -1;
    private RedrawThread redrawThread;
    private boolean updating;
    private CacheStorage styleResolver;
    private RichTextChain currentRoot;

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageBackgroundDrawable getBackgroundDrawable() {
        return background;
    }

    public void setBackgroundDrawable(ImageBackgroundDrawable drawable) {
        background = drawable;
        super.setBackgroundDrawable(drawable);
    }

    /** The image cache of the editor's runs (made on first use). */
    public CacheStorage getStyleResolver() {
        if (styleResolver == null) {
            styleResolver = new CacheStorage();
        }
        return styleResolver;
    }

    /** The first run of the text being edited. */
    public RichTextChain getCurrentRoot() {
        return currentRoot;
    }

    public void setCurrentRoot(RichTextChain root) {
        currentRoot = root;
    }

    /** True while the runs are being applied to the text (flushEdits ends it). */
    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /** Shows the edits made to the text's spans now. */
    public void flushEdits() {
        updating = false;
        postInvalidate();
    }

    /** Asks for a redraw after delay ms (an animated run's next frame); the shortest request wins. */
    public void dispatchTextChange(long delay) {
        if (redrawThread == null) {
            redrawThread = new RedrawThread(this);
            redrawThread.setDaemon(true);
            redrawThread.start();
        }
        redrawThread.requestInterval(delay);
        redrawThread.applyPendingInterval();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (redrawThread != null) {
            redrawThread.shutdown();
            redrawThread = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * The size of the text being edited (TextRun2's widths, whose two labels are the mail's charsets): kind 1 in
     * bytes of the plain-text charset, kind 3 in bytes of the HTML charset, kind 2 in characters; 0 for another kind.
     * The markup of the runs is counted apart by TextRun2.measure.
     */
    public int measureText(int kind, String textCharset, String htmlCharset, boolean pending) {
        String text = getText().toString();
        if (kind == 2) {
            return text.codePointCount(0, text.length());
        }
        if (kind != 1 && kind != 3) {
            return 0;
        }
        String charset = kind == 1 ? textCharset : htmlCharset;
        try {
            return text.getBytes(ByteCounter.isPresent(charset) ? charset : "UTF-8").length;
        } catch (java.io.UnsupportedEncodingException e) {
            return text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        }
    }

    /** The line breaks of the text being edited (what the line limit counts: lines less one). */
    public int replaceAll(String textCharset, String htmlCharset, boolean pending) {
        String text = getText().toString();
        int breaks = 0;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
            breaks++;
        }
        return breaks;
    }

    // ------------------------------------------------------------ the editor's state

    private MailMessage2 document;
    private FileCache2 fileCache;
    private RichTextChain pendingTree;
    private boolean frozen;
    private boolean paused;
    private boolean composing;
    private boolean errorSuppressed;
    private int cursorState;
    private int lastError;
    private String label;
    private float baseTextSize = -1;
    private final String[] slots = new String[3];
    private int currentSlot;

    /** The mail the editor writes into (its parts, names and attachments). */
    public void setDocument(MailMessage2 message) {
        document = message;
    }

    public MailMessage2 getDocument() {
        return document;
    }

    /** The first document also receives the editor's events (the same mail). */
    public void setEventHandler(MailMessage2 message) {
        setDocument(message);
    }

    public void setFileCache(FileCache2 cache) {
        fileCache = cache;
    }

    /** The composer's settings the editor works with. */
    public void applySettings(MailSettings4 settings) {
        config = settings;
    }

    /** Whether the editor has been released: it takes no more edits. */
    public boolean isFrozen() {
        return frozen;
    }

    /** Lets go of the redraw thread and the images; the editor is frozen after this. */
    public void release() {
        frozen = true;
        if (redrawThread != null) {
            redrawThread.shutdown();
            redrawThread = null;
        }
        if (styleResolver != null) {
            styleResolver.shutdown();
            styleResolver = null;
        }
        if (background != null) {
            background.releaseBitmap();
        }
    }

    /** Guards a text change that the editor makes itself (busy while it lasts). */
    public void dirty(boolean changing) {
        busy = changing;
    }

    // ------------------------------------------------------------ the runs and the HTML

    /** The runs to show once the text they belong to is in (applyPendingNode). */
    public void setPendingTree(RichTextChain chain) {
        pendingTree = chain;
    }

    /** Makes the waiting runs the current ones. */
    public void applyPendingNode() {
        if (pendingTree != null) {
            setCurrentRoot(pendingTree);
            pendingTree = null;
        }
    }

    /** Forgets the runs of the text shown before. */
    public void resetRootState() {
        pendingTree = null;
        setCurrentRoot(null);
    }

    /** Makes the runs from the spans of the text being edited, so that writeTextTo writes what is shown. */
    public void prepareContent(ClipboardFilter filter) {
        Editable text = getText();
        setCurrentRoot(SpanMarkerUtil.fromEditable(this, text, 0, text.length(), false));
    }

    /** Writes the text as HTML, run by run, with the tags of each run's styles. */
    public void writeTextTo(StringBuilder out) {
        RichTextChain root = getCurrentRoot();
        if (root == null) {
            prepareContent(null);
            root = getCurrentRoot();
        }
        MailSettings4 settings = config != null ? config : MailSettings4.getInstance();
        ClipboardFilter filter = settings.getConfig();
        Editable text = getText();
        root.render(new MailTextBuilder(out, text, settings, filter), text, settings, filter);
    }

    /** The text as HTML (prepareContent, then writeTextTo). */
    public String getStyleHtml() {
        prepareContent(config != null ? config.getConfig() : null);
        StringBuilder out = new StringBuilder();
        writeTextTo(out);
        return out.toString();
    }

    /** Java's charset for a mail's charset name (mapped by the settings); UTF-8 when there is none Java has. */
    public String toCharset(String name) {
        String mapped = config != null ? config.mapCharset(name) : name;
        if (mapped != null) {
            try {
                if (java.nio.charset.Charset.isSupported(mapped)) {
                    return mapped;
                }
            } catch (IllegalArgumentException e) {
                // an illegal name: the default below
            }
        }
        return "UTF-8";
    }

    /** A size in scaled pixels as device pixels. */
    public int scaleSize(int size) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    /** Shows the text at scale times its first size. */
    public void applyFontSize(float scale, boolean refresh) {
        if (baseTextSize < 0) {
            baseTextSize = getTextSize();
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scale);
        if (refresh) {
            postInvalidate();
        }
    }

    // ------------------------------------------------------------ the mail's background

    /** Shows the picture at path behind the text (null takes it away). */
    public void setImagePath(String path) {
        if (background == null) {
            if (path == null) {
                return;
            }
            setBackgroundDrawable(new ImageBackgroundDrawable());
        }
        background.loadImage(getContext(), path);
        postInvalidate();
    }

    /** The path of the background picture, or null. */
    public String getBackgroundImagePath() {
        return background != null ? background.getPath() : null;
    }

    /** The background colour as "#RRGGBB", or null when the mail has none. */
    public String getBackgroundColorText() {
        if (background == null || (background.getMode() & ImageBackgroundDrawable.MODE_COLOR) == 0) {
            return null;
        }
        return "#" + MailTextUtils2.toHex6(background.getColor() & 0xFFFFFF);
    }

    // ------------------------------------------------------------ pictures in the text

    /** The image cache that loads the pictures of the text. */
    public CacheStorage getImageLoader() {
        return getStyleResolver();
    }

    /** Inserts the picture cached under name at the cursor. */
    public void setMapping(String name, String mimeType) {
        BitmapDrawable drawable = getImageLoader().loadDrawable(getContext(), name);
        if (drawable == null) {
            return;
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        insertObject(new BitmapImageSpan(drawable, name, mimeType));
    }

    /** Inserts the embedded object (a flash file) cached under name at the cursor. */
    public void postMessage(String name) {
        insertObject(new FlashSpan(name));
    }

    private void insertObject(Object span) {
        SpannableStringBuilder object = new SpannableStringBuilder("\uFFFC");
        object.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        replaceSelection(object);
    }

    /** Takes the picture at pos out of the text. */
    public void removeImageAt(int pos) {
        Editable text = getText();
        if (pos < 0 || pos >= text.length()) {
            return;
        }
        ImageSpan[] spans = text.getSpans(pos, pos + 1, ImageSpan.class);
        for (ImageSpan span : spans) {
            text.removeSpan(span);
        }
        if (spans.length > 0) {
            text.delete(pos, pos + 1);
        }
    }

    /** Points the picture at pos at the file cached under name. */
    public void replaceSourceAt(int pos, String name) {
        Editable text = getText();
        if (pos < 0 || pos >= text.length()) {
            return;
        }
        for (ImageSpan span : text.getSpans(pos, pos + 1, ImageSpan.class)) {
            BitmapDrawable drawable = getImageLoader().loadDrawable(getContext(), name);
            if (drawable == null) {
                continue;
            }
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new BitmapImageSpan(drawable, name, null), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Loads the pictures of the text again. */
    public void reloadSources() {
        getStyleResolver().clearCache();
        postInvalidate();
    }

    /** Keeps the name of the picture shown in slot index (a page's header, body or footer) and makes it current. */
    public void storeSlot(String name, int index) {
        if (index >= 0 && index < slots.length) {
            slots[index] = name;
            currentSlot = index;
        }
    }

    public int currentSlot() {
        return currentSlot;
    }

    // ------------------------------------------------------------ editing

    /** Puts sequence[start, end) in place of the selection. */
    public void insertRange(CharSequence sequence, int start, int end) {
        replaceSelection(sequence.subSequence(start, end));
    }

    /** Puts text in place of the selection (at the cursor when nothing is selected). */
    public void replaceSelection(CharSequence text) {
        Editable editable = getText();
        int a = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int b = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        editable.replace(a, b, text);
    }

    /** Takes count characters out of the text from start. */
    public void deleteText(int start, int count) {
        Editable text = getText();
        int end = Math.min(text.length(), start + count);
        if (start >= 0 && start < end) {
            text.delete(start, end);
        }
    }

    /**
     * Shows a styled text with its runs and background colour: the text replaces what is edited, the runs become the
     * current ones. Returns the length shown, or -1 when the editor is frozen.
     */
    public int insertWithStyle(SpannableStringBuilder text, RichTextChain runs, Object unused, int backgroundColor) {
        if (frozen) {
            return -1;
        }
        dirty(true);
        setText(text);
        dirty(false);
        setPendingTree(runs);
        applyPendingNode();
        if (backgroundColor != 0) {
            if (background == null) {
                setBackgroundDrawable(new ImageBackgroundDrawable());
            }
            background.setColor(backgroundColor);
        }
        return text.length();
    }

    /** Drops the IME's composing region from the text. */
    public void removeComposingText() {
        BaseInputConnection.removeComposingSpans(getText());
    }

    public void setComposing(boolean composing) {
        this.composing = composing;
    }

    public boolean isComposingText() {
        return composing;
    }

    /** Works out whether the text is a deco-mail: it has styles, alignment, pictures or a background. */
    public void updateComposingState() {
        Editable text = getText();
        boolean styled = text.getSpans(0, text.length(), CharacterStyle.class).length > 0
                || text.getSpans(0, text.length(), AlignmentSpan.class).length > 0
                || text.getSpans(0, text.length(), HtmlTextMarker.class).length > 0;
        dirty2 = styled || (background != null && background.getMode() != ImageBackgroundDrawable.MODE_NONE);
    }

    // ------------------------------------------------------------ redrawing

    public boolean isPaused() {
        return paused;
    }

    public void pauseRefresh() {
        paused = true;
    }

    public void resumeRefresh() {
        paused = false;
        postInvalidate();
    }

    public boolean isSelectionAllowed() {
        return !frozen && isEnabled();
    }

    public boolean isRedrawAllowed() {
        return !frozen && !paused;
    }

    /** Starts a selection at the cursor (the text is selectable while it lasts). */
    public void postSelectionStart() {
        setTextIsSelectable(true);
        int cursor = Math.max(0, getSelectionStart());
        setSelection(cursor, cursor);
    }

    public void postRedrawMessage() {
        postInvalidate();
    }

    public void redraw() {
        invalidate();
    }

    public void updateView() {
        requestLayout();
        invalidate();
    }

    public void sendRefresh() {
        if (!paused) {
            postInvalidate();
        }
    }

    public void refreshState() {
        updateComposingState();
        postInvalidate();
    }

    /** Forgets the composing state and the cursor to report. */
    public void resetState() {
        composing = false;
        cursorIndex = -1;
        cursorState = 0;
    }

    /** The editor's cursor state bits (set while the text is loaded: 16). */
    public void updateCursorState(int state) {
        cursorState = state;
        postInvalidate();
    }

    public int getCursorState() {
        return cursorState;
    }

    /** Shows the cursor again after the text was replaced. */
    public void patchCursorDrawable() {
        setCursorVisible(true);
    }

    /** Keeps the code of the last error (32: an edit over the carrier's limits). */
    public void showError(int code) {
        lastError = code;
    }

    public int getLastError() {
        return lastError;
    }

    public boolean isErrorSuppressed() {
        return errorSuppressed;
    }

    public void setErrorSuppressed(boolean suppressed) {
        errorSuppressed = suppressed;
    }

    // ------------------------------------------------------------ the undo buffer's entries

    /** An entry of the undo buffer is taken back: the text is shown again. */
    @Override
    public void onObtain(MessagePacket packet) {
        postInvalidate();
    }

    /** An entry of the undo buffer is made again: the text is shown again. */
    @Override
    public void onRecycle(MessagePacket packet) {
        postInvalidate();
    }

    /** Hands an entry to the editor (taken back, and done again when redo). */
    public void postPacket(MessagePacket packet, boolean redo) {
        onObtain(packet);
        if (redo) {
            onRecycle(packet);
        }
    }

    /** A picture of the text was edited: it is shown again. */
    public void applyImageEdit(MessagePacket packet) {
        reloadSources();
    }

    // ------------------------------------------------------------ the palette's styles on the selection

    private int selStart() {
        return Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
    }

    private int selEnd() {
        return Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
    }

    /** The paragraphs around the selection. */
    private int[] paragraphs() {
        Editable text = getText();
        int a = selStart();
        int b = selEnd();
        while (a > 0 && text.charAt(a - 1) != '\n') {
            a--;
        }
        while (b < text.length() && text.charAt(b) != '\n') {
            b++;
        }
        return new int[] { a, b };
    }

    private <T> void removeSpans(int start, int end, Class<T> kind) {
        Editable text = getText();
        for (T span : text.getSpans(start, end, kind)) {
            text.removeSpan(span);
        }
    }

    private void setSpan(Object span, int start, int end) {
        if (start < end) {
            getText().setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            dirty2 = true;
        }
    }

    /** The colour of the text at the cursor (the runs' attribute 3), black when it has none. */
    public int getTextColor() {
        return attributeAtCursor(3, Color.BLACK);
    }

    /**
     * The runs' attribute key at the cursor (the character before it), as SpanMarkerUtil makes the runs from the
     * spans of the text; otherwise when it has none there. The getters below give the cursor's state in MailSetting's
     * DECORATION_ATTR_* bits, which HtmlCompose packs for its listener and compares with the plain defaults.
     */
    private int attributeAtCursor(int key, int otherwise) {
        Editable text = getText();
        int end = selEnd();
        Object value = SpanMarkerUtil.fromEditable(this, text, 0, text.length(), false)
                .getAttributeValue(key, Math.max(0, end - 1), end);
        return value instanceof Integer ? (Integer) value : otherwise;
    }

    /** Puts the runs' attribute key on start..end as a marker span that the runs are made from (null takes it off). */
    private void setMarker(int key, Integer value, int start, int end) {
        Editable text = getText();
        for (HtmlTextMarker marker : text.getSpans(start, end, HtmlTextMarker.class)) {
            if (marker.getAttribute(key) != null) {
                marker.clearEdit(text);
                text.removeSpan(marker);
            }
        }
        if (value != null && start < end) {
            HtmlTextMarker marker = new HtmlTextMarker(start, null);
            marker.setAttribute(key, value);
            marker.length = end - start;
            setSpan(marker, start, end);
            marker.applySpans(this, text, true);
        }
    }

    /** The text size of the selection (the runs' attribute 5): 2 large, 4 medium, 8 small. */
    public void setAlignment(int size) {
        setMarker(5, size == 2 || size == 8 ? Integer.valueOf(size) : null, selStart(), selEnd());
    }

    public int getAlignment() {
        return attributeAtCursor(5, 4);
    }

    /** Takes the character styles, the alignment and the effects off the selection. */
    public void clearSpanStyle() {
        int a = selStart();
        int b = selEnd();
        removeSpans(a, b, CharacterStyle.class);
        removeSpans(a, b, HtmlTextMarker.class);
        int[] p = paragraphs();
        removeSpans(p[0], p[1], AlignmentSpan.class);
    }

    /** Bold (0x20) and italic (0x40) on the selection. */
    public void setStyleBits(int style) {
        int a = selStart();
        int b = selEnd();
        Editable text = getText();
        for (StyleSpan span : text.getSpans(a, b, StyleSpan.class)) {
            int s = text.getSpanStart(span);
            int e = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            if (s < a) {
                text.setSpan(new StyleSpan(span.getStyle()), s, a, flags);
            }
            if (e > b) {
                text.setSpan(new StyleSpan(span.getStyle()), b, e, flags);
            }
        }
        if ((style & 0x20) != 0) {
            setSpan(new StyleSpan(Typeface.BOLD), a, b);
        }
        if ((style & 0x40) != 0) {
            setSpan(new StyleSpan(Typeface.ITALIC), a, b);
        }
    }

    public int getStyleBits() {
        return (attributeAtCursor(0, 0) != 0 ? 0x20 : 0) | (attributeAtCursor(1, 0) != 0 ? 0x40 : 0);
    }

    /** Blink on the selection (the runs' attribute 2; 0 takes it off). */
    public void setBold(int blink) {
        setMarker(2, blink != 0 ? Integer.valueOf(1) : null, selStart(), selEnd());
    }

    public void clearBold() {
        setMarker(2, null, selStart(), selEnd());
    }

    /** 0x1000 when the text at the cursor blinks. */
    public int getBoldFlag() {
        return attributeAtCursor(2, 0) != 0 ? 0x1000 : 0;
    }

    /** The effect of the selected paragraphs (the runs' attribute 7: 8192 swing, 16384 scroll). */
    public void setIndent(int effect) {
        int[] p = paragraphs();
        setMarker(7, effect != 0 ? Integer.valueOf(effect) : null, p[0], p[1]);
    }

    /** The effect of the selection, when something is selected. */
    public void setIndentIfSelected(int effect) {
        if (selStart() < selEnd()) {
            setMarker(7, effect != 0 ? Integer.valueOf(effect) : null, selStart(), selEnd());
        }
    }

    /** The effect of the whole text. */
    public void setIndentAll(int effect) {
        setMarker(7, effect != 0 ? Integer.valueOf(effect) : null, 0, getText().length());
    }

    public int getIndent() {
        return attributeAtCursor(7, 0);
    }

    /** Aligns the selected paragraphs: 512 centre, 1024 right, anything else left (the runs' attribute 6). */
    public void setMaxLength(int alignment) {
        clearMaxLength();
        int[] p = paragraphs();
        Layout.Alignment a = alignment == 512 ? Layout.Alignment.ALIGN_CENTER
                : alignment == 1024 ? Layout.Alignment.ALIGN_OPPOSITE : null;
        if (a != null) {
            setSpan(new AlignmentSpan.Standard(a), p[0], p[1]);
        }
    }

    public void clearMaxLength() {
        int[] p = paragraphs();
        removeSpans(p[0], p[1], AlignmentSpan.class);
    }

    /** The alignment at the cursor: 256 left, 512 centre, 1024 right. */
    public int getMaxLength() {
        return attributeAtCursor(6, 256);
    }

    /** A label the editor shows for (the composer's part name). */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel2() {
        return label;
    }

    /** The attribute key of the runs at the cursor (what typed text takes on), or null. */
    public Object getInputAttribute(int key) {
        RichTextChain root = getCurrentRoot();
        if (root == null) {
            return null;
        }
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        return root.getAttributeValue(key, Math.max(0, end - 1), end);
    }
}
