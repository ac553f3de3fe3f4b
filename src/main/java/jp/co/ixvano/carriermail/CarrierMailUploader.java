/*
 * Imports mail files into the account's mail store one message at a time, reporting progress and
 * honouring cancellation. upload or processFiles allows a single run per instance. transferFiles
 * sums the file sizes, then feeds each file through a ResponseParser reading a
 * CancellableInputStream, calling processStream until the whole file is consumed. processStream
 * parses one message, picks its folder through openByType, applyContentType and resolveFileId,
 * stores the message, body text and attachments through openSession, and reports the outcome to
 * the ImportListener. Shared fields carry the cancel flag, byte totals and per-message error flags
 * between these steps.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.co.ixvano.carriermail.AddressTypes.FolderRole;
import jp.co.ixvano.carriermail.AddressTypes.FolderType;
import jp.co.ixvano.carriermail.MailModel.LineType;
import jp.co.ixvano.carriermail.MailModel.MailBody;
import jp.co.ixvano.carriermail.MailModel.MailLine;
import jp.co.ixvano.carriermail.MailModel.MailMessage;
import jp.co.ixvano.carriermail.MailModel.MailParameter;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * メールファイルを取り込むクラス
 */
public class CarrierMailUploader implements ImportEvents {

	private static DcmPrettyLog LOG;
	private static final boolean DEBUG_ENABLED = false;

	/**
	 * Holds the application context, which lives as long as the process, rather than the context
	 * the caller passed in.
	 */
	private final Context context;
	private final MailStore4 config;
	/**
	 * Set once by tryStart and never cleared, so a second run on the same instance is refused with
	 * BUSY.
	 */
	private boolean started = false;
	/**
	 * Volatile so that a cancel() made on another thread is seen by the read methods and the loop
	 * in transferFiles.
	 */
	private volatile boolean cancelled = false;
	private ImportListener listener;
	/**
	 * Sum of the lengths of every regular file in the batch, computed before any file is read; it
	 * is the denominator passed to onComplete.
	 */
	private long totalBytes;
	/**
	 * Bytes consumed by the parsers of files already finished; onComplete adds the current
	 * parser's count to it.
	 */
	private long totalBytesDone;
	/**
	 * Storage location read from the account's STORAGE_MODE setting, defaulting to PRIMARY;
	 * configureMode checks it before each message.
	 */
	private final AccountStore.AccountState mode;
	/**
	 * Cleared at the start of each processStream call and set by resolveFileId when a folder name
	 * cannot be used as given; it turns a COMPLETED outcome into PARTIAL.
	 */
	private boolean hadError = false;
	/**
	 * Set when a folder name cannot be converted to bytes; resolveFileId then skips truncation and
	 * folder lookup by name. Nothing in this class clears it again.
	 */
	private boolean encodingFailed = false;
	/**
	 * Cleared before each message and set by processStream after a COMPLETED, PARTIAL or
	 * ERROR_CODE outcome; transferFiles reacts to it once per file.
	 */
	private boolean needsRetry = false;

	private static final String EMPTY_TEXT = "";
	private static final String DEFAULT_TEXT = "";
	/**
	 * Upper limit, in encoded bytes, on a folder name taken from a message header; longer names
	 * are cut character by character in resolveFileId.
	 */
	private static final int MAX_BODY_BYTES = 30;

	static {
		try {
			LOG = LogFactory.getLogger(StringLookup.lastIndexOf(75, ""));
		} catch (CarrierQueryException e) {
		}
	}

	//メール処理もキャンセル可能とする
	private final class CancellableInputStream extends FilterInputStream {

	    public CancellableInputStream(InputStream in) {
	        super(in);
	    }

	    /**
	     * Each read first checks the cancel flag and throws CancelledReadException, an
	     * IOException, so a cancel stops parsing or attachment copying at the next read instead of
	     * at the next message.
	     */
	    @Override
	    public int read(byte[] buffer, int offset, int count) throws IOException {
	        int result = 0;
	        try {
	            if (cancelled) {
	                throw new CancelledReadException(StringLookup.lastIndexOf(357, ""));
	            }
	            result = super.read(buffer, offset, count);
	        } catch (final CarrierQueryException ex) {
	        }
	        return result;
	    }

	    @Override
	    public int read() throws IOException {
	        int result = 0;
	        try {
	            if (cancelled) {
	                throw new CancelledReadException(StringTable.valueOf("", 177));
	            }
	            result = super.read();
	        } catch (final CarrierQueryException ex) {
	        }
	        return result;
	    }

	    @Override
	    public int read(byte[] buffer) throws IOException {
	        int result = 0;
	        try {
	            if (cancelled) {
	                throw new CancelledReadException(StringLookup.lastIndexOf(203, ""));
	            }
	            result = super.read(buffer);
	        } catch (final CarrierQueryException ex) {
	        }
	        return result;
	    }

	    /**
	     * Marks a read refused because of cancellation; transferFiles maps it to CANCELLED, and
	     * the attachment loop in processStream rethrows it instead of logging it like other
	     * IOExceptions.
	     */
	    final class CancelledReadException extends IOException {

	        private static final long serialVersionUID = 1;

	        public CancelledReadException(String message) {
	            super(message);
	        }
	    }
	}

	/**
	 * Thrown by processStream when the store's count for the document's id reaches 80001;
	 * transferFiles turns it into ImportState.SIZE_LIMIT.
	 */
	final class SizeLimitException extends Exception {

		private static final long serialVersionUID = 1;

		public SizeLimitException() {
			super();
		}
	}

	/** 件数制限エラー */
	final class CountLimitException extends Exception {

		/**
		 * Thrown by processStream when the store's total message count reaches 80000;
		 * transferFiles turns it into ImportState.FAILED.
		 */
		private static final long serialVersionUID =1 ;

		public CountLimitException() {
			super();
		}
	}

	public CarrierMailUploader(final Context context, final MailStore4 config) {

		this.context = context.getApplicationContext();
		this.config = config;
		// The numeric STORAGE_MODE setting is converted to an AccountState once here, so a change
		// to the setting during a run is not picked up.
		this.mode = AccountStore.AccountState.fromValue(
				this.config.getAccount().getSettings().getInt(AccountHolder.SettingKey.STORAGE_MODE, AccountStore.AccountState.PRIMARY.getValue()));
	}

	@Override
	public ImportState upload(final String[] paths, final ImportListener listener) {
		ImportState state = null;
		try {
			// Passes -1 as the folder role, which sends openByType to its default branch and keeps
			// transferFiles from counting retries.
			state = processFiles(paths, listener, -1);
		} catch (final CarrierQueryException ex) {
		}
		return state;
	}

	public ImportState processFiles(final String[] paths, final ImportListener listener, final int folder_role) {

		ImportState state = null;
		try {
			// tryStart returns the previous value of started, so true means a run has already
			// begun on this instance and BUSY is returned without touching the files.
			if (this.tryStart()) {
				state = ImportState.BUSY;
			} else {
				this.listener = listener;
				state = this.transferFiles(paths, folder_role);
			}
		} catch (final CarrierQueryException ex) {
		}
		return state;
	}

	@Override
	public void cancel() {
		try {
			this.cancelled = true;
		} catch (final CarrierQueryException ex) {
		}
	}

	/**
	 * Synchronized so two threads calling at once cannot both see started as false; only the first
	 * caller gets false back.
	 */
	private final synchronized boolean tryStart() {

		final boolean started = this.started;
		if (!started) {
			this.started = true;
		}
		return started;
	}

	private final ImportState transferFiles(final String[] filenames, final int folderType) {

		ImportState result = ImportState.OK;
		// First pass only totals the sizes of paths that name existing regular files; other paths
		// are skipped here and again in the second pass.
		for (int i = 0; i < filenames.length; i++) {
			final String file_path = filenames[i];
			final File file = new File(file_path);
			if ((file != null) && (file.isFile() == true) && (file.exists() == true)) {
				this.totalBytes += file.length();
			}
		}
		long totalLength;
		ResponseParser parser;
		int resendCount;
		boolean makeTransparent;
		FileInputStream fileInputStream;
		for (int i = 0; i < filenames.length; i++) {
			final String filePath = filenames[i];
			final File file = new File(filePath);
			if ((file != null) && (file.isFile() == true) && (file.exists() == true)) {
				parser = null;
				fileInputStream = null;
				try {
					try {
						if (this.listener != null) {
							this.listener.onFileStarted(filePath);
						}
					} catch (final RuntimeException ex) {
						LOG.warn(StringLookup.lastIndexOf(-89, ""), ex);
					}
					totalLength = file.length();
					fileInputStream = new FileInputStream(file);
					// The parser reads through wrapStream, so every read it makes checks the
					// cancel flag.
					parser = new ResponseParser(this, this.wrapStream(fileInputStream));
					resendCount = 0;
					makeTransparent = false;
					// Each processStream call consumes one message; the loop ends when the
					// parser's byte count reaches the length measured before reading, or on cancel
					// or storage failure.
					while (parser.getBytesRead() < totalLength) {
						this.needsRetry = false;
						if (this.cancelled) {
							result = ImportState.CANCELLED;
							break;
						}
						// Storage availability is checked before every message, not once per file,
						// so a volume that goes away mid-file stops the import with CONFIG_ERROR.
						if (this.configureMode() == false) {
							result = ImportState.CONFIG_ERROR;
							break;
						}
						// resendCount only grows when folderType is above -1, so this guard of 100
						// iterations applies to processFiles calls with a folder role and never to
						// upload. The exception is not one of those caught below, though the
						// finally block still runs.
						if (resendCount >=100) {
							throw new IllegalStateException(StringLookup.lastIndexOf(27, ""));
						}
						this.processStream(parser, folderType);
						// makeTransparent limits the ConnectionMonitor notification to the first
						// message of each file that sets needsRetry.
						if ((makeTransparent == false) && (this.needsRetry == true)) {
							final ConnectionMonitor monitor = new ConnectionMonitor();
							monitor.notifyChange(1);
							makeTransparent = true;
						}
						if (folderType > -1) {
							resendCount++;
						}
					}
				} catch (final CountLimitException e1) {
					LOG.warn(StringTable.valueOf("", 435), e1);
					result = ImportState.FAILED;
				} catch (final CancellableInputStream.CancelledReadException e2) {
					result = ImportState.CANCELLED;
				} catch (final IOException e3) {
					LOG.warn(StringTable.valueOf("", 629), e3);
					result = ImportState.IO_ERROR;
				} catch (final SizeLimitException e4) {
					LOG.warn(StringTable.valueOf("", 6), e4);
					result = ImportState.SIZE_LIMIT;
				} finally {
					// Adds this file's consumed bytes even after a failure, so the running total
					// stays in step with what onComplete reported.
					if (parser != null) {
						this.totalBytesDone += parser.getBytesRead();
					}
					try {
						if (this.listener != null) {
							this.listener.onFileFinished(filePath);
						}
					} catch (final RuntimeException ex2) {
						LOG.warn(StringLookup.lastIndexOf(6, ""), ex2);
					}
					if (fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch (final IOException e6) {
							LOG.warn(StringLookup.lastIndexOf(-38, ""), e6);
						}
					}
				}
				// Any result other than OK, including a cancel or storage failure that only left
				// the inner loop, stops the whole batch after the current file is closed.
				if (result != ImportState.OK) {
					break;
				}
			}
		}
		return result;
	}

	private final void processStream(final ResponseParser resp_parser, final int folderType) throws IOException, SizeLimitException, CountLimitException {

		// Starts as COMPLETED; each catch below overwrites it, and the outer finally uses the
		// final value to decide cancellation, cleanup and notification.
		ImportEvent folderState = ImportEvent.COMPLETED;
		TempFileSource psource = null;
		MailMessage message = null;
		MailDocument document = null;
		String messageId = null;
		// 解析途中で中断した場合は結果を通知しない
		boolean notifyListener = true;
		this.hadError = false;
		try {
			try {
				message = resp_parser.nextMessage();
				if (message == null) throw new ResponseParser.MalformedResponseException(StringTable.valueOf("", 11));
				final MailBody body = message.getBody();
				if (body == null) throw new ResponseParser.MalformedResponseException(StringTable.valueOf("", 5));
				document = this.openByType(message, body, folderType);
				document = this.applyContentType(document, message, body);
				// Both limits are checked before anything is written, so a message over either
				// limit leaves no row behind. The first counts all messages, the second only those
				// matching the document's id.
				if (80000 <= this.openSession().countMessages(null, 0)) throw new CountLimitException();
				if (80001 <= this.openSession().countMessages(document.getId(), 0)) throw new SizeLimitException();
	    		boolean makeBasicText = false;
				// A document with a count of zero is replaced by the asset template; makeBasicText
				// then marks the stored folder entry as TEMPLATE and makes attachments read from
				// the raw message body.
				if (document.getCount() == 0) {
	    			//テンプレート付加
	    			document = this.loadAssetTemplate(this.context, document);
	    			makeBasicText = true;
				}
				// findAll must return exactly three arrays; the first must hold at least two
				// entries, indexes 1 and 0 of which are the text parts used below, and the third
				// holds attachments.
				final MailPart[][] parts = XmlTreeSearcher.findAll(document);
				if (parts.length != 3) throw new MailException2(StringTable.valueOf("", 25));
				final MailPart[] gateParts = parts[0];
				if (gateParts == null) throw new MailException2(StringLookup.lastIndexOf(19, ""));
				if (gateParts.length < 2) throw new MailException2(StringLookup.lastIndexOf(3, ""));
				final MailPart[] attachedParts  = parts[2];
				if (attachedParts == null) throw new MailException2(StringLookup.lastIndexOf(5, ""));
				final MailFolder mailFolder = this.buildMessage(document);
				if (makeBasicText == true) {
					LOG.warn(StringTable.valueOf("", 10));
					mailFolder.setKind(MailFolder.Kind.TEMPLATE);
				}
				mailFolder.setFlags(MailFlag.add(mailFolder.getFlags(), MailFlag.DEFAULT_FLAGS));
				// The recipient limit is checked on the row already inserted; exceeding it gives
				// ERROR_CODE but, unlike other failures, the row is kept by the outer finally.
				final boolean saved = this.openSession().insertMessage(mailFolder, 0, false);
				if (this.isWithinLimits(mailFolder.getRecipients()) == false) {
					folderState = ImportEvent.ERROR_CODE;
				}
				// On an unsaved insert messageId is still null, so the outer finally has nothing
				// to delete and reports PROTOCOL_ERROR.
				if (saved == false) {
					folderState = ImportEvent.PROTOCOL_ERROR;
					return;
				}
				messageId = mailFolder.getId();
				boolean makePlainText = false;
				// A text part without an encoding gets one assigned, and makePlainText forces the
				// stored body to be re-serialized from the document instead of copied from the
				// original stream.
				if ((gateParts[1] != null) && (gateParts[1].getEncoding() == null)) {
					makePlainText = true;
					gateParts[1].setEncoding(StringLookup.lastIndexOf(-35, ""));
				}
				if ((gateParts[0] != null) && (gateParts[0].getEncoding() == null)) {
					gateParts[0].setEncoding(StringTable.valueOf("", 64));
					makePlainText = true;
				}
				String messageText = document.getBodyText();
				// When the document has no body text, gateParts[1] is preferred and extracted as
				// non-HTML; gateParts[0] is used only if [1] is absent and is extracted with
				// isHTMLPart true.
				if (messageText == null) {
					boolean isHTMLPart = false;
					MailPart messagePart = null;
					if (gateParts[1] != null) {
						messagePart = gateParts[1];
					} else if (gateParts[0] != null) {
						isHTMLPart = true;
						messagePart = gateParts[0];
					}
					messageText = BodyExtractor.getBodyTextDefault(messagePart, isHTMLPart);
				}
				if (messageText != null) {
					this.openSession().setBodyText(messageId, messageText);
				}
				final String rfc822FeatureDiff = MessageCleaner.extractInfo(document);
				if (rfc822FeatureDiff != null) {
					this.openSession().updateColumn(messageId, ColumnIds.Column.INFO.toString(), rfc822FeatureDiff);
				}
				InputStream bodyStream = null;
				if (attachedParts.length > 0) {
					final MultipartBody bodyPart = new MultipartBody();
					// With both text parts present they are nested in their own multipart, [1]
					// before [0]; with one, it is added directly.
					if ((gateParts[0] != null) && (gateParts[1] != null)) {
						final MultipartBody wrapperPart = new MultipartBody(StringLookup.lastIndexOf(3, ""), null);
						wrapperPart.addPart((ContentHolder) gateParts[1]);
						wrapperPart.addPart((ContentHolder) gateParts[0]);
						bodyPart.addPart(new MimePart(wrapperPart));
					} else {
						if (gateParts[1] != null) {
							bodyPart.addPart((ContentHolder) gateParts[1]);
						}
						if (gateParts[0] != null) {
							bodyPart.addPart((ContentHolder) gateParts[0]);
						}
					}
					if (parts[1] == null) throw new MailException2(StringTable.valueOf("", 2183));
					for (final MailPart extnPart : parts[1]) {
						if (extnPart == null) continue;
						bodyPart.addPart((ContentHolder) extnPart);
					}
					// Each attachment with a body gets a random UUID id and an attribute row
					// before its data is copied, then its body is cleared and the part added to
					// bodyPart. Parts that are not ContentHolders just lose their body.
					for (final MailPart attachedPart : attachedParts) {
						if (attachedPart == null) continue;
						final Attachment2 detachedAttachment = attachedPart.getBody();
						if (detachedAttachment == null) continue;
						if (attachedPart instanceof ContentHolder == false) {
							attachedPart.setBody((Attachment2)null);
							continue;
						}
						final String attachedId = UUID.randomUUID().toString();
				        final MailAttributes attributes = new MailAttributes();
				        attributes.setSubject(messageId);
				        attributes.setAddress(attachedId);
						attributes.setFileName(attachedPart.getDisposition());
						attributes.setCharset(attachedPart.getContentTypeName());
						final MailStore3 session = this.openSession();
						session.insertAttachment(attributes);
						InputStream theStream = null;
						try {
							if (makeBasicText == true) {
								theStream = body.openStream();
							} else {
								theStream = detachedAttachment.openStream();
							}
							if (theStream != null) {
								try {
									this.openSession().saveAttachment(messageId, attachedId, this.wrapStream(theStream));
								} finally {
									theStream.close();
								}
							}
						} catch (final IOException ex) {
							// Only cancellation aborts the message; any other failure copying one
							// attachment is logged and the loop moves on to the next.
							if (ex instanceof CancellableInputStream.CancelledReadException) throw ex;
							LOG.error(StringTable.valueOf("", 5), ex);
						}
						attachedPart.setBody((Attachment2)null);
						bodyPart.addPart((ContentHolder) attachedPart);
					}
					// With attachments or added encodings the message is written from the document
					// through a temporary file; otherwise the original body stream is stored
					// unchanged.
					psource = new TempFileSource(document);
					bodyStream = psource.getInputStream();
				} else if (makePlainText == true) {
					psource = new TempFileSource(document);
					bodyStream = psource.getInputStream();
				} else {
					bodyStream = body.openStream();
				}
				try {
					this.openSession().saveMessage(messageId, bodyStream, false, null);
				} finally {
					if (bodyStream != null) {
						bodyStream.close();
					}
				}
			} catch (final MailSyntaxException ex3) {
				folderState = ImportEvent.PARSE_ERROR;
			} catch (final MailException2 | MailException10 ex4) {
				folderState = ImportEvent.PROTOCOL_ERROR;
			} catch (final ResponseParser.MalformedResponseException ex2) {
				folderState = ImportEvent.PARSE_ERROR;
			} catch (final ResponseParser.BoundaryNotFoundException ex5) {
				LOG.info(StringLookup.lastIndexOf(645, ""), ex5);
				notifyListener = false;
			} catch (final SizeLimitException ex6) {
				LOG.info(StringTable.valueOf("", 57));
				folderState = ImportEvent.SIZE_LIMIT;
				throw ex6;
			} catch (final CountLimitException ex7) {
				LOG.info(StringLookup.lastIndexOf(1353, ""));
				folderState = ImportEvent.COUNT_LIMIT;
				throw ex7;
			} catch (final IOException ex6) {
				folderState = ImportEvent.CANCELLED;
				throw ex6;
			} finally {
				// Releases the temporary file, the parsed message and the document on every path,
				// including the early return after a failed insert.
				if (psource != null) {
					psource.release();
				}
				if (message != null) {
					message.release();
				}
				if (document != null) {
					try {
						document.close();
					} catch (final MailException2 | MailException10 ex7) {
					}
				}
				if (0 != 0) {
					MessageCleaner.discard((Attachment2) null);
				}
			}
		} finally {
			// A cancel that arrives while a message is being stored downgrades a success or
			// ERROR_CODE to CANCELLED, which then triggers the delete below.
			if (this.cancelled && ((folderState == ImportEvent.COMPLETED) || (folderState == ImportEvent.ERROR_CODE))) {
				folderState = ImportEvent.CANCELLED;
			}
			// Every outcome except COMPLETED and ERROR_CODE removes the stored row, and messageId
			// is cleared so onComplete reports null for a message that was not kept.
			if ((folderState != ImportEvent.COMPLETED) && (folderState != ImportEvent.ERROR_CODE) && (messageId != null)
					&& this.openSession().exists(messageId)) {
				final List<String> messageIds = new ArrayList<String>(1);
				messageIds.add(messageId);
				this.openSession().deleteMessages(messageIds);
				messageId = null;
			}
			if (notifyListener) {
				try {
					if ((folderState == ImportEvent.COMPLETED) || (folderState == ImportEvent.PARTIAL) || (folderState == ImportEvent.ERROR_CODE)) {
						this.needsRetry = true;
					}
					// hadError comes from resolveFileId; a message stored successfully but with a
					// fallback or created folder is reported as PARTIAL.
					if ((this.hadError == true) && (folderState == ImportEvent.COMPLETED)) {
						folderState = ImportEvent.PARTIAL;
					}
					if (this.listener != null) {
						// Progress is the bytes of finished files plus this file's bytes read so
						// far, against the batch total computed in transferFiles.
						this.listener.onComplete(folderState, messageId, this.totalBytesDone+resp_parser.getBytesRead(), this.totalBytes);
					}
				} catch (final RuntimeException ex8) {
					LOG.warn(StringLookup.lastIndexOf(187, ""), ex8);
				}
			}
		}
	}

	/**
	 * Loads a fixed asset into the document, requires its content to be a MultiPart, then replaces
	 * the body of part 1 and sets two of its headers before putting the multipart back.
	 */
	private final MailDocument loadAssetTemplate(final Context context, final MailDocument document) throws IOException, MailException2, MailException10 {

		final InputStream inputStream = context.getAssets().open(StringTable.valueOf("", 65));
		if (inputStream == null) throw new IOException(StringTable.valueOf("", -3));
		try {
			document.load(inputStream);
		} finally {
			inputStream.close();
		}
		final Attachment2 content = document.getContent();
		if (!(content instanceof MultiPart)) throw new IOException(StringTable.valueOf("", 559));
		StringLookup.lastIndexOf(16, "");
		final MultiPart multipart = (MultiPart) content;
		final MailPart textPart = multipart.getPart(1);
		textPart.setBody(new MailContent(StringTable.valueOf("", 171)));
		textPart.setHeader(StringLookup.lastIndexOf(6, ""), StringLookup.lastIndexOf(1421, ""));
		textPart.setHeader(StringTable.valueOf("", 5), StringTable.valueOf("", 60));
		document.setContent(multipart);
		return document;
	}

	/**
	 * Chooses the folder id for the message from folderType. For 272 and 273 the header-based
	 * lookup is used only when the FOLDER_TYPE header equals an upper-cased constant, else a fixed
	 * role folder. 274 always uses the SPECIAL folder. Any other value, including -1 from upload,
	 * resolves from headers.
	 */
	private final MailDocument openByType(final MailMessage message, final MailBody body, final int folderType) throws MailException2, MailException10, IOException {

		MailDocument document = null;
		try {
			String partIdentifier;
			switch (folderType) {
			case 272:
				if ((message.getHeader(LineType.FOLDER_TYPE) != null) && message.getHeader(LineType.FOLDER_TYPE).getValue().equals(StringLookup.lastIndexOf(-15, "").toUpperCase())) {
					partIdentifier = this.resolveFileId(
						message.getHeader(LineType.FOLDER_KEY),
						message.getHeader(LineType.FOLDER_NAME),
						message.getHeader(LineType.FOLDER_TYPE));
				} else {
					partIdentifier = this.config.getFolder(FolderRole.GENERAL).getId();
				}
				break;
			case 273:
				if ((message.getHeader(LineType.FOLDER_TYPE) != null) && message.getHeader(LineType.FOLDER_TYPE).getValue().equals(StringLookup.lastIndexOf(15, "").toUpperCase())) {
					partIdentifier = this.resolveFileId(
						message.getHeader(LineType.FOLDER_KEY),
						message.getHeader(LineType.FOLDER_NAME),
						message.getHeader(LineType.FOLDER_TYPE));
				} else {
					partIdentifier = this.config.getFolder(FolderRole.SPECIAL_ALT).getId();
				}
				break;
			case 274:
				partIdentifier = this.config.getFolder(FolderRole.SPECIAL).getId();
				break;
			default:
				partIdentifier = this.resolveFileId(
					message.getHeader(LineType.FOLDER_KEY),
					message.getHeader(LineType.FOLDER_NAME),
					message.getHeader(LineType.FOLDER_TYPE));
			}
			document = this.openDocument(message, body, this.config.findFolder(partIdentifier));
		} catch (final CarrierQueryException ex) {
		}
		return document;
	}

	/**
	 * The body stream is opened and closed again before the document is built; a throw from
	 * openStream is rethrown as IOException, and a null stream also raises IOException.
	 */
	private final MailDocument openDocument(final MailMessage message, final MailBody body, final Account2 location) throws MailException2, MailException10, IOException {

		MailDocument document = null;
		InputStream inputStream = null;
		try {
			try {
				inputStream = body.openStream();
			} catch (final Throwable ex) {
				throw new IOException(StringLookup.lastIndexOf(4, ""), ex);
			}
			if (inputStream == null) throw new IOException(StringLookup.lastIndexOf(47, "") + inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		document = new MailDocument(message, location);
		document.parse();
		return document;
	}

	/**
	 * Scans one header's values, trimmed and lower-cased; the first matching one of two constants
	 * reopens the message in the GENERAL_SUB or GENERAL_ALT folder. Any exception is logged and
	 * the original document returned, though a reopened document is still used if only closing the
	 * old one failed.
	 */
	private final MailDocument applyContentType(MailDocument document,
			final MailMessage message, final MailBody body) {

		MailDocument newDoc = null;
		try {
			Account2 targetType = null;
			final String[] values = document.getHeaders(StringTable.valueOf("", 74));
			if (values != null) {
				String subtype = null;
				for (final String value : values) {
					if (value == null) continue;
					subtype = value.trim().toLowerCase();
					if (StringLookup.lastIndexOf(17, "").equals(subtype)) {
						targetType = this.config.getFolder(FolderRole.GENERAL_SUB);
						break;
					}
					if (StringTable.valueOf("", 6).equals(subtype)) {
						targetType = this.config.getFolder(FolderRole.GENERAL_ALT);
						break;
					}
				}
			}
			if (targetType != null) {
				newDoc = this.openDocument(message, body, targetType);
			}
			if (newDoc != null) {
				document.close();
			}
		} catch (final Exception e) {
			LOG.error(StringTable.valueOf("", 143), e);
		}
		if (newDoc != null) {
			document = newDoc;
		}
		return document;
	}

	/**
	 * Copies the document's identity, addresses, flags and dates into a MailFolder row for the
	 * account.
	 */
	private final MailFolder buildMessage(final MailDocument document) throws MailException2, MailException10 {

		MailFolder result = null;
		String messageId = document.getId();
		final String subject = document.getSubject();
		final Address[] from = document.getFrom();
		final Address[] to = document.getTo();
		final Address[] cc = document.getCc();
		final Address[] bcc = document.getBcc();
		final String sender = Address.joinEncoded(from);
		final String recipients = MailUtils2.joinAddressFields(to, cc, bcc);
		final boolean unseen = MailFlag.contains(document.getFlags(), MailFlag.UNSEEN);
		final Date dt_created = document.getCreatedDate();
		final Date dt_modified = document.getModifiedDate();
		// The receive time is always now, so it is never null and ends both date fallback chains
		// below.
		final Date dt_received = new Date();
		final MailFlag[] flags = document.getFlags();
		MailFolder.Builder builder = new MailFolder.Builder(this.config.getAccountId(), document.getFolderId(), document.getUid(), 1);
		if (messageId != null) {
			builder = builder.setMessageId(messageId);
		}
		if (subject != null) {
			builder = builder.setSubject(subject);
		}
		if (sender != null) {
			builder = builder.setSender(sender);
		}
		if (recipients != null) {
			builder = builder.setRecipients(recipients);
		}
		builder = builder.setUnseen(unseen);
		// Created date falls back to modified, then to received; the fallbacks are cloned so no
		// two fields share one mutable Date.
		if (dt_created != null) {
			builder = builder.setCreatedDate(dt_created);
		} else if (dt_modified != null) {
			builder = builder.setCreatedDate((Date)dt_modified.clone());
		} else if (dt_received != null) {
			builder = builder.setCreatedDate((Date)dt_received.clone());
		}
		if (dt_modified != null) {
			builder = builder.setModifiedDate(dt_modified);
		} else if (dt_received != null) {
			builder = builder.setModifiedDate((Date)dt_received.clone());
		}
		if (dt_received != null) {
			builder = builder.setReceivedDate(dt_received);
		}
		if (flags != null) {
			builder = builder.setFlags(flags);
		}
		result = builder.build();
		return result;
	}

	/**
	 * Resolves a folder id from the three header lines passed by openByType, which are FOLDER_KEY,
	 * FOLDER_NAME and FOLDER_TYPE in that order. It tries the key lookup, then a folder matching
	 * the decoded name, creating one if allowed, then a role folder from the type.
	 */
	private String resolveFileId(final MailLine mimeName, final MailLine charset, final MailLine mimeType) {

		String mimeNameSetting = null;
		String messageTextSetting = null;
		String mimeTypeSetting = null;

		if (mimeName != null) {
			messageTextSetting = mimeName.getValue();
		}
		if (charset != null) {
			final MailParameter charsetParameter = charset.getParameter(MailParameter.Name.CHARSET);
			if (charsetParameter != null) {
				final String charset_name = charsetParameter.getParameterValue();
				try {
					// The name bytes are decoded with the header's charset parameter when present,
					// otherwise with the platform default; an unknown charset leaves the name
					// null.
					mimeNameSetting = new String(charset.getBytes(), charset_name);
				} catch (final UnsupportedEncodingException e) {
				}
			} else {
				mimeNameSetting = new String(charset.getBytes());
			}
		}
		if (mimeType != null) {
			mimeTypeSetting = mimeType.getValue();
		}
		String resultFoldername = null;
		if ((messageTextSetting != null) && (messageTextSetting.length() > 0)) {
			resultFoldername = this.openSession().findFolderName(messageTextSetting);
		}
		int byteLen = 0;
		if ((mimeNameSetting != null) && (mimeNameSetting.length() > 0)) {
			try {
				byteLen = mimeNameSetting.getBytes(StringTable.valueOf("", 225)).length;
			} catch (final UnsupportedEncodingException e) {
				LOG.warn(StringTable.valueOf("", 6) + mimeNameSetting + e.getMessage());
				this.hadError = true;
				this.encodingFailed = true;
			}
		}
		// Keeps whole characters while their encoded total stays within 30 bytes. For characters
		// of 3 bytes each, 10 characters make 30 and are kept; the 11th would reach 33, so the
		// name is cut to 10.
		if ((byteLen > MAX_BODY_BYTES) && (this.encodingFailed == false)) {
			// 上限バイト数に収まるよう文字単位で切り詰める
			final StringBuffer sb = new StringBuffer();
			int count = 0;
			for (int i = 0; i < mimeNameSetting.length(); i++) {
				final String theChar = mimeNameSetting.substring(i, i+1);
				byte[] theCharBytes;
				try {
					theCharBytes = theChar.getBytes(StringTable.valueOf("", 134));
				} catch (final UnsupportedEncodingException e) {
					LOG.warn(StringLookup.lastIndexOf(-8, "") + theChar + e.getMessage());
					this.hadError = true;
					this.encodingFailed = true;
					break;
				}
				if ((count + theCharBytes.length) > MAX_BODY_BYTES) {
					mimeNameSetting = sb.toString();
					break;
				}
				sb.append(theChar);
				count += theCharBytes.length;
			}
		}
		if (resultFoldername == null && !this.encodingFailed) {
			if ((mimeNameSetting != null) && (mimeNameSetting.length() > 0)) {
				// The name is used only if it survives an encode and decode through StringCodec
				// unchanged; otherwise a warning is logged and hadError set.
				final String possibleNmaeInNative = StringCodec.decode(StringCodec.encode(mimeNameSetting).toString()).toString();
				if (possibleNmaeInNative.equals(mimeNameSetting)) {
					AddressTypes[] nune;
					if (!TextUtils.isEmpty(mimeTypeSetting)) {
						// With a FOLDER_TYPE value only folders of the matching kind are searched;
						// without one, every folder of the account.
						nune = this.config.getFolders(this.toStorageKind(mimeTypeSetting));
					} else {
						nune = this.config.getAllFolders();
					}
					for (final AddressTypes namedMfolder : nune) {
						if (possibleNmaeInNative.equals(namedMfolder.getName()) == true) {
							resultFoldername = namedMfolder.getId();
							break;
						}
					}
					final CommBusyState settings = CommBusyState.getInstance();
					// A new folder is created only when CREATE_FOLDER is enabled and no existing
					// folder matched; if creation is disabled and nothing matched, hadError is set
					// and the fallback below decides.
					if ((settings.getSetting(CommBusyState.MailSettingsKey.CREATE_FOLDER) == CommBusyState.SettingResult.ENABLED) || (resultFoldername != null)) {
						if (resultFoldername == null) {
							final FolderRole storageType = this.toStorageType(mimeTypeSetting);
							final AddressTypes namedAfolder = new AddressTypes.Builder(this.config, storageType).setName(possibleNmaeInNative).build();
							try {
								this.config.addFolder(namedAfolder);
								resultFoldername = namedAfolder.getId();
							} catch (final AddressException e) {
								LOG.warn(StringTable.valueOf("", -2), e);
								this.hadError = true;
							} catch (final ProtocolException2 e) {
								this.hadError = true;
								LOG.warn(StringTable.valueOf("", 5), e);
								resultFoldername = this.config.getFolder(storageType).getId();
							}
						}
					} else {
						this.hadError = true;
					}
				} else {
					LOG.warn(StringLookup.lastIndexOf(130, ""));
					this.hadError = true;
				}
			}
		}
		// Last resort: the FOLDER_TYPE string maps to the GENERAL, SPECIAL or SPECIAL_ALT folder,
		// and anything else, including an empty type, to GENERAL, so a non-null id is returned
		// whenever the config supplies that folder.
		if (resultFoldername == null) {
			Account2 namedFolder = null;
			if ((mimeTypeSetting != null) && (mimeTypeSetting.length() > 0)) {
				if (mimeTypeSetting.equals(StringTable.valueOf("", 329))) {
					namedFolder = this.config.getFolder(FolderRole.GENERAL);
				} else if (mimeTypeSetting.equals(StringLookup.lastIndexOf(-89, ""))) {
					namedFolder = this.config.getFolder(FolderRole.SPECIAL);
				} else if (mimeTypeSetting.equals(StringLookup.lastIndexOf(5, ""))) {
					namedFolder = this.config.getFolder(FolderRole.SPECIAL_ALT);
				}
			}
			if (namedFolder == null) namedFolder = this.config.getFolder(FolderRole.GENERAL);
			resultFoldername = namedFolder.getId();
		}
		return resultFoldername;
	}

	/**
	 * Returns true only if the storage location for the account's mode passes
	 * StorageChecker.check; an unavailable or busy volume, or an unmapped mode, gives false.
	 */
	private final boolean configureMode() {

		boolean result = false;
		StorageChecker.Location kind;
		switch (this.mode) {
			case PRIMARY:
				kind = StorageChecker.Location.PRIMARY;
				break;
			case SECONDARY:
				kind = StorageChecker.Location.SECONDARY;
				break;
			case TERTIARY:
				kind = StorageChecker.Location.TERTIARY;
				break;
			default:
				return result;
		}
		try {
			StorageChecker.check(kind);
			result = true;
		} catch (final StorageChecker.VolumeUnavailableException e) {
		} catch (final StorageChecker.VolumeBusyException e) {
		}
		return result;
	}

	/**
	 * Opens the account's store from the AccountStore singleton on every call; processStream calls
	 * it for each step instead of keeping a session.
	 */
	private final MailStore3 openSession() {

		MailStore3 session = null;
		try {
			session = AccountStore.getInstance().openStore(this.context, this.config.getAccountId(), 1);
		} catch (final CarrierQueryException ex) {
		}
		return session;
	}

	/**
	 * Collapses a type string to a folder kind: GENERAL, GENERAL_SUB and GENERAL_ALT roles give
	 * FolderType.GENERAL, any other role SPECIAL.
	 */
	private final AddressTypes.FolderType toStorageKind(final String mimeType) {

		AddressTypes.FolderType result = null;
		try {
			final AddressTypes.FolderRole theAddressType = this.toStorageType(mimeType);
			if ((theAddressType == FolderRole.GENERAL)
					|| (theAddressType == FolderRole.GENERAL_SUB)
					|| (theAddressType == FolderRole.GENERAL_ALT)) {
				result = FolderType.GENERAL;
			} else {
				result = FolderType.SPECIAL;
			}
		} catch (final CarrierQueryException ex) {
		}
		return result;
	}

	/**
	 * A null, empty or unmatched type maps to GENERAL; only two specific strings give SPECIAL or
	 * SPECIAL_ALT.
	 */
	private final FolderRole toStorageType(final String mimeType) {

		AddressTypes.FolderRole result;
		try {
			result = FolderRole.GENERAL;
			if ((mimeType != null) && (mimeType.length() > 0)) {
				if (mimeType.equals(StringLookup.lastIndexOf(6, ""))) {
					result = FolderRole.GENERAL;
				} else if (mimeType.equals(StringTable.valueOf("", 49))) {
					result = FolderRole.SPECIAL;
				} else if (mimeType.equals(StringTable.valueOf("", 140))) {
					result = FolderRole.SPECIAL_ALT;
				} else {
					result = FolderRole.GENERAL;
				}
			}
		} catch (final CarrierQueryException ex) {
			result = null;
		}
		return result;
	}

	/**
	 * Parses the stored recipient string per field and checks running totals against 100, stopping
	 * at the first field that exceeds it. For 60 To, 30 Cc and 20 Bcc, 90 passes but 110 fails; a
	 * null string also fails.
	 */
	private final boolean isWithinLimits(final String saveResult) {

		boolean result = false;
		if (saveResult != null) {
			final Address[] toList  = MailUtils2.parseAddressPart(saveResult, MailItem.Field.TO);
			if (toList.length <= 100) {
				final Address[] ccList  = MailUtils2.parseAddressPart(saveResult, MailItem.Field.CC);
				if ((toList.length + ccList.length) <= 100) {
					final Address[] bccList  = MailUtils2.parseAddressPart(saveResult, MailItem.Field.BCC);
					if ((toList.length + ccList.length + bccList.length ) <= 100) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Wraps any stream so its reads check the cancel flag; used for the parser input and for
	 * copying each attachment into the store.
	 */
	public final InputStream wrapStream(final InputStream input) {
		InputStream wrapper = null;
		try {
			wrapper = this.new CancellableInputStream(input);
		} catch (final CarrierQueryException ex) {
		}
		return wrapper;
	}

}
