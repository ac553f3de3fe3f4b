/*
 * ByteArrayOutputStream that, with auto growth on, enlarges its buffer before each write in large
 * steps once the content would pass half of softLimit. growFor picks the new size, and
 * ensureCapacity reallocates the array and copies the written bytes into it. Below that threshold
 * the base class grows the buffer itself. getBuffer exposes the live array, of which the first
 * size() bytes are valid.
 */
package jp.co.ixvano.carriermail;

import java.io.ByteArrayOutputStream;

/**
 * 内部バッファ長が可変な{@link ByteArrayOutputStream}です。
 * 自動伸長時には閾値{@link #MAX_CAPACITY}と伸長幅{@link #GROW_LIMIT}が適用されます。
 *
 */
public final class GrowableByteStream extends ByteArrayOutputStream {
	// 自動伸長時のバッファサイズの下限。
	private static final int MAX_CAPACITY = 3 * 512 * 1024; // 1.5メガバイト
	// 自動伸長時のサイズの刻み幅。
	private static final int GROW_LIMIT = 512 * 1024; // 0.5メガバイト

	/**
	 * Smallest size growFor will enlarge to; growth begins once the content would pass half of it.
	 */
	private final int softLimit;
	/**
	 * Step to which sizes chosen by growFor are rounded up.
	 */
	private final int growStep;
	private final boolean autoGrow;

	/**
	 * デフォルトのコンストラクタ。
	 * @param autoGrow
	 */
	public GrowableByteStream(boolean autoGrow) {
		super();
		this.softLimit = MAX_CAPACITY;
		this.growStep = GROW_LIMIT;
		this.autoGrow = autoGrow;
	}

	/**
	 * 初期長を指定するコンストラクタ。
	 * @param size
	 * @param autoGrow
	 */
	public GrowableByteStream(int size, boolean autoGrow) {
		super(size);
		this.softLimit = MAX_CAPACITY;
		this.growStep = GROW_LIMIT;
		this.autoGrow = autoGrow;
	}

	/**
	 * 初期長と伸長の閾値・伸長幅を指定するコンストラクタ。
	 * @param size
	 * @param softLimit
	 * @param growStep
	 */
	public GrowableByteStream(int size, int softLimit, int growStep) {
		super(size);
		// Both values must be at least 2 and are rounded up to an even number, so 5 becomes 6.
		if (2 > softLimit) {
			throw new IllegalArgumentException(
					TextTable.valueOf("", -74) + softLimit);
		}
		if (2 > growStep) {
			throw new IllegalArgumentException(
					MessageTable.lastIndexOf(363, "") + growStep);
		}
		this.softLimit = (softLimit + 1) / 2 * 2; // only even
		this.growStep = (growStep + 1) / 2 * 2; // only even
		// This constructor always turns on auto growth.
		this.autoGrow = true;
	}

	/**
	 * 内部バッファを取得します。
	 * @return
	 */
	public byte[] getBuffer() {
		// Returns the internal array itself; a later write may replace it with a larger one.
		return buf;
	}

	/**
	 * <p>サイズを引き数に指定した大きさまで増加させます。
	 * @param size
	 */
	public void ensureCapacity(int size) {
		try {
			// Never shrinks the array, and copies only the first count bytes into the new one.
			if (size > buf.length) {
				byte[] temp = new byte[size];
				System.arraycopy(buf, 0, temp, 0, count);
				buf = temp;
			}
		} catch (BufferGrowException ex) {
			// ignore
		}
	}

	@Override
	public void write(int oneByte) {
		if (autoGrow) {
			growFor(1);
		}
		super.write(oneByte);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) {
		if (autoGrow) {
			growFor(length);
		}
		super.write(buffer, offset, length);
	}

	@Override
	@Deprecated
	public byte[] toByteArray() {
		return super.toByteArray();
	}

	/**
	 * With the defaults, softLimit is 1572864 and growStep is 524288. Count 700000 plus n 100000
	 * gives 800000, which is above 786432; it rounds up to 1048576 and is then raised to 1572864.
	 * A need of 2000000 rounds up to 2097152.
	 */
	private final void growFor(int n) {
		int temp = this.count + n;
		if (temp > this.softLimit / 2 && temp > this.buf.length) {
			temp = (temp + this.growStep - 1) / this.growStep * this.growStep;
			if (temp < this.softLimit) {
				temp = this.softLimit;
			}
			ensureCapacity(temp);
		}
	}
}
