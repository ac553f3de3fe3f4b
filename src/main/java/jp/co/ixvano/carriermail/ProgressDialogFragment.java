/*
 * Shows a ProgressDialog configured from its argument Bundle and links it to a background
 * BaseTask. That task is held by a RetainedDialogFragment, which is looked up by tag in the
 * FragmentManager. The caller builds the fragment with ProgressDialogBuilder and passes the task
 * through setProgressState. onActivityCreated then adds a holder fragment that targets this
 * dialog, and the holder drives updateProgress, sendResultNoDismiss and sendResult. While the
 * fragment is resumed, a registered listener can cancel the task and dismiss the dialog. Cancel
 * and dismiss both stop an active task and remove the holder. Saved state restores the message and
 * the title resource id.
 */
package jp.co.ixvano.carriermail;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * プログレスバー表示のためのフラグメント
 */
public class ProgressDialogFragment extends BaseDialogFragment3 {

	/**
	 * ログ出力
	 */
	private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(53, 
			""));
	/**
	 * 現在のタイトルリソースID<br>
	 * タイトルのリソースIDを変更した場合、再生成時に元に戻す必要があるため、ここで保持する。
	 */
	public int titleResId = -1;
	/**
	 * 保留中の{@link BaseTask}
	 */
	private BaseTask pendingProgressState;
	/**
	 * キャンセル要求を処理するリスナ
	 */
	private ErrorCodes cancelHandler = new ErrorCodes();

	/**
	 * デバッグ用フラグ
	 */
	private static final boolean debugEnabled = false;

	public static final String defaultTitle = "";
	public static final String defaultPositiveText = "";
	public static final String defaultNegativeText = "";
	public static final String defaultMessage = "";
	public static final String defaultExtra = "";

	/**
	 * {@link ProgressDialog}を生成する
	 */
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		logger.printMethodEnter(StringDecoder.lastIndexOf(6, 
				""));
		// Requires arguments, as set by ProgressDialogBuilder.build. args is used without a null
		// check.
		final Bundle args = getArguments();
		// ボタン押下時のリスナを取得する
		final DialogInterface.OnClickListener l = createPositiveListener();
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		if (args.containsKey(StringDecoder.lastIndexOf(3, 
				""))) {
			// The icon is set only when its key is present, so a dialog without one keeps the
			// default.
			dialog.setIcon(args.getInt(StringResolver.valueOf("", 
					4)));
		}
		// When the dialog is recreated, the saved message is used, falling back to the argument
		// message. The maximum is set from the arguments only on first creation.
		if (savedInstanceState != null) {
            // 保存されたメッセージがない場合は引数の値を使う
            String defaultMessage = args.getString(StringDecoder.lastIndexOf(3,
                    ""),
                    null);
            String message = savedInstanceState.getString(StringResolver.valueOf("",
                    945),defaultMessage);
			dialog.setMessage(message);
			final int titleResId = savedInstanceState.getInt(StringResolver.valueOf("",
					2035),
					-1);
			// -1 means no title resource id was saved. When one was saved, it is copied back into
			// the field so the next save stores it again.
			if (titleResId != -1) {
				dialog.setTitle(savedInstanceState.getInt(StringDecoder.lastIndexOf(2457, 
						"")));
				this.titleResId = titleResId;
			} else {
				dialog.setTitle(args.getString(StringDecoder.lastIndexOf(4,
						"")));
			}
		} else {
			dialog.setTitle(args.getString(StringDecoder.lastIndexOf(3,
					"")));
			dialog.setMessage(args.getString(StringDecoder.lastIndexOf(-7,
					"")));
			dialog.setMax(args.getInt(StringResolver.valueOf("",
					-54)));
		}
		// Cancelability and progress style are applied in both branches.
		dialog.setCancelable(args.getBoolean(StringResolver.valueOf("",
				-44)));
		dialog.setProgressStyle(args.getInt(StringResolver.valueOf("",
				10)));
		// Passing null hides the number and percent labels that ProgressDialog shows next to the
		// bar.
		dialog.setProgressNumberFormat(null);
		dialog.setProgressPercentFormat(null);
		// Each button is added only when its argument key is present. Both buttons share the
		// listener from createPositiveListener.
		if (args.containsKey(StringDecoder.lastIndexOf(1275, 
						""))) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					args.getString(StringResolver.valueOf("",
							20)),
					l);
		}
		if (args.containsKey(StringDecoder.lastIndexOf(6,
						""))) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					args.getString(StringResolver.valueOf("",
							851)),
					l);
		}
		logger.printMethodExit(StringDecoder.lastIndexOf(81, 
				""));
		return dialog;
	}

	@Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        logger.printMethodEnter(StringDecoder.lastIndexOf(8, 
                ""));
		super.onActivityCreated(savedInstanceState);
		// Touching outside the dialog does not cancel it. Only the back key or the negative button
		// can, and updateCancelState controls both.
		getDialog().setCanceledOnTouchOutside(false);
		// フラグメントマネージャより、保留状態のフラグメントを取得して処理を開始する
		final FragmentManager fm = getFragmentManager();
        final RetainedDialogFragment df = (RetainedDialogFragment) fm.findFragmentByTag(StringResolver.valueOf("",
                87));
		logger.debug(StringDecoder.lastIndexOf(1219, 
				"") + pendingProgressState + StringDecoder.lastIndexOf(6,
						"") + df);
        // A holder is created only when a task is pending and none is registered yet. After
        // recreation, an existing holder keeps running the task it already has.
        if (pendingProgressState != null && df == null) {
            // 対象のフラグメントを作成して割り当てる
            final RetainedDialogFragment f = new RetainedDialogFragment();
            f.setTargetFragment(this, getTargetRequestCode());
            // The target is set to this fragment so the holder's getResultSource returns it.
            // attachFlow hands the pending task to the holder.
            f.attachFlow(pendingProgressState);
            // フラグメントを追加する
            fm
                    .beginTransaction()
                    .add(f,
                            StringResolver.valueOf("",
                                    120))
                    .commit();
			// 引数等をコピーする
			f.setArguments(getArguments());
		}
		logger.printMethodExit(
				StringDecoder.lastIndexOf(5,
						""));
	}

	@Override
	public void onResume() {
        logger.printMethodEnter(StringDecoder.lastIndexOf(45,
                ""));
		super.onResume();
		final BaseTask state = getProgressState();
		if (state != null) {
			// The progress is redrawn only when it is nonzero. A task still at 0 leaves the text
			// set in onCreateDialog.
			if (state.getProgress() != 0) { // 進行状況がある場合のみ表示を更新する
				updateProgress(state.getProgress(),
						state.getMax());
			}
			if (state.isCancelRequested()) {
				if (getDialog() instanceof ProgressDialog) {
					updateCancelState((ProgressDialog) getDialog(),
							false);
				}
			}
		}
		// onActivityCreated has already handed the pending task over by this point. Cancel is
		// disabled if that task already finished or was asked to cancel. The field is then cleared
		// so the task is handed over only once.
		if (pendingProgressState != null) {
			// すでに終了している場合は、キャンセルを無効にする
			if (pendingProgressState.isFinished()
					|| pendingProgressState.isCancelRequested()) {
				if (getDialog() instanceof ProgressDialog) {
					updateCancelState(
							(ProgressDialog) getDialog(),
							false);
				}
			}
			pendingProgressState = null;
		}
		// Registered here and removed in onPause, so the listener acts only while the fragment is
		// resumed. It asks an active task to cancel, then dismisses when shown as a dialog.
		cancelHandler.register(new ErrorCodes.ResultListener() {

			@Override
			public void onResult(ResultType type) {
				try {
				    final BaseTask state = getProgressState();
				    if (state != null) {
				        if (state.isActive()) {
				            state.requestCancel();
				        }
				    }
				    if (getShowsDialog()) {
				        dismiss(); // ダイアログを閉じる
				    }
				} catch (DialogException3 e) {
				}
			}
		});
		logger.printMethodExit(StringDecoder.lastIndexOf(-3,
				""));
	}

	@Override
	public void onPause() {
	    try {
	        logger.printMethodEnter(StringResolver.valueOf("", 765));
	        super.onPause();
	        cancelHandler.unregister();
	        logger.printMethodExit(StringResolver.valueOf("", 741));
	    } catch (DialogException3 e) {
	    }
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
        logger.printMethodEnter(StringDecoder.lastIndexOf(-88, 
                ""));
		super.onSaveInstanceState(outState);
		if (getDialog() instanceof ProgressDialog) {
			final ProgressDialog dialog = (ProgressDialog) getDialog();
			if (dialog != null) {
				// Stores the maximum, the progress, the text of the android.R.id.message view, and
				// the title id only when one was set.
				outState.putInt(StringDecoder.lastIndexOf(18,
						""),
						dialog.getMax());
				outState.putInt(StringDecoder.lastIndexOf(-14,
						""),
                        dialog.getProgress());
				final TextView messageText = (TextView) dialog
						.findViewById(android.R.id.message);
				if (messageText != null) {
					outState.putString(StringResolver.valueOf("", 
							5), messageText.getText().toString());
				}
				if (titleResId != -1) {
					outState.putInt(
							StringDecoder.lastIndexOf(189, 
									""), titleResId);
				}
			}
		}
		logger.printMethodExit(StringDecoder.lastIndexOf(5, 
				""));
	}

	/**
	 * プログレスダイアログの進行状態を表示に反映させる
	 * 
	 * @param current
	 *            現在の進行状態
	 * @param max
	 *            最大値
	 */
	public void updateProgress(final int current, final int max) {
		logger.printMethodEnter(StringDecoder.lastIndexOf(59, 
				""));
		// getDialog must return a ProgressDialog or null, otherwise the cast fails.
		final ProgressDialog dialog = (ProgressDialog) getDialog();
		if (dialog != null) {
			dialog.setMax(max);
			dialog.setProgress(current);
			dialog.setMessage(String.format(
					getResources().getString(R.string.progress_update_count_text),
					current,
					max));
			// Cancel stays enabled while current is below the limit. For a finished task the limit
			// is max minus getOffset(). For example, with max 10, offset 2 and current 8, a
			// finished task disables cancel (8 >= 8), while a running task keeps it (8 < 10).
			BaseTask state = getProgressState();
			int max1;
            if (state != null) {
                if (state.isFinished()) {
                    // 終了済みの場合はオフセット分を差し引いた値と比較する
                    max1 = max - state.getOffset();
                } else {
                    max1 = max;
                }
            } else {
                max1 = max;
			}
            if (current >= max1) {
	            updateCancelState(
	                    dialog,
	                    false);
	        } else {
	            updateCancelState(
	                    dialog,
	                    true);
	        }
            // A cancel request already made overrides the result above and disables cancel again.
            if (state != null) {
                if (state.isCancelRequested()) {
                    updateCancelState(
                            dialog,
                            false);
                }
	        }
		}
		logger.printMethodExit(StringResolver.valueOf("",
		        45));
	}

	/**
	 * キャンセルボタンの状態を変更する<br>
	 * ボタンの状態が異なる場合のみ変更する
	 * 
	 * @param dialog
	 *            状態を変更する対象のプログレスバー
	 * @param state
	 *            {@code true}の場合、キャンセルを可能に、{@code false}の場合、キャンセルを不可能にする
	 */
	private final void updateCancelState(final ProgressDialog dialog,
			final boolean state) {
		if (dialog != null) {
			// setCancelable decides whether the back key cancels. The negative button's enabled
			// state is changed only when it differs.
			dialog.setCancelable(state);
			final Button b = dialog
					.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (b != null) {
				if (b.isEnabled() != state) {
					b.setEnabled(state);
				}
			}
		}
	}

	/**
	 * 要求元のフラグメントに対して、ダイアログの操作結果を通知する<br>
	 * 同時にダイアログを終了させるが、通知に失敗してもエラーにはしない
	 * 
	 * @param extra
	 *            追加で渡したい情報
	 */
	public void sendResult(final Bundle extra) {
		logger.printMethodEnter(StringDecoder.lastIndexOf(-24,
				""));
		try {
			// Exceptions from the callback are logged and do not stop the dismiss that follows, so
			// the dialog always closes.
			if (getCallback() != null) { // 要求元が実装しているコールバックを取得する
				getCallback().onNeutralClick(getTag(), extra);
			}
		} catch (RuntimeException e) {
			logger.error(StringResolver.valueOf("",
					1769) + e.toString());
		}
		dismiss(); // ダイアログを閉じる
		logger.printMethodExit(StringResolver.valueOf("",
				206));
	}
	
    /**
     * 要求元のフラグメントに対して、ダイアログの操作結果を通知する<br>
     * ダイアログは終了させず、通知に失敗してもエラーにはしない
     * 
     * @param extra
     *            追加で渡したい情報
     */
    public void sendResultNoDismiss(final Bundle extra) {
        logger.printMethodEnter(StringDecoder.lastIndexOf(-14,
                ""));
        try {
            // Uses onCustomAction instead of onNeutralClick. Exceptions are ignored without
            // logging, and the dialog stays open.
            if (getCallback() != null) { // 要求元が実装しているコールバックを取得する
                getCallback().onCustomAction(getTag(), extra);
            }
        } catch (RuntimeException e) {
        }
        logger.printMethodExit(StringResolver.valueOf("",
                20));
    }
	
    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            logger.printMethodEnter(StringResolver.valueOf("", 459));
            super.onCancel(dialog);
            // Stops an active task and removes the holder so neither outlives the cancelled
            // dialog.
            final BaseTask state = getProgressState();
            if (state != null) {
                if (state.isActive()) {
                    state.cancel();
                }
            }
            if (getFragmentManager() != null) {
                Fragment df = getFragmentManager().findFragmentByTag(
                        StringDecoder.lastIndexOf(-23, ""));
                if (df != null) {
                    getFragmentManager().beginTransaction().remove(df).commit();
                }
            }
            logger.printMethodExit(
                    StringDecoder.lastIndexOf(6,
                            ""));
        } catch (DialogException3 e) {
        }
    }

    @Override
	public void onDismiss(DialogInterface dialogInterface) {
		try {
		    logger.printMethodEnter(StringDecoder.lastIndexOf(961, ""));
	
            // Same cleanup as onCancel, done before super.onDismiss runs.
            final BaseTask state = getProgressState();
            if (state != null) {
                if (state.isActive()) {
                    state.cancel();
                }
            }
	        if (getFragmentManager() != null) {
			    Fragment df = getFragmentManager().findFragmentByTag(
	                    StringDecoder.lastIndexOf(2, ""));
	            if (df != null) {
	                getFragmentManager().beginTransaction().remove(df).commit();
	            }
			}
	        super.onDismiss(dialogInterface);
	        logger.printMethodExit(StringResolver.valueOf("", 127));
		} catch (DialogException3 e) {
		}
	}

	@Override
    public void onButtonClicked(final DialogInterface dialog,
			final int which) {
        try {
            logger.printMethodEnter(StringDecoder.lastIndexOf(3,
                    "") + which);
            // Every value of which only logs, and no button triggers any action here.
            switch (which) {
            default:
            {
                logger.printMethodExit(StringResolver.valueOf("",
                        -47));
                break;
            }
            }
        } catch (DialogException3 e) {
        }
	}

	/**
	 * 非同期処理の遷移状態を設定する
	 * 
	 * @param state
	 *            自動で生成された移動先のフラグメントへ渡す遷移状態
	 */
	public void setProgressState(final BaseTask state) {
        try {
            // Takes effect only if called before onActivityCreated, which hands the task to the
            // holder. onResume clears the field afterwards.
            pendingProgressState = state;
        } catch (DialogException3 e) {
        }
	}

	/**
	 * データの取得処理を行う非同期サブタスクを返す
	 * 
	 * @return データの取得処理を行う非同期サブタスク
	 */
	public BaseTask getProgressState() {
        BaseTask result;
		// Null when the fragment is not attached to a manager or no holder is found. Callers then
		// skip all task checks.
		if (getFragmentManager() == null) {
			result = null;
		} else {
		    RetainedDialogFragment f = (RetainedDialogFragment) getFragmentManager().findFragmentByTag(StringDecoder.lastIndexOf(6, ""));
		    if (f == null) {
		        result = null;
		    } else {
		    	result = f.getFlowHandler();
		    }
		}
		return result;
	}

	/**
	 * ダイアログに表示するタイトルを設定する
	 * 
	 * @param resId
	 *            タイトルのリソースID
	 */
	public void setTitleResId(final int resId) {
        try {
            // Stored so onSaveInstanceState can restore the title after recreation. getDialog must
            // not be null here.
            titleResId = resId;
            getDialog().setTitle(titleResId);
        } catch (DialogException3 e) {
        }
	}

	/**
	 * プログレスバー表示用フラグメントを生成するビルダ
	 */
	public static class ProgressDialogBuilder extends BaseDialogFragment3.DialogBuilder {

		@Override
		public ProgressDialogFragment build() {
			final ProgressDialogFragment df = new ProgressDialogFragment();
			// The target fragment is optional. Without one, the dialog has no request code.
			if (targetFragment != null) {
				df.setTargetFragment((Fragment) targetFragment,
						requestCode);
			}
			final Bundle arguments = new Bundle();
			// dialogId is stored only when it is not -1. Title and message are stored only when
			// non-empty, which lets onCreateDialog fall back to defaults.
			if (dialogId != -1) {
				arguments.putInt(StringResolver.valueOf("",
						3),
						dialogId);
			}
			arguments.putString(StringResolver.valueOf("",
					4), tag);
			arguments.putString(StringResolver.valueOf("",
					-9), subTag);
			if (!TextUtils.isEmpty(title)) {
				arguments.putString(StringResolver.valueOf(
						"",
						-10),
						title);
			}
			if (!TextUtils.isEmpty(message)) {
				arguments.putString(StringDecoder.lastIndexOf(199,
								""), message);
			}
			arguments.putBoolean(StringResolver.valueOf("",
					-54),
					cancelable);
			if (extras != null) {
				arguments.putBundle(StringResolver.valueOf(
						"",
						176), extras);
			}
			arguments.putStringArrayList(StringDecoder.lastIndexOf(-9,
							""), ids);
			arguments.putInt(
					StringDecoder.lastIndexOf(5,
							""),
					resultValue);
			arguments.putInt(StringDecoder.lastIndexOf(3,
					""),
					maxValue);
			arguments.putString(StringDecoder.lastIndexOf(3,
							""),
							defaultCheckCaption);
			arguments.putString(StringDecoder.lastIndexOf(19,
							""),
							buttonCaption);
			// transferType must not be null, because getCode is called on it.
			arguments.putString(StringResolver.valueOf("",
					1333), transferType.getCode());
			// setCancelable is applied as well as stored in the arguments, so the fragment's own
			// cancel setting matches the dialog's.
			if (df != null) {
				df.setArguments(arguments);
				df.setCancelable(cancelable);
			}
			return df;
		}
	}

}
