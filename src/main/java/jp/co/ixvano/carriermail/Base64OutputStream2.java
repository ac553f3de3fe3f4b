/*
 * Wraps an output stream and passes every written byte through a Base64Codec, encoding or decoding
 * depending on the flag fixed at construction. Each write feeds the codec, then drains whatever
 * output the codec has ready into the wrapped stream, so output can lag behind input. close sends
 * the codec a length of -1 and then flushes, which drains the remaining results and flushes the
 * wrapped stream.
 */
package jp.co.ixvano.carriermail;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream2 extends FilterOutputStream {

    private final boolean encode;
    private final Base64Codec codec;
    /**
     * Reused by write(int) and close, so no array is allocated for each single byte.
     */
    private final byte[] singleByte = new byte[1];

    public Base64OutputStream2(OutputStream out, boolean encode) {
        super(out);
        this.encode = encode;
        codec = new Base64Codec();
    }

    public Base64OutputStream2(OutputStream out, boolean encode, int lineLength, byte[] lineSeparator) {
        super(out);
        this.encode = encode;
        codec = new Base64Codec(lineLength, lineSeparator);
    }

    public Base64OutputStream2(OutputStream out) {
        // Defaults to encoding.
        this(out, true);
    }

    /** 
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int data) throws IOException {
        try {
            // The cast keeps only the low 8 bits, so 0x141 is written as 0x41.
            singleByte[0] = (byte) data;
            write(singleByte, 0, 1);
        } catch (AuthRuntimeException e) {

        }
    }

    /** 
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        if (data == null) {
            throw new NullPointerException();
        } else if (offset < 0 || length < 0 || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        } else if (offset > data.length || offset + length > data.length) {
            throw new IndexOutOfBoundsException();
        } else if (length > 0) {
            if (encode) {
                codec.encode(data, offset, length);
            } else {
                codec.decode(data, offset, length);
            }
            // False drains the ready output without flushing the wrapped stream.
            writeOutput(false);
        }
    }

    private final void writeOutput(boolean isEOF) throws IOException {
        int avail = codec.available();
        if (avail > 0) {
            // The buffer is sized to what the codec reports, but only the count that readResults
            // returns is written.
            byte[] buf = new byte[avail];
            int c = codec.readResults(buf, 0, avail);
            if (c > 0) {
                out.write(buf, 0, c);
            }
        }
        // Only flush passes true, so plain writes never flush the wrapped stream.
        if (isEOF) {
            out.flush();
        }
    }

    /** 
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        try {
            writeOutput(true);
        } catch (AuthRuntimeException e) {

        }
    }

    /** 
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException {
        try {
            if (encode) {
                // The write path rejects negative lengths, so close is the only place a length of
                // -1 reaches the codec; flush then drains what it produced.
                codec.encode(singleByte, 0, -1);
            } else {
                codec.decode(singleByte, 0, -1);
            }
            flush();
        } catch (AuthRuntimeException e) {

        }
    }
}
