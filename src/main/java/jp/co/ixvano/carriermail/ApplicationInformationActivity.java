/*
 * Hosts ApplicationInformationFragment in a container and creates and commits it only when the
 * fragment manager has none there, so a recreated activity reuses the restored instance. On each
 * resume it forwards the event to the lifecycle callbacks. Until CarrierStatus.openStatusActivity
 * reports true, it queries the carrier status and registers a listener that repeats that attempt
 * when a result arrives, and onPause removes that listener. The fragment closes the screen through
 * onClose, and the menu key shows a not-supported toast before the default key handling runs.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * {@link ApplicationInformationFragment}が配置されるActivity
 */
public class ApplicationInformationActivity extends Activity implements ApplicationInformationFragment.Listener {
    private static final boolean DEBUG = false;

    private final DcmPrettyLog logger = LogFactory.getLogger(StringDecoder.lastIndexOf(1225, ""));
    private ApplicationInformationFragment fragment;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private ErrorCodes pendingCallbacks = new ErrorCodes();
    /**
     * Becomes true once openStatusActivity returns true; from then on neither onResume nor the
     * listener queries or opens the status screen again for this instance.
     */
    private boolean permissionGranted = false;

    public void initLifecycleCallbacks() {
        try {
            // Stays null if the factory throws ApplicationInformationException, which is why
            // onResume and onPause test it before forwarding events.
            this.lifecycleCallbacks = ActivityLifecycleCallbacksFactory.createCallbacks();
        } catch (ApplicationInformationException e) {
        }
    }

    /*
     * ====== Activityライフサイクルメソッドのオーバーライド =================================
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.printMethodLifeCycle(StringResolver.valueOf("", 2021));
        initLifecycleCallbacks();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_information);

        final FragmentManager fm = getFragmentManager();
        // After a configuration change the framework restores the fragment into this container, so
        // the lookup finds it and no second instance is added.
        fragment = (ApplicationInformationFragment) fm.findFragmentById(R.id.application_information_fragment_container);
        if (fragment == null) {
            final FragmentTransaction ft = fm.beginTransaction();
            fragment = new ApplicationInformationFragment();
            ft.replace(R.id.application_information_fragment_container, fragment);
            ft.commit();
        }
    }

    @Override
    public void onResume() {
        logger.printMethodLifeCycle(StringResolver.valueOf("", 5));
        if (lifecycleCallbacks != null){
            // Callbacks hear of the resume before super.onResume, matching onPause, which forwards
            // the pause before super.onPause.
            lifecycleCallbacks.onActivityResumed(this);
        }
        super.onResume();

        if (!permissionGranted) {
            final ErrorCodes.ResultListener.ResultType result = CarrierStatus.queryStatus(this);
            permissionGranted = CarrierStatus.openStatusActivity(this, result);
        }
        // A new listener is registered on every resume and unregistered in onPause, so a result
        // only reaches it while the screen is in the foreground.
        pendingCallbacks.register(new ErrorCodes.ResultListener() {
            @Override
            public void onResult(ErrorCodes.ResultListener.ResultType result) {
                if (!permissionGranted) {
                    permissionGranted = CarrierStatus.openStatusActivity(ApplicationInformationActivity.this, result);
                }
            }
        });
    }

    @Override
    public void onPause() {
        logger.printMethodLifeCycle(StringResolver.valueOf("", 1935));
        if (lifecycleCallbacks != null){
            lifecycleCallbacks.onActivityPaused(this);
        }
        super.onPause();
        pendingCallbacks.unregister();
    }

    @Override
    public void onStop() {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(-55, ""));
            super.onStop();
        } catch (ApplicationInformationException e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (ApplicationInformationException e) {
        }
    }

    @Override
    public void onClose() {
        // Called by the fragment through its Listener interface to close the screen.
        finish();
    }

    /*
     * 画面のKey Upイベント
     */
    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        try {
            switch (keyCode) {
                // MENUキー
                case KeyEvent.KEYCODE_MENU:
                    // The toast is shown, and the key event is then still passed to the default
                    // handling below.
                    ToastUtil.showResource(R.string.menukey_notsupported, Toast.LENGTH_SHORT);
                    break;
                // その他
                default:
                    break;
            }
            return super.onKeyUp(keyCode, event);
        } catch (ApplicationInformationException e) {
        }
        return false;
    }

}
