package com.fenvidex.emblend.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.AnnotatedImageLoader;
import jp.co.ixvano.carriermail.AppLog;
import jp.co.ixvano.carriermail.Attachment2;
import jp.co.ixvano.carriermail.AttachmentException3;
import jp.co.ixvano.carriermail.FileSaver;
import jp.co.ixvano.carriermail.HtmlRenderer;
import jp.co.ixvano.carriermail.MailCallback2;
import jp.co.ixvano.carriermail.MailCodec;
import jp.co.ixvano.carriermail.MailComposer;
import jp.co.ixvano.carriermail.MailConfig;
import jp.co.ixvano.carriermail.MailDraft;
import jp.co.ixvano.carriermail.MailHandler;
import jp.co.ixvano.carriermail.MailItem3;
import jp.co.ixvano.carriermail.MailItemStore;
import jp.co.ixvano.carriermail.MailListener4;
import jp.co.ixvano.carriermail.MailSettings4;
import jp.co.ixvano.carriermail.MailTextUtils2;
import jp.co.ixvano.carriermail.ProgressListener2;
import jp.co.ixvano.carriermail.RichEditText;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.TextRun2;
import jp.co.ixvano.carriermail.UpdateListener;
import jp.co.ixvano.carriermail.UpdateQueue;
import org.xml.sax.XMLReader;

public class HtmlCompose extends RichEditText {

    private static final String EMPTY_TEXT = "";
    private static final boolean ALLOW_LINKS = true;
    private static final boolean ALLOW_TOUCH = false;
    private static final boolean ALLOW_IMAGES = false;
    private static final boolean ALLOW_DATA_URI = false;
    public static final int MODE_PLAIN = 0;
    public static final int MODE_ALTERNATE = 1;
    public static final int FLAG_BIT2 = 4;
    public static final int FLAG_BIT8 = 256;
    public static final int FLAG_BIT4 = 16;
    private static final boolean IS_DEBUG = false;
    private static final boolean DEBUG_MODE = true;

    private Context context;
    private MailCodec codec;
    private MailItemStore converter;
    private boolean displayTextValid;
    private String headerText;
    private String currentCharset;
    private boolean headerFlag;
    private String[] firstPaths;
    private String[] ccRecipients;
    private boolean multipart;
    private int partCount;
    private Attachment2 activeSegment;
    private String activeText;
    private boolean hasTag;
    private String bodyText;
    private boolean copied;
    private String[] parts;
    private Attachment2 pendingMessage;
    private String pendingBody;
    private MailItemStore backupModel;
    private SpannableStringBuilder draftBuffer;
    private boolean hasHeader;
    private boolean hasFooter;
    private String[] headerTitles;
    private Attachment2 bodyPart;
    private String bodyEncoding;
    private MailItemStore backupEditor;
    private SpannableStringBuilder undoBuffer;
    private boolean busy;
    private boolean dirty3;
    private String[] footerTitles;
    private boolean deferred;
    public UpdateQueue callback;
    private ArrayList<String> history;
    public TextRun2 editor;
    private String pendingText;
    public boolean autoCorrect;
    private ProgressListener2 imageLoader;
    private MailCallback2 contextListener;
    private MailHandler buffer;
    private MailListener4 fileSaver;
    private boolean dirty5;
    private boolean enabled;
    private int lastFlags;
    private boolean htmlSuppressed;
    private Object syncObject;
    private boolean fromCopy;
    public boolean attached;
    public SpannableStringBuilder displayText;
    private String[] partNames;
    private int count;
    private int fontSize;
    private boolean autoWrap;
    public UpdateListener updateListener;
    private boolean codecReleased;
    private boolean dirty4;

    class LongClickListener
        implements View.OnLongClickListener
    {
        private boolean logEnabled = false;

        public LongClickListener() {}

        @Override
        public boolean onLongClick(View paramView) {
            synchronized (HtmlCompose.this) {
                if (HtmlCompose.isCancelled(HtmlCompose.this))
                    return false;
            }

            if (logEnabled) {
                AppLog.debug(StringResolver.valueOf(EMPTY_TEXT, 3087),
                        new StringBuilder(StringDecoder.lastIndexOf(3021, EMPTY_TEXT))
                        .append(paramView).toString());
            }

            if (getEventHandler(HtmlCompose.this) != null) {
                int[] arrayOfInt = new int[0];
                Object[] arrayOfObject = new Object[0];
                getEventHandler(HtmlCompose.this).dispatch(0x1000010, arrayOfInt,
                        0, arrayOfObject, 0);
            }

            return false;
        }
    }

    private class TagHandler implements HtmlRenderer.TagHandler {
        private static final boolean ENABLED = false;

        private TagHandler() {}

        public TagHandler(TagHandler other) {
            this();
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader reader) {
            if (!opening
                    || tag
                    .equalsIgnoreCase(StringDecoder
                            .lastIndexOf(34, EMPTY_TEXT))
                    || tag.equalsIgnoreCase(StringDecoder
                    .lastIndexOf(-51, EMPTY_TEXT))
                    || tag.equalsIgnoreCase(StringDecoder
                    .lastIndexOf(-14, EMPTY_TEXT))
                    || tag.equalsIgnoreCase(StringResolver.valueOf(
                    EMPTY_TEXT, 38))) {
                return;
            }

            HtmlCompose.this.editor.addTag(tag);
        }
    }

    private static class CallArgs {
        public int actionCode;
        public int[] intArgs;
        public Object[] objectArgs;

        private CallArgs() {}

        public CallArgs(CallArgs other) {
            this();
        }
    }

    @Override
    public boolean onTextContextMenuItem(final int id) {
        boolean bool;

        try {
            boolean handled = true;
            int[] a = new int[3];
            if (context == null) {
                bool = false;
            } else {
                ClipboardManager cm = (ClipboardManager) context
                        .getSystemService(StringDecoder
                                .lastIndexOf(18, EMPTY_TEXT));
                boolean pasted;

                switch (id) {
                    case android.R.id.cut:
                        a[0] = 2;
                        // falls through: a cut is also a copy
                    case android.R.id.copy:
                    case android.R.id.copyUrl:
                        a[0] |= 1;
                        pasted = false;
                        handled = false;
                        break;

                    case android.R.id.paste: {
                        dirty4 = true;
                        final String[] pasteResult = FileSaver.loadSaved(getContext());
                        if (pasteResult != null) {
                            CharSequence clip = cm.getText();
                            if (clip != null && EMPTY_TEXT.equals(clip.toString())) {
                                loadFile(pasteResult[0], pasteResult[1]);
                                pasted = true;
                                break;
                            }
                            FileSaver.clear(getContext());
                            pasted = false;
                            handled = false;
                            break;
                        }
                    }
                        // falls through when nothing is saved
                    default:
                        pasted = false;
                        handled = false;
                        break;
                }

                if (buffer != null && a[0] != 0) {
                    a[1] = getSelectionStart();
                    a[2] = getSelectionEnd();
                    if (a[1] < 0)
                        a[1] = 0;
                    if (a[2] < 0)
                        a[2] = 0;
                    if (a[1] == a[2]) {
                        a[1] = 0;
                        a[2] = super.length();
                    } else if (a[1] > a[2]) {
                        int tmp = a[1];
                        a[1] = a[2];
                        a[2] = tmp;
                    }

                    final Object[] objArgs = {cm};

                    bool = !pasted ? super.onTextContextMenuItem(id) : handled;

                    if (super.cutPending)
                        a[0] = 4;

                    buffer.dispatch(0x4000100, a, a.length, objArgs, objArgs.length);
                } else
                    bool = !pasted ? super.onTextContextMenuItem(id) : handled;
            }
        } catch (AttachmentException3 e) {
            bool = false;
        }

        return bool;
    }

    public final void loadDraft(MailDraft draft) {
        try {
            applyDraft(draft, true);
        } catch (AttachmentException3 e) {}
    }

    public final void applyDraft(MailDraft draft, boolean paramBoolean) {
        if (draft == null)
            return;
        super.config = draft.getSettings();

        final MailConfig customEditor = super.config.getConfig();
        editor = new TextRun2(super.config, this, transformText(customEditor
                .getPrimaryCharset()), transformText(customEditor.getSecondaryCharset()));

        resetState();
        dirty5 = false;
        setFullRedrawFlag(false);

        htmlSuppressed = false;
        hasHeader = false;
        headerTitles = null;
        busy = false;
        footerTitles = null;

        if (paramBoolean) {
            Attachment2 partAYX = draft.getPart(false);
            String charset = draft.getCharset(0);
            if (partAYX != null) {
                renderMessage(partAYX, charset);
            }
        }
    }

    public final void setMessage(MailSettings4 config) {
        if (!attached || callback == null)
            return;

        super.config = config;
        editor.applySettings(config);
        resetState();

        callback.setListener(updateListener);

        callback.setSettings(config);
    }

    public void loadHandleBitmaps() {
        try {
            editor.applySettings(super.config);
        } catch (AttachmentException3 e) {}
    }

    @Deprecated
    public HtmlCompose duplicate() {
        try {
            activeSegment = reflowSpans(false, false, false);

            MailConfig customEditor = null;

            if (super.config != null)
                customEditor = super.config.getConfig();

            if (customEditor == null)
                return null;

            if (super.dirty2)
                activeText = customEditor.getPrimaryCharset();
            else
                activeText = customEditor.getSecondaryCharset();

            return new HtmlCompose(context, this);
        } catch (AttachmentException3 e) {}

        return null;
    }

    @Deprecated
    public void copyFrom(HtmlCompose from) {
        if (from == null)
            return;
        fromCopy = true;

        super.config = MailSettings4.copyOf(from.getMessage());
        final MailConfig customEditor = super.config.getConfig();

        editor = new TextRun2(super.config, this, transformText(customEditor
                .getPrimaryCharset()), transformText(customEditor.getSecondaryCharset()));

        codec = from.codec;
        resetState();

        imageLoader = from.imageLoader;
        contextListener = from.contextListener;
        buffer = from.buffer;
        fileSaver = from.fileSaver;
        dirty5 = from.dirty5;
        enabled = from.enabled;
        lastFlags = from.lastFlags;

        super.dirty2 = from.dirty2;

        fontSize = from.fontSize;
        autoWrap = from.autoWrap;
        htmlSuppressed = from.htmlSuppressed;
        activeSegment = from.activeSegment;
        activeText = from.activeText;
        hasTag = from.hasTag;
        bodyText = from.bodyText;
        parts = from.parts;
        pendingMessage = from.pendingMessage;
        pendingBody = from.pendingBody;
        backupModel = from.backupModel;
        draftBuffer = from.draftBuffer;
        hasHeader = from.hasHeader;
        hasFooter = from.hasFooter;
        headerTitles = from.headerTitles;
        bodyPart = from.bodyPart;
        bodyEncoding = from.bodyEncoding;
        backupEditor = from.backupEditor;
        undoBuffer = from.undoBuffer;
        busy = from.busy;
        dirty3 = from.dirty3;
        footerTitles = from.footerTitles;
        deferred = from.deferred;
        count = from.count;
        history = from.history;

        enableRichMode();
        setHeaderText(from.headerText);
        currentCharset = from.currentCharset;
        firstPaths = from.firstPaths;
        ccRecipients = from.ccRecipients;
        headerFlag = from.headerFlag;
        multipart = from.multipart;
        copied = true;

        setMessage(super.config);
    }

    public int getTopOffset() {
        return 0;
    }

    public void setFullRedrawFlag(boolean enable) {
        boolean prev = enabled;
        enabled = enable;
        if (editor != null)
            editor.setFullRedraw(enable);

        if (!prev && enable && !attached)
            performRebuild();
    }

    public void setInputListener(ProgressListener2 listener) {
        try {
            imageLoader = listener;
        } catch (AttachmentException3 e) {}
    }

    public void setContextListener(MailCallback2 listener) {
        try {
            contextListener = listener;
        } catch (AttachmentException3 e) {}
    }

    public void setEditListener(MailHandler listener) {
        try {
            buffer = listener;
        } catch (AttachmentException3 e) {}
    }

    public void setViewListener(MailListener4 listener) {
        try {
            fileSaver = listener;
        } catch (AttachmentException3 e) {}
    }

    public MailSettings4 getMessage() {
        return super.config;
    }

    @Override
    public synchronized void release() {
        try {
            if (isFrozen())
                return;

            if (callback != null)
                callback.setActive(false);

            pauseRefresh();

            imageLoader = null;
            contextListener = null;
            fileSaver = null;
            buffer = null;

            if (codec != null && !codecReleased) {
                codec.release(true);
                codecReleased = true;
            }

            displayText = null;
            displayTextValid = false;
            super.release();
        } catch (AttachmentException3 e) {}
    }

    @Override
    public void finalize() throws Throwable {
        try {
            super.finalize();
            release();
        } catch (AttachmentException3 e) {}
    }

    public Attachment2 buildPart(
            boolean includeQuotedBody) {
        try {
            return reflowSpans(includeQuotedBody, true, false);
        } catch (AttachmentException3 e) {}

        return null;
    }

    public Attachment2 reflow(
            boolean includeQuotedBody, boolean paramBoolean3) {
        try {
            Attachment2 partAYX = reflowSpans(includeQuotedBody, true,
                    paramBoolean3);
            return partAYX;
        } catch (AttachmentException3 e) {}

        return null;
    }

    public Attachment2 buildAddressedPart(boolean paramBoolean1,
                                          boolean paramBoolean2, String paramString1,
                                          String paramString2, int paramInt) {
        try {
            Attachment2 partAYX = buildPartFull(paramBoolean1, true,
                    paramBoolean2, paramString1, paramString2, paramInt,
                    paramString1, paramString2, paramInt);
            return partAYX;
        } catch (AttachmentException3 e) {}

        return null;
    }

    public final Attachment2 reflowSpans(
            boolean paramBoolean1, boolean paramBoolean2,
            boolean paramBoolean3) {
        MailComposer composer = null;
        Attachment2 partAYX = null;
        boolean needsLinking = false;

        synchronized (this) {
            MailConfig customEditor = null;
            String quotedBody;
            String html;

            if (super.config != null)
                customEditor = super.config.getConfig();

            if (customEditor == null || converter == null || editor == null
                    || codec == null) {
                return null;
            }

            String quotedMime = customEditor.getPrimaryCharset();
            String quotedMime1 = customEditor.getSecondaryCharset();
            if (super.dirty2) {
                prepareContent(customEditor);

                final StringBuilder sb = new StringBuilder();
                writeTextTo(sb);

                try {
                    String charset = transformText(quotedMime1);
                    byte[] buf = sb.toString().getBytes(charset);
                    quotedBody = new String(buf, charset);
                } catch (UnsupportedEncodingException e) {
                    AppLog.warn(StringResolver.valueOf(EMPTY_TEXT, 125),
                            new StringBuilder(StringDecoder.lastIndexOf(143, EMPTY_TEXT))
                            .append(e.toString()).toString());
                    return null;
                }
            } else
                quotedBody = null;

            try {
                String charset = transformText(quotedMime);
                String markup = buildMarkup(super.dirty2);
                if (charset.toLowerCase().startsWith(StringDecoder.lastIndexOf(5, EMPTY_TEXT))
                        && markup.length() > 0 && markup.length() < 4) {
                    byte[] htmlBuf = markup.getBytes(charset);
                    htmlBuf = customEditor.byteFilter.apply(htmlBuf);
                    html = new String(htmlBuf, charset);
                } else
                    html = markup;
            } catch (UnsupportedEncodingException e) {
                AppLog.warn(StringResolver.valueOf(EMPTY_TEXT, 108),
                        new StringBuilder(StringDecoder.lastIndexOf(27, EMPTY_TEXT))
                        .append(e.toString()).toString());
                return null;
            }

            try {
                composer = new MailComposer(super.config,
                        customEditor, converter, codec, quotedMime,
                        quotedMime1, paramBoolean1, paramBoolean2,
                        paramBoolean3);

                partAYX = composer.compose(html, quotedBody,
                        partNames, partCount, buildStyle(), currentCharset);

                if (partAYX != null && paramBoolean3)
                    if (composer.needsLink() && buffer != null)
                        needsLinking = true;
            } catch (Exception e) {
                AppLog.warn(StringDecoder.lastIndexOf(98, EMPTY_TEXT),
                        new StringBuilder(StringResolver.valueOf(EMPTY_TEXT, 1197))
                        .append(e.toString()).toString());
                e.printStackTrace();
            }

            if (!needsLinking)
                return partAYX;
        }

        // linking runs outside the lock
        composer.commit(buffer);

        return partAYX;
    }

    private final Attachment2 buildPartFull(boolean param1,
                                            boolean param2, boolean param3, String param4,
                                            String param5, int param6, String param7, String param8,
                                            int param9) {
        MailComposer composer = null;
        Attachment2 partAYX = null;
        boolean needsLinking = false;

        synchronized (this) {
            MailConfig customEditor = null;
            String quotedBody;
            String html;

            if (super.config != null)
                customEditor = super.config.getConfig();

            if (customEditor == null || converter == null || editor == null
                    || codec == null)
                return null;

            if (super.dirty2) {
                prepareContent(customEditor);

                final StringBuilder sb = new StringBuilder();
                writeTextTo(sb);

                try {
                    String mime = transformText(param8);
                    byte[] buf = sb.toString().getBytes(mime);
                    quotedBody = new String(buf, mime);
                } catch (UnsupportedEncodingException e) {
                    AppLog.warn(StringResolver.valueOf(EMPTY_TEXT, 495),
                            new StringBuilder(StringResolver.valueOf(EMPTY_TEXT, 5))
                            .append(e.toString()).toString());
                    return null;
                }
            } else
                quotedBody = null;

            try {
                String charset = transformText(param5);
                String markup = buildMarkup(super.dirty2);
                if (charset.toLowerCase().startsWith(StringResolver.valueOf(EMPTY_TEXT, 10))
                        && markup.length() > 0 && markup.length() < 4) {
                    byte[] htmlBuf = markup.getBytes(charset);
                    htmlBuf = customEditor.byteFilter.apply(htmlBuf);
                    html = new String(htmlBuf, charset);
                } else
                    html = markup;
            } catch (UnsupportedEncodingException e) {
                AppLog.warn(StringResolver.valueOf(EMPTY_TEXT, 6),
                        new StringBuilder(StringDecoder.lastIndexOf(93, EMPTY_TEXT))
                        .append(e.toString()).toString());
                return null;
            }

            try {
                composer = new MailComposer(
                        super.config, customEditor, converter, codec,
                        param5, param4, param6, param8,
                        param7, param9, param1, param2, param3);

                partAYX = composer.compose(html, quotedBody, partNames,
                        partCount, buildStyle(), currentCharset);

                if (partAYX != null && param3)
                    if (composer.needsLink() && buffer != null)
                        needsLinking = true;
            } catch (Exception e) {
                AppLog.warn(StringDecoder.lastIndexOf(5, EMPTY_TEXT),
                        new StringBuilder(StringDecoder.lastIndexOf(1369, EMPTY_TEXT))
                        .append(e.toString()).toString());
                e.printStackTrace();
            }

            if (!needsLinking)
                return partAYX;
        }

        composer.commit(buffer);

        return partAYX;
    }

    public String getHtmlSource() {
        try {
            return buildMarkup(false);
        } catch (AttachmentException3 e) {}

        return null;
    }

    private final String buildMarkup(boolean paramBoolean) {
        final Spannable editable = getText();
        if (editable != null) {
            final int length = editable.length();
            char[] arrayOfChar0 = new char[length];
            int k = 0;

            // drop characters that only stand for embedded objects
            for (int i = 0; i < length; i++) {
                if (!AnnotatedImageLoader
                        .isHiddenChar(editable, i)) {
                    arrayOfChar0[k] = editable.charAt(i);
                    k++;
                }
            }

            int[] arrayOfInt = new int[Character.codePointCount(
                    arrayOfChar0, 0, k)];

            int j = 0;
            int m = 0;
            while (j < k) {
                int n = Character.codePointAt(arrayOfChar0, j);
                arrayOfInt[m] = n;
                j += Character.charCount(n);
                m++;
            }

            StringBuilder builder = new StringBuilder();
            for (int i1 = 0; i1 < m; i1++)
                builder.appendCodePoint(arrayOfInt[i1]);

            MailTextUtils2.replaceAll(builder, "", "");

            MailTextUtils2.replaceAll(builder, "", " ");
            MailTextUtils2.replaceAll(builder, "\n", StringResolver.valueOf(
                    EMPTY_TEXT, 6));
            if (paramBoolean) {
                int i2 = builder.length();
                if (i2 > 0) {
                    if (builder.charAt(i2 - 1) != '\n')
                        builder.append(StringResolver.valueOf(EMPTY_TEXT, 6));
                }
            }

            return builder.toString();
        }

        return EMPTY_TEXT;
    }

    public ArrayList<String> relayout(boolean paramBoolean) {
        if (converter != null) {
            List<MailItem3> localList = converter.getItems();
            if (localList != null && localList.size() > 0) {
                ArrayList<String> localArrayList = new ArrayList<>();
                synchronized (localList) {
                    for (MailItem3 localAj : localList) {
                        if (localAj != null
                                && localAj.visible
                                && (!paramBoolean || !localAj.inline)
                                && !converter.isDeleted(localAj.id)) {
                            localArrayList.add(converter
                                    .getPath(localAj.id));
                        }
                    }
                    return localArrayList;
                }
            }
        }
        return new ArrayList<String>();
    }

    private final String applyStyle(String paramString) {
        StringResolver.valueOf(EMPTY_TEXT, 363);
        String str = MailTextUtils2.encodeText(super.config.getSignature(),
                StringResolver.valueOf(EMPTY_TEXT, 4), true);
        int[] arrColor = super.config.getSignatureColors();
        if ((str != null) && (str.length() > 0) && (arrColor != null)) {
            StringBuilder localStringBuilder = new StringBuilder();
            boolean hasColor = arrColor[0] != 0;
            if (hasColor)
                localStringBuilder
                        .append(String
                                .format(
                                        StringResolver
                                                .valueOf(
                                                        EMPTY_TEXT,
                                                        731),
                                        Integer
                                                .valueOf(arrColor[0] & 0xFFFFFF)));
            localStringBuilder.append(str);
            if (hasColor)
                localStringBuilder
                        .append(StringDecoder
                                .lastIndexOf(6, EMPTY_TEXT));
            localStringBuilder
                    .append(StringResolver.valueOf(
                            EMPTY_TEXT, -17));
            localStringBuilder.append(paramString);
            paramString = localStringBuilder.toString();
        }

        return paramString;
    }

    private final String prependSignature(
            String paramString) {
        if (paramString != null)
            try {
                String signature = super.config.getSignature();
                if (signature != null)
                    paramString = signature + StringDecoder.lastIndexOf(3, EMPTY_TEXT)
                            + paramString;
            } catch (AttachmentException3 e) {
                paramString = null;
            }

        return paramString;
    }

}
