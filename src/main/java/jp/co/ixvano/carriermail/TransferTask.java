/*
 * Base for tasks that fetch message data. copyToFile sends a retrieval command and checks the
 * reply, then streams the raw data into a file through TerminatorStrippingOutputStream until the
 * end marker arrives, counting bytes and reporting progress in chunkSize steps. The report methods
 * clear the thread's interrupt status and forward events to the Session under this task's lock.
 * Failures there are logged, and the boolean methods answer them with true so a transfer goes on.
 * setRange stores two counts that cancel later passes to the Session.
 */
package jp.co.ixvano.carriermail;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public abstract class TransferTask extends MailSession
{
    private static final String className;
    private final Session session;
    /**
     * Both stay -1 until a subclass calls setRange.
     */
    private int start = -1;
    private int end = -1;
    /**
     * A positive value turns on a size report every chunkSize counted bytes; zero or less turns
     * them off.
     */
    private final int chunkSize;
    /**
     * Per-context settings read by each Watchdog this task creates.
     */
    public final Map<String,Integer> offsets;
    /**
     * Byte limit given to the output stream and checked by subclasses; a negative value means no
     * limit.
     */
    public final int maxSize;
    public final boolean keepFiles;
    
    public TransferTask(final int jobId, final BaseSocketConnection e, final Map<String,Integer> offsets, final Session session, final int chunkSize, final boolean keepFiles, final int maxSize) {
        super(jobId, e);
        this.offsets = offsets;
        this.session = session;
        this.chunkSize = chunkSize;
        this.keepFiles = keepFiles;
        this.maxSize = maxSize;
    }
    
    public final void setRange(final int start, final int end) {
        this.start = start;
        this.end = end;
    }
    
    /**
     * Sends the Session a single count for this job; without a Session it only logs.
     */
    public final void reportProgress(final int bytesTransferred) {
        try {
            AppLog.debug(TransferTask.className, StringResolver.valueOf("", 4));
            if (this.session != null) {
                synchronized (this) {
                    Thread.interrupted();
                    this.session.setCounter(this.getJobId(), bytesTransferred);
                }
            }
        }
        catch (RuntimeException ex) {
            AppLog.error(TransferTask.className, "", ex);
        }
    }
    
    public final boolean reportPart(final String mailFileName, final int index, final int numParts, final boolean isTruncated, final int numBytes) {
        try {
            AppLog.debug(TransferTask.className, StringResolver.valueOf("", 793));
            if (this.session != null) {
                synchronized (this) {
                    Thread.interrupted();
                    return this.session.sendCommand(this.getJobId(), mailFileName, index, numParts, isTruncated, numBytes);
                }
            }
            // With no Session, or on a runtime failure, the answer is true, so the caller carries
            // on with the part.
            return true;
        }
        catch (RuntimeException ex) {
            AppLog.error(TransferTask.className, "", ex);
            return true;
        }
    }
    
    public final void reportSize(final String mailFileName, final int index, final int numParts, final int numBytes, final int partialBytes, final int partialOffset) {
        try {
            AppLog.debug(TransferTask.className, StringDecoder.lastIndexOf(245, ""));
            if (this.session != null) {
                synchronized (this) {
                    Thread.interrupted();
                    this.session.sendRequest(this.getJobId(), mailFileName, index, numParts, numBytes, partialBytes, partialOffset);
                }
            }
        }
        catch (RuntimeException ex) {
            AppLog.error(TransferTask.className, "", ex);
        }
    }
    
    /**
     * Returns the Session's answer; BatchTransferTask stops its loop on false.
     */
    public final boolean reportResult(final String mailFileName, final String partFileName, final int index, final int numParts, final int messageBytes, final boolean isTruncated, final int numKeptTopLines, final boolean isSizeFixed, final int totalMessageLines, final String attObj, final String[] attachments) {
        try {
            AppLog.debug(TransferTask.className, StringResolver.valueOf("", -16));
            if (this.session != null) {
                synchronized (this) {
                    Thread.interrupted();
                    return this.session.connect(this.getJobId(), mailFileName, partFileName, index, numParts, messageBytes, isTruncated, numKeptTopLines, isSizeFixed, totalMessageLines, attObj, attachments);
                }
            }
            return true;
        }
        catch (RuntimeException ex) {
            AppLog.error(TransferTask.className, "", ex);
            return true;
        }
    }
    
    /**
     * Returns the bytes read after the reply, less the terminator length when the loop stops on
     * the end marker. Data is written to truncFileName; messageBytes and maxBytes are passed only
     * to reportSize.
     */
    public final int copyToFile(final String retrCommand, final String mailFileName, final int index, final int numParts, final int messageBytes, final int maxBytes, final String truncFileName) throws Pop3Exception, IOException {
        final String terminator = StringDecoder.lastIndexOf(58, "");
        final int terminatorLen = terminator.length();
        String context;
        // The command's prefix picks the context string used for the Watchdog and checkReply; any
        // other command is rejected before anything is sent.
        if (retrCommand.startsWith(StringDecoder.lastIndexOf(5, ""))) {
            context = StringDecoder.lastIndexOf(4, "");
        }
        else if (retrCommand.startsWith(StringDecoder.lastIndexOf(6, ""))) {
            context = StringResolver.valueOf("", 38);
        }
        else {
            assert false;
            throw new IllegalArgumentException(StringResolver.valueOf("", 427) + retrCommand + StringDecoder.lastIndexOf(3, ""));
        }
        int bytesTransferred;
        // The stream is opened before the command is sent, so a bad path fails without touching
        // the connection; its cut-off is maxSize, not the maxBytes argument.
        TerminatorStrippingOutputStream os = new TerminatorStrippingOutputStream(truncFileName, this.maxSize);
        try {
            this.checkCancelled();
            this.sendCommand(retrCommand);
            this.checkCancelled();
            final Watchdog watchdog = new Watchdog(this, context, this.offsets);
            try {
                // The Watchdog guards the reply and is then cancelled while the buffer is set up;
                // below, it runs only around each blocking read.
                this.checkReply(context, this.readReply());
                watchdog.cancel();
                final byte[] buf = new byte[65536];
                final BufferedInputStream bis = super.connection.getInputBuffer();
                if (this.chunkSize > 0) {
                    this.checkCancelled();
                    // When chunk reports are on, a first report of 0 bytes marks the start.
                    this.reportSize(mailFileName, index, numParts, 0, messageBytes, maxBytes);
                }
                // the counters start below zero so that the terminator is not counted
                bytesTransferred = -terminatorLen;
                int totalChunk = -terminatorLen;
                while (true) {
                    this.checkCancelled();
                    watchdog.reset();
                    final int bytesRead = bis.read(buf);
                    watchdog.cancel();
                    if (bytesRead < 0) {
                        // At end of stream the terminator length is added back, so data that ends
                        // without the marker is counted in full.
                        bytesTransferred += terminatorLen;
                        break;
                    }
                    bytesTransferred += bytesRead;
                    totalChunk += bytesRead;
                    if (this.chunkSize > 0) {
                        // bytesTransferred minus totalChunk is always the bytes already reported
                        // in whole chunks, so n is the next multiple of chunkSize. Example with
                        // chunkSize 1000: if totalChunk reaches 2300 after a read, the loop
                        // reports 1000 and 2000 and leaves 300 for later.
                        while (totalChunk >= this.chunkSize) {
                            final int n = (bytesTransferred - totalChunk + this.chunkSize) / this.chunkSize * this.chunkSize;
                            if (n > 0) {
                                this.checkCancelled();
                                this.reportSize(mailFileName, index, numParts, n, messageBytes, maxBytes);
                            }
                            totalChunk -= this.chunkSize;
                        }
                    }
                    try {
                        os.write(buf, 0, bytesRead);
                        os.flush();
                    }
                    catch (IOException ioe) {
                        AppLog.error(TransferTask.className, "", ioe);
                        // A failed file write resets the connection and is raised as error 17 with
                        // the cause.
                        super.connection.reset();
                        AppLog.trace(TransferTask.className, StringDecoder.lastIndexOf(165, ""));
                        throw new Pop3Exception(this, 17, ioe, null, null, null);
                    }
                    // The end marker is tested on the last five bytes seen across all writes, so
                    // it is found even when split over two reads.
                    if (os.isTerminated()) {
                        break;
                    }
                }
                os.flush();
                // sync forces the file data to the device before the file is closed and the count
                // returned.
                os.getFD().sync();
                os.close();
                // Clearing os stops the finally block from closing it a second time; on any
                // earlier exit that block closes it and ignores close errors.
                os = null;
            }
            finally {
                watchdog.cancel();
            }
        }
        finally {
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException ex) {}
            }
        }
        return bytesTransferred;
    }
    
    /**
     * Passes the stored counts, or -1 if setRange was not called, to the Session under this task's
     * lock; runtime failures are only logged.
     */
    @Override
    public final void cancel() {
        try {
            AppLog.debug(TransferTask.className, StringResolver.valueOf("", 4));
            if (this.session != null) {
                synchronized (this) {
                    Thread.interrupted();
                    this.session.setRange(this.getJobId(), this.start, this.end);
                }
            }
        }
        catch (RuntimeException ex) {
            AppLog.error(TransferTask.className, "", ex);
        }
    }
    
    static {
        className = TransferTask.class.getSimpleName();
    }
    
    // Writes message data to a file, dropping dot-stuffing and the CRLF.CRLF terminator
    static class TerminatorStrippingOutputStream extends FileOutputStream
    {
        private static final int CR = 13;
        private static final int LF = 10;
        private static final int DOT = 46;
        /**
         * Positions at or beyond this value are not written; a negative value keeps every
         * position.
         */
        private final int limit;
        /**
         * Ring of the last five bytes seen, addressed by position through tailByte.
         */
        private final byte[] tail = new byte[5];
        /**
         * Position of the latest byte seen; -1 before any byte.
         */
        private int count = -1;
        /**
         * Set when a dot is found at the start of a line that does not end the data, so that the
         * next byte drops it.
         */
        private boolean endFound = false;
        /**
         * Reused scratch space for filtered bytes; it grows to the length of a larger write.
         */
        private byte[] outBuffer = new byte[65536];
        
        public TerminatorStrippingOutputStream(final String lpszFile, final int limit) throws FileNotFoundException {
            super(lpszFile);
            this.limit = limit;
        }
        
        /**
         * Byte-at-a-time form of filter: stores the byte, then writes the byte three positions
         * back unless it lies past limit or is a dropped dot.
         */
        @Override
        public void write(final int oneByte) throws IOException {
            ++this.count;
            this.tail[this.count % this.tail.length] = (byte)oneByte;
            // Output trails input by three bytes, and the three latest bytes stay only in tail;
            // this keeps the end marker's final dot, CR and LF out of the file.
            final int msgPos = this.count - 3;
            if (msgPos >= 0 && (this.limit < 0 || msgPos < this.limit)) {
                if (!this.isEndMarker()) {
                    super.write(this.tailByte(msgPos));
                }
                else {
                    this.endFound = false;
                }
            }
        }
        
        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            if (b == null) {
                throw new NullPointerException();
            }
            // Same bounds rule as OutputStream.write: rejects a negative offset or length and any
            // range past the end of the array.
            if ((off | len) < 0 || len > b.length - off) {
                throw new IndexOutOfBoundsException();
            }
            final int filtered = this.filter(b, off, len);
            super.write(this.outBuffer, 0, filtered);
        }
        
        @Override
        public void write(final byte[] b) throws IOException {
            this.write(b, 0, b.length);
        }
        
        /**
         * Copies the kept bytes of b[off, off+len) into outBuffer and returns how many there are;
         * the state in tail, count and endFound carries over between calls.
         */
        public final int filter(final byte[] b, final int off, final int len) {
            int i = 0;
            int shift = 0;
            if (this.outBuffer.length < len) {
                this.outBuffer = new byte[len];
            }
            while (i < len) {
                ++this.count;
                this.tail[this.count % this.tail.length] = b[i + off];
                ++i;
                final int msgIdx = this.count - 3;
                if (msgIdx >= 0) {
                    if (this.limit < 0 || msgIdx < this.limit) {
                        if (!this.isEndMarker()) {
                            this.outBuffer[shift] = this.tailByte(msgIdx);
                            ++shift;
                        }
                        else {
                            this.endFound = false;
                        }
                    }
                }
            }
            return shift;
        }
        
        /**
         * True when the last five bytes are CR LF '.' CR LF. Before five bytes have arrived,
         * unfilled slots read as zero, which matches none of them.
         */
        public final boolean isTerminated() {
            return this.tailByte(this.count) == 10 && this.tailByte(this.count - 1) == 13 && this.tailByte(this.count - 2) == 46 && this.tailByte(this.count - 3) == 10 && this.tailByte(this.count - 4) == 13;
        }
        
        /**
         * Builds the last five bytes, oldest first, as a String in the platform default charset.
         */
        public final String getTailString() {
            final byte[] str = new byte[5];
            for (int i = 0; i < str.length; ++i) {
                str[str.length - i - 1] = this.tailByte(this.count - i);
            }
            return new String(str);
        }
        
        /**
         * Returns true once per flagged dot. With CR LF '.' in the three older slots and anything
         * other than CR LF in the two newest, it sets endFound, and the byte then at the output
         * position, the LF, is written. On the next byte the dot reaches the output position,
         * endFound makes this return true, and the caller drops the dot and clears the flag.
         * Example: CR LF '.' '.' 'x' flags the first dot and then drops it.
         */
        private final boolean isEndMarker() {
            boolean result = false;
            // Nothing is flagged or dropped until at least five bytes have been seen.
            if (this.count > this.tail.length - 1) {
                if (this.endFound) {
                    result = true;
                }
                else if (this.tailByte(this.count) != 10 || this.tailByte(this.count - 1) != 13) {
                    if (this.tailByte(this.count - 2) == 46 && this.tailByte(this.count - 3) == 10 && this.tailByte(this.count - 4) == 13) {
                        this.endFound = true;
                    }
                }
            }
            return result;
        }
        
        /**
         * Wraps any position into the ring, negative ones included; for example, -1 maps to slot
         * 4.
         */
        private final byte tailByte(final int pos) {
            int idx = pos % this.tail.length;
            if (idx < 0) {
                idx += this.tail.length;
            }
            return this.tail[idx];
        }
    }
}
