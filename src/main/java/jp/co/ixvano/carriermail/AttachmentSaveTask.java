/*
 * Saves mail content to files in one of two modes, chosen by which constructor is used. With a
 * list of part indexes, a background worker downloads the message parts. It then copies each
 * chosen attachment into saveDir under a single-element file name and reports progress and a
 * result code. With an AttachmentSource, a plain thread builds a MIME message from the source body
 * and cached part files and writes it to a new cache file, whose path is kept for cleanup. A
 * non-null source field selects the second mode in start, onCancel, onStop and saveState.
 */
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
		private final DcmPrettyLog logger3 = LogFactory
				.getLogger(StringResolver.valueOf("", 2597));
		private final static boolean debugEnabled = false;
		private int accountId;
		/**
		 * Set to twice totalPercent by the constructor; both values are passed to every
		 * reportPercent call.
		 */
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

		/**
		 * missionId becomes the account id used to look up the mail store.
		 */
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

		/**
		 * Stored parts are read only after downloadParts returns 10000. The method then saves each
		 * requested attachment, returning the first failing status, 10001 on cancel, or 10000 when
		 * all are saved.
		 */
		public int downloadAttachments() {

			int status;

			status = downloadParts();

			if (status == 10000) {
				// A single attachment switches the task to background at once and reports zero
				// progress before saving starts.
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

							// Each index must be below the part count; with 3 parts, index "3"
							// ends the whole run with 10002 and nothing further is saved.
							if (partIds.size() <= Integer.parseInt(item)) {
								return 10002;
							}
							// Switches to background once at most two attachments remain: with 5
							// attachments this first holds when doneCount is 3, before the fourth
							// is saved.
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
							// The cancel check comes before the status check, so a cancel
							// overrides a failed save's status; progress is reported in both
							// cases.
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

		/**
		 * Returns 10000 on success and 10001 on cancel. It returns 11026 for a special save
		 * directory, or for a locked mailbox after an I/O failure, and 10002 otherwise. A file
		 * left with any non-success status is deleted.
		 */
		public int saveAttachment(ContentStore cs, String partId,
				String saveDir, String fileName, String mineType) {
			if (saveDir == null || fileName == null) {
				logger3.warn(StringDecoder.lastIndexOf(96, "") + saveDir
						+ StringDecoder.lastIndexOf(-24, "") + fileName + "");
				return 10002;
			}
			// Keeps only the last path element, so "a/../b.txt" becomes "b.txt"; an empty result,
			// "." or ".." is rejected.
			String baseName = new File(fileName).getName();
			if (baseName.length() == 0 || ".".equals(baseName)
					|| "..".equals(baseName)) {
				return 10002;
			}
			fileName = baseName;

			int status = 10002;
			File dir = new File(saveDir);
			// A missing directory is created with its parents; if creation fails, or the path
			// exists but is not a directory, the result is 10002.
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
					// Resolving both sides canonically confirms the target's parent is saveDir
					// itself; otherwise nothing is written and 10002 is returned.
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
							// The declared part size, narrowed to int, is what the copied byte
							// count must equal for success.
							length = (int) info.getSize();
							byte[] data = new byte[BUFFER_SIZE];
							int total = 0;
							// Copies in 32 KiB chunks, checking for cancel after each write.
							while (-1 != (read = is.read(data))) {
								bos.write(data, 0, read);
								total += read;
								if (isCancelled()) {
									status = 10001;
									break;
								}
							}

							// A byte count that differs from the declared size leaves status at
							// 10002, or 10001 after a cancel, so the finally block deletes the
							// file.
							if (total == length) {
								bos.flush();
								// The data is flushed and synced to the device before the path is
								// handed to the media scanner; a sync failure is caught below as
								// SyncFailedException.
								fos.getFD().sync();
								String[] pathList = { saveDir
										+ File.separator
										+ uniqFilename };
								String[] mimeList = { mineType };
								MediaScannerConnection.scanFile(
										AppContext.getContext(), pathList, mimeList,
										null);

								status = 10000;
							}

						}
					} finally {
						// Closes the input first, then the buffered stream, then the file stream,
						// before the status-based delete.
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

	/**
	 * Target directory for the download mode; also passed to the worker as its second argument.
	 */
	public String saveDir;

	/**
	 * Holds the constructor's missionId, which the worker uses as its account id.
	 */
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
		// A null source selects the part-download mode in each overridden lifecycle method.
		this.source = null;
		this.sourceName = null;
		this.saveDir = saveDir;
		this.messageId2 = missionId;
		if (background) {
			setBackground(true);
		}
	}

	@Override
	public boolean start() {
		if (source != null) {
			return startTask();
		}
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
		if (source != null) {
			stopTask();
			return;
		}
		try {
			downloadTask.cancel(true);
			setErrorCode(10001);
		} catch (TaskRuntimeException e) {
		}
	}

	@Override
	public void onStop() {
		if (source != null) {
			pauseTask();
		}
	}

	@Override
	public Bundle saveState() {
		if (source != null) {
			return saveWriteState();
		}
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

    // ---- 添付ファイルを一時ファイルに書き出す処理 (メール作成画面から) ----

    public interface AttachmentSource {

        public static final String DEFAULT_NAME = "";
        public static final String DEFAULT_PREFIX = "";
        public static final int DEFAULT_LIMIT = 0;

        /**
         * Compared by checkSize against 10485760 bytes before anything is written.
         */
        public int getSize();

        /**
         * Becomes the message subject after normalization; a null path gives an empty subject.
         */
        public String getPath();

        /**
         * Body of the written message; null aborts the write with RESULT_ERROR.
         */
        public Attachment2 getBody();

        /**
         * Cached files appended as extra MIME parts; null or empty leaves the body unchanged.
         */
        public ArrayList<CacheFile> getParts();
    }

    private static final boolean STRICT = false;
    private static final boolean VERBOSE = false;
    private static final String LOG_PREFIX = "";
    private static final String LOG_SUFFIX = "";

    private final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.lastIndexOf(6, ""));
    private final AttachmentSource source;
    private final String sourceName;
    /**
     * Set by checkSize and read by createOneFile, so the size check must run before a temp file is
     * made.
     */
    private FileTypes.StorageType storageLocation = null;
    /**
     * Canonical path of the created file; cleared by deleteSavedFile and stored by saveWriteState.
     */
    private String savedPath = null;
    /**
     * Raised by stopTask or pauseTask and polled by checkCancelled at each step of the write.
     */
    private boolean cancelled = false;

    public AttachmentSaveTask(final String fileName, final AttachmentSource attachment)
    {
        // No indexes or mail id are given, since this constructor serves only the source mode.
        super(null, null);

        this.source = attachment;
        this.sourceName = fileName;
    }

    @Override
    public boolean startTask()
    {
        try {
            startThread();
            return true;
        } catch (Exception e)  {
            log.warn(StringDecoder.lastIndexOf(106, ""), e);
            return false;
        }
    }

    @Override
    public void stopTask()
    {
        try {
            cancelled = true;
        } catch (AttachmentException5 e) {
        }
    }

    @Override
    public void pauseTask()
    {
        try {
            cancelled = true;
        } catch (AttachmentException5 e) {
        }
    }

    private Bundle saveWriteState()
    {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt(TextDecoder.valueOf("", -97), getResultCode());
            bundle.putString(TextDecoder.valueOf("", 4), savedPath);
            bundle.putString(TextDecoder.valueOf("", -16), sourceName);
            return bundle;
        } catch (AttachmentException5 e) {
            return null;
        }
    }

    /**
     * The thread maps a cancel to RESULT_CANCEL and any other Exception to RESULT_ERROR.
     * CancelledException must be caught before Exception because it is a subclass. Every
     * non-success code, and any Error, goes through cleanupSaved.
     */
    private final void startThread()
    {
        try {
            Thread worker = new Thread() {
                @Override
                public void run() {
                    int code;
                    try {
                        try {
                            code = performWrite(AttachmentSaveTask.this);
                        } catch (CancelledException e) {
                            code = RESULT_CANCEL;
                        } catch (Exception e) {
                            getLog(AttachmentSaveTask.this).error(TextDecoder.valueOf("", -124), e);
                            code = RESULT_ERROR;
                        }
                    } catch (Throwable e) {
                        // Errors escape the inner catch; the error result and cleanup are still
                        // applied before rethrowing.
                        setResultCode(RESULT_ERROR);
                        cleanupSaved(AttachmentSaveTask.this, true);
                        throw e;
                    }
                    setResultCode(code);
                    if (code != RESULT_SUCCESS) {
                        cleanupSaved(AttachmentSaveTask.this, true);
                    }
                }
            };
            worker.start();
        } catch (AttachmentException5 e) {
        }
    }

    public static int performWrite(final AttachmentSaveTask task) throws CancelledException {
        return task.write();
    }

    /**
     * Checks the cancel flag between steps, so a stop takes effect at the next checkpoint; a
     * non-10000 size result is returned as is.
     */
    private final int write() throws CancelledException {

        checkCancelled();

        int result = checkSize();

        checkCancelled();

        if (result != 10000) {
            return result;
        }

        ContentWriter message = buildAttachment();

        checkCancelled();

        if (message == null) {
            return RESULT_ERROR;
        }

        File dest = createTempFile(2);

        checkCancelled();

        if (dest == null) {
            log.warn(StringDecoder.lastIndexOf(-20, ""));
            return RESULT_ERROR;
        }

        return writeToFile(dest, message);
    }

    private final int checkSize()
    {
        // Stays 0 if the size lookup throws AttachmentException5, and write then returns that 0.
        int result = 0;
        try {
            // 10 MiB limit
            if (source.getSize() > 10485760) {
                // Sizes above the limit, such as 10485761 bytes, end here; exactly 10485760
                // passes.
                result = RESULT_LOCAL_SPACE_LIMIT_OVER;
            }else {
                storageLocation = FileTypes.StorageType.CACHE;
                result = 10000;
            }
        } catch (AttachmentException5 e) {
        }
        return result;
    }

    /**
     * Returns null on any failure, which write reports as RESULT_ERROR; one part that fails to
     * convert discards the whole message.
     */
    private final ContentWriter buildAttachment() throws CancelledException {
        try {
            final Attachment2 body = source.getBody();
            if (body == null) {
                return null;
            }

            checkCancelled();

            final String path = getEncodedName();

            if (path == null) {
                return null;
            }

            final ArrayList<CacheFile> parts = source.getParts();

            final ContentWriter message = new ContentWriter();
            message.setBody(body);
            message.setSubject(path);

            if ((parts == null) || (parts.size() <= 0)) {
                return message;
            }

            final MultipartBody root;

            // A non-multipart body is wrapped as the first part of a new multipart root, so the
            // attachments follow it.
            if (body instanceof MultipartBody) {
                root = (MultipartBody) body;
            }else {
                root = new MultipartBody();
                root.addPart(new MimePart(body));
                message.setBody(root);
            }

            for (final CacheFile copy : parts) {
                final ContentHolder attachment = convertPart(copy);
                if (attachment == null) {
                    return null;
                }
                root.addPart(attachment);
            }

            return message;
        } catch (MailException10 e) {
            log.warn(StringDecoder.lastIndexOf(8, "") + e, e);
            return null;
        }
    }

    /**
     * Builds a part only from an existing regular file at the cached path; the source URL is
     * passed to set the part's MIME type.
     */
    private final ContentHolder convertPart(final CacheFile inbound) {
        final String sourceUrl = inbound.getSourceUrl();
        final String mimeType = inbound.getContentType();
        final String filepath = inbound.getFilePath();

        if (filepath == null) {
            log.warn(TextDecoder.valueOf("", -17));
            return null;
        }

        final File source = new File(filepath);
        if (! (source.exists() && source.isFile())) {
            log.warn(StringDecoder.lastIndexOf(2, ""));
            return null;
        }

        final FileContent content = new FileContent(source, mimeType, TextDecoder.valueOf("", 58));
        try {

            final MimePart part = new MimePart(content);
            part.setDescription(StringDecoder.lastIndexOf(104, ""));
            MailHeaders.setMimeType(part, sourceUrl);
            return part;
        }catch (MailException10 e) {
            log.warn(StringDecoder.lastIndexOf(6, "") + e, e);
            return null;
        }
    }

    private final void ignoreOutput(final String message, final ContentWriter body) {
    }

    /**
     * Returns the normalized path, "" when the path is null, and null only when
     * AttachmentException5 is thrown.
     */
    private final String getEncodedName()
    {
        String encoded = null;
        try {
            final String path = source.getPath();
            encoded = (path != null) ? (TextNormalizer.normalize(path).toString()) : "";
        } catch (AttachmentException5 e) {
        }
        return encoded;
    }

    /**
     * Tries up to retries times and checks for cancel after every attempt; write passes 2.
     */
    private final File createTempFile(final int retries) throws CancelledException {
        for (int loop = 0; loop < retries; loop++) {
            File file = createOneFile();
            checkCancelled();
            if (file != null) {
                return file;
            }
        }

        return null;
    }

    /**
     * Returns null when no name or directory is available or the file already exists, letting
     * createTempFile try again.
     */
    private final File createOneFile()
    {
        final String filename = FileTypes.createFileName();

        if (filename == null) {
            log.warn(TextDecoder.valueOf("", 33));
            return null;
        }

        final String parentPath = FileTypes.resolveDirectory(storageLocation);

        if (parentPath == null) {
            log.warn(TextDecoder.valueOf("", 1083));
            return null;
        }

        final File dest = new File(parentPath, filename);
        try {

            if (dest.createNewFile()) {
                final String path = dest.getCanonicalPath();
                // The canonical path is registered with AttachmentHelper and kept in savedPath, so
                // a failed run can undo it through deleteSavedFile.
                AttachmentHelper.putState(path, 1);
                savedPath = path;
                return dest;
            }

            return null;
        } catch (IOException e) {
            log.warn(StringDecoder.lastIndexOf(86, "") + dest + TextDecoder.valueOf("", 1537) + e, e);
            return null;
        }
    }

    /**
     * Acts only for errors and only once, since savedPath is cleared after applyState.
     */
    private final void deleteSavedFile(final boolean error)
    {
        if ((savedPath != null) && error) {
            AttachmentHelper.applyState(savedPath);
            savedPath = null;
        }
    }

    /**
     * Turns the cancel flag into CancelledException, so the callers unwind from the current step.
     */
    private final void checkCancelled() throws CancelledException
    {
        try {
            if (cancelled) {
                throw new CancelledException();
            }
        } catch (AttachmentException5 e) {
        }
    }

    private final class CancelledException extends Exception {
    }

    /**
     * Static entry used by the worker thread; any AttachmentException5 from the cleanup is
     * ignored.
     */
    public static void cleanupSaved(final AttachmentSaveTask task, final boolean delete)
    {
        try {
            task.deleteSavedFile(delete);
        } catch (AttachmentException5 e) {
        }
    }

    /**
     * Success is set only after the message is written, flushed and synced. A cancel after writing
     * propagates as CancelledException once both streams are closed. Each listed failure is logged
     * and leaves RESULT_ERROR.
     */
    private final int writeToFile(final File file, final ContentWriter message) throws CancelledException
    {
        int result = RESULT_ERROR;

        try {
            final FileOutputStream fimpl = new FileOutputStream(file);

            try {
                final BufferedOutputStream buffer = new BufferedOutputStream(fimpl, 32768);
                try {
                    message.writeTo(buffer);
                    checkCancelled();
                    buffer.flush();
                    fimpl.getFD().sync();
                    result = RESULT_SUCCESS;
                }finally {
                    // A close failure is logged and does not change a result already set.
                    try {
                        buffer.close();
                    } catch (IOException e) {
                        log.warn(StringDecoder.lastIndexOf(4, ""), e);
                    }
                }
            }finally {
                try {
                    fimpl.close();
                } catch (IOException e) {
                    log.warn(TextDecoder.valueOf("", 39), e);
                }
            }
        }catch (SyncFailedException e) {
            log.warn(StringDecoder.lastIndexOf(54, ""), e);
        } catch (IOException e) {
            log.warn(StringDecoder.lastIndexOf(152, ""), e);
        } catch (MailException10 e) {
            log.warn(StringDecoder.lastIndexOf(-59, ""), e);
        } catch (NullPointerException e) {
            log.warn(StringDecoder.lastIndexOf(3, ""), e);
        }

        return result;
    }

    public static DcmPrettyLog getLog(final AttachmentSaveTask task)
    {
        return task.log;
    }

    private final static int RESULT_LOCAL_SPACE_LIMIT_OVER = 11042;
    private final static int RESULT_CANCEL = 10001;
    private final static int RESULT_ERROR = 10002;
    private final static int RESULT_SUCCESS = 10000;
}
