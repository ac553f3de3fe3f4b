/*
 * Draws a horizontal rule as a filled rectangle where the span sits in the text. The
 * ShapeDrawable's bounds tell layout how much room to reserve. Its width is the owner's
 * getMaxWidth scaled by widthPercent, and its height is the rule thickness plus top and bottom
 * padding. The line color lives in a private Paint, while color and hasCustomColor are kept only
 * as data. draw calls updateBounds first, so an owner must be set before the rule can follow the
 * view's width.
 */
package jp.co.ixvano.carriermail;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.style.DynamicDrawableSpan;

public class HorizontalRuleSpan extends DynamicDrawableSpan {
    /**
     * Unscaled width in pixels. It starts at 1 and is replaced by the owner's max width in
     * updateBounds.
     */
    public int width;

    public int height;

    public int topPadding;

    public int bottomPadding;

    public int marker;

    public int color;

    /**
     * setSize keeps this between 1 and 100. draw and updateBounds scale width by it.
     */
    public int widthPercent;

    public boolean hasCustomColor;

    /**
     * Only its bounds matter. DynamicDrawableSpan sizes the span from getDrawable, but draw paints
     * its own rectangle instead.
     */
    public ShapeDrawable shape;

    private Paint paint;

    private CacheStorage owner;

    private static final int MAX_SIZE = 10;

    public HorizontalRuleSpan() {
        super();
        width = 1;
        height = DimensionConfig.SIZE_BASED_SMALL;
        topPadding = DimensionConfig.SIZE_BASED_MEDIUM;
        bottomPadding = DimensionConfig.SIZE_BASED_LARGE;
        widthPercent = 100;
        shape = new ShapeDrawable();
        paint = new Paint();
        paint.setColor(0xff000000);
        shape.setBounds(0, 0, width, topPadding + height + bottomPadding);
        marker = -1;
    }

    /**
     * Copies the style fields but not the owner, so width stays 1 until setOwner and updateBounds
     * run.
     */
    public HorizontalRuleSpan(HorizontalRuleSpan origin) {
        super();
        width = 1;
        shape = new ShapeDrawable();
        marker = origin.marker;
        color = origin.color;
        hasCustomColor = origin.hasCustomColor;
        widthPercent = origin.widthPercent;
        this.height = origin.height;
        this.topPadding = origin.topPadding;
        this.bottomPadding = origin.bottomPadding;
        paint = new Paint();
        paint.setColor(origin.getColor());
        shape.setBounds(0, 0, width, topPadding + height + bottomPadding);
    }

    public void setColor(int color) {
        try {
            paint.setColor(color);
        } catch (HrSpanException ignored) {
        }
    }

    public int getColor() {
        int c = 0;
        try {
            c = paint.getColor();
        } catch (HrSpanException ignored) {
        }
        return c;
    }

    public void setOwner(CacheStorage owner) {
        try {
            this.owner = owner;
        } catch (HrSpanException ignored) {
        }
    }

    public CacheStorage getOwner() {
        return this.owner;
    }

    public void updateBounds() {
        if (owner != null) {
            width = owner.getMaxWidth();
            // With a max width of 600 and widthPercent 50, the bounds become 300 wide. Without an
            // owner the bounds are left as they were.
            shape.setBounds(0, 0, width * this.widthPercent / 100, topPadding + height
                    + bottomPadding);
        }
    }

    public void setColorFromString(String colorSpec) {
        int spec = MailTextUtils2.parseColor(colorSpec);
        if (spec != -1) {
            // parseColor returns -1 when the spec cannot be read. The OR forces full alpha, so
            // 0x336699 is stored as 0xFF336699.
            setColor(spec | 0xFF000000);
        }
    }

    /**
     * A trailing percent sign is stripped, so "50%" gives 50. Unparsable text keeps the previous
     * width, and the range check then turns values such as "150" or "0" into 100. A null or
     * unparsable height keeps the old height, and a non-positive height becomes the small default.
     */
    public void setSize(String widthSpec, String heightSpec) {
        if (widthSpec == null) {
            widthPercent = 100;
        } else {
            String val = widthSpec;
            if (widthSpec.endsWith("%")) {
                val = widthSpec.substring(0, widthSpec.length() - 1);
            }
            try {
                widthPercent = Integer.parseInt(val);
            } catch (NumberFormatException e) {
                // Ignore.
            }
            if (widthPercent <= 0 || 100 < widthPercent) {
                widthPercent = 100;
            }
        }

        try {
            height = Integer.parseInt(heightSpec);
        } catch (NumberFormatException e) {
            // Ignore.
        }
        if (height <= 0) {
            height = DimensionConfig.SIZE_BASED_SMALL;
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
            int y, int bottom, Paint paint) {
        try {
            updateBounds();
            // テキストの高さの中央に線を描く
            canvas.save();
            // Centers the rule on the text size. With a text size of 40 and a height of 4, the
            // rectangle starts 18 pixels below top.
            canvas.translate(x, top + (paint.getTextSize() - height) / 2);
            canvas.drawRect(0, 0, width * widthPercent / 100.0F, height, this.paint);
            canvas.restore();
        } catch (HrSpanException ignored) {
        }
    }

    @Override
    public Drawable getDrawable() {
        return shape;
    }
}
