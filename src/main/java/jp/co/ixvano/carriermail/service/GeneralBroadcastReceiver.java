/*
 * Reacts to several broadcasts by their action. One action starts background services depending on
 * the mail-fetch settings, another passes the intent's data to a CallerGuard, three re-register
 * the wake-up alarm, and one clears a directory under the app's files folder and schedules storage
 * work. The actions are tested one after another rather than in an else chain, and every Throwable
 * is swallowed, so a failing step only skips the rest of the handling.
 */
package jp.co.ixvano.carriermail.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.AppLogger;
import jp.co.ixvano.carriermail.AppSettings;
import jp.co.ixvano.carriermail.CallerGuard;
import jp.co.ixvano.carriermail.FileException;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.ServiceHelper;
import jp.co.ixvano.carriermail.ServiceHelper2;
import jp.co.ixvano.carriermail.StorageUtils;
import jp.co.ixvano.carriermail.StringTable;
import jp.co.ixvano.carriermail.TaskScheduler;

/**
 * 汎用的なブロードキャストを受信するReceiver<br>
 *
 */
public class GeneralBroadcastReceiver extends BroadcastReceiver {

	/* @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent) */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			try {
				String action = intent.getAction();
				if(R.toString("",76).equals(action)) {
					AppSettings settings = new AppSettings(context, true);
					// 設定に応じて、必要な場合のみサービスを起動する
					if (settings.isPollingMode()) {
						if (!settings.isPollingEnabled()) {
							ServiceHelper2.startService(context);
						}
					} else {
						if (!settings.isPushEnabled()) {
							ServiceHelper2.startService(context);
						}
					}
					if (AccountUtils.getLevel() >= 7) {
						if (settings.isHistoryTransferEnabled()) {
							ServiceHelper.startService(context);
						}
					}
				}
				if(!StringTable.replace(2205, "").equals(action)) {
					if(R.toString("",-10).equals(action)) {
						CallerGuard guard = new CallerGuard(context);
						// The first eight characters of the data string are dropped; a null or
						// shorter string throws, and the outer catch then drops the broadcast.
						guard.process(intent.getDataString().substring(8), false);
						return;
					}
					if(StringTable.replace(124, "").equals(action) || StringTable.replace(3, "").equals(action)
							|| R.toString("",6).equals(action)) {
						// 有効な場合はAlarmを再登録する
						if(AccountUtils.isActive) {
							try {
								AppSettings settings = new AppSettings(context, false);
								int interval = settings.getInterval();
								// The stored interval is multiplied by 60 before scheduling, so 15
								// becomes 900; the -1 is passed as it stands.
								interval = interval * 60;
								WakeUpReceiver.scheduleFromSettings(context.getApplicationContext(), interval, -1);
							} catch (Throwable t) {
								AppLogger.log(StringTable.replace(88, ""), t.toString());
							}
						}
					}
				}
				// This test runs apart from the other cleanup step, so a failed delete still lets
				// the storage task run.
				if(StringTable.replace(2205, "").equals(action)) {
					try {
						File targetDir = new File(context.getFilesDir() + R.toString("",4));
						deleteRecursive(targetDir);
					} catch (Throwable t) {
						// 例外はなにもしない
					}
					try {
						TaskScheduler.execute(StorageUtils.resolve(context));
					} catch (Throwable t) {
						// 例外はなにもしない
					}
				}
			} catch (Throwable t) {
				// 例外はなにもしない
			}
		}
	}
	
	/**
	 * ファイルを再帰的に全削除する<br>
	 *
	 * @param targetFile File
	 */
	private static void deleteRecursive(File targetFile) {
		try {
			if (targetFile.exists()) {
				if (targetFile.isFile()) {
					targetFile.delete();
				}
				// A directory is emptied depth-first before its own delete, because File.delete
				// fails on a directory that still has entries.
				if (targetFile.isDirectory()) {
					File[] target = targetFile.listFiles();
					for (int fileCount = 0; fileCount < target.length; fileCount++) {
						deleteRecursive(target[fileCount]);
					}
					targetFile.delete();
				}
			}
		} catch (FileException e) {
		}
	}


}
