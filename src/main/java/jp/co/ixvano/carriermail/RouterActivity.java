/*
 * An Activity whose only job is to show one dialog. onCreate reads an int type from the Intent
 * extras and passes it to DialogLauncher, or logs a warning and finishes if the extra is missing.
 * As the dialog's callback it finishes on positive, negative and dismiss, and ignores neutral,
 * item-selected and custom actions. Resume and pause are forwarded to lifecycle callbacks from
 * ActivityLifecycleCallbacksFactory when creating them succeeded.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * ルーターActivity Impl。
 */
public class RouterActivity extends Activity
        implements BaseDialogFragment3.DialogCallback {
    private static final boolean LOG_ENABLED = false;
    public static final String TAG = "";

    /**
     * Stays null if the factory threw, and in that case resume and pause forward nothing.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private final DcmPrettyLog logger
            = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.valueOf("", 5));

    public void initLifecycleCallbacks() {
        // A LifecycleException from the factory is swallowed, so onCreate continues without
        // lifecycle callbacks.
        try {
            lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
			} catch (LifecycleException e) {}
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.printMethodLifeCycle(IBinderResolver.lastIndexOf(3, ""));

        initLifecycleCallbacks();

        super.onCreate(savedInstanceState);

        // -1 is both the default for a missing extra and the value checked below. Any other value,
        // including other negatives, is passed to DialogLauncher.
        final int type = getIntent().getIntExtra(StringDecoder.valueOf("", -10), -1);
        if (type != -1) {
            DialogLauncher.show(this, type);
        } else {
            logger.warn(StringDecoder.valueOf("", 6));
            // With no dialog type there is nothing to show, so the activity closes straight away.
            finish();
        }
    }

    @Override
    public void onResume() {
        logger.printMethodLifeCycle(IBinderResolver.lastIndexOf(4, ""));

        if(lifecycleCallbacks != null) {
            // Forwarded before super.onResume, and only when the factory produced callbacks.
            lifecycleCallbacks.onActivityResumed(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        logger.printMethodLifeCycle(IBinderResolver.lastIndexOf(-28, ""));

        if(lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityPaused(this);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A LifecycleException while saving state is caught here, so the activity keeps running.
        try {
            super.onSaveInstanceState(outState);
        } catch (LifecycleException e) {}
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
        super.onRestoreInstanceState(savedInstanceState);
        } catch (LifecycleException e) {}
        }

    @Override
    public void onPositiveClick(String tag, Bundle data) {
        // finish
        finish();
    }

    @Override
    public void onNegativeClick(String tag, Bundle data) {
        // finish
        finish();
    }

    /**
     * Left empty, so a neutral click keeps the activity open.
     */
    @Override
    public void onNeutralClick(String tag, Bundle data) {
    }

    @Override
    public void onItemSelected2(String tag, Bundle data) {
    }

    @Override
    public void onDismissed(String tag, Bundle data) {
        // finish
        finish();
    }

    @Override
    public void onCustomAction(String tag, Bundle data) {
    }
}
