package jp.belsabex.android.mua.protocol.pop;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A request to the POP3 receiver's thread. The thread calls prepare, execute and, when it went
 * well, complete (which tells the listener); a failure comes as a Pop3ProtocolException. Also
 * the commands and replies of POP3 (RFC 1939) that the requests share.
 */
abstract class Pop3Request {

    private final int requestId;

    protected final Pop3Transport transport;

    private final HashMap<String, Integer> timeouts;

    private volatile boolean canceled;

    Pop3Request(int requestId, Pop3Transport transport, HashMap<String, Integer> timeouts) {
        this.requestId = requestId;
        this.transport = transport;
        this.timeouts = new HashMap<String, Integer>(timeouts);
    }

    int getRequestId() {
        return requestId;
    }

    /** A name of the request for the log. */
    String getRequestType() {
        return getClass().getSimpleName();
    }

    /** Fails when the receiver was never opened. */
    void prepare() throws Pop3ProtocolException {
        if (transport == null) {
            throw new Pop3ProtocolException(14, "requestOpen() is not called yet", null);
        }
    }

    abstract void execute() throws Pop3ProtocolException;

    /** Tells the listener that the request went well. */
    abstract void complete();

    /** Stops the request: the connection is aborted, which wakes the thread. */
    void cancel() {
        canceled = true;
        if (transport != null) {
            transport.abort();
        }
    }

    void finishCancel() {
        canceled = true;
    }

    // ---------------------------------------------------------------- POP3

    /** Sets the timeout of the command about to be sent. */
    protected void timeout(String target) throws IOException {
        Integer millis = timeouts.get(target);
        transport.setTimeout(millis != null ? millis.intValue() : 0);
    }

    /** The timeout of a command in milliseconds; 0 for none. */
    protected int getTimeout(String target) {
        Integer millis = timeouts.get(target);
        return millis != null ? millis.intValue() : 0;
    }

    /** Reads a status line; returns what follows "+OK", fails on "-ERR" with code 11. */
    protected String readStatus(String target) throws Pop3ProtocolException {
        String line;
        try {
            line = transport.readLine();
        } catch (IOException e) {
            throw failure(e, target);
        }
        if (line == null) {
            throw failure(new IOException("connection closed"), target);
        }
        if (!line.startsWith("+OK")) {
            throw new Pop3ProtocolException(11, line, null);
        }
        return line.substring(3).trim();
    }

    /** Sends a command and reads its status line (see {@link #readStatus}). */
    protected String command(String command, String target) throws Pop3ProtocolException {
        try {
            timeout(target);
            transport.writeLine(command);
        } catch (IOException e) {
            throw failure(e, target);
        }
        return readStatus(target);
    }

    /** Reads the lines of a multi-line reply up to its ".", with the stuffed dots taken off. */
    protected ArrayList<String> readLines(String target) throws Pop3ProtocolException {
        ArrayList<String> lines = new ArrayList<String>();
        try {
            String line;
            while ((line = transport.readLine()) != null && !line.equals(".")) {
                lines.add(line.startsWith(".") ? line.substring(1) : line);
            }
            if (line == null) {
                throw new IOException("connection closed");
            }
        } catch (IOException e) {
            throw failure(e, target);
        }
        return lines;
    }

    /** The failure that an I/O error means: cancelled (1), timed out (2) or an I/O error (3). */
    protected Pop3ProtocolException failure(IOException e, String target) {
        if (canceled) {
            return new Pop3ProtocolException(1, "cancelled", e);
        }
        if (e instanceof SocketTimeoutException) {
            return new Pop3ProtocolException(2, target, e);
        }
        return new Pop3ProtocolException(3, target, e);
    }

    /** The message numbers and UIDs of the maildrop (UIDL), in order. */
    protected ArrayList<String[]> listUids() throws Pop3ProtocolException {
        command("UIDL", Pop3AsyncReceiver.TIMEOUT_POP3_UIDL);
        ArrayList<String[]> list = new ArrayList<String[]>();
        for (String line : readLines(Pop3AsyncReceiver.TIMEOUT_POP3_UIDL)) {
            String[] f = line.trim().split("\\s+");
            if (f.length >= 2) {
                list.add(new String[] { f[0], f[1] });
            }
        }
        return list;
    }
}
