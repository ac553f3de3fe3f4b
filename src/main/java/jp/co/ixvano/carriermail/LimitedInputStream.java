/*
 * Passes reads through to source but stops after limit bytes, counting consumed bytes in position.
 * Closing it does not close source, because close() is inherited from InputStream.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.InputStream;

/**
 * 読み取るバイト数を制限する入力ストリームです。
 * 
 */
public class LimitedInputStream extends InputStream {
	private InputStream source;
	private int limit;
	/**
	 * Bytes consumed so far; reads stop once this reaches limit.
	 */
	private int position;

	/**
	 * 入力ストリームとバイト長を取得するコンストラクタ。
	 * @param source
	 * @param limit
	 */
	public LimitedInputStream(InputStream source, int limit) {
		this.source = source;
		this.limit = limit;
	}
	
	@Override
	public int available() throws IOException {
		int n = 0;
		try {
			// Reports the remaining allowance without asking source, so the value can exceed what
			// source actually holds.
			n = limit - position;
		} catch (LimitedStreamException ex) {
			// ignore
		}
		return n;
	}

	@Override
	public int read() throws IOException {
		int c = 0;
		try {
			if (position < limit) {
				position++;
				c = source.read();
			} else {
				c = -1;
			}
		} catch (LimitedStreamException ex) {
			// ignore
		}
		return c;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int count = 0;
		try {
			count = -1;
			if (position < limit) {
				// Caps the request at the remaining allowance: with limit 100, position 90 and
				// length 50, source is asked for 10 bytes.
				int n = source.read(buffer, offset, Math.min(limit - position,
						length));
				if (n != -1) {
					position += n;
					count = n;
				}
			}
		} catch (LimitedStreamException ex) {
			// A LimitedStreamException makes the result 0 rather than -1.
			count = 0;
		}
		return count;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int len = 0;
		try {
			len = read(buffer, 0, buffer.length);
		} catch (LimitedStreamException ex) {
			// ignore
		}
		return len;
	}

	@Override
	public String toString() {
		String ret = null;
		try {
			// Formats source and limit with a pattern from the message table.
			ret = String.format(
					MessageTable.lastIndexOf(4, ""), source.toString(),
					limit);
		} catch (LimitedStreamException ex) {
			// ignore
		}
		return ret;
	}
}
