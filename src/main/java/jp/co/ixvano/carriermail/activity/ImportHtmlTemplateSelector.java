/*
 * Screen that lets the user choose HTML template files and copies them into the template store
 * behind a progress dialog. onCreate registers a receiver that shows a toast and closes the screen
 * on any matching broadcast. It also builds the TemplateStore and a file filter, then loads the
 * file list. Pressing the import button asks for confirmation; a yes leads to importTemplates,
 * which checks the template limit and name clashes and then starts ImportProgressTask, shows an
 * error, or first asks to overwrite. The task's outcome sets state, which onStart reads to close
 * the screen after a finished import.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.regex.Pattern;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.ActivityListener;
import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.AppException;
import jp.co.ixvano.carriermail.AppState;
import jp.co.ixvano.carriermail.BaseActivity;
import jp.co.ixvano.carriermail.BaseAlertDialog;
import jp.co.ixvano.carriermail.ConfirmDialog;
import jp.co.ixvano.carriermail.DialogException;
import jp.co.ixvano.carriermail.HtmlTemplateImporter;
import jp.co.ixvano.carriermail.ImportProgressTask;
import jp.co.ixvano.carriermail.MessageDialog;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringTable;
import jp.co.ixvano.carriermail.TemplateStore;

/**
 * HTMLテンプレートインポート画面
 */
public class ImportHtmlTemplateSelector extends BaseActivity
implements ActivityListener
{
	////////////////////////////////////////////////////////////////////////////
	// 定数
	/** クラス名 */
	private final String tag		= ImportHtmlTemplateSelector.class.getSimpleName();
	private final String resourceKey	= R.toString("", 1275);
	/** 処理状態 */
	private final int stateIdle		= 0;
	/**
	 * stateRunning is set when runTask begins. stateDone is set only after importFiles returns
	 * true with no IOException, and it makes onStart finish the screen. A failure resets state to
	 * stateIdle.
	 */
	private final int stateRunning		= 1;
	private final int stateDone		= 2;
	/** 重複チェックの結果 */
	private final int resultNone		= 0;
	/**
	 * checkDuplicates reports the strongest finding: resultDuplicate ends the scan at once, while
	 * resultExists is only recorded and the scan goes on.
	 */
	private final int resultDuplicate	= 1;
	private final int resultExists		= 2;

	////////////////////////////////////////////////////////////////////////////
	// メンバ変数
	/** アップデートダイアログ */
	private ConfirmDialog updateDialog = null;
	/** インポートプログレス */
	private ImportProgressTask importProgress = null;
	/** テンプレートストア */
	private TemplateStore templateStore;
	/** 処理状態 */
	private int state = stateIdle;
	/** 既存のテンプレート数 */
	private int importedCount = 0;
	/** {@link #onSaveInstanceState(Bundle)} によって保存された状態 */
	private Bundle savedState = null;
	/** ブロードキャストレシーバ */
	private BroadcastReceiver storageReceiver;

	public ImportHtmlTemplateSelector() {
		super();
		// The receiver is only created here. onCreate registers it and onDestroy unregisters it,
		// and any broadcast it receives shows the no-storage toast and finishes the screen.
		storageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Toast.makeText(
						ImportHtmlTemplateSelector.this,
						R.string.cm_str_mail_viewer_no_sd_toast,
						Toast.LENGTH_LONG).show();
					finish();
				} catch (AppException e) {}
			}
		};
	}

	////////////////////////////////////////////////////////////////////////////
	// Accessor Methods
	public static ConfirmDialog getUpdateDialog(ImportHtmlTemplateSelector selector) {
		return selector.updateDialog;
	}
	public static void setUpdateDialog(ImportHtmlTemplateSelector selector, ConfirmDialog dialog) {
		try {selector.updateDialog = dialog;} catch (AppException e) {}
	}
	public static ImportProgressTask getImportProgress(ImportHtmlTemplateSelector selector) {
		return selector.importProgress;
	}
	public static TemplateStore getTemplateStore(ImportHtmlTemplateSelector selector) {
		return selector.templateStore;
	}
	public static void setState(ImportHtmlTemplateSelector selector, int value) {
		// runTask writes stateRunning, stateDone or stateIdle through this setter, and onStart
		// acts on the value.
		try {selector.state = value;} catch (AppException e) {}
	}
	public static int getImportedCount(ImportHtmlTemplateSelector selector) {
		return selector.importedCount;
	}

	////////////////////////////////////////////////////////////////////////////
	// アプリケーションイベント

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			AppState.init(this);
			appContext = AppContext.getInstance();
			// The compiled pattern limits which file names the filter below accepts; the filter
			// lets every name through only when the pattern is null.
			fileNamePattern = Pattern.compile(R.toString("", 1855));
			appState = AppState.current;

			super.onCreate(savedInstanceState);

			/* イベントを受け取るインテントフィルタを登録する */
			final IntentFilter filter = new IntentFilter();
			// The receiver fires for the two actions and the data scheme taken from the string
			// table.
			filter.addAction(R.toString("", -67));
			filter.addAction(R.toString("", 95));
			filter.addDataScheme(R.toString("", -35));
			registerReceiver(storageReceiver, filter);

			/* テンプレートストアを初期化する */
			templateStore = new TemplateStore(this);

			/* ボタンリスナーを設定する */
			importButton.setOnClickListener(new ImportClickListener(this));

			/* インポート対象ファイルのフィルタを設定する */
			fileFilter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					// Directories are accepted outright. A plain file needs a matching name and a
					// true result from templateStore.isTemplate. Anything else, or an
					// AppException, leaves the result false.
					boolean accepted = false;
					try {
						if (file.isDirectory()) {
							accepted = true;
						} else if (file.isFile()) {
							/* ファイル名でフィルタリングする */
							if (fileNamePattern == null
									|| fileNamePattern.matcher(file.getName()).matches()) {
								// The store is reached through the accessor, so the TemplateStore
								// created above must exist before the filter first runs.
								if (getTemplateStore(ImportHtmlTemplateSelector.this).isTemplate(file)) {
									accepted = true;
								} else {
									/* テンプレートファイルでない */
								}
							} else {
								/* ファイル名でフィルタリングした結果NGだった */
							}
						} else {
							/* ファイルではない */
						}
					} catch (AppException e) {}
					return accepted;
				}
			};

			// Runs last, once the receiver, store, button listener and filter are all in place.
			loadFiles(appContext);
		} catch (AppException e) {}
	}

	/**
	 * A screen that comes back to the foreground after a successful import (state stateDone) is
	 * finished before super.onStart.
	 */
	@Override
	public void onStart() {
		/* インポート処理が完了した場合は終了する */
		if (state == stateDone) finish();
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(storageReceiver);

		// savedState is non-null only when onSaveInstanceState ran while a task existed and
		// onRestoreInstanceState has not cleared it since. In that case the import is cancelled
		// and a true flag goes into that bundle. The task is closed either way.
		if (importProgress != null) {
			if (savedState != null) {
				/* 状態が保存済みならインポートを中断し、その旨を保存する */
				importProgress.cancel();
				savedState.putBoolean(
					StringTable.replace(-33, ""),
					true);
			}
			importProgress.close();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps outState only while an import task exists, so that onDestroy can add the cancel
		// flag to it.
		if (importProgress != null) {
			savedState = outState;
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A true flag read here shows the import-cancelled message. savedState is then cleared, so
		// onDestroy writes only into a bundle saved after this point.
		if (savedInstanceState.getBoolean(
		    R.toString("", 148), false)) {
			showMessageDialog(R.string.cm_str_html_template_dialog_import_cancel_title);
		}
		savedState = null;
	}

	////////////////////////////////////////////////////////////////////////////
	// インポート

	/**
	 * 外部クラスからインポートを開始するためのメソッド。
	 */
	public static void startImport(ImportHtmlTemplateSelector activity) {
		activity.importTemplates();
	}

	/**
	 * インポートを開始する。
	 */
	private final void importTemplates() {
		try {
			// A missing file source and a null file list both end with the generic system error,
			// and nothing is imported.
			FileSource fileSource = getFileSource();
			if (fileSource == null) {
				/* エラー表示 */
				showErrorDialog(R.string.cm_str_common_error_system);
				return;
			}
			File[] files = fileSource.getFiles();
			if (files == null) {
				/* エラー表示 */
				showErrorDialog(R.string.cm_str_common_error_system);
				return;
			}
			// existing counts the entries in the template directory named by the string table.
			// Selected plus existing must not exceed the account limit: with a limit of 10, 8
			// existing and 3 selected, 11 > 10 gives the no-import error.
			int existing = new File(StringTable.replace(139, "")).listFiles().length;
			if (files.length + existing > AccountUtils.getTemplateLimit(ImportHtmlTemplateSelector.this)) {
				/* 上限値を超えるため取り込めない */
				showErrorDialog(R.string.cm_str_html_template_dialog_no_import_title);
				return;
			}
			// Kept for runTask, which passes it to importFiles.
			importedCount = existing;
			final int checkResult = checkDuplicates(files);
			// No clash starts copying at once. A clash whose stored path contains '/' is refused.
			// A clash with a plain stored name asks first, and a yes there calls launchImportTask.
			switch (checkResult) {
			case resultNone:
				startImportTask();
				break;
			case resultDuplicate:
				showErrorDialog(R.string.cm_str_html_template_dialog_file_duplication_title);
				break;
			case resultExists:
				showUpdateDialog();
				break;
			}
		} catch (AppException e) {}
	}

	/**
	 * 指定されたファイルがテンプレートストアにすでに存在するかを調べる。
	 *
	 * @param files 検索対象ファイルリスト
	 * @return 処理結果。{@link #resultNone} 該当なし、
	 * {@link #resultDuplicate} パスに '/' を含むものがある、
	 * {@link #resultExists} すでに存在するものがある。
	 */
	private final int checkDuplicates(final File[] files) {
		int result = resultNone;
		for (int i = 0; i < files.length; i++) {
			final File duplicate = files[i];
			// Each name is turned into a template name and looked up; a null path means no clash.
			// Example: A (not stored), B (stored without '/') and C (stored with '/') give
			// resultExists at B, then resultDuplicate at C, where the loop stops. A and B alone
			// give resultExists, and an empty array gives resultNone.
			final String name = templateStore.toTemplateName(duplicate.getName());
			final String path = templateStore.findPath(name);
			if (path != null) {
				if (path.indexOf('/') != -1) {
					result = resultDuplicate;
					break;
				} else {
					result = resultExists;
				}
			}
		}
		return result;
	}

	/**
	 * アップデートの実行を承認された後の動作。
	 * ファイルの複写を開始する。
	 */
	public static void launchImportTask(ImportHtmlTemplateSelector activity) {
		activity.startImportTask();
	}

	private final void startImportTask() {
		try {
			// The file list is read again from the current source. A null or empty list returns
			// without creating a task.
			FileSource fileSource = getFileSource();
			final File[] sources = fileSource.getFiles();
			if (sources == null || sources.length <= 0) return;

			final HtmlTemplateImporter importer = new HtmlTemplateImporter(this);
			importProgress = new ImportProgressTask(ImportHtmlTemplateSelector.this) {
				// Both fields are set while the task runs and are read in onStop to choose between
				// the cancel message, the error dialog and a normal result.
				private Exception exception;
				private boolean cancelled = false;
				/**
				 * インポート中のハンドラ
				 *
				 * @param message ハンドラで受け取ったメッセージ
				 */
				@Override
				public void handleProgress(Message message) {
					// Code 1 replaces the dialog text with the String in obj, code 2 advances the
					// bar by one, and code 3 advances by one and closes the dialog. Other codes
					// are ignored, and runTask itself posts 3 after a success.
					switch (message.what) {
					case 1:
						setMessage((String) message.obj);
						break;
					case 2:
						advanceProgress(1);
						break;
					case 3:
						advanceProgress(1);
						close();
						break;
					}
				}

				/**
				 * 処理中に呼び出されるメソッド。
				 * インポート処理を実行する。
				 */
				@Override
				public void runTask() {
					boolean done = false;
					ImportHtmlTemplateSelector.setState(ImportHtmlTemplateSelector.this, stateRunning);
					try {
						// The importer receives the task's progress handler, which routes to
						// handleProgress, and the number of templates already present.
						done = importer.importFiles(
							sources,
							ImportHtmlTemplateSelector.getImportProgress(ImportHtmlTemplateSelector.this).getProgressHandler(),
							ImportHtmlTemplateSelector.getImportedCount(ImportHtmlTemplateSelector.this));
					} catch (IOException e) {
						exception = e;
					}
					// An IOException or a false return leaves state at stateIdle, so onStart does
					// not finish the screen. Only a full success posts code 3 and sets stateDone.
					if (exception != null || !done) {
						ImportHtmlTemplateSelector.setState(ImportHtmlTemplateSelector.this, stateIdle);
					} else {
						postMessage(3);
						ImportHtmlTemplateSelector.setState(ImportHtmlTemplateSelector.this, stateDone);
					}
				}

				/**
				 * 処理が終了するときに呼び出されるメソッド。
				 */
				@Override
				public void onStop() {
					try {
						// Cancellation is checked before a recorded exception. With neither,
						// result 0 goes to resultHandler.
						if (cancelled) {
							showMessageDialogFor(
								ImportHtmlTemplateSelector.this,
								R.string.cm_str_html_template_dialog_import_cancel_title);
						} else if (exception != null) {
							showErrorDialogFor(ImportHtmlTemplateSelector.this, R.string.cm_str_common_error_system);
						} else {
							ImportHtmlTemplateSelector.this.resultHandler.sendResult(0);
						}
					} catch (AppException e) {}
				}

				/**
				 * インポート処理のキャンセルフラグをセットする。
				 */
				@Override
				public void onCancelRequested() {
					try {
						// cancelled is set before the importer is told to stop, so onStop reports
						// the cancel even if an exception is also recorded.
						cancelled = true;
						importer.cancel();
					} catch (AppException e) {}
				}
			};
			/* プログレスダイアログの準備 */
			importProgress.prepare();
			importProgress.setCancelable(true);
			importProgress.setTitle(getString(R.string.cm_str_mail_import_dialog_title));
			importProgress.setMessage("");
			importProgress.setTotal(sources.length);
			// More than one file selects style 1 and a single file selects 0; for example, 3 files
			// give style 1. The total matches the number of sources.
			importProgress.setStyle(sources.length > 1 ? 1 : 0);
			importProgress.start();
		} catch (AppException e) {}
	}

	////////////////////////////////////////////////////////////////////////////
	// ダイアログ

	/**
	 * 外部クラスからエラーダイアログを表示するためのメソッド。
	 */
	public static void showErrorDialogFor(ImportHtmlTemplateSelector activity, int resoruceId) {
		try {activity.showErrorDialog(resoruceId);} catch (AppException e) {}
	}

	/**
	 * エラーダイアログを表示する。
	 *
	 * @param resourceId ダイアログに表示するテキストのリソース Id
	 */
	private final void showErrorDialog(int resourceId) {
		// Any open progress is closed and dropped first, so an error raised from the task's onStop
		// also ends the progress dialog.
		if (importProgress != null) {
			importProgress.close();
			importProgress = null;
		}
		BaseAlertDialog dialog = new BaseAlertDialog(this);
		dialog.setButton(
			DialogInterface.BUTTON_NEUTRAL,
			getText(android.R.string.ok),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {dialog.dismiss();} catch (AppException e) {}
				}
			});
		dialog.setMessage(getString(resourceId));
		// The dialog stays in dialogs from show until dismiss, and both the add and the remove
		// lock the list.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				synchronized (dialogs) {
					dialogs.remove(dialog);
				}
			}
		});
		synchronized (dialogs) {
			dialogs.add(dialog);
		}
		dialog.show();
	}

	/**
	 * 別のファイルが同じ名前のテンプレートとしてインストール済みの場合に表示するアップデートの承認確認ダイアログ。
	 * YES ボタン押下で {@link #launchImportTask(ImportHtmlTemplateSelector)} を実行する。
	 */
	private final void showUpdateDialog() {
		// Only a positive answer goes on to the copy through launchImportTask; a negative answer
		// just closes the dialog.
		ConfirmDialog confirm = new ConfirmDialog(this) {
			@Override
			public void onPositive() {
				try {
					super.onPositive();
					launchImportTask(ImportHtmlTemplateSelector.this);
				} catch (AppException e) {}
			}

			@Override
			public void onNegative() {
				super.onNegative();
			}
		}.build();
		confirm.setTitle("");
		confirm.setMessageResource(R.string.cm_str_html_template_dialog_update_title);
		confirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				synchronized (dialogs) {
					dialogs.remove(dialog);
				}
			}
		});
		synchronized (dialogs) {
			dialogs.add(confirm);
		}
		confirm.show();
	}

	/**
	 * 外部クラスからメッセージダイアログを表示するためのメソッド。
	 */
	public static void showMessageDialogFor(final ImportHtmlTemplateSelector activity, int message) {
		try {activity.showMessageDialog(message);} catch (AppException e) {}
	}

	/**
	 * メッセージダイアログを表示する。
	 * ダイアログを閉じるときにインポートプログレスをクローズする。
	 */
	private final void showMessageDialog(int message) {
		try {
			// Closing this message also closes any import progress still held, which covers both
			// the cancel path from onStop and the message shown on restore.
			final MessageDialog dialog = new MessageDialog(this) {
				@Override
				public void onClose() {
					super.onClose();
					if (getImportProgress(ImportHtmlTemplateSelector.this) != null) {
						getImportProgress(ImportHtmlTemplateSelector.this).close();
					}
				}
			}.build();
			dialog.setMessageResource(message);
			dialog.show();
		} catch (AppException e) {}
	}

	/** The import button: asks whether to import the chosen template, and imports it on yes. */
	private static final class ImportClickListener implements View.OnClickListener {
		private final ImportHtmlTemplateSelector selector;

		ImportClickListener(ImportHtmlTemplateSelector selector) {
			this.selector = selector;
		}

		static ImportHtmlTemplateSelector getSelector(ImportClickListener listener) {
			return listener.selector;
		}

		@Override
		public void onClick(View v) {
			// The dialog gets the selector as its Context and stays in the selector's dialogs list
			// until DialogDismissListener removes it.
			final ConfirmDialog dialog = new ImportConfirmDialog(this, selector).build();
			dialog.setTitle(R.string.cm_str_import_file_selector_confirm_title);
			dialog.setOnDismissListener(new DialogDismissListener(this));
			synchronized (selector.dialogs) {
				selector.dialogs.add(dialog);
			}
			dialog.show();
		}
	}

	/** The question of ImportClickListener: yes starts the import. */
	private static final class ImportConfirmDialog extends ConfirmDialog {
		private final ImportClickListener owner;

		ImportConfirmDialog(final ImportClickListener owner, final Context context) {
			super(context);
			this.owner = owner;
		}

		@Override
		public void onPositive() {
			try {
				super.onPositive();
				// startImport leads to importTemplates with its limit and duplicate checks.
				ImportHtmlTemplateSelector.startImport(ImportClickListener.getSelector(owner));
			} catch (DialogException e) {
			}
		}
	}

	/** Takes a closed dialog of ImportClickListener off the screen's dialog list. */
	private static final class DialogDismissListener implements DialogInterface.OnDismissListener {
		private final ImportClickListener owner;

		DialogDismissListener(ImportClickListener owner) {
			this.owner = owner;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Locks the same list that onClick adds to.
			synchronized (ImportClickListener.getSelector(owner).dialogs) {
				ImportClickListener.getSelector(owner).dialogs.remove(dialog);
			}
		}
	}
}
