package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A screen's lifecycle handler: tells the state listener when the screen is resumed (first time or again) and paused
 * (finishing or not), and lets the back-key interceptor take the back key. Once turned off (setFlag(false)) it takes
 * no event.
 */
public class DefaultLifecycleHandler extends NoOpLifecycleHandler {

    private final Activity activity;
    private StateListener stateListener;
    private BackKeyInterceptor backKeyInterceptor;
    private boolean enabled = true;
    private boolean resumedBefore;

    private final Application.ActivityLifecycleCallbacks pauseWatcher = new Application.ActivityLifecycleCallbacks() {
        public void onActivityPaused(Activity paused) {
            if (paused == activity && enabled && stateListener != null) {
                stateListener.onPaused(paused.isFinishing());
            }
        }

        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity a) {
        }

        public void onActivityResumed(Activity a) {
        }

        public void onActivityStopped(Activity a) {
        }

        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        public void onActivityDestroyed(Activity a) {
        }
    };

    public DefaultLifecycleHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void setBackKeyInterceptor(BackKeyInterceptor interceptor) {
        this.backKeyInterceptor = interceptor;
    }

    @Override
    public void setFlag(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity.getApplication().registerActivityLifecycleCallbacks(pauseWatcher);
    }

    @Override
    public void onResume() {
        if (enabled && stateListener != null) {
            stateListener.onResumed(!resumedBefore);
        }
        resumedBefore = true;
    }

    @Override
    public void onDestroy() {
        activity.getApplication().unregisterActivityLifecycleCallbacks(pauseWatcher);
    }

    @Override
    public boolean dispatchKey(KeyEvent event) {
        return enabled && backKeyInterceptor != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && backKeyInterceptor.shouldIntercept(event.isLongPress());
    }
}
