/*
 * Shows a list of search results for one list type, which is read from the launching intent. A
 * themed custom action bar holds the title, subtitle, count badge, progress area and a spinner.
 * Loader 1 delivers the result: onCreate creates it, onResume restarts it when it is absent or
 * stopped, onPause destroys it, and each usable result is bound into the spinner adapter. The
 * embedded SearchListFragment is registered with this activity in onCreate, and the host callbacks
 * start the detail, settings, report and file-picker screens. onActivityResult routes their
 * replies back into the fragment by request code, while the resumed flag gates key handling and
 * many handlers swallow ActivityGuardException2 so that only other exceptions escape.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.activity.SearchListFragment;
import jp.co.ixvano.carriermail.activity.layout.SearchBar;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 検索結果一覧画面
 */
public class SearchListActivity2 extends Activity implements
        SearchListFragment.OnSearchListener, HandlerProvider, FragmentHost,
        View.OnClickListener {

    /** 空文字列 */
    private static final String EMPTY_TAG = "";

    /** デバッグフラグ */
    private static final boolean DEBUG = false;

    /** Logger */
    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(
            StringResolver.valueOf("", -45));

    /** 初期化経過 */
    private boolean initialized;

    /** フォルダコントローラ */
    private FolderLoader listController = null;

    /**
     * ライフサイクルコールバック。存在しない場合はnull。
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /** 起動時の方向 */
    private int initialOrientation;

    public static final String EXTRA_EMPTY_NAME = EMPTY_TAG;
    public static final String EXTRA_EMPTY_SOURCE = EMPTY_TAG;
    public static final String EXTRA_EMPTY_TARGET = EMPTY_TAG;
    /** vMessage拡張アプリのリクエストコード */
    public static final int REQUEST_CODE_VMESSAGE = 4;
    /** 検索条件設定画面のリクエストコード */
    public static final int REQUEST_CODE_SEARCH_DETAIL = 5;
    /** メール詳細画面のリクエストコード */
    public static final int REQUEST_CODE_MAIL_VIEW = 6;
    public static final String EXTRA_EMPTY_OPTION = EMPTY_TAG;

    /** フォーカス要求までの待ち時間 */
    public static final int FOCUS_DELAY_MS = 20;

    /** フォーカス再要求までの待ち時間 */
    public static final int FOCUS_RETRY_DELAY_MS = 200;

    /** 表示エントリ */
    private int listType;

    
    /** アクションバーカスタムビュー */
    private View actionBarCustomView = null;

    /** フラグメント */
    private SearchListFragment listFragment = null;

    /** 復帰時のリスナー登録先 */
    private ErrorCodes resumeCallbacks = new ErrorCodes();

    /** 検索結果 */
    private MessageListLoader.LoadResult searchResult;

    /** アダプター */
    private SpinnerMenuBuilder adapter = null;

    /** メインハンドラ */
    private final Handler mainHandler = new Handler();

    /** Resumed */
    private boolean resumed;

    /** 自動更新状態 */
    private int updateState = 2;

    /**
     * フォーカス要求の遅延用ハンドラ
     */
    private Handler delayHandler = new Handler();

    /**
     * ローダーコールバック
     */
    private final LoaderManager.LoaderCallbacks<MessageListLoader.LoadResult> loaderCallbacks = 
            new LoaderManager.LoaderCallbacks<MessageListLoader.LoadResult>() {
        // Called by the LoaderManager with the loader's result, and all handling is delegated to
        // handleLoadResult.
        @Override
        public void onLoadFinished(Loader<MessageListLoader.LoadResult> loader,
                MessageListLoader.LoadResult list) {
            try {
                handleLoadResult(loader, list);
            } catch (ActivityGuardException2 ignored) {
                // NOP
            }
        }

        @Override
        public Loader<MessageListLoader.LoadResult> onCreateLoader(int id, Bundle extra) {
            Loader<MessageListLoader.LoadResult> loader = null;
            try {
                // Only id 1 is served, matching the initLoader and restartLoader calls. The loader
                // is built for the list type, so onCreate must set listType before initLoader
                // runs. Any other id raises IllegalArgumentException, which the
                // ActivityGuardException2 catch does not trap.
                if (id == 1) {
                    loader = new MessageListLoader(SearchListActivity2.this, getListType());
                } else {
                    throw new IllegalArgumentException(StringDecoder.lastIndexOf(182, "") + id);
                }
            } catch (ActivityGuardException2 ignored) {
                // NOP
            }

            // Null is returned only when an ActivityGuardException2 was caught while the loader
            // was being built.
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<MessageListLoader.LoadResult> loader) {
        }

        // The parameter shadows the activity field of the same name, so the field is always
        // reached through SearchListActivity2.this.
        public void handleLoadResult(Loader<MessageListLoader.LoadResult> loader,
                MessageListLoader.LoadResult searchResult) {
            // Only result code 10000 counts as a usable result. Any other code, or a null item
            // list, is logged and nothing is bound.
            if (searchResult.getResultCode() == 10000) {
                if (searchResult.getItems() != null) {
                    
                    // This is an identity check: a redelivery of the instance already stored skips
                    // rebinding the spinner.
                    if (searchResult != SearchListActivity2.this.searchResult ) {
                        // 最終結果セット
                        SearchListActivity2.this.searchResult = searchResult;

                        // The adapter is created lazily on the first usable result and reused for
                        // every later one.
                        if (SearchListActivity2.this.adapter == null) {
                            SearchListActivity2.this.adapter = new SpinnerMenuBuilder(SearchListActivity2.this, getListType());
                        }
                        // スピナ設定
                        SearchListActivity2.this.adapter.bind(
                                getApplicationContext(), SearchListActivity2.this.actionBarCustomView,
                                searchResult.getItems().toArray(new MessageEntry[0]));
                    }
                } else {
                    logger.error(StringResolver.valueOf("", -13));
                }
            } else {
                logger.error(StringDecoder.lastIndexOf(777, ""));
            }
            // Runs on every outcome, success or error, so the options menu is rebuilt after each
            // delivery.
            SearchListActivity2.this.invalidateOptionsMenu();
        }
    };

    /**
     * Returns the listType.
     * @return the listType
     */
    public int getListType() {
        return listType;
    }

    /**
     * ライフサイクルコールバックを取得する
     */
    public void initLifecycleCallbacks() {
        try {
            lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(57, ""));

            // 変数初期化
            this.initialOrientation = this.getResources().getConfiguration().orientation;

            // 表示タイプを取得し反映
            this.listType = this.getIntent().getIntExtra(StringResolver.valueOf("", 375), 0);

            // The lifecycle callbacks are fetched before super.onCreate. If
            // ActivityGuardException2 is caught, the field stays null, and onResume and onPause
            // test for that before use.
            initLifecycleCallbacks();
            super.onCreate(savedInstanceState);

            // The launching intent must carry one expected action. A missing or different action
            // is logged and rejected with IllegalArgumentException, which is not caught here and
            // so escapes onCreate.
            String action = this.getIntent().getAction();
            if (action == null) {
                logger.error(StringResolver.valueOf("", 162));
                throw new IllegalArgumentException();
            } else if (!StringDecoder.lastIndexOf(6, "")
                    .equals(action)) {
                logger.error(StringResolver.valueOf("", 1375));
                throw new IllegalArgumentException();
            }

            // Inflated with no parent and installed as the action bar's custom view. Every later
            // lookup of the title, subtitle, count and progress views goes through this view.
            this.actionBarCustomView = 
                    getLayoutInflater().inflate(R.layout.actionbar_layout_subtitle_spinner_count, null);

            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(this.actionBarCustomView);

            // Released and cleared in onDestroy; until then getFolderLoader and getFolderLoaderFor
            // hand out this same instance.
            listController = new FolderLoader(true, mainHandler, getListType());

            // コンテンツ表示
            this.setContentView(R.layout.search_list_activity);

            // リスト取得
            this.listFragment = (SearchListFragment) getFragmentManager()
                    .findFragmentById(R.id.search_list_fragment);
            // The fragment comes from the layout set just above, so setContentView must come
            // before this lookup. onDestroy clears the listener again.
            this.listFragment.setListener(this);

            // Applies the theme for the list type: onStart2 styles the action bar and spinner,
            // onPause2 sets the window background colour, and onStop2 does nothing. These calls
            // come after the custom view and the content layout are in place because onStart2
            // looks up views in both.
            onStart2();
            onPause2();
            onStop2();

            // Creates or reconnects loader 1, and its result arrives in
            // loaderCallbacks.onLoadFinished.
            getLoaderManager().initLoader(1, null, loaderCallbacks);
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        try {
            this.logger.printMethodLifeCycle(StringDecoder.lastIndexOf(5, ""));
            super.onStart();
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        try {
            this.logger.printMethodLifeCycle(StringDecoder.lastIndexOf(-75, ""));
            if (this.lifecycleCallbacks != null) {
                this.lifecycleCallbacks.onActivityResumed(this);
            }
            // The flag is raised before super.onResume. onKeyUp and onKeyDown pass keys on to the
            // framework only while it is set.
            this.resumed = true;
            super.onResume();

            // The status screen is requested until CarrierStatus.openStatusActivity first returns
            // true. After that, initialized stays set for the life of this instance, and neither
            // this check nor the listener below opens the screen again.
            if (!this.initialized) {
                this.initialized = CarrierStatus
                        .openStatusActivity(this, CarrierStatus.queryStatus(this));
            }

            // The listener is registered on each resume and removed in onPause. A status result
            // that arrives while resumed therefore gets the same one-time chance to open the
            // status screen.
            resumeCallbacks.register(new ErrorCodes.ResultListener() {
                @Override
                public void onResult(ErrorCodes.ResultListener.ResultType rtn) {
                    if (!initialized) {
                        initialized = CarrierStatus.openStatusActivity(
                                SearchListActivity2.this, rtn);
                    }
                }
            });

            // On the first resume, loader 1 comes from initLoader. On later resumes onPause has
            // destroyed it, so it is recreated here and the list reloads each time the screen
            // returns.
            Loader<MessageListLoader.LoadResult> loader = getLoaderManager().getLoader(1);
            if (loader == null || (loader != null && !loader.isStarted())) {
                getLoaderManager().restartLoader(1, null, loaderCallbacks);
            }
            // A new SearchBar is built only to ask whether search is active. When it is, focus is
            // requested twice with delays (see requestFocusDelayed).
            if (new SearchBar(this.getApplicationContext(), null).isSearchActive()) {
                requestFocusDelayed();
            }
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        logger.printMethodLifeCycle(StringDecoder.lastIndexOf(6, ""));
        if (this.lifecycleCallbacks != null) {
            this.lifecycleCallbacks.onActivityPaused(this);
        }
        // Clearing the flag makes onKeyUp and onKeyDown report keys as handled without passing
        // them on while paused.
        this.resumed = false;
        super.onPause();
        // Destroying loader 1 here is what makes onResume restart it. The unregister call drops
        // the listener added in onResume.
        getLoaderManager().destroyLoader(1);

        resumeCallbacks.unregister();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestart() {
        try {
            this.logger.printMethodLifeCycle(StringResolver.valueOf("", 935));
            super.onRestart();
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        try {
            this.logger.printMethodLifeCycle(StringResolver.valueOf("", 4));
            super.onStop();
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        this.logger.printMethodLifeCycle(StringResolver.valueOf("", 1221));
        
        // オートアップデート
        if (this.updateState == 1
                && this.initialOrientation == this.getResources().getConfiguration().orientation) {
            // Auto-update is cancelled only when the last reported state is 1 and the orientation
            // still matches the value captured in onCreate. With the initial state 2, or when the
            // orientation differs from launch, it is left running.
            this.listFragment.cancelAutoUpdate();
        }

        super.onDestroy();

        // The fragment's listener is cleared after super.onDestroy. The folder loader is then
        // released once and nulled, after which getFolderLoader returns null.
        this.listFragment.setListener((SearchListFragment.OnSearchListener) null);
        
        if (this.listController != null) {
            this.listController.release();
            this.listController = null;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (ActivityGuardException2 t) {
            // NOP
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (ActivityGuardException2 t) {
            // NOP
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search_list_normal, menu);
        
        // メニューにテーマ設定
        ImageButton menuButton = ThemeHelper.createMenuItemImage(menu,
                R.id.ic_bar_search_detail, 
                ThemeResources.ThemeKeys.SEARCH_DETAIL_ICON, getListType());
        // ThemeHelper builds a themed image button for the search-detail item, and its clicks
        // reach onClick, which opens the same settings screen as onOptionsItemSelected. When no
        // button is returned, the item is left to the normal menu path.
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void handleActionSelected(final String tag) {
        try {
            // UrlResolver.open decides how the tag is handled. Only its two failure outcomes show
            // a dialog; every other outcome stays silent here.
            switch (UrlResolver.open(this, tag)) {
                case CANNOT_START: {
                    DialogManager.show(this, 10491);
                    break;
                }

                case CANNOT_DISPLAY: {
                    DialogManager.show(this, 10712);
                    break;
                }

                default: {
                    /* do nothing */
                }
            }
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openSearchWith(final String from) {
        try {
            // Starts SpamReportActivity with the origin and list type as extras and does not wait
            // for a result.
            Intent intent = new Intent(StringResolver.valueOf("", 4));
            intent.setClassName(this, SpamReportActivity.class.getName());
            intent.putExtra(StringDecoder.lastIndexOf(455, ""), from);
            intent.putExtra(StringDecoder.lastIndexOf(99, ""), getListType());
            startActivity(intent);
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void openMailDetail(final String messageId, final int from, final int position) {
        try {
            // Opened for result with REQUEST_CODE_MAIL_VIEW so that onActivityResult can refresh
            // the list when the detail screen asks. The folder type is read from the fragment's
            // current criteria at the time of the call.
            Intent intent = new Intent(StringResolver.valueOf("", -61));
            intent.setClassName(this, MailDetailActivity.class.getName());
            intent.putExtra(StringDecoder.lastIndexOf(1581, ""), messageId);
            intent.putExtra(StringDecoder.lastIndexOf(3, ""), from);
            intent.putExtra(StringDecoder.lastIndexOf(137, ""), position);
            intent.putExtra(StringDecoder.lastIndexOf(2419, ""),
                    this.listFragment.getCriteria().getFolderType());
            intent.putExtra(StringResolver.valueOf("", 4), getListType());
            startActivityForResult(intent, REQUEST_CODE_MAIL_VIEW);
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }

    
    /**
     * 自動更新状態を反映する
     */
    @Override
    public void updateAutoUpdateState(final int state, final int limit) {
        try {
            // 状態格納
            this.updateState = state;

            View progressBar = this.actionBarCustomView.findViewById(R.id.auto_update_layout);

            switch (state) {
                // State 0 shows limit in the count badge and hides the progress area.
                case 0: {
                    TextView countText = (TextView) this.actionBarCustomView
                            .findViewById(R.id.actionbarCount);
                    BadgeTextHelper.setBadgeCount(countText, limit);

                    countText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    break;
                }

                // State 1 shows the progress area with its text hidden and hides the count badge.
                // This is the only state in which back and onDestroy cancel auto-update.
                case 1: {
                    progressBar.setVisibility(View.VISIBLE);
                    TextView text = (TextView) progressBar.findViewById(R.id.progress_text);
                    text.setVisibility(View.GONE);

                    TextView countText = (TextView) this.actionBarCustomView
                            .findViewById(R.id.actionbarCount);
                    countText.setVisibility(View.GONE);
                    break;
                }

                // Any other state, including the initial 2, only updates the stored value.
                default:
                    break;
            }
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }

    /**
     * OnSearchListenerの実装
     */
    @Override
    public void onSearchUpdated(String firstPositionId, int cursorId, boolean isUpdateDetail) {
    }

    /**
     * OnSearchListenerの実装
     */
    @Override
    public void onSearchCleared() {
    }

    /**
     * @param message 
     */
    @Override
    public void setSubtitle(String message) {
        try {
            TextView titleTextView = (TextView) actionBarCustomView
                    .findViewById(R.id.actionbarTitle);
            TextView subTitleTextView = (TextView) actionBarCustomView
                    .findViewById(R.id.actionbarSubTitle);
            
            // The title is reset to the fixed search-list text on each call; only the subtitle
            // follows the argument.
            titleTextView.setText(getText(R.string.search_list_title));
            subTitleTextView.setText(message);
        } catch (ActivityGuardException2 r) {
            // NOP
        }
    }
    

    /**
     * vMessage拡張アプリを起動
     */
    @Override
    public void openVMessageExtension() {
        try {
            // With no vMessage extension available, the same dialog as the 11008 error in
            // onActivityResult is shown. Otherwise ExplorerActivity is opened for result with a
            // one-entry path list, taken from a string resource, plus the list type.
            if (FileTypes.getVMessageExtension() == null) {
                DialogManager.show(this, 10485);
            } else {
                Intent intent = new Intent(StringResolver.valueOf("", 3));
                intent.setClassName(this, ExplorerActivity.class.getName());
                intent.putExtra(StringResolver.valueOf("", 81), 3);
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(this.getString(R.string.vmessage_extention));
                intent.putExtra(StringDecoder.lastIndexOf(3, ""), paths);
                intent.putExtra(StringResolver.valueOf("", 1677), getListType());
                startActivityForResult(intent, REQUEST_CODE_VMESSAGE);
            }
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {

                case REQUEST_CODE_VMESSAGE: {
                    logger.trace(StringDecoder.lastIndexOf(104, ""));
                    switch (resultCode) {
                        case RESULT_OK: {
                            // A RESULT_OK reply with data is split by its error extra, which
                            // defaults to 10000 when absent. Null data passes nothing to the
                            // fragment.
                            if (data != null) {
                                int errorType = data.getIntExtra(
                                        StringDecoder.lastIndexOf(5, ""), 10000);

                                // Error 10000 passes the result code and returned path to the
                                // fragment. Error 11008 resets it with 0 and null and shows the
                                // unavailable dialog. Any other error value passes nothing.
                                if (errorType == 10000) {
                                    String path = data
                                            .getStringExtra(StringDecoder.lastIndexOf(3, ""));
                                    listFragment.applyVMessageResult(resultCode, path);
                                } else if (errorType == 11008) {
                                    listFragment.applyVMessageResult(0, (String) null);
                                    DialogManager.show(SearchListActivity2.this, 10485);
                                }
                            }
                            break;
                        }
                        default:
                            // Cancellation or any other non-OK code resets the fragment's vMessage
                            // state with 0 and null.
                            listFragment.applyVMessageResult(0, (String) null);
                            break;
                    }

                    break;
                }

                case REQUEST_CODE_SEARCH_DETAIL: {
                    // The returned criteria replace the fragment's current ones only on RESULT_OK,
                    // so a cancelled settings screen keeps the old search.
                    if (resultCode == RESULT_OK) {
                        MailSearchCriteria criteria = (MailSearchCriteria) data
                                .getSerializableExtra(StringResolver.valueOf("", 5));
                        listFragment.setCriteria(criteria);
                    }
                    break;
                }

                case REQUEST_CODE_MAIL_VIEW: {

                    if (resultCode == RESULT_OK) {
                        boolean forceUpdate = data.getBooleanExtra(
                                StringResolver.valueOf("", 124), false);
                        // The list is refreshed only when the detail screen returns RESULT_OK with
                        // the force-update extra set; the extra defaults to false.
                        if (forceUpdate) {
                            listFragment.refresh();
                        }
                    }
                    break;
                }

                default: {
                    // Request codes that this activity did not issue go to the default handling.
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }


    /**
     * {@inheritDoc}
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(final View view) {
        try {
            // ClickThrottle.tryAcquire is evaluated first, so a throttled click is dropped before
            // the view is inspected. The tag is read as a menu item id. A null tag is ignored, and
            // an unknown id is logged and raises IllegalArgumentException, which escapes the
            // guard.
            if (ClickThrottle.tryAcquire() && view.getId() == R.id.action_menu_item) {
                Integer resId = (Integer) view.getTag();
                if (resId != null) {
                    switch (resId) {
                        case R.id.ic_bar_search_detail: {
                            // Passes the current criteria so the settings screen starts from them.
                            // Its reply is applied in onActivityResult under
                            // REQUEST_CODE_SEARCH_DETAIL.
                            Intent intent =
                                    new Intent(StringResolver.valueOf("", 5));
                            intent.setClassName(this, SearchSettingActivity.class.getName());
                            intent.putExtra(StringResolver.valueOf("", 20),
                                    this.listFragment.getCriteria());
                            intent.putExtra(StringResolver.valueOf("", 561), getListType());
                            startActivityForResult(intent, REQUEST_CODE_SEARCH_DETAIL);
                            break;
                        }

                        default: {
                            logger.error(
                                    StringDecoder.lastIndexOf(141, "") + resId.intValue());
                            throw new IllegalArgumentException(StringResolver.valueOf("", 101)
                                    + resId.intValue());
                        }
                    }
                }
            }
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so a selection dropped by ClickThrottle still reports the item as
        // handled. Only a caught ActivityGuardException2 returns false, while an unknown item id
        // raises IllegalArgumentException that is not caught here.
        boolean handled = true;
        try {
            if (ClickThrottle.tryAcquire()) {
                switch (item.getItemId()) {
                    case R.id.ic_bar_search_detail: {
                        Intent intent =
                                new Intent(StringDecoder.lastIndexOf(4, ""));
                        intent.setClassName(this, SearchSettingActivity.class.getName());
                        intent.putExtra(StringResolver.valueOf("", 107),
                                this.listFragment.getCriteria());
                        intent.putExtra(StringDecoder.lastIndexOf(945, ""), getListType());
                        startActivityForResult(intent, REQUEST_CODE_SEARCH_DETAIL);
                        break;
                    }

                    default: {
                        logger.error(StringResolver.valueOf("", 40) + item.toString());
                        throw new IllegalArgumentException(StringResolver.valueOf("", 459)
                                + item.getItemId());
                    }
                }
            }
        } catch (ActivityGuardException2 e) {
            handled = false;
        }
        return handled;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        try {
            // While paused, the key is consumed and never reaches the framework.
            if (!resumed) {
                handled = true;
            } else {
                switch (keyCode) {
                    // The menu key only shows a toast, and the event still goes to super.onKeyUp
                    // below.
                    case KeyEvent.KEYCODE_MENU: {
                        // メニューキーはサポート対象外
                        ToastUtil.showResource(R.string.menukey_notsupported, 0);
                        break;
                    }

                    default: {
                        /* do nothing */
                    }
                }

                handled = super.onKeyUp(keyCode, event);
            }
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        try {
            handled = true;
            // Keys pressed while not resumed report true and are not forwarded. Otherwise the
            // framework decides, after the back-key check below.
            if (resumed) {
                switch (keyCode) {

                    case KeyEvent.KEYCODE_BACK: {
                        logger.trace(StringDecoder.lastIndexOf(4, ""));

                        // 自動更新中であれば自動更新を中断する。
                        View progressBar = this.actionBarCustomView.findViewById(R.id.auto_update_layout);
                        // Back cancels auto-update only when the progress area is visible and the
                        // stored state is 1. The key is still passed on to super.onKeyDown
                        // afterwards.
                        if ((progressBar != null) && (progressBar.getVisibility() == View.VISIBLE)
                                && this.updateState == 1) {
                            this.listFragment.cancelAutoUpdate();
                        }
                        break;
                    }

                    default:
                        break;
                }

                handled = super.onKeyDown(keyCode, event);
            }
        } catch (ActivityGuardException2 e) {
            handled = false;
        }
        return handled;
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onFinishRequested() {
        finish();
    }

    @Override
    public void onStart2() {
        // Applies the action bar background and split background for the list type, then applies
        // the title text style to the title, subtitle and count views. Both getCustomView lookups
        // need the custom view installed in onCreate.
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(
                ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.ACTIONBAR_BACKGROUND,
                        getListType()));
        actionBar.setSplitBackgroundDrawable(
                ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.ACTIONBAR_SPLIT_BACKGROUND,
                        getListType()));
        
        //Text
        TextView text = (TextView) actionBar.getCustomView().findViewById(R.id.actionbarTitle);
        ThemeHelper.applyTitleTextStyle(text, getListType());
        text = (TextView) actionBar.getCustomView().findViewById(R.id.actionbarSubTitle);
        ThemeHelper.applyTitleTextStyle(text, getListType());
        text = (TextView) findViewById(R.id.actionbarCount);
        ThemeHelper.applyTitleTextStyle(text, getListType());
        
        //spinner
        if (ThemeResources.ThemeKeys.SPINNER_BACKGROUND != null) {
            Spinner spinnerView = (Spinner) findViewById(R.id.spinner);
            spinnerView.setBackgroundDrawable(
                    ThemeHelper.createStateDrawable(ThemeResources.ThemeKeys.SPINNER_BACKGROUND,
                            ThemeResources.ThemeKeys.SPINNER_STATE,
                            getListType()));
        }
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void onPause2() {
        try {
            // The window background is a flat colour for the list type, wrapped in a
            // PaintDrawable.
            PaintDrawable drawable = new PaintDrawable(
                ThemeHelper.loadColor(ThemeResources.ThemeKeys.WINDOW_BACKGROUND, getListType()));
            this.getWindow().setBackgroundDrawable(drawable);
        } catch (ActivityGuardException2 t) {
            // NOP
        }

    }

    @Override
    public void onMailIdsUpdated(ArrayList<String> mailIds) {
    }

    @Override
    public FolderLoader getFolderLoader() {
        return listController;
    }

    @Override
    public FolderLoader getFolderLoaderFor(int viewerType) {
        // The viewer type is not consulted: every caller receives the single controller, or null
        // once onDestroy has run.
        return listController;
    }

    /**
     * フォーカスを遅延して要求する
     */
    private final void requestFocusDelayed() {
        try {
            // The first attempt runs 20 ms after the call and schedules a second one 200 ms later,
            // about 220 ms after the call. Each attempt requests focus on the decor view only when
            // that view is not in touch mode.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!getWindow().getDecorView().isInTouchMode()) {
                        getWindow().getDecorView().requestFocusFromTouch();
                    }

                    // もう一度
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!getWindow().getDecorView().isInTouchMode()) {
                                getWindow().getDecorView().requestFocusFromTouch();
                            }
                        }
                    }, FOCUS_RETRY_DELAY_MS);
                }
            }, FOCUS_DELAY_MS);
        } catch (ActivityGuardException2 ignored) {
            // NOP
        }
    }

}
