package jp.belsabex.android.mua.protocol.pop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.belsabex.android.mua.AsyncReceiverListener;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.mime.MimeMessage;

/**
 * Receives the messages whose UIDs the receiver has not accepted yet: each is retrieved (RETR,
 * or TOP for its header only) into a temporary file, parsed, handed to the listener, and its UID
 * accepted; unless the messages are to be preserved, a message received whole is booked for
 * deletion.
 */
class UnreadMessagesRequest extends Pop3Request {

    private final AsyncReceiverListener listener;
    private final int progressSize;
    private final boolean messagePreserved;
    private final int retrievalTarget;
    private final int sizeLimit;
    private final int sizeTruncation;
    private final List<String> acceptedUids;
    private final ArrayList<String> acceptedUidList;
    private int received;

    UnreadMessagesRequest(int requestId, Pop3Transport transport, HashMap<String, Integer> timeouts,
            AsyncReceiverListener listener, int progressSize, boolean messagePreserved, int retrievalTarget,
            int sizeLimit, int sizeTruncation, String[] acceptedUids, ArrayList<String> acceptedUidList) {
        super(requestId, transport, timeouts);
        this.listener = listener;
        this.progressSize = progressSize;
        this.messagePreserved = messagePreserved;
        this.retrievalTarget = retrievalTarget;
        this.sizeLimit = sizeLimit;
        this.sizeTruncation = sizeTruncation;
        this.acceptedUids = acceptedUids != null ? Arrays.asList(acceptedUids) : new ArrayList<String>();
        this.acceptedUidList = acceptedUidList;
    }

    @Override
    void execute() throws Pop3ProtocolException {
        ArrayList<String[]> uids = listUids();
        command("LIST", Pop3AsyncReceiver.TIMEOUT_POP3_LIST);
        HashMap<String, Integer> sizes = new HashMap<String, Integer>();
        for (String line : readLines(Pop3AsyncReceiver.TIMEOUT_POP3_LIST)) {
            String[] f = line.trim().split("\\s+");
            if (f.length >= 2) {
                try {
                    sizes.put(f[0], Integer.valueOf(f[1]));
                } catch (NumberFormatException e) {
                    // a line that is no scan listing
                }
            }
        }
        for (String[] entry : uids) {
            String uid = entry[1];
            if (acceptedUids.contains(uid) || acceptedUidList.contains(uid)) {
                continue;
            }
            Integer size = sizes.get(entry[0]);
            int messageSize = size != null ? size.intValue() : -1;
            boolean headerOnly = retrievalTarget == Pop3AsyncReceiver.RETRIEVAL_HEADER
                    || (sizeLimit >= 0 && messageSize > sizeLimit);
            boolean truncated = !headerOnly && sizeTruncation >= 0 && messageSize > sizeTruncation;
            MimeMessage message = retrieve(entry[0], uid, messageSize, headerOnly);
            try {
                message.setUid(uid);
                if (headerOnly || truncated) {
                    message.setDefective(true);
                }
            } catch (MessagingException e) {
                throw new Pop3ProtocolException(21, e.getMessage(), null);
            }
            acceptedUidList.add(uid);
            received++;
            if (listener != null) {
                listener.onMessageReceived(getRequestId(), uid, message);
            }
            if (!messagePreserved && !headerOnly && !truncated) {
                command("DELE " + entry[0], Pop3AsyncReceiver.TIMEOUT_POP3_DELE);
            }
        }
    }

    private MimeMessage retrieve(String number, final String uid, final int size, boolean headerOnly)
            throws Pop3ProtocolException {
        String target = headerOnly ? Pop3AsyncReceiver.TIMEOUT_POP3_TOP : Pop3AsyncReceiver.TIMEOUT_POP3_RETR;
        command(headerOnly ? "TOP " + number + " 0" : "RETR " + number, target);
        File file = null;
        try {
            file = File.createTempFile("pop3", ".eml");
            Pop3RetrivalFileOutputStream out = new Pop3RetrivalFileOutputStream(file.getPath(),
                    headerOnly ? -1 : sizeTruncation, new Pop3RetrivalFileOutputStream.OnWriteListener() {
                        private int written;
                        private int reported;

                        @Override
                        public void onWrite(byte[] buffer, int offset, int length) {
                            written += length;
                            if (listener != null && progressSize > 0 && written - reported >= progressSize) {
                                reported = written;
                                listener.onReceiveProgress(getRequestId(), uid, written, size);
                            }
                        }
                    });
            try {
                InputStream in = transport.getInputStream();
                byte[] buffer = new byte[0x2000];
                while (!out.isEndOfMessage()) {
                    int n = in.read(buffer);
                    if (n < 0) {
                        throw new IOException("connection closed");
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            InputStream in = new FileInputStream(file);
            try {
                return new MimeMessage(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw failure(e, target);
        } catch (MessagingException e) {
            throw new Pop3ProtocolException(21, e.getMessage(), null);
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    @Override
    void complete() {
        if (listener != null) {
            listener.onReceiveCompleted(getRequestId(), received);
        }
    }
}
