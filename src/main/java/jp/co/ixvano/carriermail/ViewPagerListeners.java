package jp.co.ixvano.carriermail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * メール作成画面のカテゴリページの基底 ViewPager
 */
public class ViewPagerListeners extends ViewPager {

    public ViewPagerListeners(Context context) {
        super(context);
    }

    public ViewPagerListeners(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
