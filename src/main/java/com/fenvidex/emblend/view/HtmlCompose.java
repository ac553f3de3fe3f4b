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
import jp.co.ixvano.carriermail.HtmlPage;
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

public class HtmlCompose extends RichEditText {

    class LongClickListener implements View.OnLongClickListener {
        private boolean logEnabled = false;

        public LongClickListener() {}

        @Override
        public boolean onLongClick(View view) {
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
                HtmlCompose.getEventHandler(HtmlCompose.this).dispatch(16777232, intArgs, 0, objectArgs, 0);
            }
            return false;
        }
    }

    private class TagCollector implements HtmlRenderer.TagHandler {
        private static final boolean DEBUG = false;

        private TagCollector() {}

        public TagCollector(TagCollector other) {
            this();
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader reader) {
            // Records every opening tag except the ones filtered out below
            if (opening && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(34, "")) && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(-51, ""))
                    && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(-14, ""))
                    && !tag.equalsIgnoreCase(StringResolver.valueOf("", 38))) {
                HtmlCompose.this.editor.addTag(tag);
            }
        }
    }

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
    private static final double SCALE_FACTOR = 2.0;
    private static final char LINE_BREAK_CHAR = '\n';
    private static final int SEND_DELAY_MS = 1000;
    private static final boolean SHOW_TOOLBAR = false;
    private static final int DEFAULT_DP = 96;
    private static final boolean IS_DEBUG = false;
    private static final int MSG_APPLY = 4242;
    private static final int MSG_REFRESH = 4243;
    private static final boolean DEBUG_MODE = true;
    private static boolean captureLast;
    private static String lastCaptured;
    private Context context;
    private FileCache2 fileCache;
    private boolean inputBlocked;
    private MailMessage2 message;
    private boolean composing;
    private String fontName;
    private String signature;
    private boolean signatureEnabled;
    private String[] headerLines;
    private String[] footerLines;
    private boolean headerChanged;
    private int byteCount;
    public RichTextChain richTextChain;
    private Attachment2 pendingAttachment;
    private String pendingText;
    private boolean pendingQueued;
    private String pendingCharset;
    private boolean insertQueued;
    private String[] attachmentNames;
    private Attachment2 insertAttachment;
    private String insertText;
    private MailMessage2 insertMessage;
    private SpannableStringBuilder insertBuffer;
    private boolean insertBusy;
    private boolean replaceQueued;
    private String[] replaceNames;
    private Attachment2 replaceAttachment;
    private String replaceText;
    private MailMessage2 replaceMessage;
    private SpannableStringBuilder replaceBuffer;
    private boolean replaceBusy;
    private boolean replaceDone;
    private String[] previousNames;
    private boolean listenerAttached;
    public UpdateQueue updateQueue;
    private ArrayList<String> collectedTags;
    public TextRun2 editor;
    private String defaultTag;
    private int selectionStart;
    private int selectionEnd;
    private boolean selectionPending;
    private boolean selectionRestored;
    private boolean editLocked;
    private CharSequence pendingSequence;
    private int rangeStart;
    private int rangeEnd;
    private int rangeCount;
    private ArrayList<String> failedSources;
    public boolean autoCorrect;
    private ProgressListener2 progressListener;
    private MailCallback2 eventHandler;
    private MailHandler mailHandler;
    private MailListener4 viewListener;
    private boolean cancelRequested;
    private boolean autoUpdate;
    private int stateFlags;
    private boolean rendering;
    private boolean restoring;
    private Object lock;
    private boolean loading;
    public boolean updatePending;
    public SpannableStringBuilder displayText;
    private String[] boundaryLines;
    private int lastSelection;
    private int fontScale;
    private int initialFontScale;
    private boolean autoScroll;
    private int pendingCursor;
    public UpdateListener updateListener;
    private boolean paused;
    private boolean filterEnabled;
    public Handler handler;

    static {
        try {
            captureLast = false;
            lastCaptured = null;
        } catch (AttachmentException3 e) {}
    }

    public static void postSequenceRange(HtmlCompose compose, CharSequence sequence, int start, int end) {
        try {
            compose.insertRange(sequence, start, end);
        } catch (AttachmentException3 e) {}
    }

    public static boolean isCancelled(HtmlCompose compose) {
        return compose.isFrozen();
    }

    public static MailSettings4 getSession(HtmlCompose compose) {
        return ((RichEditText) compose).config;
    }

    public static boolean isBusy(HtmlCompose compose) {
        return ((RichEditText) compose).busy;
    }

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
                        HtmlCompose.rebuild(HtmlCompose.this);
                        HtmlCompose.this.updatePending = false;
                        break;
                    case 1:
                        HtmlCompose.showMessage(HtmlCompose.this, part, text);
                        break;
                    case 2:
                        HtmlCompose.setMessage(HtmlCompose.this, part, text);
                        break;
                    case 3:
                        HtmlCompose.updateMessage(HtmlCompose.this, part, text);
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
                                && !HtmlCompose.this.editor.acceptsBuffer(HtmlCompose.getBuffer(HtmlCompose.this))) {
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
                        HtmlCompose.rebuild(HtmlCompose.this);
                        HtmlCompose.this.updatePending = false;
                        break;
                    case 1:
                        HtmlCompose.showMessage(HtmlCompose.this, part, text);
                        break;
                    case 2:
                        HtmlCompose.setMessage(HtmlCompose.this, part, text);
                        break;
                    case 3:
                        HtmlCompose.updateMessage(HtmlCompose.this, part, text);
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
                                && !HtmlCompose.this.editor.acceptsBuffer(HtmlCompose.getBuffer(HtmlCompose.this))) {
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
                        HtmlCompose.rebuild(HtmlCompose.this);
                        HtmlCompose.this.updatePending = false;
                        break;
                    case 1:
                        HtmlCompose.showMessage(HtmlCompose.this, part, text);
                        break;
                    case 2:
                        HtmlCompose.setMessage(HtmlCompose.this, part, text);
                        break;
                    case 3:
                        HtmlCompose.updateMessage(HtmlCompose.this, part, text);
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
                                && !HtmlCompose.this.editor.acceptsBuffer(HtmlCompose.getBuffer(HtmlCompose.this))) {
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

    public HtmlCompose(Context context, HtmlPage page, boolean preload) {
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
                        HtmlCompose.rebuild(HtmlCompose.this);
                        HtmlCompose.this.updatePending = false;
                        break;
                    case 1:
                        HtmlCompose.showMessage(HtmlCompose.this, part, text);
                        break;
                    case 2:
                        HtmlCompose.setMessage(HtmlCompose.this, part, text);
                        break;
                    case 3:
                        HtmlCompose.updateMessage(HtmlCompose.this, part, text);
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
                                && !HtmlCompose.this.editor.acceptsBuffer(HtmlCompose.getBuffer(HtmlCompose.this))) {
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
        if (!(page instanceof HtmlPage)) {
            createSettings = true;
        }
        init(context, createSettings);
        if (!createSettings) {
            loadContent(page, preload);
        }
    }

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

    public HtmlCompose(Context context, HtmlPage page) {
        this(context, page, true);
    }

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
            fileCache = new FileCache2(getContext(), hashCode());
            fileCache.initCacheDir();
            if (createSettings) {
                super.config = MailSettings4.copy(MailSettings4.getInstance());
                ClipboardFilter settings = super.config.getConfig();
                editor = new TextRun2(super.config, this, resolveEncoding(settings.getCharsetName()), resolveEncoding(settings.getEncoding()));
                restoreClipboardCache();
                defaultTag = settings.defaultTag;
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
        if (super.config != null) {
            super.setFileCache(fileCache);
            editor.setLimits(super.config);
            ClipboardFilter settings = super.config.getConfig();
            if (settings != null) {
                setTextSize(0, getTextSize());
                applyConfig(settings);
            }
            fontScale = super.config.getFontScale();
            initialFontScale = fontScale;
            applyFontSize(fontScale / 100.0F, true);
            autoScroll = super.config.isAutoScroll();
        }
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
        String encoding = settings.getEncoding();
        String oldHeader = boundaryLines[0];
        boundaryLines[0] = new StringBuilder(StringDecoder.lastIndexOf(605,
                ""))
                .append(encoding).append(StringResolver.valueOf("", 139)).toString();
        String oldFooter = boundaryLines[1];
        boundaryLines[1] = StringDecoder.lastIndexOf(-36, "");
        settings.fillStrings(boundaryLines);
        if (!TextUtils.equals(oldHeader, boundaryLines[0]) || !TextUtils.equals(oldFooter, boundaryLines[1])) {
            String charsetName = resolveEncoding(encoding);
            try {
                byteCount = boundaryLines[0].getBytes(charsetName).length + boundaryLines[1].getBytes(charsetName).length;
            } catch (UnsupportedEncodingException e) {
                AppLog.warn(StringResolver.valueOf("", 184),
                        new StringBuilder(StringResolver.valueOf("",
                        259)).append(charsetName).append("").toString());
                e.printStackTrace();
                byteCount = boundaryLines[0].getBytes().length + boundaryLines[1].getBytes().length;
            }
            if (editor != null) {
                editor.setReservedBytes(byteCount + 13);
            }
        }
    }
}
