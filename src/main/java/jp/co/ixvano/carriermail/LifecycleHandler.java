package jp.co.ixvano.carriermail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * What a screen (activity.BaseActivity) hands its lifecycle and input to. The dispatch methods return true for an
 * event that the handler took; the flag turns the handler on and off.
 */
public interface LifecycleHandler {
    void setStateListener(StateListener listener);

    void setBackKeyInterceptor(BackKeyInterceptor interceptor);

    void setFlag(boolean enabled);

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onSaveState(Bundle outState);

    void onRestoreState(Bundle savedInstanceState);

    void onDestroy();

    void onLayoutResIdSet(int layoutResId);

    void onContentViewAttached(View view);

    boolean dispatchKey(KeyEvent event);

    boolean dispatchTouch(MotionEvent event);

    boolean dispatchTrackball(MotionEvent event);
}
