/*
 * Loads a native library, built from split assets, once per process and exposes static entry
 * points around it. requestAuthInfo validates its arguments, enqueues a CommInfo and starts or
 * wakes the single CommExecutor thread, which reports progress and results through the request's
 * listener. getAuthInfo reads synchronously, clearAuthInfo calls Dk.delete, and
 * cancelRequestAuthInfo drops pending and in-flight work. GLOBAL_LOCK_OBJECT guards library
 * loading, worker creation and the wait/notify hand-off. METHOD_LOCK_OBJECT serializes every Dk
 * call, and clearRunning makes the other entry points report busy while a clear is in progress.
 */
package jp.co.ixvano.authmodule;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AuthManager {
	static final String TAG = new String("NAT");

	/**
	 * Upper bound for useRange in requestAuthInfo, the default for the shorter overload, and the
	 * value getAuthInfo always passes to Dk.read.
	 */
	private static final int MAX_USE_RANGE = 100;

	/**
	 * Markers passed to DcmLog.enter and exit, one per public entry point.
	 */
	private static final String CLEAR_MESSAGE = "0001";
	private static final String GET_MESSAGE = "0010";
	private static final String CANCEL_MESSAGE = "0100";
	private static final String REQUEST_MESSAGE = "1000";

	/**
	 * Codes that can come back in the error_code bundle entry but are not AuthManagerException
	 * codes: getAuthInfo returns null for both, and the worker goes on to Dk.comm if the listener
	 * agrees.
	 */
	private static final int AUTH_INTERNAL_ERRORCODE_EXPIRED = 100;
	private static final int AUTH_INTERNAL_FILE_NOT_FOUND = 101;
	/**
	 * Count of asset pieces, named dk.aa, dk.ab and dk.ac, that are concatenated into the library.
	 */
	private static final int SO_LIBRARY_DIVIDE_NUM = 3;
	private static final String SO_LIBRARY_DIR = new String("libdk");
	private static final String OLD_SO_LIBRARY_DIR = new String("lib_auth");
	private static final String SO_LIBRARY_NAME = new String("libdk.so");
	private static final String SO_LIBRARY_SRC_NAME = new String("dk");
	private static final String OLD_SO_LIBRARY_NAME = new String("libAuthNative.so");
	/**
	 * With the name, version and environment, the installed file becomes libdk.so.1.0.11_3 inside
	 * the libdk directory.
	 */
	private static final String SO_LIBRARY_VERSION = new String("1.0.11");
	private static final String SO_LIBRARY_ENVIRONMENT = new String("3");
	/**
	 * Asset that is copied beside the library and recopied when its size no longer matches the
	 * asset.
	 */
	private static final String CERT_FILE_NAME = new String("f16bf32f9ceabba77cc2ba7de8df8a29");

	private static final String BUNDLE_KEY_ERRORCODE = new String("error_code");
	private static final String BUNDLE_KEY_ERRORMESSAGE = new String("error_message");
	private static final String BUNDLE_KEY_USERNAME = new String("username");
	private static final String BUNDLE_KEY_PASSWORD = new String("password");
	private static final String BUNDLE_KEY_VALIDTERM = new String("valid_term");

	/**
	 * Passed to each Dk.comm call; it stays null unless the deprecated setter is used.
	 */
	private static String serverUrl = null;
	/**
	 * Pending requests: filled by requestAuthInfo, drained by the worker and emptied by
	 * cancelExec.
	 */
	private static Queue<CommInfo> commQueue = new ConcurrentLinkedQueue<CommInfo>();
	/**
	 * Current worker; replaced under GLOBAL_LOCK_OBJECT whenever it is null or has terminated.
	 */
	private static CommExecutor commExecutor = null;

	private static final byte[] GLOBAL_LOCK_OBJECT = new byte[0];
	/**
	 * Held around each Dk call, so a read, comm or delete never overlaps another.
	 */
	private static final byte[] METHOD_LOCK_OBJECT = new byte[0];

	/**
	 * Volatile, so callers can skip the lock once loaded; it is set only after System.load
	 * succeeds.
	 */
	private static volatile boolean libraryLoaded = false;

	private static volatile boolean clearRunning = false;

	/**
	 * Throwing here blocks instantiation even through reflection.
	 */
	private AuthManager() {
		throw new IllegalArgumentException();
	}

	/**
	 * Reuses the installed library only if it exists, no .lock file remains, and its length equals
	 * the summed asset sizes; otherwise it deletes old files and rebuilds it from the assets.
	 * Callers hold GLOBAL_LOCK_OBJECT, and the early return makes repeated calls cheap.
	 */
	private static void loadLibrary(Context mContext) throws IOException {
		if (libraryLoaded) {
			return;
		}

		boolean useOldLibrary = false;
		// The parent of getFilesDir() is the app's data directory, so both library directories sit
		// beside files.
		File dkLibDir = new File(mContext.getFilesDir().getParent(), SO_LIBRARY_DIR);
		File libDir = new File(mContext.getFilesDir().getParent(), OLD_SO_LIBRARY_DIR);
		final File dkLibFile = new File(dkLibDir, SO_LIBRARY_NAME + "." + SO_LIBRARY_VERSION
				+ "_" + SO_LIBRARY_ENVIRONMENT);
		// コピー中に残る .lock があれば再コピーする
		final File dkLockFile = new File(dkLibDir, ".lock");
		final File pemFile = new File(dkLibDir, CERT_FILE_NAME);

		if (!dkLibFile.exists()) {
			useOldLibrary = true;
		}

		// A leftover lock means an earlier copy or load did not finish, so the file is rebuilt.
		if (!useOldLibrary) {
			if (dkLockFile.exists()) {
				useOldLibrary = true;
			}
		}

		if (!useOldLibrary) {
			try {
				// assetFileSize returns 0 when an asset cannot be opened, which makes the sum fall
				// short and forces a rebuild. For example, pieces of 1000, 1000 and 500 bytes need
				// a 2500-byte installed file.
				int libLength = 0;

				// アセット内で分割されたライブラリ (dk.aa, dk.ab, ...) の合計サイズ
				byte[] index = new byte[] { 'a', 'a' };

				for (int i = 0; i < SO_LIBRARY_DIVIDE_NUM; i++) {
					libLength += assetFileSize(mContext, SO_LIBRARY_SRC_NAME + "." +
							(new String(index)));
					index[1]++;
				}

				if (dkLibFile.length() != libLength) {
					useOldLibrary = true;
				}

			} catch (final Throwable t1) {
				// Any failure while measuring falls back to rebuilding instead of loading an
				// unverified file.
				useOldLibrary = true;
			}
		}

		AssetManager mAsset = mContext.getResources().getAssets();
		InputStream pemSrcFile = null;

		// A size mismatch deletes the copy so the block below writes a fresh one; a failed check
		// is only logged.
		if (pemFile.exists()) {
			try {
				final long pemFileSize = assetFileSize(mContext, CERT_FILE_NAME);

				if (pemFile.length() != pemFileSize) {
					pemFile.delete();
					DcmLog.info(TAG, "cert file delete.");
				}
			} catch (final Throwable t1) {
				DcmLog.info(TAG, "cert file delete error.");
			}
		}

		if (!pemFile.exists()) {
			try {
				pemSrcFile = mAsset.open(CERT_FILE_NAME);

				if (pemSrcFile == null) {
					throw new IOException("File Open Failed");
				}

				if (!dkLibDir.exists()) {
					dkLibDir.mkdirs();
				}

				// append is false, so any partial file is overwritten.
				fileCopy(pemSrcFile, pemFile, false);

				DcmLog.info(TAG, "cert file copy.");
			} catch (final FileNotFoundException e) {
				DcmLog.info(TAG, "cert file not found.");
				throw e;
			} catch (final Throwable t) {
				DcmLog.error(TAG, "cert file copy failed", t);
				throw new RuntimeException(t);
			} finally {
				if (pemSrcFile != null) {
					try {
						pemSrcFile.close();
					} catch (final IOException e) {
						// DO NOTHING
					}
				}
			}
		} else {
			DcmLog.info(TAG, "cert file exists.");
		}

		if (!useOldLibrary) {
			DcmLog.info(TAG, "use exist library file");
			try {
				System.load(dkLibFile.getAbsolutePath());
				libraryLoaded = true;
			} catch (final RuntimeException e) {
				// Leaving a lock makes the next call rebuild instead of retrying the same file.
				dkLockFile.createNewFile();
				throw e;
			} catch (final LinkageError e) {
				dkLockFile.createNewFile();
				throw e;
			}
		} else {
			InputStream soSrcFile = null;

			try {
				if (!dkLibDir.exists()) {
					dkLibDir.mkdirs();
				}

				// Files from the old directory and name are removed; failures here are logged and
				// ignored.
				try {
					final File[] oldLibFiles = libDir.listFiles();

					if (oldLibFiles != null) {
						for (final File file : oldLibFiles) {
							if (file != null && file.isFile() &&
									file.getName().startsWith(OLD_SO_LIBRARY_NAME)) {
								file.delete();
							}
						}
					}
				} catch (final Throwable t1) {
					DcmLog.info(TAG, "OLD Lib File delete error.");
				}

				// Deletes every file starting with libdk.so, including other version suffixes, so
				// the appends below start from an empty file.
				try {
					final File[] dkLibFiles = dkLibDir.listFiles();

					if (dkLibFiles != null) {
						for (final File file : dkLibFiles) {
							if (file != null && file.exists() && file.isFile() &&
									file.getName().startsWith(SO_LIBRARY_NAME)) {
								file.delete();
							}
						}
					}
				} catch (final Throwable t1) {
					DcmLog.info(TAG, "File delete error.");
				}

				// 分割されたアセットを連結してライブラリを生成する
				byte[] index = new byte[] { 'a', 'a' };

				for (int i = 0; i < SO_LIBRARY_DIVIDE_NUM; i++) {
					final String srcFile = SO_LIBRARY_SRC_NAME + "." + (new String(index));
					DcmLog.info(TAG, srcFile);
					soSrcFile = mAsset.open(srcFile);

					if (soSrcFile == null) {
						throw new IOException("File Open Failed");
					}

					// The lock exists for the whole copy and is removed only after a successful
					// load, so an interrupted copy is rebuilt next time.
					if (!dkLockFile.exists()) {
						dkLockFile.createNewFile();
					}

					// Appending the pieces in order aa, ab, ac rebuilds the library.
					fileCopy(soSrcFile, dkLibFile, true);
					soSrcFile.close();
					// Nulling the stream keeps the finally block from closing it twice.
					soSrcFile = null;

					index[1]++;
				}

				System.load(dkLibFile.getAbsolutePath());
				libraryLoaded = true;

				if (dkLockFile.exists()) {
					dkLockFile.delete();
				}
			} catch (final IOException e) {
				DcmLog.error(TAG, "file copy failed", e);
				throw e;
			} finally {
				if (soSrcFile != null) {
					try {
						soSrcFile.close();
					} catch (final Throwable t1) {
						// DO NOTHING
					}
				}
			}
		}
	}

	/**
	 * Counts an asset's bytes by reading it to the end. It returns -1 for an empty name, 0 if
	 * opening fails, and the partial count if a read fails midway.
	 */
	private static int assetFileSize(Context mContext, String assetName) {
		int ret = -1;

		if (!TextUtils.isEmpty(assetName)) {
			final AssetManager mAsset = mContext.getAssets();
			InputStream is = null;
			try {
				ret = 0;
				is = mAsset.open(assetName);
				// 32 * 1024 + 1024 gives a 33792-byte buffer; fileCopy uses the same size.
				final byte buffer[] = new byte[32 * 1024 + 1024];
				int len;
				while ((len = is.read(buffer, 0, buffer.length)) != -1) {
					ret += len;
				}
			} catch (final IOException e) {
				// DO NOTHING
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (final IOException e) {
						// DO NOTHING
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Copies until end of stream, either overwriting or appending. The input stream is left open
	 * for the caller to close.
	 */
	private static void fileCopy(InputStream inputStream, File outputFile, boolean append)
			throws IOException {
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(outputFile, append);
			final byte[] buf = new byte[32 * 1024 + 1024];
			int len;
			while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
				outputStream.write(buf, 0, len);
			}

			outputStream.flush();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (final IOException e) {
					// DO NOTHING
				}
			}
		}
	}

	@Deprecated
	public static final void setAuthServerUrl(String authServerUrl) {
		serverUrl = authServerUrl;
	}

	/**
	 * Uses MAX_USE_RANGE (100) as useRange.
	 */
	public static final int requestAuthInfo(Context context, String serviceId,
			String serviceVersion, String wifiPassword, AuthManagerListener listener) {
		return requestAuthInfo(context, serviceId, serviceVersion, wifiPassword, MAX_USE_RANGE, listener);
	}

	/**
	 * Returns a start code at once; the result arrives later through the listener on the worker
	 * thread. Checks run in order: missing context or listener, a running clear, empty service
	 * fields, useRange outside 0 to 100, and then library loading.
	 */
	public static final int requestAuthInfo(Context context, String serviceId,
			String serviceVersion, String wifiPassword, int useRange, AuthManagerListener listener) {
		DcmLog.enter(TAG, REQUEST_MESSAGE);
		try {
			if (context == null || listener == null) {
				return AuthManagerException.AUTH_REQ_START_BAD_PARAM;
			}

			if (clearRunning) {
				return AuthManagerException.AUTH_REQ_START_BUSY;
			}

			if (TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(serviceVersion)) {
				return AuthManagerException.AUTH_REQ_START_BAD_PARAM;
			}

			if (useRange < 0 || useRange > MAX_USE_RANGE) {
				return AuthManagerException.AUTH_REQ_START_BAD_PARAM;
			}

			// A null wifiPassword is allowed, but an empty string is rejected.
			if (wifiPassword != null && TextUtils.isEmpty(wifiPassword)) {
				return AuthManagerException.AUTH_REQ_START_BAD_PARAM;
			}

			// The flag is checked without the lock, and loadLibrary checks it again inside the
			// lock.
			if (libraryLoaded == false) {
				synchronized (GLOBAL_LOCK_OBJECT) {
					try {
						loadLibrary(context);
					} catch (final Throwable t) {
						DcmLog.error(TAG, "Load Library Failed");
						return AuthManagerException.AUTH_REQ_START_BAD_PLATFORM;
					}
				}
			}

			final CommInfo commInfo = new CommInfo();
			commInfo.context = context;
			commInfo.serviceId = serviceId;
			commInfo.serviceVersion = serviceVersion;
			commInfo.wifiPassword = wifiPassword;
			commInfo.useRange = useRange;
			commInfo.listener = listener;

			// Enqueuing first means a woken or still-running worker finds this request when it
			// polls.
			commQueue.add(commInfo);

			synchronized (GLOBAL_LOCK_OBJECT) {
				if (commExecutor == null || !commExecutor.isAlive()) {
					commExecutor = new CommExecutor();
					commExecutor.start();
				}

				// A running worker polls again before it waits, so only an idle one needs notify.
				if (!commExecutor.isRunning()) {
					GLOBAL_LOCK_OBJECT.notify();
				}
			}
			return AuthManagerException.AUTH_REQ_START_OK;
		} finally {
			DcmLog.exit(TAG, REQUEST_MESSAGE);
		}
	}

	/**
	 * Always returns AUTH_REQ_START_OK. While the worker runs, it empties the queue and nulls the
	 * active listener, so the worker's later listener checks drop the in-flight request.
	 */
	public static final int cancelRequestAuthInfo() {
		DcmLog.enter(TAG, CANCEL_MESSAGE);
		try {
			if (commExecutor != null) {
				if (!commExecutor.isRunning()) {
					return AuthManagerException.AUTH_REQ_START_OK;
				}

				commExecutor.cancelExec();
				return AuthManagerException.AUTH_REQ_START_OK;
			}

			return AuthManagerException.AUTH_REQ_START_OK;
		} finally {
			DcmLog.exit(TAG, CANCEL_MESSAGE);
		}
	}

	/**
	 * Reads synchronously with MAX_USE_RANGE and returns an AuthInfo on success or null for the
	 * two internal codes. Other outcomes are thrown, including busy while a clear or a queued
	 * request is running.
	 */
	public static final AuthInfo getAuthInfo(Context context, String wifiPassword)
			throws AuthManagerException {
		DcmLog.enter(TAG, GET_MESSAGE);
		try {
			if (context == null) {
				throw new AuthManagerException(
						AuthManagerException.AUTH_REQ_START_BAD_PARAM, null);
			}

			if (clearRunning) {
				throw new AuthManagerException(
						AuthManagerException.AUTH_REQ_START_BUSY, null);
			}

			if (commExecutor != null && commExecutor.isRunning()) {
				throw new AuthManagerException(
						AuthManagerException.AUTH_REQ_START_BUSY, null);
			}

			if (wifiPassword != null && TextUtils.isEmpty(wifiPassword)) {
				throw new AuthManagerException(
						AuthManagerException.AUTH_REQ_START_BAD_PARAM, null);
			}

			if (libraryLoaded == false) {
				synchronized (GLOBAL_LOCK_OBJECT) {
					try {
						loadLibrary(context);
					} catch (final Throwable t) {
						DcmLog.error(TAG, "Load Library Failed");
						throw new AuthManagerException(
								AuthManagerException.AUTH_REQ_START_BAD_PLATFORM, null);
					}
				}
			}

			final Bundle bundle;

			synchronized (METHOD_LOCK_OBJECT) {
				try {
					bundle = Dk.read(context, wifiPassword, MAX_USE_RANGE);
				} catch (final SecurityException se) {
					throw new AuthManagerException(
							AuthManagerException.AUTH_REQ_START_BAD_PERMISSION, null);
				}
			}

			if (bundle == null) {
				throw new AuthManagerException(
						AuthManagerException.AUTH_REQ_START_INTERNAL_ERR, null);
			}

			// A missing code counts as an internal error.
			final int errorCode = bundle.getInt(BUNDLE_KEY_ERRORCODE,
					AuthManagerException.AUTH_REQ_START_INTERNAL_ERR);
			final String errorMessage = bundle.getString(BUNDLE_KEY_ERRORMESSAGE);

			switch (errorCode) {
			case AuthManagerException.AUTH_REQ_START_OK: {
				try {
					// valid_term is parsed with new Long, so a null or non-numeric value throws
					// NumberFormatException, which is reported as AUTH_RES_DATA_ERR.
					final AuthInfo result = new AuthInfo(bundle.getString(BUNDLE_KEY_USERNAME),
							bundle.getString(BUNDLE_KEY_PASSWORD),
							new Long(bundle.getString(BUNDLE_KEY_VALIDTERM)));
					return result;
				} catch (final NumberFormatException e) {
					throw new AuthManagerException(
							AuthManagerException.AUTH_RES_DATA_ERR, null);
				}
			}
			case AUTH_INTERNAL_FILE_NOT_FOUND:
			case AUTH_INTERNAL_ERRORCODE_EXPIRED: {
				return null;
			}
			default: {
				// Any other code is thrown together with the bundle's message.
				throw new AuthManagerException(errorCode, errorMessage);
			}
			}
		} finally {
			DcmLog.exit(TAG, GET_MESSAGE);
		}
	}

	/**
	 * The library load is attempted before the null check, so a null context skips loading and
	 * returns AUTH_REQ_START_BAD_PARAM. Otherwise it returns the error_code from Dk.delete's
	 * bundle.
	 */
	public static final int clearAuthInfo(Context context) {
		DcmLog.enter(TAG, CLEAR_MESSAGE);
		try {
			if (libraryLoaded == false && context != null) {
				synchronized (GLOBAL_LOCK_OBJECT) {
					try {
						loadLibrary(context);
					} catch (final Throwable t) {
						DcmLog.error(TAG, "Load Library Failed");
						return AuthManagerException.AUTH_REQ_START_BAD_PLATFORM;
					}
				}
			}

			if (context == null) {
				return AuthManagerException.AUTH_REQ_START_BAD_PARAM;
			}

			if (commExecutor != null && commExecutor.isRunning()) {
				return AuthManagerException.AUTH_REQ_START_BUSY;
			}

			synchronized (METHOD_LOCK_OBJECT) {
				try {
					clearRunning = true;
					final Bundle delBunble = Dk.delete(context);
					return delBunble.getInt(BUNDLE_KEY_ERRORCODE,
							AuthManagerException.AUTH_REQ_START_INTERNAL_ERR);
				} finally {
					// Reset in finally so an exception cannot leave the other entry points
					// reporting busy.
					clearRunning = false;
				}
			}

		} finally {
			DcmLog.exit(TAG, CLEAR_MESSAGE);
		}
	}

	/**
	 * Single worker thread. For each queued request it sends OPT_APP_ALTERATION_CHECK and calls
	 * Dk.read; on success it responds at once, and on the two internal codes it sends the matching
	 * state, calls Dk.comm and responds. A false return from notifyStateChanged drops the request
	 * without a callback.
	 */
	private static class CommExecutor extends Thread {
		/**
		 * Listener of the request in progress; cancelExec sets it to null from another thread.
		 */
		private AuthManagerListener activeListener = null;
		/**
		 * Read by other threads to decide busy and notify; it is false while waiting or just
		 * before a final response when the queue is empty.
		 */
		private volatile boolean running = false;

		boolean isRunning() {
			return this.running;
		}

		void cancelExec() {
			this.activeListener = null;
			commQueue.clear();
		}

		@Override
		public void run() {
			try {
				running = true;
				for (;;) {
					CommInfo commInfo;

					synchronized (GLOBAL_LOCK_OBJECT) {
						if (commQueue.isEmpty()) {
							// Clearing running before waiting makes requestAuthInfo send the
							// notify that wakes this thread.
							running = false;
							try {
								GLOBAL_LOCK_OBJECT.wait();
							} catch (final InterruptedException e) {
								DcmLog.info(TAG, "InterruptedException.");
							}
						}
					}
					running = true;
					// poll() yields null on an empty queue (cancel or spurious wakeup); the loop
					// then waits again.
					commInfo = commQueue.poll();
					if (commInfo == null) {
						continue;
					}
					activeListener = commInfo.listener;
					{
						Bundle bundle;
						if (activeListener == null
								|| !activeListener
										.notifyStateChanged(AuthState.OPT_APP_ALTERATION_CHECK)) {
							continue;
						}
						bundle = null;
						synchronized (METHOD_LOCK_OBJECT) {
							try {
								bundle = Dk.read(commInfo.context,
										commInfo.wifiPassword, commInfo.useRange);
							} catch (final SecurityException se) {
								if (activeListener != null) {
									activeListener
											.notifyError(
													AuthManagerException.AUTH_REQ_START_BAD_PERMISSION,
													null);
								}
								continue;
							}
						}
						// A cancel during Dk.read leaves this null, so the result is dropped
						// silently.
						if (activeListener == null) {
							continue;
						}
						// The local copy keeps a later cancel from nulling the listener used for
						// this response.
						final AuthManagerListener copyListener = activeListener;
						if (bundle == null) {
							copyListener
									.notifyError(
											AuthManagerException.AUTH_RES_INTERNAL, null);
							continue;
						}

						// With no default, a missing code reads as 0 and goes to notifyError.
						final int errorCode = bundle.getInt(BUNDLE_KEY_ERRORCODE);
						final String errorMessage = bundle.getString(BUNDLE_KEY_ERRORMESSAGE);

						switch (errorCode) {
						case AuthManagerException.AUTH_REQ_START_OK: {
							try {
								synchronized (GLOBAL_LOCK_OBJECT) {
									// Clearing running before the callback lets code inside
									// respondAuthInfo call getAuthInfo or clearAuthInfo without
									// being refused as busy.
									if (commQueue.isEmpty()) {
										running = false;
									}
									copyListener.respondAuthInfo(new AuthInfo(
											bundle.getString(BUNDLE_KEY_USERNAME),
											bundle.getString(BUNDLE_KEY_PASSWORD),
											new Long(bundle
													.getString(BUNDLE_KEY_VALIDTERM))));
								}
							} catch (final NumberFormatException e) {
								copyListener.notifyError(
										AuthManagerException.AUTH_RES_DATA_ERR, null);
								continue;
							}
							continue;
						}
						// An expired result goes on to Dk.comm after
						// OPT_GET_AUTH_INFO_WITH_UPDATE.
						case AUTH_INTERNAL_ERRORCODE_EXPIRED: {
							if (!copyListener
									.notifyStateChanged(AuthState.OPT_GET_AUTH_INFO_WITH_UPDATE)) {
								continue;
							}
							break;
						}
						// A not-found result goes on to Dk.comm after OPT_GET_AUTH_INFO.
						case AUTH_INTERNAL_FILE_NOT_FOUND: {
							if (!copyListener
									.notifyStateChanged(AuthState.OPT_GET_AUTH_INFO)) {
								continue;
							}
							break;
						}
						default: {
							copyListener.notifyError(errorCode, errorMessage);
							continue;
						}
						}
						synchronized (METHOD_LOCK_OBJECT) {
							try {
								bundle = Dk.comm(commInfo.context,
										commInfo.serviceId, commInfo.serviceVersion,
										commInfo.wifiPassword, commInfo.useRange,
										serverUrl);
							} catch (final SecurityException se) {
								if (activeListener != null) {
									activeListener
											.notifyError(
													AuthManagerException.AUTH_REQ_START_BAD_PERMISSION,
													null);
								}
								continue;
							}
						}
						if (bundle == null) {
							if (activeListener != null) {
								activeListener
										.notifyError(
												AuthManagerException.AUTH_RES_INTERNAL, null);
							}
							continue;
						}
						// A cancel during Dk.comm drops the result with no callback.
						if (activeListener != null) {
							final AuthManagerListener commListener = activeListener;
							final int commErrorCode = bundle.getInt(BUNDLE_KEY_ERRORCODE);
							final String commErrorMessage = bundle.getString(BUNDLE_KEY_ERRORMESSAGE);

							if (commErrorCode == AuthManagerException.AUTH_REQ_START_OK) {
								try {
									// If the listener declines OPT_FINISHED_GET_AUTH_INFO, no
									// AuthInfo is delivered.
									if (commListener
											.notifyStateChanged(AuthState.OPT_FINISHED_GET_AUTH_INFO)) {
										synchronized (GLOBAL_LOCK_OBJECT) {
											if (commQueue.isEmpty()) {
												running = false;
											}
											commListener.respondAuthInfo(new AuthInfo(
													bundle.getString(BUNDLE_KEY_USERNAME),
													bundle.getString(BUNDLE_KEY_PASSWORD),
													new Long(bundle
															.getString(BUNDLE_KEY_VALIDTERM))));
										}
									}
								} catch (final NumberFormatException e) {
									commListener.notifyError(
											AuthManagerException.AUTH_RES_DATA_ERR,
											null);
									continue;
								}
							} else {
								commListener.notifyError(commErrorCode, commErrorMessage);
								continue;
							}
						}
					}
				}
			} finally {
				// Reset when the thread ends, so requestAuthInfo sees a dead thread and starts a
				// new one.
				running = false;
			}
		}
	}

	/**
	 * Copy of one requestAuthInfo call's arguments, consumed by the worker.
	 */
	private static final class CommInfo {
		Context context;
		String serviceId;
		String serviceVersion;
		String wifiPassword;
		int useRange;
		AuthManagerListener listener;
	}
}
