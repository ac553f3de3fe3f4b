package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * MailEditOperateOrnamentCategoryViewPager.
 *
 */
public class MailEditOperateOrnamentCategoryViewPager extends ViewPager {
    /**
     * コンストラクタ.
     *
     * @param context このオブジェクトが動作するコンテキスト
     */
    public MailEditOperateOrnamentCategoryViewPager(Context context) {
        super(context);
    }

    /**
     * コンストラクタ.
     * <BR/><I>LayoutInflater</I>から呼び出された場合に<I>XML</I>の属性を解析して処理する.
     *
     * @param context このオブジェクトが動作するコンテキスト
     * @param attrs   <I>XML</I>要素で設定された属性集合
     */
    public MailEditOperateOrnamentCategoryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * レイアウト発生.
     * @param changed 変更
     * @param l Left
     * @param t Top
     * @param r Right
     * @param b Bottom
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This assumes that the adapter is an OrnamentCategoryAdapter and is already set before
        // the first layout.
        MailEditOperateOrnament.OrnamentCategoryAdapter adp =
                (MailEditOperateOrnament.OrnamentCategoryAdapter) getAdapter();
        // When there are no categories, every layout pass jumps to page 1 without animation.
        if (adp.getCategoryCount() == 0) {
            setCurrentItem(1, false);
        }
    }
}
