/*
 * Builds the editing palette for swing effects with three choices: swing, text and release. The
 * constructor keeps only those of the three view IDs that resolve as id resources in the app
 * package, in their fixed order, and logs each missing one at verbose level. Those kept become the
 * view names reported to the base class. Focus on a kept view shows its footer string when the
 * footer is a TextView; losing focus clears it. A click moves on to a Message palette, and on a
 * palette change in portrait the swing view is asked for focus first.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.belsabex.android.internal.mua.log.Log;

/**
 * スイングエフェクト編集.
 */
public class EffectSwing extends LayoutState {

    /**
     * ログ出力用タグ名.
     */
    private static final String TAG = EffectSwing.class.getName();

    /**
     * 大振りビューのID.
     */
    public static final String SWING_VIEW_ID =
    		"jp_belsabex_android_mua_effect_swing_swing_view";
    
    /**
     * 文字ビューのID.
     */
    public static final String TELOP_VIEW_ID = 
    		"jp_belsabex_android_mua_effect_swing_telop_view";

    /**
     * 離しビューのID.
     */
    public static final String RELEASE_VIEW_ID =
    		"jp_belsabex_android_mua_effect_swing_release_view";
    
    /**
     * 使用可能なビューのID.
     */
    private static final String VIEW_IDS[] = {
    	SWING_VIEW_ID, TELOP_VIEW_ID, RELEASE_VIEW_ID
    };
    
    /**
     * 大振りビューにフォーカスが当たった時のフッタ表示文字列.
     */
    public static final String SWING_VIEW_FOCUS =
    		"jp_belsabex_android_mua_effect_swing_swing_view_focus";
    
    /**
     * 文字ビューにフォーカスが当たった時のフッタ表示文字列.
     */
    public static final String TELOP_VIEW_FOCUS =
    		"jp_belsabex_android_mua_effect_swing_telop_view_focus";
    
    /**
     * 離しビューにフォーカスが当たった時のフッタ表示文字列.
     */
    public static final String RELEASE_VIEW_FOCUS =
    		"jp_belsabex_android_mua_effect_swing_release_view_focus";

    /**
     * スイングエフェクト編集のレイアウト名.
     */
    public static final String LAYOUT_NAME = "jp_belsabex_android_mua_effect_swing";
    
    /**
     * 有効なビューIDのリスト.
     */
    private final String validViewIds[];

    /**
     * コンストラクタ.
     *
     * @param context アプリケーションの{@link Context}
     */
    public EffectSwing(Context context) {
        // Unlike the other effect palettes, only the layout name is passed to the base class here,
        // with no header key.
        super(context, LAYOUT_NAME);
        
        ArrayList<String> ids = new ArrayList<String>();
        
        Resources r = context.getResources();
        
        // getIdentifier returns 0 for a name with no id resource, so such IDs are dropped. For
        // example, if the text view's ID is missing, validViewIds becomes {SWING, RELEASE}.
        for(String id : VIEW_IDS) {
            if(r.getIdentifier(id, "id",
                    context.getPackageName()) != 0) {
                ids.add(id);
            } else {
                Log.v(TAG, id + " not found.");
            }
        }
        
        // Keeps the order of VIEW_IDS; the array is empty when no ID resolves.
        validViewIds = ids.toArray(new String[0]);
    }

    /**
     * Looks up the named string resource in the app package and returns "" if it is absent, which
     * avoids the Resources.NotFoundException that getString(0) would throw.
     */
    private CharSequence lookupStringResource(CharSequence name) {
        Resources r = getContext().getResources();

        int id = r.getIdentifier(String.valueOf(name), "string",
                getContext().getPackageName());
        if(id == 0) {
            return "";
        }

        return r.getString(id);
    }

    @Override
    protected void onViewFocusChange(PaletteView paletteView, View view,
            boolean hasFocus, CharSequence viewName) {
        // フォーカス状態によってフッタを操作.
        View footerView = getFooterView();
        // The footer text can be set only on a TextView; otherwise the focus change does nothing.
        if(footerView == null || !(footerView instanceof TextView)) {
            return;
        }
        TextView textView = (TextView)footerView;
        
        // Gaining focus on a name other than the three constants leaves the footer unchanged,
        // while losing focus always clears it.
        if(hasFocus) {
            if(SWING_VIEW_ID.equals(viewName)) {
                textView.setText(lookupStringResource(SWING_VIEW_FOCUS));
            } else if(TELOP_VIEW_ID.equals(viewName)) {
                textView.setText(lookupStringResource(TELOP_VIEW_FOCUS));
            } else if(RELEASE_VIEW_ID.equals(viewName)) {
            	textView.setText(lookupStringResource(RELEASE_VIEW_FOCUS));
            }
        } else {
            textView.setText("");
        }
    }

    @Override
    protected CharSequence[] getViewNames() {
        // Returns a new copy of validViewIds on each call, in the same order.
        CharSequence[] names = new CharSequence[validViewIds.length];
        System.arraycopy(validViewIds, 0, names, 0, validViewIds.length);
        return names;
    }

    @Override
    protected void onViewClick(PaletteView paletteView, View view,
            CharSequence viewName) {
        super.onViewClick(paletteView, view, viewName);
        // If switching by class returns false, a new Message palette built from this context is
        // passed instead.
        if(!paletteView.changePalette(Message.class)) {
            paletteView.changePalette(new Message(getContext()));
        }
    }

    /*
     * Element
     */

    /**
     * 大振りビューの {@link View} を返します.
     *
     * @return 大振りビュー
     */
    public View getEffectSwingSwingView() {
        // Fetched through the palette view using this class and the ID resolved from the name. The
        // text and release getters do the same.
        return getPaletteView().findViewById(EffectSwing.class,
                getViewId(SWING_VIEW_ID));
    }

    /**
     * 文字ビューの {@link View} を返します.
     *
     * @return 文字ビュー
     */
    public View getEffectSwingTelopView() {
        return getPaletteView().findViewById(EffectSwing.class,
                getViewId(TELOP_VIEW_ID));
    }
    
    /**
     * 離しビューの {@link View} を返します.
     *
     * @return 離しビュー
     */
    public View getEffectSwingReleaseView() {
        return getPaletteView().findViewById(EffectSwing.class,
                getViewId(RELEASE_VIEW_ID));
    }

    /**
     * In portrait, focus is requested on the swing view before the base class handles the change.
     * The view may be null if the palette view cannot find it, and then the request is skipped.
     */
    @Override
    public void onChangePalette(PaletteState beforePalette, boolean isPortrate) {
        View v = getEffectSwingSwingView();
        if(isPortrate && v != null) {
            v.requestFocusFromTouch();
        }
        super.onChangePalette(beforePalette, isPortrate);
    }
}
