/*
 * Reads a series of input streams as one stream, with an optional byte limit. Both read methods
 * take streams from the iterator made at construction and keep the one being read in current. When
 * a stream reports end, they move on to the next; bytesRead counts delivered bytes against limit.
 * close() and available() walk sources again instead of the iterator, so sources must be iterable
 * more than once. Both of them cover every stream, including those already used up.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * 複数の入力ストリームを連接する入力ストリームです。
 * 
 *
 */
public class ConcatInputStream extends InputStream {
	// static fields
	private static final String TAG = ConcatInputStream.class.getSimpleName();
	
	// fields
	/** このクラスの生成時に指定されたリスト */
	private final Iterable<? extends InputStream> sources;
	
	/** 現在参照されているイテレータ */
	private final Iterator<? extends InputStream> iterator;
	
	/** 読み取り完了の基準値 */
	private final int limit;

	/**
	 * Stream being read; null before the first read and after a stream ends.
	 */
	private InputStream current;
	
	/**
	 * Bytes returned so far, checked against limit by every read.
	 */
	private int bytesRead;
	
	/**
	 * 複数の入力ストリームを連接する入力ストリームを構築します。
	 * 
	 * @param sources 入力ストリームを保持するリスト。
	 * @param limit 読み取るバイト数の上限。負の値なら無制限
	 */
	public ConcatInputStream(final Iterable<? extends InputStream> sources,
			int limit) {
		this.sources = sources;
		this.iterator = sources.iterator();
		this.limit = limit;
	}
	
	@Override
	public int read() throws IOException {
		// A negative limit disables the cap.
		if (limit >= 0 && bytesRead >= limit) {
			return -1;
		}
		InputStream current = this.current;
		int ncurrent = current != null ? -1 : -1;
		// An exhausted stream is dropped without being closed; closing is left to close().
		while (current != null || iterator.hasNext()) {
			if (current == null) {
				current = iterator.next();
			}
			ncurrent = current.read();
			if (ncurrent != -1) { // bingo!
				break;
			}
			current = null;
		}
		this.current = current;
		if (ncurrent != -1) {
			bytesRead += 1;
		}
		return ncurrent;
	}

	/* (non-Javadoc)
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (limit >= 0 && bytesRead >= limit) {
			return -1;
		}
		// 処理量の調整
		if (limit >= 0 && bytesRead + length > limit) {
			// Shrinks the request to what the limit still allows: with limit 10, bytesRead 8 and
			// length 5, only 2 bytes are requested.
			length = limit - bytesRead;
		}
		InputStream current = this.current;
		int ret, ncurrent = 0;
		// Fills the request from successive streams, so one call may span a stream boundary; it
		// stops when length bytes are gathered or every stream has ended.
		while (current != null || iterator.hasNext()) {
			if (current == null) {
				current = iterator.next();
			}
			ret = current.read(buffer, offset + ncurrent,
					length - ncurrent);
			if (ret < 0) {
				current = null;
				continue;
			}
			ncurrent += ret;
			if (ncurrent >= length) { // bingo!
				break;
			}
		}
		bytesRead += ncurrent;
		this.current = current;
		// Gathering zero bytes is reported as end of stream.
		return ncurrent > 0 ? ncurrent : -1;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int len = 0;
		try {
				len = read(buffer, 0, buffer.length);
		} catch (StreamReadException ex) {
			// ignore
		}
		return len;
	}
	
	@Override
	public void close() throws IOException {
		IOException ex = null;
		// Closes every source even after a failure, logs each failure through AppLog and rethrows
		// only the first one.
		for (InputStream in : sources) {
			try {
				in.close();
			} catch (IOException ex0) {
				AppLog.error(TAG, "", ex0);
				if (ex == null) {
					ex = ex0;
				}
			}
		}
		if (ex != null) {
			throw ex;
		}
	}

	@Override
	public int available() throws IOException {
		// Room left under the limit, or no cap when limit is negative.
		int nmax = limit >= 0 ? limit - bytesRead : Integer.MAX_VALUE;
		int navailable, nsum = 0;
		for (InputStream in : sources) {
			navailable = in.available();
			if (navailable >= 0) {
				nsum += navailable;
			}
		}
		if (nsum > nmax) {
			nsum = nmax;
		}
		// Keeps the result from going negative, for example when the int sum overflows.
		if (nsum < 0) {
			nsum = 0;
		}
		return nsum;
	}
}
