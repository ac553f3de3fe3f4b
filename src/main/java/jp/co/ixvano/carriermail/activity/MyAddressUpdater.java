package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.co.ixvano.carriermail.DialogDismissException;
import jp.co.ixvano.carriermail.DialogUtils;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.SendError;
import jp.co.ixvano.carriermail.SendResult;
import jp.co.ixvano.carriermail.UiException;

/**
 * 自分のメールアドレスを更新する画面。認証を要求し、結果をダイアログで知らせる。
 */
public class MyAddressUpdater extends Activity {

	/** 更新中に表示するプログレスダイアログ */
	ProgressDialog progressDialog;

	/** 結果ダイアログに 1 組目の文言を使うか */
	boolean useFirstMessageSet = true;

	/** 表示中の結果ダイアログ */
	final List<Dialog> dialogs = new ArrayList<Dialog>();

	private DialogUtils updater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog(0);
		updater = new DialogUtils(this, new ResultListener(this));
		updater.start(null);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		synchronized (dialogs) {
			for (Dialog dialog : dialogs) {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (updater != null) {
			updater.stop();
		}
		synchronized (dialogs) {
			for (Dialog dialog : new ArrayList<Dialog>(dialogs)) {
				dialog.dismiss();
			}
		}
		super.onDestroy();
	}

	/** 結果通知のリスナ */

	static class ResultListener implements DialogUtils.SendListener {

		/** 外部インスタンス */
		public final MyAddressUpdater this$0;

		/** 
		 * コンストラクタ。<br>
		 */
		ResultListener(MyAddressUpdater updater) {
			this$0 = updater;
		}
		/* @see jp.co.ixvano.carriermail.DialogUtils.SendListener#onSuccess(jp.co.ixvano.carriermail.SendResult) */
		@Override
		public void onSuccess(SendResult result) {
			try {
				this$0.runOnUiThread(new SuccessDialogRunnable());
			} catch (UiException e) {

			}
		}

		/* @see jp.co.ixvano.carriermail.DialogUtils.SendListener#onError(jp.co.ixvano.carriermail.SendError) */
		@Override
		public void onError(SendError result) {
			try {
				this$0.runOnUiThread(new ErrorDialogRunnable(result));
			} catch (UiException e) {

			}
		}

		/**
		 * 成功ダイアログ作成用Runnable<br>
		 *
		 */
		final class SuccessDialogRunnable implements Runnable {

		/* @see java.lang.Runnable#run() */
			@Override
			public void run() {
				// プログレスダイアログ表示が残っている場合はここでdismissしておく
				if (this$0.progressDialog != null) {
					try {
						this$0.dismissDialog(0);
						this$0.progressDialog = null;
					} catch (Throwable t) {
						// エラーは何もしない
					}
				}
				// 結果ダイアログの生成・表示
				AlertDialog dialog = new AlertDialog.Builder(this$0)
					.setTitle(this$0.useFirstMessageSet
							? R.string.cm_str_myaddr_update_result_success_title_1
							: R.string.cm_str_setting_wlan_con_confirm_wifi_not_enable_title)
					.setMessage(this$0.getString(this$0.useFirstMessageSet
							? R.string.cm_str_myaddr_update_result_success_message_1
							: R.string.cm_str_setting_wlan_con_confirm_wifi_not_enable_message))
					.setPositiveButton(R.string.cm_str_mail_textcomposer_dialog_ok,
							new DialogInterface.OnClickListener() {
			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
							} catch (DialogDismissException ex) {
								// エラーは何もしない
							}
						}
					}).create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
					@Override
					public void onDismiss(DialogInterface dialog) {
						// 保持リストから削除する
						try {
							synchronized (this$0.dialogs) {
								this$0.dialogs.remove(dialog);
							}
						} catch (Throwable t) {
							// エラーは何もしない
						}
					}
				});
				synchronized (this$0.dialogs) {
					this$0.dialogs.add(dialog);
				}
				dialog.show();
			}
		}

		/**
		 * 失敗ダイアログ作成用のRunnable<br>
		 *
		 */
		final class ErrorDialogRunnable implements Runnable {

			/** 送信処理結果 */
			private final SendError result;

			/**
			 * コンストラクタ。<br>
			 *
			 * @param result 送信処理結果
			 */
			ErrorDialogRunnable(SendError result) {
				this.result = result;
			}
			/* @see java.lang.Runnable#run() */
			@Override
			public void run() {
				// プログレスダイアログ表示が残っている場合はここでdismissしておく
				if (this$0.progressDialog != null) {
					try {
						this$0.dismissDialog(0);
						this$0.progressDialog = null;
					} catch (Throwable t) {
						// エラーは何もしない
					}
				}
				// 表示すべきエラーメッセージの決定
				int code = 0;
				String message = null;
				if (this.result != null) {
					code = this.result.getErrorCode();
					switch (code) {
					case 1202:
						// 接続失敗
						message = this$0.getString(R.string.cm_str_myaddr_update_result_fail_message_auth_res_connect_failed);
						break;
					case 1208:
						// モバイル通信無効
						message = this$0.getString(R.string.cm_str_myaddr_update_result_fail_message_auth_res_mobile_network_disabled);
						break;
					default:
						message = this.result.getErrorMessage();
					}
				}
				if (message == null) {
					// メッセージの指定がない場合は、フラグに応じた汎用メッセージを設定する
					message = this$0.getString(
							(this$0.useFirstMessageSet? R.string.cm_str_myaddr_update_result_fail_message_1: R.string.cm_str_myaddr_update_result_fail_message_2));
				}
				// エラーダイアログの生成
				AlertDialog dialog = DialogUtils.createErrorDialog(
						this$0, 
						(this$0.useFirstMessageSet? R.string.cm_str_myaddr_update_result_fail_title_1: R.string.cm_str_myaddr_update_result_fail_title_2),
						code,
						message);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
					@Override
					public void onDismiss(DialogInterface dialog) {
						// 保持リストから削除する
						try {
							synchronized (this$0.dialogs) {
								this$0.dialogs.remove(dialog);
							}
						} catch (Throwable t) {
							// エラーは何もしない
						}
					}
				});
				synchronized (this$0.dialogs) {
					this$0.dialogs.add(dialog);
				}
			}
		}
	}
}
