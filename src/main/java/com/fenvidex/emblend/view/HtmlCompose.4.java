package com.fenvidex.emblend.view;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.AppLog;
import jp.co.ixvano.carriermail.Attachment2;
import jp.co.ixvano.carriermail.AttachmentException3;
import jp.co.ixvano.carriermail.FastArray15;
import jp.co.ixvano.carriermail.FileCache2;
import jp.co.ixvano.carriermail.HtmlRenderer;
import jp.co.ixvano.carriermail.MailException10;
import jp.co.ixvano.carriermail.MailHandler;
import jp.co.ixvano.carriermail.MailMessage2;
import jp.co.ixvano.carriermail.MailSettings4;
import jp.co.ixvano.carriermail.MessagePacket;
import jp.co.ixvano.carriermail.RichEditText;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.TextRun2;
import jp.co.ixvano.carriermail.UpdateListener;
import jp.co.ixvano.carriermail.UpdateQueue;
import org.xml.sax.XMLReader;

public class HtmlCompose extends RichEditText {

    private static final String EMPTY_TEXT = "";
    private static final boolean ALLOW_IMAGES = true;
    private static final boolean ALLOW_LINKS = true;
    private static final boolean ENABLE_DEBUG = false;
    private static final boolean ALLOW_PASTE = false;
    private static final boolean ALLOW_DATA_URI = false;
    public static final int MODE_PLAIN = 0;
    public static final int MODE_ALTERNATE = 1;
    private static final int STATE_IDLE = 0;
    public static final int DEFAULT_LIMIT2 = 16;
    private static final int NO_SELECTION = -1;
    private static final double SCALE_FACTOR = 2.0;
    private static final char LINE_BREAK_CHAR = '\n';

    private FileCache2 codec;
    private MailMessage2 converter;
    private boolean pending;
    private String currentLanguage;
    private String currentCharset;
    private boolean dirty22;

    private Attachment2 activeSegment;
    private Attachment2 pendingMessage;
    private String pendingBody;
    private MailMessage2 backupModel;
    private SpannableStringBuilder draftBuffer;

    private boolean hasHeader;
    private boolean hasTag;
    private String[] bufferedTexts;
    private Attachment2 bodyPart;
    private String bodyEncoding;
    private MailMessage2 backupEditor;
    private SpannableStringBuilder undoBuffer;
    private boolean busy;

    private boolean dirty3;
    private String[] footerTitles;
    private boolean cleared;
    public UpdateQueue callback;
    public TextRun2 editor;

    private String activeTag;
    private boolean restoreSelection;
    private boolean fromCopy;
    private boolean selectionPending;
    private CharSequence hint;
    private int cursorStart;
    private int cursorEnd;
    private int cursorOffset;
    private ArrayList<String> failedSources;
    public boolean autoCorrect;
    private MailHandler mailHandler;
    private FastArray15 buffer;
    private boolean dirty5;
    private Object lock;
    private boolean loadPending;
    public boolean attached;

    private int fontSize;
    private int anchorOffset;
    public UpdateListener callback2;
    private boolean finished;
    private boolean dirty4;
    public Handler handler;

    class LongClickListener
            implements View.OnLongClickListener
    {

        private boolean logEnabled = false;

        public LongClickListener()
        {
        }

        @Override
        public boolean onLongClick(View view)
        {
            synchronized(HtmlCompose.this)
            {
                if(HtmlCompose.isCancelled(HtmlCompose.this))
                    return false;
            }
            if(logEnabled)
                AppLog.debug(StringResolver.valueOf("", 3087), new StringBuilder(StringDecoder.lastIndexOf(3021, "")).append(view).toString());
            if(HtmlCompose.getEventHandler(HtmlCompose.this) != null)
            {
                int iArr[] = new int[0];
                Object objArr[] = new Object[0];
                HtmlCompose.getEventHandler(HtmlCompose.this).sendEvent(16777232, iArr, 0, objArr, 0);
            }
            return false;
        }
    }


    private class TagHandler
            implements HtmlRenderer.TagHandler
    {

        private static final boolean DEBUG = false;

        private TagHandler()
        {
        }

        public TagHandler(TagHandler other)
        {
            this();
        }

        @Override
        public void handleTag(boolean flag, String s, Editable editable, XMLReader xmlreader)
        {
            if(flag && !s.equalsIgnoreCase(StringDecoder.lastIndexOf(34, "")) && !s.equalsIgnoreCase(StringDecoder.lastIndexOf(-51, ""))
                    && !s.equalsIgnoreCase(StringDecoder.lastIndexOf(-14, ""))
                    && !s.equalsIgnoreCase(StringResolver.valueOf("", 38)))
            {
                editor.registerTag(s);
            }
        }

    }


    private static class CallArgs {

        public int actionCode;
        public int intArgs[];
        public Object objectArgs[];

        private CallArgs()
        {
        }

        public CallArgs(CallArgs other)
        {
            this();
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

    public void flushEditor()
    {
        try {
            if (editor != null)
                editor.commit();
        }
        catch(AttachmentException3 s)
        {

        }
    }

    public void dispatchMessage(Attachment2 mailmessage, String s)
    {
        if(!attached || callback == null)
            storePendingMessage(mailmessage, s);
        else
            callback.enqueue(2, mailmessage, s);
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

    private final void storePendingMessage(Attachment2 message, String body)
    {
        synchronized(lock)
        {
            pending = true;
            updateCursorState(16);
            setTitleAt(null, 2);
            applyPage(null, null, false, 2);
            hasTag = true;
            pendingMessage = message;
            pendingBody = body;
            draftBuffer = null;
            if(backupModel != null)
            {
                backupModel.clear();
                backupModel = null;
            }
            if(!attached)
                performRebuild();
        }
    }

    public void dispatchBody(Attachment2 mailmessage, String s)
    {
        if(!attached || callback == null)
            storePendingBody(mailmessage, s);
        else
            callback.enqueue(3, mailmessage, s);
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

    private final void storePendingBody(Attachment2 part, String s)
    {
        synchronized(lock)
        {
            pending = true;
            updateCursorState(16);
            setTitleAt(null, 1);
            applyPage(null, null, false, 1);
            dirty3 = true;
            bodyPart = part;
            bodyEncoding = s;
            undoBuffer = null;
            if(backupEditor != null)
            {
                backupEditor.clear();
                backupEditor = null;
            }
            if(!attached)
                performRebuild();
        }
    }

    public void displayMessage(Attachment2 mailmessage, String s)
    {
        if(mailmessage == null)
        {
            throw new NullPointerException();
        }
        if(attached && callback != null)
        {
            clearPending();
            callback.enqueue(1, mailmessage, s);
        } else
        {
            synchronized(lock)
            {
                clearPending();
                renderMessage(mailmessage, s);
            }
        }
        dirty5 = true;
    }

    private final void clearPending()
    {
        pending = true;
        draftBuffer = null;
        if(backupModel != null)
        {
            backupModel.clear();
            backupModel = null;
        }
        hasHeader = false;
        bufferedTexts = null;
        setTitleAt(null, 2);
        applyPage(null, null, false, 2);
        undoBuffer = null;
        bodyEncoding = null;
        if(backupEditor != null)
        {
            backupEditor.clear();
            backupEditor = null;
        }
        busy = false;
        footerTitles = null;
        setTitleAt(null, 1);
        applyPage(null, null, false, 1);
        cleared = true;
    }

    public void enableRichMode()
    {
        try {
            if (callback == null)
                callback = new UpdateQueue();
            else {
                callback.stop(false);
            }
            attached = true;
        }
        catch(AttachmentException3 ex)
        {

        }

    }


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

    public void applyContent(boolean flag)
    {
        try {
            if (flag) {
                applySettings(super.settings);
            } else {
                applyDefaultContent();
            }
        }
        catch(AttachmentException3 s)
        {

        }

    }

    public void markCommitted(boolean flag)
    {
        if(callback != null)
            callback.stop(true);
        pending = false;
    }

    public void refreshDisplay() {
        redraw();
    }

    @Override
    public void commitPending()
    {
        MessagePacket messagepacket = new MessagePacket();
        messagepacket.kind = 13;
        postPacket(messagepacket, true);
        if(currentLanguage != null)
        {
            MessagePacket messagepacket1 = new MessagePacket();
            messagepacket1.kind = 14;
            messagepacket1.extra = !dirty22 ? 1 : 0;
            messagepacket1.value = currentLanguage;
            messagepacket1.message = currentCharset;
            postPacket(messagepacket1, true);
        }
        finishLoad();
    }

    private final void finishLoad()
    {
        if(currentLanguage != null)
        {
            insertAttachment(2, null, null, currentLanguage);
            dirty22 = false;
        }
        if(toggleCursor() != null || loadCachedText() != null)
        {
            setTitleAt(null, 0);
            setTitleAt(null, 2);
            setTitleAt(null, 1);
            applyPage(null, null, false, 0);
            applyPage(null, null, false, 2);
            applyPage(null, null, false, 1);
        }
        editor.commit();
        editor.setState(0x8000000);
        editor.setBusy(false);
        if(handler != null)
        {
            handler.sendEmptyMessage(0x1092);
        }
    }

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
        } else if(converter != null && abyte0 != null && abyte0.length > 0 && s != null && s.length() > 0 && s1 != null
                && s1.length() > 0 || action == 1 || action == 2)
        {
            String s2;
            if(s1 != null && abyte0 != null && s != null)
            {
                String s3;
                if(converter != null)
                {
                    s3 = converter.resolveFileName(s1);
                } else
                {
                    s3 = s1;
                }
                try
                {
                    if(codec.getFileSize(s3) <= 0)
                    {
                        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                        if(bytearrayinputstream == null)
                        {
                            return 32;
                        }
                        s2 = FileCache2.nameOf(codec.saveWithReuse(bytearrayinputstream, s3, true));
                        if(s2 != null && !s2.equals(s3))
                        {
                            converter.unregisterName(s1, s1);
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
                    retCode1 = insertInlinePart(s2, s);
                    break;
                case 4:
                case 8:
                    retCode1 = applyStyleIfAllowed(s2, s, StringDecoder.lastIndexOf(-67, ""));
                    break;
                case 16:
                    if(activeTag != null && activeTag.equals(s))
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
                dirty5 = true;
            } else if(editor.isEditing())
            {
                AppLog.debug(StringDecoder.lastIndexOf(123, ""),
                        new StringBuilder(StringDecoder.lastIndexOf(4, "")).append(action)
                        .append(StringDecoder.lastIndexOf(-12, "")).append(s).append(StringDecoder.lastIndexOf(33, "")).append(s1)
                        .append(StringDecoder.lastIndexOf(2065, "")).toString());
                if(!filterAllowsEdit() && !isErrorSuppressed() && !editor.notifyListener(buffer, 32))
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

    public int setMessageText(CharSequence charsequence)
    {
        int retCode2 = 32;
        if(charsequence != null && charsequence.length() > 0)
        {
            replaceSelection(charsequence);
            dirty5 = true;
            retCode2 = 0;
        }
        return retCode2;
    }

    public boolean hasChanges()
    {
        return dirty5;
    }

    public void clearChanges()
    {
        try {
            dirty5 = false;
        }
        catch(AttachmentException3 s)
        {

        }
    }

    public static boolean isFilterActive(HtmlCompose compose)
    {
        return compose.filterAllowsEdit();
    }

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

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        synchronized(this)
        {
            if(isFrozen())
                return;
        }
        super.onTextChanged(charsequence, i, j, k);

        if(dirty4 && !isReadOnly() && k != 0)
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
                        dirty4 = false;
                    }
                }

            } else
            {
                for(int j1 = i; j1 < l; j1++)
                {
                    char c2 = charsequence.charAt(j1);
                    if((char)65532 == c2 || 12307 == c2)
                    {
                        dirty4 = false;
                    }
                }

            }
        }
        boolean flag = !dirty4 && charsequence.length() > 0;
        dirty4 = true;
        if(flag)
        {
            synchronized(this)
            {
                if(!selectionPending)
                {
                    selectionPending = true;
                    hint = charsequence;
                    cursorStart = i;
                    cursorEnd = j;
                    cursorOffset = i + k;
                    failedSources = null;
                } else
                {
                    int l1 = cursorStart;
                    int k1 = cursorOffset;
                    cursorStart = Math.min(l1, i);
                    cursorOffset = i >= k1 ? i + k : (k1 + (k - j));
                }
            }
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
                        HtmlCompose.setLoading(HtmlCompose.this, false);
                        sequence = HtmlCompose.getSelectionText(HtmlCompose.this);
                        start = HtmlCompose.getSelectionStart2(HtmlCompose.this);
                        end = HtmlCompose.getSelectionEnd2(HtmlCompose.this);
                    }
                    int count;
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
                    if(count > 0 && HtmlCompose.getPendingSpans(HtmlCompose.this) != null && HtmlCompose.getBuffer(HtmlCompose.this) != null
                            && HtmlCompose.getPendingSpans(HtmlCompose.this).size() > 0)
                    {
                        HtmlCompose.getBuffer(HtmlCompose.this)
                                .postEvent(67108896, new int[0], 0, HtmlCompose.getPendingSpans(HtmlCompose.this).toArray(),
                                HtmlCompose.getPendingSpans(HtmlCompose.this).size());
                    }
                }
            });
        } else
        {
            synchronized(this)
            {
                if(selectionPending)
                {
                    int k2 = cursorStart;
                    int j2 = cursorOffset;
                    int delta = k - j;
                    if(i + j < k2)
                    {
                        cursorStart = k2 + delta;
                        cursorOffset = j2 + delta;
                    } else
                    if(i + j < j2)
                    {
                        if(i <= k2)
                        {
                            cursorStart = i + k;
                            cursorOffset = j2 + delta;
                        } else
                        {
                            cursorStart = k2;
                            cursorOffset = j2 + delta;
                        }
                    } else
                    if(i <= k2)
                    {
                        cursorStart = 0;
                        cursorOffset = 0;
                    } else
                    if(i < j2)
                    {
                        cursorStart = k2;
                        cursorOffset = i;
                    }
                }
            }
        }
        if(handler != null)
        {
            handler.sendEmptyMessage(0x1092);
        }
    }

    public static void setLoading(HtmlCompose compose, boolean loading)
    {
        try {
            compose.selectionPending = loading;
        }
        catch(AttachmentException3 ex)
        {

        }
    }

    public static CharSequence getSelectionText(HtmlCompose compose)
    {
        return compose.hint;
    }

    public static int getSelectionStart2(HtmlCompose compose)
    {
        return compose.cursorStart;
    }

    public static int getSelectionEnd2(HtmlCompose compose)
    {
        return compose.cursorOffset;
    }

    public static ArrayList getPendingSpans(HtmlCompose compose)
    {
        return compose.failedSources;
    }

    public static void updateImageSpan(HtmlCompose compose, CharSequence sequence, int i)
    {
        try {
            compose.refreshImageAt(sequence, i);
        }
        catch(AttachmentException3 ex)
        {

        }
    }

}
