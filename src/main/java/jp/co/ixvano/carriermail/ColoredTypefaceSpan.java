/*
 * Text span that draws with a fixed typeface and colour but measures with the typeface only, so
 * layout width follows the typeface while the colour affects drawing alone.
 */
package jp.co.ixvano.carriermail;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class ColoredTypefaceSpan extends TypefaceSpan {
    
    private Typeface typeface;
    private int color;

    public ColoredTypefaceSpan(Typeface tfce, int col) {
        super(StringResolver.valueOf("vcuao", 1925));
        typeface = tfce;
        // OR with 0xff000000 forces full opacity, so 0x336699 becomes 0xff336699 and a colour
        // passed without alpha still draws visibly.
        color = 0xff000000 | col;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        try {
            ds.setTypeface(typeface);
            ds.setColor(color);
        } catch (WriteException e) { }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        try {
            paint.setTypeface(typeface);
        } catch (WriteException e) { }
    }
};
