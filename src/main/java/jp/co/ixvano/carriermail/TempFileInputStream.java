/*
 * Copies the given input streams, in array order, into one temp file in the application's data
 * directory and then serves every read from a buffered stream over that file. The constructor does
 * the copying, closes each source, and calls reopen, which records the file length and sets ready.
 * rewind calls reopen again to start over from the first byte. The read methods, available and
 * getLength throw IOException unless ready is set. close closes the file stream, deletes the temp
 * file and clears ready, so any later read or rewind fails.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一時ファイル入力ストリーム.
 * 
 * <p>指定のInputStreamを読んで一時ファイルに書き込み、
 * read() 等が呼ばれた時に一時ファイルから読むインプットストリームです。</p>
 *
 */
public class TempFileInputStream extends InputStream {

	/** ロガー */
	private Logger log;

	/** レングス. */
	private int length;

	/** 一時ファイル */
	private File tempFile;

	/** 一時ファイル用インプットストリーム. */
	private BufferedInputStream input;

	/** 準備できたかどうかの状態を保持するフラグ. */
	private boolean ready;

	/**
	 * コンストラクタ. <br/>
	 * 
	 * 引数のインプットストリームは読み込み後にクローズされます。
	 * 
	 * @param inputs コピー元インプットストリーム配列
	 * @param append true:追記モード false:そのまま
	 * @throws IOException ファイル書込時発生
	 */
	public TempFileInputStream(final InputStream[] inputs, final boolean append) throws IOException {
		log = LogFactory.getLogger(StringDecoder.decode(539, ""));
		// A null array is rejected before any temp file exists; null elements inside the array are
		// only warned about and skipped.
		if (inputs == null) {
			throw new IllegalArgumentException();
		}
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		// テンポラリファイル作成
		tempFile = File.createTempFile(StringDecoder.decode(6, ""), null, CarrierMailApplication.getAppInstance().getDataDirPath());
		try {
			// append comes from the caller: the single-stream constructor passes true and the
			// array-only constructor passes false.
			fos = new FileOutputStream(tempFile, append);
			if (log.isDebugEnabled()) {
				// テンポラリファイルと書き込みのモード
				log.debug(StringResolver.resolve("", 92) + tempFile);
				log.debug(StringResolver.resolve("", 5) + append);
			}
			// Sources are written back to back into one file, so streams of 10 and 5 bytes give a
			// 15-byte temp file.
			bos = new BufferedOutputStream(fos, 64 * 1024);
			for (InputStream is : inputs) {
				if (is == null) {
					log.warn(StringDecoder.decode(671, ""));
					continue;
				}				
				BufferedInputStream bis = null;
				try {
					bis = new BufferedInputStream(is, 32 * 1024);
					StreamUtils2.copy(bis, bos);
				} finally {
					// Each source is closed here whether or not the copy succeeded, so callers
					// must not reuse the streams they passed in.
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							// 無視する
						}
					}
				}
			}
			// Flushing pushes the buffered tail into the file before the streams are closed.
			bos.flush();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// 無視する
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					// 無視する
				}
			}
		}
		// テンポラリファイルを開いてインプットストリーム生成
		reopen();
		if (log.isDebugEnabled()) {
			log.debug(StringDecoder.decode(4, "") + tempFile.getName() + StringDecoder.decode(65, "") + length);
		}
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param inputs コピー元インプットストリーム配列 複数指定可能
	 * @throws IOException ファイル書込時発生
	 */
	public TempFileInputStream(final InputStream[] inputs) throws IOException {
		this(inputs, false);
	}

	/**
	 * コンストラクタ. <br/>
	 * 渡されたインプットストリームで新しいバッファーを生成し、レングスを取ります。<br/>
	 * 
	 * @param is コピー元インプットストリーム
	 * @throws IOException ファイル書込時発生
	 */
	public TempFileInputStream(final InputStream is) throws IOException {
		this(new InputStream[] { is }, true);
	}

	/**
	 * テンポラリファイルを開きます.
	 * 
	 * @throws IOException ファイル読込時発生
	 */
	private final void reopen() throws IOException {
		// Closing the previous file stream first lets rewind reopen the file without leaving the
		// old handle open.
		if (input != null) {
			input.close();
		}
		// テンポラリファイル読み込み
		final FileInputStream fisReopen = new FileInputStream(tempFile);
		// length is read once per open and reads never update it, so available() and getLength()
		// keep reporting the full size after bytes are consumed.
		length = fisReopen.available();
		// バッファサイズは最大32KB、空ファイルなら32バイト
		int chunkSize = 32 * 1024;
		// For example, a 100-byte file gets a 100-byte buffer, a 40000-byte file is capped at
		// 32768, and an empty file gets 32.
		if (length < chunkSize) {
			if (length == 0) {
				chunkSize = 32;
			} else {
				chunkSize = length;
			}
		}
		input = new BufferedInputStream(fisReopen, chunkSize);
		// Setting ready is what lets read, available, getLength and rewind pass their checks.
		ready = true;
	}

	/**
	 * InputStreamを巻き戻します.<br/>
	 * このメソッドでは一度クローズして再オープンのクローズ/オープン動作を行います。
	 * 
	 * @throws IOException 新たなストリームのオープン時にエラーが発生したか、ストリームがクローズしている時に発生
	 */
	public void rewind() throws IOException {
		// After close has cleared ready and deleted the file, rewind can only fail.
		if (!ready) {
			log.error(StringDecoder.decode(190, ""));
			throw new IOException(StringResolver.resolve("", 5));
		}
		reopen();
		if (log.isDebugEnabled()) {
			log.debug(StringResolver.resolve("", -42) + tempFile.getName() + StringDecoder.decode(6, "") + length);
		}
	}

	/**
	 * テンポラリファイルのレングスを得ます. このオブジェクトの読込み処理では、レングスはオープン時に取得します。
	 * 
	 * @return int バイト長
	 * @exception IOException ファイルが開かれていない場合に発生
	 */
	public int getLength() throws IOException {
		try {
			if (!ready) {
				log.error(StringDecoder.decode(29, ""));
				throw new IOException(StringResolver.resolve("", 5));
			}
			// Returns the length taken at the last open, not the number of bytes left.
			return length;
		} catch (TempFileReadException e) {
			return 0;
		}
	}

	/*
	 * (非 Javadoc)
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		try {
			if (!ready) {
				log.error(StringResolver.resolve("", 223));
				throw new IOException(StringResolver.resolve("", 5));
			}
			// Delegates to the buffered file stream, which returns -1 at end of file.
			return input.read();
		} catch (TempFileReadException e) {
			return 0;
		}
	}

	/*
	 * (非 Javadoc)
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] buf, int offset, int size) throws IOException {
		try {
			if (!ready) {
				log.error(StringResolver.resolve("", 6));
				throw new IOException(StringDecoder.decode(5, ""));
			}
			return input.read(buf, offset, size);
		} catch (TempFileReadException e) {
			return 0;
		}
	}

	/*
	 * (非 Javadoc)
	 * @see java.io.InputStream#read(byte[])
	 */
	@Override
	public int read(byte[] buf) throws IOException {
		try {
			if (!ready) {
				log.error(StringResolver.resolve("", 3));
				throw new IOException(StringResolver.resolve("", -11));
			}
			return input.read(buf);
		} catch (TempFileReadException e) {
			return 0;
		}
	}

	/*
	 * (非 Javadoc)
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() throws IOException {
		// Unlike InputStream.available, this reports the whole file length rather than the bytes
		// still unread.
		try {
			if (!ready) {
				log.error(StringDecoder.decode(969, ""));
				throw new IOException(StringResolver.resolve("", 162));
			}
			return length;
		} catch (TempFileReadException e) {
			return 0;
		}
	}

	/*
	 * (非 Javadoc)
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() throws IOException {
		super.close();
		// A second close finds ready false and only writes a trace log, so repeated close calls
		// are harmless.
		if (!ready) {
			if (log.isTraceEnabled()) {
				log.trace(StringResolver.resolve("", 1173));
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug(StringResolver.resolve("", 72) + tempFile.getName() + StringDecoder.decode(3, "") + length);
			}
			if (input != null) {
				input.close();
			}
			if (tempFile != null) {
				// A failed delete is logged rather than thrown, so close still completes and
				// clears ready.
				if (!tempFile.delete()) {
					log.error(StringDecoder.decode(6, "") + tempFile.getAbsolutePath());
				}
			}
			ready = false;
		}
	}
}
