/*
 * Draws a solid colour swatch set from the XML "color" attribute, inside a 3-pixel frame that
 * turns blue while the view has focus and light grey otherwise. The constructor fixes the fill
 * colour once; onDraw recomputes both rectangles from the current size and padding, and
 * onFocusChanged forces a redraw so the frame colour follows focus.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {
    /**
     * The static paints are shared by every ColorView and never changed after setup.
     */
    private final static Paint highlightPaint = new Paint();
    
    static {
        highlightPaint.setColor(Color.BLUE);
    }
    
    private final static Paint borderPaint;
    
    static {
        borderPaint = new Paint();
        borderPaint.setColor(Color.LTGRAY);
    }
    
    /**
     * 色が設定されたところで塗る単一色Paintオブジェクト
     */
    private final Paint fillPaint = new Paint();
    
    /**
     * 描画されるColorView上の矩形
     */
    private final Rect innerRect;
    private final Rect outerRect;
    
    /**
     * color属性範囲が#から始まる必要あり
     */
    public ColorView(Context context, AttributeSet attrs) {
        // A null attrs would throw on the next line, so this view is meant to be inflated from
        // XML.
        super(context, attrs);
        
        // 描画する色
        int color;
        // Read with a null namespace, so the attribute is looked up without any namespace.
        String strColor = attrs.getAttributeValue(null, "color");
        // For example, "#FF8000" becomes "0x00FF8000", which decodes to 0x00FF8000; OR-ing in
        // 0xFF000000 gives 0xFFFF8000. Any alpha digits written in the value are overridden by the
        // OR as well.
        if (strColor != null && strColor.matches("#[a-fA-F0-9]+")) {
            // HEX表記はRGBであるため、AをつけてARGBにする:透明度を無視するため
            color = Long.decode(strColor.replace("#", "0x00")).intValue();
            // だが、透明度を無視するようにするために、|Color.BLACKすることで、0x00を無効化する
            color = color | Color.BLACK;
        } else {
            // A missing or non-hex value gives opaque black.
            color = Color.BLACK;
        }
        fillPaint.setColor(color);
        
        // 矩形初期化
        innerRect = new Rect();
        outerRect = new Rect();
        
        // Focusを受け取るようにしておく
        setFocusable(true);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // 矩形範囲の更新
        final int iLeft = getPaddingLeft();
        final int iTop = getPaddingTop();
        // The right and bottom edges are measured inward from the current width and height, so a
        // resize is picked up on the next draw.
        final int iRight = getWidth() - getPaddingRight();
        final int iBottom = getHeight() - getPaddingBottom();
        
        // Inset by 3 on each side, which leaves a 3-pixel frame. A view smaller than 6 pixels plus
        // padding gives an inverted rectangle.
        innerRect.set(
                iLeft + 3,
                iTop + 3,
                iRight - 3,
                iBottom - 3);
        outerRect.set(
                iLeft,
                iTop,
                iRight,
                iBottom);
        
        // 枠の描画
        if (this.hasFocus()) {
            // The frame rectangle is drawn first; the fill drawn over it afterwards leaves only
            // the 3-pixel edge showing.
            canvas.drawRect(outerRect, highlightPaint);
        } else {
            canvas.drawRect(outerRect, borderPaint);
        }
        
        // 領域の塗りつぶし
        canvas.drawRect(innerRect, fillPaint);
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        // 再描画
        invalidate();
        
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
    
    /**
     * Always opaque: both constructor branches set alpha to 0xFF.
     */
    public int getColor() {
        return fillPaint.getColor();
    }
}
