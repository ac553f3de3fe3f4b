/*
 * Shows the effect menu palette with three option views. It keeps the options whose ids exist,
 * writes a hint string into the footer while an option has focus, and on click switches to the
 * blink, scroll or line-justify palette. Hint strings are looked up by name as string resources,
 * so a missing string gives empty text rather than an error. Each switch first calls changePalette
 * with the target class; only when that returns false does it build a new instance and pass that.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.belsabex.android.internal.mua.log.Log;

public class Effect extends LayoutState {
    public static final String LAYOUT_NAME = "jp_belsabex_android_mua_effect";
    
    public static final String EFFECT_VIEW_HEADER = "jp_belsabex_android_mua_effect_header";
    
    public static final String BLINK_VIEW_ID = "jp_belsabex_android_mua_effect_blink_view";
    public static final String SCROLL_VIEW_ID = "jp_belsabex_android_mua_effect_scroll_view";
    public static final String LINE_JUSTIFY_VIEW_ID = "jp_belsabex_android_mua_effect_line_justify_view";
    
    /**
     * These are string resource names, not id names; getString resolves them as the footer hints
     * for the matching option.
     */
    public static final String BLINK_VIEW_FOCUS = "jp_belsabex_android_mua_effect_blink_view_focus";
    public static final String SCROLL_VIEW_FOCUS = "jp_belsabex_android_mua_effect_scroll_view_focus";
    public static final String LINE_JUSTIFY_VIEW_FOCUS = "jp_belsabex_android_mua_effect_line_justify_view_focus";
    
    private static final String[] viewIds = new String[] {
        BLINK_VIEW_ID,
        SCROLL_VIEW_ID,
        LINE_JUSTIFY_VIEW_ID,
    };
    
    private final static String TAG = Effect.class.getName();
    
    private final String[] validIds;
    
    public Effect(Context context) {
        super(context, LAYOUT_NAME, EFFECT_VIEW_HEADER);

        List<String> list = new ArrayList<String>();
        
        // XMLに定義されているのものだけをvalidIdsとして保持する
        Resources resources = context.getResources();
        // Names that fail the id lookup are logged and left out, so getViewNames may list fewer
        // than three.
        for (String id : viewIds) {
            if (resources.getIdentifier(id, "id", context.getPackageName()) != 0) {
                list.add(id);
            } else {
                Log.e(TAG, id + " not found.");
            }
        }
        
        validIds = list.toArray(new String[0]);
    }

    @Override
    protected CharSequence[] getViewNames() {
        CharSequence[] ret = new CharSequence[validIds.length];
        System.arraycopy(validIds, 0, ret, 0, validIds.length);
        return ret;
    }

    @Override
    protected void onViewFocusChange(PaletteView view, View v,
            boolean hasFocus, CharSequence idName) {
        // The hint appears only if the footer exists and is a TextView; otherwise focus changes
        // have no visible effect.
        View footerView = getFooterView();
        
        if ((footerView != null) && (footerView instanceof TextView)) {
            TextView textView = (TextView) footerView;
            // On focus gain with a name not in the three options, the footer keeps its previous
            // text.
            if (hasFocus) {
                if (BLINK_VIEW_ID.equals(idName)) {
                    textView.setText(getString(BLINK_VIEW_FOCUS));
                } else if (SCROLL_VIEW_ID.equals(idName)) {
                    textView.setText(getString(SCROLL_VIEW_FOCUS));
                } else if (LINE_JUSTIFY_VIEW_ID.equals(idName)) {
                    textView.setText(getString(LINE_JUSTIFY_VIEW_FOCUS));
                }
            } else {
                // Losing focus always clears the footer, whichever view lost it.
                textView.setText("");
            }
        }
    }
    
    /**
     * Resolves idName as a "string" resource in the app's package. It returns "" when no such
     * entry exists, so a missing hint blanks the footer instead of throwing.
     */
    private CharSequence getString(CharSequence idName) {
        Resources resources = getContext().getResources();
        int id = resources.getIdentifier(String.valueOf(idName), "string", getContext().getPackageName());
        String str;
        if (id == 0) {
            str = "";
        } else {
            str = resources.getString(id);
        }
        
        return str;
    }

    @Override
    protected void onViewClick(PaletteView view, View v, CharSequence idName) {
        // The base handling runs before the palette switch.
        super.onViewClick(view, v, idName);
        
        if (BLINK_VIEW_ID.equals(idName)) {
            // 点滅
            if (!view.changePalette(EffectBlink.class)) {
                view.changePalette(new EffectBlink(getContext()));
            }
        } else if (SCROLL_VIEW_ID.equals(idName)) {
            // 自動スクロール
            if (!view.changePalette(EffectScroll.class)) {
                view.changePalette(new EffectScroll(getContext()));
            }
        } else if (LINE_JUSTIFY_VIEW_ID.equals(idName)) {
            // 行揃え
            if (!view.changePalette(EffectLineJustify.class)) {
                view.changePalette(new EffectLineJustify(getContext()));
            }
        }
    }

    /**
     * The three getters resolve the id through getViewId and look it up keyed by Effect.class.
     */
    public View getEffectBlinkView() {
        return getPaletteView().findViewById(Effect.class,
                getViewId(BLINK_VIEW_ID));
    }
    
    public View getEffectScrollView() {
        return getPaletteView().findViewById(Effect.class,
                getViewId(SCROLL_VIEW_ID));
    }
    
    public View getEffectLineJustifyView() {
        return getPaletteView().findViewById(Effect.class,
                getViewId(LINE_JUSTIFY_VIEW_ID));
    }
}
