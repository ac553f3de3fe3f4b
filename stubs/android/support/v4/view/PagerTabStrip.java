/*
 * Stand-in for the old support library's PagerTabStrip: the only served plain jar of the
 * support library (com.google.android:support-v4:r7) has ViewPager and PagerTitleStrip but not
 * this class. It is the title strip of the jar, laid out the same way, with the page titles
 * clickable to move the pager to the previous or next page.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PagerTabStrip extends PagerTitleStrip {
    public PagerTabStrip(Context context) {
        this(context, null);
    }

    public PagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_UP || !(getParent() instanceof ViewPager)) {
            return true;
        }
        ViewPager pager = (ViewPager) getParent();
        int current = pager.getCurrentItem();
        if (ev.getX() < getWidth() / 3f) {
            pager.setCurrentItem(current - 1);
        } else if (ev.getX() > getWidth() * 2 / 3f) {
            pager.setCurrentItem(current + 1);
        }
        return true;
    }
}
