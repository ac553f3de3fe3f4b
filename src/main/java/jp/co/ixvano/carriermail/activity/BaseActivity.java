/*
 * Base activity that passes its lifecycle, state save and restore, content-view changes and input
 * events to a LifecycleHandler, and gives subclasses overridable hooks that do nothing by default.
 * Key, touch and trackball events go first to the handler, then to the subclass hook, then to the
 * framework, stopping at the first that handles them. A receiver registered in onCreate finishes
 * any activity except MainMenu when its broadcast arrives. finish and receiver unregistration each
 * run at most once. Touch downs that come too soon after a release are dropped. onDestroy replaces
 * the handler with a placeholder.
 */
package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.BackKeyInterceptor;
import jp.co.ixvano.carriermail.BaseActivityException;
import jp.co.ixvano.carriermail.DefaultLifecycleHandler;
import jp.co.ixvano.carriermail.LifecycleHandler;
import jp.co.ixvano.carriermail.NoOpLifecycleHandler;
import jp.co.ixvano.carriermail.StateListener;
import jp.co.ixvano.carriermail.StringTable;

public class BaseActivity extends Activity {
    /**
     * Set to the runtime class in onCreate and cleared in finish. While it is null, the close
     * receiver ignores broadcasts.
     */
    public Class<? extends BaseActivity> activityClass;
    private transient LifecycleHandler lifecycleHandler;
    /**
     * Dialogs in this list that are showing are hidden and shown again in onResume.
     */
    public ArrayList<Dialog> dialogs;
    /**
     * Once set, unregisterCloseReceiver does nothing, so the receiver is unregistered at most
     * once.
     */
    private boolean receiverUnregistered;
    /**
     * Once set, later finish calls skip super.finish.
     */
    private boolean finishCalled;
    public BroadcastReceiver closeReceiver;
    /**
     * Event time of a recorded touch release; 0 means none has been recorded since the last down.
     */
    private long lastTouchTime;
    /**
     * A down that arrives less than this many milliseconds after the recorded release is dropped.
     */
    private int doubleTapTimeoutMs;

    public BaseActivity() {
        super();
        this.lifecycleHandler = new DefaultLifecycleHandler(this);
        this.dialogs = new ArrayList<>();
        this.receiverUnregistered = false;
        this.finishCalled = false;
        this.closeReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // MainMenu is exempt, so it stays open when the broadcast arrives.
                if(BaseActivity.this.activityClass != null && !BaseActivity.this.activityClass.equals(MainMenu.class)) {
                    BaseActivity.this.finish();
                    BaseActivity.this.unregisterCloseReceiver();
                }
            }
        };
        this.lastTouchTime = 0;
        this.doubleTapTimeoutMs = 80;

        // Passes the handler's pause and resume callbacks to the subclass hooks and ignores
        // BaseActivityException from them.
        this.lifecycleHandler.setStateListener(new StateListener(){
            @Override
            public void onPaused(boolean finishing) {
                try {
                    BaseActivity.this.onPauseStateChanged(finishing);
                } catch(BaseActivityException ae) {
                }
            }

            @Override
            public void onResumed(boolean firstTime) {
                try {
                    BaseActivity.this.onResumeStateChanged(firstTime);
                } catch(BaseActivityException ae) {
                }
            }
        });
        this.lifecycleHandler.setBackKeyInterceptor(new BackKeyInterceptor(){
            @Override
            public boolean shouldIntercept(boolean longPress) {
                try {
                    return BaseActivity.this.shouldInterceptBack(longPress);
                } catch(BaseActivityException ae) {
                }
                // If the hook throws, the back key is not intercepted.
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The handler sees onCreate after the framework. activityClass is set before the
            // receiver is registered, so a broadcast arriving at once is not ignored.
            this.lifecycleHandler.onCreate(savedInstanceState);
            this.activityClass = this.getClass();
            this.registerCloseReceiver();
        } catch(BaseActivityException ae) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycleHandler.onResume();
        // Hides and shows each visible dialog again so that it is on screen after the resume.
        synchronized(this.dialogs) {
            for(Dialog dialog : this.dialogs) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.hide();
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            this.lifecycleHandler.onSaveState(outState);
            super.onSaveInstanceState(outState);
        } catch(BaseActivityException ae) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The placeholder is prepared first. The receiver is unregistered and the real handler
            // is destroyed, then the placeholder replaces it, so later dispatch or setHandlerFlag
            // calls reach the placeholder instead of the destroyed handler.
            LifecycleHandler placeholder = new NoOpLifecycleHandler();
            placeholder.setFlag(false);
            this.unregisterCloseReceiver();
            this.lifecycleHandler.onDestroy();
            this.lifecycleHandler = placeholder;
            super.onDestroy();
        } catch(BaseActivityException ae) {
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            this.lifecycleHandler.onRestoreState(savedInstanceState);
            super.onRestoreInstanceState(savedInstanceState);
        } catch(BaseActivityException ae) {
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        try {
            super.setContentView(layoutResID);
            this.lifecycleHandler.onLayoutResIdSet(layoutResID);
        } catch(BaseActivityException ae) {
        }
    }

    @Override
    public void setContentView(View view) {
        try {
            super.setContentView(view);
            this.lifecycleHandler.onContentViewAttached(view);
        } catch(BaseActivityException ae) {
        }
    }

    public void registerCloseReceiver() {
        try {
            IntentFilter closeFilter = new IntentFilter();
            closeFilter.addAction(StringTable.replace(3, ""));
            this.registerReceiver(this.closeReceiver, closeFilter);
        } catch(BaseActivityException ae) {
        }
    }

    public void unregisterCloseReceiver() {
        // Locking together with the flag stops onReceive and onDestroy from both unregistering.
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered.
        synchronized(this) {
            if(this.receiverUnregistered == false) {
                this.receiverUnregistered = true;
                this.unregisterReceiver(this.closeReceiver);
            }
        }
    }

    @Override
    public void finish() {
        synchronized(this) {
            if(this.finishCalled == false) {
                this.finishCalled = true;
                super.finish();
            }
        }
        // Cleared on every call, so the close receiver ignores any broadcast that comes later.
        this.activityClass = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = this.lifecycleHandler.dispatchKey(event);
        if(handled != true) {
            handled = this.handleKeyEvent(event);
            if(handled != true) {
                handled = super.dispatchKeyEvent(event);
            }
        }
        return handled;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Swallow a press that comes too soon after the previous release
        if(event.getAction() == MotionEvent.ACTION_UP) {
            // Only the first release after a reset is recorded; later releases do not move the
            // mark.
            if(this.lastTouchTime == 0) {
                this.lastTouchTime = event.getEventTime();
            }
        }
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Example: a release at 1000 ms and a down at 1050 ms give 50 < 80, so the down is
            // dropped; a down at 1100 ms gives 100 and passes. With no recorded release the delta
            // is the full event time. The mark is reset either way, so only the first down after a
            // release is checked.
            long timeDelta = event.getEventTime() - this.lastTouchTime;
            if(this.doubleTapTimeoutMs <= timeDelta) {
                this.lastTouchTime = 0;
            } else {
                this.lastTouchTime = 0;
                return false;
            }
        }
        boolean handled = this.lifecycleHandler.dispatchTouch(event);
        if(handled != true) {
            handled = this.handleTouchEvent(event);
            if(handled != true) {
                handled = super.dispatchTouchEvent(event);
            }
        }
        return handled;
    }

    @Override
    public final boolean dispatchTrackballEvent(MotionEvent event) {
        boolean handled = this.lifecycleHandler.dispatchTrackball(event);
        if(handled != true) {
            handled = this.handleTrackballEvent(event);
            if(handled != true) {
                handled = super.dispatchTrackballEvent(event);
            }
        }
        return handled;
    }

    /**
     * Subclass hooks return false here so that dispatch goes on to the framework.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean handleTrackballEvent(MotionEvent event) {
        return false;
    }

    public void onPauseStateChanged(boolean finishing) {
    }

    public void onResumeStateChanged(boolean firstTime) {
    }

    public boolean shouldInterceptBack(boolean longPress) {
        return false;
    }

    /**
     * After onDestroy this flag goes to the placeholder handler.
     */
    public void setHandlerFlag(boolean flag) {
        if(this.lifecycleHandler != null) {
            this.lifecycleHandler.setFlag(flag);
        }
    }
}
