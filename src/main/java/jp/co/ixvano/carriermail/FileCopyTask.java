/*
 * Copies one file to another path on a background thread and records a result code on the task.
 * startTask launches a CopyAsyncTask on the shared BaseTask executor. copyFile first checks the
 * destination with CarrierMailHelper.isSpecialAddress. Otherwise it sends the whole source into
 * the destination through file channels, forces the data to storage and closes both channels. A
 * successful copy reports progress of 1 of 1 before the code is set. stopTask cancels with
 * interruption and reports a cancel code, and saveState keeps the result code in a Bundle.
 */
package jp.co.ixvano.carriermail;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class FileCopyTask extends BaseTask {
	private static final int RESULT_SUCCESS = 10000;
	private static final int RESULT_CANCEL = 10001;
	private static final int RESULT_FAILED = 10002;
	private static final int RESULT_SDCARD_CTRL = 11026;

	private String  sourcePath = null;
	private String  destPath   = null;
	private static final DcmPrettyLog log;
    public CopyAsyncTask copyTask;

	static {
		DcmPrettyLog msg = null;
		try {
			msg = LogFactory.getLogger(TextDecoder.valueOf("", -45));
		}catch (CopyException e) {
		}
		log = msg;
	}

	public FileCopyTask(String orgPath, String copyPath) {
		sourcePath = orgPath;
		destPath = copyPath;
	}

	public class CopyAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		public Void doInBackground(Void... params) {
			try {
				return copyFile(params);
			} catch (CopyException e) {
				return null;
			}
		}

		public Void copyFile(Void... params) {
			FileChannel org = null;
			FileChannel copy = null;
			int result = RESULT_SUCCESS;
			// A destination accepted by isSpecialAddress is never opened, so the task ends with
			// RESULT_SDCARD_CTRL and no progress report.
			if (CarrierMailHelper.isSpecialAddress(getDestPath(FileCopyTask.this)) ) {
				result = RESULT_SDCARD_CTRL;
			} else {
				try {
					org = new FileInputStream(getSourcePath(FileCopyTask.this)).getChannel();
					copy = new FileOutputStream(getDestPath(FileCopyTask.this)).getChannel();

					// A single transferTo call copies from position 0 for the source size read at
					// this moment.
					org.transferTo(0, org.size(), copy);

					// force(true) writes both file content and metadata to the device before the
					// channel is closed.
					copy.force(true);
				} catch (IOException e) {
					result = RESULT_FAILED;
					getLog().warn(TextDecoder.valueOf("", -99)+e);
				} finally {
					// Each channel is closed in its own try, so a failed close of the source still
					// lets the destination close. Close failures are only logged and leave the
					// result unchanged.
					if (org != null) {
						try {
							org.close();
						} catch (IOException e) {
							getLog().warn(TextDecoder.valueOf("", -17)+e);
						}
					}
					if (copy != null) {
						try {
							copy.close();
						} catch (IOException e) {
							getLog().warn(StringDecoder.lastIndexOf(5, "")+e);
						}
					}
				}
			}

			if (RESULT_SUCCESS == result) {
				FileCopyTask.this.onProgress(1, 1);
			}
			// The code is stored here on the background thread, because CopyAsyncTask does not
			// override onPostExecute.
			FileCopyTask.this.setResultCode(result);
			return null;
		}
	}

	@Override
	public Bundle saveState() {
		try {
			Bundle savedState = new Bundle();
			savedState.putInt(TextDecoder.valueOf("", 4), getResultCode());
			return savedState;
		} catch (CopyException e) {
			return null;
		}
	}

	@Override
	public boolean startTask() {
		try {
			copyTask = new CopyAsyncTask();
			copyTask.executeOnExecutor(BaseTask.EXECUTOR, new Void[] {});
			return true;
		} catch (CopyException e) {
		}
		return false;
	}

	@Override
	public void stopTask() {
		// cancel(true) may interrupt the copying thread. The cancel code is reported at once, not
		// after the copy actually stops.
		try {
			// 中止要求
			copyTask.cancel(true);
			reportResult(RESULT_CANCEL);
		} catch (CopyException e) {
		}
	}

	@Override
	public void pauseTask() {
	}

	/**
	 * These static accessors let the inner CopyAsyncTask read the outer task's fields through an
	 * explicit instance.
	 */
	public static String getDestPath(FileCopyTask AttachmentCopyTask) {
		return AttachmentCopyTask.destPath;
	}

	public static String getSourcePath(FileCopyTask AttachmentCopyTask) {
		return AttachmentCopyTask.sourcePath;
	}

	public static DcmPrettyLog getLog() {
		return log;
	}
}
