/*
 * Logs in over a connection that is not yet enabled. It reads the server's first reply, then takes
 * one of two paths: it sends one command carrying a hex digest of text taken from that reply plus
 * suffix, or it sends two plain commands carrying fileName and then suffix. Each read is guarded
 * by a Watchdog built from the offsets map and cancelled in a finally block. Every reply must pass
 * checkReply before the next command is sent. cancel reports the job to the listener.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DigestAuthTask extends MailSession
{
    private static final String className;
    static {
        className = DigestAuthTask.class.getSimpleName();
    }
    /**
     * Maps a context string to a value; the greeting's entry sets the time limit, and each
     * Watchdog receives the whole map.
     */
    private final Map<String,Integer> offsets;
    private final TransportListener listener;
    private final String fileName;
    private final String suffix;
    private final boolean useDigest;
    
    public DigestAuthTask(final int jobId, final BaseSocketConnection e, final Map<String,Integer> offsets, final TransportListener listener, final String fileName, final String suffix, final boolean useDigest) {
        super(jobId, e);
        this.offsets = offsets;
        this.listener = listener;
        this.fileName = fileName;
        this.suffix = suffix;
        this.useDigest = useDigest;
    }
    
    @Override
    public final void execute() throws Pop3Exception {
        try {
            assert this.connection != null;
            // An already enabled connection needs no login, so the method returns without reading
            // or sending anything.
            if (this.connection.isEnabled()) {
                return;
            }
            final String lpszContext = StringResolver.valueOf("", 24);
            final Integer timeoutValue = this.offsets.get(lpszContext);
            // A missing entry gives a limit of 0.
            final int timeLimit = (timeoutValue != null) ? ((int)timeoutValue) : 0;
            MailSession.Reply reply = null;
            final Watchdog watchdog = new Watchdog(this, lpszContext, this.offsets);
            try {
                this.checkCancelled();
                this.connection.skip(timeLimit);
                this.checkCancelled();
                reply = this.readReply();
                this.checkReply(lpszContext, reply);
            }
            finally {
                watchdog.cancel();
            }
            if (this.useDigest) {
                String timestamp = null;
                // Takes the first match of the pattern in the first reply line; without a match no
                // digest can be formed, and error 12 is raised with the reply's status line and
                // lines.
                if (reply.lines != null && reply.lines[0] != null) {
                    final Pattern timestampPttn = Pattern.compile(StringResolver.valueOf("", 99));
                    final Matcher matcher = timestampPttn.matcher(reply.lines[0]);
                    if (matcher.find()) {
                        timestamp = matcher.group();
                    }
                }
                if (timestamp == null) {
                    throw new Pop3Exception(this, 12, null, lpszContext, reply.statusLine, reply.lines);
                }
                // The digest covers the matched text followed by suffix.
                final String secret = timestamp + this.suffix;
                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance(StringDecoder.lastIndexOf(4, ""));
                }
                catch (NoSuchAlgorithmException nsae) {
                    AppLog.error(DigestAuthTask.className, "", nsae);
                    // A missing digest algorithm is logged and rethrown unchecked, so it passes
                    // the IOException handler below.
                    throw new RuntimeException(nsae);
                }
                // The text is encoded with the platform default charset, and the digest bytes are
                // turned into hex characters.
                final char[] dgst = HexEncoder.toHex(md.digest(secret.getBytes()));
                final String line = StringDecoder.lastIndexOf(4, "");
                this.checkCancelled();
                // The command is the prefix, fileName, a space and the hex digest.
                this.sendCommand(StringResolver.valueOf("", 195) + this.fileName + " " + new String(dgst));
                this.checkCancelled();
                // Here the Watchdog covers only the reply, since the command has already been
                // sent.
                final Watchdog watchdog2 = new Watchdog(this, line, this.offsets);
                try {
                    reply = this.readReply();
                    this.checkReply(line, reply);
                }
                finally {
                    watchdog2.cancel();
                }
            }
            else {
                // Plain branch: fileName goes in the first command and suffix in the second, each
                // with its own Watchdog, and the second is sent only once the first reply passes
                // checkReply.
                String context = StringDecoder.lastIndexOf(-77, "");
                Watchdog watchdog3 = new Watchdog(this, context, this.offsets);
                try {
                    this.checkCancelled();
                    this.sendCommand(StringResolver.valueOf("", 6) + this.fileName);
                    this.checkCancelled();
                    reply = this.readReply();
                    this.checkReply(context, reply);
                }
                finally {
                    watchdog3.cancel();
                }
                context = StringResolver.valueOf("", 219);
                watchdog3 = new Watchdog(this, context, this.offsets);
                try {
                    this.checkCancelled();
                    this.sendCommand(StringDecoder.lastIndexOf(5, "") + this.suffix);
                    this.checkCancelled();
                    reply = this.readReply();
                    this.checkReply(context, reply);
                }
                finally {
                    watchdog3.cancel();
                }
            }
        }
        catch (IOException ioe) {
            AppLog.error(DigestAuthTask.className, "", ioe);
            this.checkCancelled();
            this.handleError(ioe);
            return;
        }
    }
    
    /**
     * Clears the calling thread's interrupt status and notifies the listener with the job id, both
     * while holding this task's lock; runtime failures are logged and not rethrown.
     */
    @Override
    public final void cancel() {
        try {
            AppLog.debug(DigestAuthTask.className, StringDecoder.lastIndexOf(-34, ""));
            if (this.listener != null) {
                synchronized (this) {
                    Thread.interrupted();
                    this.listener.onProgress(this.getJobId());
                }
            }
        }
        catch (RuntimeException ex) {
            AppLog.error(DigestAuthTask.className, "", ex);
        }
    }
}
