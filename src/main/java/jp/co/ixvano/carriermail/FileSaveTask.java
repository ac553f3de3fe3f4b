/*
 * Writes the output of a ContentWriter to a named file under the application's external path on a
 * background AsyncTask, then reports a numeric result code through notifyResult. start launches
 * the inner WriteFileTask on EXECUTOR, and its background step runs saveFile, which checks the
 * path, the connection state and the directory's file count before writing. onPostExecute and
 * onProgressUpdate hand off to handleResult and handleProgress, which call the inherited
 * notifyResult and notifyProgress on the main thread. stop and cancel only request cancellation,
 * which saveFile checks before and after the write.
 */
package jp.co.ixvano.carriermail;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.SyncFailedException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class FileSaveTask extends BaseTask {

	private static final boolean DEBUG = false;

	private static final String EMPTY_PREFIX = "";

	private static final String EMPTY_SUFFIX = "";

	/**
	 * Upper bound on matching files in the directory: at 200 or more, saveFile refuses to write
	 * and returns 11099, while 199 still allows a write.
	 */
	private static final int MAX_FILE_COUNT = 200;

	private final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.lastIndexOf(-13, ""));

	private String fileName = null;

	private WriteFileTask task = null;

	private ContentWriter content = null;

	public FileSaveTask(ContentWriter contentWriter, String fileName) {
		this.content = contentWriter;
		this.fileName = fileName;
	}

	@Override
	public boolean start() {
		try {
			this.task = new WriteFileTask();
			this.task.executeOnExecutor(EXECUTOR);
			return true;
		} catch (TaskException2 te) {
		}
		
		return false;
	}

	@Override
	public void stop() {
		if (null != task) {
			task.cancel(false);
		}
		notifyResult(10001);
	}

	@Override
	public void cancel() {
		if (null != task) {
			task.cancel(false);
		}
	}

	@Override
	public Bundle saveState() {
		try {
			Bundle outState = new Bundle();
			outState.putInt(StringDecoder.lastIndexOf(595, ""), getStatus());
			
			return outState;
		} catch (TaskException2 te) {
		}

		return null;
	}

	/**
	 * Non-static, so it reads fileName and content and calls the notify methods of the enclosing
	 * task.
	 */
	private class WriteFileTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		public Integer doInBackground(Void... nothing) {
			try {
				return runTask(nothing);
			} catch (TaskException2 te) {
			}

			return null;
		}

		@Override
		public void onPostExecute(Integer result) {
			try {
				handleResult(result);
			} catch (TaskException2 te) {
			}
			
		}

		@Override
		public void onProgressUpdate(Integer... values) {
			try {
				handleProgress(values);
			} catch (TaskException2 te) {
			}
		}
		
		/**
		 * Any RuntimeException from saveFile, including one thrown while the ContentWriter writes,
		 * is logged and turned into 10002.
		 */
		public Integer runTask(Void... nothing) {
			try {
				return this.saveFile();
			} catch (RuntimeException re) {
				log.warn(re);

				return 10002;
			}
		}

		/**
		 * Checks run in this order: path validity (11008), connection state (11026), directory
		 * creation or file count, existing file (11020), cancellation (10001), then the write
		 * itself.
		 */
		private int saveFile() {
			if (!CarrierMailHelper.isValidAddress(
					CarrierMailApplication.getAppInstance().getPathExternal())) {
				return 11008;
			}

			if (ConnectionState.getState(2) == ConnectionState.NetworkStatus.UNAVAILABLE) {
				return 11026;
			}

			int result;
			File dir = new File(CarrierMailApplication.getAppInstance().getPathExternal());
			// A path that exists but is not a directory skips both creation and counting.
			if (dir.isDirectory() || !dir.exists()) {
				if (!dir.exists()) {
					// mkdir creates only the last path segment, so a missing parent makes it fail
					// and return 10002.
					boolean ret = dir.mkdir();
					if (!ret) {
						return 10002;
					}
				} else {
					// count the files already saved in the directory
					final int[] count = new int[1];
					// The filter only counts names with the checked ending and rejects every name,
					// so the returned array is empty and ignored. The one-element array lets the
					// anonymous class update the count.
					dir.list(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String filename) {
							if (filename.toLowerCase().endsWith(StringDecoder.lastIndexOf(-46, ""))) {
								count[0]++;
							}
							return false;
						}
					});
					if (count[0] >= MAX_FILE_COUNT) {
						return 11099;
					}
				}
			}

			File file = new File(dir.getPath(), fileName + StringResolver.valueOf("", 3));
			// An existing file is never overwritten.
			if (file.exists()) {
				result = 11020;
			} else if (isCancelled()) {
				result = 10001;
			} else {
				result = 10000;
				FileOutputStream out = null;
				BufferedOutputStream bufStream = null;
				try {
					out = new FileOutputStream(file);
					bufStream = new BufferedOutputStream(out);

					// A fixed leading string is written before the content, and flush plus sync
					// push the bytes to storage before the streams close.
					bufStream.write(StringResolver.valueOf("", -76).getBytes());
					content.writeTo(bufStream);
					bufStream.flush();
					out.getFD().sync();
				} catch (FileNotFoundException e) {
					log.warn(StringDecoder.lastIndexOf(39, ""), e);

					// Each write failure gives 11007 when the file path fails isValidAddress and
					// 11023 otherwise.
					if (!CarrierMailHelper.isValidAddress(file.getPath())) {
						result = 11007;
					} else {
						result = 11023;
					}
				} catch (SyncFailedException e) {
					log.warn(StringDecoder.lastIndexOf(663, ""), e);

					if (!CarrierMailHelper.isValidAddress(file.getPath())) {
						result = 11007;
					} else {
						result = 11023;
					}
				} catch (IOException e) {
					log.warn(StringResolver.valueOf("", 3), e);

					if (!CarrierMailHelper.isValidAddress(file.getPath())) {
						result = 11007;
					} else {
						result = 11023;
					}
				} catch (MailException10 e) {
					log.warn(StringDecoder.lastIndexOf(2915, ""), e);

					if (!CarrierMailHelper.isValidAddress(file.getPath())) {
						result = 11007;
					} else {
						result = 11023;
					}
				} finally {
					// Each stream is closed in its own try, so a failing close is logged and does
					// not skip the other.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							log.warn(StringResolver.valueOf("", 4), e);
						}
					}
					if (bufStream != null) {
						try {
							bufStream.close();
						} catch (IOException e) {
							log.warn(StringResolver.valueOf("", 1333), e);
						}
					}
				}

				// Checked again after the write, so a cancel during it turns even a completed
				// write into 10001.
				if (isCancelled()) {
					result = 10001;
				}
				// Any result other than 10000 deletes the file, so no partial or cancelled file is
				// left. A failed delete is only logged.
				if (result != 10000) {
					// remove the partially written file
					if (file.exists() && !file.delete()) {
						log.debug(StringResolver.valueOf("", 1395));
					}
				} else {
					try {
						String filePath[] = {file.toString()};
						// Registers the new file with the media scanner. An IllegalStateException
						// from it is logged and leaves the result at 10000.
						MediaScannerConnection.scanFile(AppContext.getContext(), filePath, null, null);
					} catch (IllegalStateException e) {
						log.warn(StringResolver.valueOf("", 154), e);
					}
					// Reports one of one done, which handleProgress forwards as current and total.
					publishProgress(1, 1);
				}
			}

			return result;
		}

		/**
		 * Runs on the main thread after the background step, and the result is null if that step
		 * caught a TaskException2.
		 */
		public void handleResult(Integer result) {
			try {
				super.onPostExecute(result);
				notifyResult(result);
			} catch (TaskException2 te) {
			}
			
		}

		public void handleProgress(Integer... values) {
			try {
				super.onProgressUpdate(values);
				// Expects at least two values, as saveFile publishes them.
				notifyProgress(values[0], values[1]);
			} catch (TaskException2 te) {
			}
		}
	}
}
