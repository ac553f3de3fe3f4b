/*
 * Hosts the mail list fragment for one folder and drives the custom action bar above it. That bar
 * shows the folder title, the account address, a mail count or a fetch-progress line, and a
 * spinner for switching folders. onCreate checks the launching intent, may forward straight to a
 * mail detail screen, inflates the bar and applies the theme. onResume registers listeners and may
 * start a fetch; onPause unregisters them and keeps the search text in static fields. Loader
 * results arrive in onLoaded and are cached in folderSource, which getSelectedFolder reads to pick
 * menus, subtitles and click targets. Dialog callbacks branch on their tag string parsed as an
 * int.
 */
package jp.co.ixvano.carriermail.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixvano.carriermail.Account2;
import jp.co.ixvano.carriermail.AccountListener;
import jp.co.ixvano.carriermail.AccountManager2;
import jp.co.ixvano.carriermail.ActionTable;
import jp.co.ixvano.carriermail.ActivityLifecycleCallbacksFactory;
import jp.co.ixvano.carriermail.ActivityTracker;
import jp.co.ixvano.carriermail.AlarmScheduler;
import jp.co.ixvano.carriermail.BadgeTextHelper;
import jp.co.ixvano.carriermail.BaseDialogFragment3;
import jp.co.ixvano.carriermail.CarrierMailCodes;
import jp.co.ixvano.carriermail.CarrierMailManager;
import jp.co.ixvano.carriermail.CarrierStatus;
import jp.co.ixvano.carriermail.ClickThrottle;
import jp.co.ixvano.carriermail.CommBusyState;
import jp.co.ixvano.carriermail.ConnectionMonitor;
import jp.co.ixvano.carriermail.DialogManager;
import jp.co.ixvano.carriermail.RuleEditActivity;
import jp.co.ixvano.carriermail.ErrorCodes;
import jp.co.ixvano.carriermail.FileTypes;
import jp.co.ixvano.carriermail.MessageEntry;
import jp.co.ixvano.carriermail.FolderLoader;
import jp.co.ixvano.carriermail.FolderObserver;
import jp.co.ixvano.carriermail.FragmentHost;
import jp.co.ixvano.carriermail.HandlerProvider;
import jp.co.ixvano.carriermail.HelpActivity;
import jp.co.ixvano.carriermail.LauncherActivity;
import jp.co.ixvano.carriermail.LicenseServerController;
import jp.co.ixvano.carriermail.ListenerRegistry;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailDetailActivity;
import jp.co.ixvano.carriermail.MailEditActivity;
import jp.co.ixvano.carriermail.MailFolderType;
import jp.co.ixvano.carriermail.MailSyncTask;
import jp.co.ixvano.carriermail.MessageListLoader;
import jp.co.ixvano.carriermail.NyARFakeException;
import jp.co.ixvano.carriermail.ProfileActivity;
import jp.co.ixvano.carriermail.PropertyTopActivity;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.ResultListener;
import jp.co.ixvano.carriermail.SearchListActivity2;
import jp.co.ixvano.carriermail.ActivityTask;
import jp.co.ixvano.carriermail.SpamReportActivity;
import jp.co.ixvano.carriermail.SpinnerMenuBuilder;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.ThemeHelper;
import jp.co.ixvano.carriermail.ThemeResources;
import jp.co.ixvano.carriermail.ThreadedTask;
import jp.co.ixvano.carriermail.ToastUtil;
import jp.co.ixvano.carriermail.UrlResolver;
import jp.co.ixvano.carriermail.ExplorerActivity;
import jp.co.ixvano.carriermail.activity.layout.SearchBar;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * MailListFragmentをホストするActivity.
 */
public class MailListActivity extends Activity
    implements
            BaseDialogFragment3.DialogCallback,
            FolderLoader.StateListener, FolderObserver, FragmentHost,
            HandlerProvider, CarrierMailManager.ResumeListener, ConnectionMonitor.PreferenceListener,
            AccountListener, MailListFragment.Callback, MessageListLoader.ResultCallback,
            SpinnerMenuBuilder.OnItemActionListener, View.OnClickListener,
            ConnectionMonitor.ViewerTypeProvider {

    private static final boolean VERBOSE_LOGGING = false;

    /** 他画面とのやり取りのリクエストコード */
    private static final int REQUEST_ADDRESS_BOOK = 100; // リクエストコード(アドレス帳)
    /**
     * These request codes are matched in onActivityResult. Each value must stay distinct, or one
     * screen's result would be routed to another screen's branch.
     */
    private static final int REQUEST_TEMPLATE = 101; // リクエストコード(テンプレート入力)
    private static final int REQUEST_ATTACHMENT = 102; // リクエストコード(V-Messageファイル選択)
    private static final int REQUEST_SEARCH = 103; // リクエストコード(検索)
    private static final int REQUEST_MAIL_EDIT = 104; // リクエストコード(メール詳細からの戻り)

    /** 空文字列. */
    public static final String EMPTY_TEXT = "";
    /** 空文字列. */
    public static final String EMPTY_LABEL = "";

    /** 以前の検索文字列. */
    private static String searchQuery;
    /** 以前の検索文字列のカーソル位置. */
    private static int searchSelection;

    /** 空鍵文字列. */
    private static final String EMPTY_KEY = "";

    /** 空のタイトル. */
    public static final String EMPTY_TITLE = "";

    /**
     * onCreate accepts a launch in this mode even without the string extra it otherwise requires.
     * In this mode getSelectedFolder picks the first entry with folder code 1 instead of matching
     * a title.
     */
    public static final int INTENT_MODE_FOLDER = 2;
    public static final int INTENT_MODE_ALTERNATE = 3;

    public static final int PAGE_SIZE_DEFAULT = 20;
    public static final int MAX_ITEMS_DEFAULT = 200;

    /**
     * Read from the launch intent at the start of onCreate, before the FolderLoader is built with
     * it. It is then passed to theme lookups, the spinner, the search bar and every intent this
     * screen starts.
     */
    private int viewerType;

    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory
            .getLogger(StringResolver.valueOf("", 67));

    /**
     * Inflated once in onCreate with no parent. Most helpers below call findViewById on it without
     * a null check, so they rely on onCreate having completed.
     */
    private View actionBarView = null;
    /** 対応するFragment. */
    private MailListFragment listFragment = null;

    /** Data source */
    private MessageListLoader.LoadResult folderSource = null;

    /**
     * Created in onCreate, stopped by stopRefresh, and handed to the fragment through
     * getFolderLoader. onDestroy releases it and sets it to null.
     */
    private FolderLoader updateController = null;

    /**
     * Holds the last formatted progress line. onCreateOptionsMenu treats non-null as a fetch in
     * progress and shows the stop button instead of refresh. setAutoUpdateVisible(true) turns null
     * into an empty string, and setAutoUpdateVisible(false) sets it back to null.
     */
    private String progressText = null;

    /** Dialog用Handler */
    private final Handler uiHandler = new Handler();

    /**
     * onResume starts a watch on it and onPause cancels it, so status results only reach this
     * screen while it is in the foreground.
     */
    private ErrorCodes stateTracker = new ErrorCodes();

    /**
     * Holds the last result of CarrierStatus.openStatusActivity. While it is true, onResume and
     * the status watch skip opening the status screen again.
     */
    private boolean refreshRequested = false;

    /**
     * True only between onResume and onPause. Click handlers and the 1364 dialog branch check it,
     * so input or dialogs arriving while paused are dropped.
     */
    private boolean resumed = false;

    /**
     * Stays null if the factory throws, which is why onResume and onPause check it before
     * forwarding.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    // onCreate() から別画面を起動した直後はアクションバーの表示を隠す.
    private boolean hideActionBarViews = false;

    /**
     * Exposes whether the status screen has been opened from this activity.
     */
    public final boolean isRefreshRequested() {
        return refreshRequested;
    }

    /**
     * Returns the viewer type captured in onCreate, or 0 when the intent lacked it.
     */
    @Override
    public int getContainViewerType() {
        return viewerType;
    }

    /**
     * Called from onCreate before super.onCreate. A failure leaves lifecycleCallbacks null rather
     * than aborting creation.
     */
    public void registerLifecycleCallbacks() {
        try {
            lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
        } catch (final NyARFakeException ignored) {
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(219, ""));
            // The viewer type must be read first because the FolderLoader on the next line is
            // constructed with it. uiHandler is a field initializer, so getHandler already returns
            // a usable Handler here.
            this.viewerType = getIntent().getIntExtra(StringDecoder.lastIndexOf(6, ""), 0);
            updateController = new FolderLoader(false, getHandler(), getContainViewerType());
            registerLifecycleCallbacks();
            super.onCreate(savedInstanceState);

            final Intent intent = getIntent();

            // Three checks guard the launch: the action must be present, it must equal one
            // expected action, and either a string extra or the folder mode must be given. Failing
            // any of them logs and throws IllegalArgumentException.
            final String action = intent.getAction();
            if (action == null) {
                logger.error(StringResolver.valueOf("", 4));
                throw new IllegalArgumentException();
            }
            if (!StringDecoder.lastIndexOf(48, "").equals(action)) {
                logger.error(StringResolver.valueOf("", 5));
                throw new IllegalArgumentException();
            }
            if (intent.getStringExtra(StringDecoder.lastIndexOf(6, "")) == null
                    && intent.getIntExtra(StringDecoder.lastIndexOf(4, ""), 0) != INTENT_MODE_FOLDER) {
                logger.error(StringDecoder.lastIndexOf(851, ""));
                throw new IllegalArgumentException();
            }

            // Only on a first launch does the screen try to jump to a mail detail. After a
            // recreation it restores the cached progress text from the bundle instead.
            if (savedInstanceState == null) {
                final Intent sending = buildComposeIntent(intent);
                if (sending != null) {
                    // Setting this flag makes the next onResume hide the title views and skip the
                    // automatic fetch, while the detail screen started here is in front.
                    hideActionBarViews = true;
                    startActivity(sending);
                    ActivityTracker.getInstance().setHomeActivity(this);
                }
            } else {
                progressText = savedInstanceState.getString(StringResolver.valueOf("", -33));
            }

            // The content view must be set before findFragmentById can locate the list fragment
            // declared in this layout.
            setContentView(R.layout.mail_list_activity);

            actionBarView = getLayoutInflater().inflate(
                    R.layout.actionbar_layout_subtitle_spinner_count, null);
            final ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowCustomEnabled(true);

            // ListFragmentを設定
            listFragment = (MailListFragment) getFragmentManager().findFragmentById(
                    R.id.mail_list_fragment);

            // A fragment still in search mode, for example after a recreation, gets the search bar
            // as the custom view. Otherwise the normal title bar is used.
            if (listFragment.getDisplayMode() == MailListFragment.DisplayMode.SEARCH) {
                actionBar.setCustomView(getOrCreateSearchBar());
            } else {
                actionBar.setCustomView(actionBarView);
            }
            // The theme hooks are called directly here, after actionBarView exists, so onStart2
            // also styles the title, subtitle, spinner and count views. onPause2 paints the window
            // background, and onStop2 does nothing.
            onStart2();
            onPause2();
            onStop2();

            // The state listener is added here and removed only in onDestroy. Progress and state
            // callbacks therefore keep updating the bar while the activity is paused.
            FolderLoader.addStateListener(this);
        } catch (final NyARFakeException ignored) {
        }
    }

    @Override
    public void onResume() {
        logger.printMethodLifeCycle(StringResolver.valueOf("", 5));

        super.onResume();

        // Forwards the resume to the lifecycle callbacks when the factory produced them.
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityResumed(this);
        }

        //メールステータス画面へ遷移
        if (!refreshRequested) {
            refreshRequested = CarrierStatus.openStatusActivity(this,
                    CarrierStatus.queryStatus(this));
        }
        stateTracker.watch(new ErrorCodes.StatusCallback() {
            @Override
            public void onResult(final ErrorCodes.StatusCallback.ResultType status) {
                if (!refreshRequested) {
                    refreshRequested = CarrierStatus.openStatusActivity(MailListActivity.this, status);
                }
            }
        });

        // set focus to searchBar (if possible)
        if (null != searchBar) {
            getOrCreateSearchBar().requestSearchFocus();
            if (null != searchQuery) {
                getOrCreateSearchBar().setText2(searchQuery);
                if (0 < searchSelection) {
                    getOrCreateSearchBar().setCursorPosition(searchSelection);
                }
            }
        }

        // These three registrations are undone in onPause, so the activity only receives these
        // events while resumed.
        ListenerRegistry.getInstance().register(this);
        CarrierMailManager.addResumeListener(this);
        ConnectionMonitor.addPreferenceListener(this);
        // Hides or shows the spinner, title, subtitle and count according to hideActionBarViews,
        // which onCreate sets when it forwarded to a detail screen.
        updateActionBarVisibility();
        if (!hideActionBarViews) {
            final Intent intent = getIntent();
            // A true boolean extra starts a fetch just like the refresh button. codeForFolder maps
            // the refresh button's busy state to -1 when a fetch may start; otherwise it gives a
            // dialog code explaining why not. An extra is removed from the intent before this
            // happens.
            if (intent.getBooleanExtra(StringResolver.valueOf("", 32), false)) {
                intent.removeExtra(StringDecoder.lastIndexOf(4, ""));

                // タイトルバーのメール取得ボタンと同様にメール取得を開始する.
                final int code = CarrierMailCodes.codeForFolder(
                        CommBusyState.getInstance().getState(R.id.ic_bar_refresh));
                if (code == -1) {
                    DialogManager.show(this, 10171,
                            new MailSyncTask(getContainViewerType()));
                } else {
                    DialogManager.show(this, code);
                }
            }

            // Reapplies the keyboard and soft-input mode when the search bar is still the custom
            // view.
            if (isSearchActive()) {
                setSearchActive(true);
            }
        }
        // Cleared after one use, so a later resume shows the action bar views and may fetch again.
        hideActionBarViews = false;

        resumed = true;
        // The delayed focus request runs only when the search field already holds input focus.
        if (searchBar != null && getOrCreateSearchBar().isInputFocused()) {
            requestFocusDelayed();
        }

        // Relaunch pending dialog
        NotifyDialogActivity.relaunchIfPending(this, uiHandler);
    }

    @Override
    public void onPause() {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(49, ""));

            super.onPause();

            // Cleared right after super.onPause so onClick and onOptionsItemSelected ignore input
            // from here on.
            resumed = false;

            if (lifecycleCallbacks != null) {
                lifecycleCallbacks.onActivityPaused(this);
            }

            // The search text and cursor are copied to static fields so onResume, on this instance
            // or a new one, can put them back.
            if (null != searchBar) {
                searchQuery = getOrCreateSearchBar().getText2();
                searchSelection = getOrCreateSearchBar().getCursorPosition();
            }

            ListenerRegistry.getInstance().unregister(this);
            CarrierMailManager.removeResumeListener(this);

            ConnectionMonitor.removePreferenceListener(this);
            // Destroys the loader with id 1 so it does not deliver results while the activity is
            // paused.
            getLoaderManager().destroyLoader(1);
            // Stops the status watch started in onResume.
            stateTracker.cancel();
            closeOptionsMenu();
        } catch (final NyARFakeException ignored) {
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Stores the progress text, which may be null, in the saved state.
            outState.putString(StringDecoder.lastIndexOf(-13, ""), progressText);
        } catch (final NyARFakeException ignored) {
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (final NyARFakeException ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Drops the cached loader result before teardown.
        folderSource = null;

        super.onDestroy();
        // Undoes the registration made at the end of onCreate.
        FolderLoader.removeStateListener(this);
        // Releases the loader once and sets the field to null. getFolderLoader returns null after
        // this point.
        if (updateController != null) {
            updateController.release();
            updateController = null;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        switch (requestCode) {
        // アドレス帳画面からのリザルト.
        case REQUEST_ADDRESS_BOOK:
            // Only the first returned address is used, and it becomes the static search query that
            // onResume writes into the search bar. A null or empty list leaves the previous query
            // unchanged.
            if (resultCode == RESULT_OK) {
                final ArrayList<String> list = data.getStringArrayListExtra(StringResolver.valueOf("", 105));
                if (null != list) {
                    if (0 < list.size()) {
                        searchQuery = list.get(0);
                    }
                }
            }
            break;
        // テンプレート入力画面からのリザルト.
        case REQUEST_TEMPLATE:
            // A non-empty class name from the template picker opens the mail editor with that
            // template. A null or empty name does nothing.
            if (resultCode == RESULT_OK) {
                // メールの編集画面をテンプレートを含めて立ち上げる.
                final String className = data.getStringExtra(StringResolver.valueOf("", 69));
                if (null != className) {
                    if (className.length() > 0) {
                        MailEditActivity.startMailEditByClassName(
                                this, className);
                    }
                }
            }
            break;
        // V-Messageファイル選択画面からのリザルト.
        case REQUEST_ATTACHMENT:
            // When the category extra is absent it defaults to 10000, which passes the chosen
            // message id to the fragment. 11008 cancels the selection and shows dialog 10485. Any
            // other category with RESULT_OK, or null data, does nothing. Any non-OK result cancels
            // the selection.
            switch (resultCode) {
            case RESULT_OK:
                if (null != data) {
                    final int category = data.getIntExtra(StringDecoder.lastIndexOf(6, ""),
                            10000);
                    if (category == 10000) {
                        final String mid = data.getStringExtra(StringResolver.valueOf("", 98));
                        listFragment.onVMessageSelected(resultCode, mid);
                    } else if (category == 11008) {
                        listFragment.onVMessageSelected(RESULT_CANCELED, (String) null);
                        DialogManager.show(this, 10485);
                    }
                }
                break;
            default:
                listFragment.onVMessageSelected(RESULT_CANCELED, (String) null);
                break;
            }
            break;
        // 検索画面からの戻り
        case REQUEST_SEARCH:
            // Returning from search restores the normal bar whatever the result code. This is the
            // same restore sequence used by onSearchClosed and the back key.
            setSearchActive(false);
            // restore
            getActionBar().setCustomView(actionBarView);
            listFragment.setListVisible(true);
            invalidateOptionsMenu();
            break;
        case REQUEST_MAIL_EDIT:
            // The list is reloaded only when the detail screen returns OK with its boolean flag
            // set.
            if (resultCode == RESULT_OK) {
                final boolean isOutgoing = data.getBooleanExtra(StringDecoder.lastIndexOf(3, ""), false);
                if (isOutgoing) listFragment.reloadList();
            }
            break;
        default:
            // Unknown request codes are passed to super.
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        boolean ret;

        // While the search bar is showing, the menu is cleared so no action items appear.
        if (isSearchActive()) {
            // 検索時には空のメニューを表示
            menu.clear();
            ret = super.onCreateOptionsMenu(menu);
        } else {
            // The garbage menu is used for folder code 6 and the normal search menu for every
            // other code. Before the first load, getSelectedFolder returns null and no menu
            // resource is inflated.
            final MessageEntry info = getSelectedFolder();
            int rid = R.menu.menu_mail_list_normal_search;
            if (info != null) {
                if (info.getFolderCode() == 6)
                    rid = R.menu.menu_mail_list_garbage_normal;
                getMenuInflater().inflate(rid, menu);

                final MenuItem searchItem = menu.findItem(R.id.ic_bar_search);
                // The search item is made visible only when the normal title bar is the custom
                // view.
                if (getActionBar().getCustomView() == actionBarView) {
                    searchItem.setVisible(true);
                }
                // Refresh and stop are shown as exclusive alternatives. Sending forces refresh on.
                // Otherwise, a non-null progressText, including the empty string set by
                // setAutoUpdateVisible(true), shows stop.
                boolean viewRefresh = true;
                if (AlarmScheduler.getInstance().isSending()) {
                    viewRefresh = true; // always show refresh button while sending
                } else if (progressText != null) {
                    viewRefresh = false;
                } else {
                    viewRefresh = true;
                }
                final MenuItem menuRefresh = menu.findItem(R.id.ic_bar_refresh);
                if (menuRefresh != null) {
                    menuRefresh.setVisible(viewRefresh);
                }
                final MenuItem menuStop = menu.findItem(R.id.ic_bar_refresh_stop);
                if (menuStop != null) {
                    menuStop.setVisible(!viewRefresh);
                }
                // The distribution-list item is hidden for folder codes 3, 4 and 5, for viewer
                // type 1, and for code 2 when the folder is outgoing. In all other cases it keeps
                // the visibility given in the menu resource.
                final MenuItem menuDistribute = menu.findItem(R.id.ic_bar_distribute_list);
                if (menuDistribute != null) {
                    final int fcode = info.getFolderCode();
                    if (fcode == 4 || fcode == 5
                            || fcode == 3 || getContainViewerType() == 1) {
                        menuDistribute.setVisible(false);
                    } else if (fcode == 2
                            && info.isOutgoing()) {
                        // Hide distribution list
                        menuDistribute.setVisible(false);
                    }
                }
            }
            // Replaces the icons of the new mail, search, refresh and stop items with themed
            // buttons. This runs even when no folder is selected yet.
            addActionBarButtons(menu);
            ret = super.onCreateOptionsMenu(menu);
        }
        return ret;
    }


    @Override
    public void onUserInteraction() {
        try {
            super.onUserInteraction();
            // Each user interaction also schedules the ClickThrottle check.
            ClickThrottle.scheduleCheck();
        } catch (final NyARFakeException ignored) {
        }
    }

    @Override
    public void onAction(final int action, final String param, final Intent data) {
        // The fragment sees every spinner action first. Action 1 opens the folder list with
        // clear-top and finishes. Action 2 relaunches this activity for the folder given in param
        // with mode 1 and the current viewer type, then finishes. Action 3 starts a copy of the
        // supplied intent. Action 4 only finishes.
        Intent intent = null;
        listFragment.onSpinnerAction(action, param, data);
        switch (action) {
        case 1:
            intent = new Intent(StringDecoder.lastIndexOf(1683, ""));
            intent.setClassName(this, FolderListActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(StringDecoder.lastIndexOf(-30, ""), 1);
            finish();
            break;
        case 2:
            intent = new Intent(StringDecoder.lastIndexOf(5, ""));
            intent.setClassName(this, MailListActivity.class.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(StringResolver.valueOf("", 25), param);
            intent.putExtra(StringResolver.valueOf("", 1225), 1);
            intent.putExtra(StringResolver.valueOf("", 935), getContainViewerType());
            finish();
            break;
        case 3:
            intent = new Intent(data);
            break;
        case 4:
            finish();
            break;
        default:
            break;
        }
        if (null != intent) {
            startActivity(intent);
        }
    }


    /**
     * Each themed button routes its clicks to onClick, which reads the menu id from the view tag.
     * A button is skipped when the helper returns null for that item.
     */
    private final void addActionBarButtons(final Menu menu) {
        final ImageButton menuNewMail = ThemeHelper.createMenuItemImage(menu, R.id.ic_bar_newmail,
                ThemeResources.ThemeKeys.NEW_MAIL_ICON, getContainViewerType());
        if (menuNewMail != null) {
            menuNewMail.setOnClickListener(this);
        }
        final ImageButton menuSearch = ThemeHelper.createMenuItemImage(menu, R.id.ic_bar_search,
                ThemeResources.ThemeKeys.SEARCH_ICON, getContainViewerType());
        if (menuSearch != null) {
            menuSearch.setOnClickListener(this);
        }
        final ImageButton menuRefresh = ThemeHelper.createMenuItemImage(menu, R.id.ic_bar_refresh,
                ThemeResources.ThemeKeys.REFRESH_ICON, getContainViewerType());
        if (menuRefresh != null) {
            menuRefresh.setOnClickListener(this);
        }
        final ImageButton menuStop = ThemeHelper.createMenuItemImage(menu, R.id.ic_bar_refresh_stop,
                ThemeResources.ThemeKeys.REFRESH_STOP_ICON, getContainViewerType());
        if (menuStop != null) {
            menuStop.setOnClickListener(this);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        try {
            return super.onPrepareOptionsMenu(menu);
        } catch (NyARFakeException ignored) {
            return false;
        }
    }

    @Override
    public final void onClick(View view) {
        // The event is ignored while paused or while ClickThrottle refuses. Only views with id
        // action_menu_item are handled, and their Integer tag holds the menu item id that selects
        // the branch.
        if (!resumed || !ClickThrottle.tryAcquire()) {
            return;
        }
        Intent intent = new Intent();
        if (view.getId() == R.id.action_menu_item) {
            Integer intValue = (Integer) view.getTag();
            if (intValue != null) {
                CommBusyState.State state = CommBusyState.getInstance().getState(intValue.intValue());
                switch (intValue) {
                case R.id.ic_bar_newmail:  // write mail
                    listFragment.cancelSelection();
                    MailEditActivity.startMailEditWithUri(this, null);
                    break;
                case R.id.ic_bar_search:  // search mail
                    getOrCreateSearchBar().clearText();
                    searchQuery = null; // clear search query
                    getActionBar().setCustomView(getOrCreateSearchBar());
                    setSearchActive(true);
                    view.setVisibility(View.GONE);
                    listFragment.setListVisible(false);
                    invalidateOptionsMenu();
                    break;
                case R.id.ic_bar_refresh:
                    if (state == CommBusyState.State.LICENSE_CHECK_REQUIRED) {
                        // The license query runs asynchronously, and each callback opens its own
                        // screen. onConnecting opens LauncherActivity with 10228; the other four
                        // callbacks open NotifyDialogActivity in a new task with 19, 20, 21 or 16.
                        // Execution carries on below right after the query starts.
                        LicenseServerController.fetchLicenseState(new LicenseServerController.LicenseStateCallback() {
                            @Override
                            public void onConnecting() {
                                try {
                                    Intent intent = new Intent(MailListActivity.this,
                                            LauncherActivity.class);
                                    intent.putExtra(StringResolver.valueOf("", 77), 10228);
                                    MailListActivity.this.startActivity(intent);
                                } catch (NyARFakeException e) {
                                    // just pass;
                                }
                            }

                            @Override
                            public void onConnected() {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName(MailListActivity.this,
                                            NotifyDialogActivity.class.getName());
                                    intent.setAction(StringDecoder.lastIndexOf(6, ""));
                                    intent.putExtra(StringDecoder.lastIndexOf(4, ""), 19);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MailListActivity.this.startActivity(intent);
                                } catch (NyARFakeException e) {
                                    // just pass;
                                }
                            }

                            @Override
                            public void onFailed() {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName(MailListActivity.this,
                                            NotifyDialogActivity.class.getName());
                                    intent.setAction(StringDecoder.lastIndexOf(133, ""));
                                    intent.putExtra(StringDecoder.lastIndexOf(88, ""), 20);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MailListActivity.this.startActivity(intent);
                                } catch (NyARFakeException e) {
                                    // just pass;
                                }
                            }

                            @Override
                            public void onRetrying() {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName(MailListActivity.this,
                                            NotifyDialogActivity.class.getName());
                                    intent.setAction(StringDecoder.lastIndexOf(117, ""));
                                    intent.putExtra(StringDecoder.lastIndexOf(117, ""), 21);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MailListActivity.this.startActivity(intent);
                                } catch (NyARFakeException e) {
                                    // just pass;
                                }
                            }

                            @Override
                            public void onClosed() {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName(MailListActivity.this,
                                            NotifyDialogActivity.class.getName());
                                    intent.setAction(StringResolver.valueOf("", 6));
                                    intent.putExtra(StringResolver.valueOf("", 160), 16);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MailListActivity.this.startActivity(intent);
                                } catch (NyARFakeException e) {
                                    // just pass;
                                }
                            }
                        });
                    }
                    // While mail is being sent, the refresh is refused with a toast and nothing
                    // else happens.
                    if (AlarmScheduler.getInstance().isSending()) {
                        // sending
                        ToastUtil.showResource(R.string.toast_sending_cannot_refresh);
                        break;
                    }
                    // A code of -1 starts a sync under dialog 10171. 10225 opens the status screen
                    // as a refresh failure and stores the returned flag. Any other code shows that
                    // dialog.
                    int code = CarrierMailCodes.codeForFolder(state);
                    if (code == -1) {
                        DialogManager.show(this, 10171,
                                new MailSyncTask(getContainViewerType()));
                    } else if (code == 10225) {
                        refreshRequested = CarrierStatus.openStatusActivity(this,
                                ErrorCodes.StatusCallback.ResultType.REFRESH_FAILED);
                    } else {
                        DialogManager.show(this, code);
                    }
                    break;
                case R.id.ic_bar_refresh_stop:
                    stopRefresh();
                    break;
                // The template picker returns through REQUEST_TEMPLATE, and onActivityResult opens
                // the editor from its result.
                case R.id.ic_bar_template:
                    intent.setAction(StringResolver.valueOf("", 101));
                    intent.setClassName(this, ProfileActivity.class
                            .getName());
                    intent.putExtra(StringResolver.valueOf("", 429), getContainViewerType());
                    startActivityForResult(intent, REQUEST_TEMPLATE);
                    break;
                case R.id.ic_bar_newmail_cooperation_app:
                    MailEditActivity.startMailEditNew(this);
                    break;
                case R.id.ic_bar_distribute_list:
                    // A selected folder with no message summary shows dialog 10530. Otherwise the
                    // busy state decides between opening the rule editor and showing a dialog.
                    // When no folder is selected, the editor opens without a title extra.
                    MessageEntry selectedFolder = getSelectedFolder();
                    if (selectedFolder != null
                            && selectedFolder.getMessageSummary() == null) {
                        DialogManager.show(this, 10530);
                    } else {
                        code = CarrierMailCodes.codeForFolder(state);
                        if (code == -1) {
                            listFragment.cancelSelection();
                            intent = new Intent(StringDecoder.lastIndexOf(441, ""));
                            intent.setClassName(this,
                                    RuleEditActivity.class.getName());
                            if (selectedFolder != null) {
                                intent.putExtra(StringResolver.valueOf("", 6),
                                        selectedFolder.getMessageTitle());
                            }
                            intent.putExtra(StringDecoder.lastIndexOf(1599, ""), getContainViewerType());
                            startActivity(intent);
                        } else {
                            DialogManager.show(this, code);
                        }
                    }
                    break;
                // Settings and help clear the list selection first and pass the viewer type on.
                case R.id.ic_bar_property: // property
                    listFragment.cancelSelection();
                    intent = new Intent(StringDecoder.lastIndexOf(1485, ""));
                    intent.setClassName(this, PropertyTopActivity.class
                            .getName());
                    intent.putExtra(StringDecoder.lastIndexOf(77, ""), getContainViewerType());
                    startActivity(intent);
                    break;
                case R.id.ic_bar_help:
                    listFragment.cancelSelection();
                    intent = new Intent(StringResolver.valueOf("", 84));
                    intent.setClassName(this, HelpActivity.class
                            .getName());
                    intent.putExtra(StringDecoder.lastIndexOf(-60, ""), getContainViewerType());
                    startActivity(intent);
                    break;
                default:
                    // Unknown ids cancel the throttle release and log the exit.
                    ClickThrottle.cancelRelease();
                    logger.printMethodExit(StringResolver.valueOf("", 2107), StringDecoder.lastIndexOf(126, ""));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        try {
            // Returns true while ignored so the menu event counts as consumed.
            if (!resumed || !ClickThrottle.tryAcquire()) {
                return true;
            }

            Intent intent = new Intent();
            // Uses the same branches as onClick but keyed by the MenuItem id, and the search
            // branch hides the item itself. Unknown ids cancel the throttle release and return
            // super's answer. Handled ids return true.
            CommBusyState.State state = CommBusyState.getInstance().getState(item.getItemId());
            switch (item.getItemId()) {
            case R.id.ic_bar_newmail: // write mail
                listFragment.cancelSelection();
                MailEditActivity.startMailEditWithUri(this, null);
                break;
            case R.id.ic_bar_search: // search mail
                getOrCreateSearchBar().clearText();
                searchQuery = null; // clear search query
                getActionBar().setCustomView(getOrCreateSearchBar());
                setSearchActive(true);
                item.setVisible(false);
                listFragment.setListVisible(false);
                invalidateOptionsMenu();
                break;
            case R.id.ic_bar_refresh:
                if (state == CommBusyState.State.LICENSE_CHECK_REQUIRED) {
                    // The license callbacks match onClick's and open the same screens with the
                    // same int values.
                    LicenseServerController.fetchLicenseState(new LicenseServerController.LicenseStateCallback() {
                        @Override
                        public void onConnecting() {
                            try {
                                Intent intent = new Intent(MailListActivity.this, LauncherActivity.class);
                                intent.putExtra(StringResolver.valueOf("", -43), 10228);
                                MailListActivity.this.startActivity(intent);
                            } catch (NyARFakeException e) {
                                // just pass;
                            }
                        }

                        @Override
                        public void onConnected() {
                            try {
                                Intent intent = new Intent();
                                intent.setClassName(MailListActivity.this,
                                        NotifyDialogActivity.class.getName());
                                intent.setAction(StringResolver.valueOf("", 72));
                                intent.putExtra(StringDecoder.lastIndexOf(68, ""), 19);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MailListActivity.this.startActivity(intent);
                            } catch (NyARFakeException e) {
                                // just pass;
                            }
                        }

                        @Override
                        public void onFailed() {
                            try {
                                Intent intent = new Intent();
                                intent.setClassName(MailListActivity.this,
                                        NotifyDialogActivity.class.getName());
                                intent.setAction(StringDecoder.lastIndexOf(5, ""));
                                intent.putExtra(StringResolver.valueOf("", -29), 20);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MailListActivity.this.startActivity(intent);
                            } catch (NyARFakeException e) {
                                // just pass;
                            }
                        }

                        @Override
                        public void onRetrying() {
                            try {
                                Intent intent = new Intent();
                                intent.setClassName(MailListActivity.this,
                                        NotifyDialogActivity.class.getName());
                                intent.setAction(StringResolver.valueOf("", -13));
                                intent.putExtra(StringDecoder.lastIndexOf(60, ""), 21);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MailListActivity.this.startActivity(intent);
                            } catch (NyARFakeException e) {
                                // just pass;
                            }
                        }

                        @Override
                        public void onClosed() {
                            try {
                                Intent intent = new Intent();
                                intent.setClassName(MailListActivity.this,
                                        NotifyDialogActivity.class.getName());
                                intent.setAction(StringDecoder.lastIndexOf(429, ""));
                                intent.putExtra(StringDecoder.lastIndexOf(33, ""), 16);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MailListActivity.this.startActivity(intent);
                            } catch (NyARFakeException e) {
                                // just pass;
                            }
                        }
                    });
                }
                if (AlarmScheduler.getInstance().isSending()) {
                    // sending
                    ToastUtil.showResource(R.string.toast_sending_cannot_refresh);
                    break;
                }
                // The result mapping matches onClick: -1 syncs, 10225 opens the status screen, and
                // any other value is shown as a dialog.
                int code = CarrierMailCodes.codeForFolder(state);
                if (code == -1) {
                    DialogManager.show(this, 10171,
                            new MailSyncTask(getContainViewerType()));
                } else if (code == 10225) {
                    refreshRequested = CarrierStatus.openStatusActivity(this,
                            ErrorCodes.StatusCallback.ResultType.REFRESH_FAILED);
                } else {
                    DialogManager.show(this, code);
                }
                break;
            case R.id.ic_bar_refresh_stop:
                stopRefresh();
                break;
            case R.id.ic_bar_template:
                //テンプレート選択リストを表示するActivityを起動する
                intent.setAction(StringResolver.valueOf("", 3));
                intent.setClassName(this, ProfileActivity.class
                        .getName());
                intent.putExtra(StringDecoder.lastIndexOf(4, ""), getContainViewerType());
                startActivityForResult(intent, REQUEST_TEMPLATE);
                break;
            case R.id.ic_bar_newmail_cooperation_app:
                MailEditActivity.startMailEditNew(this);
                break;
            case R.id.ic_bar_distribute_list:
                MessageEntry selectedFolder = getSelectedFolder();
                if (selectedFolder != null
                        && selectedFolder.getMessageSummary() == null) {
                    DialogManager.show(this, 10530);
                } else {
                    code = CarrierMailCodes.codeForFolder(state);
                    if (code == -1) {
                        listFragment.cancelSelection();
                        intent = new Intent(StringDecoder.lastIndexOf(52, ""));
                        intent.setClassName(this,
                                RuleEditActivity.class.getName());
                        if (selectedFolder != null) {
                            intent.putExtra(StringDecoder.lastIndexOf(-65, ""),
                                    selectedFolder.getMessageTitle());
                        }
                        intent.putExtra(StringDecoder.lastIndexOf(3, ""), getContainViewerType());
                        startActivity(intent);
                    } else {
                        DialogManager.show(this, code);
                    }
                }
                break;
            case R.id.ic_bar_property:
                listFragment.cancelSelection();
                intent = new Intent(StringDecoder.lastIndexOf(4, ""));
                intent.setClassName(this, PropertyTopActivity.class
                        .getName());
                intent.putExtra(StringResolver.valueOf("", 459), getContainViewerType());
                startActivity(intent);
                break;
            case R.id.ic_bar_help:
                listFragment.cancelSelection();
                intent = new Intent(StringDecoder.lastIndexOf(-55, ""));
                intent.setClassName(this, HelpActivity.class
                        .getName());
                intent.putExtra(StringDecoder.lastIndexOf(73, ""), getContainViewerType());
                startActivity(intent);
                break;
            default:
                ClickThrottle.cancelRelease();
                return super.onOptionsItemSelected(item);
            }
            return true;
        } catch (NyARFakeException e) {
            return false;
        }
    }

    /**
     * Returns null unless the launch intent carries both string extras, and onCreate then starts
     * no detail screen. The folder defaults to 1 when absent.
     */
    private final Intent buildComposeIntent(final Intent intent) {
        final String title = intent.getStringExtra(StringResolver.valueOf("", 30));
        final String uid = intent.getStringExtra(StringResolver.valueOf("", -69));
        if (null == title || null == uid) {
            return null;
        }
        final Intent sending = new Intent();
        sending.setAction(StringDecoder.lastIndexOf(775, ""));
        sending.setClassName(this, MailDetailActivity.class.getName());
        // メール詳細アクティビティへ遷移する
        sending.putExtra(StringDecoder.lastIndexOf(275, ""),
                        uid);
        sending.putExtra(StringResolver.valueOf("", 7), title);
        final int folder = intent.getIntExtra(StringResolver.valueOf("", 67), 1);
        sending.putExtra(StringResolver.valueOf("", 4), folder);
        sending.putExtra(StringResolver.valueOf("", 135), getContainViewerType());
        return sending;
    }

    /**
     * アクションバー上にメール件数を表示する.
     */
    private final void setCountText(final int count) {
        try {
            // Writes the total into the count badge of the normal action bar.
            BadgeTextHelper.setBadgeCount((TextView) actionBarView.findViewById(R.id.actionbarCount), count);
        } catch (NyARFakeException ignored) {
            return;
        }
    }

    /**
     * In folder mode this returns the first loaded entry with folder code 1. Otherwise it returns
     * the first entry whose title equals the intent's string extra. It returns null before any
     * load or when nothing matches; a null title extra never matches, because equals(null) is
     * false.
     */
    private final MessageEntry getSelectedFolder() {
        MessageEntry selectedFolder = null;
        if (INTENT_MODE_FOLDER == getIntent().getIntExtra(StringDecoder.lastIndexOf(120, ""), 0)) {
            if (folderSource != null) {
                for (MessageEntry info: folderSource.getItems()) {
                    if (info.getFolderCode() != 1) {
                        continue;
                    }
                    selectedFolder = info;
                    break;
                }
            }
        } else {
            final String title = getIntent().getStringExtra(StringDecoder.lastIndexOf(3339, ""));
            if (folderSource != null) {
                for (MessageEntry info: folderSource.getItems()) {
                    if (!info.getMessageTitle().equals(title)) {
                        continue;
                    }
                    selectedFolder = info;
                    break;
                }
            }
        }
        return selectedFolder;
    }

    /**
     * The subtitle is blanked when no folder is selected or the folder code is 4, 5 or 6. For
     * other folders the address is requested asynchronously: return code 10000 sets it and any
     * other code blanks it. Status callbacks are ignored.
     */
    private final void updateSubTitle() {
        final MessageEntry info = getSelectedFolder();
        int code = -1;
        if (info != null) {
            code = info.getFolderCode();
        }
        if (info == null || code == 4
                || code == 5
                || code == 6) {
            final TextView title = (TextView) actionBarView.findViewById(R.id.actionbarSubTitle);
            title.setText("");
        } else {
            // SubTitleに現在のメールアドレスを設定する.
            new CarrierMailManager(getApplicationContext()).requestMailAddress(false,
                    new ResultListener() {
                @Override
                public void onStatus(final int id, final int total) {

                }

                @Override
                public void onMessage(final int retCode, final String mailAddress) {
                    try {
                        final TextView title = (TextView) actionBarView.findViewById(R.id.actionbarSubTitle);
                        if (retCode == 10000) {
                            title.setText(mailAddress);
                        } else {
                            title.setText("");
                        }
                    } catch (NyARFakeException e) {
                        // pass.
                    }
                }
            });
        }
    }

    /**
     * The count layout and the progress layout are switched as a pair. Showing progress turns a
     * null cached text into an empty string so the menu shows stop. Hiding progress sets the field
     * back to null so refresh returns. The local TextView shadows the field inside the visible
     * branch.
     */
    private final void setAutoUpdateVisible(final boolean visible) {
        final LinearLayout countLayout = (LinearLayout) actionBarView.findViewById(R.id.mail_count_layout);
        final LinearLayout autoUpdateLayout = (LinearLayout) actionBarView.findViewById(R.id.auto_update_layout);

        if (visible) {
            countLayout.setVisibility(View.GONE);
            autoUpdateLayout.setVisibility(View.VISIBLE);

            final TextView progressText = (TextView) actionBarView.findViewById(R.id.progress_text);
            if (this.progressText != null) {
                if (progressText != null) {
                    progressText.setText(this.progressText);
                }
            } else {
                // 進捗をクリアする.
                this.progressText = "";
                if (progressText != null) {
                    progressText.setText(this.progressText);
                }
            }
        } else {
            // In this branch the progressText assignment below refers to the field, because the
            // TextView of the same name exists only in the other branch.
            countLayout.setVisibility(View.VISIBLE);
            autoUpdateLayout.setVisibility(View.GONE);

            // clear cached text
            progressText = null;
        }
    }

    private final void stopRefresh() {
        try {
            // After stop, only result 12113 counts as accepted and shows a toast. Every other
            // result shows error dialog 10513.
            updateController.stop();
            switch (updateController.getStopResult()) {
                case 12113: {
                    ToastUtil.showResource(R.string.toast_stop_request_accepted, 0);
                    break;
                }
                default: {
                    // unexpected error.
                    DialogManager.show(this, 10513);
                    break;
                }
            }
        } catch (final NyARFakeException e) {
            // pass.
        }
    }

    @Override
    public void onPositiveClick(final String tag, final Bundle args) {
        try {
            // Dialog tags are numeric strings; a non-numeric tag is only logged. 10541 and 10645
            // hand their own tag to an ActivityTask shown under dialog 2003. 10644 clears pending
            // outbox mail before confirming with dialog 10653.
            switch (Integer.parseInt(tag)) {
                case 1364:
                    // The 1364 follow-up dialog is shown only while resumed, so it is dropped if
                    // the activity has been paused.
                    if (resumed) {
                        //表示可能状態ならダイアログ表示
                        DialogManager.show(this, 2000,
                                new ThreadedTask.AbortableTaskWaiter());
                    }
                    break;
                case 10416:
                    finish();
                    break;
                case 10541:
                    DialogManager.show(this, 2003, new ActivityTask(10541, this));
                    break;
                case 10644:
                    AccountManager2.getInstance().clearPendingMail(MailFolderType.Kind.OUTBOX);
                    DialogManager.show(this, 10653);
                    break;
                case 10645:
                    DialogManager.show(this, 2003, new ActivityTask(10645, this));
                    break;
                default:
                    break;
            }
        } catch (final NumberFormatException e) {
            logger.warn(StringResolver.valueOf("", 123) + tag + "", e);
        }
    }

    @Override
    public void onNegativeClick(final String tag, final Bundle args) {
        try {
            // A negative answer to either send dialog opens the status screen as a send failure.
            // Unlike the refresh paths, the returned flag is not stored.
            switch (Integer.parseInt(tag)) {
                case 10541:
                case 10645:
                    CarrierStatus.openStatusActivity(this,
                            ErrorCodes.StatusCallback.ResultType.SEND_FAILED);
                break;

                default:
                    break;
            }
        } catch (final NumberFormatException e) {
            logger.warn(StringDecoder.lastIndexOf(-54, "") + tag + "", e);
        }
    }


    @Override
    public void onItemSelected2(final String tag, final Bundle args) {
    }

    @Override
    public void onDismissed(final String tag, final Bundle args) {
        try {
            // Dialog 10416 finishes the activity whether it is confirmed or dismissed.
            switch (Integer.parseInt(tag)) {
            case 10416:
                finish();
                break;
            default:
                break;
            }
        } catch (final NumberFormatException e) {
            logger.warn(StringDecoder.lastIndexOf(5, "") + tag + "", e);
        }
    }

    @Override
    public void onCustomAction(final String tag, final Bundle args) {
        try {
            // The error code is read from the arguments before the tag is parsed.
            final int error = args.getInt(StringDecoder.lastIndexOf(50, ""));
            switch (Integer.parseInt(tag)) {
            case 10171:
                // These codes are left to onNeutralClick, which has a dedicated dialog for each of
                // them. Any other error is looked up in ActionTable; an entry of kind 2 with a
                // non-zero argument shows that argument as a toast. For example, 13002 is not
                // listed, so it takes the table lookup here.
                switch(error) {
                case 8:
                case 15:
                case 16:
                case 17:
                case 10000:
                case 10001:
                case 10004:
                case 11009:
                case 11025:
                case 11026:
                case 11094:
                case 11109:
                case 11121:
                    // nothing to do.
                    break;
                default:
                {
                    final ActionTable.ActionEntry entry = ActionTable.findAction(error);
                    if (entry.kind == 2 && entry.argument != 0) {
                        ToastUtil.showResource(entry.argument);
                    }
                    break;
                }
                }
            break;
            default:
                break;
            }
        } catch (final NyARFakeException e) {
            ; // pass
        }
    }

    @Override
    public void onNeutralClick(final String tag, final Bundle args) {
        // The error code is read outside the try block, so only a bad tag is caught and logged.
        final int error = args.getInt(StringDecoder.lastIndexOf(1643, ""));
        try {
            switch (Integer.parseInt(tag)) {
            case 2000:
                DialogManager.show(this, 10513);
                break;
            case 10171:
                // For 10000, dialog 10173 is shown only when the boolean argument is false. 10001
                // shows nothing.
                if (error == 10000) {
                    if (!args.getBoolean(StringDecoder.lastIndexOf(3355, ""))) {
                        DialogManager.show(this, 10173);
                    }
                } else if (error == 10001) {
                    // nothing to do.
                    ;
                } else if (error == 11009) {
                    DialogManager.show(this, 10512);
                } else if (error == 13002) {
                    DialogManager.show(this, 10708);
                } else if (error == 11026) {
                    DialogManager.show(this, 10008);
                } else if (error == 10004) {
                    // 10004 passes a string taken from the arguments into dialog 1385.
                    DialogManager.show(this, 1385, null,
                            args.getString(StringDecoder.lastIndexOf(2585, "")), null,
                            null, null, null);
                } else if (error == 8) {
                    DialogManager.show(this, 10007);
                } else if (error == 15) {
                    DialogManager.show(this, 10575);
                } else if (error == 16) {
                    DialogManager.show(this, 10576);
                } else if (error == 17) {
                    DialogManager.show(this, 1341);
                } else if (error == 11109) {
                    DialogManager.show(this, 10579);
                } else if (error == 11025) {
                    DialogManager.show(this, 10065);
                } else if (error == 11121) {
                    DialogManager.show(this, 1364);
                } else if (error == 11094) {
                    // 11094 opens the status screen as a refresh failure and stores the returned
                    // flag.
                    refreshRequested = CarrierStatus.openStatusActivity(this,
                            ErrorCodes.StatusCallback.ResultType.REFRESH_FAILED);
                } else {
                    // Errors without a dedicated branch use ActionTable: an entry of kind 1 with a
                    // code other than -1 shows that code as a dialog.
                    final ActionTable.ActionEntry entry = ActionTable.findAction(error);
                    if (entry.kind == 1 && entry.code != -1) {
                        DialogManager.show(this, entry.code);
                    }
                }
                break;

            default:
                break;
            }
        } catch (final NumberFormatException e) {
            logger.warn(StringResolver.valueOf("", 5) + tag + "", e);
        }

        return;
    }

    /**
     * Used only by requestFocusDelayed. Like uiHandler, it is bound to the looper of the thread
     * that constructs the activity.
     */
    private Handler mainHandler = new Handler();

    /* 自動取得(オートアップデータ)状態を監視 */
    @Override
    public void onStateChanged(final FolderLoader.StateListener.State state) {
        try {
        // STOP_REQUESTED only refreshes the menu. The three fetch states hide the progress line in
        // phase 1 or 3 and show it in any other phase. Other states are ignored. Each visibility
        // change is followed by invalidateOptionsMenu, because progressText decides between the
        // refresh and stop items.
        if (state != FolderLoader.StateListener.State.COMPLETED) {
            if (state == FolderLoader.StateListener.State.STOP_REQUESTED) {
                invalidateOptionsMenu();
            } else if (state == FolderLoader.StateListener.State.FETCHING
                    || state == FolderLoader.StateListener.State.RECEIVING
                    || state == FolderLoader.StateListener.State.SYNCING) {
                // State changed
                if (state.phase == 1 || state.phase == 3) {
                    // 表示を戻してmenuを更新する.
                    setAutoUpdateVisible(false);
                    invalidateOptionsMenu();
                } else {
                    setAutoUpdateVisible(true);
                    invalidateOptionsMenu();
                }
            }
        } else {
            // On completion the layout is restored only if progress is still showing, which avoids
            // an extra menu rebuild.
            final LinearLayout autoUpdateLayout = (LinearLayout) actionBarView.findViewById(R.id.auto_update_layout);
            final boolean updateVisible = (autoUpdateLayout.getVisibility() == View.VISIBLE);
            // 完了時に表示中なら表示を戻してmenuを更新する.
            if (updateVisible) {
                setAutoUpdateVisible(false);
                invalidateOptionsMenu();
            }
        }
    } catch (final NyARFakeException ignored) {
        return;
    }

    }

    /* 自動取得(オートアップデータ)の進捗状態を監視 */
    @Override
    public void onProgress(final FolderLoader.StateListener.State state, final int done, final int max) {
        try {
            if (state == FolderLoader.StateListener.State.FETCHING
                    || state == FolderLoader.StateListener.State.RECEIVING
                    || state == FolderLoader.StateListener.State.SYNCING) {
                // The percentage is truncated to an int: done 3 of max 8 gives 37.5, then 37. A
                // max of 0 leaves it at 0 and avoids dividing by zero.
                int percent = 0;
                if (max > 0) {
                    percent = (int) (((float) done / max) * 100.0F);
                }
                final TextView progressText = (TextView) actionBarView.findViewById(R.id.progress_text);
                // The formatted text is also cached in the field, so the menu sees a fetch in
                // progress and the text can be saved with the instance state.
                this.progressText = String.format(getResources().getString(
                        R.string.auto_update_progress_text), Integer.valueOf(percent));
                progressText.setText(this.progressText);
            }
        } catch (final NyARFakeException ignored) {
            return;
        }

    }

    @Override
    public Handler getHandler() {
        // Both FolderLoader construction and showErrorDialog post through this handler.
        return uiHandler;
    }

    // -//////////////////////////////////////////////////////////////////////////
    // Listener
    @Override
    public void onMessagesAdded(ConcurrentHashMap<String, Account2> newAccounts) {
        // pass
    }

    @Override
    public void onMessagesMoved(ConcurrentHashMap<String, Pair<Account2, Account2>> changedAccounts) {
        // pass
    }

    @Override
    public void onMessagesDeleted(ConcurrentHashMap<String, Account2> deletedAccounts) {
        // pass
    }

    @Override
    public void onFolderRead(final MessageEntry newFolder) {
        // pass.
    }

    @Override
    public void onFolderUnread(final MessageEntry deletedFolder) {
        // When the removed folder has the same title as the one shown, dialog 10416 appears, and
        // both confirming and dismissing it finish this screen.
        final MessageEntry info = getSelectedFolder();
        if (info != null && info.getMessageTitle().equals(deletedFolder.getMessageTitle())) {
            DialogManager.show(this, 10416);
        }
    }

    @Override
    public void onFolderStatusChanged(final MessageEntry sourceFolder, final FolderObserver.ChangeKind kind) {
        // pass.
    }

    // ////////////////////////////////////////////////////////////////////////////
    // MessageListLoader.ResultCallback

    @Override
    public void onLoaded(final MessageListLoader.LoadResult result) {
        try {
            final TextView title = (TextView) actionBarView
                    .findViewById(R.id.actionbarTitle);
            // Result 10000 with items is processed only when it is a different object from the
            // cached result, so repeated delivery of the same result does no work. Result 11007
            // blanks the title without a dialog. Any other code, or a null item list, clears the
            // cache and shows 10416.
            final int resultCode = result.getResultCode();
            if (10000 == resultCode) {
                if (result.getItems() != null) {
                    if (result != folderSource) {
                        folderSource = result;
                        updateSubTitle();
                        MessageEntry[] items = result.getItems().toArray(
                                new MessageEntry[0]);
                        // スピナーメニューを更新する.
                        MessageEntry sel = getSelectedFolder();
                        if (sel != null) {
                            // For viewer type 1, the title gets an extra resource suffix after the
                            // folder name.
                            if (getContainViewerType() == 1) {
                                title.setText(sel.getFolderName()
                                        + getString(R.string.main_menu_folder_list_actionbar_title_local_additional));
                            } else {
                                title.setText(sel.getFolderName());
                            }

                            // 選択中のフォルダをスピナーから除く.
                            final ArrayList<MessageEntry> filtered = new ArrayList<MessageEntry>();
                            // Null entries are kept and the current folder is removed by title, so
                            // A, B, C with A shown gives B, C. If filtering leaves nothing, the
                            // unfiltered array is kept.
                            for (final MessageEntry item: items) {
                                if (item == null
                                        || !item
                                                .getMessageTitle()
                                                .equals(
                                                        sel
                                                                .getMessageTitle())) {
                                    filtered.add(item);
                                }
                            }
                            if (filtered.size() > 0) {
                                items = filtered.toArray(new MessageEntry[0]);
                            }

                            // The spinner builder is created on the first load and reused for
                            // every later one.
                            if (folderPopup == null) {
                                folderPopup = new SpinnerMenuBuilder(this,
                                        getContainViewerType());
                            }
                            folderPopup.populate(getApplicationContext(), actionBarView, items, false, this, true);
                        } else {
                            // A load in which the current folder cannot be found is treated as the
                            // folder having disappeared.
                            showErrorDialog(10416);
                        }
                    }
                } else {
                    folderSource = null;
                    showErrorDialog(10416);
                }
            } else if (11007 == resultCode) {
                // do nothing
                title.setText("");
                folderSource = null;
            } else {
                // error
                title.setText("");
                folderSource = null;
                showErrorDialog(10416);
            }
            // The menu is rebuilt after every result, because its resource and items depend on the
            // selected folder.
            invalidateOptionsMenu();
        } catch (final NyARFakeException ignored) {
            return;
        }

    }

    private void showErrorDialog(final int dialogType) {
        try {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    DialogManager.show(MailListActivity.this, dialogType);
                } catch (final NyARFakeException ignored) {
                    return;
                }
            }
        };
        // Posting defers the dialog until the current callback has returned, and it is then shown
        // from the handler's thread.
        uiHandler.post(task);
         } catch (final NyARFakeException ignored) {
            return;
       }
    }

    // -------------------------------------------------------------------------
    // MailListFragment.Callback

    private SearchBar searchBar = null;

    private final void setSearchActive(final boolean active) {
        try {
            // Calling this creates the search bar if it does not exist yet.
            getOrCreateSearchBar().setKeyboardVisible(active);

            final FrameLayout bg = (FrameLayout) findViewById(R.id.mail_list_nothing_layout);
            int state;
            if (active) {
                state = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
                // The adjust flag depends on whether the empty-list layout is visible. If it is
                // not visible, showing the keyboard adds ADJUST_RESIZE and hiding it adds
                // ADJUST_PAN. If it is visible, only the ALWAYS_VISIBLE or ALWAYS_HIDDEN state is
                // set.
                if (bg.getVisibility() != View.VISIBLE) {
                    state = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                }
            } else {
                state = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
                if (bg.getVisibility() != View.VISIBLE) {
                    state = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
                }
            }
            getWindow().setSoftInputMode(state);
        } catch (final NyARFakeException ignored) {
            return;
        }
    }

    private final void updateActionBarVisibility() {
        if (actionBarView != null) {
            final Spinner spinner = (Spinner)actionBarView.findViewById(R.id.spinner);
            final TextView title = (TextView)actionBarView.findViewById(R.id.actionbarTitle);
            final TextView subTitle = (TextView)actionBarView.findViewById(R.id.actionbarSubTitle);
            final TextView numberText = (TextView)actionBarView.findViewById(R.id.actionbarCount);

            // INVISIBLE is used rather than GONE, so the bar keeps its layout while the views are
            // hidden.
            if (hideActionBarViews) {
                spinner.setVisibility(View.INVISIBLE);
                title.setVisibility(View.INVISIBLE);
                subTitle.setVisibility(View.INVISIBLE);
                numberText.setVisibility(View.INVISIBLE);
            } else {
                spinner.setVisibility(View.VISIBLE);
                title.setVisibility(View.VISIBLE);
                subTitle.setVisibility(View.VISIBLE);
                numberText.setVisibility(View.VISIBLE);
            }
        }
    }
    // -------------------------------------------------------------------------
    // MailListFragment.Callback

    @Override
    public void onSearchClosed() {
        // Restores the normal bar and list in the same order as the search result and back-key
        // paths.
        try {
            setSearchActive(false);
            getActionBar().setCustomView(actionBarView);
            listFragment.setListVisible(true);
            invalidateOptionsMenu();
        } catch (final NyARFakeException ignored) {
            return;
        }
    }

    @Override
    public void onMailsRemoved(final ArrayList<String> mailIds) {
        // pass
    }

    @Override
    public void onMailRemoved(final String mailId) {
        // pass
    }

    @Override
    public void onMailClick(final String uid, final int position) {
        final MessageEntry info = getSelectedFolder();
        // Clicks are ignored until a folder is selected. Outgoing mail in folder code 3 opens in
        // the editor. Any other mail opens in the detail screen for a result, and an OK result
        // with the boolean flag set reloads the list.
        if (info != null) {
            final Intent intent = new Intent();
            if (info.isOutgoing()
                    && info.getFolderCode() == 3) {
                MailEditActivity.startMailEditWithText(this, uid);
            } else {
                intent.setAction(StringResolver.valueOf("", 133));
                intent.setClassName(this,
                        MailDetailActivity.class.getName());
                // メール詳細アクティビティへ遷移する
                intent.putExtra(StringDecoder.lastIndexOf(1081, ""),
                        uid);
                intent.putExtra(StringDecoder.lastIndexOf(1147, ""),
                        info.getMessageTitle());
                intent.putExtra(StringDecoder.lastIndexOf(-78, ""),
                        getIntent()
                                .getIntExtra(StringResolver.valueOf("", -116),
                                        1));
                intent.putExtra(StringResolver.valueOf("", 459), position);
                intent.putExtra(StringDecoder.lastIndexOf(441, ""), getContainViewerType());
                startActivityForResult(intent, REQUEST_MAIL_EDIT);
            }
        }
    }

    @Override
    public void onUrlClick(final String url) {
        try {
        // Only the two failure results show a dialog; every other result does nothing.
        final UrlResolver.Result retCode = UrlResolver.open(this, url);
        switch (retCode) {
        case CANNOT_START:
            DialogManager
                    .show(this, 10491);
            break;
        case CANNOT_DISPLAY:
            DialogManager
                    .show(this, 10712);
            break;
        default:
            break;
        }
         } catch (final NyARFakeException ignored) {
        return;
          }
    }

    @Override
    public void onSpamReport(final String uid) {
        try {
        // Passes the mail uid and viewer type to the spam report screen.
        final Intent intent = new Intent(StringDecoder.lastIndexOf(4, ""));
        intent.setClassName(this, SpamReportActivity.class.getName());
        intent.putExtra(StringResolver.valueOf("", 46), uid);
        intent.putExtra(StringDecoder.lastIndexOf(39, ""), getContainViewerType());
        startActivity(intent);
        } catch (final NyARFakeException ignored) {
             return;
           }
         }

    @Override
    public void onImportVMessage() {
        try {
            // With no storage directory, dialog 10485 is shown instead of the file picker.
            if (FileTypes.getStorageDir() == null) {
                DialogManager.show(this, 10485);
            } else {
                // V-Messageの.vmsgファイルを選択するActivityを起動する
                final Intent intent = new Intent(StringResolver.valueOf("", 6));
                intent.setClassName(this, ExplorerActivity.class
                        .getName());
                // ファイル選択のモードを指定
                intent.putExtra(StringResolver.valueOf("", 3),
                        3);
                // 選択可能なファイルの拡張子を指定
                final ArrayList<String> extensions = new ArrayList<String>();
                extensions.add(getString(R.string.vmessage_extention));
                intent.putExtra(StringDecoder.lastIndexOf(63, ""),
                        extensions);
                intent.putExtra(StringDecoder.lastIndexOf(236, ""), getContainViewerType());
                // The selection comes back through REQUEST_ATTACHMENT and is passed on to the
                // fragment in onActivityResult.
                startActivityForResult(intent, REQUEST_ATTACHMENT);
            }

        } catch (final NyARFakeException ignored) {
           return;
          }
        }


    @Override
    public void onLoadStarted() {
        // pass
    }

    @Override
    public void onLoadFinished() {
        // pass
    }

    @Override
    public FolderLoader getFolderLoader() {
        // Both getters return the same loader whatever viewer type is requested, and they return
        // null once onDestroy has run.
        return updateController;
    }

    @Override
    public FolderLoader getFolderLoaderFor(int viewerType) {
        return updateController;
    }

    @Override
    public void onMailCountChanged(int total) {
        try {
        // Routes the fragment's total into the action bar badge.
        setCountText(total);
         } catch (final NyARFakeException ignored) {
           return;
          }
    }


    @Override
    public void onListUpdated() {
    }

    @Override
    public void onPageChanged(int position) {
        // The subtitle is refreshed only when the first page comes back into view.
        if (position == 0) {
            updateSubTitle();
        }
    }

    private final SearchBar getOrCreateSearchBar() {
        try {
        // Inflated lazily once, initialised with the viewer type and given its listener. The
        // method returns null if setting up the bar throws.
        if (searchBar == null) {
            searchBar = (SearchBar)getLayoutInflater().inflate(R.layout.actionbar_layout_search, null);
            searchBar.init(getContainViewerType());
            searchBar.setListener(new SearchBar.SearchBarListener() {

                @Override
                public void onSearchClick(View view) {
                    // Empty search text shows dialog 10144 instead of searching. Otherwise the
                    // selected folder's title, when one is found, becomes the only entry of the
                    // target list sent with the query.
                    if (0 < getOrCreateSearchBar().getTextLength()) {
                        Intent intent = new Intent(StringResolver.valueOf("", 6));
                        intent.setClassName(MailListActivity.this, SearchListActivity2.class
                                .getName());
                        final ArrayList<String> list = new ArrayList<String>();
                        String targetUid = intent.getStringExtra(StringResolver.valueOf("", 245));
                        if (null == targetUid) {
                            MessageEntry store = getSelectedFolder();
                            if (null != store) {
                                targetUid = store.getMessageTitle();
                            }
                        }
                        if (null != targetUid) {
                            list.add(targetUid);
                        }
                        intent.putExtra(StringDecoder.lastIndexOf(3, ""), list);
                        intent.putExtra(StringDecoder.lastIndexOf(1595, ""),
                                getOrCreateSearchBar().getText2());
                        intent.putExtra(StringDecoder.lastIndexOf(138, ""), getContainViewerType());
                        // The keyboard is hidden before the search screen opens. Coming back
                        // through REQUEST_SEARCH restores the normal bar.
                        setSearchActive(false);
                        startActivityForResult(intent, REQUEST_SEARCH);
                    } else {
                        DialogManager.show(MailListActivity.this,
                                10144);
                    }
                }

                @Override
                public void onAddressClick(View view) {
                    try {
                        final Intent intent = new Intent(StringDecoder.lastIndexOf(899, ""));
                        intent.setClassName(MailListActivity.this, AddressBookActivity.class
                                .getName());
                        intent.putExtra(StringDecoder.lastIndexOf(3, ""),
                                0);
                        intent.putExtra(StringResolver.valueOf("", 34),
                                0);
                        intent.putExtra(StringDecoder.lastIndexOf(220, ""),
                                1);
                        intent.putExtra(StringDecoder.lastIndexOf(-98, ""),
                                0);
                        intent.putExtra(StringResolver.valueOf("", -14),
                                getContainViewerType());
                        // The address book returns through REQUEST_ADDRESS_BOOK, where its first
                        // address becomes the search query.
                        startActivityForResult(intent, REQUEST_ADDRESS_BOOK);

                    } catch (final NyARFakeException ignored) {
                        return;
                           }

                }
            });
        }
        } catch (final NyARFakeException ignored) {
        return null;
           }

        return searchBar;
    }

    private boolean isSearchActive() {
        // Compares by identity with the view currently set on the action bar, not by visibility.
        return (searchBar != null && getActionBar().getCustomView() == getOrCreateSearchBar());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
       // Every touch hides the search dropdown before normal dispatch. Because this creates the
       // search bar on the first touch, searchBar is usually non-null afterwards, so the search
       // branches in onResume and onPause run.
       getOrCreateSearchBar().setDropDownVisible(false);
       return super.dispatchTouchEvent(ev); }
        catch (final NyARFakeException ignored) {
            return false;
       }
    }

    /**
     * タッチモードでなければ少し遅らせて画面にフォーカスを要求する.
     */
    private final void requestFocusDelayed() {
        try {
            // Focus is requested twice, after 20 ms and again 200 ms after that. Each attempt
            // happens only when the window is not in touch mode.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!getWindow().getDecorView().isInTouchMode()) {
                        getWindow().getDecorView().requestFocusFromTouch();
                    }
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getWindow().getDecorView().isInTouchMode()) {
                                getWindow().getDecorView().requestFocusFromTouch();
                            }
                        }
                    }, 200L);
                }
            }, 20L);
        } catch (final NyARFakeException ignored) {
        }
    }

    //-------------------------------------------------------------------------
    // UI Initialize

    private SpinnerMenuBuilder folderPopup = null;

    /**
     * 画面背景にテーマを適用する
     */
    @Override
    public void onPause2() {
        try {
            // Paints the window background with the theme colour for the current viewer type.
            final PaintDrawable bg = new PaintDrawable(ThemeHelper.loadColor(
                    ThemeResources.ThemeKeys.WINDOW_BACKGROUND,
                    getContainViewerType()
                    ));
            getWindow().setBackgroundDrawable(bg);
         } catch (final NyARFakeException ignored) {
        return;
         }
    }

    /**
     * タイトルバーにテーマを適用する
     */
    @Override
    public void onStart2() {
        // The action bar and split bar backgrounds are themed first. The title, subtitle, count
        // and spinner are styled only when actionBarView already exists, which onCreate ensures
        // before calling this.
        final ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(ThemeHelper.loadDrawable(
                ThemeResources.ThemeKeys.ACTION_BAR_BACKGROUND, getContainViewerType()));
        bar.setSplitBackgroundDrawable(ThemeHelper.loadDrawable(
                ThemeResources.ThemeKeys.SPLIT_ACTION_BAR_BACKGROUND, getContainViewerType()));

        if (null != actionBarView) {
            ThemeHelper.applyTitleTextStyle((TextView) actionBarView
                    .findViewById(R.id.actionbarTitle), getContainViewerType());
            ThemeHelper.applyTitleTextStyle((TextView) actionBarView
                    .findViewById(R.id.actionbarSubTitle), getContainViewerType());
            ((Spinner) actionBarView.findViewById(R.id.spinner))
                    .setBackgroundDrawable(ThemeHelper
                            .createStateDrawable(ThemeResources.ThemeKeys.SPINNER_BACKGROUND,
                                    ThemeResources.ThemeKeys.SPINNER_BACKGROUND_PRESSED, getContainViewerType()));
            ThemeHelper.applyTitleTextStyle((TextView) actionBarView
                    .findViewById(R.id.actionbarCount), getContainViewerType());
        }
    }

    /**
     * 画面のボタン等にテーマを適用する
     */
    @Override
    public void onStop2() {
    }

    /* The list has no part that follows the mail service's resume (CarrierMailManager.ResumeListener). */
    @Override
    public void onResume2() {
    }

    /* Nor one that follows the ID settings (ConnectionMonitor.PreferenceListener). */
    @Override
    public void onStatusChanged(final int status) {
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        try {
        switch (keyCode) {
        // In select or search display mode, the menu key only shows a toast saying it is
        // unsupported, and the event still goes to super.
        case KeyEvent.KEYCODE_MENU:
            if ((listFragment.getDisplayMode() == MailListFragment.DisplayMode.SELECT)
                    || (listFragment.getDisplayMode() == MailListFragment.DisplayMode.SEARCH)) {
                ToastUtil.showResource(R.string.menukey_notsupported, 0);
            }
            break;
        case KeyEvent.KEYCODE_BACK:
            // 検索バーが表示されている場合は戻る
            if (isSearchActive()) {
                // keyboard も消す.
                setSearchActive(false);
                getActionBar().setCustomView(actionBarView);
                invalidateOptionsMenu();
                listFragment.setListVisible(true);
                return true;
            } else {
                // returns to folder list page.
                final Intent intent = new Intent(StringResolver.valueOf("", 1007));
                intent.setClassName(this, FolderListActivity.class
                        .getName());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(StringResolver.valueOf("", 1643), 1);
                startActivity(intent);
            }
            break;
        default:
            break;
        }
        return super.onKeyUp(keyCode, event);
   } catch (final NyARFakeException ignored) {
        return false;
    }
  }


}
