/*
 * A Button that holds a color index and two background drawable ids, and switches its background
 * between those ids on request. Three static tables each hold 24 resource ids in the same numbered
 * order, so one index from 0 to 23 can pick a color, a normal background and a selected
 * background. Callers store values through the setters and then call applyBackground or
 * applySelectedBackground, because the background on screen changes only when one of those runs.
 * getColor maps the stored index to a color resource id, not to a resolved ARGB value.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import jp.co.ixvano.carriermail.ColorException;
import jp.co.ixvano.carriermail.R;

/**
 * メールエディット画面の色選択ボタン.
 */
public class MailEditColorButton extends Button {
    /** カラーリソース. */
    public static final int[] COLOR_RESOURCES = {
            R.color.or_color1,
            R.color.or_color2,
            R.color.or_color3,
            R.color.or_color4,
            R.color.or_color5,
            R.color.or_color6,
            R.color.or_color7,
            R.color.or_color8,
            R.color.or_color9,
            R.color.or_color10,
            R.color.or_color11,
            R.color.or_color12,
            R.color.or_color13,
            R.color.or_color14,
            R.color.or_color15,
            R.color.or_color16,
            R.color.or_color17,
            R.color.or_color18,
            R.color.or_color19,
            R.color.or_color20,
            R.color.or_color21,
            R.color.or_color22,
            R.color.or_color23,
            R.color.or_color24 };

    /** 色ボタン背景リソース. */
    public static final int[] BUTTON_BG_RESOURCES = {
            R.drawable.shape_btn_bg_color_01,
            R.drawable.shape_btn_bg_color_02,
            R.drawable.shape_btn_bg_color_03,
            R.drawable.shape_btn_bg_color_04,
            R.drawable.shape_btn_bg_color_05,
            R.drawable.shape_btn_bg_color_06,
            R.drawable.shape_btn_bg_color_07,
            R.drawable.shape_btn_bg_color_08,
            R.drawable.shape_btn_bg_color_09,
            R.drawable.shape_btn_bg_color_10,
            R.drawable.shape_btn_bg_color_11,
            R.drawable.shape_btn_bg_color_12,
            R.drawable.shape_btn_bg_color_13,
            R.drawable.shape_btn_bg_color_14,
            R.drawable.shape_btn_bg_color_15,
            R.drawable.shape_btn_bg_color_16,
            R.drawable.shape_btn_bg_color_17,
            R.drawable.shape_btn_bg_color_18,
            R.drawable.shape_btn_bg_color_19,
            R.drawable.shape_btn_bg_color_20,
            R.drawable.shape_btn_bg_color_21,
            R.drawable.shape_btn_bg_color_22,
            R.drawable.shape_btn_bg_color_23,
            R.drawable.shape_btn_bg_color_24 };

    /** 色ボタン選択状態背景リソース. */
    public static final int[] BUTTON_BG_SELECTED_RESOURCES = {
            R.drawable.shape_btn_bg_color_01_selected,
            R.drawable.shape_btn_bg_color_02_selected,
            R.drawable.shape_btn_bg_color_03_selected,
            R.drawable.shape_btn_bg_color_04_selected,
            R.drawable.shape_btn_bg_color_05_selected,
            R.drawable.shape_btn_bg_color_06_selected,
            R.drawable.shape_btn_bg_color_07_selected,
            R.drawable.shape_btn_bg_color_08_selected,
            R.drawable.shape_btn_bg_color_09_selected,
            R.drawable.shape_btn_bg_color_10_selected,
            R.drawable.shape_btn_bg_color_11_selected,
            R.drawable.shape_btn_bg_color_12_selected,
            R.drawable.shape_btn_bg_color_13_selected,
            R.drawable.shape_btn_bg_color_14_selected,
            R.drawable.shape_btn_bg_color_15_selected,
            R.drawable.shape_btn_bg_color_16_selected,
            R.drawable.shape_btn_bg_color_17_selected,
            R.drawable.shape_btn_bg_color_18_selected,
            R.drawable.shape_btn_bg_color_19_selected,
            R.drawable.shape_btn_bg_color_20_selected,
            R.drawable.shape_btn_bg_color_21_selected,
            R.drawable.shape_btn_bg_color_22_selected,
            R.drawable.shape_btn_bg_color_23_selected,
            R.drawable.shape_btn_bg_color_24_selected };

    /** 色インデックス. */
    private int colorIndex;

    /** 色ボタン背景リソース. */
    private int backgroundResource;

    /** 色ボタン選択状態背景リソース. */
    private int selectedBackgroundResource;

    /**
     * コンストラクタ.
     * <BR/><I>LayoutInflater</I>から呼び出された場合に<I>XML</I>の属性を解析して処理する.
     *
     * @param context このオブジェクトが動作するコンテキスト.
     * @param attrs   <I>XML</I>要素で設定された属性集合.
     */
    public MailEditColorButton(Context context, AttributeSet attrs) {
        // Only the XML-inflation constructor is declared. The index and both background ids start
        // at 0 until a setter runs.
        super(context, attrs);
    }

    /**
     * 色インデックスを設定する.
     * @param colorIndex 色インデックス.
     */
    public void setColorIndex(int colorIndex) {
        try {
            // Stores the index only. The background is not touched, and the value is not
            // range-checked until getColor indexes the table with it.
            this.colorIndex = colorIndex;
        } catch (ColorException e) {
        }
    }

    /**
     * カラーを取得する.
     * @return カラー.
     */
    public int getColor() {
        // Returns a color resource id, which callers must resolve through Resources before using
        // it as a color value.
        int color = 0;
        try {
            // The index must be within 0 to 23. If setColorIndex was never called, the default 0
            // gives the first entry, or_color1.
            color = COLOR_RESOURCES[colorIndex];
        } catch (ColorException e) {
        }
        return color;
    }

    /**
     * 背景リソースを設定する.
     * @param backgroundResource 背景リソース.
     */
    public void setBackgroundResourceId(int backgroundResource) {
        try {
            // Only records the id. The view's background stays unchanged until applyBackground
            // reads this field.
            this.backgroundResource = backgroundResource;
        } catch (ColorException e) {
        }
    }

    /**
     * 背景リソースを取得する.
     * @return 背景リソース.
     */
    public int getBackgroundResourceId() {
        return backgroundResource;
    }

    /**
     * 選択状態背景リソースを設定する.
     * @param selectedBackgroundResource 選択状態背景リソース.
     */
    public void setSelectedBackgroundResource(int selectedBackgroundResource) {
        try {
            // Kept separate from the normal id, so the caller can toggle between the two ids with
            // the apply methods without passing them again.
            this.selectedBackgroundResource = selectedBackgroundResource;
        } catch (ColorException e) {
        }
    }

    /**
     * 選択状態背景リソースを取得する.
     * @return 選択状態背景リソース.
     */
    public int getSelectedBackgroundResource() {
        return selectedBackgroundResource;
    }

    /**
     * 背景リソースを適用する.
     */
    public void applyBackground() {
        try {
            // Goes to super directly. If no id was set, the stored 0 is passed, and
            // View.setBackgroundResource treats 0 as removing the background.
            super.setBackgroundResource(backgroundResource);
        } catch (ColorException e) {
        }
    }

    /**
     * 選択状態背景リソースを適用する.
     */
    public void applySelectedBackground() {
        try {
            // Same as applyBackground but with the selected id. Calling the two methods in turn
            // flips the button between its normal and selected looks.
            super.setBackgroundResource(selectedBackgroundResource);
        } catch (ColorException e) {
        }
    }

}
