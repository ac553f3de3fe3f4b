/*
 * Copies the body of a mail part into a file in the app cache directory when the object is built,
 * then keeps that file's path, display name, MIME type and a kind code parsed from the copied
 * bytes. Callers read the bytes back with readCachedBytes and remove the file with
 * deleteCacheFile. If the copy fails, cachePath stays null, so both of those methods do nothing.
 * I/O and mail errors during construction are logged and not rethrown.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * デコメファイル
 */
public class StreamCacheFile {

	private static final String EMPTY_TEXT = "";
	private static final boolean DEBUG_ENABLED = false;
	private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringTable.decode(EMPTY_TEXT, 345));
	/**
	 * Set only after the copy and sync succeed, so a non-null value also marks a complete cache
	 * file; the finally block and the readers check it.
	 */
	private String cachePath = null;
	private String fileName = null;
	private String contentType = null;
	/**
	 * Stays -1 when the copy fails or the file cannot be parsed; otherwise it holds the status
	 * from DecoFileReader.
	 */
	private int fileKind = -1;

	public static final int MAX_RETRY_COUNT = 20;
	
	public StreamCacheFile(MailPart decomeItem) {

		InputStream is = null;
		FileOutputStream os = null;
		BufferedOutputStream bos = null;
		final Context context = AppContext.getContext();
		File partialFile = null;

		try {
			// getName keeps only the last path segment, so "a/b/c.gif" becomes "c.gif".
			fileName = new File(decomeItem.getFileNameOrDefault()).getName();

			if (TextUtils.isEmpty(fileName)) {
				fileName = StringDecoder.decode(5, EMPTY_TEXT) + hashCode();
			}
			
			// The cache file name is tied to this instance through hashCode, and any leftover file
			// with that name is deleted and recreated below.
			final File newCacheFile = new File(context.getCacheDir(), StringTable.decode(EMPTY_TEXT, 212) + hashCode());
			partialFile = newCacheFile;

			if (newCacheFile != null) {
				if (newCacheFile.exists()
						&& !newCacheFile.delete()) {
					logger.warn(StringDecoder.decode(-35, EMPTY_TEXT));
				}
				
				// A failed create is only logged, because the FileOutputStream below creates or
				// truncates the file anyway.
				if (!newCacheFile.createNewFile()) {
					logger.warn(StringDecoder.decode(5, EMPTY_TEXT));
				}
				
				is = decomeItem.getBody().openStream();
				
				os = new FileOutputStream(newCacheFile);
				bos = new BufferedOutputStream(os, 32768);

				// コピー処理
				final byte[] output = new byte[32768];
				int length = -1;
				while (-1 != (length = is.read(output))) {
					bos.write(output, 0, length);
				}

				bos.flush();
				// Forces the written bytes to the device before the path is published; a failed
				// sync is caught, leaving cachePath null.
				os.getFD().sync();
				cachePath = newCacheFile.getPath();
				contentType = decomeItem.getMimeType();

				// Parsed only after the flush and sync, so the parser reads the full copied
				// content.
				fileKind = parseFileKind(newCacheFile);
			}
		} catch (final FileNotFoundException e) {
			logger.error(e.toString());
		} catch (final SyncFailedException e) {
			logger.error(e.toString());
		} catch (final IOException e) {
			logger.error(e.toString());
		}  catch (final MailException10 e) {
			logger.error(e.toString());
		} finally {

			if (is != null) {
				try {
					is.close();
				} catch (final IOException e) {
					logger.warn(StringTable.decode(EMPTY_TEXT, 3), e);
				}

			}

			if (os != null) {
				try {
					os.close();
				} catch (final IOException e) {
					logger.warn(StringTable.decode(EMPTY_TEXT, 141), e);
				}

			}

			if (bos != null) {
				try {
					bos.close();
				} catch (final IOException e) {
					logger.warn(StringDecoder.decode(-125, EMPTY_TEXT), e);
				}
			}

			// When any step before cachePath was set has failed, the partial file is removed so no
			// incomplete copy stays in the cache.
			if (cachePath == null && partialFile != null && partialFile.exists()) {
				partialFile.delete();
			}
			
		}
	}

	public String getFileName() {
		return fileName;
	}

	public String getCachePath() {
		return cachePath;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * キャッシュファイルのバイトデータを返す。
	 * 
	 * @return キャッシュファイルのバイトデータ。ファイルが無い場合はnull。
	 */
	public byte[] readCachedBytes() {
		byte[] result = null;
		if (cachePath != null) {
			InputStream bis = null;
			ByteArrayOutputStream bos = null;
			try {
				final File cacheFile = new File(cachePath);
				// Returns null when the file is gone, for example after deleteCacheFile, since
				// cachePath itself is never cleared.
				if (cacheFile != null && cacheFile.isFile()) {
					bis = new BufferedInputStream(new FileInputStream(cacheFile));
					bos = new ByteArrayOutputStream();
					final byte[] buffer = new byte[4096];
					int length = -1;
					while (-1 != (length = bis.read(buffer))) {
						bos.write(buffer, 0, length);
					}
					bos.flush();
					result = bos.toByteArray();
					// Streams are closed and nulled on success so the finally block skips them;
					// finally closes them only on the error path.
					bos.close();
					bos = null;
					bis.close();
					bis = null;
				}
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (final IOException e) {
						logger.warn(StringTable.decode(EMPTY_TEXT, 95), e);
					}
					bis = null;
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (final IOException e) {
						logger.warn(StringTable.decode(EMPTY_TEXT, 1911), e);
					}
					bos = null;
				}
			}
		}
		return result;
	}

	public int getFileKind() {
		return fileKind;
	}

	/**
	 * 指定されたファイルのファイル種別を解析して返す。
	 * 
	 * @param inputFile
	 *         ファイル種別を求めるファイル
	 * @return ファイル種別。読み込み不能の場合は-1。
	 */
	private final int parseFileKind(File inputFile) {
		int result = -1;

		InputStream inputStream = null;

		try {
			inputStream = new FileInputStream(inputFile);
			// A null result from the parser leaves the kind at -1.
			final DecoFileReader.DecoFileContents contents = DecoFileReader.parseGif(inputStream, DEBUG_ENABLED);
			if (contents != null) {
				result = contents.status;
			}
		} catch (final FileNotFoundException e) {
			logger.error(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final IOException e) {
					logger.warn(StringTable.decode(EMPTY_TEXT, 2695), e);
				}
			}
		}

		return result;
	}

	/**
	 * キャッシュしたデコメファイルを削除
	 */
	public void deleteCacheFile() {
		if (cachePath != null) {
			// cachePath keeps its value after deletion, so getCachePath still returns the old
			// path.
			if (!new File(cachePath).delete()) {
				logger.warn(StringTable.decode(EMPTY_TEXT, 78) + cachePath);
			}
		}
	}
}
