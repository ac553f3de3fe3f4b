package com.fenvidex.emblend.view;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.ixvano.carriermail.Attachment2;
import jp.co.ixvano.carriermail.AppLog;
import jp.co.ixvano.carriermail.AttachmentException3;
import jp.co.ixvano.carriermail.ClipboardFilter;
import jp.co.ixvano.carriermail.FileCache2;
import jp.co.ixvano.carriermail.HtmlRenderer;
import jp.co.ixvano.carriermail.ImageBackgroundDrawable;
import jp.co.ixvano.carriermail.LayoutCursor;
import jp.co.ixvano.carriermail.MailHandler;
import jp.co.ixvano.carriermail.MailListener4;
import jp.co.ixvano.carriermail.MailMessage2;
import jp.co.ixvano.carriermail.MailSettings4;
import jp.co.ixvano.carriermail.MailTextUtils2;
import jp.co.ixvano.carriermail.MessagePacket;
import jp.co.ixvano.carriermail.ParagraphMarker;
import jp.co.ixvano.carriermail.RichEditText;
import jp.co.ixvano.carriermail.RichTextChain;
import jp.co.ixvano.carriermail.SmsBodyTrimmer;
import jp.co.ixvano.carriermail.SpanMarkerUtil;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.TextRun;
import jp.co.ixvano.carriermail.TextRun2;
import jp.co.ixvano.carriermail.UpdateListener;
import org.xml.sax.XMLReader;

public class HtmlCompose extends RichEditText {

    private static final String EMPTY_TEXT = "";
    private static final boolean ALLOW_IMAGES = true;
    private static final boolean ALLOW_LINKS = true;
    private static final boolean ENABLE_DEBUG = false;
    private static final boolean ALLOW_PASTE = false;

    public static final int FLAG_FOUR = 4;
    public static final int DEFAULT_LIMIT = 256;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int BUFFER_SIZE = 16;
    public static final int DEFAULT_LIMIT2 = 16;
    public static final int DEFAULT_GRAVITY = 0;

    /** Message sent to {@link #handler} after each handled event. */
    private static final int MSG_APPLY = 4242;

    private FileCache2 codec;
    private boolean composing3;
    private MailMessage2 converter;
    private String currentLanguage;
    private String currentCharset;
    private boolean dirty22;
    private String[] firstPaths;
    private String[] ccRecipients;
    private Attachment2 activeSegment;
    private boolean autoWrap;
    private boolean copied;
    private String[] parts;
    private String pendingBody;
    private boolean hasTag;
    private String[] bufferedTexts;
    private Attachment2 bodyPart;
    private String bodyEncoding;
    private MailMessage2 backupEditor;
    private SpannableStringBuilder undoBuffer;
    private boolean busy;
    private boolean dirty3;
    private String[] footerTitles;
    private ArrayList<String> history;
    public TextRun2 editor;
    private String activeTag;
    private boolean loadPending;
    public boolean autoCorrect;
    private MailHandler buffer;
    private MailListener4 fileSaver;
    private boolean finished;
    private boolean enabled;
    private boolean changed;
    public boolean attached;
    private int fontSize;
    private int lastFontSize;
    private boolean dirty4;
    private int anchorOffset;
    public UpdateListener callback2;
    private boolean dirty5;
    private boolean dirty6;
    public Handler handler;

    class LongClickListener implements View.OnLongClickListener {

        private boolean logEnabled = ENABLE_DEBUG;

        /**
         * Creates a new long-click listener.
         */
        public LongClickListener() {
        }

        /**
         * Called when a long click is detected; dispatches to the attached
         * event handler unless the view is cancelled.
         *
         * @param v the view on which the long click occurred
         * @return always {@code false} to allow other handlers to proceed
         */
        @Override
        public boolean onLongClick(View v) {
            synchronized (HtmlCompose.this) {
                if (isCancelled(HtmlCompose.this)) {
                    return false;
                }
            }

            if (logEnabled) {
                AppLog.debug(StringResolver.valueOf("", 3087), new StringBuilder(StringDecoder.lastIndexOf(3021, "")).append(v).toString());
            }

            if (getEventHandler(HtmlCompose.this) != null) {
                int[] values = {};
                Object[] objs = {};
                getEventHandler(HtmlCompose.this).dispatch(16777232, values, 0, objs, 0);
            }
            return false;
        }

    }

    private class TagHandler implements HtmlRenderer.TagHandler {

        private static final boolean ENABLED = ENABLE_DEBUG;

        private TagHandler() {
        }

        @Override
        public void handleTag(boolean start, String tag, Editable output, XMLReader xr) {
            if (start) {
                // Record every opening tag except the four excluded ones.
                if (!tag.equalsIgnoreCase(StringDecoder.lastIndexOf(34, ""))
                        && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(-51, ""))
                        && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(-14, ""))
                        && !tag.equalsIgnoreCase(StringResolver.valueOf("", 38))) {
                    editor.addTag(tag);
                }
            }
        }

    }

    private final int applyStyleIfAllowed(String start, String end, String block) {
        int result = 32;
        if (start != null && end != null && converter != null) {
            String[] kwAllow, kwAttachmentList;
            kwAllow = super.config.getKeywords();
            kwAttachmentList = super.config.getIncludedWords();
            if (!converter.hasContentId(start) && (converter.matchesType(kwAllow, end) || converter.matchesType(kwAttachmentList, end))) {
                if (!loadItem(start, end, converter)) {
                    editor.addTag(block);
                    AppLog.debug(StringDecoder.lastIndexOf(4, ""),
                            new StringBuilder(StringDecoder.lastIndexOf(102, "")).append(start)
                            .append(StringDecoder.lastIndexOf(5, "")).append(end)
                            .append(StringDecoder.lastIndexOf(-77, "")).append(block)
                            .append(StringDecoder.lastIndexOf(88, "")).toString());
                } else {
                    if (activeTag != null && activeTag.equals(end)) {
                        postMessage(start);
                    } else {
                        setMapping(start, end);
                    }
                    result = 0;
                }
            }
        }
        return result;
    }

    @Override
    public void refreshState() {
        super.refreshState();
    }

    /**
     * Parses and loads the given MIME message part, rendering HTML or plain
     * content and applying background settings.
     *
     * @param content the part to render
     * @param charset the character set to use, or {@code null} for the default
     * @param limits  padding placed before and after the body, or {@code null} for single newlines
     * @return 0 on success, 32 on error
     */
    public int loadMessage(Attachment2 content, String charset, String[] limits) {
        try {
            if (isFrozen() || content == null || (super.config == null) || (super.config.getConfig() == null)) {
                return 32;
            }
            if (attached) {
                return 32;
            }

            CharSequence chars = getText();
            if (chars == null || chars.length() <= 0) {
                if (!super.dirty2) {
                    renderPlain(content, charset);
                    return 0;
                }
            }

            String bgColor = firstPaths[1];

            cancelComposition();

            String bgUri = loadCachedText();

            String color = ccRecipients[1];

            getLineHeight();
            toggleCursor();

            // Reset the state left by the previous message.
            setTitleAt(null, 1);
            setSubtitleAt(null, 1);
            dirty3 = false;
            bodyPart = null;
            bodyEncoding = null;
            undoBuffer = null;
            if (backupEditor != null) {
                backupEditor.clear();
                backupEditor = null;
            }
            busy = false;
            boolean phase = enabled;
            editor.setPending(false);
            if (phase) {
                editor.beginPending();
            }
            backupEditor = new MailMessage2(content, charset, 0, super.config, editor, codec, true, true);
            {
                // Copy the part locations into the converter.
                HashMap<String, String> map = backupEditor.getLocations();
                if (map != null) {
                    Iterator<String> iter = map.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String fileName = map.get(key);
                        converter.putLocation(key, fileName);
                    }
                }
            }
            if (phase) {
                editor.setPending(true);
            }

            String text = decodeText(backupEditor, 1);
            if (text == null) {
                text = EMPTY_TEXT;
            }
            ClipboardFilter globalConfig = super.config.getConfig();
            boolean html = backupEditor.hasHtmlBytes();
            // Make sure the padding starts and ends with a newline.
            if (limits == null) {
                limits = new String[]{"\n", "\n"};
            } else {
                if (limits[0] == null) {
                    limits[0] = "\n";
                } else if (limits[0].length() == 0 || limits[0].charAt(0) != '\n') {
                    limits[0] = "\n" + limits[0];
                }
                if (limits[1] == null) {
                    limits[1] = "\n";
                } else if (limits[1].length() == 0 || limits[1].charAt(limits[1].length() - 1) != '\n') {
                    limits[1] += "\n";
                }
            }
            if (html) {
                undoBuffer = (SpannableStringBuilder) HtmlRenderer.fromHtmlWithHandlers(
                        text,
                        new ImageGetter(),
                        new TagHandler(),
                        globalConfig);
                int strLen = undoBuffer.length();
                if (strLen > 0 && undoBuffer.charAt(strLen - 1) == '\n') {
                    undoBuffer.delete(strLen - 1, strLen);
                }
            } else {
                if (text != null && text.length() > 0) {
                    // Replace tabs with spaces.
                    String one = new String(" ");
                    text = text.replaceAll(new String("\t"), one);
                }
                undoBuffer = new SpannableStringBuilder(text);
            }
            undoBuffer.insert(0, limits[0]).append(limits[1]);
            undoBuffer = (SpannableStringBuilder) globalConfig.filter(undoBuffer);

            // Keep alignment spans out of the leading padding.
            int pos = limits[0].lastIndexOf('\n');
            AlignmentSpan[] spans = undoBuffer.getSpans(0, pos, AlignmentSpan.class);
            if (spans != null && spans.length > 0) {
                for (int i = 0; i < spans.length; i++) {
                    AlignmentSpan span = spans[i];
                    int end = undoBuffer.getSpanEnd(span);
                    undoBuffer.setSpan(span, pos + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Keep alignment spans out of the trailing padding.
            pos = undoBuffer.length() - limits[1].length() + limits[1].indexOf('\n');
            if (pos < undoBuffer.length() - 1) {
                spans = undoBuffer.getSpans(pos + 1, undoBuffer.length(), AlignmentSpan.class);
                if (spans != null && spans.length > 0) {
                    for (int i = 0; i < spans.length; i++) {
                        AlignmentSpan span = spans[i];
                        int start = undoBuffer.getSpanStart(span);
                        undoBuffer.setSpan(span, start, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            RichTextChain newNodes = SpanMarkerUtil.fromEditable(this, undoBuffer, 0, undoBuffer.length(), true);

            // Pick the background color unless a background image is set.
            int layerColor;
            if (html && toggleCursor() == null) {
                if (bgUri != null) {
                    setTitleAt(bgColor, 1);
                    layerColor = 0;
                } else {
                    String currentColor = firstPaths[1];
                    if (currentColor != null) {
                        layerColor = 0xff000000 | MailTextUtils2.parseColor(currentColor);
                    } else {
                        layerColor = 0;
                    }
                }
            } else {
                layerColor = 0;
            }

            boolean fontChanged = (super.dirty2 || html);

            if (buffer != null && history != null && history.size() > 0) {
                buffer.dispatch(67108896, new int[]{}, 0, new Object[]{history}, 1);
            }

            // Re-render text if the font size changed.
            if (fontChanged && lastFontSize != fontSize) {
                applyFontSize((float) fontSize / 100f, true);
                lastFontSize = fontSize;
            }

            int result;
            if (super.insertWithStyle(undoBuffer, newNodes, null, layerColor) < 0) {
                result = 32;
            } else {
                result = 0;
            }

            return result;
        } catch (AttachmentException3 e) {
        }

        return 0;
    }

    @Override
    public void onInputResult(boolean select) {
        if (backupEditor != null) {
            if (select && converter != null) {
                converter.mergeFrom(backupEditor);
                if (loadPending) {
                    requestLayout();
                }
            } else {
                if (enabled) {
                    editor.discardPending();
                }
                if (!editor.tryCommit(buffer, 32)) {
                    longClickAt(32);
                }
            }
            backupEditor.clear();
            backupEditor = null;
        }
        undoBuffer = null;
    }

    @Override
    public void onInputDone(boolean state) {
        if (state && loadPending) {
            requestLayout();
        }
    }

    @Override
    public void setComposing(boolean phase) {
        try {
            super.setComposing(phase);
            editor.setPhase(phase);
        } catch (AttachmentException3 e) {
        }
    }

    @Override
    public void updateComposingState() {
        try {
            super.updateComposingState();
            editor.setPhase(super.dirty2);
        } catch (AttachmentException3 e) {
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        synchronized (this) {
            if (isFrozen()) {
                return null;
            }
        }
        if (outAttrs != null) {
            // Keep the IME out of full-screen extract mode.
            setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            // Pass the configured extras on to the IME.
            Bundle extras = null;
            if (super.config != null) {
                extras = super.config.getExtras();
            }
            if (extras == null) {
                extras = MailSettings4.getInstance().getExtras();
            }
            if (extras != null) {
                Bundle info = getInputExtras(true);
                if (info != null) {
                    info.putAll(extras);
                }
            }
        }
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public boolean onPrivateIMECommand(String action, Bundle data) {
        synchronized (this) {
            if (isFrozen()) {
                return false;
            }
        }
        String charset = super.config.getRawCharset();
        if (charset != null && charset.equals(action) && fileSaver != null) {
            int[] values = {8};
            Object[] objs = {data};
            fileSaver.dispatch(33554432, values, values.length, objs, objs.length);
        }
        return false;
    }

    @Override
    public void resumeRefresh() {
        super.resumeRefresh();
    }

    @Override
    public void pauseRefresh() {
        super.pauseRefresh();
    }

    private final void setInSend(boolean mode) {
        try {
            changed = mode;
        } catch (AttachmentException3 e) {
        }
    }

    public static boolean isInSend(HtmlCompose self) {
        return self.isInSend();
    }

    private final boolean isInSend() {
        return changed;
    }

    @Override
    public void onObtain(MessagePacket evt) {
        String fileName = null;
        String path = null;

        switch (evt.kind) {
            case 2:
            case 18:
                super.onObtain(evt);
                break;
            case 6:
                if (applyBackgroundAt(evt.extra, false)) {
                    super.onObtain(evt);
                }
                break;
            case 8:
                if (evt.text != null) {
                    fileName = FileCache2.getFileName(evt.text);
                    path = converter.getLocation(fileName);
                }
                if (applyPage(fileName, path, false, 0) == 0) {
                    super.onObtain(evt);
                }
                break;
            case 13:
                finishLoad();
                super.onObtain(evt);
                break;
            case 14:
                super.onObtain(evt);
                break;
            default:
                super.onObtain(evt);
        }
        if (handler != null) {
            handler.sendEmptyMessage(MSG_APPLY);
        }
    }

    @Override
    public void onRecycle(MessagePacket evt) {

        switch (evt.kind) {
            case 2:
            case 18:
                super.onRecycle(evt);
                break;
            case 6:
                if (handleEvent(evt)) {
                    super.onRecycle(evt);
                }
                break;
            case 8:
                if (handleEvent(evt)) {
                    super.onRecycle(evt);
                }
                break;
            case 13:
                super.onRecycle(evt);
                break;
            case 14:
                {
                    dirty22 = (evt.extra == 0);
                    setCharset((String) evt.value);
                    currentCharset = evt.message;
                    editor.setCharsetName(currentCharset);
                    if (super.config.isDeliveryReport() && currentLanguage != null) {
                        String[] excludeTypes = super.config.getExcludedWords();
                        String excludedType = converter.getLocation(currentLanguage);
                        if (converter.matchesType(excludeTypes, excludedType)
                                && !converter.hasContentId(currentLanguage)) {
                            String loaded = converter.reverseMapName(currentLanguage);
                            converter.addAttachment(currentLanguage, loaded, excludedType);
                        }
                    }
                    updateComposingState();
                    super.onRecycle(evt);
                }
                break;
            default:
                super.onRecycle(evt);
        }
        if (handler != null) {
            handler.sendEmptyMessage(MSG_APPLY);
        }
    }

    private final boolean isReadOnly() {
        return composing3;
    }

    private final void setDirty(boolean x) {
        try {
            composing3 = x;
        } catch (AttachmentException3 e) {
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.INVISIBLE && super.config != null) {
            if (isInputAllowed()) {
                String text = getText().toString();
                if (MailTextUtils2.containsHalfWidthKatakana((CharSequence) text)) {
                    setText(MailTextUtils2.toFullWidthKatakana((CharSequence) text));
                }
            }
        }
    }

    @Override
    public void notifyTextChange(String text, int start, int before) {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_APPLY);
        }
    }

    @Override
    public boolean isEditable() {
        try {
            if (filterAllowsEdit()) {
                return false;
            }
            int[] regex = editor.getLayoutSizes();
            if (regex == null) {
                return false;
            }
            if (enabled) {
                editor.flushPending();
                return true;
            }
        } catch (AttachmentException3 e) {
        }
        return false;
    }

    /**
     * Trims text inserted at the given range so that the message stays within
     * the configured size limits.
     *
     * @param text  the text being edited
     * @param start the start index of the inserted text
     * @param end   the number of inserted characters
     * @return the number of characters removed
     */
    @Override
    public int getSpanCount(Editable text, int start, int end) {
        if (filterAllowsEdit()) {
            return 0;
        }

        if (text == null || text.length() == 0 || start < 0 || end <= 0 || start + end > text.length()) {
            return 0;
        }

        AppLog.debug(StringResolver.valueOf("", 6), new StringBuilder(StringResolver.valueOf("", 55)).append(start).append(StringResolver.valueOf("", 91)).append(end).append(StringResolver.valueOf("", -22)).toString());

        int total = 0;
        int cacheFlags = 0;
        boolean minLimit = false;
        try {
            do {
                int[] sizes = editor.getLayoutSizes();
                if (!enabled || sizes == null) {
                    break;
                }

                cacheFlags |= editor.getFlagBits();
                ClipboardFilter filter = super.config.getConfig();

                int trimmed;
                int currentLimit;

                if (super.dirty2) {
                    String converted = transformText(filter.htmlCharset());
                    if (sizes[4] > 0) {
                        currentLimit = sizes[4];
                    } else if (sizes[0] > 0) {
                        // Half of the limit, rounded up.
                        currentLimit = (sizes[0] + 1) / 2;
                    } else if (sizes[5] > 0) {
                        // Half of the limit, rounded up.
                        currentLimit = (sizes[5] + 1) / 2;
                    } else if (sizes[6] > 0) {
                        currentLimit = countBytes(text, start, end, sizes[6], filter, converted);
                        if (currentLimit > 0) {
                            minLimit = true;
                        }
                    } else {
                        break;
                    }
                    trimmed = SmsBodyTrimmer.trimBytes(text, start, end, converted, currentLimit);
                } else {
                    String converted = transformText(filter.plainCharset());
                    if (sizes[0] > 0) {
                        currentLimit = sizes[0];
                    } else if (sizes[5] > 0) {
                        currentLimit = sizes[5];
                    } else if (sizes[6] > 0) {
                        currentLimit = countBytes(text, start, end, sizes[6], filter, converted);
                        if (currentLimit > 0) {
                            minLimit = true;
                        }
                    } else {
                        break;
                    }
                    trimmed = SmsBodyTrimmer.trimBytes(text, start, end, converted, currentLimit);
                }

                if (trimmed > 0) {
                    editor.flushPending();
                    AppLog.debug(StringDecoder.lastIndexOf(92, ""),
                            new StringBuilder(StringDecoder.lastIndexOf(100, "")).append(start)
                            .append(StringResolver.valueOf("", 5)).append(end).append(StringDecoder.lastIndexOf(1927, ""))
                            .append(StringDecoder.lastIndexOf(132, "")).append(start).append("")
                            .append(end).append("").append(trimmed).append(StringResolver.valueOf("", 203)).append(trimmed)
                            .append(StringDecoder.lastIndexOf(4, "")).toString());
                    // Remove the part of the input that exceeds the limit.
                    deleteText(start + end - trimmed, trimmed);
                    applyPendingNode();
                }

                if (minLimit) {
                    minLimit = false;
                    end = trimmed;
                }

                // Continue while part of the inserted range remains.
                end -= trimmed;
                total += trimmed;
            } while (end > 0);
            if (editor.isPending()) {
                editor.applyFlags(cacheFlags);
            }
        } catch (Exception e) {
            total = end;
            int count = text.length() - start;
            if (count > total) {
                count = total;
            }
            editor.flushPending();
            deleteText(start, count);
            applyPendingNode();
        }

        return total;
    }

    /**
     * Counts the bytes of the last lines of the given range, plus the number
     * of line breaks found.
     *
     * @param text  editable text
     * @param start start position
     * @param len   number of characters to calculate
     * @param max   maximum number of lines
     * @return number of bytes plus line breaks, or 0 on error
     */
    private final int countBytes(Editable text, int start, int len, int max, ClipboardFilter converter, String formality) throws UnsupportedEncodingException {

        int result;

        try {
            String sz = text.subSequence(start, start + len).toString();
            int i = sz.length() - 1;
            int lines = 0;
            int nl = 0;
            int last = 0;
            // Scan back from the end for up to max line breaks.
            while (true) {
                if (lines >= max) {
                    nl = last;
                    break;
                }
                last = sz.lastIndexOf('\n', i);
                if (last < 0) {
                    break;
                }
                if (last >= 0) {
                    nl = last;
                    i = last;
                }
                lines++;
                i--;
            }
            CharSequence subcs = converter.filter(text.subSequence(nl + start, start + len));
            String insert = subcs.toString();
            byte[] byteCS = insert.getBytes(formality);
            if (byteCS != null) {
                result = byteCS.length;
            } else {
                result = 0;
            }
            if (result != 0 && lines > 0) {
                result += lines;
            }
            return result;
        } catch (AttachmentException3 e) {
            result = 0;
        }

        return result;
    }

    /**
     * Lays out the rich-text areas of the given text.
     *
     * @param in    the editable text to lay out
     * @param layer the current chain of text runs
     * @param mode  whether overflow filtering is skipped
     * @return the resulting {@code RichTextChain}, or {@code null}
     * @throws UnsupportedEncodingException if an encoding error occurs
     */
    private final RichTextChain layoutMessage(Editable in, RichTextChain layer, boolean mode) throws UnsupportedEncodingException {

        boolean filter = false;
        if (mode || !editor.isOverflow()) {
            filter = false;
        } else {
            filter = true;
        }

        ImageBackgroundDrawable back = new ImageBackgroundDrawable();

        String bgUri = loadCachedText();
        int layerColor = 0;
        if (bgUri != null) {
            layerColor = MailTextUtils2.parseColor(bgUri);
        }
        back.setColor(layerColor);

        String imageUri = toggleCursor();
        if (imageUri != null) {
            back.loadImage(getContext(), imageUri);
        }

        RichTextChain result = layer;
        boolean preview = false;

        if (super.hasComposition) {
            preview = true;
        } else if (back == null || back.getMode() == 0 || back.getMode() == 1 && layerColor != 0) {
            // Any run that is not plain text needs the full trim.
            for (TextRun top = layer.getHead(); top != null; top = top.findPreviousNonEmpty()) {
                if (top.isMiddle() || top.type != 1) {
                    preview = true;
                    break;
                }
            }
        } else {
            preview = true;
        }
        if (!copied && (hasTag || dirty3)) {
            LayoutCursor cursor = new LayoutCursor();
            int rc = editor.measure(in, result, back, cursor, preview, filter);
            if (!enabled || rc == 0) {
                if (undoBuffer != null) {
                    onRootAttached(result);
                    onRootDetached(result);
                }
                return result;
            }

            {
                // Remove the overflowing segments from the text.
                LayoutCursor.LayoutSegment[] segments = cursor.segments;
                int[] check = {2, 0};
                for (int i : check) {
                    if (segments[i].node != null) {
                        int st = segments[i].node.start;
                        int len = segments[i].length;
                        SmsBodyTrimmer.notifyRemoved(in, st, st + len, converter, editor, codec, ccRecipients[i]);
                        in.delete(st, st + len);
                    }
                }
                bufferedTexts = null;
                footerTitles = null;
                editor.flushPending();
                result = SpanMarkerUtil.fromEditable(this, in, 0, in.length(), false);
            }
        }

        if (preview) {
            result = SmsBodyTrimmer.trimText(in, result, converter, null, editor, back, codec, this, false, filter);
            if (result != null) {
                String[][] files = {bufferedTexts, parts, footerTitles};
                result = SmsBodyTrimmer.trimText(in, result, converter, files, editor, back, codec, this, true, filter);
            }
        } else {
            result = SmsBodyTrimmer.trimLines(in, result, editor, this);
        }

        if (result == null) {
            return null;
        }

        clearHook();
        onRootAttached(result);
        applyAutoCorrect();
        onRootDetached(result);
        Object[] spans = in.getSpans(0, in.length(), Object.class);
        if (spans != null && spans.length > 0) {
            for (int i = 0; i < spans.length; i++) {
                if (spans[i] instanceof ParagraphMarker) {
                    in.removeSpan(spans[i]);
                }
            }
        }
        result.clearMarks();
        return result;
    }

}
