/*
 * An Android rich-text mail editor view that turns message parts into styled, size-limited
 * editable text and back into outgoing parts. Parts arrive through showMessage, dispatchMessage
 * and dispatchBody as a main body, an inserted part and a quoted part. Each call either records
 * state and runs performRebuild at once or, while updatePending is set, goes into updateQueue,
 * whose listener replays the calls and then rebuilds once. performRebuild decodes, joins and trims
 * the parts and leaves the result in displayText, and postFinish applies it on the UI thread.
 * reflowSpans and buildPartFull go the other way through MailComposer, while ComposingFilter,
 * onTextChanged and getSpanCount check typed input.
 */
package com.fenvidex.emblend.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import jp.co.ixvano.carriermail.AppLog;
import jp.co.ixvano.carriermail.Attachment2;
import jp.co.ixvano.carriermail.AttachmentException3;
import jp.co.ixvano.carriermail.ClipboardFilter;
import jp.co.ixvano.carriermail.FileCache2;
import jp.co.ixvano.carriermail.HtmlRenderer;
import jp.co.ixvano.carriermail.MailCallback2;
import jp.co.ixvano.carriermail.MailContent;
import jp.co.ixvano.carriermail.MailHandler;
import jp.co.ixvano.carriermail.MailListener4;
import jp.co.ixvano.carriermail.MailMessage2;
import jp.co.ixvano.carriermail.MailSettings4;
import jp.co.ixvano.carriermail.ProgressListener2;
import jp.co.ixvano.carriermail.RichEditText;
import jp.co.ixvano.carriermail.RichTextChain;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.TextRun2;
import jp.co.ixvano.carriermail.UpdateListener;
import jp.co.ixvano.carriermail.UpdateQueue;
import org.xml.sax.XMLReader;
import android.content.ClipboardManager;
import android.text.Spannable;
import java.util.List;
import jp.co.ixvano.carriermail.AnnotatedImageLoader;
import jp.co.ixvano.carriermail.FileSaver;
import jp.co.ixvano.carriermail.MailComposer;
import jp.co.ixvano.carriermail.MailDraft;
import jp.co.ixvano.carriermail.MailItem3;
import jp.co.ixvano.carriermail.MailTextUtils2;
import android.app.Activity;
import android.graphics.Rect;
import android.text.Spanned;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.co.ixvano.carriermail.AnimatedImage;
import jp.co.ixvano.carriermail.ImageHolder;
import jp.co.ixvano.carriermail.ParagraphMarker;
import jp.co.ixvano.carriermail.SpanMarkerUtil;
import jp.co.ixvano.carriermail.XmlParser;
import java.io.IOException;
import jp.co.ixvano.carriermail.MailException10;
import jp.co.ixvano.carriermail.MessagePacket;
import android.os.Environment;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import jp.co.ixvano.carriermail.Codec;
import jp.co.ixvano.carriermail.FlashSpan;
import jp.co.ixvano.carriermail.StringTable;
import jp.co.ixvano.carriermail.BitmapImageSpan;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.TypedValue;
import android.widget.TextView;
import jp.co.ixvano.carriermail.DimensionConfig;
import jp.co.ixvano.carriermail.SmsBodyTrimmer;
import jp.co.ixvano.carriermail.StateTracker;
import android.os.Bundle;
import android.text.style.AlignmentSpan;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import jp.co.ixvano.carriermail.ImageBackgroundDrawable;
import jp.co.ixvano.carriermail.LayoutCursor;
import jp.co.ixvano.carriermail.TextRun;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.view.inputmethod.BaseInputConnection;
import java.util.LinkedList;
import android.graphics.BitmapFactory;
import jp.co.ixvano.carriermail.HtmlParser;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Editor state is kept in three groups that are rebuilt separately: the main body
 * (pendingAttachment, pendingText, message), an inserted part (insertAttachment, insertText,
 * insertMessage, insertBuffer) and a quoted part (replaceAttachment, replaceText, replaceMessage,
 * replaceBuffer). Note the pairing: replaceQueued requests the inserted part and replaceDone
 * requests the quoted part. Most changes to these fields happen under lock. Callbacks first check
 * isFrozen through isCancelled, so they do nothing against a released view.
 */
public class HtmlCompose extends RichEditText {

    /**
     * Installed by init. A long press is reported to the event handler as command 16777232 with
     * empty argument arrays. onLongClick returns false on every path, so this listener never
     * reports the press as consumed.
     */
    class LongClickListener implements View.OnLongClickListener {
        private boolean logEnabled = false;

        public LongClickListener() {}

        @Override
        public boolean onLongClick(View view) {
            // Synchronizing on the outer view lines this check up with the synchronized release,
            // so a release on another thread either finishes first or waits until the check is
            // done.
            synchronized (HtmlCompose.this) {
                if (HtmlCompose.isCancelled(HtmlCompose.this)) {
                    return false;
                }
            }
            if (logEnabled) {
                AppLog.debug(StringResolver.valueOf("", 3087),
                        new StringBuilder(StringDecoder.lastIndexOf(3021, "")).append(view)
                        .toString());
            }
            if (HtmlCompose.getEventHandler(HtmlCompose.this) != null) {
                int[] intArgs = new int[0];
                Object[] objectArgs = new Object[0];
                HtmlCompose.getEventHandler(HtmlCompose.this).handleMessage(16777232, intArgs, 0, objectArgs, 0);
            }
            return false;
        }
    }

    /**
     * Receives the tags that HtmlRenderer leaves to a handler. Each opening tag other than the
     * four excluded names is reported to the editor with setCategory; closing tags are ignored.
     */
    private class TagCollector implements HtmlRenderer.TagHandler {
        private static final boolean DEBUG = false;

        private TagCollector() {}

        /**
         * The argument is not used; this constructor only delegates to the private one.
         */
        public TagCollector(TagCollector other) {
            this();
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader reader) {
            // Records every opening tag except the ones filtered out below
            if (opening && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(34, "")) && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(-51, ""))
                    && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(-14, ""))
                    && !tag.equalsIgnoreCase(StringResolver.valueOf("", 38))) {
                HtmlCompose.this.editor.setCategory(tag);
            }
        }
    }

    /**
     * Holds one event for eventHandler.handleMessage: a command code plus int and object
     * arguments. buildSpanBatch fills it while the view's monitor is held, so the handler itself
     * can be called afterwards, outside that monitor.
     */
    private static class CallArgs {
        public int command;
        public int[] intArgs;
        public Object[] objectArgs;

        private CallArgs() {}

        public CallArgs(CallArgs other) {
            this();
        }
    }
    private static final String EMPTY_TEXT = "";
    private static final boolean ALLOW_IMAGES = true;
    private static final boolean ALLOW_LINKS = true;
    private static final boolean ENABLE_DEBUG = false;
    private static final boolean ALLOW_PASTE = false;
    private static final boolean ALLOW_DATA_URI = false;
    public static final int MODE_PLAIN = 0;
    public static final int MODE_ALTERNATE = 1;
    public static final int FLAG_FOUR = 4;
    public static final int STYLE_ITALIC = 2;
    public static final int DEFAULT_LIMIT = 256;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int BUFFER_SIZE = 16;
    public static final int DEFAULT_LIMIT2 = 16;
    public static final int DEFAULT_GRAVITY = 0;
    public static final int DEFAULT_PADDING = 16;
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
    private static final int NO_SELECTION = -1;
    /**
     * decodeText uses this to let the decoded byte count run to twice a configured limit; with a
     * limit of 1000 bytes, up to 2000 bytes are decoded.
     */
    private static final double SCALE_FACTOR = 2.0;
    private static final char LINE_BREAK_CHAR = '\n';
    private static final int SEND_DELAY_MS = 1000;
    private static final boolean SHOW_TOOLBAR = false;
    private static final int DEFAULT_DP = 96;
    private static final boolean IS_DEBUG = false;
    /**
     * The two message codes that handler understands. 4242, also written as 0x1092 in finishLoad
     * and onTextChanged, re-checks and commits editor state. 4243 is sent by the image-wait thread
     * in applyResult to reset state and notify the progress listener.
     */
    private static final int MSG_APPLY = 4242;
    private static final int MSG_REFRESH = 4243;
    private static final boolean DEBUG_MODE = true;
    /**
     * Both fields are static, so every instance shares them: when captureLast is set, renderHtml
     * stores its latest result in lastCaptured.
     */
    private static boolean captureLast;
    private static String lastCaptured;
    /**
     * The context given to the constructor; postFinish applies built text only when this is an
     * Activity.
     */
    private Context context;
    /**
     * A per-view file cache created in init. copyFrom makes a copy share the source's cache, and
     * release frees it once, guarded by paused.
     */
    private FileCache2 fileCache;
    /**
     * Set by setDirty around the programmatic setText calls in applyResult; while it is true,
     * onTextChanged does not scan inserted text for object characters.
     */
    private boolean inputBlocked;
    /**
     * The main-body message. Its attachment list and name mappings are where the inserted and
     * quoted parts are merged.
     */
    private MailMessage2 message;
    /**
     * True while a message is being prepared. showMessageNow, storePendingMessage,
     * storePendingBody and clearPending set it, and the end of performRebuild clears it.
     * postFinish re-posts itself every second while it stays true.
     */
    private boolean composing;
    /**
     * Name of the current background image as used by applySelection, commitPending and onRecycle;
     * setLanguage also sets hasComposition from it.
     */
    private String fontName;
    /**
     * Text tied to the background image. applySelection builds it from the file name, handleLink
     * can write it, and reflowSpans passes it to MailComposer.
     */
    private String signature;
    private boolean signatureEnabled;
    /**
     * Three slots written by setTitleAt and read by titleText. showMessageNow clears slot 0,
     * storePendingBody slot 1 and storePendingMessage slot 2. buildStyle and applyColors parse the
     * first non-null slot as a color, and applyBackgroundAt stores the background color there as
     * six hex digits.
     */
    private String[] headerLines;
    /**
     * Three slots written by setSubtitleAt. The first non-null one, returned by subtitleText,
     * names an inline image that applyColors loads through applyPage.
     */
    private String[] footerLines;
    /**
     * Set when applyPage loads an image into a slot and cleared when it removes one with a
     * background image present.
     */
    private boolean headerChanged;
    /**
     * Bytes taken by the two boundaryLines in the secondary charset. applyConfig computes it and
     * reflowSpans hands it to MailComposer.
     */
    private int byteCount;
    /**
     * Layout chain built by performRebuild next to displayText; postFinish applies both and then
     * clears them.
     */
    public RichTextChain richTextChain;
    /**
     * Main-body part and charset hint waiting to be turned into message by the next
     * performRebuild; showMessageNow and duplicate set them.
     */
    private Attachment2 pendingAttachment;
    private String pendingText;
    /**
     * Marks that decodeText has already added the signature to the main body, so later rebuilds of
     * the same message do not add it again; setInteractive writes it too.
     */
    private boolean pendingQueued;
    private String pendingCharset;
    /**
     * Requests a rebuild of the main body from pendingAttachment. showMessageNow and copyFrom set
     * it, and applyResult clears it.
     */
    private boolean insertQueued;
    /**
     * Attachment names of the main message, passed to SmsBodyTrimmer.trimText in layoutMessage.
     */
    private String[] attachmentNames;
    private Attachment2 insertAttachment;
    private String insertText;
    private MailMessage2 insertMessage;
    /**
     * Spanned text of the inserted part, built by performRebuild and placed at the start of the
     * display text.
     */
    private SpannableStringBuilder insertBuffer;
    /**
     * True once insertBuffer and insertMessage hold a built inserted part that can be merged.
     */
    private boolean insertBusy;
    /**
     * Set by storePendingMessage to ask performRebuild to rebuild the inserted part; applyResult
     * clears it.
     */
    private boolean replaceQueued;
    /**
     * Attachment names of the inserted part; they are dropped when layoutMessage removes
     * overflowing segments.
     */
    private String[] replaceNames;
    private Attachment2 replaceAttachment;
    private String replaceText;
    private MailMessage2 replaceMessage;
    private SpannableStringBuilder replaceBuffer;
    /**
     * True once replaceBuffer and replaceMessage hold a built quoted part.
     */
    private boolean replaceBusy;
    /**
     * Set by storePendingBody to ask performRebuild to rebuild the quoted part; applyResult and
     * loadMessage clear it.
     */
    private boolean replaceDone;
    /**
     * Attachment names of the quoted part, passed to the second trimming pass in layoutMessage.
     */
    private String[] previousNames;
    /**
     * Set by clearPending; while it is true, decodeText does not add the signature. applyResult
     * clears it.
     */
    private boolean listenerAttached;
    public UpdateQueue updateQueue;
    /**
     * Values collected by addPending during parsing. They are cleared at the start of each rebuild
     * and sent to mailHandler with command 67108896 when the list is not empty.
     */
    private ArrayList<String> collectedTags;
    /**
     * Size and policy tracker shared with MailMessage2 and MailComposer; each settings change is
     * pushed into it with setLimits.
     */
    public TextRun2 editor;
    /**
     * Type tag taken from the settings (embedKind). A file whose type equals it takes the
     * postMessage path in applyStyleIfAllowed and gets a different category in updateImageSpan and
     * loadFile.
     */
    private String defaultTag;
    /**
     * Selection saved when the main body is re-serialized; applyResult restores it, clamped to the
     * new text length.
     */
    private int selectionStart;
    private int selectionEnd;
    /**
     * Set by setSelectable. It gates the relayout on downward scroll, moveCursorToVisibleOffset,
     * and the requestLayout calls after a part is loaded.
     */
    private boolean selectionPending;
    private boolean selectionRestored;
    /**
     * Tracks a range of changed text that holds object characters and still waits for the runnable
     * posted by onTextChanged. rangeStart and rangeCount are its start and end offsets, and
     * pendingSequence is the text the range indexes into.
     */
    private boolean editLocked;
    private CharSequence pendingSequence;
    private int rangeStart;
    private int rangeEnd;
    private int rangeCount;
    /**
     * Sources that updateImageSpan could not copy into the cache; the runnable in onTextChanged
     * sends them to mailHandler.
     */
    private ArrayList<String> failedSources;
    public boolean autoCorrect;
    private ProgressListener2 progressListener;
    private MailCallback2 eventHandler;
    private MailHandler mailHandler;
    private MailListener4 viewListener;
    /**
     * Read by hasChanges. Insertions, background changes, filtered input and displayMessage set
     * it; clearChanges and applyDraft clear it.
     */
    private boolean cancelRequested;
    /**
     * Enables size-limit trimming and decode caps. It is set through setFullRedrawFlag, which
     * applyDraft calls with false.
     */
    private boolean autoUpdate;
    /**
     * Guarded by the view's monitor; MSG_APPLY commits only while it is zero.
     */
    private int stateFlags;
    /**
     * Starts true and is set false by applyDraft. MSG_APPLY commits only while it is true, and
     * isHtmlSuppressed returns it.
     */
    private boolean rendering;
    /**
     * Returned by isInSend. While it is true, ComposingFilter passes input through unchanged and
     * failed edits are not reported.
     */
    private boolean restoring;
    /**
     * Serializes performRebuild, the show and store methods, and the apply step in postFinish. It
     * is a separate object from the view's own monitor.
     */
    private Object lock;
    /**
     * Set by copyFrom; while it is true, performRebuild leaves out the inserted and quoted parts.
     * applyResult clears it.
     */
    private boolean loading;
    /**
     * Queued mode. While it is true, the show and dispatch methods enqueue to updateQueue instead
     * of rebuilding, and loadMessage refuses to run. enableRichMode sets it and the -1 entry in
     * updateListener clears it.
     */
    public boolean updatePending;
    /**
     * Text built by performRebuild and waiting for postFinish to apply it on the UI thread.
     */
    public SpannableStringBuilder displayText;
    /**
     * Two boundary lines for the outgoing part: [0] holds the secondary charset name inside fixed
     * text and [1] is fixed. fillSignature may then change both.
     */
    private String[] boundaryLines;
    /**
     * Starts at -1; addPending increments it for each collected value.
     */
    private int lastSelection;
    /**
     * Font scale in percent. initialFontScale is the scale last applied to the view (-1 before
     * any), and applyResult and loadMessage re-apply the scale when the two differ.
     */
    private int fontScale;
    private int initialFontScale;
    private boolean autoScroll;
    /**
     * Cursor anchor offset, or -1 for none. mapOffset sets it and commitEdit consumes it during a
     * main-body rebuild.
     */
    private int pendingCursor;
    public UpdateListener updateListener;
    /**
     * Guards release so that fileCache.release runs only once.
     */
    private boolean paused;
    /**
     * Reset to true after each onTextChanged. It is set false when changed text holds object
     * characters, or in advance by postSelectionStart and postRedrawMessage, which sends the next
     * change through object processing.
     */
    private boolean filterEnabled;
    /**
     * Runs on the main looper, whichever thread created the view.
     */
    public Handler handler;

    static {
        try {
            captureLast = false;
            lastCaptured = null;
        } catch (AttachmentException3 e) {}
    }

    /**
     * ComposingFilter uses this to hand committed composing text to insertRange;
     * AttachmentException3 is swallowed.
     */
    public static void postSequenceRange(HtmlCompose compose, CharSequence sequence, int start, int end) {
        try {
            compose.insertRange(sequence, start, end);
        } catch (AttachmentException3 e) {}
    }

    /**
     * Callbacks treat a frozen view as cancelled and return early.
     */
    public static boolean isCancelled(HtmlCompose compose) {
        return compose.isFrozen();
    }

    public static MailSettings4 getSession(HtmlCompose compose) {
        return ((RichEditText) compose).config;
    }

    public static boolean isBusy(HtmlCompose compose) {
        return ((RichEditText) compose).busy;
    }

    /**
     * Each constructor sets the same field defaults and builds its own updateListener and handler
     * before calling init; this one creates fresh settings.
     */
    public HtmlCompose(Context context) {
        super(context);
        autoCorrect = false;
        progressListener = null;
        eventHandler = null;
        mailHandler = null;
        viewListener = null;
        cancelRequested = false;
        autoUpdate = true;
        stateFlags = 0;
        rendering = true;
        restoring = false;
        lock = new Object();
        loading = false;
        updatePending = false;
        displayText = null;
        boundaryLines = new String[2];
        lastSelection = -1;
        fontScale = 100;
        initialFontScale = -1;
        autoScroll = false;
        pendingCursor = -1;
        // Replays entries from updateQueue. Codes 1, 2 and 3 match those enqueued by showMessage,
        // dispatchMessage and dispatchBody. Because updatePending is still true during replay, the
        // store methods only record state. Entry -1 then runs a single performRebuild and clears
        // updatePending only afterwards.
        updateListener = new UpdateListener() {
            @Override
            public void onEntry(int i, Attachment2 part, String text) {
                synchronized (HtmlCompose.this) {
                    if (HtmlCompose.isCancelled(HtmlCompose.this)) {
                        return;
                    }
                }
                switch (i) {
                    case -1:
                        HtmlCompose.performRebuild(HtmlCompose.this);
                        HtmlCompose.this.updatePending = false;
                        break;
                    case 1:
                        HtmlCompose.showMessage(HtmlCompose.this, part, text);
                        break;
                    case 2:
                        HtmlCompose.queueMessage(HtmlCompose.this, part, text);
                        break;
                    case 3:
                        HtmlCompose.queueBody(HtmlCompose.this, part, text);
                        break;
                    default:
                        break;
                }
            }
        };
        paused = false;
        filterEnabled = true;
        // For 4242 (MSG_APPLY), applyStyle(this, 0) is called only when stateFlags is zero, no
        // composition is pending, rendering is set and editor.commit fails. applyStyle sends
        // MSG_APPLY again, so the commit is retried until it succeeds or a condition stops it. For
        // 4243 (MSG_REFRESH), state is reset and state 4 is reported to the progress listener.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (HtmlCompose.this) {
                    if (HtmlCompose.isCancelled(HtmlCompose.this)) {
                        return;
                    }
                }
                switch (msg.what) {
                    case MSG_APPLY:
                        if (HtmlCompose.this.getStateFlags() == 0 && !HtmlCompose.isFilterActive(HtmlCompose.this)
                                && HtmlCompose.isRendering(HtmlCompose.this)
                                && !HtmlCompose.this.editor.commit(HtmlCompose.getBuffer(HtmlCompose.this))) {
                            HtmlCompose.applyStyle(HtmlCompose.this, 0);
                        }
                        break;
                    case MSG_REFRESH:
                        HtmlCompose.this.resetState();
                        if (HtmlCompose.getListener(HtmlCompose.this) != null) {
                            ProgressListener2 listener;
                            listener = HtmlCompose.getListener(HtmlCompose.this);
                            // Locks the listener object itself while reporting to it.
                            synchronized (listener) {
                                HtmlCompose.getListener(HtmlCompose.this).onStateChanged(4);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        init(context, true);
    }

    /**
     * Layout-inflation constructor with the same setup as the first one and fresh settings.
     */
    public HtmlCompose(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoCorrect = false;
        progressListener = null;
        eventHandler = null;
        mailHandler = null;
        viewListener = null;
        cancelRequested = false;
        autoUpdate = true;
        stateFlags = 0;
        rendering = true;
        restoring = false;
        lock = new Object();
        loading = false;
        updatePending = false;
        displayText = null;
        boundaryLines = new String[2];
        lastSelection = -1;
        fontScale = 100;
        initialFontScale = -1;
        autoScroll = false;
        pendingCursor = -1;
        updateListener = new UpdateListener() {
            @Override
            public void onEntry(int i, Attachment2 part, String text) {
                synchronized (HtmlCompose.this) {
                    if (HtmlCompose.isCancelled(HtmlCompose.this)) {
                        return;
                    }
                }
                switch (i) {
                    case -1:
                        HtmlCompose.performRebuild(HtmlCompose.this);
                        HtmlCompose.this.updatePending = false;
                        break;
                    case 1:
                        HtmlCompose.showMessage(HtmlCompose.this, part, text);
                        break;
                    case 2:
                        HtmlCompose.queueMessage(HtmlCompose.this, part, text);
                        break;
                    case 3:
                        HtmlCompose.queueBody(HtmlCompose.this, part, text);
                        break;
                    default:
                        break;
                }
            }
        };
        paused = false;
        filterEnabled = true;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (HtmlCompose.this) {
                    if (HtmlCompose.isCancelled(HtmlCompose.this)) {
                        return;
                    }
                }
                switch (msg.what) {
                    case MSG_APPLY:
                        if (HtmlCompose.this.getStateFlags() == 0 && !HtmlCompose.isFilterActive(HtmlCompose.this)
                                && HtmlCompose.isRendering(HtmlCompose.this)
                                && !HtmlCompose.this.editor.commit(HtmlCompose.getBuffer(HtmlCompose.this))) {
                            HtmlCompose.applyStyle(HtmlCompose.this, 0);
                        }
                        break;
                    case MSG_REFRESH:
                        HtmlCompose.this.resetState();
                        if (HtmlCompose.getListener(HtmlCompose.this) != null) {
                            ProgressListener2 listener;
                            listener = HtmlCompose.getListener(HtmlCompose.this);
                            synchronized (listener) {
                                HtmlCompose.getListener(HtmlCompose.this).onStateChanged(4);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        init(context, true);
    }

    /**
     * Copy constructor used by duplicate. init skips creating settings, and copyFrom then takes
     * the settings, listeners and pending state from the given view.
     */
    public HtmlCompose(Context context, HtmlCompose compose) {
        super(context);
        boolean createSettings = false;
        autoCorrect = false;
        progressListener = null;
        eventHandler = null;
        mailHandler = null;
        viewListener = null;
        cancelRequested = false;
        autoUpdate = true;
        stateFlags = 0;
        rendering = true;
        restoring = false;
        lock = new Object();
        loading = false;
        updatePending = false;
        displayText = null;
        boundaryLines = new String[2];
        lastSelection = -1;
        fontScale = 100;
        initialFontScale = -1;
        autoScroll = false;
        pendingCursor = -1;
        updateListener = new UpdateListener() {
            @Override
            public void onEntry(int i, Attachment2 part, String text) {
                synchronized (HtmlCompose.this) {
                    if (HtmlCompose.isCancelled(HtmlCompose.this)) {
                        return;
                    }
                }
                switch (i) {
                    case -1:
                        HtmlCompose.performRebuild(HtmlCompose.this);
                        HtmlCompose.this.updatePending = false;
                        break;
                    case 1:
                        HtmlCompose.showMessage(HtmlCompose.this, part, text);
                        break;
                    case 2:
                        HtmlCompose.queueMessage(HtmlCompose.this, part, text);
                        break;
                    case 3:
                        HtmlCompose.queueBody(HtmlCompose.this, part, text);
                        break;
                    default:
                        break;
                }
            }
        };
        paused = false;
        filterEnabled = true;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (HtmlCompose.this) {
                    if (HtmlCompose.isCancelled(HtmlCompose.this)) {
                        return;
                    }
                }
                switch (msg.what) {
                    case MSG_APPLY:
                        if (HtmlCompose.this.getStateFlags() == 0 && !HtmlCompose.isFilterActive(HtmlCompose.this)
                                && HtmlCompose.isRendering(HtmlCompose.this)
                                && !HtmlCompose.this.editor.commit(HtmlCompose.getBuffer(HtmlCompose.this))) {
                            HtmlCompose.applyStyle(HtmlCompose.this, 0);
                        }
                        break;
                    case MSG_REFRESH:
                        HtmlCompose.this.resetState();
                        if (HtmlCompose.getListener(HtmlCompose.this) != null) {
                            ProgressListener2 listener;
                            listener = HtmlCompose.getListener(HtmlCompose.this);
                            synchronized (listener) {
                                HtmlCompose.getListener(HtmlCompose.this).onStateChanged(4);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Without a source editor the settings are created from scratch
        if (!(compose instanceof HtmlCompose)) {
            createSettings = true;
        }
        init(context, createSettings);
        if (!createSettings) {
            copyFrom(compose);
        }
    }

    /**
     * Draft constructor. A null draft falls back to fresh settings; otherwise applyDraft takes the
     * draft's settings and, when preload is true, renders its part at once.
     */
    public HtmlCompose(Context context, MailDraft page, boolean preload) {
        super(context);
        boolean createSettings = false;
        autoCorrect = false;
        progressListener = null;
        eventHandler = null;
        mailHandler = null;
        viewListener = null;
        cancelRequested = false;
        autoUpdate = true;
        stateFlags = 0;
        rendering = true;
        restoring = false;
        lock = new Object();
        loading = false;
        updatePending = false;
        displayText = null;
        boundaryLines = new String[2];
        lastSelection = -1;
        fontScale = 100;
        initialFontScale = -1;
        autoScroll = false;
        pendingCursor = -1;
        updateListener = new UpdateListener() {
            @Override
            public void onEntry(int i, Attachment2 part, String text) {
                synchronized (HtmlCompose.this) {
                    if (HtmlCompose.isCancelled(HtmlCompose.this)) {
                        return;
                    }
                }
                switch (i) {
                    case -1:
                        HtmlCompose.performRebuild(HtmlCompose.this);
                        HtmlCompose.this.updatePending = false;
                        break;
                    case 1:
                        HtmlCompose.showMessage(HtmlCompose.this, part, text);
                        break;
                    case 2:
                        HtmlCompose.queueMessage(HtmlCompose.this, part, text);
                        break;
                    case 3:
                        HtmlCompose.queueBody(HtmlCompose.this, part, text);
                        break;
                    default:
                        break;
                }
            }
        };
        paused = false;
        filterEnabled = true;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (HtmlCompose.this) {
                    if (HtmlCompose.isCancelled(HtmlCompose.this)) {
                        return;
                    }
                }
                switch (msg.what) {
                    case MSG_APPLY:
                        if (HtmlCompose.this.getStateFlags() == 0 && !HtmlCompose.isFilterActive(HtmlCompose.this)
                                && HtmlCompose.isRendering(HtmlCompose.this)
                                && !HtmlCompose.this.editor.commit(HtmlCompose.getBuffer(HtmlCompose.this))) {
                            HtmlCompose.applyStyle(HtmlCompose.this, 0);
                        }
                        break;
                    case MSG_REFRESH:
                        HtmlCompose.this.resetState();
                        if (HtmlCompose.getListener(HtmlCompose.this) != null) {
                            ProgressListener2 listener;
                            listener = HtmlCompose.getListener(HtmlCompose.this);
                            synchronized (listener) {
                                HtmlCompose.getListener(HtmlCompose.this).onStateChanged(4);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        if (!(page instanceof MailDraft)) {
            createSettings = true;
        }
        init(context, createSettings);
        if (!createSettings) {
            applyDraft(page, preload);
        }
    }

    /**
     * Static accessors used by the inner classes and posted callbacks to reach private state.
     */
    public static ProgressListener2 getListener(HtmlCompose compose) {
        return compose.progressListener;
    }

    public static MailCallback2 getEventHandler(HtmlCompose compose) {
        return compose.eventHandler;
    }

    public static MailHandler getBuffer(HtmlCompose compose) {
        return compose.mailHandler;
    }

    public static Context getAppContext(HtmlCompose compose) {
        return compose.context;
    }

    public static FileCache2 getStore(HtmlCompose compose) {
        return compose.fileCache;
    }

    public static void setCancelRequested(HtmlCompose compose, boolean cancelRequested) {
        try {
            compose.cancelRequested = cancelRequested;
        } catch (AttachmentException3 e) {}
    }

    public static boolean isRendering(HtmlCompose compose) {
        return compose.rendering;
    }

    public static MailMessage2 getEditor(HtmlCompose compose) {
        return compose.message;
    }

    public static Object getLock(HtmlCompose compose) {
        return compose.lock;
    }

    public static boolean isComposing(HtmlCompose compose) {
        return compose.composing;
    }

    public static String getFontName(HtmlCompose compose) {
        return compose.fontName;
    }

    public static void setFontName(HtmlCompose compose, String fontName) {
        compose.fontName = fontName;
    }

    public static void setSignature(HtmlCompose compose, String signature) {
        try {
            compose.signature = signature;
        } catch (AttachmentException3 e) {}
    }

    public static String getSignature(HtmlCompose compose) {
        return compose.signature;
    }

    public static void setFontScale(HtmlCompose compose, int fontScale) {
        try {
            compose.fontScale = fontScale;
        } catch (AttachmentException3 e) {}
    }

    public static void setAutoScroll(HtmlCompose compose, boolean autoScroll) {
        try {
            compose.autoScroll = autoScroll;
        } catch (AttachmentException3 e) {}
    }

    /**
     * Draft constructor that always preloads the draft's part.
     */
    public HtmlCompose(Context context, MailDraft page) {
        this(context, page, true);
    }

    /**
     * Shared setup after the field defaults. The file cache is created before the settings branch
     * because restoreClipboardCache and MailMessage2 both use it. When createSettings is false,
     * settings, editor and message stay unset until copyFrom or applyDraft provides them.
     */
    private final void init(Context context, boolean createSettings) {
        try {
            this.context = context;
            pendingQueued = false;
            insertQueued = false;
            insertBusy = false;
            replaceQueued = false;
            replaceBusy = false;
            replaceNames = null;
            replaceDone = false;
            previousNames = null;
            listenerAttached = false;
            setFocusable(true);
            setFocusableInTouchMode(true);
            setLongClickable(true);
            setOnLongClickListener(new LongClickListener());
            // Keyed by this view's hashCode.
            fileCache = new FileCache2(getContext(), hashCode());
            fileCache.initCacheDir();
            if (createSettings) {
                super.config = MailSettings4.copy(MailSettings4.getInstance());
                ClipboardFilter settings = super.config.getConfig();
                // The editor must exist before restoreClipboardCache, which calls editor.setLimits
                // and, through applyConfig, editor.setReservedBytes.
                editor = new TextRun2(super.config, this, toCharset(settings.getPrimaryCharset()), toCharset(settings.getSecondaryCharset()));
                restoreClipboardCache();
                defaultTag = settings.embedKind;
                // An empty main message is installed at once, so later calls find message set
                // before any part is shown.
                message = new MailMessage2(new MailContent(""), StringDecoder.lastIndexOf(109, ""), 0, super.config, editor, fileCache, true, true);
                super.setEventHandler(message);
                attachmentNames = message.getAttachmentNames();
            }
        } catch (AttachmentException3 e) {}
    }

    /**
     * Applies the session settings to the editor and installs the input filter.
     */
    private final void restoreClipboardCache() {
        // Without settings, only the input filter is installed.
        if (super.config != null) {
            super.setFileCache(fileCache);
            editor.setLimits(super.config);
            ClipboardFilter settings = super.config.getConfig();
            if (settings != null) {
                // Passes the current pixel size back through the overridden setTextSize (unit 0 is
                // TypedValue.COMPLEX_UNIT_PX), so scaleDimension re-scales it with the new
                // settings.
                setTextSize(0, getTextSize());
                applyConfig(settings);
            }
            fontScale = super.config.getFontScale();
            initialFontScale = fontScale;
            // fontScale is a percentage; 120 becomes a factor of 1.2.
            applyFontSize(fontScale / 100.0F, true);
            autoScroll = super.config.isAutoScroll();
        }
        // Replaces any existing filters with a single ComposingFilter, which filterAllowsEdit
        // later finds again by type.
        setFilters(new InputFilter[]{new HtmlCompose.ComposingFilter()});
    }

    public synchronized void setStateFlags(int stateFlags) {
        try {
            this.stateFlags = stateFlags;
        } catch (AttachmentException3 e) {}
    }

    public synchronized int getStateFlags() {
        return stateFlags;
    }

    public synchronized void clearStateFlags() {
        try {
            stateFlags = 0;
        } catch (AttachmentException3 e) {}
    }

    /**
     * Rebuilds the header and footer lines for the configured encoding and,
     * when they changed, updates the number of bytes they take up.
     */
    private final void applyConfig(ClipboardFilter settings) {
        // boundaryLines are rebuilt every time, but byteCount and the editor's reserved bytes are
        // recomputed only when either line changed.
        String encoding = settings.getSecondaryCharset();
        String oldHeader = boundaryLines[0];
        boundaryLines[0] = new StringBuilder(StringDecoder.lastIndexOf(605,
                ""))
                .append(encoding).append(StringResolver.valueOf("", 139)).toString();
        String oldFooter = boundaryLines[1];
        boundaryLines[1] = StringDecoder.lastIndexOf(-36, "");
        // fillSignature may overwrite either entry of the array.
        settings.fillSignature(boundaryLines);
        if (!TextUtils.equals(oldHeader, boundaryLines[0]) || !TextUtils.equals(oldFooter, boundaryLines[1])) {
            String charsetName = toCharset(encoding);
            try {
                // Byte length in the named charset. For example, lines of 40 and 20 bytes give
                // byteCount 60 and reserve 73 bytes in the editor.
                byteCount = boundaryLines[0].getBytes(charsetName).length + boundaryLines[1].getBytes(charsetName).length;
            } catch (UnsupportedEncodingException e) {
                AppLog.warn(StringResolver.valueOf("", 184),
                        new StringBuilder(StringResolver.valueOf("",
                        259)).append(charsetName).append("").toString());
                e.printStackTrace();
                // Falls back to the platform default charset when the charset name is unsupported.
                byteCount = boundaryLines[0].getBytes().length + boundaryLines[1].getBytes().length;
            }
            if (editor != null) {
                editor.setReservedBytes(byteCount + 13);
            }
        }
    }

    private static final boolean ALLOW_TOUCH = false;

    public static final int FLAG_BIT2 = 4;

    public static final int FLAG_BIT8 = 256;

    public static final int FLAG_BIT4 = 16;


    /**
     * a[0] is a bit mask of the action: 1 for copy, 2 for cut, so a cut ends up as 3, and 4
     * replaces it when cutPending is set. a[1] and a[2] hold the affected range. Only copy and cut
     * reach mailHandler, as command 0x4000100 with the ClipboardManager; paste leaves a[0] at 0.
     */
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

                    // A file stored by FileSaver takes priority. If one exists and the clipboard
                    // holds an empty string, loadFile inserts the file instead of pasting text,
                    // and the item is reported as handled. Otherwise the saved file is dropped and
                    // the normal paste runs.
                    case android.R.id.paste: {
                        filterEnabled = true;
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

                if (mailHandler != null && a[0] != 0) {
                    a[1] = getSelectionStart();
                    a[2] = getSelectionEnd();
                    if (a[1] < 0)
                        a[1] = 0;
                    if (a[2] < 0)
                        a[2] = 0;
                    // An empty selection reports the whole text, and a reversed one is swapped.
                    // Cutting with selection 5..2 gives {3, 2, 5}; copying with no selection in 40
                    // characters gives {1, 0, 40}.
                    if (a[1] == a[2]) {
                        a[1] = 0;
                        a[2] = super.length();
                    } else if (a[1] > a[2]) {
                        int tmp = a[1];
                        a[1] = a[2];
                        a[2] = tmp;
                    }

                    final Object[] objArgs = {cm};

                    // The superclass performs the clipboard action before mailHandler is told
                    // about it.
                    bool = !pasted ? super.onTextContextMenuItem(id) : handled;

                    if (super.cutPending)
                        a[0] = 4;

                    mailHandler.handleMessage(0x4000100, a, a.length, objArgs, objArgs.length);
                } else
                    bool = !pasted ? super.onTextContextMenuItem(id) : handled;
            }
        } catch (AttachmentException3 e) {
            bool = false;
        }

        return bool;
    }


    /**
     * Applies a draft and renders its part; AttachmentException3 is swallowed.
     */
    public final void loadDraft(MailDraft draft) {
        try {
            applyDraft(draft, true);
        } catch (AttachmentException3 e) {}
    }


    /**
     * Replaces settings and editor from the draft, turns off full redraw (and with it size
     * trimming) and rendering, and forgets any inserted or quoted part names. With preload, the
     * draft's part is shown at once.
     */
    public final void applyDraft(MailDraft draft, boolean preload) {
        if (draft == null)
            return;
        super.config = draft.getSettings();

        final ClipboardFilter customEditor = super.config.getConfig();
        editor = new TextRun2(super.config, this, toCharset(customEditor
                .getPrimaryCharset()), toCharset(customEditor.getSecondaryCharset()));

        resetState();
        cancelRequested = false;
        // Passing false cannot trigger a rebuild; only a switch from false to true does.
        setFullRedrawFlag(false);

        rendering = false;
        insertBusy = false;
        replaceNames = null;
        replaceBusy = false;
        previousNames = null;

        if (preload) {
            Attachment2 partAYX = draft.getPart(false);
            String charset = draft.getCharset(0);
            if (partAYX != null) {
                renderMessage(partAYX, charset);
            }
        }
    }


    /**
     * Acts only in queued mode with a queue present. It installs the settings, refreshes the
     * editor limits, and starts updateQueue with updateListener attached, so the queue's entries
     * are replayed into this view.
     */
    public final void setMessage(MailSettings4 config) {
        if (!updatePending || updateQueue == null)
            return;

        super.config = config;
        editor.setLimits(config);
        resetState();

        updateQueue.setListener(updateListener);

        updateQueue.start(config);
    }


    /**
     * Re-applies the current settings' limits to the editor.
     */
    public void loadHandleBitmaps() {
        try {
            editor.setLimits(super.config);
        } catch (AttachmentException3 e) {}
    }


    /**
     * Captures the current content as a part (no pending-data skip, no sanitizing, no length
     * check) into pendingAttachment and picks the charset according to dirty2. It then builds a
     * copy through the copy constructor, which reads those fields back. Returns null when there
     * are no settings.
     */
    @Deprecated
    public HtmlCompose duplicate() {
        try {
            pendingAttachment = reflowSpans(false, false, false);

            ClipboardFilter customEditor = null;

            if (super.config != null)
                customEditor = super.config.getConfig();

            if (customEditor == null)
                return null;

            if (super.dirty2)
                pendingText = customEditor.getPrimaryCharset();
            else
                pendingText = customEditor.getSecondaryCharset();

            return new HtmlCompose(context, this);
        } catch (AttachmentException3 e) {}

        return null;
    }


    /**
     * Makes this view continue another view's session: copied settings, a new editor, the same
     * file cache and listeners, and all pending part state. loading limits the first rebuild to
     * the main body, and enableRichMode plus setMessage hand the rebuild over to the update queue.
     */
    @Deprecated
    public void copyFrom(HtmlCompose from) {
        if (from == null)
            return;
        loading = true;

        super.config = MailSettings4.copy(from.getMessage());
        final ClipboardFilter customEditor = super.config.getConfig();

        editor = new TextRun2(super.config, this, toCharset(customEditor
                .getPrimaryCharset()), toCharset(customEditor.getSecondaryCharset()));

        // The cache object is shared, not duplicated, so both views refer to the same cached
        // files.
        fileCache = from.fileCache;
        resetState();

        progressListener = from.progressListener;
        eventHandler = from.eventHandler;
        mailHandler = from.mailHandler;
        viewListener = from.viewListener;
        cancelRequested = from.cancelRequested;
        autoUpdate = from.autoUpdate;
        stateFlags = from.stateFlags;

        super.dirty2 = from.dirty2;

        fontScale = from.fontScale;
        autoScroll = from.autoScroll;
        rendering = from.rendering;
        pendingAttachment = from.pendingAttachment;
        pendingText = from.pendingText;
        pendingQueued = from.pendingQueued;
        pendingCharset = from.pendingCharset;
        attachmentNames = from.attachmentNames;
        insertAttachment = from.insertAttachment;
        insertText = from.insertText;
        insertMessage = from.insertMessage;
        insertBuffer = from.insertBuffer;
        insertBusy = from.insertBusy;
        replaceQueued = from.replaceQueued;
        replaceNames = from.replaceNames;
        replaceAttachment = from.replaceAttachment;
        replaceText = from.replaceText;
        replaceMessage = from.replaceMessage;
        replaceBuffer = from.replaceBuffer;
        replaceBusy = from.replaceBusy;
        replaceDone = from.replaceDone;
        previousNames = from.previousNames;
        listenerAttached = from.listenerAttached;
        lastSelection = from.lastSelection;
        collectedTags = from.collectedTags;

        // enableRichMode must come before setMessage, which returns at once unless updatePending
        // is set.
        enableRichMode();
        // setLanguage stores fontName and also sets hasComposition from it.
        setLanguage(from.fontName);
        signature = from.signature;
        headerLines = from.headerLines;
        footerLines = from.footerLines;
        signatureEnabled = from.signatureEnabled;
        headerChanged = from.headerChanged;
        insertQueued = true;

        setMessage(super.config);
    }


    public int getTopOffset() {
        return 0;
    }


    /**
     * Switching the flag from false to true rebuilds at once unless the view is in queued mode.
     * For example, after applyDraft has disabled it, setFullRedrawFlag(true) re-renders with
     * trimming on.
     */
    public void setFullRedrawFlag(boolean enable) {
        boolean prev = autoUpdate;
        autoUpdate = enable;
        if (editor != null)
            editor.setFullRedraw(enable);

        if (!prev && enable && !updatePending)
            performRebuild();
    }


    /**
     * Listener setters; release sets all four back to null.
     */
    public void setInputListener(ProgressListener2 listener) {
        try {
            progressListener = listener;
        } catch (AttachmentException3 e) {}
    }


    public void setContextListener(MailCallback2 listener) {
        try {
            eventHandler = listener;
        } catch (AttachmentException3 e) {}
    }


    public void setEditListener(MailHandler listener) {
        try {
            mailHandler = listener;
        } catch (AttachmentException3 e) {}
    }


    public void setViewListener(MailListener4 listener) {
        try {
            viewListener = listener;
        } catch (AttachmentException3 e) {}
    }


    public MailSettings4 getMessage() {
        return super.config;
    }


    /**
     * Stops the update queue, pauses refresh, and drops every listener so late callbacks find
     * null. It frees the file cache once and discards a pending result before the superclass
     * release. Callbacks posted earlier check isFrozen before touching state.
     */
    @Override
    public synchronized void release() {
        try {
            if (isFrozen())
                return;

            if (updateQueue != null)
                updateQueue.stop(false);

            pauseRefresh();

            progressListener = null;
            eventHandler = null;
            viewListener = null;
            mailHandler = null;

            if (fileCache != null && !paused) {
                fileCache.release(true);
                paused = true;
            }

            displayText = null;
            composing = false;
            super.release();
        } catch (AttachmentException3 e) {}
    }


    /**
     * Calls release after the superclass finalizer; release returns early once the view is frozen.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            super.finalize();
            release();
        } catch (AttachmentException3 e) {}
    }


    /**
     * Builds an outgoing part from the editor with sanitizing on and no length check; returns null
     * on failure.
     */
    public Attachment2 buildPart(
            boolean includeQuotedBody) {
        try {
            return reflowSpans(includeQuotedBody, true, false);
        } catch (AttachmentException3 e) {}

        return null;
    }


    /**
     * Like buildPart, but lets the caller request the length check, which may also apply composer
     * flags to mailHandler.
     */
    public Attachment2 reflow(
            boolean includeQuotedBody, boolean checkLengthLimit) {
        try {
            Attachment2 partAYX = reflowSpans(includeQuotedBody, true,
                    checkLengthLimit);
            return partAYX;
        } catch (AttachmentException3 e) {}

        return null;
    }


    /**
     * Uses the same media type, charset and split length for both the text half and the body half
     * passed to buildPartFull.
     */
    public Attachment2 buildAddressedPart(boolean skipPendingData,
                                          boolean checkLengthLimit, String mediaType,
                                          String charset, int splitLength) {
        try {
            Attachment2 partAYX = buildPartFull(skipPendingData, true,
                    checkLengthLimit, mediaType, charset, splitLength,
                    mediaType, charset, splitLength);
            return partAYX;
        } catch (AttachmentException3 e) {}

        return null;
    }


    /**
     * Turns the editor content back into an outgoing part while holding the view's monitor.
     * Returns null when settings, message, editor or file cache is missing or a charset is
     * unsupported. A composer exception is logged and leaves the result null.
     */
    public final Attachment2 reflowSpans(
            boolean skipPendingData, boolean sanitizeMailText,
            boolean checkLengthLimit) {
        MailComposer composer = null;
        Attachment2 partAYX = null;
        boolean needsLinking = false;

        synchronized (this) {
            ClipboardFilter customEditor = null;
            String quotedBody;
            String html;

            if (super.config != null)
                customEditor = super.config.getConfig();

            if (customEditor == null || message == null || editor == null
                    || fileCache == null) {
                return null;
            }

            String quotedMime = customEditor.getPrimaryCharset();
            String quotedMime1 = customEditor.getSecondaryCharset();
            // In dirty2 mode a quoted plain-text body is written out as well; otherwise none is
            // passed to the composer.
            if (super.dirty2) {
                prepareContent(customEditor);

                final StringBuilder sb = new StringBuilder();
                writeTextTo(sb);

                try {
                    String charset = toCharset(quotedMime1);
                    // Encoding and decoding with the secondary charset swaps characters it cannot
                    // map for the charset's replacement, as String.getBytes does, so the body
                    // holds only what the charset can carry.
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
                String charset = toCharset(quotedMime);
                String markup = buildMarkup(super.dirty2);
                // Only markup of one to three characters, in a charset whose name starts with a
                // given prefix, passes through the codec's byte transform; all other markup is
                // used as is.
                if (charset.toLowerCase().startsWith(StringDecoder.lastIndexOf(5, EMPTY_TEXT))
                        && markup.length() > 0 && markup.length() < 4) {
                    byte[] htmlBuf = markup.getBytes(charset);
                    htmlBuf = customEditor.codec.transformBytes(htmlBuf);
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
                        customEditor, message, fileCache, quotedMime,
                        quotedMime1, skipPendingData, sanitizeMailText,
                        checkLengthLimit);

                partAYX = composer.compose(html, quotedBody,
                        boundaryLines, byteCount, buildStyle(), signature);

                // Only a length-checked part with composer flags and a mailHandler needs
                // applyFlags. It is deferred past the synchronized block so that mailHandler is
                // called without the view's monitor held.
                if (partAYX != null && checkLengthLimit)
                    if (composer.hasFlag() && mailHandler != null)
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
        composer.applyFlags(mailHandler);

        return partAYX;
    }


    /**
     * Variant of reflowSpans with an explicit media type, charset and split length for the text
     * and body halves. The quoted body round-trips through mimeCharset, and the markup charset
     * check uses textCharset.
     */
    private final Attachment2 buildPartFull(boolean skipPendingData,
                                            boolean sanitizeMailText, boolean checkLengthLimit, String textMediaType,
                                            String textCharset, int splitTextLength, String mimeMediaType, String mimeCharset,
                                            int splitBodyLength) {
        MailComposer composer = null;
        Attachment2 partAYX = null;
        boolean needsLinking = false;

        synchronized (this) {
            ClipboardFilter customEditor = null;
            String quotedBody;
            String html;

            if (super.config != null)
                customEditor = super.config.getConfig();

            if (customEditor == null || message == null || editor == null
                    || fileCache == null)
                return null;

            if (super.dirty2) {
                prepareContent(customEditor);

                final StringBuilder sb = new StringBuilder();
                writeTextTo(sb);

                try {
                    String mime = toCharset(mimeCharset);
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
                String charset = toCharset(textCharset);
                String markup = buildMarkup(super.dirty2);
                if (charset.toLowerCase().startsWith(StringResolver.valueOf(EMPTY_TEXT, 10))
                        && markup.length() > 0 && markup.length() < 4) {
                    byte[] htmlBuf = markup.getBytes(charset);
                    htmlBuf = customEditor.codec.transformBytes(htmlBuf);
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
                        super.config, customEditor, message, fileCache,
                        textCharset, textMediaType, splitTextLength, mimeCharset,
                        mimeMediaType, splitBodyLength, skipPendingData, sanitizeMailText, checkLengthLimit);

                partAYX = composer.compose(html, quotedBody, boundaryLines,
                        byteCount, buildStyle(), signature);

                if (partAYX != null && checkLengthLimit)
                    if (composer.hasFlag() && mailHandler != null)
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

        composer.applyFlags(mailHandler);

        return partAYX;
    }


    /**
     * Markup of the current text without a forced trailing newline.
     */
    public String getHtmlSource() {
        try {
            return buildMarkup(false);
        } catch (AttachmentException3 e) {}

        return null;
    }


    /**
     * Kept characters are copied code point by code point, then replacements run, newline
     * replacement last. With endWithNewline, a non-empty result that does not end in a newline
     * gets the newline replacement appended. Returns an empty string when there is no text.
     */
    private final String buildMarkup(boolean endWithNewline) {
        final Spannable editable = getText();
        if (editable != null) {
            final int length = editable.length();
            char[] arrayOfChar0 = new char[length];
            int k = 0;

            // drop characters that only stand for embedded objects
            for (int i = 0; i < length; i++) {
                if (!AnnotatedImageLoader
                        .isPlaceholderAt(editable, i)) {
                    arrayOfChar0[k] = editable.charAt(i);
                    k++;
                }
            }

            // Only the first k characters are used. For example, "ab", a placeholder and "c" give
            // k = 3 and the code points of "abc".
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

            MailTextUtils2.replaceAllInBuilder(builder, "", "");

            MailTextUtils2.replaceAllInBuilder(builder, "", " ");
            MailTextUtils2.replaceAllInBuilder(builder, "\n", StringResolver.valueOf(
                    EMPTY_TEXT, 6));
            if (endWithNewline) {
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


    /**
     * Collects the cache paths of hidden attachments; with unreferencedOnly, those whose title is
     * still a content id are left out. It iterates while holding the attachment list's monitor and
     * returns an empty list when there is no message or no attachment.
     */
    public ArrayList<String> relayout(boolean unreferencedOnly) {
        if (message != null) {
            List<MailItem3> attachments = message.getAttachments();
            if (attachments != null && attachments.size() > 0) {
                ArrayList<String> paths = new ArrayList<>();
                synchronized (attachments) {
                    for (MailItem3 item : attachments) {
                        // the attachment list holds no removed item (moveToRemoved takes it out)
                        if (item != null
                                && item.hidden
                                && (!unreferencedOnly || !message.hasContentId(item.title))) {
                            paths.add(new File(fileCache.getCachePath(), item.title).getPath());
                        }
                    }
                    return paths;
                }
            }
        }
        return new ArrayList<String>();
    }


    /**
     * Places the escaped signature before the given text when both the signature and the color
     * array exist. The signature is optionally wrapped in a color format using the low 24 bits of
     * arrColor[0] (0xFF336699 becomes 0x336699), followed by a separator and then the text.
     * Otherwise the text comes back unchanged.
     */
    private final String applyStyle(String paramString) {
        StringResolver.valueOf(EMPTY_TEXT, 363);
        String str = MailTextUtils2.escapeHtml(super.config.getSignature(),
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


    /**
     * Plain-text counterpart: signature, separator, then the text. A null text stays null, and
     * AttachmentException3 gives null.
     */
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

    /**
     * Set when an inserted part, or a quoted part placed before the body, shifts offsets, so that
     * applyResult does not restore the saved selection. It is cleared after each apply.
     */
    private boolean skipSelectionRestore;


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


    /**
     * Lazily allocates three slots. Indices outside 0 to 2 are ignored, so an unset SAX phase of
     * -1 writes nothing.
     */
    private final void setTitleAt(String f, int groupId) {
        if (null == headerLines)
            headerLines = new String[3];

        if (!(0 > groupId || 2 < groupId)) {
            headerLines[groupId] = f;
        }
    }


    public static void setSubtitleAt(HtmlCompose c, String s, int index) {
        try {
            c.setSubtitleAt(s, index);
        } catch (AttachmentException3 e3) {
        }
    }


    /**
     * Same rules for the footer slots.
     */
    private final void setSubtitleAt(String s, int index) {
        if (null == footerLines)
            footerLines = new String[3];

        if (!(0 > index || 2 < index)) {
            footerLines[index] = s;
        }
    }


    public static String getTitle(HtmlCompose c) {
        return (c.titleText());
    }


    /**
     * Returns the first non-null slot in the order 0, 1, 2, so a lower slot wins; {null, "x", "y"}
     * gives "x". A missing array is allocated and null is returned.
     */
    private final String titleText() {
        String result = null;

        if (null == headerLines)
            headerLines = new String[3];
        else {
            int curGroupID = titleIndex();
            if (-1 < curGroupID) {
                result = headerLines[curGroupID];
            }
        }

        return (result);
    }


    public static String getSubtitle(HtmlCompose c) {
        return (c.subtitleText());
    }


    private final String subtitleText() {
        String result = null;

        if (null == footerLines)
            footerLines = new String[3];
        else {
            int curTuneID = subtitleIndex();
            if (-1 < curTuneID) {
                result = footerLines[curTuneID];
            }
        }

        return (result);
    }


    /**
     * Index of the first non-null header slot, or -1; an AttachmentException3 gives 0.
     */
    private final int titleIndex() {
        int result;

        try {
            if (null != headerLines) {
                for (int i = 0; i <= 2; ++i) {
                    if (null != headerLines[i]) {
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


    /**
     * Index of the first non-null footer slot, or -1.
     */
    private final int subtitleIndex() {
        int result = -1;

        if (null != footerLines) {
            for (int i = 0; i <= 2; ++i) {
                if (null != footerLines[i]) {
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


    /**
     * A non-empty name also sets hasComposition, which makes layoutMessage take the full trimming
     * path.
     */
    private final void setLanguage(String lang) {
        try {
            this.fontName = lang;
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


    /**
     * Returns true when the lowercased value does not start with a given prefix, and records such
     * values with addPending. Parser callers therefore treat true as rejected and go on only with
     * values that start with the prefix.
     */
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


    /**
     * Duplicates are kept, and lastSelection counts every addition.
     */
    private final void addPending(String s) {
        if (null == collectedTags) {
            collectedTags = new ArrayList<String>();
        }

        lastSelection++;

        collectedTags.add(s);
    }


    /**
     * Adds the named attachment with its reverse-mapped name and the given type. If one already
     * exists under that name, it is marked hidden and success is reported. Returns false on
     * AttachmentException3.
     */
    private final boolean loadItem(String name, String address, MailMessage2 message) {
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


    /**
     * Flattens the HTML of one part through the SAX handler. baseWidth is the selector from
     * decodeText (0 main, 1 quoted, 2 inserted). Only for 0 is the screen width measured and the
     * markup cut to the first match of a case-insensitive, dot-all pattern. Null or empty markup
     * gives null.
     */
    private final String renderHtml(MailMessage2 message, String markup, int baseWidth) {
        String result;

        // continue?
        if ((null != markup) && markup.length() > 0) {

            // init size
            int screenWidth = 0;

            if (baseWidth == 0) {
                Rect frame = new Rect();

                // get device display dimensions
                getWindowVisibleDisplayFrame(frame);

                // compute the actual width
                screenWidth = (frame.right - frame.left);

                try {
                    // construct a body-content filter
                    Pattern bodyPattern = Pattern.compile(StringDecoder.lastIndexOf(2401, ""),
                            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                    // did we do so?
                    if (null != bodyPattern) {
                        // -- filter the text
                        Matcher filterMatcher = bodyPattern.matcher(markup);
                        // The match replaces the markup only when it is a true substring, that is,
                        // it starts after 0 or ends before the end.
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

            // A new handler is made for each call, so its buffer and flags start clean. setPhase
            // must come before parsing because the element handlers read phase.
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


    /**
     * Style string for the composer. The color from the first header slot is added as six hex
     * digits only when no footer slot is set; with a footer slot, an error is logged instead.
     */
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


    /**
     * Rebuilds the display text under lock from up to three parts: inserted (selector 2), quoted
     * (1) and main body (0). Each part is decoded and marked with a ParagraphMarker, the parts are
     * joined, and the result is laid out and trimmed. It is stored in displayText and
     * richTextChain for postFinish. Any Throwable leaves empty text and is reported. Progress
     * values 1 and 2 bracket the work.
     */
    private final void performRebuild() {
        synchronized (lock) {
            if (progressListener != null) {
                progressListener.onProgress(1);
            }
            SpannableStringBuilder builder;
            RichTextChain chain;
            try {
                ClipboardFilter settings = super.config.getConfig();
                // Font sizes are re-scaled first so that the parts are built with the current
                // scale.
                editor.setSizes(scaleSize(settings.getPrimarySize()), scaleSize(settings.getSecondarySize()));
                if (collectedTags != null) {
                    collectedTags.clear();
                }

                // rebuild the header part
                if (replaceQueued) {
                    // For a new inserted part, the part is built, made to end in a newline so the
                    // body starts on a fresh line, and covered by a ParagraphMarker that
                    // layoutMessage strips later. Without a pending part, the inserted part is
                    // dropped.
                    if (insertAttachment != null) {
                        insertMessage = new MailMessage2(insertAttachment, insertText, 0, super.config, editor,
                                fileCache, true, true);
                        this.insertBuffer = buildSpanned(insertMessage, 2);
                        insertAttachment = null;
                        insertText = null;
                        if (this.insertBuffer.length() > 0) {
                            SpannableStringBuilder spans = this.insertBuffer;
                            if (spans.charAt(spans.length() - 1) != '\n') {
                                this.insertBuffer.append("\n");
                            }
                        }
                        this.insertBuffer.setSpan(new ParagraphMarker(), 0, this.insertBuffer.length(), 0);
                        replaceNames = insertMessage.getAttachmentNames();
                        insertBusy = true;
                        // The inserted part goes before the body, so old selection offsets would
                        // point to the wrong places.
                        skipSelectionRestore = true;
                    } else {
                        replaceNames = null;
                        insertBusy = false;
                    }
                }

                // rebuild the quoted part
                if (replaceDone) {
                    if (replaceAttachment != null) {
                        replaceMessage = new MailMessage2(replaceAttachment, replaceText, 0, super.config, editor,
                                fileCache, true, true);
                        // Locations of the quoted part are copied into the main message so its
                        // images resolve there.
                        HashMap<String, String> map = replaceMessage.getLocations();
                        if (map != null) {
                            for (String key : map.keySet()) {
                                String value = map.get(key);
                                message.putLocation(key, value);
                            }
                        }
                        this.replaceBuffer = buildSpanned(replaceMessage, 1);
                        replaceAttachment = null;
                        replaceText = null;
                        // Quote style 16 puts the quoted part before the body, so the part also
                        // needs a trailing newline and suppresses selection restore.
                        if (super.config.getQuoteStyle() == 16 && this.replaceBuffer.length() > 0) {
                            SpannableStringBuilder spans = this.replaceBuffer;
                            if (spans.charAt(spans.length() - 1) != '\n') {
                                this.replaceBuffer.append("\n");
                            }
                        }
                        this.replaceBuffer.setSpan(new ParagraphMarker(), 0, this.replaceBuffer.length(), 0);
                        previousNames = replaceMessage.getAttachmentNames();
                        replaceBusy = true;
                        if (super.config.getQuoteStyle() == 16) {
                            skipSelectionRestore = true;
                        }
                    } else {
                        previousNames = null;
                        replaceBusy = false;
                    }
                }

                // rebuild the body part, either from the message or from the current text
                if (insertQueued) {
                    // With no main part yet, empty content with a default charset name takes its
                    // place.
                    if (pendingAttachment == null) {
                        pendingAttachment = new MailContent("");
                        pendingText = StringDecoder.lastIndexOf(18, "");
                    }
                    message = new MailMessage2(pendingAttachment, pendingText, 0, super.config, editor,
                            fileCache, true, true);
                    super.setDocument(message);
                    attachmentNames = message.getAttachmentNames();
                    pendingQueued = false;
                } else {
                    // Without a new main part, the current editor text is re-serialized into
                    // message. HTML bytes are written when htmlMode is on or either extra part is
                    // HTML, plain bytes come from getHtmlSource, and the selection is saved for
                    // applyResult.
                    message.setMainBodyName(StringResolver.valueOf("", 4));
                    message.setAltBodyName(StringDecoder.lastIndexOf(57, ""));
                    pendingText = StringResolver.valueOf("", 5);
                    if (super.htmlMode || (insertBusy && insertMessage.hasAltBodyBytes())
                            || (replaceBusy && replaceMessage.hasAltBodyBytes())) {
                        String html = getStyleHtml();
                        // getBytes() uses the platform default charset.
                        message.setAltBodyBytes(html.getBytes());
                    } else {
                        message.setAltBodyBytes((byte[]) null);
                    }
                    String source = getHtmlSource();
                    message.setMainBodyBytes(source.getBytes());
                    selectionStart = getSelectionStart();
                    selectionEnd = getSelectionEnd();
                }
                SpannableStringBuilder body = buildSpanned(message, 0);
                builder = new SpannableStringBuilder("");
                // Join order: the inserted part; then, for quote style 16, a newline and the
                // quoted part; then the body; then, for quote style 0, a separator and the quoted
                // part. loading suppresses both extra parts.
                if (!loading) {
                    if (insertBusy && (replaceQueued || insertQueued)) {
                        builder.append(this.insertBuffer);
                        message.mergeFrom(insertMessage);
                    }
                    if (super.config.getQuoteStyle() == 16 && replaceBusy && (replaceDone || insertQueued)) {
                        builder.append("\n");
                        builder.append(this.replaceBuffer);
                        message.mergeFrom(replaceMessage);
                    }
                }
                builder.append(body);
                // Spans ending past the body are clipped. For example, with a body of length 100,
                // a span that the separator append stretched to 80..102 is reset to 80..100.
                if (!loading && super.config.getQuoteStyle() == 0 && replaceBusy && (replaceDone || insertQueued)) {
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
                    builder.append(this.replaceBuffer);
                    builder.setSpan(new ParagraphMarker(), length, builder.length(), 0);
                    message.mergeFrom(replaceMessage);
                }
                RichTextChain markers = SpanMarkerUtil.fromEditable(this, builder, 0, builder.length(), false);
                int anchorOffset;
                // Only a main-body rebuild with a pending anchor adjusts the settings' span.
                // commitEdit returns the value to restore afterwards, or -1.
                if (insertQueued && -1 != pendingCursor) {
                    anchorOffset = commitEdit((Editable) builder, markers);
                } else {
                    anchorOffset = -1;
                }
                chain = layoutMessage(builder, markers, true);
                // A null layout result empties the text.
                if (chain == null) {
                    builder = new SpannableStringBuilder("");
                }
                SpanMarkerUtil.removeStyleSpans(builder);
                if (insertQueued && -1 != anchorOffset) {
                    // Restores the span value that commitEdit replaced, now that layout is done.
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
            richTextChain = chain;
            composing = false;
            // composing is cleared before postFinish, so its runnable applies at once unless
            // another show call starts in the meantime.
            postFinish();
            // Values rejected during parsing are reported with command 67108896.
            if (mailHandler != null && collectedTags != null && collectedTags.size() > 0) {
                mailHandler.handleMessage(67108896, new int[0], 0, new Object[]{collectedTags}, 1);
            }
        }
    }


    /**
     * Decodes one part with decodeText (flags is the selector) and makes spans from it: through
     * HtmlRenderer with ImageGetter and TagCollector when the part has HTML bytes, otherwise as
     * plain text. A null message or an AttachmentException3 gives null; a null renderer result
     * gives empty text.
     */
    private final SpannableStringBuilder buildSpanned(MailMessage2 message, int flags) {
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
                if (message.hasAltBodyBytes()) {
                    ClipboardFilter filters = super.config.getConfig();
                    result = (SpannableStringBuilder) HtmlRenderer
                            .fromHtmlWithHandlers(text, new ImageGetter(),
                                    new TagCollector(), filters);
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


    /**
     * Applies the header color as the view background with alpha forced opaque (0x336699 becomes
     * 0xFF336699), or 0 when there is no color. It then loads or clears the footer image in slot 0
     * and posts MSG_APPLY.
     */
    private final void applyColors() {
        // apply the background color
        String displayTitle = titleText();
        // super.setBackgroundColor bypasses this class's override, which would go through
        // applyBackgroundAt and mark a change.
        super.setBackgroundColor(displayTitle != null
                ? MailTextUtils2.parseColor(displayTitle) | 0xFF000000 : 0);

        String subtitle = subtitleText();
        if (null != subtitle) {
            String textColor;
            if (message != null) {
                textColor = message.getLocation(subtitle);
            } else {
                textColor = null;
            }
            // The image type comes from message.getLocation, or a default string when the message
            // has none.
            applyPage(subtitle,
                    textColor == null ? StringDecoder.lastIndexOf(741, "") : textColor,
                    true, subtitleIndex());
        } else {
            applyPage(null, null, true, 0);
        }

        // update the display settings
        handler.sendEmptyMessage(4242);
    }


    /**
     * Applies the built text on the UI thread; nothing happens when context is not an Activity.
     * While composing is set, the runnable re-posts itself after 1000 ms. Then, under lock and
     * unless the view is frozen, it applies displayText and richTextChain and clears them.
     */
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
                                        HtmlCompose.this.richTextChain);

                                HtmlCompose.this.displayText = null;
                                HtmlCompose.this.richTextChain = null;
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
        // Null text means there is nothing to apply, and all flags stay as they are.
        if (null != editText) {
            try {
                applyColors();

                // ...apply the font settings
                if (initialFontScale != fontScale) {
                    // Re-applied only when the scale differs from the one applied last.
                    applyFontSize(fontScale / 100.0F, true);
                    initialFontScale = fontScale;
                }

                // setup the edit state
                setPendingTree(content);

                // set the text
                setDirty(true);
                // setDirty(true) marks the change as programmatic, so onTextChanged does not scan
                // it for object characters. The pending tree is set only for the duration of
                // setText.
                setText(editText);
                setDirty(false);

                // all done
                setPendingTree(null);
            } catch (Throwable t) {
                // On failure the view is emptied and the error reported, but the flag reset below
                // still runs.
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
            replaceQueued = false;
            // The rebuild requests are consumed here, after the text is on screen.
            insertQueued = false;
            replaceDone = false;
            listenerAttached = false;
            loading = false;

            if (!skipSelectionRestore) {
                // restore the saved selection
                int offet = this.selectionStart;
                int sizeOf = this.selectionEnd;

                int textLimit = getText().length();

                // A saved 0..0 selection is not restored. Other selections are clamped; 50..60 in
                // 55 characters becomes 50..55.
                if ((0 != offet) || (0 != sizeOf)) {
                    setSelection((offet > textLimit ? textLimit : offet),
                            (sizeOf <= textLimit ? sizeOf : textLimit));
                }
            }

            skipSelectionRestore = false;
            selectionStart = 0;
            selectionEnd = 0;

            // wait until the images are loaded, then notify the handler
            new Thread(StringDecoder.lastIndexOf(6, "")) {
                @Override
                public void run() {
                    // Polls up to 101 times, 100 ms apart, until every image holder is resolved. A
                    // null holder, a pending one, or one whose span is an AnimatedImage counts as
                    // not ready. Any exception ends the wait early. Either way, MSG_REFRESH
                    // follows unless the view is frozen.
                    int i = 100;
                    while (i >= 0) {
                        try {
                            // This synchronizes on the Thread object, not on the view.
                            synchronized (this) {
                                if (isCancelled(HtmlCompose.this)) {
                                    return;
                                }
                            }

                            List<ImageHolder> imgRef = HtmlCompose.this.getCurrentRoot()
                                    .sameAttributesAsPrevious();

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


    /**
     * Shows markup directly. It is parsed as HTML in htmlMode; otherwise, or on failure, it is
     * taken as plain text. The result is applied through applyResult with a chain built from the
     * whole text, and the view's text is returned.
     */
    public CharSequence resolveReading(String markup) {
        SpannableStringBuilder editable;

        if (super.htmlMode) {
            try {
                editable = (SpannableStringBuilder) HtmlRenderer
                        .fromHtmlWithHandlers(markup, new ImageGetter(),
                                new TagCollector(), super.config.getConfig());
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
        // The parsed text is appended after the current text; AttachmentException3 gives null.
        Spanned display;

        try {
            // parse the HTML source
            display = HtmlRenderer.fromHtmlWithHandlers(url,
                    new HtmlCompose.ImageGetter(), new TagCollector(), super.config
                            .getConfig());

            // apply the text
            append(display, 0, display.length());
        } // ...abort?
        catch (AttachmentException3 e3) {
            display = null;
        }

        return (display);
    }


    /**
     * In queued mode the part is enqueued with code 1 and the editing flag is lost, because replay
     * goes through renderMessage with exclusive set to true.
     */
    public void showMessage(Attachment2 part, String text, boolean editing) {
        try {
            if (updatePending && (null != updateQueue)) {
                // forward the call to the update queue
                updateQueue.enqueue(1, part, text);
            } else
                // ...render now
                showMessageNow(part, text, editing);
        } // ...abort?
        catch (AttachmentException3 e) {
        }
    }


    /**
     * Records a new main part and clears everything tied to the old one: background name,
     * signature, slot-0 header and image, message content, root state and style cache. exclusive
     * also clears the editor flags. The rebuild runs at once only outside queued mode.
     */
    private final void showMessageNow(Attachment2 part, String text,
                                      boolean exclusive) {
        // lock-out concurrency
        synchronized (lock) {
            // set the state of the editor
            composing = true;
            updateCursorState(16);

            insertQueued = true;

            // set the current state
            pendingAttachment = part;
            this.pendingText = text;

            // reset language tracking
            setLanguage((String) null);
            signature = null;
            signatureEnabled = false;

            // reset the locations
            setTitleAt((String) null, 0);
            applyPage(null, null, false, 0);

            if (null != message) {
                message.clear();
            }

            // reset the tracking list
            resetRootState();

            getStyleResolver().clearCache();

            if (exclusive) {
                editor.clearFlags();
            }

            // render synchronously?
            if (!updatePending) {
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


    /**
     * Used by updateListener during replay; it always passes exclusive as true.
     */
    public static void showMessage(HtmlCompose c, Attachment2 part, String text) {
        try {
            c.renderMessage(part, text);
        } // ...abort?
        catch (AttachmentException3 e3) {
        }
    }


    private final void renderMessage(Attachment2 message, String body)
    {
        try
        {
            showMessageNow(message, body, true);
        }
        catch(AttachmentException3 s)
        {

        }
    }


    /**
     * Commits editor state to mailHandler; does nothing without an editor.
     */
    public void flushEditor()
    {
        try {
            if (editor != null)
                editor.commit(mailHandler);
        }
        catch(AttachmentException3 s)
        {

        }
    }


    /**
     * Inserted part; in queued mode it is enqueued with code 2.
     */
    public void dispatchMessage(Attachment2 mailmessage, String s)
    {
        if(!updatePending || updateQueue == null)
            storePendingMessage(mailmessage, s);
        else
            updateQueue.enqueue(2, mailmessage, s);
    }


    public static void queueMessage(HtmlCompose htmlcompose, Attachment2 mailmessage, String s)
    {
        try {
            htmlcompose.storePendingMessage(mailmessage, s);
        }
        catch(AttachmentException3 ex)
        {

        }
    }


    /**
     * Records a new inserted part, clearing header and image slot 2 and the previous inserted
     * message; replaceQueued makes performRebuild build it.
     */
    private final void storePendingMessage(Attachment2 message, String body)
    {
        synchronized(lock)
        {
            composing = true;
            updateCursorState(16);
            setTitleAt(null, 2);
            applyPage(null, null, false, 2);
            replaceQueued = true;
            insertAttachment = message;
            insertText = body;
            insertBuffer = null;
            if(insertMessage != null)
            {
                insertMessage.clear();
                insertMessage = null;
            }
            if(!updatePending)
                performRebuild();
        }
    }


    /**
     * Quoted part; in queued mode it is enqueued with code 3.
     */
    public void dispatchBody(Attachment2 mailmessage, String s)
    {
        if(!updatePending || updateQueue == null)
            storePendingBody(mailmessage, s);
        else
            updateQueue.enqueue(3, mailmessage, s);
    }


    public static void queueBody(HtmlCompose htmlcompose, Attachment2 mailmessage, String s)
    {
        try {
            htmlcompose.storePendingBody(mailmessage, s);
        }
        catch(AttachmentException3 ex)
        {

        }
    }


    /**
     * Records a new quoted part in slot 1 and drops the previous quoted message; replaceDone makes
     * performRebuild build it.
     */
    private final void storePendingBody(Attachment2 part, String s)
    {
        synchronized(lock)
        {
            composing = true;
            updateCursorState(16);
            setTitleAt(null, 1);
            applyPage(null, null, false, 1);
            replaceDone = true;
            replaceAttachment = part;
            replaceText = s;
            replaceBuffer = null;
            if(replaceMessage != null)
            {
                replaceMessage.clear();
                replaceMessage = null;
            }
            if(!updatePending)
                performRebuild();
        }
    }


    /**
     * Shows a main part on its own, dropping the inserted and quoted parts first, and throws
     * NullPointerException for a null part. In immediate mode the whole step holds lock, and
     * showMessageNow takes it again, which Java monitors allow.
     */
    public void displayMessage(Attachment2 mailmessage, String s)
    {
        if(mailmessage == null)
        {
            throw new NullPointerException();
        }
        if(updatePending && updateQueue != null)
        {
            clearPending();
            updateQueue.enqueue(1, mailmessage, s);
        } else
        {
            synchronized(lock)
            {
                clearPending();
                renderMessage(mailmessage, s);
            }
        }
        cancelRequested = true;
    }


    /**
     * Drops the inserted and quoted parts together with their slots. listenerAttached blocks the
     * signature for the next main body until applyResult resets it.
     */
    private final void clearPending()
    {
        composing = true;
        insertBuffer = null;
        if(insertMessage != null)
        {
            insertMessage.clear();
            insertMessage = null;
        }
        insertBusy = false;
        replaceNames = null;
        setTitleAt(null, 2);
        applyPage(null, null, false, 2);
        replaceBuffer = null;
        replaceText = null;
        if(replaceMessage != null)
        {
            replaceMessage.clear();
            replaceMessage = null;
        }
        replaceBusy = false;
        previousNames = null;
        setTitleAt(null, 1);
        applyPage(null, null, false, 1);
        listenerAttached = true;
    }


    /**
     * Switches to queued mode, either creating the queue or stopping the current one. Later show
     * and dispatch calls are enqueued until the queue's -1 entry.
     */
    public void enableRichMode()
    {
        try {
            if (updateQueue == null)
                updateQueue = new UpdateQueue();
            else {
                updateQueue.stop(false);
            }
            updatePending = true;
        }
        catch(AttachmentException3 ex)
        {

        }

    }



    /**
     * Applies a copy of the global settings.
     */
    public void applyDefaultContent()
    {
        try {
            MailSettings4 mailsettings4 = MailSettings4.getInstance();
            MailSettings4 mailsettings1 = MailSettings4.copy(mailsettings4);
            applySettings(mailsettings1);
        }
        catch(AttachmentException3 s)
        {

        }
    }


    /**
     * true re-applies the current settings; false applies the global defaults.
     */
    public void applyContent(boolean flag)
    {
        try {
            if (flag) {
                applySettings(super.config);
            } else {
                applyDefaultContent();
            }
        }
        catch(AttachmentException3 s)
        {

        }

    }


    /**
     * Stops the queue with true and clears composing.
     */
    public void markCommitted(boolean flag)
    {
        if(updateQueue != null)
            updateQueue.stop(true);
        composing = false;
    }


    public void refreshDisplay() {
        redraw();
    }


    /**
     * Posts packet kind 13. When a background image is set, it also posts kind 14 with the image
     * name, signature, and an extra of 0 when signatureEnabled is set or 1 otherwise; case 14 in
     * onRecycle restores the same fields from it. finishLoad then removes the background.
     */
    public void commitPending()
    {
        MessagePacket messagepacket = new MessagePacket();
        messagepacket.kind = 13;
        postPacket(messagepacket, true);
        if(fontName != null)
        {
            MessagePacket messagepacket1 = new MessagePacket();
            messagepacket1.kind = 14;
            messagepacket1.extra = !signatureEnabled ? 1 : 0;
            messagepacket1.value = fontName;
            messagepacket1.message = signature;
            postPacket(messagepacket1, true);
        }
        finishLoad();
    }


    /**
     * Clears the background image and color. insertAttachment(2, null, null, fontName) reaches
     * applySelection with a null type, which drops the current image and clears fontName and
     * signature. It then commits, sets flag 0x8000000, clears busy and posts MSG_APPLY (0x1092 is
     * 4242).
     */
    private final void finishLoad()
    {
        if(fontName != null)
        {
            insertAttachment(2, null, null, fontName);
            signatureEnabled = false;
        }
        if(getBackgroundImagePath() != null || getBackgroundColorText() != null)
        {
            setTitleAt(null, 0);
            setTitleAt(null, 2);
            setTitleAt(null, 1);
            applyPage(null, null, false, 0);
            applyPage(null, null, false, 2);
            applyPage(null, null, false, 1);
        }
        editor.commit(mailHandler);
        editor.addFlags(0x8000000);
        editor.setBusy(false);
        if(handler != null)
        {
            handler.sendEmptyMessage(0x1092);
        }
    }


    /**
     * Adds a file according to action: 4 and 8 go to applyStyleIfAllowed, and 2 goes to
     * applySelection (background image). Actions 1 and 16 are logged and, like unknown actions,
     * give 32. A result of 0 marks a change. Any other result, while the editor is editing, is
     * committed with code 32 or shown as an error.
     */
    public int insertAttachment(int action, byte abyte0[], String s, String s1)
    {
        int retCode1;
        if(action != 4 && action != 8 && action != 1 && action != 2 && action != 16)
        {
            retCode1 = 32;
        } else if(action == 1)
        {
            AppLog.debug(StringDecoder.lastIndexOf(24, ""), StringResolver.valueOf("", 527));
            retCode1 = 32;
        } else if(action == 16)
        {
            AppLog.debug(StringDecoder.lastIndexOf(27, ""), StringResolver.valueOf("", 1539));
            retCode1 = 32;
        } else if(message != null && abyte0 != null && abyte0.length > 0 && s != null && s.length() > 0 && s1 != null
                && s1.length() > 0 || action == 1 || action == 2)
        {
            String s2;
            // Reaching here needs action 2, or action 4 or 8 with message, bytes, type and name
            // all present, since && binds tighter than || in the condition above. With all data
            // present, the file is saved into the cache first.
            if(s1 != null && abyte0 != null && s != null)
            {
                String s3;
                if(message != null)
                {
                    s3 = message.resolveFileName(s1);
                } else
                {
                    s3 = s1;
                }
                try
                {
                    // A file already cached with a positive size is reused. Otherwise it is saved,
                    // and if the cache chose another name, the original name is unregistered.
                    if(fileCache.getFileSize(s3) <= 0)
                    {
                        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                        if(bytearrayinputstream == null)
                        {
                            return 32;
                        }
                        s2 = FileCache2.getFileName(fileCache.saveWithReuse(bytearrayinputstream, s3, true));
                        if(s2 != null && !s2.equals(s3))
                        {
                            message.unregisterName(s1, s1);
                        } else
                        {
                            s2 = s3;
                        }
                    } else
                    {
                        s2 = s3;
                    }
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                    return 32;
                }
                catch(MailException10 mailexception)
                {
                    mailexception.printStackTrace();
                    return 32;
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                    return 32;
                }
            } else
            {
                s2 = s1;
            }
            switch(action)
            {
                case 1:
                    retCode1 = applyPage(s2, s, true, 0);
                    break;
                case 2:
                    retCode1 = applySelection(s2, s);
                    break;
                case 4:
                case 8:
                    retCode1 = applyStyleIfAllowed(s2, s, StringDecoder.lastIndexOf(-67, ""));
                    break;
                case 16:
                    if(defaultTag != null && defaultTag.equals(s))
                    {
                        retCode1 = applyStyleIfAllowed(s2, s, StringDecoder.lastIndexOf(34, ""));
                        break;
                    }
                    // falls through when the tag does not match
                default:
                    retCode1 = 32;
                    break;
            }
            if(retCode1 == 0)
            {
                cancelRequested = true;
            } else if(editor.isEditing())
            {
                AppLog.debug(StringDecoder.lastIndexOf(123, ""),
                        new StringBuilder(StringDecoder.lastIndexOf(4, "")).append(action)
                        .append(StringDecoder.lastIndexOf(-12, "")).append(s).append(StringDecoder.lastIndexOf(33, "")).append(s1)
                        .append(StringDecoder.lastIndexOf(2065, "")).toString());
                // Skipped while a composition is pending or errors are suppressed.
                if(!filterAllowsEdit() && !isErrorSuppressed() && !editor.commitWithOptions(mailHandler, 32))
                {
                    showError(32);
                }
            }
        } else
        {
            retCode1 = 32;
        }
        return retCode1;
    }


    /**
     * Replaces the selection with non-empty text and returns 0; null or empty text gives 32.
     */
    public int setMessageText(CharSequence charsequence)
    {
        int retCode2 = 32;
        if(charsequence != null && charsequence.length() > 0)
        {
            replaceSelection(charsequence);
            cancelRequested = true;
            retCode2 = 0;
        }
        return retCode2;
    }


    /**
     * Reports cancelRequested, which marks content changes.
     */
    public boolean hasChanges()
    {
        return cancelRequested;
    }


    public void clearChanges()
    {
        try {
            cancelRequested = false;
        }
        catch(AttachmentException3 s)
        {

        }
    }


    public static boolean isFilterActive(HtmlCompose compose)
    {
        return compose.filterAllowsEdit();
    }


    /**
     * True only while the installed ComposingFilter holds an uncommitted composition; false when
     * no such filter is installed.
     */
    private final boolean filterAllowsEdit()
    {
        InputFilter ainputfilter[] = getFilters();
        int i = ainputfilter.length;
        for(int j = 0; j < i; j++)
        {
            InputFilter inputfilter = ainputfilter[j];
            if(inputfilter instanceof ComposingFilter)
            {
                return ((ComposingFilter)inputfilter).isComposing();
            }
        }

        return false;
    }


    /**
     * i is the start, j the replaced length and k the inserted length. Inserted text is scanned
     * for U+FFFC (65532) and, in spanned text, for U+3013 (12307). A hit, or filterEnabled already
     * cleared, records the range and posts a runnable that passes each object character to
     * updateImageSpan. Other edits only shift a range that is still waiting. MSG_APPLY is posted
     * at the end.
     */
    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        synchronized(this)
        {
            if(isFrozen())
                return;
        }
        super.onTextChanged(charsequence, i, j, k);

        // Programmatic text (isReadOnly) and pure deletions (k == 0) are not scanned.
        if(filterEnabled && !isReadOnly() && k != 0)
        {
            int l = i + k;
            Spanned spanned = charsequence instanceof Spanned ? (Spanned)charsequence : null;
            if(spanned == null)
            {
                for(int i1 = i; i1 < l; i1++)
                {
                    char c1 = charsequence.charAt(i1);
                    if((char)65532 == c1)
                    {
                        filterEnabled = false;
                    }
                }

            } else
            {
                for(int j1 = i; j1 < l; j1++)
                {
                    char c2 = charsequence.charAt(j1);
                    if((char)65532 == c2 || 12307 == c2)
                    {
                        filterEnabled = false;
                    }
                }

            }
        }
        boolean flag = !filterEnabled && charsequence.length() > 0;
        filterEnabled = true;
        if(flag)
        {
            synchronized(this)
            {
                // The first change sets the range to i..i+k. Later changes extend it: the start
                // becomes the smaller start, and the end becomes i + k when the edit starts at or
                // after the old end, or old end + (k - j) otherwise. For example, range 10..15
                // with 3 characters inserted at 12 becomes 10..18.
                if(!editLocked)
                {
                    editLocked = true;
                    pendingSequence = charsequence;
                    rangeStart = i;
                    rangeEnd = j;
                    rangeCount = i + k;
                    failedSources = null;
                } else
                {
                    int l1 = rangeStart;
                    int k1 = rangeCount;
                    rangeStart = Math.min(l1, i);
                    rangeCount = i >= k1 ? i + k : (k1 + (k - j));
                }
            }
            // new Handler() binds to the calling thread's looper, so the runnable runs after the
            // current text change has finished.
            Handler handler1 = new Handler();
            handler1.post(new Runnable()
            {

                @Override
                public void run()
                {
                    CharSequence sequence;
                    int start;
                    int end;
                    synchronized(HtmlCompose.this)
                    {
                        if(HtmlCompose.isCancelled(HtmlCompose.this))
                            return;
                        // Clears editLocked, so the next change starts a new range.
                        HtmlCompose.setLoading(HtmlCompose.this, false);
                        sequence = HtmlCompose.getSelectionText(HtmlCompose.this);
                        start = HtmlCompose.getSelectionStart2(HtmlCompose.this);
                        end = HtmlCompose.getSelectionEnd2(HtmlCompose.this);
                    }
                    int count;
                    // The scan runs from start to min(end, length); an empty range processes
                    // nothing.
                    if(end - start != 0)
                    {
                        int length = sequence.length();
                        if(start > length)
                            start = length;
                        if(end <= length)
                            length = end;
                        count = 0;
                        for(; start < length; start++)
                        {
                            char c3 = sequence.charAt(start);
                            // U+FFFC (object replacement) and U+3013 (geta mark) stand for embedded objects
                            if(c3 == '\ufffc')
                            {
                                HtmlCompose.updateImageSpan(HtmlCompose.this, sequence, start);
                                count++;
                            } else if(c3 == '\u3013')
                            {
                                HtmlCompose.updateImageSpan(HtmlCompose.this, sequence, start);
                                count++;
                            }
                        }
                    } else
                    {
                        count = 0;
                    }
                    // Sources that failed to load are reported with command 67108896.
                    if(count > 0 && HtmlCompose.getPendingSpans(HtmlCompose.this) != null && HtmlCompose.getBuffer(HtmlCompose.this) != null
                            && HtmlCompose.getPendingSpans(HtmlCompose.this).size() > 0)
                    {
                        HtmlCompose.getBuffer(HtmlCompose.this)
                                .handleMessage(67108896, new int[0], 0, HtmlCompose.getPendingSpans(HtmlCompose.this).toArray(),
                                HtmlCompose.getPendingSpans(HtmlCompose.this).size());
                    }
                }
            });
        } else
        {
            synchronized(this)
            {
                // Shifts the waiting range for an edit without object characters, with delta = k -
                // j. An edit entirely before the range moves both ends; 10..20 after deleting 2
                // characters at 3 becomes 8..18. An edit ending inside the range moves the start
                // to i + k if the edit began at or before it. An edit covering the range from
                // before its start empties the range to 0..0. An edit starting inside the range
                // and ending after it cuts the end to i.
                if(editLocked)
                {
                    int k2 = rangeStart;
                    int j2 = rangeCount;
                    int delta = k - j;
                    if(i + j < k2)
                    {
                        rangeStart = k2 + delta;
                        rangeCount = j2 + delta;
                    } else
                    if(i + j < j2)
                    {
                        if(i <= k2)
                        {
                            rangeStart = i + k;
                            rangeCount = j2 + delta;
                        } else
                        {
                            rangeStart = k2;
                            rangeCount = j2 + delta;
                        }
                    } else
                    if(i <= k2)
                    {
                        rangeStart = 0;
                        rangeCount = 0;
                    } else
                    if(i < j2)
                    {
                        rangeStart = k2;
                        rangeCount = i;
                    }
                }
            }
        }
        if(handler != null)
        {
            handler.sendEmptyMessage(0x1092);
        }
    }


    /**
     * Writes editLocked, the waiting-range lock used by onTextChanged.
     */
    public static void setLoading(HtmlCompose compose, boolean loading)
    {
        try {
            compose.editLocked = loading;
        }
        catch(AttachmentException3 ex)
        {

        }
    }


    public static CharSequence getSelectionText(HtmlCompose compose)
    {
        return compose.pendingSequence;
    }


    public static int getSelectionStart2(HtmlCompose compose)
    {
        return compose.rangeStart;
    }


    /**
     * rangeCount holds the end offset of the waiting range.
     */
    public static int getSelectionEnd2(HtmlCompose compose)
    {
        return compose.rangeCount;
    }


    public static ArrayList getPendingSpans(HtmlCompose compose)
    {
        return compose.failedSources;
    }


    public static void updateImageSpan(HtmlCompose compose, CharSequence sequence, int i)
    {
        try {
            compose.updateImageSpan(sequence, i);
        }
        catch(AttachmentException3 ex)
        {

        }
    }

	private static final boolean	USE_SPAN_CHECK		= true;

	private static final boolean	DEBUG				= false;

	private static final boolean	DEBUG_SPAN			= false;

	private static final boolean	DEBUG_DECODE		= false;

	private static final int		INDEX_FIRST			= 0;

	private static final int		INDEX_SECOND		= 1;

	public static final int			STATE_FLAG			= 16;



	/**
	 * Processes one object character at pos. It finds the span covering exactly pos..pos+1 and
	 * reads its source and type. It copies the file into the cache if it is not there, then
	 * registers it as an attachment when the settings allow the type. An image that cannot be
	 * loaded or registered is removed from the text; a BackgroundImageSpan stops processing at
	 * once.
	 */
	private final void updateImageSpan(CharSequence s, int pos) {
		int next = pos + 1;
		if (next > s.length())
			return;
		String source = null;
		String mimeType = null;
		if (s instanceof Spanned) {
			Spanned span = (Spanned) s;
			Object[] imgSpans = span.getSpans(pos, next, DynamicDrawableSpan.class);
			int length = imgSpans.length;
			for (int i = 0; i < length; i++) {
				if (imgSpans[i] instanceof AnnotatedImageLoader.BackgroundImageSpan) {
					return;
				} else if (imgSpans[i] instanceof ImageSpan) {
					if (!isSpanAt(span, imgSpans[i], pos, next))
						continue;
					String path = ((ImageSpan) imgSpans[i]).getSource();
					if (path != null) {
						if (imgSpans[i] instanceof BitmapImageSpan) {
							BitmapImageSpan wrap = (BitmapImageSpan) imgSpans[i];
							mimeType = wrap.sourceId;
						} else if (imgSpans[i] instanceof FlashSpan) {
							mimeType = defaultTag;
						}
						if (mimeType == null) {
							// When the span gives no type, the type is chosen by file suffix:
							// either of two suffixes gives one type, and anything else gives
							// another.
							if (path.toLowerCase().endsWith(StringDecoder.lastIndexOf(6, ""))
									|| path.toLowerCase().endsWith(StringDecoder.lastIndexOf(72, ""))) {
								mimeType = StringTable.valueOf("", -27);
							} else {
								mimeType = StringDecoder.lastIndexOf(-46, "");
							}
						}
					}
					source = path;
					break;
				} else if (imgSpans[i] instanceof AnimatedImage) {
					if (!isSpanAt(span, imgSpans[i], pos, next))
						continue;
					AnimatedImage imgSpan = (AnimatedImage) imgSpans[i];
					source = imgSpan.getTitle();
					mimeType = imgSpan.caption;
					break;
				} else if (imgSpans[i] instanceof FlashSpan) {
					if (!isSpanAt(span, imgSpans[i], pos, next))
						continue;
					source = ((FlashSpan) imgSpans[i]).getSource();
					mimeType = StringTable.valueOf("", 4);
					break;
				}
			}
		}
		if (source == null || mimeType == null)
			return;
		if (message == null || fileCache == null) {
			return;
		}
		int length = 0;
		try {
			// A missing file reads as size 0, so a load is attempted.
			length = fileCache.getFileSize(source);
		} catch (Exception e) {
			AppLog.debug(StringDecoder.lastIndexOf(43, ""), new StringBuilder(StringTable.valueOf("", 59)).append(source).toString());
		}
		boolean loaded = (length > 0 ? true : false);
		if (!loaded) {
			String targetFileName = null;
			// A source starting with the marker is resolved against
			// Environment.getRootDirectory(); any other source is unhashed by the cache.
			int indexOfAll = source.indexOf(StringDecoder.lastIndexOf(40, ""));
			if (indexOfAll == 0) {
				String temp = source.replaceAll("", File.separator);
				targetFileName = Environment.getRootDirectory() + temp;
			} else {
				targetFileName = fileCache.unhashName(source);
			}
			InputStream in = null;
			// resId stays -1, and the name is opened as a file, unless the marker was absent and
			// the unhashed name has the prefix followed by a number.
			int resId = -1;
			// a prefixed name carries a raw resource id
			if (indexOfAll < 0 && targetFileName.indexOf(StringDecoder.lastIndexOf(58, "")) == 0) {
				try {
					resId = Integer.parseInt(new StringBuilder(targetFileName).delete(0, StringDecoder.lastIndexOf(101, "").length())
							.toString());
				} catch (NumberFormatException e) {
				}
			}
			try {
				if (resId > 0) {
					in = context.getResources().openRawResource(resId);
				} else {
					File file = new File(targetFileName);
					in = new FileInputStream(file);
				}
				boolean safehash = false;
				if (message != null) {
					targetFileName = message.resolveFileName(targetFileName);
					if (FileCache2.hasHashMarker(targetFileName))
						safehash = true;
				}
				String newFileName = fileCache.saveWithReuse(in, targetFileName, true);
				String currentName = FileCache2.getFileName(newFileName);
				// When the cache stored the file under another name, the span's source is
				// rewritten so the text points at the cached copy.
				if (currentName != null && (!currentName.equals(targetFileName) || (safehash && !currentName.equals(source)))) {
					replaceSourceAt(pos, currentName);
					targetFileName = currentName;
				}
				loaded = true;
			} catch (Exception e) {
				AppLog.info(StringDecoder.lastIndexOf(-36, ""), new StringBuilder(StringTable.valueOf("", 6)).append(e.toString()).toString());
				if (failedSources == null) {
					failedSources = new ArrayList<String>();
				}
				failedSources.add(source);
				targetFileName = source;
			}
			source = targetFileName;
		}
		if (loaded) {
			String[] allowedTypes = super.config.getAllowedTypes();
			String[] blockTypes = super.config.getBlockedTypes();
			boolean accepted = false;
			// Only types listed as allowed or blocked in the settings are registered, and only
			// when the name is not already a content id. Other images stay in the text untouched.
			if (!message.hasContentId(source)
					&& (message.matchesType(allowedTypes, mimeType) || message.matchesType(blockTypes, mimeType))) {
				int flags = editor.getStatusBits();
				// If registration fails and the editor status bits changed to a non-zero value,
				// sources are reloaded and the image is kept; otherwise the image is removed.
				if (!loadItem(source, mimeType, message)) {
					int nextFlags = editor.getStatusBits();
					if (nextFlags != 0 && nextFlags != flags) {
						AppLog.debug(StringDecoder.lastIndexOf(106, ""),
								new StringBuilder(StringDecoder.lastIndexOf(4, "")).append(Integer.toHexString(nextFlags)).toString());
						reloadSources();
					} else {
						loaded = false;
						accepted = true;
					}
				} else {
					MailItem3 attachment = message.findAttachment(source);
					// A flagged attachment was drawn from a placeholder by ImageGetter.
					if (attachment != null && attachment.flagged)
						accepted = true;
				}
				if (accepted) {
					if (mimeType.equalsIgnoreCase(defaultTag)) {
						editor.setCategory(StringDecoder.lastIndexOf(-21, ""));
					} else {
						editor.setCategory(StringDecoder.lastIndexOf(2107, ""));
					}
				}
			}
		}
		if (!loaded) {
			removeImageAt(pos);
		}
	}


	/**
	 * True only when obj starts exactly at pos and ends exactly at next.
	 */
	private static boolean isSpanAt(Spanned span, Object obj, int pos, int next) {
		int idx1 = span.getSpanStart(obj);
		int idx2 = span.getSpanEnd(obj);
		return (idx1 == pos && idx2 == next);
	}


	/**
	 * Decodes the bytes of one part to text. selector picks the charset hint: pendingText for 0
	 * (main), insertText for 2 (inserted), replaceText for 1 (quoted). HTML bytes, when present,
	 * are decoded, transformed and flattened by renderHtml, and that result wins over the main
	 * bytes; otherwise the main bytes are decoded. Missing settings or message give an empty
	 * string.
	 */
	private final String decodeText(MailMessage2 message, int selector) {
		String decoded;
		if (super.config != null && message != null) {
			String filtered = "";
			boolean isCharsetGuessing = false;
			ClipboardFilter filterer = super.config.getConfig();
			if (filterer == null) {
				decoded = "";
			} else {
				if (message != null) {
					String charsetAlt = null;
					if (selector == MODE_PLAIN) {
						charsetAlt = pendingText;
					} else if (selector == STYLE_ITALIC) {
						charsetAlt = insertText;
					} else if (selector == MODE_ALTERNATE) {
						charsetAlt = replaceText;
					}
					isCharsetGuessing = message.hasAltBodyBytes();
					if (isCharsetGuessing) {
						byte[] raw = message.getAltBodyBytes();
						if (raw != null && raw.length > 0) {
							String output = "";
							try {
								String charEnc = MailTextUtils2.resolveCharset(charsetAlt, super.config.getCharsetName(0),
										message, raw, isCharsetGuessing, selector == MODE_PLAIN, filterer);
								// The resolved charset is stored back on the message.
								message.setAltBodyName(charEnc);
								int[] limits = super.config.getSizeLimits();
								int length = raw.length;
								// With trimming on, decoding stops at a derived length: capped =
								// min(length, limits[4]), then min(capped, limits[0]) doubled,
								// used only if it does not exceed length. For example, 5000 bytes
								// with limits[4] = 3000 and limits[0] = 1000 give 2000. With no
								// limits (-1), the doubled length exceeds the input and the full
								// length is kept.
								if (autoUpdate) {
									int capped;
									if (limits[4] != -1 && length > limits[4]) {
										capped = limits[4];
									} else {
										capped = length;
									}
									int scaled = (int) ((limits[0] != -1 && capped > limits[0] ? limits[0] : capped) * SCALE_FACTOR);
									if (scaled <= length) {
										length = scaled;
									}
								}
								try {
									output = new String(raw, 0, length, toCharset(charEnc));
								} catch (UnsupportedEncodingException ex) {
									AppLog.info(StringTable.valueOf("", -34),
											new StringBuilder(StringDecoder.lastIndexOf(1485, "")).append(ex.toString()).toString());
									// Falls back to a fixed charset name when the resolved one is
									// unsupported.
									output = new String(raw, 0, length, StringDecoder.lastIndexOf(5, ""));
								}
								// When the text state matches, the codec transforms the text;
								// results of 6 to 10 bytes also pass through the byte transform.
								if (matchesTextState(isCharsetGuessing)) {
									Codec fileCache = filterer.codec;
									output = fileCache.transform(output, charEnc);
									if (length > 5 && length < 11) {
										byte[] bytes = fileCache.transformBytes(output.getBytes(charEnc));
										output = new String(bytes, toCharset(charEnc));
									}
								}
							} catch (UnsupportedEncodingException ex) {
								AppLog.info(StringTable.valueOf("", 4),
										new StringBuilder(StringTable.valueOf("", 5)).append(ex.toString()).toString());
							}
							filtered = renderHtml(message, output, selector);
							// The signature is added once per new main message. This needs
							// selector 0, a main part being shown, no clearPending since then, no
							// earlier addition, and the setting switched on.
							if (selector == MODE_PLAIN && insertQueued && !listenerAttached && !pendingQueued && super.config.isEnabled()) {
								filtered = applyStyle(filtered);
								if (filtered != null && filtered.length() > 0) {
									pendingQueued = true;
								}
							}
						}
					}

					byte[] raw = message.getMainBodyBytes();
					if (raw != null && raw.length > 0) {
						decoded = "";
						try {
							String charEnc1 = super.config.getCharsetName(1);
							// The main bytes use configured charset 1, re-resolved for non-main
							// parts, HTML parts, or when a hint exists.
							if (selector != MODE_PLAIN || isCharsetGuessing || charsetAlt != null) {
								charEnc1 = MailTextUtils2.resolveCharset(charsetAlt, charEnc1, message, raw, false, selector == MODE_PLAIN, filterer);
							}
							message.setMainBodyName(charEnc1);
							int[] limits = super.config.getSizeLimits();
							int length = raw.length;
							// Plain text is capped at twice limits[0] and never beyond the input:
							// 3000 bytes with a limit of 1000 decode 2000 bytes, while 1500 bytes
							// decode all 1500.
							if (autoUpdate && limits[0] != -1 && length > limits[0]) {
								length = (int) (limits[0] * SCALE_FACTOR);
								if (length > raw.length) {
									length = raw.length;
								}
							}
							try {
								decoded = new String(raw, 0, length, toCharset(charEnc1));
							} catch (UnsupportedEncodingException ex) {
								AppLog.info(StringDecoder.lastIndexOf(6, ""),
										new StringBuilder(StringDecoder.lastIndexOf(21, "")).append(ex.toString()).toString());
								decoded = new String(raw, 0, length, StringTable.valueOf("", 110));
							}
							if (matchesTextState(false)) {
								Codec fileCache = filterer.codec;
								decoded = fileCache.transform(decoded, charEnc1);
								if (length > 5 && length < 11) {
									byte[] bytes = fileCache.transformBytes(decoded.getBytes(charEnc1));
									decoded = new String(bytes, toCharset(charEnc1));
								}
							}
							if (selector == MODE_PLAIN && insertQueued && !listenerAttached && !pendingQueued && super.config.isEnabled() && decoded != null) {
								decoded = prependSignature(decoded);
								if (decoded.length() > 0) {
									pendingQueued = true;
								}
							}
						} catch (UnsupportedEncodingException ex) {
							AppLog.info(StringDecoder.lastIndexOf(5, ""),
									new StringBuilder(StringDecoder.lastIndexOf(3, "")).append(ex.toString()).toString());
						}
						// For an HTML part, the flattened HTML replaces the decoded main bytes.
						if (isCharsetGuessing) {
							decoded = filtered;
						}
					} else {
						decoded = filtered;
					}
					// Only plain text gets the pattern replaced by newlines.
					if (!isCharsetGuessing && decoded != null && !TextUtils.isEmpty(decoded)) {
						decoded = decoded.replaceAll(StringTable.valueOf("", 95), "\n");
					}
				} else {
					decoded = "";
				}
				// Half-width katakana is widened when the text state matches.
				if (decoded != null && !TextUtils.isEmpty(decoded) && matchesTextState(isCharsetGuessing)) {
					CharSequence interimSeq = MailTextUtils2.toFullWidthKatakana((CharSequence) decoded);
					decoded = interimSeq.toString();
				}
			}
		} else {
			decoded = "";
		}

		return decoded;
	}


	/**
	 * Encodes with one charset name and decodes the bytes with another; AttachmentException3 gives
	 * null.
	 */
	private final String convertCharset(String text) throws UnsupportedEncodingException {
		if (text != null) {
			String name = StringTable.valueOf("", 16);
			try {
				byte[] bytes = text.getBytes(name);
				text = (bytes != null ? new String(bytes, StringDecoder.lastIndexOf(3, "")) : "");
			} catch (AttachmentException3 ex) {
				text = null;
			}
		}
		return text;
	}


	/**
	 * Clamps a selection. Both offsets negative give 0..0, and one negative offset takes the
	 * other's value. Both offsets past the text length give length..length, and one past the end
	 * takes the other's value. For example, (-1, 5) becomes (5, 5), and (3, 99) in 20 characters
	 * becomes (3, 3).
	 */
	private final int[] refreshRange(int cursorStart, int cursorEnd) {
		int[] args = null;
		try {
			boolean startLessThanZero = cursorStart < 0;
			boolean endLessThanZero = cursorEnd < 0;
			if (startLessThanZero || endLessThanZero) {
				if (startLessThanZero && endLessThanZero) {
					cursorStart = cursorEnd = 0;
				} else if (startLessThanZero) {
					cursorStart = cursorEnd;
				} else {
					cursorEnd = cursorStart;
				}
			} else {
				Editable text = getText();
				if (text != null) {
					int length = text.length();
					if (length >= 0) {
						boolean greaterThanText1 = (cursorStart > length);
						boolean greaterThanText2 = (cursorEnd > length);
						if (greaterThanText1 || greaterThanText2) {
							if (greaterThanText1 && greaterThanText2) {
								cursorStart = cursorEnd = length;
							} else if (greaterThanText1) {
								cursorStart = cursorEnd;
							} else {
								cursorEnd = cursorStart;
							}
						}
					}
				}
			}
			args = new int[] { cursorStart, cursorEnd };
		} catch (AttachmentException3 e) { }
		return args;
	}


	/**
	 * Builds the event while holding the view's monitor but calls eventHandler after leaving it,
	 * then updates dirty2 under the monitor again. A frozen view stops before the superclass is
	 * told.
	 */
	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		CallArgs args = null;
		int start = NO_SELECTION;
		int end = NO_SELECTION;
		synchronized (this) {
			int[] range = refreshRange(selStart, selEnd);
			selStart = range[0];
			selEnd = range[1];
			if (isFrozen())
				return;
			super.onSelectionChanged(selStart, selEnd);
			start = getSelectionStart();
			end = getSelectionEnd();
			args = buildSpanBatch(start, end);
		}
		if (args != null) {
			eventHandler.handleMessage(args.command, args.intArgs, args.intArgs.length, args.objectArgs, args.objectArgs.length);
		}
		synchronized (this) {
			updateSpanFlag(null, start, end);
		}
	}


	/**
	 * Same event path, without clamping or locking.
	 */
	public void onRangeChanged(int selStart, int selEnd) {
		CallArgs args = buildSpanBatch(selStart, selEnd);
		if (args != null) {
			eventHandler.handleMessage(args.command, args.intArgs, args.intArgs.length, args.objectArgs, args.objectArgs.length);
		}
		updateSpanFlag(null, selStart, selEnd);
	}


	/**
	 * Only state 3 is forwarded, as command 16777472.
	 */
	public void onStateChanged(int state) {
		if (eventHandler != null) {
			int[] intArgs = new int[] { state };
			Object[] objectArgs = new Object[] { };
			if (state == 3) {
				eventHandler.handleMessage(16777472, intArgs, intArgs.length, objectArgs, objectArgs.length);
			}
		}
	}


	/**
	 * Event for a selection change. A collapsed cursor reports a pending cursorIndex once (command
	 * 16777344, after which it is reset to -1), or else the style word OR'd with 0x10 | 1 plus
	 * text size and color (16777248). A range is ordered and sent with its text (16777280); 8..3
	 * gives {3, 8} and the text from 3 to 8. Negative offsets are logged and give null, as does a
	 * missing eventHandler.
	 */
	private final CallArgs buildSpanBatch(int selStart, int selEnd) {
		CallArgs args = null;
		if (selStart >= 0 && selEnd >= 0) {
			AppLog.debug(StringDecoder.lastIndexOf(4, ""),
					new StringBuilder(StringTable.valueOf("", 341)).append(selStart).append(StringDecoder.lastIndexOf(4, ""))
							.append(selEnd).append(StringDecoder.lastIndexOf(735, ""))
							.append(selStart == selEnd ? StringDecoder.lastIndexOf(2035, "") : StringTable.valueOf("", 6))
							.toString());
			if (eventHandler != null) {
				Editable text = getText();
				if (selStart == selEnd) {
					args = new CallArgs();
					try {
						int fontColor = getTextColor();
						int gravity = getAlignment();
						int underline = getStyleBits();
						int staticText = getMaxLength();
						int indent = getIndent();
						int status = getBoldFlag();
						int[] intArgs;
						if (super.cursorIndex != -1) {
							intArgs = new int[] { super.cursorIndex };
							args.command = 16777344;
							super.cursorIndex = -1;
						} else {
							intArgs = new int[] { gravity | underline | staticText | indent | status | 0x10 | 1, (int) getTextSize(), fontColor };
							args.command = 16777248;
						}
						args.intArgs = intArgs;
						args.objectArgs = new Object[] { };
					} catch (Exception ex) {
						ex.printStackTrace();
						args = null;
					}
				} else if (text != null && text.length() > 0) {
					args = new CallArgs();
					if (selStart > selEnd) {
						int end = selStart;
						selStart = selEnd;
						selEnd = end;
					}
					int[] intArgs = { selStart, selEnd };
					Object[] objectArgs = { text.subSequence(selStart, selEnd) };
					if (objectArgs[0] == null) {
						objectArgs[0] = "";
					}
					args.command = 16777280;
					args.intArgs = intArgs;
					args.objectArgs = objectArgs;
				}
			}
		} else
			AppLog.debug(StringDecoder.lastIndexOf(851, ""),
					new StringBuilder(StringDecoder.lastIndexOf(2491, "")).append(selStart).append(StringTable.valueOf("", 187))
							.append(selEnd).append(StringTable.valueOf("", 2279)).toString());

		return args;
	}


	/**
	 * At a collapsed cursor, any non-default style turns dirty2 on: a color other than -1 whose
	 * RGB bits are not all zero, an alignment other than 0 or 4, a max length other than 256 or 0,
	 * any style, indent or bold bits, or text holding object characters. This method only ever
	 * sets dirty2, never clears it.
	 */
	private final boolean updateSpanFlag(String text, int selStart, int selEnd) {
		boolean flag = super.dirty2;
		if (selStart == selEnd && !flag) {
			int fontColor = getTextColor();
			// 0xFF000000 has all RGB bits zero and is treated as the default.
			if (fontColor != -1 && (fontColor & 0x00ffffff) != 0) {
				flag = true;
			} else {
				int gravity = getAlignment();
				if (gravity != 4 && gravity != 0) {
					flag = true;
				} else {
					int staticText = getMaxLength();
					if (staticText != DEFAULT_LIMIT && staticText != 0) {
						flag = true;
					} else {
						int underline = getStyleBits();
						int indent = getIndent();
						int fontstep = getBoldFlag();
						if (underline != 0 || indent != 0 || fontstep != 0) {
							flag = true;
						}
					}
				}
			}
			if (!flag && text != null && text.length() > 0) {
				if (text.indexOf(0xfffc) >= 0) {
					flag = true;
				} else if (text.indexOf(12307) >= 0) {
					flag = true;
				}
			}
			if (flag) {
				super.dirty2 = flag;
			}
		}
		return flag;
	}


	public boolean isHtmlSuppressed() {
		return rendering;
	}


	/**
	 * Clearing filterEnabled sends the next text change through object processing.
	 */
	@Override
	public void postSelectionStart() {
		try {
			if (isSelectionAllowed()) {
				filterEnabled = false;
				super.postSelectionStart();
			} else {
				AppLog.debug(StringDecoder.lastIndexOf(-62, ""), StringTable.valueOf("", -117));
			}
		} catch (AttachmentException3 e) { }
	}


	public boolean isUndoAvailable() {
		return isSelectionAllowed();
	}


	/**
	 * Clears filterEnabled for the same reason before a redraw.
	 */
	@Override
	public void postRedrawMessage() {
		if (isRedrawAllowed()) {
			filterEnabled = false;
			super.postRedrawMessage();
		} else {
			AppLog.debug(StringDecoder.lastIndexOf(19, ""), StringDecoder.lastIndexOf(777, ""));
		}
	}


	@Override
	public void resetState() {
		super.resetState();
	}

	public static final int FLAG_EXTENDED = 256;

	public static final int MODE_NONE = 0;




	/** Moves the cursor up by about one visible page.
	 */
	public void pageUp() {
		try {
			final Layout layout = getLayout();
			if (layout != null) {
				final Rect r = new Rect();
				getLocalVisibleRect(r);
				final int height = Math.abs(r.height());
				if (r.top > 0) {
					// Targets three quarters of a page above the visible top; top 1000 and height
					// 800 give y = 400. Nothing happens when the top is already at 0.
					int line = layout.getLineForVertical(r.top - height + height/4);
					int off = layout.getOffsetForHorizontal(line, 0);
					setSelection(off);
				}
			}
		} catch (AttachmentException3 e) {
		}
	}


	/** Moves the cursor down by about one visible page.
	 */
	public void dispatchBackKey() {
		final Layout layout = getLayout();
		if (layout != null) {
			final Rect r = new Rect();
			getLocalVisibleRect(r);
			final int height = Math.abs(r.height());
			if (r.bottom < layout.getHeight()) {
				// Targets y = top + 2h - h/4, which is 1400 for top 0 and height 800, and only
				// while the layout extends below the visible area.
				final int line = layout.getLineForVertical(r.top + height*2 - height/4);
				final int off = layout.getOffsetForHorizontal(line, 0);
				setSelection(off);
			}
		}
	}


	/** Moves the cursor to the start of the text.
	 */
	public void findLineStart() {
		try {
			setSelection(0);
		} catch (AttachmentException3 e) {
		}
	}


	/** Moves the cursor to the end of the text.
	 */
	public void findWordEnd() {
		try {
			setSelection(getText().length());
		} catch (AttachmentException3 e) {
		}
	}


	/**
	 * True while the selection is non-empty.
	 */
	public boolean checkGestureActive() {
		boolean res = false;
		try {
			res = getSelectionStart() != getSelectionEnd();
		} catch (AttachmentException3 e) {
		}
		return res;
	}


	/** Report error to handler if available 
	 */
	private final void reportError(final Throwable t) {
		// Reports only when there is a throwable and both handlers exist. The report is posted to
		// the main looper as command -1811939328 with the throwable, unless the view is frozen by
		// the time it runs.
		if (t != null && mailHandler != null && handler != null) {
			AppLog.warn(StringDecoder.lastIndexOf(6, ""),
					new StringBuilder(StringDecoder.lastIndexOf(171, "")).append(t).toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized(HtmlCompose.this) {
						if (HtmlCompose.isCancelled(HtmlCompose.this)) return;
					}
					MailHandler buff;
					buff = HtmlCompose.getBuffer(HtmlCompose.this);
					synchronized(buff) {
						HtmlCompose.getBuffer(HtmlCompose.this).handleMessage(-1811939328, new int[1], 0, new Object[] {t}, 1);
					}
				}
			});
		}
	}


	/** Sets whether scrolling may relayout the view and move the cursor.
	 */
	public void setSelectable(final boolean selectable) {
		try {
			selectionPending = selectable;
		} catch (AttachmentException3 e) {
		}
	}


	/** Requests a new layout when scrolled down while enabled.
	 */
	@Override
	public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only a downward scroll away from the top requests a layout.
		if (selectionPending && t > 0 && t > oldt) {
			requestLayout();
		}
	}


	/** Moves the cursor to a visible offset only while enabled.
	 */
	@Override
	public boolean moveCursorToVisibleOffset() {
		boolean was = false;
		try {
			if (selectionPending) {
				was = super.moveCursorToVisibleOffset();
			}
		} catch (AttachmentException3 e) {
		}
		return was;
	}


	/**
	 * Brackets the superclass setText with the inherited dirty(true) and dirty(false).
	 */
	@Override
	public void setText(final CharSequence text, final TextView.BufferType type) {
		try {
			dirty(true);
			super.setText(text, type);
			dirty(false);
		} catch (AttachmentException3 e) {
		}
	}


	/** Return the attachment count
	 */
	public int rebuildText() {
		int res = 0;
		try {
			if (message != null) {
				final List<MailItem3> list = message.getAttachmentList();
				if (list != null) {
					res = list.size();
				}
			}
		} catch (AttachmentException3 e) {
		}
		return res;
	}


	/** Sets the text size in pixels after scaling it to the display.
	 */
	@Override
	public void setTextSize(final int unit, final float size) {
		try {
			final float dimension = scaleDimension(unit, size);
			// The size passed down is already in pixels, whatever unit came in.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
		} catch (AttachmentException3 e) {
		}
	}


	/** Scales a font size by the configured ratios; returns the size unchanged
	 * when no scaling is configured and 0 on failure.
	 */
	private final float scaleDimension(final int unit, final float size) {
		float res = size;
		try {
			final ClipboardFilter d = super.config.getConfig();
			if (d != null) {
				final Resources get;
				if (context == null) {
					get = Resources.getSystem();
				} else {
					get = context.getResources();
				}
				final int normal = (int) TypedValue.applyDimension(unit, size, get.getDisplayMetrics());
				// For example, 16 sp at density 2 gives normal 32. With scaleSmall 80, scaleLarge
				// 150 and scaleBase 100 the array is {25, 32, 48} before
				// DimensionConfig.applyDimens adjusts it, and the middle entry is returned.
				final int max = d.scaleLarge * normal / d.scaleBase;
				final int min = normal * d.scaleSmall / d.scaleBase;
				final int[] dimens = new int[] { min, normal, max };
				DimensionConfig.applyDimens(get, dimens);
				res = dimens[1];
			}
		} catch (AttachmentException3 e) {
			res = 0f;
		}
		return res;
	}


	@Override
	public void setTextColor(final int color) {
		try {
			super.setTextColor(color);
		} catch (AttachmentException3 e) {
		}
	}


	@Override
	public int getTextColor() {
		return super.getTextColor();
	}


	@Override
	public void setAlignment(final int alignment) {
		try {
			super.setAlignment(alignment);
		} catch (AttachmentException3 e) {
		}
	}


	@Override
	public final void clearSpanStyle() {
		super.clearSpanStyle();
	}


	@Override
	public int getAlignment() {
		return super.getAlignment();
	}


	/**
	 * Only bits 0x60 are kept; other bits are logged and dropped, so 0x63 applies 0x60.
	 */
	@Override
	public void setStyleBits(final int style) {
		final int mask = 0x60;
		if ((style & mask) != style) {
			AppLog.debug(StringDecoder.lastIndexOf(38, ""),
					new StringBuilder(StringDecoder.lastIndexOf(44, "")).append(style)
					.append(StringResolver.valueOf("", 82)).append(Integer.toBinaryString(style & ~mask))
					.toString());
		}
		final int apply = (style & mask);
		super.setStyleBits(apply);
	}


	@Override
	public int getStyleBits() {
		return super.getStyleBits();
	}


	/**
	 * Ignores the label and only logs.
	 */
	@Override
	public void setLabel(final String str) {
		try {
			AppLog.debug(StringDecoder.lastIndexOf(819, ""), StringDecoder.lastIndexOf(5, ""));
		} catch (AttachmentException3 e) {
		}
	}


	@Override
	public String getLabel2() {
		return super.getLabel2();
	}


	@Override
	public void setMaxLength(final int maxLength) {
		try {
			super.setMaxLength(maxLength);
		} catch (AttachmentException3 e) {
		}
	}


	@Override
	public final void clearMaxLength() {
		super.clearMaxLength();
	}


	@Override
	public int getMaxLength() {
		return super.getMaxLength();
	}


	@Override
	public void setIndent(final int styles) {
		// Indent 32768 is replaced by 16384.
		if (styles == 32768) {
			AppLog.debug(StringResolver.valueOf("", 9),
					StringResolver.valueOf("", -16));
			final int styles2 = 16384;
			super.setIndent(styles2);
		} else {
			super.setIndent(styles);
		}
	}


	@Override
	public void setIndentIfSelected(final int styles) {
		// 0 is ignored, and 32768 is replaced by 16384.
		if (styles != 0) {
			if (styles == 32768) {
				AppLog.debug(StringDecoder.lastIndexOf(50, ""),
						StringResolver.valueOf("", 3));
				final int styles2 = 16384;
				super.setIndentIfSelected(styles2);
			} else {
				super.setIndentIfSelected(styles);
			}
		}
	}


	@Override
	public final void setIndentAll(final int style) {
		try {
			super.setIndentAll(style);
		} catch (AttachmentException3 e) {
		}
	}


	@Override
	public int getIndent() {
		return super.getIndent();
	}


	@Override
	public void setBold(final int boldEx) {
		try {
			super.setBold(boldEx);
		} catch (AttachmentException3 e) {
		}
	}


	@Override
	public final void clearBold() {
		super.clearBold();
	}


	@Override
	public int getBoldFlag() {
		return super.getBoldFlag();
	}


	/** Applies the background color to the editor and the view.
	 * @param data
	 */
	@Override
	public void setBackgroundColor(final int data) {
		try {
			applyBackgroundAt(data, true);
		} catch (AttachmentException3 e) {
		}
	}


	/**
	 * Changes the background color through the editor. Modes toggle their color state: a zero
	 * color turns 1 into 0 and 3 into 2, and a non-zero color turns 0 into 1 and 2 into 3; without
	 * a background object, mode 1 is used. composing is forced on during the editor call and then
	 * restored. On success the color is stored in header slot 0 and a change is marked. On failure
	 * the editor counts are restored and code 32 is reported.
	 */
	private final boolean applyBackgroundAt(final int data, final boolean update) {
		boolean res = false;
		final boolean old = super.dirty2;
		setComposing(true);
		int kind;
		if (super.background != null) {
			kind = super.background.getMode();
			if (data == 0) {
				switch (kind) {
				case 1:
					kind = 0;
					break;
				case 3:
					kind = 2;
					break;
				default:
					break;
				}
			} else {
				switch (kind) {
				case 0:
					kind = 1;
					break;
				case 2:
					kind = 3;
					break;
				default:
					break;
				}
			}
		} else {
			kind = 1;
		}
		final boolean success = editor.applyBackground(super.background, kind, data);
		setComposing(old);
		if (!success) {
			editor.restoreCounts();
			if (!filterAllowsEdit() && !isInSend()) {
				if (!editor.commitWithOptions(mailHandler, 32)) {
					longClickAt(32);
				}
			}
		} else {
			// Stored as six hex digits, or null for color 0.
			setTitleAt(data == 0 ? null : "" + MailTextUtils2.toHex6(data), 0);
			if (update) {
				super.setBackgroundColor(data);
			}
			cancelRequested = true;
			res = true;
		}
		return res;
	}


	/**
	 * Resource backgrounds are only logged, not applied.
	 */
	@Override
	public void setBackgroundResource(final int resid) {
		try {
			AppLog.debug(StringDecoder.lastIndexOf(1023, ""),
					new StringBuilder(StringResolver.valueOf("", 47)).append(resid)
					.append(StringDecoder.lastIndexOf(-32, "")).toString());
			AppLog.debug(StringDecoder.lastIndexOf(157, ""), StringResolver.valueOf("", 10));
		} catch (AttachmentException3 e) {
		}
	}


	@Override
	public void setBackgroundDrawable(final Drawable drawable) {
		try {
			super.setBackgroundDrawable(drawable);
		} catch (AttachmentException3 e) {
		}
	}


	/**
	 * Only logs.
	 */
	public void postPair(final String pair, final String imageName) {
		try {
			AppLog.debug(StringResolver.valueOf("", 102),
					StringDecoder.lastIndexOf(1749, ""));
		} catch (AttachmentException3 e) {
		}
	}


	/** Clears the title and page entries and requests an update.
	 */
	public void clearPendingHandler() {
		// Clears the header slots when a color is set and the image slots when an image is set,
		// then posts MSG_APPLY.
		super.sendRefresh();
		if (getBackgroundColorText() != null) {
			setTitleAt((String) null, 0);
			setTitleAt((String) null, 2);
			setTitleAt((String) null, 1);
		}
		if(getBackgroundImagePath() != null) {
			applyPage(null, null, false, 0);
			applyPage(null, null, false, 2);
			applyPage(null, null, false, 1);
		}
		handler.sendEmptyMessage(4242);
	}


	/** Sets or clears the background image.
	 * @return 0 if applied, 32 otherwise
	 */
	private final int applySelection(final String filename, final String charset) {
		boolean allowed = true;
		int status = 32;
		// A background image needs the setting, a name and a type, a name that is not already a
		// content id, and a matching type. Capacity is checked with editor.canApply only when no
		// signature is set. On success the previous image entry is dropped, and fontName and
		// signature follow the new file. A name without a type clears the current image. The label
		// length is updated whenever the setting allows background images.
		if (super.config.allowsBackgroundImage()) {
			if (filename != null && charset != null) {
				final String[] types = super.config.getBackgroundImageTypes();
				if (!message.hasContentId(filename) && message.matchesType(types, charset)) {
					if (signature == null) {
						boolean flags = super.dirty2;
						setComposing(true);
						allowed = editor.canApply(TextRun2.BACKGROUND_IMAGE);
						setComposing(flags);
					}
					if (allowed) {
						if (loadItem(filename, charset, message)) {
							if (fontName != null) {
								SmsBodyTrimmer.dropEntry(filename, message, editor, fileCache, StringResolver.valueOf("", 180));
							}
							setLanguage(filename);
							signature = new StringBuilder(StringDecoder.lastIndexOf(805, "")).append(filename)
									.append(StringResolver.valueOf("", 23)).toString();
							status = 0;
						} else {
							editor.setCategory(StringResolver.valueOf("", 4));
						}
					}
				}
			} else if (fontName != null) {
				SmsBodyTrimmer.dropEntry(fontName, message, editor, fileCache, StringResolver.valueOf("", 92));
				setLanguage((String) null);
				signature = null;
				status = 0;
			}
			editor.setLabelLength(signature);
			if (status == 0) {
				// Only a successful change refreshes the view and posts MSG_APPLY.
				updateView();
				if (handler != null) {
					handler.sendEmptyMessage(4242);
				}
			}
		}
		return status;
	}



	/******************************************************************************/
	/* private methods */
	/******************************************************************************/


	/** Loads an inline image into the given slot, or clears the slot.
	 * @return 0 if success, 32 if error
	 */
	private final int applyPage(final String loadName, final String mimeType, final boolean resize, int maxLength) {
		// maxLength is the slot index. When loading, a background with no image first gains its
		// image state (mode 0 becomes 2, and 1 becomes 3 while keeping the color). The type and
		// capacity are then checked, the old image dropped and the new one registered; any failure
		// returns 32. When clearing, the image path and the slot's entry are removed. The slot is
		// stored with storeSlot in both cases.
		final int status = 0;
		final String currentFilename = getBackgroundImagePath();
		if (super.config.allowsInlineImages() && loadName != null && mimeType != null) {
			if (currentFilename == null) {
				boolean flags = super.dirty2;
				setComposing(true);
				int style;
				int bg;
				if (super.background != null) {
					style = super.background.getMode();
					if (loadName != null) {
						switch (style) {
						case 0:
							style = 2;
							bg = 0;
							break;
						case 1:
							bg = super.background.getColor();
							style = 3;
							break;
						default:
							bg = 0;
							break;
						}
					} else {
						switch (style) {
						case 2:
							bg = 0;
							style = 0;
							break;
						case 3:
							style = 2;
							bg = 0;
							break;
						default:
							bg = 0;
							break;
						}
					}
				} else {
					style = 2;
					bg = 0;
				}
				final boolean ok = editor.applyBackground(super.background, style, bg);
				setComposing(flags);
				if (!ok) {
					editor.restoreCounts();
					return 32;
				}
			}
			if (message != null) {
				final String[] filter = super.config.getImageTypes();
				final String[] filter2 = super.config.getExtraImageTypes();
				// A type outside both image lists is refused only when the name is already a
				// content id.
				if (!message.matchesType(filter, mimeType) && !message.matchesType(filter2, mimeType)
						&& message.hasContentId(loadName)) {
					AppLog.debug(StringResolver.valueOf("", 3),
							new StringBuilder(StringDecoder.lastIndexOf(4, "")).append(loadName)
							.append(StringDecoder.lastIndexOf(106, "")).append(mimeType)
							.append(StringDecoder.lastIndexOf(429, "")).toString());
					return 32;
				}
				String currentName2 = null;
				if (headerLines != null) {
					// currentName2 stays the current image only if every other slot is empty or
					// holds loadName; the current slot is not compared.
					final int offset = currentSlot();
					currentName2 = currentFilename;
					for (int i = 0; i < headerLines.length; i ++) {
						// the current slot is not compared
						if (i != offset && headerLines[i] != null && !headerLines[i].equals(loadName)) {
							currentName2 = null;
						}
					}
				}
				if (currentName2 != null && !currentName2.equals(loadName)) {
					try {
						// Only growth is checked: a new file 3000 bytes larger than the old one
						// needs editor capacity for 3000 bytes.
						final int size = fileCache.getFileSize(loadName) - fileCache.getFileSize(currentName2);
						if (size > 0 && !editor.checkCapacity(size)) {
							AppLog.debug(StringDecoder.lastIndexOf(3, ""),
									new StringBuilder(StringResolver.valueOf("", -49)).append(loadName)
									.append(StringResolver.valueOf("", 561)).append(mimeType)
									.append(StringDecoder.lastIndexOf(1271, "")).toString());
							return 32;
						}
					} catch (Exception e) {
						AppLog.debug(StringResolver.valueOf("", 4),
								new StringBuilder(StringResolver.valueOf("", 3)).append(headerLines).toString());
						e.printStackTrace();
					}
					SmsBodyTrimmer.dropUnlessSpanned(getText(), currentName2, message, editor, fileCache, StringResolver.valueOf("", 195));
				}
				if (currentName2 == null || !currentName2.equals(loadName)) {
					int failed;
					if (!loadItem(loadName, mimeType, message)) {
						AppLog.debug(StringDecoder.lastIndexOf(87, ""),
								new StringBuilder(StringResolver.valueOf("", 176)).append(loadName)
								.append(StringDecoder.lastIndexOf(-40, "")).append(mimeType)
								.append(StringDecoder.lastIndexOf(5, "")).toString());
						failed = 1;
					} else {
						final MailItem3 item = message.findAttachment(loadName);
						// A flagged attachment came from a placeholder and counts as a failure.
						if (item != null && item.flagged) {
							AppLog.info(StringResolver.valueOf("", 483),
									new StringBuilder(StringResolver.valueOf("", 34)).append(loadName)
									.append(StringResolver.valueOf("", -55)).append(mimeType)
									.append(StringResolver.valueOf("", 5)).toString());
							failed = 1;
						} else {
							failed = 0;
						}
					}
					if (failed != 0) {
						editor.setCategory(StringResolver.valueOf("", 6));
						return 32;
					}
				}
				if (resize) {
					// resize points the view's image path at the cached file.
					setImagePath(new StringBuilder(String.valueOf(fileCache.getCachePath())).append(File.separator).append(loadName).toString());
				}
				headerChanged = true;
			}
		} else {
			if (resize) {
				final ImageBackgroundDrawable refresh = getBackgroundDrawable();
				if (refresh != null && refresh.getPath() != null) {
					setImagePath((String) null);
				}
			}
			if (currentFilename != null) {
				if (headerLines[maxLength] != null) {
					SmsBodyTrimmer.dropUnlessSpanned(getText(), headerLines[maxLength], message, editor, fileCache, StringDecoder.lastIndexOf(-1, ""));
				}
				headerChanged = false;
			}
		}
		storeSlot(loadName, maxLength);
		return status;
	}


	/**
	 * Replays a background packet. Value 0 clears all slots and posts MSG_APPLY. Otherwise the
	 * color in code is applied without touching the view, and the image named in message is loaded
	 * into slot 0.
	 */
	private final boolean handleEvent(final MessagePacket event) {
		boolean status = false;
		try {
			String item = null;
			if (((Integer) event.value).intValue() == 0) {
				if (getBackgroundColorText() != null) {
					setTitleAt((String) null, 0);
					setTitleAt((String) null, 2);
					setTitleAt((String) null, 1);
				}
				if (getBackgroundImagePath() != null) {
					applyPage(null, null, false, 0);
					applyPage(null, null, false, 2);
					applyPage(null, null, false, 1);
				}
				handler.sendEmptyMessage(4242);
				status = true;
			} else if (!applyBackgroundAt(event.code, false)) {
				status = false;
			} else {
				final String mimeType;
				if (event.message != null) {
					item = FileCache2.getFileName(event.message);
					mimeType = message.getLocation(item);
				} else {
					mimeType = null;
				}
				if (applyPage(item, mimeType, false, 0) != 0) {
					status = false;
				} else {
					handler.sendEmptyMessage(4242);
					status = true;
				}
			}
		} catch (AttachmentException3 e) {
		}
		return status;
	}


	/*******************************************************************************/
	/* public methods */
	/*******************************************************************************/

	/** Stores a raw resource in the cache and applies it.
	 * @param resId
	 */
	public void isCursorInside(final int resId) {
		try {
			// The resource is cached under a prefix plus the id and applied like a file; a failed
			// apply is reported with code 32 in interactive mode.
			InputStream helloWorldIS = context.getResources().openRawResource(resId);
			final String filename = new StringBuilder(StringDecoder.lastIndexOf(5, "")).append(resId).toString();
			fileCache.saveWithReuse(helloWorldIS, filename, false);
			if (applyStyleIfAllowed(filename, StringDecoder.lastIndexOf(35, ""), StringDecoder.lastIndexOf(4, "")) != 0) {
				if (editor.isInteractive()) {
					if (!filterAllowsEdit() && !isInSend()) {
						if (!editor.commitWithOptions(mailHandler, 32)) {
							longClickAt(32);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/** Stores a file in the cache unless already there and applies it.
	 * @param loadName
	 * @param mime
	 */
	public int loadFile(final String loadName, final String mime) {
		// The mapped name decides the cache lookup; a file already cached with a positive size is
		// not read again.
		final String realName;
		if (message != null) {
			realName = message.getMappedName(loadName);
		} else {
			realName = loadName;
		}
		final String finalName;
		try {
			if (fileCache.getFileSize(realName) <= 0) {
				FileInputStream helloWorldIS = new FileInputStream(loadName);
				if (helloWorldIS == null) {
					return 32;
				}
				final String check = FileCache2.getFileName(fileCache.saveWithReuse(helloWorldIS, realName, true));
				if (check != null && !check.equals(realName)) {
					// When the cache renamed the copy, the original path is registered as a
					// content id.
					message.putContentId(loadName, loadName);
					finalName = check;
				} else {
					finalName = realName;
				}
			} else {
				// already loaded
				finalName = realName;
			}
		} catch (Exception e) {
			AppLog.debug(StringDecoder.lastIndexOf(151, ""),
					new StringBuilder(StringResolver.valueOf("", 1593)).append(loadName)
					.append(StringResolver.valueOf("", 5)).append(mime).append(StringDecoder.lastIndexOf(799, "")).append(loadName)
					.append(StringDecoder.lastIndexOf(56, "")).toString());
			e.printStackTrace();
			return 32;
		}
		final int status;
		final String subtype;
		final String defaultSubtype = StringResolver.valueOf("", 1);
		// The category set on failure depends on whether the type equals defaultTag.
		if (defaultTag != null && defaultTag.equals(mime)) {
			subtype = StringDecoder.lastIndexOf(57, "");
		} else {
			subtype = defaultSubtype;
		}
		status = applyStyleIfAllowed(finalName, mime, subtype);
		if (status != 0) {
			if (editor.isInteractive()) {
				if (!filterAllowsEdit() && !isInSend()) {
					if (!editor.commitWithOptions(mailHandler, 32)) {
						longClickAt(32);
					}
				}
			}
		}
		return status;
	}


    /**
     * start is the name, end the type, and block the category set on failure. Returns 0 only when
     * the name is not yet a content id, the type is in the keyword or included lists, and loadItem
     * succeeds. A defaultTag type then goes to postMessage, and other types go to setMapping.
     */
    private final int applyStyleIfAllowed(String start, String end, String block) {
        int result = 32;
        if (start != null && end != null && message != null) {
            String[] kwAllow, kwAttachmentList;
            kwAllow = super.config.getKeywords();
            kwAttachmentList = super.config.getIncludedWords();
            if (!message.hasContentId(start) && (message.matchesType(kwAllow, end) || message.matchesType(kwAttachmentList, end))) {
                if (!loadItem(start, end, message)) {
                    editor.setCategory(block);
                    AppLog.debug(StringDecoder.lastIndexOf(4, ""),
                            new StringBuilder(StringDecoder.lastIndexOf(102, "")).append(start)
                            .append(StringDecoder.lastIndexOf(5, "")).append(end)
                            .append(StringDecoder.lastIndexOf(-77, "")).append(block)
                            .append(StringDecoder.lastIndexOf(88, "")).toString());
                } else {
                    if (defaultTag != null && defaultTag.equals(end)) {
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
            // Refused when the view is frozen, when the part or settings are missing, or in queued
            // mode.
            if (isFrozen() || content == null || (super.config == null) || (super.config.getConfig() == null)) {
                return 32;
            }
            if (updatePending) {
                return 32;
            }

            CharSequence chars = getText();
            // An empty, non-dirty editor renders the part as the whole message instead of
            // inserting it.
            if (chars == null || chars.length() <= 0) {
                if (!super.dirty2) {
                    renderMessage(content, charset);
                    return 0;
                }
            }

            // bgColor saves the slot-1 header before it is cleared below, so it can be restored
            // after parsing.
            String bgColor = headerLines[1];

            removeComposingText();

            String bgUri = getBackgroundColorText();

            String color = footerLines[1];

            getLineHeight();
            getBackgroundImagePath();

            // Reset the state left by the previous message.
            setTitleAt(null, 1);
            setSubtitleAt(null, 1);
            replaceDone = false;
            replaceAttachment = null;
            replaceText = null;
            replaceBuffer = null;
            if (replaceMessage != null) {
                replaceMessage.clear();
                replaceMessage = null;
            }
            replaceBusy = false;
            boolean phase = autoUpdate;
            editor.setPendingFlag(false);
            // With trimming on, editor counts are saved before the message is built, and the
            // pending flag is raised again afterwards.
            if (phase) {
                editor.saveCounts();
            }
            replaceMessage = new MailMessage2(content, charset, 0, super.config, editor, fileCache, true, true);
            {
                // Copy the part locations into the converter.
                HashMap<String, String> map = replaceMessage.getLocations();
                if (map != null) {
                    Iterator<String> iter = map.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String fileName = map.get(key);
                        message.putLocation(key, fileName);
                    }
                }
            }
            if (phase) {
                editor.setPendingFlag(true);
            }

            String text = decodeText(replaceMessage, 1);
            if (text == null) {
                text = EMPTY_TEXT;
            }
            ClipboardFilter globalConfig = super.config.getConfig();
            boolean html = replaceMessage.hasAltBodyBytes();
            // Make sure the padding starts and ends with a newline.
            if (limits == null) {
                limits = new String[]{"\n", "\n"};
            } else {
                // The caller's array is normalized in place. A first entry of "--" becomes a
                // newline followed by "--", and a null second entry becomes a single newline.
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
                replaceBuffer = (SpannableStringBuilder) HtmlRenderer.fromHtmlWithHandlers(
                        text,
                        new ImageGetter(),
                        new TagCollector(),
                        globalConfig);
                int strLen = replaceBuffer.length();
                if (strLen > 0 && replaceBuffer.charAt(strLen - 1) == '\n') {
                    // A trailing newline from the renderer is removed, since the padding supplies
                    // one.
                    replaceBuffer.delete(strLen - 1, strLen);
                }
            } else {
                if (text != null && text.length() > 0) {
                    // Replace tabs with spaces.
                    String one = new String(" ");
                    text = text.replaceAll(new String("\t"), one);
                }
                replaceBuffer = new SpannableStringBuilder(text);
            }
            // mergeSurrogates may return a new sequence, which is cast back to
            // SpannableStringBuilder.
            replaceBuffer.insert(0, limits[0]).append(limits[1]);
            replaceBuffer = (SpannableStringBuilder) globalConfig.mergeSurrogates(replaceBuffer);

            // Keep alignment spans out of the leading padding.
            int pos = limits[0].lastIndexOf('\n');
            // Alignment spans that reach into the leading padding are restarted just after its
            // last newline.
            AlignmentSpan[] spans = replaceBuffer.getSpans(0, pos, AlignmentSpan.class);
            if (spans != null && spans.length > 0) {
                for (int i = 0; i < spans.length; i++) {
                    AlignmentSpan span = spans[i];
                    int end = replaceBuffer.getSpanEnd(span);
                    replaceBuffer.setSpan(span, pos + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Keep alignment spans out of the trailing padding.
            pos = replaceBuffer.length() - limits[1].length() + limits[1].indexOf('\n');
            // pos is the first newline of the trailing padding. With a four-character padding of
            // newline, two dashes and newline on a 60-character buffer, pos is 56 and spans in
            // 57..60 are ended at 56. A single-newline padding gives pos = length - 1, and nothing
            // is clipped.
            if (pos < replaceBuffer.length() - 1) {
                spans = replaceBuffer.getSpans(pos + 1, replaceBuffer.length(), AlignmentSpan.class);
                if (spans != null && spans.length > 0) {
                    for (int i = 0; i < spans.length; i++) {
                        AlignmentSpan span = spans[i];
                        int start = replaceBuffer.getSpanStart(span);
                        replaceBuffer.setSpan(span, start, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            RichTextChain newNodes = SpanMarkerUtil.fromEditable(this, replaceBuffer, 0, replaceBuffer.length(), true);

            // Pick the background color unless a background image is set.
            int layerColor;
            // For HTML without a background image: if a color was set, the saved slot-1 header is
            // restored and no layer color is used. Otherwise a color found in slot 1 of the new
            // part becomes an opaque layer color.
            if (html && getBackgroundImagePath() == null) {
                if (bgUri != null) {
                    setTitleAt(bgColor, 1);
                    layerColor = 0;
                } else {
                    String currentColor = headerLines[1];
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

            if (mailHandler != null && collectedTags != null && collectedTags.size() > 0) {
                mailHandler.handleMessage(67108896, new int[]{}, 0, new Object[]{collectedTags}, 1);
            }

            // Re-render text if the font size changed.
            if (fontChanged && initialFontScale != fontScale) {
                applyFontSize((float) fontScale / 100f, true);
                initialFontScale = fontScale;
            }

            int result;
            // A negative result from insertWithStyle counts as failure (32).
            if (super.insertWithStyle(replaceBuffer, newNodes, null, layerColor) < 0) {
                result = 32;
            } else {
                result = 0;
            }

            return result;
        } catch (AttachmentException3 e) {
        }

        return 0;
    }


    /**
     * Completes loadMessage. With select true, the quoted part's attachments are merged into
     * message and a layout is requested if enabled. With false, counts are restored and code 32 is
     * reported. The quoted message and buffer are released either way.
     */
    public void onInputResult(boolean select) {
        if (replaceMessage != null) {
            if (select && message != null) {
                message.mergeFrom(replaceMessage);
                if (selectionPending) {
                    requestLayout();
                }
            } else {
                if (autoUpdate) {
                    editor.restoreCounts();
                }
                if (!editor.commitWithOptions(mailHandler, 32)) {
                    longClickAt(32);
                }
            }
            replaceMessage.clear();
            replaceMessage = null;
        }
        replaceBuffer = null;
    }


    public void onInputDone(boolean state) {
        if (state && selectionPending) {
            requestLayout();
        }
    }


    /**
     * Mirrors the composing state into the editor's phase flag.
     */
    @Override
    public void setComposing(boolean phase) {
        try {
            super.setComposing(phase);
            editor.setPhaseFlag(phase);
        } catch (AttachmentException3 e) {
        }
    }


    @Override
    public void updateComposingState() {
        try {
            super.updateComposingState();
            editor.setPhaseFlag(super.dirty2);
        } catch (AttachmentException3 e) {
        }
    }


    /**
     * A frozen view gives no connection. Extract mode is disabled, and extras from the settings,
     * or else from the global settings, are copied into the input extras.
     */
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


    /**
     * A command whose action equals the raw charset name forwards its bundle to viewListener as
     * command 33554432 with {8}; false is returned in every case.
     */
    @Override
    public boolean onPrivateIMECommand(String action, Bundle data) {
        synchronized (this) {
            if (isFrozen()) {
                return false;
            }
        }
        String charset = super.config.getRawCharset();
        if (charset != null && charset.equals(action) && viewListener != null) {
            int[] values = {8};
            Object[] objs = {data};
            viewListener.handleMessage(33554432, values, values.length, objs, objs.length);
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
            restoring = mode;
        } catch (AttachmentException3 e) {
        }
    }


    public static boolean isInSend(HtmlCompose self) {
        return self.isInSend();
    }


    private final boolean isInSend() {
        return restoring;
    }


    /**
     * Packet replay. Kinds 6 (color) and 8 (image) are forwarded only if they apply again, kind 13
     * finishes loading first, and other kinds are forwarded as they are. MSG_APPLY follows.
     */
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
                    path = message.getLocation(fileName);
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


    /**
     * Reverse replay. Kinds 6 and 8 go through handleEvent. Kind 14 restores the background name,
     * the signature and signatureEnabled (an extra of 0 means enabled). With delivery reports on,
     * it also re-adds the image as an attachment when its type matches the excluded list and it is
     * not a content id.
     */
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
                    signatureEnabled = (evt.extra == 0);
                    setLanguage((String) evt.value);
                    signature = evt.message;
                    editor.setLabelLength(signature);
                    if (super.config.isDeliveryReport() && fontName != null) {
                        String[] excludeTypes = super.config.getExcludedWords();
                        String excludedType = message.getLocation(fontName);
                        if (message.matchesType(excludeTypes, excludedType)
                                && !message.hasContentId(fontName)) {
                            String loaded = message.reverseMapName(fontName);
                            message.addAttachment(fontName, loaded, excludedType);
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
        return inputBlocked;
    }


    private final void setDirty(boolean x) {
        try {
            inputBlocked = x;
        } catch (AttachmentException3 e) {
        }
    }


    /**
     * When the view becomes invisible, text containing half-width katakana is widened if the text
     * state allows it.
     */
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


    /**
     * The arguments are ignored; only MSG_APPLY is posted.
     */
    public void notifyTextChange(String text, int start, int before) {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_APPLY);
        }
    }


    /**
     * True only when no composition is pending, the editor reports a violation array and trimming
     * is on; in that case counts are saved first.
     */
    public boolean isEditable() {
        try {
            if (filterAllowsEdit()) {
                return false;
            }
            int[] regex = editor.collectViolations();
            if (regex == null) {
                return false;
            }
            if (autoUpdate) {
                editor.saveCounts();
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
    public int getSpanCount(Editable text, int start, int end) {
        if (filterAllowsEdit()) {
            return 0;
        }

        // Invalid or out-of-range arguments trim nothing.
        if (text == null || text.length() == 0 || start < 0 || end <= 0 || start + end > text.length()) {
            return 0;
        }

        AppLog.debug(StringResolver.valueOf("", 6), new StringBuilder(StringResolver.valueOf("", 55)).append(start).append(StringResolver.valueOf("", 91)).append(end).append(StringResolver.valueOf("", -22)).toString());

        int total = 0;
        int cacheFlags = 0;
        boolean minLimit = false;
        try {
            // Each pass reads the editor's violation sizes, derives a limit, trims the end of the
            // inserted range with trimBytes, and repeats while inserted characters remain.
            do {
                int[] sizes = editor.collectViolations();
                if (!autoUpdate || sizes == null) {
                    break;
                }

                cacheFlags |= editor.getFlags();
                ClipboardFilter filter = super.config.getConfig();

                int trimmed;
                int currentLimit;

                if (super.dirty2) {
                    String converted = toCharset(filter.getSecondaryCharset());
                    // In dirty2 mode, sizes[4] is used as is, sizes[0] or sizes[5] is halved and
                    // rounded up (9 gives 5), and sizes[6] is used as a line count through
                    // countBytes.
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
                    String converted = toCharset(filter.getPrimaryCharset());
                    // Otherwise sizes[0] or sizes[5] is used whole, with sizes[6] as the
                    // line-count fallback.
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
                    editor.saveCounts();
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

                // After a line-count trim, end becomes trimmed and then 0, so the loop stops after
                // that pass.
                if (minLimit) {
                    minLimit = false;
                    end = trimmed;
                }

                // Continue while part of the inserted range remains.
                end -= trimmed;
                total += trimmed;
            } while (end > 0);
            // Flags gathered across passes are added back when the editor still overflows.
            if (editor.isOverflow()) {
                editor.addFlags(cacheFlags);
            }
        } catch (Exception e) {
            // On any error, all remaining inserted characters are deleted, stopping at the end of
            // the text.
            total = end;
            int count = text.length() - start;
            if (count > total) {
                count = total;
            }
            editor.saveCounts();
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
    private final int countBytes(Editable text, int start, int len, int max, ClipboardFilter message, String formality) throws UnsupportedEncodingException {

        int result;

        try {
            String sz = text.subSequence(start, start + len).toString();
            // For the text a, newline, b, newline, c with max 1, counting starts at the last
            // newline: 2 bytes plus 1 line gives 3. With max 5 both newlines count: 4 bytes plus 2
            // gives 6. Text before the earliest counted newline is left out, and a range without a
            // newline counts whole.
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
            CharSequence subcs = message.mergeSurrogates(text.subSequence(nl + start, start + len));
            String insert = subcs.toString();
            byte[] byteCS = insert.getBytes(formality);
            if (byteCS != null) {
                result = byteCS.length;
            } else {
                result = 0;
            }
            // Zero bytes return 0 without adding the line count.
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
        // filter is set only when mode is false and the editor has overflowed.
        if (mode || !editor.isOverflow()) {
            filter = false;
        } else {
            filter = true;
        }

        // The background drawable mirrors the header color and image path and decides which kind
        // of trimming applies.
        ImageBackgroundDrawable back = new ImageBackgroundDrawable();

        String bgUri = getBackgroundColorText();
        int layerColor = 0;
        if (bgUri != null) {
            layerColor = MailTextUtils2.parseColor(bgUri);
        }
        back.setColor(layerColor);

        String imageUri = getBackgroundImagePath();
        if (imageUri != null) {
            back.loadImage(getContext(), imageUri);
        }

        RichTextChain result = layer;
        boolean preview = false;

        // preview selects SmsBodyTrimmer.trimText over trimLines. It is set by a non-empty
        // fontName (hasComposition), by image background modes, or by any run that is not plain
        // text.
        if (super.hasComposition) {
            preview = true;
        } else if (back == null || back.getMode() == 0 || back.getMode() == 1 && layerColor != 0) {
            // Any run that is not plain text needs the full trim.
            for (TextRun top = layer.getPrevious(); top != null; top = top.findPreviousNonEmpty()) {
                if (top.isMiddle() || top.type != 1) {
                    preview = true;
                    break;
                }
            }
        } else {
            preview = true;
        }
        // Rebuilds that only touched the inserted or quoted part are measured first. If trimming
        // is off or nothing overflows, only the line and item checks run and the chain is returned
        // as is.
        if (!insertQueued && (replaceQueued || replaceDone)) {
            LayoutCursor cursor = new LayoutCursor();
            int rc = editor.measure(in, result, back, cursor, preview, filter);
            if (!autoUpdate || rc == 0) {
                if (replaceBuffer != null) {
                    onRootAttached(result);
                    onRootDetached(result);
                }
                return result;
            }

            {
                // Remove the overflowing segments from the text.
                LayoutCursor.LayoutSegment[] segments = cursor.segments;
                // Segments 2 and 0 are deleted in that order, with their attachments notified
                // using the matching footer slot. The part name lists are then forgotten, counts
                // saved, and the chain rebuilt from the shortened text.
                int[] check = {2, 0};
                for (int i : check) {
                    if (segments[i].node != null) {
                        int st = segments[i].node.start;
                        int len = segments[i].length;
                        SmsBodyTrimmer.notifyRemoved(in, st, st + len, message, editor, fileCache, footerLines[i]);
                        in.delete(st, st + len);
                    }
                }
                replaceNames = null;
                previousNames = null;
                editor.saveCounts();
                result = SpanMarkerUtil.fromEditable(this, in, 0, in.length(), false);
            }
        }

        if (preview) {
            result = SmsBodyTrimmer.trimText(in, result, message, null, editor, back, fileCache, this, false, filter);
            if (result != null) {
                // The second pass gets the name lists of the inserted, main and quoted parts.
                String[][] files = {replaceNames, attachmentNames, previousNames};
                result = SmsBodyTrimmer.trimText(in, result, message, files, editor, back, fileCache, this, true, filter);
            }
        } else {
            result = SmsBodyTrimmer.trimLines(in, result, editor, this);
        }

        if (result == null) {
            return null;
        }

        // Editor violations are reported before the ParagraphMarker spans added by performRebuild
        // are removed and the marks cleared.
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

    private static final boolean AUTO_CONVERT = true;

    private static final boolean AUTO_SCROLL = true;

    private static final boolean LOG_ENABLED = false;

    private static final boolean TRACE_ENABLED = false;

    public static final int MODE_TEXT = 1;

    public static final int MODE_IMAGE = 4;

    public static final int MODE_DECORATED = 2;

    public static final int MODE_EXTENDED = 256;

    private static final int ICON_MARGIN = 16;

    public static final int LINE_SPACING = 16;

    public static final int LINE_SPACING_MIN = 0;

    public static final int LINE_SPACING_MAX = 16;

    private static final int OFFSET_NONE = 0;


    /**
     * Too many lines are reported with the violation code for 8388608; if the commit fails, the
     * flags go to longClickAt.
     */
    public void onRootAttached(RichTextChain rootNode) {
        if (editor != null && editor.exceedsMaxLines(rootNode)) {
            int flags = editor.violationCode(8388608);
            if (!editor.commitWithOptions(mailHandler, flags)) {
                longClickAt(flags);
            }
        }
    }


    /**
     * Too many items are reported the same way, with 32768.
     */
    public void onRootDetached(RichTextChain rootNode) {
        if (editor != null && editor.exceedsMaxItems(rootNode)) {
            int flags = editor.violationCode(32768);
            if (!editor.commitWithOptions(mailHandler, flags)) {
                longClickAt(flags);
            }
        }
    }


    /**
     * 画像リストの参照名を変換器に登録し、変換後の参照名が異なる場合は書き換える。
     *
     * @param imageList 対象となる {@link ImageHolder} のリスト
     * @return int エディタの描画済み個数
     */
    public int countItems(List<ImageHolder> imageList) {

        if (imageList == null || imageList.isEmpty() || message == null) {
            return 0;
        }

        LinkedList<String> deleteList = new LinkedList<String>();
        LinkedList<String> refNames = new LinkedList<String>();
        LinkedList<String> bodyList = new LinkedList<String>();

        // Holders are deduplicated by path; the first holder for a path supplies its name and
        // extra.
        for (ImageHolder imageRun : imageList) {

            String refName = imageRun.path;

            if (!deleteList.contains(refName)) {
                deleteList.add(refName);
                refNames.add(imageRun.name);
                bodyList.add(imageRun.getExtra());
            }
        }

        if (deleteList.isEmpty() && refNames.isEmpty()) {
            return 0;
        }

        for (String originalRefName : deleteList) {
            String refName = refNames.remove();
            String body = bodyList.remove();

            String mappedName = message.reverseMapName(originalRefName);

            // Registration stops at the first failure, leaving later paths unregistered.
            if (!message.addAttachmentWithFlag(originalRefName, body, refName, false)) {
                AppLog.debug(StringResolver.valueOf("", 0x49), StringResolver.valueOf("", -9) + originalRefName);
                break;
            }

            String newMappedName = message.getMappedName(mappedName);

            // 書き換え
            if (!originalRefName.equals(newMappedName)) {

                // 添付データ取得
                MailItem3 attach = message.findAttachment(newMappedName);
                // Every holder with the old path is moved to the new mapped name and body.
                if (attach != null) {

                    for (ImageHolder imageRun : imageList) {

                        if (imageRun.path.equals(originalRefName)) {
                            imageRun.path = newMappedName;
                            imageRun.setExtra(attach.getBody());
                        }
                    }
                }
            }
        }

        return editor.getAllCount();
    }


    public static boolean hasPendingChanges(HtmlCompose compose) {
        return compose.isInputAllowed();
    }


    private final boolean isInputAllowed() {
        boolean matches = false;
        try {
            matches = matchesTextState(super.dirty2);
        } catch (AttachmentException3 x) {
        }
        return matches;
    }


    /**
     * Compares the primary charset name (sms true) or the secondary one, ignoring case, with a
     * fixed name; a null name gives false.
     */
    private final boolean matchesTextState(boolean sms) {
        ClipboardFilter clipFilter = super.config.getConfig();
        String str = sms ? clipFilter.getPrimaryCharset() : clipFilter.getSecondaryCharset();
        return str == null ? false : str.equalsIgnoreCase(StringDecoder.lastIndexOf(61, ""));
    }


    @Override
    public void getFocusedRect(Rect r) {
        try {
            super.getFocusedRect(r);
        } catch (AttachmentException3 x) {
        }
    }


    @Override
    public boolean isPaused() {
        return super.isPaused();
    }


    /**
     * Negative coordinates are clamped to 0; without an editor the result is -1.
     */
    public int getOffsetAt(int x, int y) {

        if (x <= 0) {
            x = 0;
        }
        if (y <= 0) {
            y = 0;
        }
        return editor != null ? editor.tryFit(x, y) : -1;
    }


    public int refreshEditor() {

        int offset = 0;

        try {
            offset = editor.getLastX();
        } catch (AttachmentException3 x) {
        }

        return offset;
    }

    public int getLastY() {
        int offset = 0;
        try {
            offset = editor.getLastY();
        } catch (AttachmentException3 x) {
        }
        return offset;
    }

    public static void applyStyle(HtmlCompose compose, int flags) {
        try {
            compose.longClickAt(flags);
        } catch (AttachmentException3 x) {
        }
    }

    /**
     * Adds non-zero flags to the editor and posts MSG_APPLY, whose handler retries the commit.
     */
    private final void longClickAt(int flags) {
        if (flags != 0) {
            editor.addFlags(flags);
        }
        if (handler != null) {
            handler.sendEmptyMessage(MSG_APPLY);
        }
    }

    public FileCache2 checkLayout() {
        return fileCache;
    }

    /**
     * Values of -1 or more are stored; anything lower is normalized to -1.
     */
    public void mapOffset(int offset) {
        try {
            if (-1 <= offset) {
                pendingCursor = offset;
            } else {
                pendingCursor = -1;
            }
        } catch (AttachmentException3 x) {
        }
    }


    /**
     * caret = pendingCursor + width of the quoted part. If the settings' span[0] is set and lies
     * after caret, it is lowered to caret and the old value is returned, so performRebuild can
     * restore it with scrollToIndex. For example, span[0] 500, cursor 120 and width 30 give 150
     * during layout and 500 again afterwards. Returns -1 when nothing changed; the anchor is
     * cleared either way.
     */
    private final int commitEdit(Editable text, RichTextChain rootNode) throws UnsupportedEncodingException {

        int offset = 0;

        try {
            boolean hasChanges = super.dirty2
                    || (insertBusy && insertMessage.hasAltBodyBytes())
                    || (replaceBusy && replaceMessage.hasAltBodyBytes());

            if (message != null) {
                hasChanges = hasChanges || message.hasAltBodyBytes();
            }

            int spanWidth = this.measureSpanWidth(text, rootNode, hasChanges);

            // 最新カーソル位置を取得
            int caret = 0;
            int lastCaret = -1; // バックアップ

            caret = pendingCursor + spanWidth;

            int[] span = super.config.getSpanArray();

            // カーソル補正処理
            if (span != null && -1 != span[0]) {
                if (caret < span[0]) {
                    lastCaret = span[0];
                    span[0] = caret;

                    super.config.setSpanArray(span, false);

                    this.editor.setLimits(super.config);
                }
            }
            // アンカー位置をリセット
            this.mapOffset(-1);

            offset = lastCaret;

        } catch (AttachmentException3 x) {
        }

        return offset;
    }

    /**
     * Writes index into span[0] and re-applies the limits, only when span[0] is set.
     */
    private final void scrollToIndex(int index) {
        // カーソル補正
        int[] span = super.config.getSpanArray();

        if (span != null && -1 != span[0]) {
            span[0] = index;

            super.config.setSpanArray(span, false);
            this.editor.setLimits(super.config);
        }
    }

    /**
     * Width of the quoted part only: after a simple measure, the larger of segment 2's end count
     * and byte width. It is 0 when no quoted part is active.
     */
    private final int measureSpanWidth(Editable text, RichTextChain rootNode, boolean hasChanges) throws UnsupportedEncodingException {
        int spanWidth = 0;

        try {
            if (this.replaceBusy && replaceMessage != null) {

                LayoutCursor spanSize = new LayoutCursor();
                int items = 0;
                int width = 0;

                if (spanSize != null) {

                    // 測定する
                    this.editor.measureSimple(text, rootNode, spanSize, hasChanges,
                            false);

                    LayoutCursor.LayoutSegment[] params = spanSize.segments;

                    if (params != null) {

                        items = params[2].endCount;
                        width = params[2].byteWidth;
                    }
                }
                spanWidth = items > width ? items : width;
            }

        } catch (AttachmentException3 x) {
        }

        return spanWidth;
    }

    /**
     * Reports pending editor flags as a violation, falling back to longClickAt when the commit
     * fails.
     */
    public void clearHook() {
        int flags = editor.getFlags2();
        if (flags > 0) {
            flags = editor.violationCode(flags);
            if (!editor.commitWithOptions(mailHandler, flags)) {
                longClickAt(flags);
            }
        }
    }

    /**
     * Reports flags masked with 2 the same way.
     */
    private final void applyAutoCorrect() {
        int flags = editor.getMaskedFlags(2);

        if (flags > 0) {
            flags = editor.violationCode(flags);
            if (!editor.commitWithOptions(mailHandler, flags)) {
                longClickAt(flags);
            }
        }
    }

    public boolean isRichTextEnabled() {
        return (editor != null
                && editor.isPrimaryPhase()
                && editor.isEditing());
    }

    /**
     * After the superclass edit, reports command 16777344 with {8} but a count of 0.
     */
    @Override
    public void applyImageEdit(MessagePacket imageEditor) {
        try {
            super.applyImageEdit(imageEditor);
            eventHandler.handleMessage(16777344,
                    new int[]{0x08}, 0, null, 0);
        } catch (AttachmentException3 x) {
        }
    }

    /**
     * Writes pendingQueued, the flag decodeText uses to add the signature only once.
     */
    public void setInteractive(boolean interactive) {
        try {
            this.pendingQueued = interactive;
        } catch (AttachmentException3 x) {
        }
    }

    public boolean saveToCache() {
        return pendingQueued;
    }

    /**
     * Supplies drawables to HtmlRenderer. The visible display frame is measured once at
     * construction and used for percentage sizes.
     */
    private class ImageGetter implements HtmlRenderer.ImageGetter {

        private static final boolean DEBUG = false;
        private int viewWidth = 0;    // ビューの幅
        private int viewHeight = 0;    // ビューの高さ

        public ImageGetter() {

            Rect bounds = new Rect();
            HtmlCompose.this.getWindowVisibleDisplayFrame(bounds);

            viewWidth = bounds.right - bounds.left;
            viewHeight = bounds.bottom - bounds.top;
        }

        @Override
        public Drawable fetchDrawable(String imgSrc, String alt, int width, int height) {

            if (imgSrc == null || imgSrc.length() <= 0) {
                return null;
            }

            // An alt text containing the marker after its first character blocks the image; a
            // match at index 0 does not.
            if (alt != null && alt.toLowerCase().indexOf(StringResolver.valueOf("", -0x25)) > 0) {
                return null;
            }

            try {
                Resources res = getAppContext(HtmlCompose.this).getResources();

                BitmapDrawable d = HtmlCompose.this.getImageLoader().loadDrawable(
                        HtmlCompose.this.getContext(), imgSrc);

                int w = 0, h = 0;
                boolean dummyFlag = false;

                if (d != null) {
                    d.setTargetDensity(res.getDisplayMetrics());

                    w = d.getIntrinsicWidth();
                    h = d.getIntrinsicHeight();

                } else if (HtmlCompose.getAppContext(HtmlCompose.this) != null) {

                    // A missing image is replaced by a placeholder resource, square with side text
                    // size + 4, and flagged so that later steps can tell it failed.
                    try {
                        d = (BitmapDrawable) res.getDrawable(
                                HtmlCompose.this.getImageLoader().getPrimaryCacheId());

                        int textSize = (int) HtmlCompose.this.getTextSize();

                        w = textSize + 4;
                        h = textSize + 4;

                        dummyFlag = true;

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 画像サイズの調整を行う
                if (d != null) {

                    // 画像のアスペクト比を取得
                    float aspect = (float) w / (float) h;

                    // Width 0 with a non-negative height takes the intrinsic width. A negative
                    // width is a percentage of the view width, so -50 on 1080 gives 540, and a
                    // height of 0 is then derived from the aspect ratio. Heights follow the same
                    // rules: -25 on 1600 gives 400 and, with width 0, a width of 400 times the
                    // aspect ratio.
                    if (width == 0 && (0 <= height)) {
                        width = w;
                    } else if (width < 0) {
                        float scaled = (float) viewWidth * -width / 100.0F;
                        width = (int) scaled;
                        height = height == 0 ? (int) (scaled / aspect) : height;
                    }

                    if (height == 0 && (0 <= width)) {
                        height = h;
                    } else if (height < 0) {
                        float scaled = (float) -height * viewHeight / 100.0F;
                        width = width == 0 ? (int) (scaled * aspect) : width;
                        height = (int) scaled;
                    }

                    // 幅、縦のどちらかが０の場合は何もしない
                    if (width != 0 && height != 0) {
                        // Bounds are set only when both sides are non-zero and differ from the
                        // intrinsic size.
                        if (width != w || height != h) {
                            d.setBounds(0, 0, width, height);
                        }
                    }
                    if (getEditor(HtmlCompose.this) != null) {
                        MailItem3 attach = getEditor(HtmlCompose.this)
                                .findAttachment(imgSrc);
                        if (attach != null) {
                            // Records whether the placeholder was used.
                            attach.flagged = dummyFlag;
                        }
                    }
                }
                return d;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String resolveSource(String imgSrc) {
            // Returns the location only for a file already in the cache with a positive size.
            if (imgSrc != null && imgSrc.length() > 0) {

                if (getEditor(HtmlCompose.this) != null) {

                    String location = getEditor(HtmlCompose.this).getLocation(imgSrc);

                    try {
                        long fileSize = getStore(HtmlCompose.this).getFileSize(imgSrc);
                        if (fileSize > 0) {
                            return location;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Input filter that tracks IME composition and reshapes typed text. A composing source is
     * remembered. When the composition ends with an empty change, the remembered text is checked
     * against the destination and sent to insertRange rather than kept by this filter. Deletions
     * notify removed attachments and drop spans inside the deleted range.
     */
    public class ComposingFilter implements InputFilter {

        private boolean hasComposing;
        private int destStart;
        private int destEnd;
        private Spannable composingText;
        private Spanned destText;
        private int spanStart;
        private int pending;
        private final void resetComposition() {
            try {
                spanStart = 0;
                pending = 0;
                composingText = null;
                destStart = 0;
                destEnd = 0;
                destText = null;
                hasComposing = false;
            } catch (AttachmentException3 x) {
            }
        }

        /**
         * Under the InputFilter contract, returning null keeps the input as is. A frozen view and
         * sending mode leave input unchanged.
         */
        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {

            synchronized (HtmlCompose.this) {
                if (HtmlCompose.isCancelled(HtmlCompose.this)) {
                    return null;
                }
            }

            if (!HtmlCompose.isInSend(HtmlCompose.this)) {
                CharSequence source = src;
                if (src instanceof SpannableStringBuilder) {
                    // A SpannableStringBuilder source is copied into a SpannableString before
                    // processing.
                    source = new SpannableString(src);
                }

                CharSequence repl = this.filterComposition(source, start, end, dest, dstart, dend);
                if (start < end) {
                    if (repl == null) {
                        repl = source.subSequence(start, end);
                    }
                    // A non-empty range passes through mergeSurrogates, using the original slice
                    // when no replacement came back.
                    src = HtmlCompose.getSession(HtmlCompose.this).getConfig().mergeSurrogates(repl);
                } else {
                    src = repl;
                }
            }
            return src;
        }
        /**
         * Counts are clamped to the source and destination lengths, and out-of-order ranges count
         * as 0. Every call marks a change.
         */
        private final CharSequence filterComposition(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int srcCount = 0;
            if (source != null) {
                srcCount = source.length();
                end = end > srcCount ? srcCount : end;
                if (0 <= start && start <= end) {
                    CharSequence replace = source.subSequence(start, end);
                    srcCount = replace != null ? replace.length() : 0;
                } else {
                    srcCount = 0;
                }
            }
            int destCount = 0;
            if (dest != null) {
                destCount = dest.length();
                dend = dend > destCount ? destCount : dend;
                if (0 <= dstart && dstart <= dend) {
                    CharSequence replace = dest.subSequence(dstart, dend);
                    destCount = replace != null ? replace.length() : 0;
                } else {
                    destCount = 0;
                }
            }
            HtmlCompose.setCancelRequested(HtmlCompose.this, true);

            boolean composing = false;

            if (source instanceof Spannable) {

                Spannable span = (Spannable) source;

                // composing span かどうかを検査
                if (BaseInputConnection.getComposingSpanStart(span)
                        != BaseInputConnection.getComposingSpanEnd(span)) {

                    // 入力状態を保存
                    spanStart = start;
                    pending = end;
                    composingText = span;
                    destStart = dstart;
                    destEnd = dend;
                    destText = dest;
                    hasComposing = true;
                    composing = true;
                }

                // 確定した未変換文字列をエディタで処理する
                if (hasComposing && !composing && destCount <= 0 && srcCount <= 0) {

                    // On commit, a saved text holding a U+3013 placeholder is left alone. The
                    // saved offsets are restored and must still cover exactly the saved text in
                    // the destination; otherwise nothing happens.
                    int delete_begin_off = -1;

                    if (0 <= (delete_begin_off = TextUtils.indexOf(composingText, '\u3013'))) {

                        if (AnnotatedImageLoader.isPlaceholderAt(composingText, delete_begin_off)) {
                            return null;
                        }
                    }
                    // 保存した状態の取得
                    start = spanStart;
                    end = pending;
                    source = composingText.toString();
                    dstart = this.destStart;
                    dend = this.destEnd;
                    dest = destText;

                    if (dend > dest.length()) {
                        return null;
                    }
                    if (!dest.subSequence(dstart, dend).toString().equals(source.toString())) {
                        return null;
                    }

                    resetComposition();

                    srcCount = source.length();

                    CharSequence repl = source;
                    if (hasPendingChanges(HtmlCompose.this)) {
                        repl = MailTextUtils2.toFullWidthKatakana(source);
                    }
                    // srcCount is the length of the committed text and is passed as the third
                    // argument.
                    HtmlCompose.postSequenceRange(HtmlCompose.this, repl, dstart, srcCount);

                    return null;
                }

                // 保存状態のリセット
                if (hasComposing && !composing) {
                    resetComposition();
                }

            } else {
                resetComposition();
            }

            // Deletion handling applies only to a non-empty destination range.
            if (destCount > 0 && dstart < dend) {

                // 削除範囲の通知
                if (HtmlCompose.isBusy(HtmlCompose.this)) {
                    SmsBodyTrimmer.notifyRemoved(dest, dstart, dend,
                            HtmlCompose.getEditor(HtmlCompose.this),
                            HtmlCompose.this.editor,
                            HtmlCompose.getStore(HtmlCompose.this),
                            HtmlCompose.getSubtitle(HtmlCompose.this));
                }

                // 削除範囲内の SPAN_EXCLUSIVE_EXCLUSIVE スパンを取り除く
                Object[] spans = dest.getSpans(dstart, dend, Object.class);

                if (spans != null && dest instanceof Editable) {

                    int start2, end2, flags;

                    Editable editable = (Editable) dest;
                    for (Object span : spans) {

                        flags = editable.getSpanFlags(span);

                        start2 = editable.getSpanStart(span);
                        end2 = editable.getSpanEnd(span);

                        // Only exclusive-exclusive spans lying wholly inside the deleted range are
                        // removed.
                        if (start2 != -1 && dstart <= start2 &&
                                end2 != -1 && end2 <= dend) {
                            if ((flags & Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) {
                                editable.removeSpan(span);
                            }
                        }
                    }
                }
            }

            CharSequence replace = null;
            // Non-composing spanned input is kept. Plain input outside a composition is widened
            // and transformed with the primary charset when busy, or the secondary one otherwise,
            // and is returned only when a new object results.
            if (srcCount >= 0 && source instanceof Spannable && !composing) {
                replace = null;
            } else if (srcCount > 0) {
                if (!hasComposing && hasPendingChanges(HtmlCompose.this)) {

                    replace = MailTextUtils2.toFullWidthKatakana(source);

                    ClipboardFilter filter = HtmlCompose.getSession(HtmlCompose.this).getConfig();
                    if (filter != null) {

                        String value = HtmlCompose.isBusy(HtmlCompose.this) ? filter.getPrimaryCharset()
                                : filter.getSecondaryCharset();

                        replace = filter.codec.transform(replace.toString(), value);
                    }
                    if (replace != source) {
                        return replace;
                    }
                }
                replace = null;
            }
            return replace;
        }
        /**
         * True from the start of a composition until its commit or reset.
         */
        public boolean isComposing() {
            return hasComposing;
        }
    }

	private static final String EMPTY = "";

	private static final boolean ALLOW_ATTACHMENTS = true;

	private static final boolean PROCEED_ON_EMPTY_FILE = true;

	private static final boolean SUPPRESS_SIGNATURE_IMAGE = false;

	private static final boolean HANDLE_UNKNOWN_TAGS = false;

	public static final int STYLE_NORMAL = 0;

	public static final int STYLE_BOLD = 1;

	private static final int MODE_OFF = 0;

	private static final int MODE_ON = 1;

	private static final int BLOCK_SIZE = 16;

	public static final int SIZE_DEFAULT = 16;

	public static final int SIZE_NONE = 0;

	public static final int SIZE_MAX = 16;

	private static final int SLOT_MAIN = 0;

	private static final int SLOT_SECOND = 1;

	private static final int SLOT_THIRD = 2;

	private static final int SLOT_NONE = -1;

	private static final char NEWLINE = '\n';

	private static final boolean DEFAULT_ENABLED = true;

	private static boolean sharedFlag;


	/**
	 * Flattens parsed HTML into a simpler markup string in buffer. Tags are matched by the hash
	 * code of the lowercased local name against HtmlParser constants. Images, links and embeds are
	 * checked against the message's attachments, and rejected names go to the pending list. phase
	 * holds the part selector and is -1 when unset.
	 */
	private class SaxContentHandler extends DefaultHandler {
		static private final boolean TRIM_TEXT = false;
		private static final boolean KEEP_EMPTY = false;

		private StringBuilder buffer;
		private MailMessage2 attributeFilter;
		private int phase = ~0;
		private boolean inBody = false;
		private final boolean ignoreImages = false;
		private final boolean allowFiles;

		private boolean skipping = false;
		private boolean inScript = false; private String pendingText = null;
		private boolean suppressText = false;

		private SaxContentHandler() {
			// Read once, at construction.
			allowFiles = HtmlCompose.getSession(HtmlCompose.this).allowsInlineImages();
		}

		public SaxContentHandler(SaxContentHandler other) {
			this();
		}

		/**
		 * With release the buffer is dropped, so takeText must come after parsing and be called
		 * only once.
		 */
		public String takeText(boolean release) {
			String text = buffer.toString();
			if (release) {
				buffer = null;
				phase = ~0;
				inBody = false;
			}
			return text;
		}

		/**
		 * Only the main part (phase 0) resets fontScale from the settings, using 100 when the
		 * setting is negative, and resets autoScroll.
		 */
		public void setPhase(int phase, int documentId) {
			this.phase = phase;
			if (this.phase == 0) {
				int preferredSize = HtmlCompose.getSession(HtmlCompose.this).getFontScale();
				HtmlCompose.setFontScale(HtmlCompose.this, preferredSize < 0 ? 100 : preferredSize);
				HtmlCompose.setAutoScroll(HtmlCompose.this, HtmlCompose.getSession(HtmlCompose.this).isStyleEnabled());
			}
		}

		public void setAttributeFilter(MailMessage2 filter) {
			try {
				attributeFilter = filter;
			} catch (AttachmentException3 e) {
			}
		}

		@Override
		public void startDocument() throws SAXException {
			try {
				buffer = new StringBuilder();
				suppressText = false; inScript = false;
			} catch (AttachmentException3 e) {
			}
		}

		@Override
		public void endDocument() throws SAXException {
			try {
				phase = ~0;
			} catch (AttachmentException3 e) {
			}
		}

		/**
		 * Special tags have their own handlers, and the ignored tag is dropped. The attribute tag
		 * is copied with its attributes, and the plain tags are copied bare. Images, the
		 * suppressed tag and links are handled, and script-like tags start skipping. Every other
		 * tag is reported to the editor, except two silent ones.
		 */
		@Override
		public void startElement(String namespaceUri, String localName, String qName, Attributes attributes)
				throws SAXException {

			final String tagName = localName.toLowerCase();
			int hashCode = tagName.hashCode();
			if (hashCode == HtmlParser.BREAK_TAG) {
				handleBreak(attributes);
			} else if (hashCode == HtmlParser.LIST_TAG) {
				handleList(attributes);
			} else if (hashCode == HtmlParser.HEADING_TAG) {
				handleHeading(attributes);
			} else if (hashCode == HtmlParser.EMBED_TAG) {
				handleEmbed(attributes);
			} else if (hashCode == HtmlParser.META_TAG) {
				handleMeta(attributes);
			} else if (hashCode != HtmlParser.IGNORED_TAG) {
				if (hashCode == HtmlParser.ATTRIBUTE_TAG) {
					appendOpenTag(tagName, attributes);
				} else if (hashCode != HtmlParser.EMPTY_TAG && hashCode != HtmlParser.PLAIN_TAG_1
						&& hashCode != HtmlParser.PLAIN_TAG_2 && hashCode != HtmlParser.PLAIN_TAG_3
						&& hashCode != HtmlParser.PLAIN_TAG_4 && hashCode != HtmlParser.PLAIN_TAG_5
						&& hashCode != HtmlParser.PLAIN_TAG_6 && hashCode != HtmlParser.PLAIN_TAG_7
						&& hashCode != HtmlParser.PLAIN_TAG_8 && hashCode != HtmlParser.PLAIN_TAG_9
						&& hashCode != HtmlParser.PLAIN_TAG_10 && hashCode != HtmlParser.PLAIN_TAG_11
						&& hashCode != HtmlParser.PLAIN_TAG_12 && hashCode != HtmlParser.PLAIN_TAG_13
						&& hashCode != HtmlParser.PLAIN_TAG_14 && hashCode != HtmlParser.PLAIN_TAG_15) {
					if (hashCode == HtmlParser.IMAGE_TAG) {
						handleImage(attributes);
					} else if (hashCode == HtmlParser.SUPPRESSED_TAG) {
						suppressText = true;
					} else if (hashCode == HtmlParser.LINK_TAG) {
						handleLink(attributes);
					} else {
						if (hashCode == HtmlParser.CDATA_TAG_1 || hashCode == HtmlParser.CDATA_TAG_2) {
							inScript = true;
						}
						if (hashCode != HtmlParser.SILENT_TAG_1 && hashCode != HtmlParser.SILENT_TAG_2) {
							editor.setCategory(tagName);
						}
					}
				} else {
					appendTag(tagName);
				}
			}
		}

		/**
		 * Appends name and value when the attribute exists, and reports whether it did.
		 */
		private final boolean appendAttribute(Attributes attributes, String name) {
			try {
				String value = attributes.getValue(name);
				if (value != null) {
					buffer.append(" ").append(name).append(StringDecoder.valueOf("", 2303)).append(value).append("");
					return true;
				}
			} catch (AttachmentException3 e) {}

			return false;
		}

		private final void appendTag(String tagName) {
			try {
				buffer.append("").append(tagName).append("");
			} catch (AttachmentException3 e) {}
		}

		/**
		 * Copies every attribute in document order.
		 */
		private final void appendOpenTag(String tagName, Attributes attributes) {
			int length = attributes.getLength();
			buffer.append("").append(tagName);
			if (length > 0) {
				for (int i = 0; i < length; ++i) {
					String name = attributes.getQName(i);
					String value = attributes.getValue(i);

					buffer.append(" ").append(name).append(StringDecoder.valueOf("", 11)).append(value).append("");
				}
			}
			buffer.append("");
		}

		/**
		 * One attribute name sets header slot phase while no footer slot is set. The other, the
		 * image source, goes through appendIfValid and name mapping.
		 */
		private final void handleImage(Attributes attributes) {
			int length = attributes.getLength();
			for (int i = 0; i < length; ++i) {
				String name = attributes.getQName(i);

				if (name.equalsIgnoreCase(StringResolver.lastIndexOf(-16, ""))) {

					if (HtmlCompose.getSubtitle(HtmlCompose.this) == null) {
						String param = attributes.getValue(i);

						HtmlCompose.setTitleAt(HtmlCompose.this, param, phase);
					}
				} else if (name.equalsIgnoreCase(StringResolver.lastIndexOf(75, ""))) {

					String value = attributes.getValue(i);

					if (!HtmlCompose.appendIfValid(HtmlCompose.this, value)) {

						value = attributeFilter.getMappedName(value);

						if (ignoreImages && !attributeFilter.hasContentId(value)) {
							boolean proceed = true;
							if (!attributeFilter.setAttachmentFlag(value, true)) {

								editor.setCategory(name);
								proceed = false;

							} else {
								if (value != null) {
									if (HtmlCompose.getTitle(HtmlCompose.this) != null) {
										HtmlCompose.setTitleAt(HtmlCompose.this, null, 0);
										HtmlCompose.setTitleAt(HtmlCompose.this, null, 2);
										HtmlCompose.setTitleAt(HtmlCompose.this, null, 1);
									}
								}
							}

							if (proceed) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								if (options != null) {
									options.inJustDecodeBounds = true;

									try {
										BitmapFactory.decodeFile(HtmlCompose.getStore(HtmlCompose.this).getCachePath() + File.separator + value, options);
										int w = options.outWidth;
										int h = options.outHeight;

										if (w <= 0 || h <= 0) {
											proceed = false;
										}
									} catch (Exception e) {
										proceed = false;
									}
								}
							}

							if (proceed) {
								HtmlCompose.setSubtitleAt(HtmlCompose.this, value, phase);
							} else {
								editor.setCategory(name);

								HtmlCompose.addPending(HtmlCompose.this, value);
							}

						}
					}
				}
			}
		}

		/**
		 * Only links in the main part are processed. The link attribute is checked, prefixed when
		 * it starts with a marker, mapped and flagged. A failure records the name and drops the
		 * link; a success sets signature unless a background name exists. A kept link with files
		 * allowed becomes fontName when no signature is set. Otherwise the category is set,
		 * fontName is registered as a content id, and signature is cleared.
		 */
		private final void handleLink(Attributes attributes) {
			try {
				if (phase == 0) {
					int length = attributes.getLength();
					if (length != 0) {
						boolean heuristicFlag = true;
						// set when the attribute loop ends early; the link is then not kept
						boolean stopped = false;
						StringResolver.lastIndexOf(3, "");

						StringBuilder attrBuilder = new StringBuilder();
						for (int i = 0; i < length; ++i) {
							String name = attributes.getQName(i);
							String value = attributes.getValue(name);

							if (name.equalsIgnoreCase(StringResolver.lastIndexOf(-116, ""))) {

								// A value rejected by appendIfValid ends the loop, and the link is
								// not kept.
								if (HtmlCompose.appendIfValid(HtmlCompose.this, value)) { stopped = true; break; }
								boolean absolute = value.toLowerCase().startsWith(StringResolver.lastIndexOf(138, ""));

								String mapped = attributeFilter.getMappedName(value);
								attributeFilter.getLocation(mapped);

								if (absolute) {
									value = StringDecoder.valueOf("", 27) + mapped;
								} else {
									value = mapped;
								}
								if (!attributeFilter.setAttachmentFlag(mapped, true)) {
									editor.setCategory(StringResolver.lastIndexOf(4, ""));
									HtmlCompose.addPending(HtmlCompose.this, mapped); heuristicFlag = false;
								} else if (HtmlCompose.getFontName(HtmlCompose.this) == null) {

									HtmlCompose.setSignature(HtmlCompose.this, mapped);
								}
							}
							MailTextUtils2.appendAttribute(attrBuilder, name, value);
						}

						if (allowFiles && !stopped && heuristicFlag) {
							if (!attributeFilter.hasContentId(HtmlCompose.getFontName(HtmlCompose.this))) {
								if (HtmlCompose.getSignature(HtmlCompose.this) == null) {
									HtmlCompose.setFontName(HtmlCompose.this, MailTextUtils2.wrapTag(StringResolver.lastIndexOf(81, ""), attrBuilder));
								}
								editor.setLabelLength(HtmlCompose.getSignature(HtmlCompose.this));
								return;
							}
						}

						editor.setCategory(StringDecoder.valueOf("", 111));
						if (HtmlCompose.getFontName(HtmlCompose.this) != null && !attributeFilter.hasContentId(HtmlCompose.getFontName(HtmlCompose.this))) {
							String location = attributeFilter.getLocation(HtmlCompose.getFontName(HtmlCompose.this));
							attributeFilter.putContentId(HtmlCompose.getFontName(HtmlCompose.this), location);
						}
						HtmlCompose.setSignature(HtmlCompose.this, null);
					}
				}

			} catch (AttachmentException3 e) {}
		}

		/**
		 * With the attribute present, its value is wrapped in fixed text; otherwise only fixed
		 * text is added.
		 */
		private final void handleBreak(Attributes attributes) {
			String value = attributes.getValue(StringDecoder.valueOf("", 5));

			if (value != null) {
				buffer.append(StringDecoder.valueOf("", 2013)).append(value).append(StringResolver.lastIndexOf(3, ""));
			} else {
				buffer.append(StringResolver.lastIndexOf(17, ""));
			}
		}

		private final void handleParagraph(Attributes attributes) {
			String value = attributes.getValue(StringResolver.lastIndexOf(123, ""));
			if (value != null) {
				buffer.append(StringResolver.lastIndexOf(5, "")).append(value).append(StringDecoder.valueOf("", 80));
			} else {
				buffer.append(StringDecoder.valueOf("", -18));
			}
		}

		/**
		 * Copies at most two named attributes between the opening and closing text.
		 */
		private final void handleList(Attributes attributes) {
			int length = attributes.getLength();
			buffer.append(StringResolver.lastIndexOf(195, ""));

			if (length > 0 && appendAttribute(attributes, StringDecoder.valueOf("", 4))) {
				--length;
			}
			if (length > 0 && appendAttribute(attributes, StringDecoder.valueOf("", 5))) {
				--length;
			}
			buffer.append("");
		}

		/**
		 * Without attributes only fixed text is added; otherwise one named attribute is copied.
		 */
		private final void handleHeading(Attributes attributes) {
			try {
				int length = attributes.getLength();
				if (length == 0) {
					buffer.append(StringResolver.lastIndexOf(6, ""));
				} else {
					buffer.append(StringDecoder.valueOf("", -45));
					if (appendAttribute(attributes, StringResolver.lastIndexOf(229, ""))) {
						--length;
					}
					buffer.append("");
				}
			} catch (AttachmentException3 e) {}
		}

		/**
		 * Needs attributes and a file name. A rejected name only sets a category. An accepted one
		 * is mapped and flagged; if flagging fails, its cached file is deleted and the name is
		 * recorded instead of written.
		 */
		private final void handleEmbed(Attributes attributes) {
			boolean valid = true;

			int length = attributes.getLength();
			if (length == 0) return;
			String filename = attributes.getValue(StringResolver.lastIndexOf(4, ""));

			if (filename != null) {
				length--;
				StringDecoder.valueOf("", 58);

				if (HtmlCompose.appendIfValid(HtmlCompose.this, filename)) {
					editor.setCategory(StringResolver.lastIndexOf(98, ""));

				} else {
					if (attributeFilter != null) {
						filename = attributeFilter.getMappedName(filename);
						if (!attributeFilter.setAttachmentFlag(filename, true)) {
							try {
								HtmlCompose.getStore(HtmlCompose.this).deleteFile(filename);
							} catch (Exception e) {
								AppLog.debug(StringResolver.lastIndexOf(25, ""), e + StringDecoder.valueOf("", 97));
							}
							editor.setCategory(StringDecoder.valueOf("", 136));
							valid = false;

						}
					}
					if (valid) {
						buffer.append(StringDecoder.valueOf("", 24)).append(filename).append("");
						buffer.append("");
					} else {

						HtmlCompose.addPending(HtmlCompose.this, filename);
					}
				}
			}

		}

		/**
		 * Only sets a category; the tag adds nothing to the buffer.
		 */
		private final void handleMeta(Attributes att) {
			StringDecoder.valueOf("", 4);
			editor.setCategory(StringDecoder.valueOf("", 6));
		}

		/**
		 * Closing the suppressed or a script-like tag ends that state; list, break, attribute and
		 * plain tags get closing text.
		 */
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			final String tagName = localName.toLowerCase();
			int hashCode = tagName.hashCode();
			if (hashCode != HtmlParser.LIST_TAG && hashCode != HtmlParser.BREAK_TAG && hashCode != HtmlParser.ATTRIBUTE_TAG
					&& hashCode != HtmlParser.PLAIN_TAG_1 && hashCode != HtmlParser.PLAIN_TAG_2
					&& hashCode != HtmlParser.PLAIN_TAG_3 && hashCode != HtmlParser.PLAIN_TAG_4
					&& hashCode != HtmlParser.PLAIN_TAG_5 && hashCode != HtmlParser.PLAIN_TAG_6
					&& hashCode != HtmlParser.PLAIN_TAG_7 && hashCode != HtmlParser.PLAIN_TAG_8
					&& hashCode != HtmlParser.PLAIN_TAG_9 && hashCode != HtmlParser.PLAIN_TAG_10
					&& hashCode != HtmlParser.PLAIN_TAG_11 && hashCode != HtmlParser.PLAIN_TAG_12
					&& hashCode != HtmlParser.PLAIN_TAG_13 && hashCode != HtmlParser.PLAIN_TAG_14
					&& hashCode != HtmlParser.PLAIN_TAG_15) {
				if (hashCode == HtmlParser.SUPPRESSED_TAG) {
					suppressText = false;
				} else if (hashCode == HtmlParser.CDATA_TAG_1 || hashCode == HtmlParser.CDATA_TAG_2) {
					inScript = false;
				}
			} else {
				buffer.append(StringDecoder.valueOf("", 405)).append(tagName).append("");
			}
		}

		/**
		 * All of the text between the open and close tags is gathered here
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			// Whitespace is collapsed. A tab becomes a space, runs of spaces and newlines become
			// one space, and whitespace after a space, a newline or an empty buffer is dropped.
			// U+FFFC is removed. For example, a, space, newline, tab, space, b gives "a b".
			if (suppressText) return;

			StringBuilder translated = new StringBuilder();

			char ch2;

			for (int i = 0; i < length; i++) {
				ch2 = ch[i + start];
				if (ch2 == '\t') ch2 = ' ';
				switch (ch2) {

					case ' ':
					case '\n':

						char lastChar;
						int len = translated.length();
						if (len == 0) {
							len = buffer.length();
							if (len == 0) {
								lastChar = '\n';
							} else {
								lastChar = buffer.charAt(len - 1);
							}
						} else {
							lastChar = translated.charAt(len - 1);
						}

						if (lastChar != ' ' && lastChar != '\n') {
							translated.append(' ');
						}

						break;

					case 0xFFFC:
						break;

					default:
						translated.append(ch2);
				}

			}

			String temp = translated.toString();

			// Inside a script-like tag, text between a start marker and an end marker is skipped,
			// even across calls. The last two characters are kept in pendingText so that a marker
			// split between chunks is still found. After the end marker, text resumes three
			// characters past where the marker starts.
			if (inScript) {
				if (skipping) {
					if (pendingText != null) {
						temp = pendingText + temp;
					}

					int endPoint = temp.indexOf(StringResolver.lastIndexOf(3009, ""));
					if (endPoint == -1) {
						pendingText = temp.length() > 2 ? temp.substring(temp.length() - 2) : temp;
						return;
					} else {
						skipping = false; temp = temp.substring(endPoint + 3);
						pendingText = null;
					}
				}
				temp = temp.replaceAll(StringResolver.lastIndexOf(90, ""), "");

				int startPoint = temp.indexOf(StringDecoder.valueOf("", -34));

				if (startPoint < 0) {
					pendingText = null;
				} else {
					int markerEnd = startPoint + StringResolver.lastIndexOf(189, "").length();
					pendingText = temp.length() < (markerEnd + 2) ? temp.substring(markerEnd) : temp.substring(temp.length() - 2);
					skipping = true;
					temp = temp.substring(0, startPoint);
				}
			}
			// The remaining text is escaped before it is appended.
			buffer.append(MailTextUtils2.escapeHtml(temp, null, false));
		}
	}
}
