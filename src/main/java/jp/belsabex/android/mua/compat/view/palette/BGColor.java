package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Background-colour palette. Its layout, header and cell resource names all derive from the prefix
 * "jp_belsabex_android_mua_color_bg".
 */
public class BGColor extends Color {
    public BGColor(Context context) {
        super(context, "jp_belsabex_android_mua_color_bg");
    }
    
    @Override
    protected void onViewClick(PaletteView view, View v, CharSequence message) {
        // パレットを閉じる
        view.close();
        // The palette is closed before the base click handling runs.
        super.onViewClick(view, v, message);
    }
    
    @Override
    protected boolean onViewTouch(PaletteView paletteView, View v, MotionEvent evt, CharSequence message) {
        return super.onViewTouch(paletteView, v, evt, message);
    }
}
