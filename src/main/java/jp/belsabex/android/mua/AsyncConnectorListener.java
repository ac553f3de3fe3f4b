package jp.belsabex.android.mua;

import java.io.IOException;

/**
 * Hears how the requests of an asynchronous sender or receiver end. It is called on the
 * connection's own thread.
 */
public interface AsyncConnectorListener {

    /** The connection of the request is open (and logged in). */
    void onOpened(int requestId);

    /** The connection of the request is closed. */
    void onClosed(int requestId);

    /**
     * A request failed.
     *
     * @param resultCode 1 cancelled, 2 timed out, 3 I/O error, 11 refused by the server, 14 not
     *            open, 15 nothing to send, 21 internal error (the POP3 receiver adds its own)
     * @param exception the I/O error, or null
     * @param detail1 SMTP: the command that timed out or was refused; POP3: the user name
     * @param detail2 SMTP: the server's reply code; POP3: the password
     * @param details SMTP: the lines of the server's reply; POP3: the APOP arguments
     */
    void onRequestAborted(int requestId, int resultCode, IOException exception, String detail1, String detail2,
            String[] details);

    /** A failure outside any request (the connection broke while idle). */
    void onAccidentOccurred(int resultCode, IOException exception, String detail);
}
