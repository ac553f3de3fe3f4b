/*
 * Stand-in for an outside stream library that the mail library imports (vendor.lib.io.stream), which no
 * registry serves: copies a stream, the one member its caller (TextContent) uses.
 */
package vendor.lib.io.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier {

    private StreamCopier() {
    }

    /** Copies the input to its end into the output; returns the number of bytes copied. */
    public static int copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int total = 0;
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
