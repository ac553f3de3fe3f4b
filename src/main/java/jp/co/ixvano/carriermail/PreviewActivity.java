/*
 * Preview screen that logs lifecycle events, forwards resume and pause to optional lifecycle
 * callbacks, and tries to open a carrier status screen until one attempt reports success. The
 * initialized flag is shared between onResume and a result listener added to callbackHolder on
 * each resume: once CarrierStatus.openStatusActivity returns true, neither path calls it again.
 * onPause calls removeListeners on callbackHolder. The activity also supplies its title, a
 * PreviewFragment built from an intent flag, themed action bar colours, and suppresses the options
 * menu while a spam fragment is shown.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class PreviewActivity extends BaseActivity {
    public static final String EMPTY_TEXT_A = "";
    public static final String EMPTY_TEXT_B = "";
    public static final String EMPTY_TEXT_C = "";

    private static final boolean DEBUG = false;

    private static final DcmPrettyLog logger;
    /**
     * Null until initLifecycleCallbacks runs; onResume and onPause check for null before
     * forwarding.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
    private ErrorCodes callbackHolder = new ErrorCodes();
    /**
     * Becomes true once openStatusActivity returns true; the shown code sets it only from those
     * results.
     */
    private boolean initialized = false;

    static {
        // Assigned through a local so the static final field is set exactly once; if the lookup
        // throws ActivityException2 the logger stays null.
        DcmPrettyLog log = null;
        try {
            log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 25));
        } catch (ActivityException2 e) {
        }
        logger = log;
    }

    /**
     * 匿名リスナーから初期化済みフラグを参照するためのアクセサ｡
     */
    public static boolean getInitialized(PreviewActivity activity) {
        return activity.initialized;
    }

    /**
     * 匿名リスナーから初期化済みフラグを設定するためのアクセサ｡
     */
    public static boolean setInitialized(PreviewActivity activity, boolean value) {
        // Returns the value stored, so callers can chain the result.
        try {
            activity.initialized = value;
        } catch (ActivityException2 e) {
            value = false;
        }
        return value;
    }

    public void initLifecycleCallbacks() {
        try {
            lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
        } catch (ActivityException2 e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /*ライフサイクルイベントログ出力*/
        logger.printMethodLifeCycle(StringDecoder.lastIndexOf(-41, ""));

        // Callbacks are created before the base onCreate, replacing any earlier instance on each
        // creation.
        initLifecycleCallbacks();
        super.onCreate(savedInstanceState);

        // The back stack listener is registered only if the spam fragment is already shown when
        // the activity is created.
        if (isSpamFragmentShown()) {
            registerBackStackListener();
        }
    }

    @Override
    public void onResume() {
        try {
            /*ライフサイクルイベントログ出力*/
            logger.printMethodLifeCycle(StringResolver.valueOf("", 61));
            if (lifecycleCallbacks != null) {
                lifecycleCallbacks.onActivityResumed(this);
            }
            super.onResume();
            // Example: on the first resume, if openStatusActivity returns false for the queried
            // status, the flag stays false and the listener below retries with the next result
            // type.
            if (!initialized) {
                initialized = CarrierStatus.openStatusActivity(this, CarrierStatus.queryStatus(this));
            }

            // A fresh listener is added on each resume; onPause calls removeListeners on the same
            // holder.
            callbackHolder.addListener(new ErrorCodes.ResultListener() {
                @Override
                public void onResult(ErrorCodes.ResultListener.ResultType type) {
                    // Uses the static accessors to read and write the outer flag from inside the
                    // anonymous class.
                    if (!getInitialized(PreviewActivity.this)) {
                        setInitialized(PreviewActivity.this,
                                CarrierStatus.openStatusActivity(PreviewActivity.this, type));
                    }
                }
            });
        } catch (ActivityException2 e) {
        }
    }

    @Override
    public void onPause() {
        /*ライフサイクルイベントログ出力*/
        logger.printMethodLifeCycle(StringDecoder.lastIndexOf(140, ""));
        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityPaused(this);
        }
        super.onPause();
        // Listeners are dropped after the base pause, so no status attempt is made from a result
        // while paused.
        callbackHolder.removeListeners();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (ActivityException2 e) {
        }
    }

    @Override
    public void onStateChanged(int selectedItemId) {
        // Item 1 sets ScreenState to 3 before the base class handles the change; other ids pass
        // straight through.
        if (selectedItemId == 1) {
            ScreenState.set(3);
        }
        super.onStateChanged(selectedItemId);
    }

    @Override
    public String getActionBarTitle() {
        String itemName = null;
        try {
            itemName = getString(R.string.mail_edit_preview);
        } catch (ActivityException2 e) {
        }
        // Null if the resource lookup threw.
        return itemName;
    }

    @Override
    public MailDetailFragment createContentFragment() {
        PreviewFragment fragment = null;
        try {
            // The boolean extra defaults to false when the intent lacks it; the fragment is null
            // if creation threw.
            fragment = PreviewFragment.animateExpand(
                    getIntent().getBooleanExtra(StringDecoder.lastIndexOf(136, ""), false));
        } catch (ActivityException2 e) {
        }
        return fragment;
    }

    @Override
    public void onStart2() {
        try {
            ActionBar actionBar = getActionBar();
            // Background, title colour and shadow colour are each chosen by the current viewer
            // type.
            actionBar.setBackgroundDrawable(ThemeHelper.loadDrawable(
                    ThemeResources.ThemeKeys.ACTION_BAR_BACKGROUND,
                    getContainViewerType()));
            /*ヘッダ部分のタイトル*/
            TextView titleView = (TextView) actionBar.getCustomView().findViewById(
                    R.id.actionbarTitle);
            titleView.setTextColor(ThemeHelper.loadColor(
                    ThemeResources.ThemeKeys.TITLE_TEXT_COLOR,
                    getContainViewerType()));
            // Shadow blur radius 1, offset 0 horizontally and 2 downward.
            titleView.setShadowLayer(1, 0, 2,
                    ThemeHelper.loadColor(
                            ThemeResources.ThemeKeys.TITLE_SHADOW_COLOR,
                            getContainViewerType()));
        } catch (ActivityException2 e) {
        }
    }

    @Override
    final public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown, which happens whenever the spam
        // fragment is visible.
        boolean visible = false;
        try {
            if (!isSpamFragmentShown()) {
                super.onCreateOptionsMenu(menu);
                visible = true;
            }
        } catch (ActivityException2 e) {
        }
        return visible;
    }

    /**
     * Same value as getInitialized, read from the instance itself.
     */
    public final boolean isInitialized() {
        return initialized;
    }
}
