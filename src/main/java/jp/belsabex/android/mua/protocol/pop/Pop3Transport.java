package jp.belsabex.android.mua.protocol.pop;

import java.io.IOException;
import java.io.InputStream;

/**
 * The connection that the POP3 receiver talks over.
 */
interface Pop3Transport {

    /** Connects, within timeoutMillis (0 for no limit). */
    void connect(int timeoutMillis) throws IOException;

    boolean isConnected();

    /** Sets how long a read may wait (0 for no limit). */
    void setTimeout(int timeoutMillis) throws IOException;

    void writeLine(String line) throws IOException;

    /** One line without its line break; null at the end of the stream. */
    String readLine() throws IOException;

    /** The stream from the server, for the lines of a message. */
    InputStream getInputStream() throws IOException;

    void close() throws IOException;

    /** Closes at once, from another thread too. */
    void abort();
}
