/*
 * Shows a set of mails as swipeable pages in a view pager. A loader with id 3 builds a mail cursor
 * from an initial index, a folder key or a single mail id, whichever is usable first. The result
 * is posted to the main thread, swapped into a MailPagerAdapter, and the pager is moved to the
 * tracked mail, which is held as a mail id, a cursor position and a row id. Lifecycle callbacks
 * save, restore and refresh those three values, and findPosition uses them to find the mail again
 * after the cursor changes. Change notifications set mReloadPending when the shown mail is
 * affected, which freezes paging and routes dialog callbacks through the updating dialog with tag
 * 10722. The loader is destroyed in onPause and restarted in onResume, so cursors arrive only
 * while the fragment is resumed.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixvano.carriermail.activity.view.ControllableViewPager;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Fragment that shows mails in a swipeable view pager.
 * The mails are read through a cursor loader, and the active mail is tracked by id, position and row id.
 */
public class MailDetailFragment2 extends Fragment implements FolderLoader.LoadListener, BaseDialogFragment3.DialogCallback, FolderObserver {

    /** the log interface of this class */
    private static DcmPrettyLog LOG;
    /** the debug flag of this class */
    private static final boolean DEBUG = false;
    private static final String ARG_ACCOUNT = "";
    private static final String ARG_MAIL = "";
    private static final String ARG_MAILBOX = "";
    private static final String ARG_INDEX = "";
    private static final String ARG_FOLDER = "";
    public static final String EMPTY_TEXT = "";
    /** the id of the first mail to show */
    private String mInitialMailId = StringDecoder.lastIndexOf(621, "");
    /** the key of the target folder */
    private String mTargetFolder = StringResolver.valueOf("", -24);
    /** the mailbox mode */
    private int mMode = 1;
    /** the initial index */
    private int mInitialIndex = -1;
    /** the account id returned by the detail activity */
    private String mAccountId;
    /** the destination id returned by the save activity */
    private String mDestinationId;
    /** the id of the latest active mail */
    private String mCurrentMailId = StringResolver.valueOf("", 3);
    /** the latest folder key */
    private String mCurrentKey = StringResolver.valueOf("", 6);
    /** the latest cursor position */
    private int mCurrentPosition = -1;
    /** the latest row id */
    private long mCurrentRowId = -1L;
    /** the handler on the main thread */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** the cursor loader callback */
    private final LoaderManager.LoaderCallbacks<MailCursorLoader.LoadResult> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<MailCursorLoader.LoadResult>() {

        @SuppressWarnings("synthetic-access")
        @Override
        public final void onLoadFinished(Loader<MailCursorLoader.LoadResult> loader, MailCursorLoader.LoadResult data) {
            // Any MailQuotaException3 thrown while handling the result is caught here, so the
            // loader callback returns normally.
            try {
                handleLoadFinished(loader, data);
            } catch (MailQuotaException3 e) {
            }
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public final Loader<MailCursorLoader.LoadResult> onCreateLoader(int id, Bundle args) {
            // ret stays null when none of the three sources below applies, for example no valid
            // index, a blank folder key and a blank initial mail id.
            Loader<MailCursorLoader.LoadResult> ret = null;
            try {
                // Only loader id 3 is supported, and it is the id used by every initLoader,
                // restartLoader, getLoader and destroyLoader call in this class.
                switch (id) {
                    case 3:
                        // The sources are tried in order: a valid initial index wins even when a
                        // folder key is also set, then the folder key, then the single mail id.
                        if (MailUtils.isValidId(mInitialIndex)) {
                            ret = new MailCursorLoader(getActivity(), mSortHelper, mInitialIndex, false, getContainerViewerType());
                        } else if (MailUtils.isNotBlank(mCurrentKey)) {
                            // msgmode maps mMode as 2 to 2, 3 to 3 and anything else to 1, so the
                            // default mMode of 1 gives 1 and an unexpected mMode of 5 also gives
                            // 1.
                            int msgmode = 3;
                            switch (mMode) {
                                case 2:
                                    msgmode = 2;
                                    break;
                                case 3:
                                    break;
                                default:
                                    msgmode = 1;
                                    break;
                            }
                            ret = new MailCursorLoader(getActivity(), mSortHelper, mCurrentKey, msgmode, false, getContainerViewerType());
                        } else if (MailUtils.isNotBlank(mInitialMailId)) {
                            // The single-mail form takes no sort helper, so the order of the sort
                            // helper does not affect it.
                            ret = new MailCursorLoader(getActivity(), mInitialMailId, getContainerViewerType());
                        }
                        break;
                    default:
                        throw new IllegalArgumentException(StringDecoder.lastIndexOf(-25, "") + id);
                }
            } catch (MailQuotaException3 e) {
            }
            return ret;
        }

        /**
         * Handles a finished cursor load.
         * Replaces the held cursor and applies it on the main thread.
         * @param loader the loader
         * @param data the load result
         */
        @SuppressWarnings("synthetic-access")
        public void handleLoadFinished(final Loader<MailCursorLoader.LoadResult> loader, final MailCursorLoader.LoadResult data) {
            // While a reload is pending, newly loaded cursors are dropped, so the pager keeps the
            // mail the user was reading until the host goes back to the folder.
            if (mReloadPending) {
                LOG.warn(StringDecoder.lastIndexOf(2891, ""));
                return;
            }

            // Only status 10000 counts as success. The failure path posts to mHandler, which runs
            // on the main looper, and checks isResumed when the runnable runs, because the
            // fragment may pause before then.
            if (data.getStatus() != 10000) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The load failed, so show the updating dialog.
                        if (isResumed()) {
                            setPagingEnabled(true, false);
                        }
                    }
                });
                return;
            }

            // A result whose cursor has the same hashCode as the held cursor is not applied again,
            // which avoids a second swap and another pager jump.
            if (mCursor != null && mCursor.hashCode() == data.getCursor().hashCode()) {
                return;
            }

            // The field is replaced before the post, and the runnable reads mCursor when it runs,
            // so it applies whichever cursor is held at that time.
            mCursor = data.getCursor();

            // The cursor is handed to the adapter on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The adapter always gets the cursor, but the pager is only moved while
                    // resumed, because syncPagerPosition can run the folder check and raise dialog
                    // 10722.
                    applyCursorToAdapter(mCursor);
                    if (isResumed()) {
                        syncPagerPosition();
                    }
                }
            });
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public final void onLoaderReset(Loader<MailCursorLoader.LoadResult> loader) {
            // Clearing mCursor lets onPageSelected and updatePositionFromCursor treat a reset
            // loader as having no data.
            if (mCursor != null) {
                mCursor.close();
                mCursor = null;
            }
        }
    };
    /** the cursor sort helper */
    private MailStore5 mSortHelper;
    /** the cursor currently loaded */
    private Cursor mCursor;
    /** the view pager adapter */
    private MailPagerAdapter mPagerAdapter;
    /** true while the shown mail changed and a reload is pending */
    private boolean mReloadPending;
    /** true when activity results are to be ignored */
    private boolean mIgnoreResults;
    /** the paging enabled flag */
    private boolean mPagingEnabled;
    /** the page change listener */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @SuppressWarnings("synthetic-access")
        @Override
        public final void onPageSelected(int position) {
            // Page selection is ignored while a reload is pending or before the first cursor
            // arrives, so neither the folder check nor the position update runs then.
            if (mReloadPending || mCursor == null
                    || mHandler == null) {
                return;
            }
            // The mail at the new position is checked against mTargetFolder with a FolderLoader
            // built for viewer type 0. If the mail is gone, dialog 10722 is forced and the adapter
            // is not told about the page.
            String checkId = MailPagerAdapter.getMailId(mCursor, position);
            boolean enabled = true;
            FolderLoader folderLoader = new FolderLoader(mHandler, 0);
            if (!folderLoader.containsMail(checkId, mTargetFolder)) {
                setPagingEnabled(true, false);
                enabled = false;
            }
            if (enabled && mPagerAdapter != null) {
                mPagerAdapter.onPageSelected(position);
                // updatePositionFromCursor reads the pager's current item instead of the position
                // argument. The two match when the call comes from a real page change.
                updatePositionFromCursor();
            }
            // The loader is released on both paths, after the check has finished with it.
            folderLoader.release();
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public final void onPageScrolled(int pos, float off, int poff) {
            // Scroll callbacks are forwarded only while an adapter exists. It is null from
            // onDestroyView until the next onCreateView.
            if (mPagerAdapter != null) {
                mPagerAdapter.onPageScrolled(pos, off, poff);
            }
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public final void onPageScrollStateChanged(int state) {
            if (mPagerAdapter != null) {
                mPagerAdapter.onPageScrollStateChanged(state);
            }
        }
    };
    /** the ids of the mails */
    private ArrayList<String> mMailIds;
    /** the host activity */
    private DetailHost mListener;
    /** the folder id held while the view is destroyed */
    private String mSavedFolderId;
    /** true while the state is being restored */
    private boolean mRestoringState;
    /** the dialog to show on the next resume */
    private int mPendingAction = -1;
    /** the fragment tag of the active dialog */
    private String mDialogTag = null;
    /** the viewer type of the host activity */
    private int mContainerViewerType;
    static {
        try {
            LOG = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", -40));
        } catch (MailQuotaException3 e) {
        }
    }
    /**
     * the callbacks of the host activity of this fragment
     */
    public interface DetailHost {
        /** back to the folder */
        void onBackToFolder();
    }

    @Override
    public void onAttach(Activity activity) {
        LOG.printMethodLifeCycle(StringDecoder.lastIndexOf(46, ""));
        super.onAttach(activity);
        // A host that does not implement DetailHost is only logged. mListener then stays null, and
        // both places that call onBackToFolder check for null first.
        if (!(activity instanceof DetailHost)) {
            LOG.error(activity.getClass().getSimpleName() + StringResolver.valueOf("", 3));
        } else {
            mListener = (DetailHost) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            LOG.printMethodLifeCycle(StringDecoder.lastIndexOf(2295, ""));
            super.onCreate(savedInstanceState);
            // Without arguments nothing below runs: no state is read, no sort helper is created
            // and the fragment is not registered for change notifications.
            if (getArguments() == null) {
                LOG.warn(StringResolver.valueOf("", 108));
            } else {
                // A non-null saved state restores the flags, and mRestoringState makes the first
                // applyCursorToAdapter call place the adapter by the restored row id.
                if (savedInstanceState != null) {
                    mIgnoreResults = savedInstanceState.getBoolean(StringDecoder.lastIndexOf(897, ""), false);
                    mDestinationId = savedInstanceState.getString(StringDecoder.lastIndexOf(100, ""));
                    mAccountId = savedInstanceState.getString(StringDecoder.lastIndexOf(-29, ""));
                    mReloadPending = savedInstanceState.getBoolean(StringDecoder.lastIndexOf(-83, ""), false);
                    mRestoringState = true;
                }
                setHasOptionsMenu(true);
                // Each argument falls back to the field's current value, so a missing argument
                // keeps the initializer's value. Position and row id instead fall back to -1.
                mInitialMailId = getArguments().getString(StringResolver.valueOf("", 3), mInitialMailId);
                mTargetFolder = getArguments().getString(StringResolver.valueOf("", 3355), mTargetFolder);
                mMode = getArguments().getInt(StringResolver.valueOf("", 425), mMode);
                mInitialIndex = getArguments().getInt(StringDecoder.lastIndexOf(205, ""), mInitialIndex);
                mCurrentPosition = getArguments().getInt(StringResolver.valueOf("", 129), -1);
                mCurrentRowId = getArguments().getLong(StringResolver.valueOf("", 171), -1L);
                mMailIds = getArguments().getStringArrayList(StringDecoder.lastIndexOf(27, ""));
                // The tracked mail and key start from the initial values. onCreateView overwrites
                // them again from saved state when there is one.
                mCurrentMailId = mInitialMailId;
                mCurrentKey = mTargetFolder;
                // initSortHelper has to run after mInitialIndex is read, because it picks its
                // helper by whether that index is valid.
                initSortHelper();
                // Register this fragment for change notifications
                ListenerRegistry.getInstance().register(this);
            }
        } catch (MailQuotaException3 e) {
        }
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);

            // The cursor load.
            getLoaderManager().initLoader(3, null, mLoaderCallbacks);
        } catch (MailQuotaException3 e) {
        }
    }

    private final void initSortHelper() {
        try {
            // The helper is chosen by the same isValidId test that onCreateLoader uses, so the
            // index-based loader and its sort helper go together.
            mSortHelper = MailStore5.getInstance(MailUtils.isValidId(mInitialIndex)
                    ? StringDecoder.lastIndexOf(5, "") : StringResolver.valueOf("", 60));
        } catch (MailQuotaException3 e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            super.onCreateOptionsMenu(menu, inflater);
        } catch (MailQuotaException3 e) {
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Menu preparation is delegated to the visible page, and nothing extra is done when there
        // is no adapter or page.
        if (mPagerAdapter != null) {
            MailPageFragment mailPage = mPagerAdapter.getCurrentPage();
            if (mailPage != null) {
                mailPage.onPrepareOptionsMenu(menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Throttle to prevent multiple actions at the same time
        boolean ret = true;
        if (ClickThrottle.tryAcquire()) {
            ret = false;
            if (mPagerAdapter != null) {
                MailPageFragment mailPage = mPagerAdapter.getCurrentPage();
                if (mailPage != null) {
                    // The visible page gets the item first, and super handles it only when the
                    // page returns false or there is no page.
                    ClickThrottle.cancelRelease();
                    ret = mailPage.onOptionsItemSelected(item);
                }
            }
            if (!ret) {
                ClickThrottle.cancelRelease();
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }

    /**
     * Refreshes the content of the current page.
     */
    public void refreshContent() {
        try {
            if (mPagerAdapter != null) {
                MailPageFragment mailPage = mPagerAdapter.getCurrentPage();
                if (mailPage != null) {
                    mailPage.refresh();
                }
            }
        } catch (MailQuotaException3 e) {
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.printMethodLifeCycle(StringResolver.valueOf("", 21));
        // The host activity decides the viewer type.
        Activity parentActivity = getActivity();
        // The host must provide the viewer type, or view creation fails with
        // IllegalArgumentException. The stored type is later used for loaders, folder checks,
        // export and save.
        if (!(parentActivity instanceof ConnectionMonitor.ViewerTypeProvider)) {
            LOG.error(StringResolver.valueOf("", -25));
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(57, ""));
        }
        mContainerViewerType = ((ConnectionMonitor.ViewerTypeProvider) parentActivity).getContainViewerType();

        // On re-creation the tracked mail falls back to the initial values when no saved entry
        // exists. mPagingEnabled is not saved, so it keeps whatever the field already holds.
        if (savedInstanceState != null) {
            mCurrentMailId = savedInstanceState.getString(StringResolver.valueOf("", 175), mInitialMailId);
            mCurrentKey = savedInstanceState.getString(StringResolver.valueOf("", 75), mTargetFolder);
            mCurrentPosition = savedInstanceState.getInt(StringResolver.valueOf("", 117), mCurrentPosition);
            mCurrentRowId = savedInstanceState.getLong(StringDecoder.lastIndexOf(-18, ""), mCurrentRowId);
            mPendingAction = savedInstanceState.getInt(StringResolver.valueOf("", 2565), -1);
        } else {
            // On first creation the swipe flag comes from the arguments and defaults to true.
            // onResume applies it to the pager.
            mPagingEnabled = getArguments().getBoolean(StringResolver.valueOf("", 81), true);
        }

        View view = inflater.inflate(R.layout.fragment_mail_detail_frame, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.view_pager);
        // The adapter is given the pager's offscreen page limit as its list size.
        mPagerAdapter = createPagerAdapter(pager.getOffscreenPageLimit());
        pager.setAdapter(mPagerAdapter);
        // Setting of the coordinated operation when changing page
        pager.setOnPageChangeListener(mPageChangeListener);
        // On re-creation, check whether the shown mail is still in its folder.
        if (savedInstanceState != null && !mReloadPending) {
            FolderLoader folderLoader = new FolderLoader(mHandler, getContainerViewerType());
            if (folderLoader != null) {
                String checkFolder = mTargetFolder;
                // Folder of the current page when filtering.
                if (MailFilter.isExcluded(mTargetFolder, mMailIds)) {
                    if (mPagerAdapter != null) {
                        MailPageFragment mailPage = mPagerAdapter.getCurrentPage();
                        if (mailPage != null) {
                            checkFolder = mailPage.getFolderId();
                        }
                    }
                }
                // The check uses mInitialMailId, not the restored mCurrentMailId.
                if (!folderLoader.containsMail(mInitialMailId, checkFolder)) {
                    mReloadPending = true;
                }
            }
            if (folderLoader != null) {
                folderLoader.release();
            }
        }

        return view;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void onResume() {
        try {
            LOG.printMethodLifeCycle(StringDecoder.lastIndexOf(83, ""));
            super.onResume();
            // With force false and systemOnly true, stopped is true only when a reload is pending,
            // the page is found and not yet reloaded, and no dialog is already showing. In that
            // case the rest of the resume work is skipped.
            boolean stopped = setPagingEnabled(false, true);
            if (!stopped) {
                // The stored swipe flag is pushed back to the pager, since the view may have been
                // re-created with swiping in its default state.
                setPagingEnabled(mPagingEnabled);
                // The cursor loader may already have been destroyed while paused.
                Loader<MailCursorLoader.LoadResult> loader = getLoaderManager().getLoader(3);
                // onPause destroys loader 3, so it is normally restarted on each resume, and the
                // callback then delivers a fresh cursor.
                if (loader == null || (loader != null && !loader.isStarted())) {
                    getLoaderManager().restartLoader(3, null, mLoaderCallbacks);
                }
                // Show the dialog reserved while paused
                if (mPendingAction != -1) {
                    showDialogById(mPendingAction);
                    mPendingAction = -1;
                }
                // The listener added here is removed in onPause, so folder-loader callbacks reach
                // this fragment only while it is resumed.
                FolderLoader.addListener(this);
            }
        } catch (MailQuotaException3 e) {
        }
    }

    @Override
    public void onPause() {
        LOG.printMethodLifeCycle(StringDecoder.lastIndexOf(205, ""));
        super.onPause();
        // The tracked mail is captured before the loader is destroyed, because the cursor is
        // needed to read the position and row id.
        if (getView() != null) {
            ViewPager pager = (ViewPager) getView().findViewById(R.id.view_pager);
            int currItemPosition = pager.getCurrentItem();
            if (this.mCursor != null) {
                if (mPagerAdapter != null && mPagerAdapter.getCurrentPage() != null) {
                    MailPageFragment mailPage = mPagerAdapter.getCurrentPage();
                    // The page's own mail id is preferred over the cursor row, and the cursor is
                    // used only when the adapter has no current page.
                    mCurrentMailId = mailPage.getMailId();
                } else {
                    mCurrentMailId = MailPagerAdapter.getMailId(mCursor, currItemPosition);
                }
                mCurrentPosition = currItemPosition;
                mCurrentRowId = MailPagerAdapter.getRowId(mCursor, currItemPosition);
            }
        }
        // Stop the cursor load while paused.
        getLoaderManager().destroyLoader(3);
        // This pairs with FolderLoader.addListener in onResume.
        FolderLoader.removeListener(this);
    }

    @Override
    public void onStop() {
        try {
            LOG.printMethodLifeCycle(StringDecoder.lastIndexOf(61, ""));
            super.onStop();
        } catch (MailQuotaException3 e) {
        }
    }

    @Override
    public void onDestroyView() {
        LOG.printMethodLifeCycle(StringResolver.valueOf("", 6));
        super.onDestroyView();

        // In case of a filter, hold the folder id of the current page.
        if (mPagerAdapter != null &&
                MailFilter.isExcluded(mTargetFolder, mMailIds)) {
            MailPageFragment mailPage = mPagerAdapter.getCurrentPage();
            if (mailPage != null) {
                mSavedFolderId = mailPage.getFolderId();
            }
        }
        // Dropping the adapter turns every adapter-guarded method into a no-op until onCreateView
        // builds a new one.
        mPagerAdapter = null;
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    @Override
    public void onDetach() {
        try {
            LOG.printMethodLifeCycle(StringResolver.valueOf("", 21));
            mListener = null;
            super.onDetach();
        } catch (MailQuotaException3 e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            LOG.printMethodLifeCycle(StringDecoder.lastIndexOf(114, ""));
            ListenerRegistry.getInstance().unregister(this);
            super.onDestroy();
        } catch (MailQuotaException3 e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LOG.printMethodLifeCycle(StringDecoder.lastIndexOf(31, ""));
        super.onSaveInstanceState(outState);
        // Only non-default tracked values are saved. The defaults passed to the getters in
        // onCreateView fill in missing entries, for example mInitialMailId when the current id is
        // blank.
        if (MailUtils.isNotBlank(mCurrentMailId)) {
            outState.putString(StringDecoder.lastIndexOf(-86, ""), mCurrentMailId);
        }
        if (MailUtils.isNotBlank(mCurrentKey)) {
            outState.putString(StringDecoder.lastIndexOf(1643, ""), mCurrentKey);
        }
        if (mCurrentPosition != -1) {
            outState.putInt(StringDecoder.lastIndexOf(4, ""), mCurrentPosition);
        }
        if (mCurrentRowId != -1L) {
            outState.putLong(StringResolver.valueOf("", 6), mCurrentRowId);
        }
        // The flags and result ids are always saved and are read back in onCreate, while the
        // tracked mail is read back in onCreateView.
        outState.putBoolean(StringResolver.valueOf("", 3), mIgnoreResults);
        outState.putInt(StringResolver.valueOf("", 56), mPendingAction);
        outState.putString(StringResolver.valueOf("", 162), mDestinationId);
        outState.putString(StringResolver.valueOf("", 6), mAccountId);
        outState.putBoolean(StringDecoder.lastIndexOf(18, ""), mReloadPending);
    }

    /**
     * the handler for API calls on the main thread is obtained.
     * @return the handler for API calls
     */
    @Override
    public Handler getHandler() {
        // This returns the main-looper handler, which the cursor callbacks also use to post their
        // work.
        return mHandler;
    }

    /**
     * the state change of the folder check is notified.
     * @param newlevel new state
     */
    @Override
    public void onLoadStateChanged(FolderLoader.LoadListener.LoadState newlevel) {
        // not required
    }

    /**
     * the progress of the folder check is notified.
     * @param level folder check state
     * @param age the current progress
     * @param maxage the maximum progress
     */
    @Override
    public void onLoadProgress(FolderLoader.LoadListener.LoadState level, int age, int maxage) {
        // not required
    }

    private final void applyCursorToAdapter(Cursor cursor) {
        try {
            // Without a view the cursor is not applied. It stays in mCursor until a later cursor
            // replaces it or the view is destroyed.
            if (getView() == null) {
                LOG.warn(StringResolver.valueOf("", 1007));
                return;
            }
            ViewPager pager = (ViewPager) getView().findViewById(R.id.view_pager);
            MailPagerAdapter adapter = (MailPagerAdapter) pager.getAdapter();
            // Restoring runs only once per flag set. The adapter is placed by row id and by
            // findPosition before the cursor is swapped in.
            if (mRestoringState) {
                mRestoringState = false;
                adapter.restoreCursor(mCursor, mCurrentRowId);
                int position = findPosition(mCursor, mCurrentMailId, mCurrentPosition, mCurrentRowId);
                adapter.setCurrentPosition(position);
            }
            adapter.swapCursor(cursor);
        } catch (MailQuotaException3 e) {
        }
    }

    /**
     * Moves the pager to the position of the current mail in the cursor.
     */
    private final void syncPagerPosition() {
        try {
            if (getView() == null) {
                LOG.warn(StringResolver.valueOf("", 4));
                return;
            }
            ViewPager pager = (ViewPager) getView().findViewById(R.id.view_pager);
            // findPosition uses the held cursor and all three tracked values. With no usable
            // cursor or a blank id it returns -1.
            int diffpos = findPosition(mCursor, mCurrentMailId, mCurrentPosition, mCurrentRowId);
            // When the pager already shows the found item, setCurrentItem would not report a
            // change, so the listener is called directly to still run the folder check and the
            // position update. For example, if the found position is 4 and the current item is 4,
            // the direct call runs.
            if (pager.getCurrentItem() != diffpos) {
                pager.setCurrentItem(diffpos, false);
            } else {
                mPageChangeListener.onPageSelected(diffpos);
            }
        } catch (MailQuotaException3 e) {
        }
    }

    @Override
    public void onPositiveClick(String tag, Bundle args) {
        // Dialog callbacks are ignored while the fragment is not resumed.
        if (!isResumed()) {
            return;
        }
        try {
            // Tags are the numeric dialog ids set by showDialogById and showDialog, so tag "10722"
            // parses to 10722. A non-numeric tag is only logged.
            int value = Integer.parseInt(tag);
            // While a reload is pending, only the updating dialog is handled.
            if (value == 10722 || !isPageUpdating()) {
                switch (value) {
                    // 1007 is the id given to kind-1 save errors in onNeutralClick. Its positive
                    // button opens 11511, and the positive button on 11511 runs showSaveDialog.
                    case 1007:
                        showDialogById(11511);
                        break;
                    case 1390:
                    case 10510:
                    // A positive click on the updating dialog itself is the only way this class
                    // leaves the detail view while a reload is pending.
                    case 10722:
                        if (mListener != null) {
                            mListener.onBackToFolder();
                        }
                        break;
                    // The forward export reads mAccountId, which handleDetailResult stores just
                    // before it shows dialog 10001.
                    case 10001:
                        showForwardDialog();
                        break;
                    case 11511:
                        showSaveDialog();
                        break;
                    default:
                        break;
                }
            }
        } catch (NumberFormatException e) {
            LOG.warn(StringDecoder.lastIndexOf(164, "") + tag + "", e);
        }
    }

    @Override
    public void onNegativeClick(String tag, Bundle args) {
        try {
            // Only shows the updating dialog when a reload is pending.
            if (isResumed()) {
                // The return value is not needed. The call is made only so that dialog 10722
                // appears when a reload is pending.
                isPageUpdating();
            }
        } catch (MailQuotaException3 e) {
        }
    }

    @Override
    public void onItemSelected2(String tag, Bundle args) {
        try {
            // Only shows the updating dialog when a reload is pending.
            if (isResumed()) {
                isPageUpdating();
            }
        } catch (MailQuotaException3 e) {
        }
    }

    @Override
    public void onDismissed(String tag, Bundle args) {
        if (!isResumed()) {
            return;
        }
        // Dismissal follows the positive-click routing for 1007, 1390 and 10510. While a reload is
        // pending nothing is done, and isPageUpdating has already shown dialog 10722.
        if (isPageUpdating()) {
            return;
        }

        try {
            int value = Integer.parseInt(tag);
            switch (value) {
                case 1007:
                    showDialogById(11511);
                    break;
                case 1390:
                case 10510:
                    if (mListener != null) {
                        mListener.onBackToFolder();
                    }
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException e) {
            LOG.warn(StringResolver.valueOf("", -13) + tag + "", e);
        }
    }

    @Override
    public void onCustomAction(String tag, Bundle args) {
        // The action code reports the result of the work the progress dialog ran, and 10000 means
        // success.
        int action = args.getInt(StringResolver.valueOf("", 961));
        if (action == 10000) {
            switch (Integer.parseInt(tag)) {
                // 10161 is the tag of the attachment save started by showSaveDialog, and 10163 is
                // the tag of the export started by showForwardDialog.
                case 10161:
                    ToastUtil.showResource(R.string.toast_file_export_success, 0);
                    break;
                case 10163:
                    ToastUtil.showResource(R.string.toast_mail_export_success, 0);
                    break;

                default:
                    break;
            }
        } else {
            // Errors are only shown for the attachment save
            if (Integer.parseInt(tag) == 10161) {
                switch (action) {
                    // These codes get their own dialogs in onNeutralClick, so no toast is shown
                    // for them here.
                    case 10001:
                    case 11009:
                    case 11021:
                    case 11026:
                        break;
                    default:
                        ActionTable.ActionEntry entry = ActionTable.findAction(action);
                        // Kind-2 errors are shown as a toast here, and onNeutralClick leaves kind
                        // 2 alone, so each error is reported once.
                        if (entry.kind == 2) {
                            if (entry.argument != 0) {
                                ToastUtil.showResource(entry.argument);
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onNeutralClick(String tag, Bundle args) {
        if (!isResumed()) {
            return;
        }
        try {
            // The same action code as in onCustomAction is read, here to choose the error dialog
            // after the progress dialog closes.
            int action = args.getInt(StringResolver.valueOf("", 4));
            switch (Integer.parseInt(tag)) {
                case 10161: {
                    // Stop the progress display of the current page.
                    MailPageFragment mailPage = mPagerAdapter.getCurrentPage();
                    if (mailPage != null) {
                        mailPage.stopProgress();
                    }
                    // A successful save only stops the page's progress. Each failure code has its
                    // own dialog, and unknown codes go through ActionTable.
                    if (action != 10000) {
                        if (action == 10001) {
                            showDialogById(10137);
                        } else if (action == 11026) {
                            LOG.warn(StringDecoder.lastIndexOf(42, ""));
                            DialogParams params = CarrierMailCodes.createDialogInfo(1096, getResources());
                            params.title = getString(R.string.alert_file_save_err_title);
                            params.message = getString(R.string.alert_file_save_err_storage_insufficient_message);
                            showDialog(params);
                        } else if (action == 11009) {
                            DialogParams params = CarrierMailCodes.createDialogInfo(1096, getResources());
                            params.message = getString(R.string.alert_mailbox_update_uimcard_unset_error_message);
                            showDialog(params);
                        } else if (action == 13002) {
                            DialogParams params = CarrierMailCodes.createDialogInfo(1096, getResources());
                            params.message = getString(R.string.communication_error_dialog_no_uim_no_id);
                            showDialog(params);
                        } else if (action == 11021) {
                            DialogParams params = CarrierMailCodes.createDialogInfo(1096, getResources());
                            params.title = getString(R.string.alert_file_download_err_title);
                            params.message = getString(R.string.alert_file_download_err_others_message);
                            showDialog(params);
                        } else {
                            ActionTable.ActionEntry entry = ActionTable.findAction(action);
                            if (entry.kind == 1) {
                                DialogParams params = CarrierMailCodes
                                        .createDialogInfo(entry.code, getActivity().getResources());
                                // Setting dialogId to 1007 routes the positive click and the
                                // dismissal of this error dialog to dialog 11511.
                                params.dialogId = 1007;
                                showDialog(params);
                            } else if (entry.kind == 2) {
                                // no operation
                            } else {
                                // An action that is neither kind 1 nor kind 2 is logged and gets
                                // dialog 10506.
                                LOG.warn(StringDecoder.lastIndexOf(5, "") + action);
                                showDialogById(10506);
                            }
                        }
                    }
                    break;
                }

                case 10163:
                    if (action == 10000) {
                        // Success is handled in onCustomAction
                        break;
                    }

                    // The export errors map as 10001 to 10158, 11026 to 10124 and 13008 to 10747.
                    // Code 11007 and any other code are shown through buildDialog with 10123 and
                    // the action code.
                    if (action == 10001) {
                        showDialogById(10158);
                    } else if (action == 11026) {
                        LOG.warn(StringResolver.valueOf("", -75));
                        showDialogById(10124);
                    } else if (action == 11007) {
                        showDialog(CarrierMailCodes.buildDialog(10123, action, getResources()));
                    } else if (action == 13008) {
                        LOG.error(StringDecoder.lastIndexOf(1269, ""));
                        showDialogById(10747);
                    } else {
                        LOG.warn(StringResolver.valueOf("", -42) + action);
                        showDialog(CarrierMailCodes.buildDialog(10123, action, getResources()));
                    }
                    break;
                default:
                    break;
            }

        } catch (NumberFormatException e) {
            LOG.warn(StringDecoder.lastIndexOf(3, "") + tag + "", e);
        }
    }

    /**
     * Shows the updating dialog when paging has to wait for a pending reload.
     * @param force true to show the updating dialog unconditionally
     * @param systemOnly true to skip the dialog while another dialog is showing
     * @return true if the updating dialog was requested
     */
    public final boolean setPagingEnabled(boolean force, boolean systemOnly) {
        // This method does not change swiping. It decides whether to show dialog 10722 and returns
        // that decision.
        boolean blocked = true;
        // With force true the dialog is always requested. With force false it is requested only
        // while a reload is pending and an adapter exists.
        if (!force) {
            if (mReloadPending && mPagerAdapter != null) {
                MailPageFragment mailPage = mPagerAdapter.getCurrentPage();
                if (mailPage == null) {
                    // Look up the page of the current mail id.
                    mailPage = mPagerAdapter.findPage(mCurrentMailId);
                }
                // The dialog is skipped when no page can be found, when the page has already
                // reloaded, or when systemOnly is set and another dialog is showing. For example,
                // a pending reload with systemOnly true while dialog 1007 is showing returns
                // false.
                if (mailPage == null || mailPage.isReloaded() || systemOnly && isDialogShowing()) {
                    blocked = false;
                }
            } else {
                blocked = false;
            }
        }
        // The result is true even when showDialogById skips the dialog because one with tag 10722
        // is already present.
        if (blocked) {
            showDialogById(10722);
        }

        return blocked;
    }

    /**
     * checks whether a reload is pending and shows the updating dialog if so.
     * @return true when the updating dialog was requested
     */
    public final boolean isPageUpdating() {
        boolean ret = false;
        try {
            // force and systemOnly are both false, so another open dialog does not stop the
            // updating dialog. A MailQuotaException3 leaves the result false.
            ret = setPagingEnabled(false, false);
        } catch (MailQuotaException3 e) {
        }
        return ret;
    }

    /**
     * Searches the cursor for the position of a mail id.
     * @param cursor target cursor
     * @param id the mail id to find
     * @param def the expected position, or -1
     * @param rowId the expected row id
     * @return the position of the mail id, or -1
     */
    public static int findPosition(Cursor cursor, String id, int def, long rowId) {
        int position = -1;
        // The search gives -1 for a null cursor, a null or blank id, or an empty cursor, before
        // any column is read.
        if (cursor == null || id == null || !MailUtils.isNotBlank(id) || cursor.getCount() == 0) {
            // Inspection of arguments
            return -1;
        }

        // Cache column index
        int idIndex = cursor.getColumnIndex(StringDecoder.lastIndexOf(1643, ""));
        int rowidIndex = cursor.getColumnIndex(StringResolver.valueOf("", 93));
        if (!cursor.moveToFirst()) {
            LOG.warn(StringResolver.valueOf("", 5));
            return -1;
        }

        // A def of -1, or a def the cursor cannot move to, starts a full search from the first
        // row.
        if (def == -1 || !cursor.moveToPosition(def)) {
            cursor.moveToFirst();
            // Below 1000 rows a linear scan returns the first matching row.
            if (cursor.getCount() < 1000) {
                // Small cursors are searched linearly
                do {
                    if (id.equals(cursor.getString(idIndex))) {
                        position = cursor.getPosition();
                        return position;
                    }
                } while (cursor.moveToNext());
            } else {
                // Large cursors are copied, sorted by id and searched binarily
                ArrayList<Pair<Integer, String>> pairs = new ArrayList<Pair<Integer, String>>();
                do {
                    pairs.add(new Pair<Integer, String>(cursor.getPosition(), cursor.getString(idIndex)));
                } while (cursor.moveToNext());
                Comparator<Pair<Integer, String>> comparator = new Comparator<Pair<Integer, String>>() {
                    @Override
                    public int compare(Pair<Integer, String> object1, Pair<Integer, String> object2) {
                        int ret = 0;
                        try {
                            ret = compareIds(object1, object2);
                        } catch (MailQuotaException3 e) {
                        }
                        return ret;
                    }

                    public int compareIds(Pair<Integer, String> object1, Pair<Integer, String> object2) {
                        int ret = 0;
                        try {
                            ret = object1.second.compareTo(object2.second);
                        } catch (MailQuotaException3 e) {
                        }
                        return ret;
                    }
                };
                Collections.sort(pairs, comparator);
                // The key pair's position of -1 is never compared, because the comparator looks
                // only at the id.
                int result = Collections.binarySearch(pairs, new Pair<Integer, String>(-1, id), comparator);
                if (result >= 0) {
                    position = pairs.get(result).first;
                }
            }
        } else if (id.equals(cursor.getString(idIndex))) {
            // The mail is still at the expected position.
            position = cursor.getPosition();
        } else {
            // Row-id scans run only when a row id is known. selectMail and reloadMail set it to
            // -1, so those cases go straight to the alternating search.
            if (rowId >= 0) {
                // Scan forward while the row id is not below the expected one.
                cursor.moveToPosition(def);
                // The forward scan checks each next row while the current row's row id is not
                // below rowId. For example, with def 5 and rowId 100 it keeps stepping while the
                // row ids stay at 100 or more.
                while (cursor.getLong(rowidIndex) >= rowId && cursor.moveToNext()) {
                    if (id.equals(cursor.getString(idIndex))) {
                        return cursor.getPosition();
                    }
                }
                // Scan backward while the row id is not above the expected one.
                cursor.moveToPosition(def);
                // The backward scan starts again from def and continues while row ids are not
                // above rowId. It stops at the first row or at the first row with a larger row id.
                while (cursor.getLong(rowidIndex) <= rowId && cursor.moveToPrevious()) {
                    if (id.equals(cursor.getString(idIndex))) {
                        return cursor.getPosition();
                    }
                }
            }

            // Search both directions alternately from the current cursor position.
            int trailing = cursor.getPosition();
            int leading = trailing;
            boolean yetTrailing = true;
            boolean yetLeading = true;
            int count = cursor.getCount();
            while (yetTrailing || yetLeading) {
                if (yetTrailing) {
                    ++trailing;
                    if (trailing >= count) {
                        yetTrailing = false;
                    } else if (cursor.moveToPosition(trailing) && id.equals(cursor.getString(idIndex))) {
                        position = trailing;
                        break;
                    }
                }
                if (yetLeading) {
                    --leading;
                    if (leading < 0) {
                        yetLeading = false;
                    } else if (cursor.moveToPosition(leading) && id.equals(cursor.getString(idIndex))) {
                        position = leading;
                        break;
                    }
                }
            }

            // A break leaves the cursor on the match. When both directions run out, the cursor
            // sits on the last row tested, which does not match, so the result is -1.
            if (!id.equals(cursor.getString(idIndex))) {
                position = -1;
            }
        }

        return position;
    }

    /**
     * Returns the display state of the active page.
     * @return the display state
     */
    public MailPageFragment.DisplayState getDisplayState() {
        // DEFAULT is returned when there is no view or no current page.
        MailPageFragment.DisplayState ret = MailPageFragment.DisplayState.DEFAULT;
        if (getView() == null) {
            LOG.warn(StringDecoder.lastIndexOf(325, ""));
        } else {
            MailPageFragment mailPage = mPagerAdapter.getCurrentPage();
            if (mailPage != null) {
                ret = mailPage.getDisplayState();
            }
        }
        return ret;
    }

    /**
     * Enables or disables swiping between pages.
     * @param paging true to enable swiping
     */
    public void setPagingEnabled(boolean paging) {
        try {
            View v = getView();
            if (v == null) {
                LOG.warn(StringResolver.valueOf("", 53));
            } else {
                ControllableViewPager pager = (ControllableViewPager) v.findViewById(R.id.view_pager);
                pager.setSwipeEnabled(paging);
            }
            // The flag is stored even without a view, so onResume applies it to the pager once one
            // exists.
            mPagingEnabled = paging;
        } catch (MailQuotaException3 e) {
        }
    }

    /**
     * the page move from the outside.
     * @param position the page position to move
     * @param id the mail id of the page
     */
    public void selectMail(int position, String id) {
        if (getView() != null) {
            ViewPager pager = (ViewPager) getView().findViewById(R.id.view_pager);
            pager.setCurrentItem(position, false);
        }
        mCurrentMailId = id;
        mCurrentPosition = position;
        // Resetting the row id makes findPosition skip its row-id scans and search outward from
        // the given position.
        mCurrentRowId = -1L;
    }

    /**
     * Handles the result of the detail activity.
     * @param result activity result
     * @param intent the result data
     */
    public void handleDetailResult(int result, Intent intent) {
        try {
            // mIgnoreResults is set when a change to the shown mail returns 3 from the page. After
            // that, activity results are dropped, even across re-creation since the flag is saved.
            if (mIgnoreResults) {
                return;
            }

            switch (result) {
                case Activity.RESULT_OK:
                    int ret = intent.getIntExtra(StringResolver.valueOf("", 6), 10000);
                    // A missing result code counts as 10000. The chosen account is stored, and
                    // dialog 10001 asks for confirmation before the forward export.
                    if (ret == 10000) {
                        mAccountId = intent.getStringExtra(StringDecoder.lastIndexOf(224, ""));
                        showDialogById(10001);
                    } else if (ret == 11008) {
                        showDialogById(10485);
                    }
                    break;

                default:
                    break;
            }
        } catch (MailQuotaException3 e) {
        }
    }

    /**
     * Handles the result of the save destination activity.
     * @param result activity result
     * @param intent the result data
     */
    public void handleSaveResult(int result, Intent intent) {
        try {
            if (mIgnoreResults) {
                return;
            }

            switch (result) {
                case Activity.RESULT_OK:
                    int ret = intent.getIntExtra(StringResolver.valueOf("", 158), 10000);
                    // On success the chosen destination is stored and the save starts straight
                    // away. Code 11008 shows dialog 10485, as it does for the detail result.
                    if (ret == 10000) {
                        mDestinationId = intent.getStringExtra(StringResolver.valueOf("", 105));
                        showSaveDialog();
                    } else if (ret == 11008) {
                        showDialogById(10485);
                    }
                default:
                    break;
            }
        } catch (MailQuotaException3 e) {
        }
    }

    private final void showForwardDialog() {
        try {
            int containerType = getContainerViewerType();
            ArrayList<String> ids = new ArrayList<String>();
            // Only the tracked current mail is exported, into the account stored from the detail
            // result.
            ids.add(mCurrentMailId);
            DialogParams params = CarrierMailCodes.createDialogInfo(
                    10163, getResources());
            params.targetId = mAccountId;
            params.items = ids.toArray(new String[0]);
            // The progress dialog runs the export worker, and its result comes back through
            // onCustomAction and onNeutralClick under tag 10163.
            DialogLauncher.showExportProgress(this, params,
                    new VMessageExportWorker(mAccountId, ids, false, containerType));
        } catch (MailQuotaException3 e) {
        }
    }

    private final void showSaveDialog() {
        try {
            DialogParams params = CarrierMailCodes.createDialogInfo(
                    10161, getResources());
            params.targetId = mCurrentMailId;
            params.destination = mDestinationId;
            ArrayList<String> indices = new ArrayList<String>();
            // The save always names attachment index "0", so checkMailFlag receives a single
            // index.
            indices.add(String.valueOf(0));
            params.items = indices.toArray(new String[0]);
            int containerType = getContainerViewerType();
            boolean waitingAttach = checkMailFlag(indices, containerType, mCurrentMailId);
            // The save task runs under progress dialog 10161, and its result comes back through
            // onCustomAction and onNeutralClick.
            DialogLauncher.showSaveProgress(this, params,
                    new AttachmentSaveTask(indices, mCurrentMailId, mDestinationId, containerType, waitingAttach));
        } catch (MailQuotaException3 e) {
        }
    }

    private final MailPagerAdapter createPagerAdapter(int listsize) {
        MailPagerAdapter adapter = null;
        try {
            // mSortHelper must already be set, which initSortHelper does in onCreate, because its
            // name becomes the adapter's sort key.
            adapter = new MailPagerAdapter(getFragmentManager(), listsize);
            // Set the target folder
            adapter.setFolderKey(mTargetFolder);
            adapter.setSortKey(mSortHelper.getName());
            adapter.setMailIds(mMailIds);
            // Each new adapter clears the folder id that onDestroyView kept for the filter case.
            mSavedFolderId = null;
        } catch (MailQuotaException3 e) {
        }
        return adapter;
    }

    /**
     * Cursor and view pager reload processing.
     * @param id first mail id
     * @param pos first mail position
     * @param listsize the initial index
     */
    public void reloadMail(String id, int pos, int listsize) {
        try {
            // The request is ignored unless the id is not blank and the position is not negative.
            if (MailUtils.isNotBlank(id) && pos >= 0) {
                mCurrentMailId = id;
                mCurrentPosition = pos;
                mCurrentRowId = -1L;
                // The held cursor is dropped, so the next delivered cursor is always applied
                // instead of being matched against the old one by hashCode.
                mCursor = null;
                // A valid list size replaces mInitialIndex, so the restarted loader takes the
                // index-based source.
                if (MailUtils.isValidId(listsize)) {
                    mInitialIndex = listsize;
                }
                if (getView() != null) {
                    ViewPager pager = (ViewPager) getView().findViewById(R.id.view_pager);
                    mPagerAdapter = createPagerAdapter(pager.getOffscreenPageLimit());
                    pager.setAdapter(mPagerAdapter);
                    // From here on, the pager's page-change callbacks go to the adapter instead of
                    // mPageChangeListener.
                    pager.setOnPageChangeListener(mPagerAdapter);
                    setPagingEnabled(getArguments().getBoolean(StringResolver.valueOf("", 6), true));
                }
                getLoaderManager().restartLoader(3, null, mLoaderCallbacks);
            }
        } catch (MailQuotaException3 e) {
        }
    }

    /**
     * Takes the current mail id, position and row id from the cursor at the pager position.
     */
    private final void updatePositionFromCursor() {
        if (mCursor == null || getView() == null) {
            return;
        }
        ViewPager pager = (ViewPager) getView().findViewById(R.id.view_pager);
        int position = pager.getCurrentItem();
        // The values change only when the cursor can move to the pager's position. Otherwise the
        // previous values stay.
        if (mCursor.moveToPosition(position)) {
            mCurrentMailId = mCursor.getString(mCursor.getColumnIndex(StringDecoder.lastIndexOf(101, "")));
            mCurrentPosition = position;
            mCurrentRowId = mCursor.getLong(mCursor.getColumnIndex(StringResolver.valueOf("", 3249)));
        }
    }

    private final void showDialogById(int id) {
        try {
            // The tag is the id as text, for example 10722 gives "10722", which the dialog
            // callbacks parse back into the same id.
            String tag = String.valueOf(id);
            // A dialog with the same tag that is already present is not shown again. mDialogTag
            // keeps the last tag shown, for isDialogShowing and dismissDialog.
            if (getFragmentManager().findFragmentByTag(tag) == null) {
                DialogLauncher.showById(this, id);
                mDialogTag = tag;
            } else {
                LOG.warn(StringDecoder.lastIndexOf(1595, ""));
            }
        } catch (MailQuotaException3 e) {
        }
    }

    private final void showDialog(DialogParams params) {
        // The tag comes from params.dialogId, so the dialog id decides how the callbacks route
        // this dialog, as with 1007.
        String tag = String.valueOf(params.dialogId);
        if (getFragmentManager().findFragmentByTag(tag) == null) {
            DialogLauncher.show(this, params);
            mDialogTag = tag;
        } else {
            LOG.warn(StringResolver.valueOf("", 41));
        }
    }

    private final void dismissDialog() {
        // Only the last recorded dialog is dismissed, and the tag is cleared even when that
        // fragment is already gone.
        if (mDialogTag != null) {
            BaseDialogFragment3 dialog = (BaseDialogFragment3) getFragmentManager().findFragmentByTag(mDialogTag);
            if (dialog != null) {
                dialog.dismiss();
            }
            mDialogTag = null;
        }
    }

    private final int getContainerViewerType() {
        return mContainerViewerType;
    }

    /**
     * Clears the current page and dismisses the active dialog.
     */
    public void clearAndDismiss() {
        if (mPagerAdapter != null) {
            MailPageFragment ml = mPagerAdapter.getCurrentPage();
            if (ml != null) {
                ml.clear();
            }
        }
        dismissDialog();
    }

    /**
     * Returns the current page after activating it.
     * @return the current page, or null
     */
    public MailPageFragment getCurrentPage() {
        MailPageFragment adapter = null;
        try {
            if (mPagerAdapter != null) {
                adapter = mPagerAdapter.getCurrentPage();
                if (adapter != null) {
                    // The page is activated before it is returned, so callers get an active page
                    // or null.
                    adapter.activate();
                    return adapter;
                }
            }
            return null;
        } catch (MailQuotaException3 e) {
            return null;
        }
    }

    /**
     * Applies updated account information to the current page.
     * @param changedAccounts the changed accounts by mail id
     */
    @Override
    public void onMessagesAdded(ConcurrentHashMap<String, Account2> changedAccounts) {
        try {
            // Only the visible page is updated, and only when its mail id is a key in the map.
            if(mPagerAdapter == null || changedAccounts == null || changedAccounts.size() <= 0) {
            return;
            }
            MailPageFragment mailPage = mPagerAdapter.getCurrentPage();
            if(mailPage != null) {
                String curmailid = mailPage.getMailId();
                if(changedAccounts.containsKey(curmailid)) {
                mailPage.applyFolderUpdate(curmailid, new MessageEntry(changedAccounts.get(curmailid)));
                }
            }

        } catch (MailQuotaException3 e) {
        }
    }

    /**
     * Handles changed mails.
     * When the shown mail is affected, paging is stopped until a reload; otherwise the cursor is reloaded.
     * @param changedmails the changed mails by mail id, with old and new values
     */
    @Override
    public void onMessagesMoved(ConcurrentHashMap<String, Pair<Account2, Account2>> changedmails) {
        if (changedmails == null || changedmails.size() <= 0) {
            return;
        }
        // Once a reload is pending, later notifications are ignored, so the first affected state
        // stays in place.
        if (mReloadPending) {
            // Already blocked.
            return;
        }
        boolean morereload = false;
        String curmailid = mCurrentMailId;
        FolderLoader folderLoader = new FolderLoader(mHandler, getContainerViewerType());
        MailPageFragment mailPage = null;
        String folderId = null;
        // The host must be a MailDetailActivity. While its attachment list is shown, the current
        // page is not consulted and the next cursor is applied by restoring the position.
        if (((MailDetailActivity) getActivity()).isAttachmentListShown()) {
            mRestoringState = true;
            // Under a filter the folder id is the one kept by onDestroyView. Otherwise it stays
            // null.
            if (MailFilter.isExcluded(mTargetFolder, mMailIds)) {
                folderId = mSavedFolderId;
            }
        } else {
            if (mPagerAdapter != null) {
                mailPage = mPagerAdapter.getCurrentPage();
                if (mailPage != null) {
                    folderId = mailPage.getFolderId();
                    curmailid = mailPage.getMailId();
                }
            }
        }
        boolean inchanged = changedmails.containsKey(curmailid);
        // MailFilter.shouldBlock decides from the change, the folder check, the filter ids and the
        // folders whether the shown mail needs a blocking reload.
        morereload = MailFilter.shouldBlock(inchanged, folderLoader,
                mMailIds, folderId, curmailid, mTargetFolder);
        // Update the internal state.
        mReloadPending = morereload;
        if (mailPage != null && morereload) {
            mailPage.setUpdating(true);
            Pair<Account2, Account2> pair = changedmails.get(curmailid);
            Account2 oldAccount = pair != null ? pair.first : null;
            Account2 newAccount = pair != null ? pair.second : null;
            int ret1 = mailPage.applyChange(curmailid, new MessageEntry(oldAccount), new MessageEntry(newAccount));
            // A result of 3 from the page makes later activity results ignored. If the fragment is
            // paused, dialog 10722 is queued for the next onResume.
            if (ret1 == 3) {
                mIgnoreResults = true;
                if (!isResumed()) {
                    mPendingAction = 10722;
                }
            }
        }
        if (isResumed()) {
            // Blocking disables swiping on the pager directly, without changing mPagingEnabled.
            // Otherwise the cursor is reloaded.
            if (morereload) {
                View v = getView();
                ControllableViewPager pager = (ControllableViewPager) v.findViewById(R.id.view_pager);
                if (pager != null) {
                    pager.setSwipeEnabled(false);
                }
            } else {
                // When not resumed and not blocking nothing is reloaded here, and the reload comes
                // from onResume instead, since onPause destroyed the loader.
                getLoaderManager().restartLoader(3, null, mLoaderCallbacks);
            }
        }

        if (folderLoader != null) {
            folderLoader.release();
        }
    }

    /**
     * Handles updated mails.
     * When the shown mail is affected, paging is stopped until a reload; otherwise the cursor is reloaded.
     * @param changedmails the updated mails by mail id
     */
    @Override
    public void onMessagesDeleted(ConcurrentHashMap<String, Account2> changedmails) {
        if (changedmails == null || changedmails.size() <= 0) {
            return;
        }
        if (mReloadPending) {
            return;
        }
        boolean morereload = false;
        String curmailid = mCurrentMailId;
        MailPageFragment mailPage = null;
        if (mPagerAdapter != null) {
            mailPage = mPagerAdapter.getCurrentPage();
            if (mailPage != null) {
                curmailid = mailPage.getMailId();
            }
            if (mSortHelper != null) {
                // The changed ids go to mSortHelper.markAllRead only while an adapter exists.
                Set<String> mailids = changedmails.keySet();
                mSortHelper.markAllRead(mailids);
            }
        }
        boolean inchanged = changedmails.containsKey(curmailid);
        // Here blocking depends only on whether the shown mail's id is among the changed ids.
        // There is no folder check, unlike onMessagesMoved.
        morereload = inchanged;
        // update internally
        mReloadPending = morereload;
        if (mailPage != null && morereload) {
            mailPage.setUpdating(true);
            // A result of 3 has the same effect as in onMessagesMoved: activity results are
            // ignored, and dialog 10722 is queued if the fragment is paused.
            int ret1 = mailPage.applyUpdate(curmailid, new MessageEntry(changedmails.get(curmailid)));
            if (ret1 == 3) {
                mIgnoreResults = true;
                if (!isResumed()) {
                    mPendingAction = 10722;
                }
            }
        }
        if (isResumed()) {
            if (morereload) {
                View v = getView();
                ControllableViewPager pager = (ControllableViewPager) v.findViewById(R.id.view_pager);
                if (pager != null) {
                    pager.setSwipeEnabled(false);
                }
            } else {
                getLoaderManager().restartLoader(3, null, mLoaderCallbacks);
            }
        }
    }

    /**
     * observer notification (add)
     * @param foldermsg folder information
     */
    @Override
    public void onFolderRead(MessageEntry foldermsg) {
        // not used
    }

    /**
     * observer notification (delete)
     * @param foldermsg folder information
     */
    @Override
    public void onFolderUnread(MessageEntry foldermsg) {
        // not used
    }

    /**
     * observer notification (change)
     * @param foldermsg folder information
     * @param kind the kind of change
     */
    @Override
    public void onFolderStatusChanged(MessageEntry foldermsg,
            FolderObserver.ChangeKind kind) {
        // not used
    }

    /**
     * Starts loading the current page.
     */
    public final void startPageLoad() {
        if (mPagerAdapter != null) {
            MailPageFragment mailPage = mPagerAdapter.getCurrentPage();
            if (mailPage != null) {
                // Nothing is started when there is no adapter or visible page.
                mailPage.startLoad();
            }
        }
    }

    /**
     * Stops loading the current page.
     */
    public final void stopPageLoad() {
        try {
            if (mPagerAdapter != null) {
                MailPageFragment mailPage = mPagerAdapter.getCurrentPage();
                if (mailPage != null) {
                    // Nothing is stopped when there is no adapter or visible page.
                    mailPage.stopLoad();
                }
            }
        } catch (MailQuotaException3 e) {
        }
    }

    /**
     * Checks whether the single requested attachment is still pending.
     * @param indices attachment indices
     * @param containerType the viewer type
     * @param currentMailId the mail id
     * @return true if the attachment is pending or the viewer type is not 0
     */
    private final boolean checkMailFlag(ArrayList<String> indices, int containerType, String currentMailId) {
        boolean waiting;
        // Only a single-index request is checked. More than one index gives false, and a nonzero
        // viewer type gives true without opening the mail.
        if (indices.size() == 1) {
            if (containerType == 0) {
                MailStore4 store = AccountManager3.requireInstance().currentSession().getStore(containerType);
                waiting = false;
                try {
                    // For indices ["0"] and two attachments, the first attachment's info decides
                    // the result. A missing list, an index out of range or a missing info gives
                    // false.
                    ContentStore content = store.getMailbox().openContent(currentMailId);
                    try {
                        List<String> attaches = content.getAttachmentIds();
                        if (attaches != null) {
                            int index = Integer.parseInt(indices.get(0));
                            if (attaches.size() > index) {
                                ContentStore.MessageInfo info = content.getAttachmentInfo(attaches.get(index));
                                waiting = info != null && info.isPending();
                            }
                        }
                    } finally {
                        // The content is closed even when reading the attachments throws. A
                        // MailException10 is logged and leaves the result false.
                        content.close();
                    }
                } catch (MailException10 e) {
                    LOG.warn(StringDecoder.lastIndexOf(5, ""), e);
                }
            } else {
                waiting = true;
            }
        } else {
            waiting = false;
        }
        return waiting;
    }

    public String getCurrentFolderId() {
        String folder = null;
        if (mPagerAdapter != null) {
            MailPageFragment ml = mPagerAdapter.getCurrentPage();
            if (ml != null) {
                // Null is returned when there is no adapter or visible page.
                folder = ml.getFolderId();
            }
        }
        return folder;
    }

    public boolean isDialogShowing() {
        boolean space = false;
        try {
            // This is true only while the fragment of the last recorded dialog is still in the
            // fragment manager. setPagingEnabled uses it to skip dialog 10722 when systemOnly is
            // set.
            space = (mDialogTag != null && getFragmentManager().findFragmentByTag(mDialogTag) != null);
        } catch (MailQuotaException3 e) {
        }
        return space;
    }
}
