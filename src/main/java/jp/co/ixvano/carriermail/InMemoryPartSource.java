/*
 * Serves a byte array held in memory as a download source. It reports the array length as the
 * size, gives a fixed file name and content type, and hands out a fresh stream over the same bytes
 * on each open.
 */
package jp.co.ixvano.carriermail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InMemoryPartSource implements DownloadSource {
    /**
     * Kept as the array reference given, so every stream opened reads this same array.
     */
    private final byte[] data;
    private final String name;
    private final ContentType type;

    public InMemoryPartSource(final byte[] data, final String name,
            final ContentType type) {
        // Checked only when assertions are enabled.
        assert data != null;
        this.data = data;
        this.name = name;
        this.type = type;
    }

    @Override
    public long getSize() {
        try {
            return data.length;
        } catch (StreamException e) {
            /* Ignore */
        }
        return 0;
    }

    @Override
    public ContentType getContentKind() {
        return type;
    }

    @Override
    public String getFileName() {
        return name;
    }

    @Override
    public InputStream openStream() throws IOException {
        try {
            // Each call builds a new stream positioned at the start, so callers can open and read
            // repeatedly and independently.
            return new ByteArrayInputStream(data);
        } catch (StreamException e) {
            /* Ignore */
        }
        return null;
    }

}
