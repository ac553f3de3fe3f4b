package jp.co.ixvano.carriermail;

import java.io.ByteArrayOutputStream;

/** The bytes of one key or value as the mail file parser reads them; the parser stops it at its own limit. */
public final class LimitedByteBuffer extends ByteArrayOutputStream {

    public int getLength() {
        return count;
    }

    /** The buffer itself; its first {@link #getLength()} bytes are the content. */
    public byte[] getBuffer() {
        return buf;
    }
}
