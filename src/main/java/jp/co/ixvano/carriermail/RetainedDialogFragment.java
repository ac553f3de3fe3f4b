/*
 * Holder fragment that keeps the running BaseTask, kept in flowHandler, across recreation of the
 * dialog. It forwards progress and completion to its target ProgressDialogFragment. The static
 * flags ResultFragment.resumed and sDestroyed follow its lifecycle and are shared by every
 * instance. finishFlow first sends the result without dismissing the dialog. When the holder is
 * resumed, finishFlow removes the holder, detaches it and sends the final result, which dismisses
 * the dialog.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * プログレスバー表示用フラグメントの再生成時に、実行が保留中のタスク情報を保持するためのフラグメント
 */
public class RetainedDialogFragment extends ResultFragment {

	/** 破棄済みフラグ */
	public static boolean sDestroyed = false;
	/**
	 * ログ出力
	 */
	private final DcmPrettyLog logger7 = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(-86, 
			""));
	/**
	 * 結果通知の送信が完了したことを表すフラグ
	 */
	private boolean resultDelivered;

	@Override
    public
    void onCreate(Bundle savedInstanceState) {
        try {
            logger7.printMethodEnter(StringResolver.valueOf("", 40));
            super.onCreate(savedInstanceState);
            // Sets the shared flags when the holder is created, and onDestroy reverses them.
            ResultFragment.resumed = true;
            RetainedDialogFragment.sDestroyed = false;
            logger7.printMethodExit(StringResolver.valueOf("", 3));
        } catch (FragmentException3 e) {
        }
    }
	
    @Override
	public void onDestroy() {
	    try {
			logger7.printMethodEnter(StringResolver.valueOf("", 172));
			super.onDestroy();
			ResultFragment.resumed = false;
			RetainedDialogFragment.sDestroyed = true;
			logger7.printMethodExit(StringResolver.valueOf("", 228));
	    } catch (FragmentException3 e) {
		}
	}

	@Override
	public ProgressDialogFragment getResultSource() {
		ProgressDialogFragment result;
        try {
            // While detached, null is returned, so callers skip updates.
            if (isDetached()) {
                logger7.debug(StringResolver.valueOf("",
                        65));
                result = null;
            } else {
                result = (ProgressDialogFragment) getTargetFragment();
            }
        } catch (FragmentException3 e) {
            result = null;
        }
        return result;
	}

	@Override
    public void dispatchResult(final int current, final int max) {
        logger7.printMethodEnter(StringResolver.valueOf("",
                1));
        // Progress is forwarded only while a target dialog is available.
        final ProgressDialogFragment df = getResultSource();
        if (df != null) {
            df.updateProgress(current, max);
        }
        logger7.printMethodExit(StringResolver.valueOf("",
                1711));
    }
    
	@Override
    public void finishFlow(final Bundle data) {
        try {
            logger7.printMethodEnter(StringDecoder.lastIndexOf(35,
                    ""));
            final ProgressDialogFragment tf = getResultSource();
            // resultDelivered limits sendResultNoDismiss to one call until the resumed branch
            // resets it.
            if (!resultDelivered && tf != null) {
                tf.sendResultNoDismiss(data);
                resultDelivered = true;
            }
            // Completion runs only while the holder is resumed and has a target. Otherwise the
            // holder stays in place.
            if (isResumed() && (tf != null)) {
                if (getFragmentManager() != null) {
                    RetainedDialogFragment df = (RetainedDialogFragment) getFragmentManager().findFragmentByTag(
                            StringResolver.valueOf("", 28));
                    if (df != null) {
                        getFragmentManager().beginTransaction().remove(df).commit();
                    }
                }
                // Target, retention and the task reference are cleared before sendResult dismisses
                // the dialog. That dismiss cannot then reach this task through getProgressState.
                setTargetFragment(null, getTargetRequestCode());
                // 再生成によるインスタンスの引き継ぎを解除する
                setRetainInstance(false);
                flowHandler = null;
                tf.sendResult(data);
                ResultFragment.resumed = false;
                resultDelivered = false;
            }
            // While a task is still held, sDestroyed follows isDone. Once the task reference has
            // been cleared it becomes true.
            if (flowHandler != null) {
                RetainedDialogFragment.sDestroyed = flowHandler.isDone();
            } else {
                RetainedDialogFragment.sDestroyed = true;
            }
            logger7.printMethodExit(StringDecoder.lastIndexOf(-5
                                ,
                                ""));
        } catch (FragmentException3 e) {
        }
        }

	public static boolean isDestroyed() {
		return sDestroyed;
	}
}
