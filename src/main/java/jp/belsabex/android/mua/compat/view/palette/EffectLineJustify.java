/*
 * Builds the editing palette for horizontally centred line telops with left, centre and right
 * alignment choices. At construction it checks which of the three alignment view IDs exist as id
 * resources in the app package, and keeps only those, in their fixed order, as the view names it
 * reports to the base class. When one of these views gains focus, the matching string resource is
 * shown in the footer if the footer is a TextView, and the footer is cleared when focus is lost. A
 * click runs the base handling and then moves the palette view on to a Message palette.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import jp.belsabex.android.internal.mua.log.Log;

/**
 * セリフテロップ(横中央揃え)編集.
 */
public class EffectLineJustify extends LayoutState{

    /**
     * ログ出力用タグ名.
     */
    private static final String TAG = EffectLineJustify.class.getName();

    /**
     * 左揃えビューのID.
     */
    public static final String LEFT_VIEW_ID = "jp_belsabex_android_mua_effect_line_justify_left_view";
    
    /**
     * 中央揃えビューのID.
     */
    public static final String CENTER_VIEW_ID = "jp_belsabex_android_mua_effect_line_justify_center_view";

    /**
     * 右揃えビューのID.
     */
    public static final String RIGHT_VIEW_ID = "jp_belsabex_android_mua_effect_line_justify_right_view";
    
    /**
     * 使用可能なビューのID.
     */
    private static final String VIEW_IDS[] = {
        LEFT_VIEW_ID, CENTER_VIEW_ID, RIGHT_VIEW_ID
    };
    
    /**
     * 左揃えビューにフォーカスが当たった時のフッタ表示文字列.
     */
    public static final String LEFT_VIEW_FOCUS =
        "jp_belsabex_android_mua_effect_line_justify_left_view_focus";
    
    /**
     * 中央揃えビューにフォーカスが当たった時のフッタ表示文字列.
     */
    public static final String CENTER_VIEW_FOCUS =
        "jp_belsabex_android_mua_effect_line_justify_center_view_focus";
    
    /**
     * 右揃えビューにフォーカスが当たった時のフッタ表示文字列.
     */
    public static final String RIGHT_VIEW_FOCUS =
        "jp_belsabex_android_mua_effect_line_justify_right_view_focus";

    /**
     * セリフテロップ(横中央揃え)編集のレイアウト名.
     */
    public static final String LAYOUT_NAME = "jp_belsabex_android_mua_effect_line_justify";
    
    /**
     * セリフテロップ(横中央揃え)編集のヘッダ.
     */
    public static final String EFFECT_LINE_JUSTIFY_VIEW_HEADER =
            "jp_belsabex_android_mua_effect_line_justify_header";
    
    /**
     * 有効なビューIDのリスト.
     */
    private final String validViewIds[];

    /**
     * コンストラクタ.
     *
     * @param context アプリケーションの{@link Context}
     */
    public EffectLineJustify(Context context) {
        // The base class takes the layout name and the header key. The ID filtering below uses
        // only the context passed to this constructor.
        super(context, LAYOUT_NAME, EFFECT_LINE_JUSTIFY_VIEW_HEADER);
        
        ArrayList<String> ids = new ArrayList<String>();
        
        Resources r = context.getResources();
        
        // getIdentifier returns 0 when no id resource of that name exists in this package, so only
        // defined IDs are kept. For example, if the right view's ID is absent, validViewIds
        // becomes {LEFT, CENTER} and an error is logged for the right one.
        for(String id : VIEW_IDS) {
            if(r.getIdentifier(id, "id",
                    context.getPackageName()) != 0) {
                ids.add(id);
            } else {
                Log.e(TAG, id + " not found.");
            }
        }
        
        // This array is fixed once here and follows the order of VIEW_IDS. It is empty if none of
        // the three IDs resolve.
        validViewIds = ids.toArray(new String[0]);
    }

    /**
     * Resolves a string resource by name in the app package and returns its text. A missing name
     * yields "" rather than calling getString with 0, which would throw
     * Resources.NotFoundException.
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
        // Footer text can only be set on a TextView, so a missing footer or any other view type
        // makes the focus change a no-op.
        if(footerView == null || !(footerView instanceof TextView)) {
            return;
        }
        TextView textView = (TextView)footerView;
        
        // On focus gain, only the three known names set the footer text; any other name leaves the
        // previous text in place. On focus loss the footer is cleared, whichever view lost focus.
        if(hasFocus) {
            if(LEFT_VIEW_ID.equals(viewName)) {
                textView.setText(lookupStringResource(LEFT_VIEW_FOCUS));
            } else if(CENTER_VIEW_ID.equals(viewName)) {
                textView.setText(lookupStringResource(CENTER_VIEW_FOCUS));
            } else if(RIGHT_VIEW_ID.equals(viewName)) {
                textView.setText(lookupStringResource(RIGHT_VIEW_FOCUS));
            }
        } else {
            textView.setText("");
        }
    }
    
    @Override
    protected CharSequence[] getViewNames() {
        // Each call returns a new array, so callers cannot change validViewIds. The order of names
        // matches it.
        CharSequence[] names = new CharSequence[validViewIds.length];
        System.arraycopy(validViewIds, 0, names, 0, validViewIds.length);
        return names;
    }

    @Override
    protected void onViewClick(PaletteView paletteView, View view,
            CharSequence viewName) {
        super.onViewClick(paletteView, view, viewName);
        // If switching to the Message palette by class returns false, a new Message is built from
        // the same context and passed in instead.
        if(!paletteView.changePalette(Message.class)) {
            paletteView.changePalette(new Message(getContext()));
        }
    }
    
    /*
     * Element
     */

    /**
     * 左揃えビューの {@link View} を返します.
     *
     * @return 左揃えビュー
     */
    public View getEffectLineJustifyLeftView() {
        // Fetches the view through the palette view by this class and the ID resolved from the
        // name constant. The centre and right getters work the same way.
        return getPaletteView().findViewById(EffectLineJustify.class,
                getViewId(LEFT_VIEW_ID));
    }

    /**
     * 中央揃えビューの {@link View} を返します.
     *
     * @return 中央揃えビュー
     */
    public View getEffectLineJustifyCenterView() {
        return getPaletteView().findViewById(EffectLineJustify.class,
                getViewId(CENTER_VIEW_ID));
    }

    /**
     * 右揃えビューの {@link View} を返します.
     *
     * @return 右揃えビュー
     */
    public View getEffectLineJustifyRightView() {
        return getPaletteView().findViewById(EffectLineJustify.class,
                getViewId(RIGHT_VIEW_ID));
    }
}
