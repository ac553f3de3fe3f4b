package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import jp.co.ixvano.carriermail.DeviceInfo2;
import jp.co.ixvano.carriermail.FolderTabFragment;
import jp.co.ixvano.carriermail.R;

/**
 * The folder list, the screen the welcome screens open on a phone: it shows the folder tabs
 * ({@link FolderTabFragment}). Its viewer type follows the layout setting as the welcome screen's does (layout 1:
 * viewer 1, else 2). {@link #selectTab} turns the shown screen's pager to a tab.
 */
public class FolderListActivity extends Activity implements DeviceInfo2.ViewerTypeProvider {

    private static FolderListActivity shown;

    private Fragment tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            tabs = new FolderTabFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, tabs).commit();
        } else {
            tabs = getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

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
        View view = activity != null && activity.tabs != null ? activity.tabs.getView() : null;
        if (view != null) {
            ((ViewPager) view.findViewById(R.id.view_pager)).setCurrentItem(index);
        }
    }
}
