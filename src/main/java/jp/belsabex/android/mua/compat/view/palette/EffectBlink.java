/*
 * Shows the blink-effect palette with a set view and a release view. While either has focus, its
 * hint string goes into the footer; a click on any view goes straight to the message palette. Only
 * views whose ids exist are listed, and missing ones are logged.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.belsabex.android.internal.mua.log.Log;

public class EffectBlink extends LayoutState {
    public static final String LAYOUT_NAME = "jp_belsabex_android_mua_effect_blink";
    
    public static final String EFFECT_BLINK_VIEW_HEADER = "jp_belsabex_android_mua_effect_blink_header";
    
    public static final String SETTING_VIEW_ID = "jp_belsabex_android_mua_effect_blink_setting_view";
    public static final String RELEASE_VIEW_ID = "jp_belsabex_android_mua_effect_blink_release_view";
    
    /**
     * String resource names for the footer hints, resolved by getString, not view ids.
     */
    public static final String SETTING_VIEW_FOCUS = "jp_belsabex_android_mua_effect_blink_setting_view_focus";
    public static final String RELEASE_VIEW_FOCUS = "jp_belsabex_android_mua_effect_blink_release_view_focus";
    
    private static final String[] viewIds = new String[] {
        SETTING_VIEW_ID,
        RELEASE_VIEW_ID,
    };
    
    private final static String TAG = EffectBlink.class.getName();
    
    private final String[] validIds;
    
    public EffectBlink(Context context) {
        super(context, LAYOUT_NAME, EFFECT_BLINK_VIEW_HEADER);

        List<String> list = new ArrayList<String>();
        
        // XMLに定義されているのものだけをvalidIdsとして保持する
        Resources resources = context.getResources();
        // Each missing id is logged and dropped, so validIds holds zero, one or two names.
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
        // Footer text changes only when the footer exists and is a TextView.
        View footerView = getFooterView();
        
        if ((footerView != null) && (footerView instanceof TextView)) {
            TextView textView = (TextView) footerView;
            // Gaining focus on a name other than the two known views leaves the footer text as it
            // was.
            if (hasFocus) {
                if (SETTING_VIEW_ID.equals(idName)) {
                    textView.setText(getString(SETTING_VIEW_FOCUS));
                } else if (RELEASE_VIEW_ID.equals(idName)) {
                    textView.setText(getString(RELEASE_VIEW_FOCUS));
                }
            } else {
                // Any loss of focus clears the footer.
                textView.setText("");
            }
        }
    }
    
    /**
     * A hint name with no "string" resource gives "", so the footer shows nothing rather than
     * failing.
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
        // The base handling runs first; this method does not check idName, so every view click
        // leads to the switch.
        super.onViewClick(view, v, idName);
        
        // 設定するにしてもリリースするにしても、すぐにメッセージパレットに移行
        if (!view.changePalette(Message.class)) {
            view.changePalette(new Message(getContext()));
        }
    }

    /**
     * Both getters look up the view keyed by EffectBlink.class, with the id resolved through
     * getViewId.
     */
    public View getEffectBlinkSetView() {
        return getPaletteView().findViewById(EffectBlink.class,
                getViewId(SETTING_VIEW_ID));
    }
    
    public View getEffectBlinkReleaseView() {
        return getPaletteView().findViewById(EffectBlink.class,
                getViewId(RELEASE_VIEW_ID));
    }
}
