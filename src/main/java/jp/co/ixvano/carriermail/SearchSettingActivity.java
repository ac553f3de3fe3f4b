/*
 * Hosts SearchSettingFragment so the user can edit mail search criteria. The criteria passed in by
 * the launching intent go to the fragment, and when the fragment reports a search, the new
 * criteria come back with RESULT_OK and the activity finishes; any other exit reports
 * RESULT_CANCELED, set in onCreate. The action bar shows a custom title and spinner themed by a
 * viewer type read from the intent. On each resume a FolderLoader loads folder entries that
 * SpinnerMenuBuilder binds to the spinner, and choosing an entry hides the keyboard and starts
 * that entry's intent. Address-book picks return through onActivityResult and fill a search word
 * in the fragment.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.activity.AddressBookActivity;
import jp.co.ixvano.carriermail.activity.view.PauseCloseSpinner;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 検索条件を設定する Activity です<BR>
 *
 */
public class SearchSettingActivity extends Activity implements SearchSettingFragment.OnSearchListener, HandlerProvider, FragmentHost, View.OnClickListener,
        ConnectionMonitor.ViewerTypeProvider, SpinnerMenuBuilder.OnItemActionListener {
    
    /** デバッグフラグ **/
    private static final boolean DEBUG = false;
    
    /** ログオブジェクト **/
    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringStore.lastIndexOf(203,
            ""));
    
    /** 検索条件設定フラグメントオブジェクト **/
    private SearchSettingFragment searchFragment = null;
    
    /** アクションバーのカスタムビュー **/
    private View actionBarView = null;
    
    /** 通知リスナー登録用 **/
    private ErrorCodes pendingCallbacks = new ErrorCodes();
    
    /** アドレス帳画面要求コード **/
    private static final int REQUEST_ADDRESS_PICK = 1;
    
    /** アドレス帳画面要求コード **/
    private static final int REQUEST_ADDRESS_PICK_ALT = 2;
    
    /** CarrierStatus の処理結果 **/
    private boolean initialized = false;
    
    /**
     * Created once in onCreate and sent resume and pause events. It stays null if creation hits
     * GuardException2, hence the null checks.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    
    public static final String EMPTY_STRING = "";
    
    /**
     * Read from the launching intent in onCreate with default 0. Every theme lookup, the folder
     * loader, the spinner builder and the address-book intent use it.
     */
    private int containViewerType;
    
    @Override
    public int getContainViewerType() {
        return containViewerType;
    }
    
    public void initLifecycleCallbacks() {
        try {
            lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
        } catch (GuardException2 e) {
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.printMethodLifeCycle(TextStore.valueOf("", 196));
        
        // Must be read before onStart2 and onPause2 below, which pass it to every theme lookup.
        containViewerType = getIntent().getIntExtra(TextStore.valueOf("", 3), 0);
        
        initLifecycleCallbacks();
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_search_setting);
        
        // Cancel is the default result, so back or any finish that does not go through
        // onSearchRequested reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        
        // 前画面条件を取得
        MailSearchCriteria beforeCriteria = (MailSearchCriteria) getIntent().getSerializableExtra(
                TextStore.valueOf("", 96));
        
        // After recreation the FragmentManager restores the fragment in the container. A new
        // fragment with the criteria argument is added only when none is found, so a restored one
        // keeps its state and is not duplicated.
        FragmentManager fremLayout = getFragmentManager();
        searchFragment = (SearchSettingFragment) fremLayout
                .findFragmentById(R.id.search_setting_fragment_container);
        
        // 初回のみ処理実行
        if (searchFragment == null) {
            FragmentTransaction transaction = fremLayout.beginTransaction();
            searchFragment = new SearchSettingFragment();
            
            Bundle args = new Bundle();
            
            // beforeCriteria is passed as read and is null when the intent has no such extra.
            args.putSerializable(TextStore.valueOf("", 21), beforeCriteria);
            searchFragment.setArguments(args);
            
            transaction.add(R.id.search_setting_fragment_container, searchFragment);
            transaction.commit();
        }
        
        // アクションバーにスピナーを設定
        ActionBar actionBar = getActionBar();
        
        // The custom bar view holds the title and the spinner; onStart2, the spinner builder and
        // onConfigurationChanged all look them up in this view.
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar_layout_spinner, null);
        
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        
        View view = (TextView) actionBarView.findViewById(R.id.actionbarTitle);
        ((TextView) view).setText(getString(R.string.title_search_setting_activity));
        
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // These run once here. onStart2 must follow setCustomView because it finds the title and
        // spinner through getCustomView; onPause2 paints the window background; onStop2 does
        // nothing.
        onStart2();
        onPause2();
        onStop2();
        
        setTheme(RecordEntry.ThemeColors.getThemeStyle());
        
        // Re-runs onCreateOptionsMenu so the search item is built with this theme.
        invalidateOptionsMenu();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        logger.printMethodLifeCycle(StringStore.lastIndexOf(99, ""));
        
        if (lifecycleCallbacks != null)
            lifecycleCallbacks.onActivityResumed(this);
        
        super.onResume();
        
        // Once openStatusActivity returns true, initialized stays true, so later resumes skip the
        // status query.
        if (!initialized) {
            initialized = CarrierStatus.openStatusActivity(this, CarrierStatus.queryStatus(this));
        }
        
        // Lets a later error result retry the status step until it succeeds. It is registered on
        // every resume and unregistered in onPause, so registrations stay paired.
        pendingCallbacks.register(new ErrorCodes.ResultListener() {
            @Override
            public void onResult(ErrorCodes.ResultListener.ErrorResult result) {
                if (!initialized) {
                    initialized = CarrierStatus.openStatusActivity(SearchSettingActivity.this,
                            result);
                }
            }
        });
        
        // onPause stops and nulls the loader, so each resume builds a new one on this activity's
        // handler.
        if (viewer == null)
            viewer = new FolderLoader(handler, getContainViewerType());
        
        viewer.load(1,
                new MessageEntry.MessageListener() {
                    @Override
                    public void onStatusChanged(int dataType, int errorCode) {
                    }
                    
                    @Override
                    public void onMessagesLoaded(int errorCode,
                            MessageEntry[] data) {
                        // Only errorCode 10000 leads to binding the spinner; null data with that
                        // code, or any other code, is only logged as an error.
                        if (errorCode == 10000) {
                            if (data != null) {
                                // The builder is created once and reused on later resumes. This
                                // activity is passed as the item listener, so a spinner choice
                                // arrives in onAction.
                                if (SearchSettingActivity.getHelper(SearchSettingActivity.this) == null) {
                                    SearchSettingActivity.setHelper(SearchSettingActivity.this,
                                            new SpinnerMenuBuilder(SearchSettingActivity.this,
                                                    getContainViewerType()));
                                }
                                SearchSettingActivity.getHelper(SearchSettingActivity.this).bindWithListener(
                                        getApplicationContext(),
                                        SearchSettingActivity.getActionBarView(SearchSettingActivity.this),
                                        data,
                                        SearchSettingActivity.this);
                            } else {
                                SearchSettingActivity.getLogger(SearchSettingActivity.this)
                                        .error(TextStore.valueOf("", 113));
                            }
                        } else {
                            SearchSettingActivity.getLogger(SearchSettingActivity.this)
                                    .error(TextStore.valueOf("", 38));
                        }
                        
                        // Runs in every branch, so the menu is rebuilt after each load result.
                        invalidateOptionsMenu();
                    }
                });
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        logger.printMethodLifeCycle(StringStore.lastIndexOf(63, ""));
        if (lifecycleCallbacks != null)
            lifecycleCallbacks.onActivityPaused(this);
        
        super.onPause();
        
        // Stops error callbacks while paused, then stops the loader and drops it so a result
        // cannot reach a paused screen.
        pendingCallbacks.unregister();
        if (viewer != null) {
            viewer.stop();
            viewer = null;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        try {
            logger.printMethodLifeCycle(TextStore.valueOf("", 40));
            super.onStop();
        } catch (GuardException2 e) {
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        getMenuInflater().inflate(R.menu.menu_search_setting, menu);
        
        // The helper may return null, in which case the item gets no click listener and the tap
        // goes to onOptionsItemSelected instead.
        ImageButton rawView = ThemeHelper.createMenuItemImage(menu, R.id.actionbarSearch,
                ThemeResources.ThemeKeys.SEARCH_ICON, getContainViewerType());
        if (rawView != null) {
            rawView.setOnClickListener(this);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public final void onClick(View view) {
        try {
            // tryAcquire returning false means a tap came too soon after the last one, and it is
            // ignored.
            if (!ClickThrottle.tryAcquire()) {
                return;
            }
            switch (view.getId()) {
                case R.id.action_menu_item:
                    // The button's tag holds the menu item id. For example, a tag of
                    // R.id.actionbarSearch triggers notifySearchChanged, while any other id is
                    // only logged.
                    Integer id = (Integer) view.getTag();
                    if (id != null) {
                        switch (id) {
                            case R.id.actionbarSearch:
                                searchFragment.notifySearchChanged();
                                break;
                            default:
                                logger.printMethodExit(TextStore.valueOf("", 5), id.intValue());
                        }
                    }
            }
        } catch (GuardException2 e) {
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        try {
            // Starts as true, so a tap dropped by the throttle is still reported as consumed; only
            // items other than search fall through to the superclass.
            handled = true;
            if (ClickThrottle.tryAcquire()) {
                switch (item.getItemId()) {
                    case R.id.actionbarSearch:
                        searchFragment.notifySearchChanged();
                        break;
                    default:
                        handled = super.onOptionsItemSelected(item);
                        break;
                }
            }
        } catch (GuardException2 e) {
            handled = false;
        }
        return handled;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // All three orientations get the same handling: close the open dropdown, hand the focused
        // view to the fragment, and hide the keyboard.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_SQUARE:
                // 画面の向きが変わった時はスピナーを閉じる
                ((PauseCloseSpinner) actionBarView.findViewById(R.id.spinner)).closeDropDown();
                
                searchFragment.setFocusedEditText(getCurrentFocus());
                ImeHelper.hideImeOnEditorAction(searchFragment, getCurrentFocus());
                break;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onAddressBookRequested(int editTag) {
        try {
            Intent intent = new Intent();
            intent.setClassName(this, AddressBookActivity.class.getName());
            
            // editTag becomes the request code. onActivityResult handles only 1 and 2, so any
            // other tag sends the result to the superclass and the fragment never sees it.
            intent.putExtra(TextStore.valueOf("", 39), 0);
            
            intent.putExtra(TextStore.valueOf("", 6), 0);
            intent.putExtra(TextStore.valueOf("", 163), getContainViewerType());
            
            startActivityForResult(intent, editTag);
        } catch (GuardException2 e) {
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onSearchRequested(Bundle criteria) {
        try {
            // The fragment's bundle holds the criteria object, which is cast here.
            MailSearchCriteria vd1 = (MailSearchCriteria) criteria.get(StringStore.lastIndexOf(94, ""));
            
            // 検索条件を結果として返して終了する
            Intent intent = new Intent(StringStore.lastIndexOf(135, ""));
            // The intent names SearchListActivity2 but is used only as result data through
            // setResult and is not started here.
            intent.setClassName(this, SearchListActivity2.class.getName());
            
            intent.putExtra(StringStore.lastIndexOf(127,
                    ""),
                    vd1);
            setResult(RESULT_OK, intent);
            // finish delivers RESULT_OK with the criteria to the caller.
            finish();
        } catch (GuardException2 e) {
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case REQUEST_ADDRESS_PICK:
                case REQUEST_ADDRESS_PICK_ALT:
                    if (resultCode != RESULT_OK) {
                        break;
                    }
                    
                    ArrayList<String> address = data
                            .getStringArrayListExtra(TextStore.valueOf("",
                                    -61));
                    // A null list, an empty list or a null first entry all leave the fragment
                    // unchanged.
                    if (address == null || address.size() <= 0) {
                        break;
                    }
                    
                    String targetAddress = address.get(0);
                    if (targetAddress == null) {
                        break;
                    }
                    
                    // Only the first address is used. requestCode tells the fragment which field
                    // it fills.
                    searchFragment.setSearchWord(targetAddress, requestCode);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (GuardException2 e) {
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    // メニューキー非対応のメッセージを表示する
                    ToastUtil.showResource(R.string.menukey_notsupported, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
            
            // The Menu key shows a toast but is still passed to the superclass, whose return value
            // becomes the result.
            handled = super.onKeyUp(keyCode, event);
        } catch (GuardException2 e) {
        }
        return handled;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart2() {
        // Needs the custom bar view already set, since the title and spinner are found through
        // getCustomView.
        try {
            // アクションバーの背景と文字色を設定する
            ActionBar actionBar = getActionBar();
            actionBar.setBackgroundDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.ACTION_BAR_BACKGROUND,
                    getContainViewerType()));
            
            TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbarTitle);
            title.setTextColor(ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_TEXT_COLOR,
                    getContainViewerType()));
            // Shadow radius 1 with offset dx 0, dy 2, colored from the theme.
            title.setShadowLayer(1, 0, 2,
                    ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_SHADOW_COLOR, getContainViewerType()));
            
            Spinner spinner = (Spinner) actionBar.getCustomView().findViewById(R.id.spinner);
            spinner.setBackgroundDrawable(ThemeHelper.createStateDrawable(ThemeResources.ThemeKeys.SPINNER_NORMAL,
                    ThemeResources.ThemeKeys.SPINNER_PRESSED, getContainViewerType()));
        } catch (GuardException2 e) {
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop2() {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause2() {
        // テーマの色でウィンドウの背景を設定する
        try {
            // The window background is a solid PaintDrawable in the theme color for this viewer
            // type.
            PaintDrawable dr = new PaintDrawable(ThemeHelper.loadColor(
                    ThemeResources.ThemeKeys.WINDOW_BACKGROUND, getContainViewerType()));
            getWindow().setBackgroundDrawable(dr);
        } catch (GuardException2 e) {
        }
    }
    
    /** ハンドラ **/
    private final Handler handler = new Handler();
    
    // フォルダ読み込みオブジェクト
    private FolderLoader viewer = null;
    
    // スピナーアダプタ生成用クラス
    private SpinnerMenuBuilder helper = null;
    
    /**
     * This is null between onPause and the next onResume.
     */
    @Override
    public FolderLoader getFolderLoader() {
        return viewer;
    }
    
    /**
     * Returns the same single loader whatever kind is asked for.
     */
    @Override
    public FolderLoader getFolderLoaderFor(int kind) {
        return viewer;
    }
    
    @Override
    public void onAction(int index, String folderName, Intent intent) {
        // The keyboard is hidden for the focused view before the chosen entry's intent starts;
        // with no focus it is skipped.
        View focusedView = getFocusedView();
        if (focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(StringStore.lastIndexOf(3, ""));
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        startActivity(intent);
    }
    
    public View getFocusedView() {
        return this.getCurrentFocus();
    }
    
    /**
     * These static accessors let the anonymous loader listener reach private fields. setHelper
     * returns the stored value, or null if GuardException2 was caught.
     */
    public static SpinnerMenuBuilder setHelper(SearchSettingActivity object,
            SpinnerMenuBuilder value) {
        try {
            object.helper = value;
        } catch (GuardException2 e) {
            value = null;
        }
        return value;
    }
    
    /**
     * Returns the value stored, or false if GuardException2 was caught.
     */
    public static boolean setInitialized(SearchSettingActivity object, boolean value) {
        try {
            object.initialized = value;
        } catch (GuardException2 e) {
            value = false;
        }
        return value;
    }
    
    public static SpinnerMenuBuilder getHelper(SearchSettingActivity object) {
        return object.helper;
    }
    
    public static View getActionBarView(SearchSettingActivity object) {
        return object.actionBarView;
    }
    
    public static DcmPrettyLog getLogger(SearchSettingActivity object) {
        return object.logger;
    }
    
    public static boolean isInitialized(SearchSettingActivity object) {
        return object.initialized;
    }
    
}
