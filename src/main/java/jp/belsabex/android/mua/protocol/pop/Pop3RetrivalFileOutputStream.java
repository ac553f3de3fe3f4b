/*
 * Writes a retrieved POP3 message to a file and passes every write through filterChunk, which
 * removes the leading dot of a dot-stuffed line and drops raw bytes at or past maxSize. After
 * writing, it hands the filtered bytes to an optional listener. Bytes flow through a five-byte
 * ring buffer and leave it three positions late, so the newest three bytes of a call are held
 * until later bytes push them out.
 */
package jp.belsabex.android.mua.protocol.pop;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.belsabex.android.internal.mua.log.Log;

/**
 * 受信したメッセージデータをファイルに書き出すためのOutputStream。
 * {@link #filterChunk}フィルタをかませてデータを書き出します。
 */
class Pop3RetrivalFileOutputStream extends FileOutputStream {
	private static String TAG = Pop3RetrivalFileOutputStream.class
			.getSimpleName();
	
	/** チャンクフィルタ時に直近のバイトを一時的に格納するリングバッファ。 */
	private final byte[] lastBytes = new byte[5];

	/**
	 * @see #byteAt(int)
	 */
	private int byteCount = -1;

	/**
	 * @see #isDotTerminated()
	 */
	private boolean terminatorFound = false;

	/**
	 * フィルタ済みデータの書き出し用バッファ。
	 */
	private byte[] buffer = new byte[0x10000];
	
	/** このサイズより後のデータは書き込まない。負の場合は制限なし。 */
	private final int maxSize;
	
	private Pop3RetrivalFileOutputStream.OnWriteListener writeListener;

	/**
	 * バイトコンテントをファイルに書き出します。
	 * {@link #filterChunk}処理を通して取得するコンテントです。
	 * {@inheritDoc}
	 */
	@Override
	public void write(int oneByte) throws IOException {
		write(new byte[] { (byte) oneByte }, 0, 1);
	}

	/**
	 * バイトコンテントをファイルに書き出します。
	 * {@link #filterChunk}処理を通して取得するコンテントです。
	 * {@inheritDoc}
	 */
	@Override
	public void write(byte buffer[], int offset, int lenght) throws IOException {

		int len = 0;// バイト前処理をしたデータ長さ

		if (buffer == null) {
			throw new NullPointerException();
		} else if ((offset | lenght) < 0 || lenght > (buffer.length - offset)) {
			throw new IndexOutOfBoundsException();
		}
		len = filterChunk(buffer, offset, lenght);
		// Only the filtered bytes in this.buffer are written, which can be fewer than lenght.
		super.write(this.buffer, 0, len);
		if (this.writeListener != null) {
			try {
				// Any Throwable from the listener is logged and ignored, so the file write stands.
				writeListener.onWrite(this.buffer, 0, len);
			} catch (Throwable t) {
				Log.e(TAG, "", t);
			}
		}
	}

	/**
	 * バイトコンテントをファイルに書き出します。
	 * {@link #filterChunk}処理を通して取得するコンテントです。
	 * {@inheritDoc}
	 */
	@Override
	public void write(byte buffer[]) throws IOException {
		write(buffer, 0, buffer.length);
	}

	/**
	 * サーバから取得されたメッセージデータから行頭のドットを除去して
	 * 書き出し用バッファに格納するチャンクフィルタです。
	 * 判定のため、データは3バイト遅れてバッファに格納されます。
	 * 
	 * @return バッファに格納したデータ長さ
	 */
	int filterChunk(byte[] buffer, int offset, int length) {
		int result = 0;// バイト前処理をしたデータ長さ

		// Output never exceeds the input length, so growing the buffer to length is enough; it
		// never shrinks.
		if (this.buffer.length < length) {
			this.buffer = new byte[length];
		}
		for (int i = 0; i < length; i++) {
			byteCount++;
			lastBytes[byteCount % lastBytes.length] = buffer[offset + i];

			// Example: when the fourth byte overall arrives, byteCount is 3 and j is 0, so the
			// first byte is emitted.
			final int j = byteCount - 3;
			if (j < 0)
				continue;

			// maxSizeが負の場合は制限しない
			if (maxSize >= 0) {
				// j counts raw input bytes, so maxSize 100 keeps raw positions 0 to 99 even if
				// dots were removed among them.
				if (j >= maxSize) {
					// maxSize 以降は無視する
					continue;
				}
			}

			if (!isDotTerminated()) {
				this.buffer[result] = byteAt(j);
				result++;
			} else {
				// The flag covers a single byte: the flagged dot is dropped and the next byte is
				// judged afresh.
				terminatorFound = false;
			}
		}
		return result;
	}

	/**
	 * コンストラクタです。
	 * 
	 * @param fileName
	 *            ファイルネーム。
	 */
	public Pop3RetrivalFileOutputStream(final String fileName, int maxSize, Pop3RetrivalFileOutputStream.OnWriteListener writeListener)
			throws FileNotFoundException {
		super(fileName);
		this.maxSize = maxSize;
		this.writeListener = writeListener;
	}

	/**
	 * 直近のバイトがメッセージ終端 CR LF . CR LF であるかを調査するメソッドです。
	 * 
	 * @return 終端を発見したときはtrueを返します。
	 */
	boolean isEndOfMessage() {
		// Looks at the five newest bytes, which are exactly the ones still held in the ring
		// buffer.
		return byteAt(byteCount) == '\n' && byteAt(byteCount - 1) == '\r'
				&& byteAt(byteCount - 2) == '.' && byteAt(byteCount - 3) == '\n'
				&& byteAt(byteCount - 4) == '\r';
	}

	/**
	 * 行頭のドットを除去すべき位置であるかを調査するメソッドです。
	 * 
	 * @return 除去すべきときはtrueを返します。
	 */
	private boolean isDotTerminated() {
		boolean result = false;

		// Checks start once byteCount exceeds 4, when all five ring slots hold real bytes.
		if (byteCount > lastBytes.length - 1) {
			if (terminatorFound) {
				result = true;
			} else if (byteAt(byteCount) == '\n' && byteAt(byteCount - 1) == '\r') {
				// 終端行の場合は何もしない
			} else if (byteAt(byteCount - 2) == '.' && byteAt(byteCount - 3) == '\n'
					&& byteAt(byteCount - 4) == '\r') {
				// For CR LF . A B, the flag is set when B arrives while the LF is emitted, and the
				// dot is dropped at the next byte; a lone dot followed by CR LF is kept, because
				// the CR LF test above takes precedence.
				terminatorFound = true;
			}
		}

		return result;
	}

	/**
	 * {@link #lastBytes}から指定された位置のバイトをラッピングして取り出すメソッドです。
	 * 
	 * @param index
	 *            数値。
	 * @return バイト。
	 */
	private byte byteAt(int index) {

		// Example: index -1 gives -1 % 5 = -1, which is corrected to slot 4, the slot written just
		// before slot 0.
		int i = index % lastBytes.length;
		if (i < 0) {
			i = i + lastBytes.length;
		}
		return lastBytes[i];
	}
	
	public static interface OnWriteListener {
		public void onWrite(byte[] buffer, int offset, int length);
	}
}
