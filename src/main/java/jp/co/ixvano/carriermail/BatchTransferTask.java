/*
 * Downloads, as a batch, the listed messages that come before the first already-known name, and
 * passes each one to the Session through the inherited report methods. Construction joins the
 * caller's names list and an optional name array into fixedNames. execute lists the server
 * messages and finds where that listing first matches fixedNames. It then fetches the entries
 * before that point in reverse listing order, writing each to a temporary file that is deleted
 * once reportResult returns. Each fetched name is pushed onto the front of the shared names list,
 * and the fetched and kept counts are stored with setRange for cancel to report.
 */
package jp.co.ixvano.carriermail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class BatchTransferTask extends TransferTask
{
    private static final String className2;
    /**
     * Any value other than 1 sends every message down the truncating path, whatever its size.
     */
    private final int mode;
    /**
     * When zero or more, a message whose size exceeds it is also truncated; a negative value turns
     * this check off.
     */
    private final int maxBytes;
    /**
     * Shared with the caller and changed in place: each fetched message's name is added at index
     * 0.
     */
    private final ArrayList<String> names;
    /**
     * The entries of names in their order, then the entries of the passed array; it is built once,
     * so names added during execute do not change it.
     */
    private final String[] fixedNames;
    
    public BatchTransferTask(final int jobId, final BaseSocketConnection e, final Map<String,Integer> offsets, final Session session, final int chunkSize, final boolean keepFiles, final int mode, final int maxBytes, final int maxSize, final String[] fixedNames, final ArrayList<String> names) {
        super(jobId, e, offsets, session, chunkSize, keepFiles, maxSize);
        this.mode = mode;
        this.maxBytes = maxBytes;
        // A null array is treated as empty, so the result then holds only names.
        String[] in = fixedNames;
        if (in == null) {
            in = new String[0];
        }
        this.fixedNames = new String[names.size() + in.length];
        int i = 0;
        for (final String name : names) {
            this.fixedNames[i] = name;
            ++i;
        }
        assert i == names.size();
        System.arraycopy(in, 0, this.fixedNames, i, in.length);
        this.names = names;
    }
    
    @Override
    public final void execute() throws Pop3Exception {
        try {
            if (super.connection != null && super.connection.isEnabled()) {
                // listMessages fills both lists in step: entry k of the number list is the number
                // used in commands, and entry k of the name list is the name compared against
                // fixedNames.
                final ArrayList<Integer> localNumberList = new ArrayList<Integer>(16);
                final ArrayList<String> localNameList = new ArrayList<String>(16);
                this.listMessages(super.connection, super.offsets, localNumberList, localNameList);
                if (this.fixedNames == null) {
                    AppLog.trace(BatchTransferTask.className2, StringResolver.valueOf("", -1));
                }
                else {
                    AppLog.trace(BatchTransferTask.className2, StringResolver.valueOf("", 75));
                    // Traces the two lists side by side over the longer length, putting a fixed
                    // placeholder where the shorter one has run out.
                    final int nLongest = (localNameList.size() < this.fixedNames.length) ? this.fixedNames.length : localNameList.size();
                    for (int i = 0; i < nLongest; ++i) {
                        final String head = StringDecoder.lastIndexOf(2537, "ijklmnopqrstuvwxyz{|");
                        final String preload = (i < this.fixedNames.length) ? this.fixedNames[i] : head;
                        final String local = StringResolver.valueOf("&'()*+,-./0123456789", 6);
                        final String uid = (i < localNameList.size()) ? localNameList.get(i) : local;
                        AppLog.trace(BatchTransferTask.className2, preload + StringDecoder.lastIndexOf(261, "") + uid);
                    }
                }
                // By default every listed message is fetched; the search below can only lower
                // this.
                int nMessages = localNameList.size();
                if (nMessages > 0 && this.fixedNames != null) {
                out: {
                    // Takes the first fixedNames entry that occurs anywhere in the listing, then
                    // walks both lists forward from there, warning on each mismatched pair.
                    // Example: listing [a,b,c,d] and fixedNames [c,d] match at j=2, both pairs
                    // agree, and nMessages becomes 2, so only a and b are fetched. If nothing
                    // matches, all messages are fetched.
                    for (int i = 0; i < this.fixedNames.length; ++i) {
                        final String name = this.fixedNames[i];
                        for (int j = 0; j < localNameList.size(); ++j) {
                            if (localNameList.get(j).equals(name)) {
                                int l = j;
                                // i also advances during the walk, but the break to out ends the
                                // outer loop straight after, so only the first match decides
                                // nMessages.
                                while (i < this.fixedNames.length && l < localNameList.size()) {
                                    final String preload2 = this.fixedNames[i];
                                    final String uid2 = localNameList.get(l);
                                    if (!uid2.equals(preload2)) {
                                        AppLog.warn(BatchTransferTask.className2, StringDecoder.lastIndexOf(102, "") + preload2 + StringResolver.valueOf("", 164) + uid2);
                                    }
                                    else {
                                        AppLog.trace(BatchTransferTask.className2, StringDecoder.lastIndexOf(4, "") + uid2);
                                    }
                                    ++i;
                                    ++l;
                                }
                                nMessages = j;
                                break out;
                            }
                        }
                    }
                }
                }
                this.checkCancelled();
                super.reportProgress(nMessages);
                int numKept = 0;
                // realId counts down from nMessages-1, so the last entry before the match goes
                // first. With a and b to fetch, b is taken, then a, and the inserts at index 0
                // leave names as [a,b,...], the listing order.
                for (int msgId = 0; msgId < nMessages; ++msgId) {
                    final int realId = nMessages - msgId - 1;
                    final int messageNumber = localNumberList.get(realId);
                    final String name3 = localNameList.get(realId);
                    final int sz = super.getMessageSize(super.connection, super.offsets, messageNumber);
                    // Example: mode 1, maxBytes 1000 and sz 5000 give true; mode 1 with maxBytes
                    // -1 gives false for any size.
                    final boolean mustTruncate = this.mode != 1 || (this.maxBytes >= 0 && this.maxBytes < sz);
                    this.checkCancelled();
                    // A false answer skips this message only; the loop goes on to the next one.
                    if (super.reportPart(name3, msgId, nMessages, mustTruncate, sz)) {
                        // The temporary file is created in the directory given by AppContext;
                        // truncPath is the path that copyToFile writes to and that reportResult
                        // receives.
                        final String truncFileName = AppContext.getInstance().getTempDirPath();
                        File tmpDirFile = null;
                        String truncPath = null;
                        if (truncFileName != null) {
                            tmpDirFile = File.createTempFile(StringResolver.valueOf("", 437), StringDecoder.lastIndexOf(52, ""), new File(truncFileName));
                            truncPath = tmpDirFile.getAbsolutePath();
                        }
                        int totalBytes;
                        boolean resultOk;
                        try {
                            if (!mustTruncate) {
                                // A full copy passes sz both as the expected message size and as
                                // the upper bound.
                                totalBytes = this.copyToFile(StringResolver.valueOf("", 106) + messageNumber, name3, msgId, nMessages, sz, sz, truncPath);
                            }
                            else {
                                // The truncating command passes -1 as the message size and sz as
                                // the upper bound; copyToFile uses both only for size reports.
                                totalBytes = this.copyToFile(StringDecoder.lastIndexOf(6, "") + messageNumber + StringResolver.valueOf("", 6), name3, msgId, nMessages, -1, sz, truncPath);
                            }
                            this.names.add(0, name3);
                            boolean sizeFixed = false;
                            // Flags a message whose counted bytes exceed the inherited maxSize,
                            // when that limit is zero or more.
                            if (super.maxSize >= 0 && totalBytes > super.maxSize) {
                                sizeFixed = true;
                            }
                            this.checkCancelled();
                            resultOk = super.reportResult(name3, truncPath, msgId, nMessages, totalBytes, mustTruncate, 0, sizeFixed, 0, null, null);
                        }
                        finally {
                            // The temporary file is removed even if copying or reporting threw, so
                            // the Session can read it only during reportResult.
                            if (tmpDirFile != null && tmpDirFile.exists()) {
                                try {
                                    tmpDirFile.delete();
                                }
                                catch (Throwable t) {
                                    AppLog.error(BatchTransferTask.className2, "", t);
                                }
                            }
                        }
                        // Counts messages that produced at least one counted byte, whether or not
                        // they were truncated.
                        if (totalBytes > 0) {
                            ++numKept;
                        }
                        // Only a full copy that the Session accepted is removed from the server,
                        // and never when keepFiles is set.
                        if (!super.keepFiles && !mustTruncate && resultOk) {
                            this.deleteMessage(super.connection, super.offsets, messageNumber);
                        }
                        // A false result stops the batch, but only after this message's name has
                        // been added and it has been counted.
                        if (!resultOk) {
                            break;
                        }
                    }
                }
                // Stored for cancel, which passes them to the Session; both stay -1 if execute
                // ends before this point.
                super.setRange(nMessages, numKept);
            }
            else {
                // A null or disabled connection fails with error code 14 before anything is
                // listed.
                throw new Pop3Exception(this, 14, null, null, null, null);
            }
        }
        catch (IOException ioe) {
            // I/O failures are logged, and checkCancelled runs before handleError is given the
            // exception.
            AppLog.error(BatchTransferTask.className2, "", ioe);
            this.checkCancelled();
            this.handleError(ioe);
        }
    }
    
    static {
        className2 = BatchTransferTask.class.getSimpleName();
    }
}
