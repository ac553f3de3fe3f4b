package jp.co.ixvano.carriermail;

import android.media.MediaScannerConnection;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class AttachmentSaveTask extends DownloadTask {
	private class AttachmentSaveWorker extends PartDownloader {
		private final DcmPrettyLog logger3 = (DcmPrettyLog) LogFactory
				.getLogger(StringResolver.valueOf("", 2597));
		private final static boolean debugEnabled = false;
		private int accountId;
		public int progressMax;

		public int getAccountId() {
			return accountId;
		}

		@Override
		public Object doInBackground(Object[] params){
			Integer result = null;
			try {
				result = runInBackground((String[]) params);
			} catch (TaskRuntimeException e) {
			}

			return result;
		}

		public AttachmentSaveWorker(int missionId) {
			totalPercent = 50;
			progressMax = 50 * 2;
			accountId = missionId;
		}

		@Override
		public Integer runInBackground(String... params) {
			try {

				int status = downloadAttachments();
				AttachmentSaveTask.this.setResultCode(status);

			} catch (RuntimeException e) {
				AttachmentSaveTask.this.setResultCode(10002);
			}
			return 0;
		}

		public int downloadAttachments() {

			int status;

			status = downloadParts();

			if (status == 10000) {
				if (indexes.size() == 1) {
					AttachmentSaveTask.this.setBackground(true);
					reportPercent(0, indexes.size(), totalPercent, progressMax);
				}
				MailStore4 ms = AccountManager3.requireInstance()
						.currentSession().getMailStore(getAccountId());

				try {
					ContentStore content = ms.getMailbox().getMessage((messageId));
					try {
						List<String> partIds = content.getPartIds();
						if (partIds == null || partIds.size() == 0) {
							return 10002;
						}

						int attachmentCount = indexes.size();
						int doneCount = 0;
						String partId;
						ContentStore.MessageInfo info;
						String fname;
						String mineType;
						for (String item : indexes) {

							if (partIds.size() <= Integer.parseInt(item)) {
								return 10002;
							}
							if (doneCount + 2 >= attachmentCount) {
								AttachmentSaveTask.this.setBackground(true);
							}
							partId = partIds.get(Integer.parseInt(item));
							info = content.getPartInfo(partId);
							fname = info.getFileName();
							mineType = info.getContentType();
							status = saveAttachment(content, partId, saveDir,
									fname, mineType);
							doneCount++;
							reportPercent(doneCount, attachmentCount, totalPercent,
									progressMax);
							if (isCancelled()) {
								return 10001;
							}
							if (status != 10000) {
								return status;
							}
						}
						return 10000;
					} finally {
						content.close();
					}

				} catch (MailException10 e10) {
					return 10002;
				}

			} else {
				// Unclassified download failures are reported as 11021
				if (status != 11026 && ResultCodes.lookup(status).type == 0) {
					logger3.warn(StringResolver.valueOf("", 1537) + status);
					status = 11021;
				}
				return status;
			}
		}

		public int saveAttachment(ContentStore cs, String partId,
				String saveDir, String fileName, String mineType) {
			if (saveDir == null || fileName == null) {
				logger3.warn(StringDecoder.lastIndexOf(96, "") + saveDir
						+ StringDecoder.lastIndexOf(-24, "") + fileName + "");
				return 10002;
			}
			String baseName = new File(fileName).getName();
			if (baseName.length() == 0 || ".".equals(baseName)
					|| "..".equals(baseName)) {
				return 10002;
			}
			fileName = baseName;

			int status = 10002;
			File dir = new File(saveDir);
			if (!dir.exists() && !dir.mkdirs()) {
				logger3.error(StringResolver.valueOf("", 3025) + saveDir + "");
				status = 10002;

			} else if (!dir.isDirectory()) {
				logger3.error(StringDecoder.lastIndexOf(103, "")
						+ saveDir + StringResolver.valueOf("", 94));
				status = 10002;

			} else if (CarrierMailHelper.isSpecialAddress(saveDir)) {
				status = 11026;

			} else {
				String uniqFilename = UniqueFileNames.uniqueFileName(fileName, dir, "");
				logger3.trace(StringResolver.valueOf("", 27) + fileName
						+ StringResolver.valueOf("", 3) + uniqFilename);
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				InputStream is = null;
				File dst = null;
				int length = 0;
				int read;
				try {
					dst = new File(saveDir, uniqFilename);
					File dstParent = dst.getCanonicalFile().getParentFile();
					if (dstParent == null
							|| !dstParent.equals(dir.getCanonicalFile())) {
						return 10002;
					}

					try {
						if (dst.createNewFile()) {
							fos = new FileOutputStream(dst);
							bos = new BufferedOutputStream(fos, 32768);
							final int BUFFER_SIZE = 32 * 1024; // 32Kbyte
							is = cs.openPart(partId);
							ContentStore.MessageInfo info = cs.getPartInfo(partId);
							length = (int) info.getSize();
							byte[] data = new byte[BUFFER_SIZE];
							int total = 0;
							while (-1 != (read = is.read(data))) {
								bos.write(data, 0, read);
								total += read;
								if (isCancelled()) {
									status = 10001;
									break;
								}
							}

							if (total == length) {
								bos.flush();
								fos.getFD().sync();
								String[] pathList = { saveDir
										+ ""
										+ uniqFilename };
								String[] mimeList = { mineType };
								MediaScannerConnection.scanFile(
										AppContext.getContext(), pathList, mimeList,
										null);

								status = 10000;
							}

						}
					} finally {
						if (is != null) {
							is.close();
						}
						if (bos != null) {
							bos.close();
						}
						if (fos != null) {
							fos.close();
						}
						// Incomplete or cancelled files are removed
						if (dst.exists() && (status != 10000)) {
							if (!dst.delete()) {
								logger3.debug(StringDecoder.lastIndexOf(224, ""));
							}
						}
					}

				} catch (SyncFailedException e) {
					logger3.warn(StringDecoder.lastIndexOf(35, ""), e);
					if (CarrierMailHelper.isMailboxLocked()) {
						status = 11026;
					} else {
						status = 10002;
					}
				} catch (IOException e) {
					logger3.warn(StringResolver.valueOf("", -17),
							e);
					if (CarrierMailHelper.isMailboxLocked()) {
						status = 11026;
					} else {
						status = 10002;
					}
				} catch (MailException10 e) {
					logger3.warn(StringDecoder.lastIndexOf(6, ""), e);
					status = 10002;
				}
			}
			return status;
		}
	}

	public String saveDir;

	private int messageId2;

	public int getMessageId() {
		return messageId2;
	}

	/**
	 * @param indexes Indexes of parts which would be downloaded.
	 * @param mailId Id of the mail message whose parts are saved.
	 * @param saveDir Directory where the attachments are saved.
	 * @param missionId Id handed to the worker to look up the mail store.
	 * @param background Whether the task runs in the background.
	 */
	public AttachmentSaveTask(ArrayList<String> indexes, String mailId,
			String saveDir, int missionId, boolean background) {
		super(indexes, mailId);
		this.saveDir = saveDir;
		this.messageId2 = missionId;
		if (background) {
			setBackground(true);
		}
	}

	@Override
	public boolean start() {
		boolean result = false;
		try {
			downloadTask = new AttachmentSaveWorker(getMessageId());
			downloadTask.executeOnExecutor(THREAD_POOL, new String[] { messageId,
					saveDir });
			result = true;
		} catch (TaskRuntimeException e) {
		}
		return result;
	}

	@Override
	public void onCancel() {
		try {
			downloadTask.cancel(true);
			setErrorCode(10001);
		} catch (TaskRuntimeException e) {
		}
	}

	@Override
	public void onStop() {

	}

	@Override
	public Bundle saveState() {
		Bundle data = null;
		try {
			data = new Bundle();
			data.putInt(StringResolver.valueOf("", 6),
					this.getResultCode());
			data.putInt(StringResolver.valueOf("", 561),
					indexes.size());
		} catch (TaskRuntimeException e) {
			data = null;
		}
		return data;
	}
}
