/*
 * Retained fragment that holds a BaseTask flow and relays its results to the target fragment.
 * onActivityCreated takes the target as a ResultListener when it implements that interface, and
 * onResult forwards results to that listener's result target. While resumed it keeps the screen
 * on; on resume it moves to the next task if the current one is done or reattaches a pending one,
 * unless resuming was disabled. finishFlow removes the fragment, clears its target and retention,
 * and hands the request key and result bundle to the listener.
 */
package jp.co.ixvano.carriermail;

import android.app.Fragment;
import android.os.Bundle;
import android.view.WindowManager;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 処理結果を待ち受ける抽象Fragment.
 */
public abstract class ResultFragment extends Fragment implements BaseTask.ViewEventListener {

    private final static boolean DEBUG_FLAG = false;
    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(-29, ""));
    /**
     * Set in onActivityCreated only when the target implements ResultListener, and cleared in
     * onDetach.
     */
    private ResultListener resultListener = null;
    /**
     * Stored by attachFlowWithKey and passed back in finishFlow; attachFlow resets it to null.
     */
    private String requestKey = null;
    /**
     * When false, onResume neither advances nor reattaches the flow.
     */
    private boolean resumeEnabled = true;
    /**
     * Shared by every instance; finishFlow resets it to false and isResumed2 reads it.
     */
    public static boolean resumed = false;

    public BaseTask flowHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(4, ""));
            super.onCreate(savedInstanceState);

            // Retain this fragment across configuration changes.
            setRetainInstance(true);
        } catch (ResultFragmentException e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logger.printMethodLifeCycle(StringDecoder.lastIndexOf(3, ""));
        super.onActivityCreated(savedInstanceState);
        Fragment fragment = getTargetFragment();
        // A missing target fails instanceof, leaving the listener null so results are dropped.
        if (fragment instanceof ResultFragment.ResultListener) {
            this.resultListener = (ResultFragment.ResultListener) fragment;
        }
    }

    @Override
    public void onDetach() {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(156, ""));
            super.onDetach();
            // Cleared after detaching so no later result reaches a fragment that may be gone.
            this.resultListener = null;
        } catch (ResultFragmentException e) {
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // 画面消灯抑止
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (flowHandler != null) {
                if (resumeEnabled) {
                    // A done task takes precedence: attachFlow replaces the handler with its next
                    // task and resets the request key to null; a task neither done nor pending is
                    // left as is.
                    if (flowHandler.isDone()) {
                        attachFlow(flowHandler.getNext());
                    } else if (flowHandler.isPending()) {
                        flowHandler.attachTo(this);
                    }
                }
            }
        } catch (ResultFragmentException e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 画面消灯抑止解除
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only a handler that is neither running nor cancelled is dropped; running or cancelled
        // ones survive for the next onResume.
        if (flowHandler != null && !flowHandler.isRunning() && !flowHandler.isCancelled()) {
            flowHandler = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (flowHandler != null) {
            // The handler is released before the reference is cleared, so it is not dropped
            // unreleased.
            flowHandler.release();
            flowHandler = null;
        }
    }

    @Override
    public ProgressDialogFragment getProgressDialog() {
        // No progress dialog is supplied by this fragment.
        return null;
    }

    @Override
    public void onStateChanged(int state) {
        try {
            // The state value is ignored; any state change advances to the handler's next task.
            attachFlow(flowHandler.getNext());
        } catch (ResultFragmentException e) {
        }
    }

    @Override
    public void onResult(int flowType, int resultCode) {
        try {
            dispatchResult(flowType, resultCode);
        } catch (ResultFragmentException e) {
        }
    }

    /**
     * 結果を迂回するメソッド｡
     */
    public void dispatchResult(int flowType, int resultCode) {
        // Results are dropped silently when there is no listener or its target is null.
        if (resultListener != null) {
            BaseTask.ViewEventListener resultTarget = resultListener.getResultTarget();
            if (resultTarget != null) {
                resultTarget.onResult(flowType, resultCode);
            }
        }
    }

    public void finishFlow(Bundle result) {
        // Without a target fragment nothing happens, so a second call after the first cleared the
        // target does nothing.
        if (getTargetFragment() != null) {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commit();
            }
            // The target is cleared while its request code is kept.
            setTargetFragment(null, getTargetRequestCode());
            setRetainInstance(false);
            this.flowHandler = null;

            if (this.resultListener != null) {
                // The listener is notified only after the fragment is removed and its flow
                // cleared.
                this.resultListener.onFlowResult(this.requestKey, result);
            }
            resumed = false;
        }
    }

    public static boolean isResumed2() {
        return resumed;
    }

    public void attachFlow(BaseTask handler) {
        try {
            // Attaches with a null request key, replacing any earlier key.
            attachFlowWithKey(null, handler);
        } catch (ResultFragmentException e) {
        }
    }

    public void attachFlowWithKey(String requestKey, BaseTask handler) {
        try {
            this.requestKey = requestKey;
            this.flowHandler = handler;
        } catch (ResultFragmentException e) {
        }
    }

    public BaseTask getFlowHandler() {
        return flowHandler;
    }

    public void setResumeEnabled(boolean enabled) {
        try {
            this.resumeEnabled = enabled;
        } catch (ResultFragmentException e) {
        }
    }

    /**
     * Implemented by the target fragment to receive per-result callbacks and the final flow
     * bundle.
     */
    public interface ResultListener {

        public BaseTask.ViewEventListener getResultTarget();

        public void onFlowResult(String requestKey, Bundle result);
    }
}
