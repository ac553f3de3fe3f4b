/*
 * Copies bytes to a wrapped stream and writes an extra '.' after each '.' that starts a line,
 * meaning the two bytes before it were CR LF. Both write methods share prevByte and lastByte, so
 * the line state carries across calls in the order the bytes were written.
 */
package jp.belsabex.android.mua.protocol.smtp;

import java.io.IOException;
import java.io.OutputStream;

public class StuffDotOutputStream extends OutputStream {
	private static final int CR = 13;
	private static final int LF = 10;

	private OutputStream	target;
	
	/*
	メッセージの先頭も行頭として扱うため、初期値を CR LF にしている。
	*/
	private int prevByte = CR;
	private int lastByte = LF;
	
	StuffDotOutputStream(OutputStream t) {
		this.target = t;
	}

	@Override
	public void write(int b) throws IOException {
		target.write(b);

		// Tests line start before pushChar records this dot; in the other order the check would
		// see the dot itself.
		if (b == '.' && this.isAtLineStart()) target.write('.');
		
		this.pushChar(b);
	}

	@Override
	public void write(byte[] b, int offset, int length) throws IOException {
		if (b == null)
			throw new NullPointerException();
		else if ((offset | length) < 0 || length > b.length - offset)
			throw new IndexOutOfBoundsException();

		int dotPosition;
		
		while (length != 0) {
			dotPosition = this.findStuffedDot(b, offset, offset + length);
			if (dotPosition < 0) {
				target.write(b, offset, length);
				break;
			} else {
				// Writes up to and including the dot, then the extra one; for "a\r\n.b" the dot is
				// at 3, so "a\r\n." goes out, then '.', and "b" on the next pass.
				int size = dotPosition - offset + 1;
				target.write(b, offset, size);
				target.write('.');
				length -= size;
				// Ends when the stuffed dot was the chunk's last byte.
				if (length <= 0) break;
				else offset += size;
			}
		}
	}
	
	@Override
	public void flush() throws IOException {
		target.flush();
	}

	
	/*
	@pos (%inclusive)
	@end (%exclusive)
	
	@return 後ろにドットを詰めるべきバイト位置. -1 なら必要ない.
	*/
	private int findStuffedDot(byte[] b, int pos, int end) {
		int dotPos = -1;
		
		while (pos < end && pos < b.length) {
			if (b[pos] == '.' && this.isAtLineStart()) {
				dotPos = pos;
				this.pushChar(b[pos]);
				break;
			}

			this.pushChar(b[pos]);
			pos++;
		}
		
		return dotPos;
	}
	
	private void pushChar(int b) {
		this.prevByte = this.lastByte;
		this.lastByte = b;
	}
	
	/*
	直前の2バイトが CR LF であるか（初期状態を含む）を返す。
	*/
	private boolean isAtLineStart() {
		return prevByte == CR && lastByte == LF;
	}
}
