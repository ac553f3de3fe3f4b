/*
 * Hosts a ViewPager of folder pages under a themed PagerTabStrip. onCreateView builds a
 * FolderPagerAdapter, and page-change events and FolderListCallback calls are passed on to that
 * adapter. The adapter exists only from onCreateView until onDestroyView; calls outside that
 * window do nothing or return null or DEFAULT. onAttach must run before onCreateView, because the
 * owning activity supplies the theme mode and is handed to the adapter. Each lifecycle method logs
 * and calls super, and drops any CallGuardException.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.activity.FolderListActivity;
import jp.co.ixvano.carriermail.activity.FolderListFragment;
import jp.co.ixvano.carriermail.activity.view.ControllableViewPager;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * The Fragment implementation for FolderListActivity.
 */
public class FolderTabFragment extends Fragment implements FolderListCallback {

    /** Empty String of Unicode. */
    public static final String EMPTY_STRING = "";

    /**
     * Looked up once, in the static initializer below, and shared by every instance.
     */
    private static final DcmPrettyLog log;

    private static final boolean DEBUG = false;

    /**
     * Set in onCreateView and set to null in onDestroyView, so each method that forwards to it
     * checks for null first.
     */
    private FolderPagerAdapter adapter;
    /**
     * Not cleared in onDestroyView, so it can still point at a pager from a view that has been
     * destroyed.
     */
    private ControllableViewPager viewPager = null;
    /**
     * Assigned in onAttach with a cast, so the fragment needs a FolderListActivity as its host.
     */
    private FolderListActivity activity;
    /**
     * Kept after styling so onSyncRequested and onFolderRemoved can reach the strip without
     * searching the view again.
     */
    private PagerTabStrip tabStrip;

    /**
     * Sends all three pager events on to whichever adapter is current; once onDestroyView clears
     * the adapter, the events are dropped.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            if (adapter != null) {
                adapter.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset,
                final int positionOffsetPixels) {
            if (adapter != null) {
                adapter.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            if (adapter != null) {
                adapter.onPageScrollStateChanged(state);
            }
        }
    };

    static {
        // Stays null if LogProvider throws CallGuardException, and the final field is then
        // assigned null.
        DcmPrettyLog logger = null;
        try {
            logger = (DcmPrettyLog) LogProvider.getLogger(a1k.valueOf("",
                    495));
        } catch (CallGuardException e) {
        }
        log = logger;
    }

    /**
     * Keeps the owning activity.
     */
    @Override
    public void onAttach(final Activity activity) {
        try {
            log.printMethodLifeCycle(ip.lastIndexOf(37, ""));
            super.onAttach(activity);
            // Stored after super.onAttach; a host of any other activity type makes this cast throw
            // ClassCastException, which the catch below does not handle.
            FolderTabFragment.this.activity = (FolderListActivity)activity;
        } catch (CallGuardException e) {
        }
    }

    /**
     * Do nothing.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        try {
            log.printMethodLifeCycle(a1k.valueOf("", 118));
            super.onCreate(savedInstanceState);
        } catch (CallGuardException e) {
        }
    }

    /**
     * Do nothing.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (CallGuardException e) {
        }
     }

    /**
     * Invoke mainView.findViewById and init viewPager.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View mainView;
        try {
            log.printMethodLifeCycle(a1k.valueOf("", 212));
            // attachToRoot is false because the fragment framework attaches the returned view to
            // the container itself.
            mainView = inflater.inflate(
                    R.layout.folder_list_activity_frame, container, false);

            final PagerTabStrip strip = (PagerTabStrip)mainView.findViewById(R.id.strip);
            // Tab titles are 14sp; a complex unit is passed so the size scales with the user's
            // font setting.
            strip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            // The viewer type from the activity selects the theme color; the same color is used
            // for both the title text and the tab indicator.
            final int uiMode = activity.getContainViewerType();
            final int color = ThemeHelper.loadColor(ThemeResources.ThemeColors.TAB_STRIP_COLOR, uiMode);
            strip.setTextColor(color);
            // Titles are spaced 50 pixels apart, and non-selected titles are drawn at 80 percent
            // opacity.
            strip.setTextSpacing(50);
            strip.setNonPrimaryAlpha(0.8f);
            strip.setDrawFullUnderline(true);
            strip.setTabIndicatorColor(color);
            strip.setBackgroundResource(R.drawable.bg_main_title_multidevice);
            tabStrip = strip;

            viewPager = (ControllableViewPager)mainView.findViewById(R.id.view_pager);
            // The adapter is built with the activity's fragment manager, not a child manager, and
            // is installed before the listener so that page events find it.
            adapter = createAdapter();
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(pageChangeListener);

            updatePager(true);
        } catch (CallGuardException e) {
            // Returning null leaves the fragment with no view if any step above throws
            // CallGuardException.
            mainView = null;
        }
        return mainView;
    }

    /**
     * Do nothing.
     */
    @Override
    public void onResume() {
        try {
            log.printMethodLifeCycle(a1k.valueOf("", 1333));
            super.onResume();
        } catch (CallGuardException e) {
        }
    }

    /**
     * Do nothing.
     */
    @Override
    public void onPause() {
        try {
            log.printMethodLifeCycle(ip.lastIndexOf(65, ""));
            super.onPause();
        } catch (CallGuardException e) {
        }
    }

    /**
     * Do nothing.
     */
    @Override
    public void onStop() {
        try {
            log.printMethodLifeCycle(ip.lastIndexOf(8, ""));
            super.onStop();
        } catch (CallGuardException e) {
        }
    }

    /**
     * Clear the resources.
     */
    @Override
    public void onDestroyView() {
        try {
            log.printMethodLifeCycle(ip.lastIndexOf(176, ""));
            super.onDestroyView();
            // From here on, every FolderListCallback method that goes through the adapter does
            // nothing or returns its null or DEFAULT fallback.
            adapter = null;
        } catch (CallGuardException e) {
        }
    }

    /**
     * Do nothing.
     */
    @Override
    public void onDetach() {
        try {
            log.printMethodLifeCycle(a1k.valueOf("", 81));
            super.onDetach();
        } catch (CallGuardException e) {
        }
    }

    /**
     * Do nothing.
     */
    @Override
    public void onDestroy() {
        try {
            log.printMethodLifeCycle(a1k.valueOf("", 3));
            super.onDestroy();
        } catch (CallGuardException e) {
        }
    }

    /**
     * Turns swiping between pages on or off; if the fragment has no view, it only logs a warning.
     */
    public void updatePager(final boolean enabled) {
        try {
            if (getView() == null) {
                log.warn(a1k.valueOf("", 5));
                return;
            }
            viewPager.setSwipeEnabled(enabled);
        } catch (CallGuardException e) {
        }
    }

    /**
     * Returns null if the adapter constructor throws CallGuardException.
     */
    private final FolderPagerAdapter createAdapter() {
        FolderPagerAdapter pagerAdapter = null;
        try {
            pagerAdapter = new FolderPagerAdapter(getFragmentManager(), activity);
        } catch (CallGuardException e) {
        }
        return pagerAdapter;
    }

    /**
     * Reads the field directly, so it returns null before onCreateView and after onDestroyView.
     */
    public static FolderPagerAdapter getAdapter(FolderTabFragment frag) {
        return frag.adapter;
    }
    
    @Override
    public ArrayList<String> getSelectedFolderNames() {
        // With no adapter this returns null, while the two selection getters below return DEFAULT
        // instead.
        return adapter != null ? adapter.getSelectedFolderNames() : null;
    }

    @Override
    public void onEditModeChanged(boolean mode) {
        if(adapter != null) {
            adapter.onEditModeChanged(mode);
        }
    }

    @Override
    public FolderListFragment.FolderSelection getSelectedFolder() {
        return adapter != null ? adapter.getSelectedFolder() : FolderListFragment.FolderSelection.DEFAULT;
    }

    @Override
    public void onDeleteRequested() {
        if (adapter != null) {
            adapter.onDeleteRequested();
        }
    }

    @Override
    public void onSelectionCleared() {
        if (adapter != null) {
            adapter.onSelectionCleared();
        }
    }

    @Override
    public void onFolderRenamed(int code, String name) {
        if (adapter != null) {
            adapter.onFolderRenamed(code, name);
        }
    }

    @Override
    public void onFolderSelected(int index) {
        try {
            // Only moves when the index differs from the current page; the smooth scroll then
            // fires onPageSelected through the listener, which tells the adapter.
            if (viewPager != null && viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index, true);
            }
        } catch (CallGuardException e) {
        }
    }

    @Override
    public void onRefresh() {
        if (adapter != null) {
            adapter.onRefresh();
        }
    }

    @Override
    public FolderListFragment.FolderSelection getCurrentFolderItem() {
        return adapter != null ? adapter.getCurrentFolderItem() : FolderListFragment.FolderSelection.DEFAULT;
    }

    @Override
    public void onSyncRequested() {
        // Asks the strip to measure and lay out again so that its titles are redrawn.
        if (tabStrip != null) {
            tabStrip.requestLayout();
        }
    }

    @Override
    public void onFolderRemoved(int position) {
        if (tabStrip != null) {
            tabStrip.setVisibility(position);
        }
    }
}
