/*
 * Builds the editing palette for scroll effects with three choices: swing, scroll telop and
 * release. The constructor keeps only those of the three view IDs that exist as id resources in
 * the app package, in their fixed order, and logs an error for each one that is missing. Those
 * kept become the view names reported to the base class. Focus on one of them writes its matching
 * footer string into a TextView footer, and focus loss clears that footer. A click runs the base
 * handling, then moves on to a Message palette.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.belsabex.android.internal.mua.log.Log;

/**
 * スクロールエフェクト編集.
 */
public class EffectScroll extends LayoutState {

    /**
     * ログ出力用タグ名.
     */
    private static final String TAG = EffectScroll.class.getName();

    /**
     * 大振りビューのID.
     */
    public static final String SWING_VIEW_ID =
    		"jp_belsabex_android_mua_effect_scroll_swing_view";
    
    /**
     * スクロールテロップビューのID.
     */
    public static final String TELOP_VIEW_ID = 
    		"jp_belsabex_android_mua_effect_scroll_telop_view";

    /**
     * 離しビューのID.
     */
    public static final String RELEASE_VIEW_ID =
    		"jp_belsabex_android_mua_effect_scroll_release_view";
    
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
    		"jp_belsabex_android_mua_effect_scroll_swing_view_focus";
    
    /**
     * スクロールテロップビューにフォーカスが当たった時のフッタ表示文字列.
     */
    public static final String TELOP_VIEW_FOCUS =
    		"jp_belsabex_android_mua_effect_scroll_telop_view_focus";
    
    /**
     * 離しビューにフォーカスが当たった時のフッタ表示文字列.
     */
    public static final String RELEASE_VIEW_FOCUS =
    		"jp_belsabex_android_mua_effect_scroll_release_view_focus";

    /**
     * スクロールエフェクト編集のレイアウト名.
     */
    public static final String LAYOUT_NAME = "jp_belsabex_android_mua_effect_scroll";
    
    /**
     * スクロールエフェクト編集のヘッダー文字列ID.
     */
    public static final String EFFECT_SCROLL_VIEW_HEADER =
            "jp_belsabex_android_mua_effect_scroll_header";
    
    /**
     * 有効なビューIDのリスト.
     */
    private final String validViewIds[];

    /**
     * コンストラクタ.
     *
     * @param context アプリケーションの{@link Context}
     */
    public EffectScroll(Context context) {
        // The layout name and the header string key go to the base class before any view IDs are
        // checked.
        super(context, LAYOUT_NAME, EFFECT_SCROLL_VIEW_HEADER);
        
        ArrayList<String> ids = new ArrayList<String>();
        
        Resources r = context.getResources();
        
        // An ID is kept only if getIdentifier finds it as an id resource; a result of 0 means it
        // is absent. For example, if only the swing and release IDs exist, validViewIds becomes
        // {SWING, RELEASE}.
        for(String id : VIEW_IDS) {
            if(r.getIdentifier(id, "id",
                    context.getPackageName()) != 0) {
                ids.add(id);
            } else {
                Log.e(TAG, id + " not found.");
            }
        }
        
        // The order follows VIEW_IDS, and the array stays empty if no ID resolves.
        validViewIds = ids.toArray(new String[0]);
    }

    /**
     * Returns the text of the named string resource in the app package, or "" when it does not
     * exist. Passing 0 to getString would throw Resources.NotFoundException instead.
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
        // Without a TextView footer there is nothing to write to, so the change is ignored.
        if(footerView == null || !(footerView instanceof TextView)) {
            return;
        }
        TextView textView = (TextView)footerView;
        
        // A focused view whose name matches none of the three constants leaves the footer
        // unchanged. Any loss of focus clears the footer text.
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
        // Copies validViewIds into a new CharSequence array, so the stored array cannot be changed
        // through the result.
        CharSequence[] names = new CharSequence[validViewIds.length];
        System.arraycopy(validViewIds, 0, names, 0, validViewIds.length);
        return names;
    }

    @Override
    protected void onViewClick(PaletteView paletteView, View view,
            CharSequence viewName) {
        super.onViewClick(paletteView, view, viewName);
        // A false return means the switch by class did not take place. A new Message palette made
        // from the same context is then given to the palette view.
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
    public View getEffectScrollSwingView() {
        // The view is found by this class and the ID that getViewId resolves from the name. The
        // telop and release getters follow the same pattern.
        return getPaletteView().findViewById(EffectScroll.class,
                getViewId(SWING_VIEW_ID));
    }

    /**
     * スクロールテロップビューの {@link View} を返します.
     *
     * @return スクロールテロップビュー
     */
    public View getEffectScrollTelopView() {
        return getPaletteView().findViewById(EffectScroll.class,
                getViewId(TELOP_VIEW_ID));
    }
    
    /**
     * 離しビューの {@link View} を返します.
     *
     * @return 離しビュー
     */
    public View getEffectScrollReleaseView() {
        return getPaletteView().findViewById(EffectScroll.class,
                getViewId(RELEASE_VIEW_ID));
    }
}
