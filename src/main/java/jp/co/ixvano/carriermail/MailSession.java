package jp.co.ixvano.carriermail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;

/**
 * A task of the POP3 client (Pop3Client) on its connection: the client's thread runs execute,
 * then notifyResult; a failure comes as a Pop3Exception. Also the POP3 exchanges (RFC 1939) that
 * the tasks share, and what a Watchdog and an abort do to a task.
 */
public abstract class MailSession {

    /** A reply of the server: its status line and the lines that follow it. */
    public static final class Reply {

        public final String statusLine;

        public final String[] lines;

        public Reply(String statusLine, String[] lines) {
            this.statusLine = statusLine;
            this.lines = lines;
        }
    }

    protected final BaseSocketConnection connection;

    private final int id;

    private volatile boolean cancelled;

    private volatile String timedOut;

    protected MailSession(int id, BaseSocketConnection connection) {
        this.id = id;
        this.connection = connection;
    }

    public final int getId() {
        return id;
    }

    public final int getJobId() {
        return id;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public abstract void execute() throws Pop3Exception;

    /** Tells the listener that the task went well; a task that tells it in cancel() keeps that. */
    public void notifyResult() {
        cancel();
    }

    public void cancel() {
    }

    /** Stops the task from another thread: the connection is closed, which wakes the task. */
    public void abort() {
        cancelled = true;
        if (connection != null) {
            connection.reset();
        }
    }

    public void finish() {
        cancelled = true;
    }

    /** A Watchdog's timeout ran out: the connection is closed, and the task fails with code 2. */
    public void onTimeout(String name) {
        timedOut = name;
        if (connection != null) {
            connection.reset();
        }
    }

    public void onTimeoutFinished() {
    }

    /** Fails when the task was aborted (code 1) or timed out (code 2). */
    public final void checkCancelled() throws Pop3Exception {
        if (cancelled) {
            throw new Pop3Exception(this, 1, null, null, null, null);
        }
        if (timedOut != null) {
            throw new Pop3Exception(this, 2, null, timedOut, null, null);
        }
    }

    /** See {@link #checkCancelled()}. */
    public final void disconnect() throws Pop3Exception {
        checkCancelled();
    }

    /** Fails for an I/O error: as aborted or timed out where it was, else with code 3. */
    public final void handleError(IOException e) throws Pop3Exception {
        checkCancelled();
        throw new Pop3Exception(this, e instanceof SocketTimeoutException ? 2 : 3, e, null, null, null);
    }

    // ---------------------------------------------------------------- POP3

    public final void sendCommand(String command) throws IOException {
        BufferedOutputStream out = connection.getOutputBuffer();
        if (out == null) {
            throw new IOException("not connected");
        }
        out.write((command + "\r\n").getBytes("ISO-8859-1"));
        out.flush();
    }

    private String readLine() throws IOException {
        BufferedInputStream in = connection.getInputBuffer();
        if (in == null) {
            throw new IOException("not connected");
        }
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b < 0 && line.size() == 0) {
            throw new IOException("connection closed");
        }
        return line.toString("ISO-8859-1");
    }

    /** Reads a status line: "+OK" or "-ERR", and the text after it as the one line. */
    public final Reply readReply() throws IOException {
        String line = readLine();
        int blank = line.indexOf(' ');
        String status = blank < 0 ? line : line.substring(0, blank);
        return new Reply(status, new String[] { blank < 0 ? "" : line.substring(blank + 1) });
    }

    /** See {@link #readReply()}. */
    public final Reply getArgs() throws IOException {
        return readReply();
    }

    /** Fails with code 11 when the reply is not "+OK". */
    public final void checkReply(String context, Reply reply) throws Pop3Exception {
        if (!"+OK".equals(reply.statusLine)) {
            throw new Pop3Exception(this, 11, null, context, reply.statusLine, reply.lines);
        }
    }

    /** See {@link #checkReply(String, Reply)}. */
    public final void exchange(String context, Reply reply) throws Pop3Exception {
        checkReply(context, reply);
    }

    /** Sends a command within its timeout of the options and checks its status line. */
    private Reply command(BaseSocketConnection conn, Map<String, Integer> options, String name, String command)
            throws IOException, Pop3Exception {
        Integer timeout = options != null ? options.get(name) : null;
        conn.setTimeout(timeout != null ? timeout.intValue() : 0);
        checkCancelled();
        sendCommand(command);
        Reply reply = readReply();
        checkReply(name, reply);
        return reply;
    }

    /** The message numbers and UIDs of the maildrop (UIDL). */
    public final void listUids(BaseSocketConnection conn, Map<String, Integer> options, ArrayList<Integer> numbers,
            ArrayList<String> uids) throws IOException, Pop3Exception {
        command(conn, options, "UIDL", "UIDL");
        for (String line = readLine(); !line.equals("."); line = readLine()) {
            String[] f = line.trim().split("\\s+");
            if (f.length >= 2) {
                try {
                    numbers.add(Integer.valueOf(f[0]));
                    uids.add(f[1]);
                } catch (NumberFormatException e) {
                    // no listing line
                }
            }
        }
    }

    /** See {@link #listUids}. */
    public final void listMessages(BaseSocketConnection conn, Map<String, Integer> options,
            ArrayList<Integer> numbers, ArrayList<String> uids) throws IOException, Pop3Exception {
        listUids(conn, options, numbers, uids);
    }

    /** The size of a message in bytes (LIST n). */
    public final int getMessageSize(BaseSocketConnection conn, Map<String, Integer> options, int number)
            throws IOException, Pop3Exception {
        Reply reply = command(conn, options, "LIST", "LIST " + number);
        String[] f = reply.lines[0].trim().split("\\s+");
        try {
            return Integer.parseInt(f[f.length - 1]);
        } catch (NumberFormatException e) {
            throw new Pop3Exception(this, 11, null, "LIST", reply.statusLine, reply.lines);
        }
    }

    /** Books a message for deletion (DELE n); the server deletes it at QUIT. */
    public final void deleteMessage(BaseSocketConnection conn, Map<String, Integer> options, int number)
            throws IOException, Pop3Exception {
        command(conn, options, "DELE", "DELE " + number);
    }

    /** See {@link #deleteMessage}. */
    public final void selectUid(BaseSocketConnection conn, Map<String, Integer> options, int number)
            throws IOException, Pop3Exception {
        deleteMessage(conn, options, number);
    }
}
