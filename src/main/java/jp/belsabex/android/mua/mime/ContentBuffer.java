package jp.belsabex.android.mua.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A buffer for the bytes of a content, read and written at offsets. The memory behind it grows
 * as it is written, so a large length costs only what is used. A write past the length extends
 * it: the stream readers stop once their limit is reached and keep the whole last chunk.
 */
class ContentBuffer {

    private int length;

    private byte[] data = new byte[0];

    /**
     * @param name unused; kept for the callers' form
     * @param length the length of the buffer
     */
    ContentBuffer(String name, int length) {
        if (length < 0) {
            throw new IllegalArgumentException("length: " + length + " is illegal");
        }
        this.length = length;
    }

    int length() {
        return length;
    }

    /** Copies count bytes from src at srcOffset into the buffer at destOffset. */
    void writeBytes(byte[] src, int srcOffset, int destOffset, int count) throws IOException {
        if (destOffset < 0 || count < 0) {
            throw new IndexOutOfBoundsException("offset " + destOffset + " count " + count + " length " + length);
        }
        length = Math.max(length, destOffset + count);
        if (destOffset + count > data.length) {
            data = Arrays.copyOf(data, Math.min(length, Math.max(destOffset + count, data.length * 2)));
        }
        System.arraycopy(src, srcOffset, data, destOffset, count);
    }

    /** Copies count bytes of the buffer at srcOffset into dest at destOffset; returns count. */
    int readBytes(byte[] dest, int srcOffset, int destOffset, int count) throws IOException {
        if (srcOffset < 0 || count < 0 || srcOffset + count > length) {
            throw new IndexOutOfBoundsException("offset " + srcOffset + " count " + count + " length " + length);
        }
        int available = Math.max(0, Math.min(count, data.length - srcOffset));
        System.arraycopy(data, srcOffset, dest, destOffset, available);
        Arrays.fill(dest, destOffset + available, destOffset + count, (byte) 0);
        return count;
    }

    /** The whole buffer as a stream. */
    InputStream getInputStream() {
        if (data.length < length) {
            data = Arrays.copyOf(data, length);
        }
        return new ByteArrayInputStream(data, 0, length);
    }

    void close() {
        data = new byte[0];
    }
}
