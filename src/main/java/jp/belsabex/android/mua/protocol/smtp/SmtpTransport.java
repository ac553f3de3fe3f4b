package jp.belsabex.android.mua.protocol.smtp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * The connection that the SMTP sender talks over.
 */
interface SmtpTransport {

    /** Connects, within timeoutMillis (0 for no limit). */
    void connect(int timeoutMillis) throws IOException, GeneralSecurityException;

    /** Turns the open connection into TLS (after STARTTLS). */
    void startTls(int timeoutMillis) throws IOException, GeneralSecurityException;

    boolean isConnected();

    /** The stream to the server, or null once closed. */
    BufferedOutputStream getOutputStream();

    /** The stream from the server, or null once closed. */
    BufferedInputStream getInputStream();

    void close() throws IOException;

    /** Closes at once, from another thread too. */
    void abort() throws IOException;
}
