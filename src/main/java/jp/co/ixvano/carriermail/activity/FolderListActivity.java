package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import jp.co.ixvano.carriermail.ConnectionMonitor;
import jp.co.ixvano.carriermail.DeviceInfo2;
import jp.co.ixvano.carriermail.R;

/**
 * The folder list, the screen the welcome screens open on a phone. Its folder tabs (FolderTabFragment) stay out of
 * the build (README: they need PagerTabStrip, which no served jar holds, and folder pages the tree does not hold), so
 * it is an empty screen. Its viewer type follows the layout setting as the welcome screen's does (layout 1: viewer 1,
 * else 2). {@link #selectTab} turns the shown screen's pager, if it holds one, to a tab.
 */
public class FolderListActivity extends Activity implements ConnectionMonitor.ViewerTypeProvider {

    private static FolderListActivity shown;

    @Override
    public void onResume() {
        super.onResume();
        shown = this;
    }

    @Override
    public void onPause() {
        if (shown == this) {
            shown = null;
        }
        super.onPause();
    }

    @Override
    public int getContainViewerType() {
        return new DeviceInfo2().getLayoutType() == 1 ? 1 : 2;
    }

    /** Turns the folder tabs of the screen in front to the tab at index. */
    public static void selectTab(int index) {
        FolderListActivity activity = shown;
        View pager = activity != null ? activity.findViewById(R.id.view_pager) : null;
        if (pager instanceof ViewPager) {
            ((ViewPager) pager).setCurrentItem(index);
        }
    }
}
