/*
 * Represents a horizontal rule as one run of rich mail text, backed by a HorizontalRuleSpan.
 * applyEdit puts the span on one character of the Editable and clearEdit removes it. setAttribute
 * and setAttributes mirror the run's color attributes into the span: key 3 becomes the paint
 * color, and key 7 becomes the custom color. The state is written to a Parcel in a fixed order. On
 * output the run writes an opening rule tag with an optional color, and it reports a small size
 * estimate that writeSegment caches in measuredSize.
 */
package jp.co.ixvano.carriermail;

import android.os.Parcel;
import android.text.Editable;
import android.text.Spannable;

import java.io.UnsupportedEncodingException;

public class HorizontalRuleTag extends TextRun {
    private static final String LOG_TAG = HorizontalRuleTag.class.getCanonicalName();

    /**
     * setStyle and reset replace this span. copyFrom and createSegment copy its fields one by one
     * instead of sharing it.
     */
    private HorizontalRuleSpan style = new HorizontalRuleSpan();

    private static final boolean DEBUG_ENABLED = false;

    private static final boolean DEBUG_HTML_OUT = DEBUG_ENABLED & false;

    private static final String HTML_OUT_PREFIX = "[HTMLOUT]: ";

    private static final boolean DEBUG_TAG_SIZE = DEBUG_ENABLED & false;

    private static final String HTML_TAG_SIZE_PREFIX = "[HTMLTAGSIZE]: ";

    private static final String HR_TAG_START = "<HR";

    private static final int SIZE_SMALL = 4;

    private static final int SIZE_MEDIUM = 8;

    private static final int SIZE_LARGE = 16;

    private static final int SIZE_XLARGE = 12;

    private static final int SIZE_HUGE = 14;

    private static final int SIZE_XXL = 13;

    public HorizontalRuleTag(int type) {
        super(type, 131);
        style.setColor(0xff000000);
        style.marker = -1;
        invalidateMeasure();
    }

    /**
     * Reads fields in the same order writeToParcel writes them: marker, custom-color flag, color,
     * widthPercent, height, then the paint color.
     */
    public HorizontalRuleTag(Parcel in) {
        super(in);
        this.style.marker = in.readInt();
        this.style.hasCustomColor = (in.readInt() == 1);
        this.style.color = in.readInt();
        this.style.widthPercent = in.readInt();
        this.style.height = in.readInt();
        this.style.setColor(in.readInt());
        invalidateMeasure();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeInt(this.style.marker);
        if (this.style.hasCustomColor) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        out.writeInt(this.style.color);
        out.writeInt(this.style.widthPercent);
        out.writeInt(this.style.height);
        out.writeInt(this.style.getColor());
    }

    /**
     * Swaps in a new span and rebuilds the attributes on this run, and on the next run when that
     * run is a zero-length type-1 run with a valid start. Each of these runs is cleared, then gets
     * key 3 set to the paint color. Key 7 is set only when a custom color is on.
     */
    public void setStyle(HorizontalRuleSpan style) {
        this.style = style;
        TextRun tags[] = new TextRun[2];
        tags[0] = this;
        TextRun n = getNext();
        if (n != null && n.start >= 0 && n.length == 0 && n.type == 1) {
            tags[1] = n;
        } else {
            tags[1] = null;
        }
        for (TextRun r : tags) {
            if (r != null) {
                if (r.hasAttributes()) {
                    r.getAttributes().clear();
                }

                r.setAttribute(3, style.getColor());
                if (style.hasCustomColor) {
                    r.setAttribute(7, style.color);
                }
            }
        }
    }

    /**
     * Locks this run and then the other one. Height is reset to the small default rather than
     * copied.
     */
    public synchronized void copyFrom(HorizontalRuleTag that) {
        synchronized (that) {
            style.color = that.style.color;
            this.length = that.length;
            this.style.hasCustomColor = that.style.hasCustomColor;
            this.style.marker = that.style.marker;
            this.copyAttributes(that.getAttributes());
            this.style.setColor(that.style.getColor());
            this.style.widthPercent = that.style.widthPercent;
            this.style.height = DimensionConfig.SIZE_BASED_SMALL;
        }
    }

    /**
     * Only the span's width and height change. Once an owner is set, updateBounds replaces this
     * width with the owner's max width.
     */
    public void setDimensions(int screenWidth, int screenHeight) {
        try {
            style.width = screenWidth;
            style.height = DimensionConfig.SIZE_BASED_SMALL;
        } catch (HrTagException ignored) {
        }
    }

    @Override
    public void clearEdit(Editable text) {
        // 登録されたスパンを削除。
        if (style != null) {
            // 一旦、スパンを削除
            text.removeSpan(style);
        }
        // Runs after the span is removed, so the run's own span bookkeeping is also undone.
        detachSpan(text);
    }

    @Override
    public synchronized boolean applyEdit(RichEditText view, Editable text) {
        try {
            int end = getEnd();

            if (null != style) {
                // owner を一旦設定
                style.setOwner(view.getStyleResolver());

                // Covers exactly the one character at start. EXCLUSIVE_EXCLUSIVE keeps text typed
                // at either edge outside the rule.
                text.setSpan(style, start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            attachSpan(text);

        } catch (Exception e) {
            // The failure is only logged, and the method still reports true.
            AppLog.error(LOG_TAG,
                    new StringBuilder(StringResolver.valueOf("OY^B\\/ctfg}{q7Tpt~<nn~.axc", 42))
                    .append(e.getMessage()).toString());
        }
        return true;
    }

    @Override
    public void applyTo(RichEditText view) {
        try {
            // Unlike applyEdit, an owner that is already set is kept here.
            if (style != null && style.getOwner() == null) {
                style.setOwner(view.getStyleResolver());
            }

            attachSpan(view.getText());
        } catch (HrTagException ignored) {
        }
    }

    @Override
    public void removeFrom(RichEditText view) {
    }

    @Override
    public String toString() {
        try {
            return describe(StringDecoder.lastIndexOf(4, "hlhb"));
        } catch (HrTagException ignored) {
            return null;
        }
    }

    @Override
    public boolean setAttribute(int tag, Object value) {
        boolean changed = super.setAttribute(tag, value);
        if (tag == 3) {
            int c = 0xFF000000;
            if (value != null) {
                c = ((Integer) value).intValue();
            }

            if (style.getColor() != c) {
                changed = true;
            }
            style.setColor(c);
        } else if (tag == 6) {
            // 無視
        } else if (tag == 7) {
            boolean superChanged = super.setAttribute(tag, value);
            changed = true;
            if (value != null && ((Integer) value).intValue() != 0) {
                if (!style.hasCustomColor || style.color != ((Integer) value).intValue()) {
                    style.hasCustomColor = true;
                    style.color = ((Integer) value).intValue();
                } else {
                    changed = superChanged;
                }
            } else if (style.hasCustomColor) {
                style.hasCustomColor = false;
            } else {
                changed = superChanged;
            }
        }
        if (changed) {
            invalidateMeasure();
        }
        return changed;
    }

    @Override
    public synchronized void setAttributes(MailTextStyle attrs) {
        super.setAttributes(attrs);

        boolean changed = false;
        Object tsp = attrs.get(3);
        if (tsp != null) {
            int color = 0xFF000000;
            if (tsp != null) {
                color = ((Integer) tsp).intValue();
            }
            if (style.getColor() != color) {
                changed = true;
            }

            style.setColor(((Integer) tsp).intValue());
        }

        if (changed) {
            invalidateMeasure();
        }
    }

    @Override
    public TextRun createSegment(int start, int mid) {
        try {
            HorizontalRuleTag res = (HorizontalRuleTag) super.createSegment(start, mid);

            res.style.color = this.style.color;
            res.style.marker = this.style.marker;
            res.style.hasCustomColor = this.style.hasCustomColor;
            res.style.widthPercent = this.style.widthPercent;
            res.style.setColor(this.style.getColor());
            res.style.height = DimensionConfig.SIZE_BASED_SMALL;
            res.length = this.length;
            res.invalidateMeasure();
            return res;
        } catch (HrTagException ignored) {
            return null;
        }
    }

    @Override
    public void adjustSize(int delta) {
    }

    @Override
    public void reset() {
        try {
            super.reset();
            style.hasCustomColor = false;
            style = new HorizontalRuleSpan();
        } catch (HrTagException ignored) {
        }
    }

    @Override
    public void writeBody(MailTextBuilder b, CharSequence current, MailSettings4 in,
            ClipboardFilter filter) {
        b.length();
        b.append(StringResolver.valueOf("9NU", 37));

        // The color attribute is written only for a non-black rule, as six hex digits from toHex6.
        if (style.getColor() != 0xff000000) {
            b.append(StringDecoder.lastIndexOf(50, "2p{yye%;9")).append(MailTextUtils2.toHex6(
                    style.getColor())).append("\"");
        }

        b.append(">");
    }

    @Override
    public void render(MailTextBuilder b, CharSequence current, MailSettings4 in,
            ClipboardFilter filter) {
        try {
            writeBody(b, current, in, filter);
        } catch (HrTagException ignored) {
        }
    }

    @Override
    public final boolean startsLine(CharSequence plug) {
        boolean res = false;
        try {
            if (length > 0) {
                res = true;
            }
        } catch (HrTagException ignored) {
        }
        return res;
    }

    @Override
    public final boolean endsLine(CharSequence plug) {
        boolean res = false;
        try {
            if (length > 0) {
                res = true;
            }
        } catch (HrTagException ignored) {
        }
        return res;
    }

    @Override
    public int writeContent(MailTextBuilder b, CharSequence current, MailSettings4 in,
            ClipboardFilter filter, String edgePlug, boolean preEmitted) {
        try {
            int contribution = 0;
            if (length > 0) {
                contribution += 4;
                if (style.getColor() != 0xFF000000) {
                    contribution += 16;
                }
            }
            return contribution;
        } catch (HrTagException ignored) {
            return 0;
        }
    }

    @Override
    public int writeSegment(MailTextBuilder b, CharSequence current, MailSettings4 in,
            ClipboardFilter filter, String edgePlug, boolean posticle, boolean preEmitted) {
        int res;
        if (isEmpty()) {
            res = 0;
        } else {
            if (measuredSize < 0) {
                measuredSize = writeContent(b, current, in, filter, null, posticle);
            }
            res = measuredSize;
        }
        return res;
    }

    /**
     * @return Returns the widthPercent.
     */
    public int getWidthPercent() {
        try {
            return style.widthPercent;
        } catch (HrTagException ignored) {
            return 0;
        }
    }

    /**
     * @return Returns the hasCustomColor.
     */
    public boolean hasCustomColor() {
        try {
            return style.hasCustomColor;
        } catch (HrTagException ignored) {
            return false;
        }
    }

    /**
     * @return Returns the color.
     */
    public Object getCustomColor() {
        try {
            return style.color;
        } catch (HrTagException ignored) {
            return null;
        }
    }

    @Override
    public int estimateTrailing() throws UnsupportedEncodingException {
        int contribution = 1;
        return contribution;
    }
}
