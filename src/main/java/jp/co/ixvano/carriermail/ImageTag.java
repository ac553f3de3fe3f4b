/*
 * Represents an inline picture in rich mail text, holding an ImageHolder and the
 * DynamicDrawableSpan that shows it. Load callbacks and setters only change imageInfo and raise
 * the released and dirty flags. Later, applyTo removes the old span and hands off to applyEdit
 * when dirty is set and the view is not updating. applyEdit starts loading and builds the new span
 * from a loaded image, a pending movie or a fallback. The run also writes a picture tag with a
 * label, estimates its output size, and keeps listener registration on the holder in step when it
 * is copied, resized or reset.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.graphics.Movie;
import android.os.Parcel;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

public class ImageTag extends TextRun implements CacheStorage.ImageListener {
    private static final String LOG_TAG = ImageTag.class.getCanonicalName();

    // ロードの状態
    private volatile boolean released = false;

    // 読み込まれたイメージかGIFアニメーション
    private ImageHolder imageInfo = null;

    // アニメーション/画像表示に使う場合のスパン
    public DynamicDrawableSpan span = null;

    // スパンの再作成が必要
    boolean dirty = false;

    /**
     * First choice for the label, and setAltText may also copy it into the holder's path.
     */
    private String altText = null;

    public ImageTag(int type) {
        super(type, 2);
        invalidateMeasure();
    }

    /**
     * A flag of 1 means a holder follows, matching writeToParcel. The span is rebuilt later by
     * applyEdit.
     */
    public ImageTag(CacheStorage cache, Parcel in) {
        super(in);
        released = false;
        if (in.readInt() == 1) {
            imageInfo = new ImageHolder(cache, in);
        } else {
            imageInfo = null;
        }
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        try {
            super.writeToParcel(out, flags);

            if (imageInfo != null) {
                out.writeInt(1);
                this.imageInfo.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        } catch (ImageTagException ignored) {
        }
    }

    @Override
    public void onLoadStarted() {
    }

    /** A picture that could not be loaded shows as released: the fallback span stands in for it. */
    @Override
    public void onLoadFailed(ImageHolder info) {
        onImageReleased(info);
    }

    @Override
    public void onLoaded(ImageHolder info) {
        try {
            if (info != null) {
                this.imageInfo = info;
                this.released = false;
            } else {
                this.released = true;
            }
            this.dirty = true;
        } catch (ImageTagException ignored) {
        }
    }

    public void onImageReleased(ImageHolder info) {
        // A null holder keeps the previous one.
        if (info != null) {
            this.imageInfo = info;
        }
        this.released = true;
        this.dirty = true;
    }

    /**
     * Stops the animation or marks the bitmap as selected. It then forces the next applyTo to
     * replace the span with a fallback. It does nothing when no span exists yet.
     */
    public void pickTextReversed() {
        if (span != null) {
            // GIFアニメーションを停止する
            if (span instanceof AnimatedMovieSpan) {
                ((AnimatedMovieSpan) span).setMovie((Movie) null);
            }
            else if (span instanceof BitmapImageSpan) {
                ((BitmapImageSpan) span).selected = true;
            }
            this.released = true;
            this.dirty = true;
        }
    }

    public void updateImageInfo(ImageHolder info) {
        synchronized (this) {
            this.imageInfo = info;
            this.dirty = true;
            this.released = false;
        }
    }

    public void setImageWithSpan(ImageHolder info, DynamicDrawableSpan span) {
        synchronized (this) {
            this.imageInfo = info;
            // The span only needs rebuilding when the holder could not take its image from the
            // given span.
            this.dirty = !this.imageInfo.loadFromSpan(span);
            this.released = false;
        }
    }

    public ImageHolder sameAttributesAsPrevious() {
        synchronized (this) {
            return this.imageInfo;
        }
    }

    @Override
    public synchronized void clearEdit(Editable text) {
        // 登録されたスパンを削除。
        if (span != null) {
            text.removeSpan(span);
        }
        detachSpan(text);
    }

    @Override
    public boolean applyEdit(RichEditText view, Editable text) {
        Context context = view.getContext();
        CacheStorage cache = view.getStyleResolver();
        Editable e = view.getText();
        synchronized (this) {
            boolean changed = false;
            // ロード開始
            if (!released && imageInfo != null) {
                if (!imageInfo.isLoaded() && !imageInfo.isPending()) {
                    imageInfo = cache.load(context, imageInfo, this);
                }
            }
            if (!released && span == null) {
                // 新しくスパン作成
                if (imageInfo != null && imageInfo.isLoaded()) {
                    span = imageInfo.createSpan();
                    changed = true;
                }
            }
            if (!released && span == null) {
                if (imageInfo != null && imageInfo.isPending() && cache.movieLoader != null) {
                    span = cache.movieLoader.createSpanFor(imageInfo);
                    changed = true;
                }
            }
            if (span == null && cache.fallbackLoader != null) {
                if (imageInfo != null) {
                    span = cache.fallbackLoader.createFallbackSpan(imageInfo);
                } else {
                    span = cache.fallbackLoader.createEmptySpan();
                }
                changed = true;
            }
            try {
                // The span is skipped for a negative start, an empty run or no span, but
                // attachSpan still runs.
                if (!(start < 0 || length <= 0 || null == span)) {
                    int end = getEnd();
                    if (changed) {
                        e.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                attachSpan(e);
            } catch (Exception ex) {
                AppLog.error(LOG_TAG,
                        new StringBuilder(StringDecoder.lastIndexOf(4, "AWTHZ)ynxygaw1[~urs7ki{u<'>"))
                        .append(ex.getMessage()).toString());
            }
        }
        return true;
    }

    @Override
    public synchronized void applyTo(RichEditText view) {
        Editable e = view.getText();
        // The flag is cleared before rebuilding. The span is nulled so that applyEdit creates a
        // new one instead of reusing the removed one.
        if (dirty && !view.isUpdating()) {
            dirty = false;
            // 登録されたスパンを削除。
            clearEdit(e);

            // 一時的にnullを設定。
            span = null;
            spanDirty = true;
            // applyEdit に処理を任せる
            applyEdit(view, e);
            view.flushEdits();
        }
        if (span != null && span instanceof AnimatedMovieSpan) {
            // A delay of -1 means there is no next frame. Otherwise dispatchTextChange schedules
            // the next redraw after that delay.
            long delay = -1;
            // The frame delay comes from the holder for a loaded image that is not an
            // AnimatedImage. Otherwise it comes from the movieLoader.
            if (imageInfo != null && imageInfo.isLoaded() && !(span instanceof AnimatedImage)) {
                delay = imageInfo.getDelay((AnimatedMovieSpan) span);
            } else if (view.getStyleResolver().movieLoader != null) {
                delay = view.getStyleResolver().movieLoader.delayOf((AnimatedMovieSpan) span);
            }
            if (delay != -1) {
                view.dispatchTextChange(delay);
            }
        }
        attachSpan(e);

    }

    @Override
    public void removeFrom(RichEditText view) {
    }

    @Override
    public String toString() {
        try {
            return describe(StringResolver.valueOf(") !;92==", 0xffffffcc));
        } catch (ImageTagException ignored) {
            return null;
        }
    }

    @Override
    public TextRun createSegment(int start, int mid) {
        try {
            return copyTag(start, mid, false);
        } catch (ImageTagException ignored) {
            return null;
        }
    }

    /**
     * The copy registers as a listener on the same holder and always has length 1. updateImageInfo
     * marks it dirty, so it builds its own span on its first applyTo. A span is made up front only
     * when stripped is true and this run already has one.
     */
    public TextRun copyTag(int start, int mid, boolean stripped) {
        synchronized (this) {
            ImageTag interm = (ImageTag) super.createSegment(start, mid);
            imageInfo.addListener(interm);
            if (stripped && span != null) {
                interm.span = this.imageInfo.createSpan();
            }
            interm.updateImageInfo(this.imageInfo);
            interm.length = 1;
            interm.invalidateMeasure();
            return interm;
        }
    }

    @Override
    public void adjustSize(int delta) {
        synchronized (this) {
            if (this.imageInfo != null) {
                this.imageInfo.removeListener(this);
            }
            this.imageInfo = null;
        }
    }

    @Override
    public void reset() {
        // The superclass reset runs outside the lock. The holder and span are then cleared under
        // it.
        super.reset();

        synchronized (this) {
            // 読み込まれたイメージの解除
            if (this.imageInfo != null) {
                this.imageInfo.removeListener(this);
            }
            this.imageInfo = null;
            // スパン破棄
            span = null;
        }
    }

    @Override
    public void writeBody(MailTextBuilder b, CharSequence current, MailSettings4 in,
            ClipboardFilter filter) {

        synchronized (this) {
            // A released picture writes nothing. With a holder the label comes from
            // measureSelectedTail, and otherwise it comes from toString.
            if (!released) {
                b.length();

                b.append(StringDecoder.lastIndexOf(6, ":NEN"));

                if (imageInfo != null) {
                    b.append(new StringBuilder(StringDecoder.lastIndexOf(156, "<nl|=#aj`?"))
                    .append(measureSelectedTail()).append("\"").toString());
                }
                else {
                    b.append(new StringBuilder(StringDecoder.lastIndexOf(247, "w95.f~"))
                    .append(toString()).append("\"").toString());
                }

                b.append(">");
            }
        }
    }

    @Override
    public int writeContent(MailTextBuilder b, CharSequence current, MailSettings4 in,
            ClipboardFilter filter, String edgePlug, boolean preEmitted) {
        int contribution = 0;

        try {
            // Estimates 56 when a holder exists. Otherwise it is 12 plus the length of toString,
            // so a 10-character description gives 22. Released or empty runs give 0.
            if (!released && !isEmpty() && length > 0) {
                if (imageInfo != null) {
                    contribution += 56;
                } else {
                    contribution += 12 + toString().length();
                }
            }
        } catch (ImageTagException ignored) {
        }
        return contribution;
    }

    /**
     * The first match wins, in this order: alt text, then the tagged span's label, the animated
     * image's title, the movie span's text, and finally an ImageSpan's source. It returns null
     * when nothing matches.
     */
    public String measureSelectedTail() {
        String label = null;

        try {
            if (altText != null && altText.length() > 0) {
                label = altText;
            } else if (span instanceof TaggedImageSpan) {
                label = ((TaggedImageSpan) span).getLabel();
            } else if (span instanceof AnimatedImage) {
                label = ((AnimatedImage) span).getTitle();
            } else if (span instanceof AnimatedMovieSpan) {
                label = ((AnimatedMovieSpan) span).getText();
            } else if (span instanceof ImageSpan) {
                label = ((ImageSpan) span).getSource();
            }
        } catch (ImageTagException ignored) {
        }

        return label;
    }

    public void setAltText(String altText) {
        this.altText = altText;
        synchronized (this) {
            if (this.imageInfo != null) {
                // Only a holder with a path and a resourceId of -1 gets its path replaced by the
                // alt text.
                if (this.imageInfo.path != null && this.imageInfo.resourceId == -1) {
                    // パステキストにする
                    this.imageInfo.path = this.altText;
                }
            }
        }
    }

    public void markDirty() {
        try {
            dirty = true;
        } catch (ImageTagException ignored) {
        }
    }

    /**
     * Reapplies the holder's bounds to the span and marks the run dirty, so the next applyTo
     * rebuilds the span.
     */
    public void refresh() {
        if (imageInfo != null && span != null) {
            imageInfo.applyBounds(span);
            dirty = true;
        }
    }

    public boolean isReleased() {
        return released;
    }

    private static final int TAG_PADDING = 12;

    @Override
    public synchronized boolean setAttribute(int tag, Object value) {
        boolean changed = false;
        try {
            // ORDER_INDICES に含まれる属性は設定しない
            for (int k : DimensionConfig.ORDER_INDICES) {
                if (tag == k) {
                    return changed;
                }
            }
            return super.setAttribute(tag, value);
        } catch (ImageTagException ignored) {
        }
        return changed;
    }

    @Override
    public synchronized void setAttributes(MailTextStyle attrs) {
        super.setAttributes(attrs);
        // Attribute 2 is always cleared after a bulk set, so it never survives on a picture.
        // copyAttributes does the same.
        if (getAttribute(2) != null) {
            super.setAttribute(2, null);
        }
    }

    @Override
    public void copyAttributes(MailTextStyle attrs) {
        super.copyAttributes(attrs);
        if (getAttribute(2) != null) {
            super.setAttribute(2, null);
        }
    }

    private static final boolean DEBUG_ENABLED = false;

    private static final boolean DEBUG_HTML_OUT = DEBUG_ENABLED & false;

    private static final String HTML_OUT_PREFIX = "[HTMLOUT]: ";

    private static final boolean DEBUG_TAG_SIZE = DEBUG_ENABLED & false;

    private static final String HTML_TAG_SIZE_PREFIX = "[HTMLTAGSIZE]: ";

    private static final boolean DEBUG_IMG = DEBUG_ENABLED & false;

    private static final String IMG_TAG_START = "<IMG";
}
