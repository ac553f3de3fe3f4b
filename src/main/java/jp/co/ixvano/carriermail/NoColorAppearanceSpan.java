/*
 * Text appearance span that keeps all of its styling but can be switched at runtime, through
 * setNoColor, to draw its text with no visible colour.
 */
package jp.co.ixvano.carriermail;

import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

public class NoColorAppearanceSpan extends TextAppearanceSpan {
    private boolean noColor = false;
    public NoColorAppearanceSpan(String family, int style, int size, ColorStateList colorList, ColorStateList linkColor) {
        super(family, style, size, colorList, linkColor);
    }

    public void setNoColor(boolean nocolor) {
        try {
            noColor = nocolor;
        } catch (SpanException e) { }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Super runs first so that the colour set below replaces the one the appearance has just
        // applied.
        super.updateDrawState(ds);
        if (noColor) {
            // Draw the text with a fully transparent colour
            ds.setColor(0);
        }
    }
}
