/*
 * Static helpers that look up colors and drawables for a skin through RecordEntry.ThemeColors by
 * string key and apply them to views, menu items, text views and action bars. Most methods skip a
 * null target or a null drawable and leave the view's current look in place. Only
 * setImageDrawable2, setBackgroundDrawable, loadColor and loadDrawable catch ThemeException; the
 * other methods let any exception from a lookup propagate to the caller. The shadow constants feed
 * setShadowLayer in the apply*TextStyle methods, and createStateDrawable and applyButtonBackground
 * build StateListDrawables whose entries are matched in the order they are added.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.ixvano.carriermail.ThemeResources.ThemeKeys;
import jp.co.ixvano.carriermail.activity.view.MenuItemImage;

/**
 * テーマ適用のヘルパークラス
 * Viewへのテーマ適用（スタイル）のユーティリティメソッドを提供する
 */
public class ThemeHelper {

    /** 影効果の値(タイトル用) */
    public static final float SHADOW_RADIUS_TITLE = 1.0f;
    /**
     * Title shadow: radius 1 with no horizontal shift and 2 pixels down, as passed to
     * setShadowLayer.
     */
    public static final float SHADOW_DX_TITLE = 0.0f;
    public static final float SHADOW_DY_TITLE = 2.0f;
    /** 影効果の値(補助用) */
    public static final float SHADOW_RADIUS_SUB = 1.0f;
    /**
     * Sub text uses the same radius and offset as the title.
     */
    public static final float SHADOW_DX_SUB = 0.0f;
    public static final float SHADOW_DY_SUB = 2.0f;
    /** 影効果の値(本文用) */
    public static final float SHADOW_RADIUS_BODY = 1.0f;
    /**
     * Body text uses a smaller downward offset of 1 pixel.
     */
    public static final float SHADOW_DX_BODY = 0.0f;
    public static final float SHADOW_DY_BODY = 1.0f;
    /** 影効果の値(キャプション用) */
    public static final float SHADOW_RADIUS_CAPTION = 2.0f;
    /**
     * Caption shadow has radius 2 and no offset, so it spreads evenly around the text.
     */
    public static final float SHADOW_DX_CAPTION = 0.0f;
    public static final float SHADOW_DY_CAPTION = 0.0f;

    /**
     * ボタン等の選択状態/通常状態に応じたDrawableの作成
     * @param state ボタン等の通常状態のDrawableキー
     * @param stateSelected ボタン等の選択状態のDrawableキー
     * @param skinResid 使用するスキンのリソースID
     * @return 状態対応Drawable
     */
    public static Drawable createStateDrawable(String state, String stateSelected, int skinResid) {
        // A StateListDrawable uses the first entry whose state set matches, so the order of
        // addState calls decides which drawable wins.
        StateListDrawable stateDrawable = new StateListDrawable();
        
        // Either key may give null; the entries for a missing drawable are simply not added.
        Drawable d = RecordEntry.ThemeColors.getDrawable(state, skinResid);
        Drawable dSel = RecordEntry.ThemeColors.getDrawable(stateSelected, skinResid);
        if (dSel != null) {
            // Checked and pressed shows the selected drawable.
            stateDrawable.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_pressed}, dSel);
        }
        if (d != null) {
            // Checked but not pressed falls through to the normal drawable, because the pressed
            // case was caught by the entry above.
            stateDrawable.addState(new int[] {android.R.attr.state_checked}, d);
        }
        if (dSel != null) {
            // Unchecked and pressed also shows the selected drawable.
            stateDrawable.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_pressed}, dSel);
        }
        if (d != null) {
            // Focused, unchecked and not pressed fetches the normal drawable again for this entry.
            stateDrawable.addState(new int[] {-android.R.attr.state_checked, 
                    android.R.attr.state_focused, -android.R.attr.state_pressed}, RecordEntry.ThemeColors.getDrawable(state, skinResid));
            stateDrawable.addState(new int[] {-android.R.attr.state_checked}, d);
            // The empty state set matches any state and acts as the fallback; if d is null there
            // is no fallback, so unpressed states show nothing.
            stateDrawable.addState(new int[] {}, d);
        }
        return stateDrawable;
    }

    /**
     * DrawableKeyを使用してImageViewにDrawableを適用する
     * ImageView以外の場合は何もしない
     * @param view 対象View
     * @param key DrawableKey
     * @param skinResId 使用するスキンのリソースID
     */
    public static void setImageDrawable2(View view, String key, int skinResId) {
        try {
            // A null view fails the instanceof test too, so both null and non-ImageView targets
            // are ignored.
            if (view instanceof ImageView) {
                Drawable dw = RecordEntry.ThemeColors.getDrawable(key, skinResId);
                if (dw != null) {
                    ((ImageView) view).setImageDrawable(dw);
                }
            }
        } catch (ThemeException e) {
            // 例外は無視する
        }
    }

    /**
     * DrawableKeyを使用してViewにBackgroundDrawableを適用する
     * @param view 対象View
     * @param key DrawableKey
     * @param skinResId 使用するスキンのリソースID
     */
    public static void setBackgroundDrawable(View view, String key, int skinResId) {
        try {
            // The lookup runs even when view is null; a ThemeException from it is swallowed below.
            Drawable dw = RecordEntry.ThemeColors.getDrawable(key, skinResId);
            if (view != null && dw != null) {
                view.setBackgroundDrawable(dw);
            }
        } catch (ThemeException e) {
            // 例外は無視する
        }
    }

    /**
     * ColorKeyを使用してViewにBackgroundColorを適用する
     * @param view 対象View
     * @param key ColorKey
     * @param skinResId 使用するスキンのリソースID
     */
    public static void setBackgroundColor(View view, String key, int skinResId) {
        if (view != null) {
            // Unlike setBackgroundDrawable, a ThemeException from the color lookup is not caught
            // here.
            view.setBackgroundColor(RecordEntry.ThemeColors.getColorValue(key, skinResId));
        }
    }

    /**
     * MenuのアイコンにDrawableを適用する
     * @param menu 対象メニュー
     * @param itemId Drawableセット対象のメニューID
     * @param key DrawbleKey
     * @param skinResId 使用するスキンのリソースID
     */
    public static void setMenuIcon(Menu menu, int itemId, String key, int skinResId) {
        // menu must not be null; an item id that is not in the menu is ignored.
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            Drawable d = RecordEntry.ThemeColors.getDrawable(key, skinResId);
            if (d != null) {
                item.setIcon(d);
            }
        }
    }

    /**
     * メニュー項目のActionViewにDrawableとタイトルを設定して返す
     * 設定したViewのタグにはメニュー項目のIDを設定する
     * @param menu 対象メニュー
     * @param menuItemId 対象項目のID
     * @param key DrawableKey
     * @param skinResId 使用するスキンのリソースID
     * @return 設定したViewのインスタンス。設定できない場合はnull
     */
    public static MenuItemImage createMenuItemImage(Menu menu, int menuItemId, String key, int skinResId) {
        MenuItem item = menu.findItem(menuItemId);
        if (item != null) {
            // The item's action view is cast to MenuItemImage, so it must be of that type.
            MenuItemImage v = (MenuItemImage)item.getActionView();
            Drawable d = RecordEntry.ThemeColors.getDrawable(key, skinResId);
            if (d != null) {
                v.setImageDrawable(d);
                v.setTitle(item.getTitle());
                // The tag holds the menu item id, so a click on the returned view can be mapped
                // back to its item.
                v.setTag(menuItemId);
                return v;
            }
        }
        // Null when the item is not found or the drawable key gives no drawable.
        return null;
    }

    /**
     * タイトルテキストにタイトル用のスタイルを適用する
     * @param view 対象のTextView
     * @param skinResId 使用するスキンのリソースID
     */
    public static void applyTitleTextStyle(TextView view, int skinResId) {
        if (view != null) {
            // Color lookups here are not guarded, so a ThemeException reaches the caller.
            view.setTextColor(RecordEntry.ThemeColors.getColorValue(ThemeKeys.TITLE_TEXT_COLOR, skinResId));
            view.setShadowLayer(SHADOW_RADIUS_TITLE, SHADOW_DX_TITLE, SHADOW_DY_TITLE, 
                    RecordEntry.ThemeColors.getColorValue(ThemeKeys.TITLE_SHADOW_COLOR, skinResId));
        }
    }

    /**
     * 本文テキストにテキスト用のスタイルを適用する
     * @param view 対象のTextView
     * @param skinResId 使用するスキンのリソースID
     */
    public static void applyBodyTextStyle(TextView view, int skinResId) {
        if (view != null) {
            view.setTextColor(RecordEntry.ThemeColors.getColorValue(ThemeKeys.BODY_TEXT_COLOR, skinResId));
            view.setShadowLayer(SHADOW_RADIUS_BODY, SHADOW_DX_BODY, SHADOW_DY_BODY, 
                    RecordEntry.ThemeColors.getColorValue(ThemeKeys.BODY_SHADOW_COLOR, skinResId));
        }
    }

    /**
     * 補助テキスト（日付等）テキストに補助用のスタイルを適用する
     * @param view 対象のTextView
     * @param skinResId 使用するスキンのリソースID
     */
    public static void applySubTextStyle(TextView view, int skinResId) {
        if (view != null) {
            view.setTextColor(RecordEntry.ThemeColors.getColorValue(ThemeKeys.SUB_TEXT_COLOR, skinResId));
            view.setShadowLayer(SHADOW_RADIUS_SUB, SHADOW_DX_SUB, SHADOW_DY_SUB, 
                    RecordEntry.ThemeColors.getColorValue(ThemeKeys.SUB_SHADOW_COLOR, skinResId));
        }
    }

    /**
     * キャプション用のテキストスタイルを適用する
     * @param view 対象のTextView
     * @param skinResId 使用するスキンのリソースID
     */
    public static void applyCaptionTextStyle(TextView view, int skinResId) {
        if (view != null) {
            view.setTextColor(RecordEntry.ThemeColors.getColorValue(ThemeKeys.CAPTION_TEXT_COLOR, skinResId));
            view.setShadowLayer(SHADOW_RADIUS_CAPTION, SHADOW_DX_CAPTION, 
                    SHADOW_DY_CAPTION, RecordEntry.ThemeColors.getColorValue(ThemeKeys.CAPTION_SHADOW_COLOR, skinResId));
        }
    }

    /**
     * ColorKeyを使用してTextViewに文字色を適用する
     * TextView以外の場合は何もしない
     * @param view 対象View
     * @param colorKey 色キー
     * @param skinResId 使用するスキンのリソースID
     */
    public static void setTextColor2(View view, String colorKey, int skinResId) {
        // Null and non-TextView views are ignored.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(RecordEntry.ThemeColors.getColorValue(colorKey, skinResId));
        }
    }

    /**
     * 押下状態/選択状態/通常状態に対応したボタンの背景を設定する
     * @param view 対象View
     * @param skinResId 使用するスキンのリソースID
     */
    public static void applyButtonBackground(View view, int skinResId) {
        if (view != null) {
            StateListDrawable stateDrawable = new StateListDrawable();
            PaintDrawable paint = null;
            
            // A separate PaintDrawable is built for each state entry; three states use
            // TOOLBAR_BUTTON_BG and only plain pressed uses TOOLBAR_BUTTON_PRESSED.
            paint = new PaintDrawable(RecordEntry.ThemeColors.getColorValue(ThemeKeys.TOOLBAR_BUTTON_BG, skinResId));
            paint.setShape(new RectShape());
            // Pressed and checked is listed before plain pressed, so a checked button keeps the
            // normal toolbar color while pressed.
            stateDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_checked }, paint);
            
            paint = new PaintDrawable(RecordEntry.ThemeColors.getColorValue(ThemeKeys.TOOLBAR_BUTTON_BG, skinResId));
            paint.setShape(new RectShape());
            stateDrawable.addState(new int[] { android.R.attr.state_selected }, paint);
            
            paint = new PaintDrawable(RecordEntry.ThemeColors.getColorValue(ThemeKeys.TOOLBAR_BUTTON_BG, skinResId));
            paint.setShape(new RectShape());
            stateDrawable.addState(new int[] { android.R.attr.state_checked }, paint);
            
            paint = new PaintDrawable(RecordEntry.ThemeColors.getColorValue(ThemeKeys.TOOLBAR_BUTTON_PRESSED, skinResId));
            paint.setShape(new RectShape());
            // Reached only when the view is neither selected nor checked.
            stateDrawable.addState(new int[] { android.R.attr.state_pressed }, paint);
            
            // 0x00000000 is fully transparent, so the button has no visible background in all
            // other states.
            paint = new PaintDrawable(0x00000000);
            paint.setShape(new RectShape());
            stateDrawable.addState(new int[] {  }, paint);
            
            view.setBackgroundDrawable(stateDrawable);
        }
    }

    /**
     * ツールバーに表示されるアイコンとタイトルにスキン適用を行う
     * @param container ツールバーのコンテナーView
     * @param skinResId 使用するスキンのリソースID
     */
    public static void applyToolbarIcons(View container, int skinResId) {
        if (container != null) {
            // A missing id gives null from findViewById, which setImageDrawable2 ignores.
            setImageDrawable2(container.findViewById(R.id.ic_bar_allselect), ThemeKeys.ALL_SELECT_ICON, skinResId);
            setImageDrawable2(container.findViewById(R.id.ic_bar_allrelease), ThemeKeys.ALL_RELEASE_ICON, skinResId);
            setImageDrawable2(container.findViewById(R.id.ic_bar_batch), ThemeKeys.BATCH_ICON, skinResId);
            // The cast requires the actionbarTitle view to be a TextView; a missing view is null
            // and is skipped by applyTitleTextStyle.
            applyTitleTextStyle((TextView) container.findViewById(R.id.actionbarTitle), skinResId);
        }
    }

    /**
     * ActionBarの背景にスキン適用する
     * @param actionBar 対象ActionBar
     * @param skinResId 使用するスキンのリソースID
     */
    public static void applyActionBarBackground(ActionBar actionBar, int skinResId) {
        if (actionBar != null) {
            // Both drawables are looked up first, and each is applied only if it exists.
            Drawable dwBg = RecordEntry.ThemeColors.getDrawable(ThemeKeys.ACTION_BAR_BG, skinResId);
            Drawable dwSplitBg = RecordEntry.ThemeColors.getDrawable(ThemeKeys.ACTION_BAR_SPLIT_BG, skinResId);
            if (dwBg != null) {
                actionBar.setBackgroundDrawable(dwBg);
            }
            if (dwSplitBg != null) {
                actionBar.setSplitBackgroundDrawable(dwSplitBg);
            }
        }
    }

    /**
     * 色キーに対応した色生成を行う
     * ThemeExceptionは無視する
     * @param key 色キー
     * @param skinResId 使用するスキンのリソースID
     * @return 色コード
     */
    public static int loadColor(String key, int skinResId) {
        // On ThemeException the result stays 0, which as an ARGB color is fully transparent.
        int color = 0;
        try {
            color = RecordEntry.ThemeColors.getColorValue(key, skinResId);
        } catch (ThemeException e) {
            // 例外は無視する
        }
        return color;
    }

    /**
     * Drawable生成を行う
     * ThemeExceptionは無視する
     * @param key Drawableキー
     * @param skinResId 使用するスキンのリソースID
     * @return Drawable
     */
    public static Drawable loadDrawable(String key, int skinResId) {
        Drawable d = null;
        try {
            d = RecordEntry.ThemeColors.getDrawable(key, skinResId);
        } catch (ThemeException e) {
            // 例外は無視する
        }
        // Null when the key has no drawable or the lookup threw, so callers must check for it.
        return d;
    }
}
