/*
 * Shows SoundSettingFragment alone as a single-pane preference screen with headers hidden. In
 * onCreate, before super.onCreate runs, it writes the fragment's class name, an argument bundle
 * and a true flag into its own intent. The launching intent must carry a viewer type, a
 * notification type and a title; if any is missing, onCreate throws IllegalArgumentException. A
 * custom action bar with title and subtitle is themed by viewer type; setTitles fills it and
 * showBreadCrumbs hides the built-in title. Resume and pause register and unregister an ErrorCodes
 * listener that retries CarrierStatus until it succeeds.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 設定画面表示を制御するActivityです<BR>
 *
 */
public class SubPreferenceActivity extends PreferenceActivity implements HandlerProvider, TitleHost {
    
    /** デバッグフラグ **/
    private static final boolean DEBUG = false;
    
    /** ロガーオブジェクト **/
    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(TextStore.valueOf("",
            23));
    
    /** アクションバーのカスタムビュー **/
    private View actionBarView = null;
    
    /** 通知リスナー登録用 **/
    private ErrorCodes pendingCallbacks = new ErrorCodes();
    
    public static final String EMPTY_STRING_1 = "";
    public static final String EMPTY_STRING_2 = "";
    public static final String EMPTY_STRING_3 = "";
    
    /** CarrierStatus の処理結果 **/
    private boolean initialized = false;
    
    /**
     * Returns the value stored, or false if PrefGuardException was caught.
     */
    public static boolean setInitialized(SubPreferenceActivity object, boolean value) {
        try {
            object.initialized = value;
        } catch (PrefGuardException e) {
            value = false;
        }
        return value;
    }
    
    public static boolean isInitialized(SubPreferenceActivity object) {
        return object.initialized;
    }
    
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    
    /**
     * Defaults to 0 and drives every theme lookup through getViewerType.
     */
    private int containViewerType;
    
    /**
     * @return 表示中のViewerType
     */
    public int getViewerType() {
        return containViewerType;
    }
    
    public void initLifecycleCallbacks() {
        try {
            lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
        } catch (PrefGuardException e) {
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.printMethodLifeCycle(StringStore.lastIndexOf(99, ""));
        
        // Read before onStart2, which needs it for theming.
        containViewerType = getIntent().getIntExtra(TextStore.valueOf("", 4), 0);
        
        initLifecycleCallbacks();
        
        Intent intent = getIntent();
        
        // フラグメント用引数の生成
        int viewerType = intent.getIntExtra(StringStore.lastIndexOf(4, ""), -1);
        // -1 marks a missing extra. For example, an intent without a notification type gives -1
        // here, and onCreate throws before any view is set up.
        int notificationType = intent.getIntExtra(StringStore.lastIndexOf(84, ""), -1);
        String title = intent.getStringExtra(TextStore.valueOf("", 131));
        
        if (viewerType == -1 ||
                notificationType == -1 ||
                title == null) {
            logger.error(StringStore.lastIndexOf(1953, ""));
            throw new IllegalArgumentException(TextStore.valueOf("", 6));
        }
        
        // The bundle carries the two type values only; the title is checked but not passed on.
        Bundle bundle = new Bundle();
        bundle.putInt(StringStore.lastIndexOf(-38, ""), viewerType);
        bundle.putInt(StringStore.lastIndexOf(88, ""), notificationType);
        
        // フラグメントのクラス名と引数をインテントに設定する
        intent.putExtra(StringStore.lastIndexOf(6, ""), SoundSettingFragment.class.getName());
        intent.putExtra(TextStore.valueOf("", -35), bundle);
        // All three extras are placed in the intent before super.onCreate runs, so they are there
        // when it reads the intent.
        intent.putExtra(StringStore.lastIndexOf(63, ""), true);
        
        ActionBar actionBar = getActionBar();
        // Must be set as the custom view before onStart2, which finds the title and subtitle
        // through getCustomView.
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar_layout_subtitle, null);
        
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        
        onStart2();
        onPause2();
        onStop2();
        
        // super.onCreate is called last, after the intent has been rewritten and the bar themed.
        super.onCreate(savedInstanceState);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        logger.printMethodLifeCycle(StringStore.lastIndexOf(4, ""));
        if (lifecycleCallbacks != null)
            lifecycleCallbacks.onActivityResumed(this);
        
        super.onResume();
        
        // Once openStatusActivity returns true, initialized stays true, so later resumes skip the
        // status query.
        if (!initialized) {
            initialized = CarrierStatus.openStatusActivity(this, CarrierStatus.queryStatus(this));
        }
        
        // Registered on every resume and unregistered in onPause; an error result retries the
        // status step until it succeeds.
        pendingCallbacks.register(new ErrorCodes.ResultListener() {
            @Override
            public void onResult(ErrorCodes.ResultListener.ErrorResult result) {
                if (!initialized) {
                    initialized = CarrierStatus.openStatusActivity(SubPreferenceActivity.this,
                            result);
                }
            }
        });
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        logger.printMethodLifeCycle(StringStore.lastIndexOf(5, ""));
        if (lifecycleCallbacks != null)
            lifecycleCallbacks.onActivityPaused(this);
        
        super.onPause();
        
        pendingCallbacks.unregister();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        try {
            logger.printMethodLifeCycle(TextStore.valueOf("", 119));
            super.onStop();
        } catch (PrefGuardException e) {
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Always single pane; together with onIsHidingHeaders returning true, only the fragment is
        // shown.
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsHidingHeaders() {
        // ヘッダは表示させない
        return true;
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
        } catch (PrefGuardException e) {
        }
        return handled;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (PrefGuardException e) {
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart2() {
        // Title and subtitle get the same text and shadow colors; the shadow radius is 1 with
        // offset dx 0, dy 2.
        try {
            // アクションバーの背景と文字色を設定する
            ActionBar actionBar = getActionBar();
            actionBar.setBackgroundDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.ACTION_BAR_BACKGROUND,
                    getViewerType()));
            
            TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbarTitle);
            title.setTextColor(ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_TEXT_COLOR, getViewerType()));
            TextView subTitle = (TextView) actionBar.getCustomView().findViewById(R.id.actionbarSubTitle);
            subTitle.setTextColor(ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_TEXT_COLOR,
                    getViewerType()));
            
            title.setShadowLayer(1, 0, 2,
                    ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_SHADOW_COLOR,
                            getViewerType()));
            subTitle.setShadowLayer(1, 0, 2,
                    ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_SHADOW_COLOR,
                            getViewerType()));
        } catch (PrefGuardException e) {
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
    }
    
    /**
     * {@inheritDoc}
     * 
     * タイトルを設定する
     */
    @Override
    public void setTitles(String title, String subTitle) {
        TextView barTitle = (TextView) actionBarView.findViewById(R.id.actionbarTitle);
        TextView barSubTitle = (TextView) actionBarView.findViewById(R.id.actionbarSubTitle);
        
        barTitle.setText(title);
        // The subtitle comes from the argument first, then from an intent extra, and is hidden if
        // both are null or empty. For example, setTitles("A", "") with no such extra shows "A" and
        // hides the subtitle.
        if (subTitle != null && !subTitle.isEmpty()) {
            barSubTitle.setVisibility(View.VISIBLE);
            barSubTitle.setText(subTitle);
        } else {
            // 引数が空の場合はインテントの値を使い、それも無ければ非表示にする
            String barSubTileOrigin = getIntent().getStringExtra(StringStore.lastIndexOf(1617, ""));
            if (barSubTileOrigin != null && !barSubTileOrigin.isEmpty()) {
                barSubTitle.setVisibility(View.VISIBLE);
                barSubTitle.setText(barSubTileOrigin);
            } else {
                barSubTitle.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     * 
     * タイトル部とその次の要素を非表示にする
     */
    @Override
    public void showBreadCrumbs(CharSequence title,
            CharSequence shortTitle) {
        // Hides android.R.id.title and the view at the next index in its parent; when the title
        // view is not found, nothing changes.
        View titleView = findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
            ViewGroup v = (ViewGroup) titleView.getParent();
            v.getChildAt(v.indexOfChild(titleView) + 1).setVisibility(View.GONE);
        }
    }
    
}
