package jp.co.ixvano.carriermail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/** The handler a screen keeps once it is destroyed: it tells no one and takes no event. */
public class NoOpLifecycleHandler implements LifecycleHandler {
    public void setStateListener(StateListener listener) {
    }

    public void setBackKeyInterceptor(BackKeyInterceptor interceptor) {
    }

    public void setFlag(boolean enabled) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveState(Bundle outState) {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public void onLayoutResIdSet(int layoutResId) {
    }

    public void onContentViewAttached(View view) {
    }

    public boolean dispatchKey(KeyEvent event) {
        return false;
    }

    public boolean dispatchTouch(MotionEvent event) {
        return false;
    }

    public boolean dispatchTrackball(MotionEvent event) {
        return false;
    }
}
