/*
 * Base64-encodes written bytes into 76-character lines ended by CRLF, staging them in encodedBuf
 * and passing it to the wrapped stream each time it fills. Up to two leftover input bytes wait in
 * workBuffer between calls, so finishAndFlush (also run by close) must be called to pad the last
 * group with '=' and end the final line. When the native library loads, encodeChunks hands the
 * work to nativeFillBuffer; otherwise fillWorkBuffer packs bytes and encodeChunks turns each full
 * group into four characters.
 */
package jp.belsabex.android.mua.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.belsabex.android.internal.mua.util.NativeLibraryLoader;
import jp.belsabex.android.internal.mua.log.Log;

public class Base64OutputStream extends FilterOutputStream {
	private static final int CR = 13;
	private static final int LF = 10;

	private static final boolean assertionsDisabled
			= !Base64OutputStream.class.desiredAssertionStatus();
	
	/**
	 * Holds exactly 20 lines of 76 characters plus CRLF, so a full buffer ends on a line break.
	 */
	private final byte[] encodedBuf = new byte[78 * 20];
	/*
	workBufLength は 0,1,2 のいずれか。
	処理中でのみ 3 まで増える。
	*/
	private int workBuffer;
	private int workBufLength = 0;
	private int encodedLength;
	private int wroteByteCount;
	/**
	 * Characters on the current line in the Java path, reset to 0 at 76.
	 */
	private int lineCount = 0;
	private final byte[] singleByte = new byte[1];
	// 最後に出力した2バイト
	private byte[] lineSeparator = new byte[] { CR, LF };
	
	// 行区切り
	private static final byte[] CRLF = new byte[] { CR, LF };
	private static final byte[] encodeTable = new byte[] {
		            'A','B','C','D','E','F','G',
		'H','I','J','K','L','M','N','O','P',
		'Q','R','S','T','U','V','W','X','Y',
		'Z','a','b','c','d','e','f','g','h',
		'i','j','k','l','m','n','o','p','q',
		'r','s','t','u','v','w','x','y','z',
		'0','1','2','3','4','5','6','7','8',
		'9','+','/'
	};
	
	public Base64OutputStream(OutputStream out) {
		super(out);
	}
	
	@Override
	public void write(int oneByte) throws IOException {
		singleByte[0] = (byte) oneByte;
		this.write(singleByte, 0, 1);
	}
	
	@Override
	public void write(byte[] buffer) throws IOException {
		this.write(buffer, 0, buffer.length);
	}
	
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		if (buffer == null) throw new NullPointerException();
		// offset + count < 0 catches int overflow of the sum.
		if (offset < 0 || count < 0 || offset + count < 0) {
			throw new IndexOutOfBoundsException();
		} else if (offset > buffer.length || offset + count > buffer.length) {
			throw new IndexOutOfBoundsException();
		}
		
		int encodeLen;
		while (count > 0) {
			encodeLen = this.encodeChunks(buffer, offset, count);
			
			// Once full, the buffer goes out and its last two bytes are kept for the final
			// line-end check.
			if (encodedLength >= encodedBuf.length) {
				out.write(encodedBuf, 0, encodedLength);
				System.arraycopy(encodedBuf, encodedLength - 2,
						lineSeparator, 0, lineSeparator.length);
				wroteByteCount += encodedLength;
				encodedLength = 0;
			}
			
			offset += encodeLen;
			count -= encodeLen;
		}
	}
	
	@Override
	public void flush() throws IOException {
		out.flush();
	}
	
	public void finishAndFlush() throws IOException {
		if (workBufLength > 0) {
			final int writingWorkBuf = this.workBuffer;
			// Two leftover bytes give three characters and one '='; one byte gives two and '=='.
			// For a single 0x4D, workBuffer is 0x4D0000, bits 23-18 are 19 ('T') and bits 17-12
			// are 16 ('Q'), giving "TQ==".
			if (workBufLength == 2) {
				encodedBuf[encodedLength++] =
						encodeTable[(writingWorkBuf >> 18) & 0x3F];
				encodedBuf[encodedLength++] =
						encodeTable[(writingWorkBuf >> 12) & 0x3F];
				encodedBuf[encodedLength++] =
						encodeTable[(writingWorkBuf >> 6) & 0x3F];
				encodedBuf[encodedLength++] = '=';
			} else if (workBufLength == 1) {
				encodedBuf[encodedLength++] =
						encodeTable[(writingWorkBuf >> 18) & 0x3F];
				encodedBuf[encodedLength++] =
						encodeTable[(writingWorkBuf >> 12) & 0x3F];	
				encodedBuf[encodedLength++] = '=';
				encodedBuf[encodedLength++] = '=';
			}
			if (!assertionsDisabled && encodedLength % 78 % 4 != 0) {
				throw new AssertionError();
			}
			workBuffer = 0;
			workBufLength = 0;
		}
		if (encodedLength > 0) {
			out.write(encodedBuf, 0, encodedLength);
			System.arraycopy(encodedBuf, encodedLength - 2,
					lineSeparator, 0, lineSeparator.length);
			wroteByteCount += encodedLength;
			encodedLength = 0;
		}
		// Adds CRLF only when the saved first byte is not CR and the second is not LF; if nothing
		// was ever written, the initial CRLF suppresses it.
		if (lineSeparator[0] != CR && lineSeparator[1] != LF) {
			out.write(CRLF);
			System.arraycopy(CRLF, 0, lineSeparator, 0, lineSeparator.length);
			wroteByteCount += CRLF.length;
		}
		
		out.flush();
	}
	
	@Override
	public void close() throws IOException {
		this.finishAndFlush();
		out.close();
	}
	
	/**
	 * Counts bytes handed to the wrapped stream, not those still in encodedBuf.
	 */
	public int getWroteByteCount() {
		return wroteByteCount;
	}
	
	//= = = = = = = = = = = = = = = = = = = = = = = =
	
	/* NDK */
	private static final String LOG_TAG
			= Base64OutputStream.class.getSimpleName();
	/**
	 * Fixed once when the class loads; a missing library is logged and selects the Java encoder.
	 */
	private static final boolean nativeLoaded;
	static {
		boolean ready;
		try {
			NativeLibraryLoader.load();
			ready = true;
		} catch (UnsatisfiedLinkError e) {
			Log.w(LOG_TAG,
					e.getClass().getSimpleName() + " ; " + e.getMessage());
			ready = false;
		}
		nativeLoaded = ready;
	}
	
	/*
	入力を3バイトずつエンコードして encodedBuf に書き込み、消費したバイト数を返す。
	encodedBuf が満杯 (78 * 20 byte) になった時点で戻る。
	
	開始時 workbufは 0〜2 byte
	終了時 workbufは 0〜2 byte
	*/
	private int encodeChunks(byte[] buf, int offset, int count) {
		if (!nativeLoaded) {
			int length = 0;
			do {
				if (!assertionsDisabled
						&& (workBufLength < 0 || workBufLength >= 3)) {
					throw new AssertionError();
				}
				int prePos = workBufLength;
				int chunkLen = this.fillWorkBuffer(buf, offset + length,
						count - length);
				length += chunkLen;
				
				if (!assertionsDisabled
						&& workBufLength != prePos + chunkLen) {
					throw new AssertionError();
				}
				
				if (!assertionsDisabled
						&& (workBufLength < 0 || workBufLength > 3)) {
					throw new AssertionError();
				}
				
				// Fewer than three bytes buffered means the input ran out; they wait for the next
				// write or finishAndFlush.
				if (workBufLength < 3) {
					return length;
				}
				
				if (!assertionsDisabled && workBufLength != 3) {
					throw new AssertionError();
				}

				// Splits the 24 bits into four 6-bit table indexes, most significant first.
				final int writingWorkBuf = workBuffer;
				encodedBuf[encodedLength++]
						= encodeTable[(writingWorkBuf >> 18) & 0x3F];
				encodedBuf[encodedLength++]
						= encodeTable[(writingWorkBuf >> 12) & 0x3F];
				encodedBuf[encodedLength++]
						= encodeTable[(writingWorkBuf >> 6) & 0x3F];
				encodedBuf[encodedLength++] = encodeTable[writingWorkBuf & 0x3F];
				
				if (!assertionsDisabled && encodedLength % 78 % 4 != 0) {
					throw new AssertionError();
				}

				workBuffer = 0;
				workBufLength = 0;
				lineCount += 4;
				if (!assertionsDisabled && lineCount % 4 != 0) {
					throw new AssertionError();
				}

				// After 19 groups (76 characters), CRLF brings encodedLength to a multiple of 78.
				if (lineCount % 76 == 0) {
					System.arraycopy(CRLF, 0, encodedBuf, encodedLength,
							CRLF.length);
					encodedLength += CRLF.length;
					if (!assertionsDisabled && encodedLength % 78 != 0) {
						throw new AssertionError();
					}
					lineCount = 0;
				}
				
				// Returns early when full so write can drain the buffer before more input is
				// encoded.
				if (encodedLength >= encodedBuf.length) {
					if (!assertionsDisabled
							&& encodedLength != encodedBuf.length) {
						throw new AssertionError();
					}
					return length;
				}
			} while (length < count);
			return length;
		} else {
			// The native routine receives encodedBuf and returns the count of input bytes
			// consumed.
			return nativeFillBuffer(buf, offset, count, encodedBuf);
		}
	}

	private int fillWorkBuffer(byte[] buf, int offset, int count) {
		if (!assertionsDisabled
				&& (workBufLength < 0 || workBufLength >= 3)) {
			throw new AssertionError();
		}
		
		int c = 0;
		while (c < count && workBufLength < 3) {
			if (!assertionsDisabled && buf.length < offset + c) {
				throw new AssertionError();
			}
			
			// Widens the signed byte to 0-255; -1 becomes 255.
			int e = buf[offset + c] > 0
					? buf[offset + c] : buf[offset + c] & 0xFF;
			if (workBufLength == 0) {
				workBuffer |= e << 16;
			} else if (workBufLength == 1) {
				workBuffer |= e << 8;
			} else if (workBufLength == 2) {
				workBuffer |= e;
			}
			workBufLength++;
			c++;
		}
		return c;
	}
	
	private final native int nativeFillBuffer(byte[] buf, int offset, int count,
			byte[] obuf);
}
