package jp.co.ixvano.carriermail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The deco-mail editor's text field: an EditText that keeps the composer's settings, the background of the mail and
 * a redraw thread that redraws it as often as its animated runs (GIF frames, blinking text) ask.
 */
public class RichEditText extends EditText {
    public MailSettings4 config;
    /** Set while the editor rebuilds its text; HtmlCompose reads it. */
    public boolean busy;
    private ImageBackgroundDrawable backgroundDrawable;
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
        return backgroundDrawable;
    }

    public void setBackgroundDrawable(ImageBackgroundDrawable drawable) {
        backgroundDrawable = drawable;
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
}
