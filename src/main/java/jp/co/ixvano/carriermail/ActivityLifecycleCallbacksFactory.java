package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's screens: the screens hand their resume and pause on to the callbacks that {@link #create()}
 * gives, which tell the {@link Registry}'s listeners when the app comes to the foreground or leaves it. It also
 * keeps whether the licence agreement stands: a screen that sends the user back to the agreement (EULA) screen
 * marks it as pending (release, start, dispatch, reset, resetAgreement).
 */
public class ActivityLifecycleCallbacksFactory implements Application.ActivityLifecycleCallbacks {

    public enum Status {
        FOREGROUND, BACKGROUND
    }

    public interface StatusListener {
        void onStatusChanged(Status status);
    }

    /** The listeners told of foreground and background changes. */
    public static final class Registry {

        private static final Registry INSTANCE = new Registry();
        private final List<StatusListener> listeners = new ArrayList<StatusListener>();

        public static Registry getInstance() {
            return INSTANCE;
        }

        public synchronized void register(StatusListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public synchronized void unregister(StatusListener listener) {
            listeners.remove(listener);
        }

        void notify(Status status) {
            List<StatusListener> copy;
            synchronized (this) {
                copy = new ArrayList<StatusListener>(listeners);
            }
            for (StatusListener listener : copy) {
                listener.onStatusChanged(status);
            }
        }
    }

    private static final ActivityLifecycleCallbacksFactory INSTANCE = new ActivityLifecycleCallbacksFactory();

    private int resumed;
    private boolean agreementPending;

    public static ActivityLifecycleCallbacksFactory getInstance() {
        return INSTANCE;
    }

    public static ActivityLifecycleCallbacksFactory create() {
        return INSTANCE;
    }

    public static ActivityLifecycleCallbacksFactory createCallbacks() {
        return INSTANCE;
    }

    public synchronized boolean isInForeground() {
        return resumed > 0;
    }

    public synchronized boolean isAgreed() {
        return !agreementPending;
    }

    public synchronized void resetAgreement() {
        agreementPending = true;
    }

    public void release() {
        resetAgreement();
    }

    public void start() {
        resetAgreement();
    }

    public void dispatch() {
        resetAgreement();
    }

    public void reset() {
        resetAgreement();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        boolean changed;
        synchronized (this) {
            changed = resumed++ == 0;
        }
        if (changed) {
            Registry.getInstance().notify(Status.FOREGROUND);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        boolean changed;
        synchronized (this) {
            if (resumed > 0) {
                resumed--;
            }
            changed = resumed == 0;
        }
        if (changed) {
            Registry.getInstance().notify(Status.BACKGROUND);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
