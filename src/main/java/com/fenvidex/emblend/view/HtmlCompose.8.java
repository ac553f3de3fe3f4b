package com.fenvidex.emblend.view;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.Attachment2;
import jp.co.ixvano.carriermail.AppLog;
import jp.co.ixvano.carriermail.MessagePacket;
import jp.co.ixvano.carriermail.RichEditText;
import jp.co.ixvano.carriermail.RichTextChain;
import jp.co.ixvano.carriermail.ImageHolder;
import jp.co.ixvano.carriermail.AnnotatedImageLoader;
import jp.co.ixvano.carriermail.HtmlRenderer;
import jp.co.ixvano.carriermail.AttachmentException3;
import jp.co.ixvano.carriermail.MailCallback2;
import jp.co.ixvano.carriermail.MailHandler;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.ClipboardFilter;
import jp.co.ixvano.carriermail.MailItem3;
import jp.co.ixvano.carriermail.TextRun2;
import jp.co.ixvano.carriermail.FileCache2;
import jp.co.ixvano.carriermail.SmsBodyTrimmer;
import jp.co.ixvano.carriermail.LayoutCursor;
import jp.co.ixvano.carriermail.MailMessage2;
import jp.co.ixvano.carriermail.MailTextUtils2;

public class HtmlCompose extends RichEditText {

    private static final String EMPTY_TEXT = "";
    private static final boolean AUTO_CONVERT = true;
    private static final boolean AUTO_SCROLL = true;
    private static final boolean LOG_ENABLED = false;
    private static final boolean TRACE_ENABLED = false;
    public static final int MODE_NONE = 0;
    public static final int MODE_TEXT = 1;
    public static final int MODE_IMAGE = 4;
    public static final int MODE_DECORATED = 2;
    public static final int MODE_EXTENDED = 256;
    private static final int ICON_MARGIN = 16;
    public static final int LINE_SPACING = 16;
    public static final int LINE_SPACING_MIN = 0;
    public static final int LINE_SPACING_MAX = 16;
    private static final int OFFSET_NONE = 0;
    private static final int MSG_APPLY = 4242;
    private FileCache2 codec;
    private MailMessage2 converter;
    private boolean pendingState;
    private int storedCount;
    private String attachmentKey;
    private boolean editable2;
    private Attachment2 currentAttachment;
    private String currentAttachmentName;
    private MailMessage2 backupModel;
    private boolean hasHeader;
    private MailMessage2 backupEditor;
    private boolean busy;
    public TextRun2 editor;
    public boolean active;
    private MailCallback2 contextListener;
    private MailHandler buffer;
    private String[] textItems;
    private int savedIndex;
    private int anchorOffset;
    private boolean modified;
    public Handler handler;

    @Override
    public void onRootAttached(RichTextChain rootNode) {
        if (editor != null && editor.exceedsMaxLines(rootNode)) {
            int flags = editor.adjustFlags(8388608);
            if (!editor.applyFlags(buffer, flags)) {
                longClickAt(flags);
            }
        }
    }

    @Override
    public void onRootDetached(RichTextChain rootNode) {
        if (editor != null && editor.exceedsMaxItems(rootNode)) {
            int flags = editor.adjustFlags(32768);
            if (!editor.applyFlags(buffer, flags)) {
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
    @Override
    public int countItems(List<ImageHolder> imageList) {

        if (imageList == null || imageList.isEmpty() || converter == null) {
            return 0;
        }

        LinkedList<String> deleteList = new LinkedList<String>();
        LinkedList<String> refNames = new LinkedList<String>();
        LinkedList<String> bodyList = new LinkedList<String>();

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

            String mappedName = converter.reverseMapName(originalRefName);

            if (!converter.addAttachmentWithFlag(originalRefName, body, refName, false)) {
                AppLog.debug(StringResolver.valueOf("", 0x49), StringResolver.valueOf("", -9) + originalRefName);
                break;
            }

            String newMappedName = converter.getMappedName(mappedName);

            // 書き換え
            if (!originalRefName.equals(newMappedName)) {

                // 添付データ取得
                MailItem3 attach = converter.findAttachment(newMappedName);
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

        return editor.getRenderedCount();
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

    private final boolean matchesTextState(boolean sms) {
        ClipboardFilter clipFilter = super.config.getClipboardFilter();
        String str = sms ? clipFilter.getPrimaryValue() : clipFilter.getSecondaryValue();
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
    private final void longClickAt(int flags) {
        if (flags != 0) {
            editor.setFlags(flags);
        }
        if (handler != null) {
            handler.sendEmptyMessage(MSG_APPLY);
        }
    }
    public FileCache2 checkLayout() {
        return codec;
    }
    public void mapOffset(int offset) {
        try {
            if (-1 <= offset) {
                anchorOffset = offset;
            } else {
                anchorOffset = -1;
            }
        } catch (AttachmentException3 x) {
        }
    }

    private final int commitEdit(Editable text, RichTextChain rootNode) throws UnsupportedEncodingException {

        int offset = 0;

        try {
            boolean hasChanges = super.dirty2
                    || (hasHeader && backupModel.hasHtmlBytes())
                    || (busy && backupEditor.hasHtmlBytes());

            if (converter != null) {
                hasChanges = hasChanges || converter.hasHtmlBytes();
            }

            int spanWidth = this.measureSpanWidth(text, rootNode, hasChanges);

            // 最新カーソル位置を取得
            int caret = 0;
            int lastCaret = -1; // バックアップ

            caret = anchorOffset + spanWidth;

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
    private final void scrollToIndex(int index) {
        // カーソル補正
        int[] span = super.config.getSpanArray();

        if (span != null && -1 != span[0]) {
            span[0] = index;

            super.config.setSpanArray(span, false);
            this.editor.setLimits(super.config);
        }
    }
    private final int measureSpanWidth(Editable text, RichTextChain rootNode, boolean hasChanges) throws UnsupportedEncodingException {
        int spanWidth = 0;

        try {
            if (this.busy && backupEditor != null) {

                LayoutCursor spanSize = new LayoutCursor();
                int items = 0;
                int width = 0;

                if (spanSize != null) {

                    // 測定する
                    this.editor.measureSimple(text, rootNode, spanSize, hasChanges,
                            false);

                    LayoutCursor.LayoutSegment[] params = spanSize.segments;

                    if (params != null) {

                        items = params[2].count;
                        width = params[2].byteWidth;
                    }
                }
                spanWidth = items > width ? items : width;
            }

        } catch (AttachmentException3 x) {
        }

        return spanWidth;
    }
    @Override
    public void clearHook() {
        int flags = editor.getFlags2();
        if (flags > 0) {
            flags = editor.adjustFlags(flags);
            if (!editor.applyFlags(buffer, flags)) {
                longClickAt(flags);
            }
        }
    }
    private final void applyAutoCorrect() {
        int flags = editor.getMaskedFlags(2);

        if (flags > 0) {
            flags = editor.adjustFlags(flags);
            if (!editor.applyFlags(buffer, flags)) {
                longClickAt(flags);
            }
        }
    }
    @Override
    public boolean isRichTextEnabled() {
        return (editor != null
                && editor.isDirty()
                && editor.isLoaded());
    }
    @Override
    public void applyImageEdit(MessagePacket imageEditor) {
        try {
            super.applyImageEdit(imageEditor);
            contextListener.dispatch(16777344,
                    new int[]{0x08}, 0, null, 0);
        } catch (AttachmentException3 x) {
        }
    }
    public void setInteractive(boolean interactive) {
        try {
            this.editable2 = interactive;
        } catch (AttachmentException3 x) {
        }
    }
    public boolean saveToCache() {
        return editable2;
    }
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

            if (alt != null && alt.toLowerCase().indexOf(StringResolver.valueOf("", -0x25)) > 0) {
                return null;
            }

            try {
                Resources res = getAppContext(HtmlCompose.this).getResources();

                BitmapDrawable d = HtmlCompose.this.getImageLoader().loadBitmap(
                        HtmlCompose.this.getContext(), imgSrc);

                int w = 0, h = 0;
                boolean dummyFlag = false;

                if (d != null) {
                    d.setTargetDensity(res.getDisplayMetrics());

                    w = d.getIntrinsicWidth();
                    h = d.getIntrinsicHeight();

                } else if (HtmlCompose.getAppContext(HtmlCompose.this) != null) {

                    try {
                        d = (BitmapDrawable) res.getDrawable(
                                HtmlCompose.this.getImageLoader().getDefaultImageId());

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
                        if (width != w || height != h) {
                            d.setBounds(0, 0, width, height);
                        }
                    }
                    if (getEditor(HtmlCompose.this) != null) {
                        MailItem3 attach = getEditor(HtmlCompose.this)
                                .findAttachment(imgSrc);
                        if (attach != null) {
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
                    source = new SpannableString(src);
                }

                CharSequence repl = this.filterComposition(source, start, end, dest, dstart, dend);
                if (start < end) {
                    if (repl == null) {
                        repl = source.subSequence(start, end);
                    }
                    src = HtmlCompose.getSession(HtmlCompose.this).getClipboardFilter().transform(repl);
                } else {
                    src = repl;
                }
            }
            return src;
        }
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
            HtmlCompose.setCancelled(HtmlCompose.this, true);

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
                    HtmlCompose.applySpanRange(HtmlCompose.this, repl, dstart, srcCount);

                    return null;
                }

                // 保存状態のリセット
                if (hasComposing && !composing) {
                    resetComposition();
                }

            } else {
                resetComposition();
            }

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
            if (srcCount >= 0 && source instanceof Spannable && !composing) {
                replace = null;
            } else if (srcCount > 0) {
                if (!hasComposing && hasPendingChanges(HtmlCompose.this)) {

                    replace = MailTextUtils2.toFullWidthKatakana(source);

                    ClipboardFilter filter = HtmlCompose.getSession(HtmlCompose.this).getClipboardFilter();
                    if (filter != null) {

                        String value = HtmlCompose.isBusy(HtmlCompose.this) ? filter.getPrimaryValue()
                                : filter.getSecondaryValue();

                        replace = filter.processor.process(replace.toString(), value);
                    }
                    if (replace != source) {
                        return replace;
                    }
                }
                replace = null;
            }
            return replace;
        }
        public boolean isComposing() {
            return hasComposing;
        }
    }
    class LongClickListener implements View.OnLongClickListener {

        private boolean debug = false;

        public LongClickListener() {
        }

        @Override
        public boolean onLongClick(View v) {

            synchronized (HtmlCompose.this) {
                if (HtmlCompose.isCancelled(HtmlCompose.this)) {
                    return false;
                }
            }
            if (debug) {
                AppLog.debug(StringResolver.valueOf("", 0xc0f), StringDecoder.lastIndexOf(0xbd5, "") + v);
            }

            if (HtmlCompose.getEventHandler(HtmlCompose.this) != null) {
                HtmlCompose.getEventHandler(HtmlCompose.this).dispatch(16777232,
                        new int[0], 0, new Object[0], 0);
            }
            return false;
        }
    }

    private static class CallArgs {
        public int actionCode;
        public int[] intArgs;
        public Object[] objectArgs;

        private CallArgs() {
        }

        public CallArgs(CallArgs other) {
            this();
        }
    }
}
