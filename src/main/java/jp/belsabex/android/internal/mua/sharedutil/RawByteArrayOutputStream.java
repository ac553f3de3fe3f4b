/*
 * A ByteArrayOutputStream that exposes its internal buffer directly and, when expandOnWrite is
 * set, grows that buffer in large steps once its content would pass 768 KB.
 */
package jp.belsabex.android.internal.mua.sharedutil;

import java.io.ByteArrayOutputStream;

public final class RawByteArrayOutputStream extends ByteArrayOutputStream {

	private final boolean expandOnWrite;

	public RawByteArrayOutputStream(boolean expandOnWrite) {
		super();
		this.expandOnWrite = expandOnWrite;
	}

	public RawByteArrayOutputStream(int size, boolean expandOnWrite) {
		super(size);
		this.expandOnWrite = expandOnWrite;
	}

	/**
	 * Returns the live backing array, not a copy; only the first size() bytes are valid, and the
	 * reference goes stale after any later growth.
	 */
	public byte[] array() {
		return buf;
	}

	/**
	 * Grows the buffer to exactly size and keeps the count bytes written so far; a size equal to
	 * or below the current length does nothing.
	 */
	public void eusureArraySize(int size) {
		if (size > buf.length) {
			byte[] newbuf = new byte[size];
			System.arraycopy(buf, 0, newbuf, 0, count);
			buf = newbuf;
		}
	}

	@Override
	public void write(int oneByte) {
		if (expandOnWrite) {
			growBufferFor(1);
		}
		super.write(oneByte);
	}

	@Override
	public void write(byte[] buffer, int offset, int len) {
		if (expandOnWrite) {
			growBufferFor(len);
		}
		super.write(buffer, offset, len);
	}

	@Deprecated
	@Override
	public byte[] toByteArray() {
		return super.toByteArray();
	}

	private void growBufferFor(int len) {
		final int CRITICAL_POINT = 786432; // = 768 * 1024. (0.75MB)
		final int MARGINARY_SIZE = 2048 * 256; // = 524288 = 0.5 MB
		final int SUGGESTED_SIZE = 1572864; // = 1.5 * 1024 * 1024. (1.5MB)
		int cc = count + len;
		// Below 768 KB, or while the buffer still has room, nothing is done here and the
		// superclass growth rule applies.
		if ((cc > CRITICAL_POINT) && (cc > buf.length)) {
			// Rounds cc up to a multiple of 524288 and then raises it to at least 1572864; for
			// example cc 800000 rounds to 1048576, so 1572864 is allocated.
			int m = (cc + MARGINARY_SIZE - 1) / MARGINARY_SIZE * MARGINARY_SIZE;
			int s = m >= SUGGESTED_SIZE ? m : SUGGESTED_SIZE;
			eusureArraySize(s);
		}
	}
}
