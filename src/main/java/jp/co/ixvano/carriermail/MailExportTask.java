/*
 * Exports a list of messages to a directory on a background worker, using a runner built from
 * VMessageMailExportTask. While the runner works, a listener counts progress and failure events
 * into the task's counters. After the run, the runner's result and those counters decide the
 * stored result code. Cancel and stop both flag the task and cancel the runner; cancel also
 * cancels the worker and records 10001.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;
import jp.co.ixvano.carriermail.util.exporter.VMessageMailExportTask;

/**
 * Handles mail export operations through VMessageMailExportTask.
 *
 */
public class MailExportTask extends BaseTask {

private static final boolean debugEnabled = false;
private static DcmPrettyLog logger;
static {
	try {
		logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(3, ""));
	} catch (MailRuntimeException e) {
	}
}

private MailExportWorker worker;
private String exportDir;
private boolean compact;
private ArrayList<String> messageIds;
/**
 * Volatile because onCancel and onStop write it while listener callbacks read it.
 */
private volatile boolean cancelRequested = false;
/**
 * Set by performExport once the runner exists; while it is null, cancel and stop skip it.
 */
private VMessageMailExportTask.ExportRunner currentExport;
private int progressCount = 0;
private int retryCount = 0;
/**
 * Last progress value received before a cancel request; stored by saveState.
 */
private int lastResult;
private int totalCount = 0;
private int exportFlags;

public int getExportFlags() {
	return exportFlags;
}

/**
 * Post-increment: returns the count before adding one, e.g. 4 while the field becomes 5.
 */
public static int incrementProgressCount(MailExportTask mailExportTask) {
	int result = 0;
	try {
		result = mailExportTask.progressCount++;
	} catch (MailRuntimeException e) {
	}
	return result;
}

public static int setTotalCount(MailExportTask mailExportTask, int count) {
	int result = 0;
	try {
		mailExportTask.totalCount = count;
		result = count;
	} catch (MailRuntimeException e) {
	}
	return result;
}

public static VMessageMailExportTask.ExportRunner setCurrentExport(MailExportTask mailExportTask, VMessageMailExportTask.ExportRunner export) {
	VMessageMailExportTask.ExportRunner result = null;
	try {
		mailExportTask.currentExport = export;
		result = export;
	} catch (MailRuntimeException e) {
	}
	return result;
}

public static int incrementRetryCount(MailExportTask mailExportTask) {
	int result = 0;
	try {
		result = mailExportTask.retryCount++;
	} catch (MailRuntimeException e) {
	}
	return result;
}

public static int setLastResult(MailExportTask mailExportTask, int result) {
	int result2 = 0;
	try {
		mailExportTask.lastResult = result;
		result2 = result;
	} catch (MailRuntimeException e) {
	}
	return result2;
}

public static int setProgressCount(MailExportTask mailExportTask, int count) {
	int result = 0;
	try {
		mailExportTask.progressCount = count;
		result = count;
	} catch (MailRuntimeException e) {
	}
	return result;
}

/**
 * Creates a new mail export task.
 *
 * @param exportDir the directory to export mails to
 * @param messageIds the list of message IDs to export
 * @param compact selects the compact export format
 */
public MailExportTask(String exportDir, ArrayList<String> messageIds, boolean compact, int exportFlags) {
	this.messageIds = messageIds;
	this.exportDir = exportDir;
	this.compact = compact;
	this.exportFlags = exportFlags;
}

/**
 * ExportListener implementation that dispatches to task reporting methods.
 */
private MailExportApi.ExportListener progressListener = new MailExportApi.ExportListener() {

	@Override
	public void onEvent(MailExportApi.ExportEvent eventType, String path, int progress, int total) {
		try {
			setTotalCount(MailExportTask.this, total);
			switch (eventType) {
			case WRITE:
			case WRITTEN:
				MailExportTask.this.incrementProgressCount(MailExportTask.this);
				break;
			case FAILED:
			case ERROR:
			case SKIPPED:
			case RETRY:
			case TIMEOUT:
				MailExportTask.this.incrementRetryCount(MailExportTask.this);
				break;
			default:
				break;
			}
			// After a cancel request the counters still change, but progress is no longer recorded
			// or reported.
			if (!MailExportTask.this.isCancelRequested(MailExportTask.this)) {
				MailExportTask.this.setLastResult(MailExportTask.this, progress);
				MailExportTask.this.reportProgress(progress, total);
			}
		} catch (MailRuntimeException e) {
		}
	}

	@Override
	public void onFileWritten(String path) {
	}

	@Override
	public void onScan(String path) {
		String[] pathList = new String[] { path };
		Context context;
		try {
			context = AppContext.getContext();
		} catch (IllegalStateException e) {
			getLogger().warn(StringDecoder.lastIndexOf(795, ""), e);
			return;
		}
		MediaScannerConnection.scanFile(context, pathList, null, null);
	}
};

private class MailExportWorker extends AsyncTask {

	@Override
	public Object doInBackground(Object[] params){
		Void result = null;
		try {
			result = runInBackground((Void[]) params);
		} catch (MailRuntimeException e) {
		}
		return result;
	}

	public Void runInBackground(Void... params) {
		try {
			performExport();
		} catch (RuntimeException e) {
			setResultCode(10002);
		}
		return null;
	}

	private final void performExport() {

		// An invalid directory fails with 11008 before any counter is reset or a runner is
		// created.
		if (!CarrierMailHelper.isValidAddress(getExportDir(MailExportTask.this))) {
			setResultCode(11008);
			return;
		}

		// Only progress and total are reset here; retryCount keeps its value.
		setProgressCount(MailExportTask.this, 0);
		setTotalCount(MailExportTask.this, 0);

		int status;
		try {
			//set export mode
			MailExportApi.ExportFormat exportFormat = (compact) ?  MailExportApi.ExportFormat.COMPACT
					: MailExportApi.ExportFormat.FULL;
			VMessageMailExportTask.ExportConfig.ExportMode exportMode = null;
			exportMode = VMessageMailExportTask.ExportConfig.ExportMode.DEFAULT;

			// set config
			VMessageMailExportTask.ExportConfig config = new VMessageMailExportTask.ExportConfig(getExportDir(MailExportTask.this), exportFormat,
					exportMode, getMessageIds(MailExportTask.this), getProgressListener(MailExportTask.this), getExportFlags());

			// exec
			setCurrentExport(MailExportTask.this, VMessageMailExportTask.createRunner(config));
			MailExportApi.ExportResult result = getCurrentExport(MailExportTask.this).run();

			// case status
			switch (result) {
				case SUCCESS:
					// For a SUCCESS run with total 10: 10 written gives 10000, fewer with any
					// failure event gives 10002, 7 with none gives 11103, and 0 with none gives
					// 11105. A total of 0 gives 11106.
					if (getTotalCount(MailExportTask.this) > 0) {
						if (getProgressCount(MailExportTask.this) == getTotalCount(MailExportTask.this)) {
							status = 10000;
						} else if (getRetryCount(MailExportTask.this) > 0) {
							status = 10002;
						} else if (getProgressCount(MailExportTask.this) > 0) {
							status = 11103;
						} else {
							status = 11105;
						}
					} else {
						status = 11106;
					}
					break;
				case CANCELLED:
					status = 10001;
					break;
				case STORAGE_FULL:
					status = 11026;
					break;
				// Reported as 11004 unless the directory itself now fails validation, which gives
				// 11007; the exception handlers below use the same rule.
				case INVALID_ADDRESS:
					status = 11004;
					if (!CarrierMailHelper.isValidAddress(getExportDir(MailExportTask.this))) {
						status = 11007;
					}
					break;
				case SPECIAL_ADDRESS:
					status = 13008;
					break;
				default:
					status = 10002;
					break;
			}
		} catch (IllegalArgumentException e) {
			status = 11004;
			if (!CarrierMailHelper.isValidAddress(getExportDir(MailExportTask.this))) {
				status = 11007;
			}
		} catch (RuntimeException e) {
			status = 11004;
			if (!CarrierMailHelper.isValidAddress(getExportDir(MailExportTask.this))) {
				status = 11007;
			}
		}

		setResultCode(status);
	}
}

@Override
public boolean start() {
	boolean result = false;
	try {
		worker = new MailExportWorker();
		worker.executeOnExecutor(THREAD_POOL, new Void[0]);
		result = true;
	} catch (MailRuntimeException e) {
	}
	return result;
}

@Override
public void onCancel() {
	// Holds the task lock while flagging, cancelling any runner, interrupting the worker and
	// recording 10001.
	synchronized (this) {
		this.cancelRequested = true;
		if (this.currentExport != null) {
			this.currentExport.cancel();
		}
		worker.cancel(true);
		setErrorCode(10001);
	}
}

@Override
public void onStop() {
	cancelRequested = true;
	if (this.currentExport != null) {
		this.currentExport.cancel();
	}
}

@Override
public Bundle saveState() {
	Bundle data = null;
	try {
		data = new Bundle();
		data.putInt(StringDecoder.lastIndexOf(-23, ""), this.getResultCode());
		data.putInt(StringResolver.valueOf("", 5), lastResult);
	} catch (MailRuntimeException e) {
		data = null;
	}
	return data;
}

public static int getProgressCount(MailExportTask mailExportTask) {
	return mailExportTask.progressCount;
}

public static String getExportDir(MailExportTask mailExportTask) {
	return mailExportTask.exportDir;
}

public static ArrayList getMessageIds(MailExportTask mailExportTask) {
	return mailExportTask.messageIds;
}

public static boolean isCompact(MailExportTask mailExportTask) {
	return mailExportTask.compact;
}

public static boolean isCancelRequested(MailExportTask mailExportTask) {
	return mailExportTask.cancelRequested;
}

public static MailExportApi.ExportListener getProgressListener(MailExportTask mailExportTask) {
	return mailExportTask.progressListener;
}

public static int getTotalCount(MailExportTask mailExportTask) {
	return mailExportTask.totalCount;
}

public static int getRetryCount(MailExportTask mailExportTask) {
	return mailExportTask.retryCount;
}

public static VMessageMailExportTask.ExportRunner getCurrentExport(MailExportTask mailExportTask) {
	return mailExportTask.currentExport;
}

public static DcmPrettyLog getLogger() {
	return logger;
}
}
