package jp.belsabex.android.mua.protocol.smtp;

import java.io.IOException;
import java.io.OutputStream;

import jp.belsabex.android.mua.AsyncSenderListener;
import jp.belsabex.android.mua.Message;

/**
 * The stream that a message is written to the server through. It counts the bytes, tells the
 * listener each time another preferred progress size has gone out, and keeps the last two bytes
 * to know whether the message ended with a line break.
 */
class MessageWriter extends OutputStream {

    private final SmtpTransport transport;
    private final OutputStream out;
    private final int requestId;
    private final Message message;
    private final SendResult sendResult;
    private final int progressSize;
    private final int totalSize;
    private final AsyncSenderListener listener;
    private int written;
    private int reported;
    private int last1 = -1;
    private int last2 = -1;

    MessageWriter(SmtpTransport transport, OutputStream out, int requestId, Message message, SendResult sendResult,
            int progressSize, int totalSize, AsyncSenderListener listener) {
        this.transport = transport;
        this.out = out;
        this.requestId = requestId;
        this.message = message;
        this.sendResult = sendResult;
        this.progressSize = progressSize;
        this.totalSize = totalSize;
        this.listener = listener;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int offset, int length) throws IOException {
        out.write(b, offset, length);
        if (length > 0) {
            last2 = length > 1 ? b[offset + length - 2] : last1;
            last1 = b[offset + length - 1];
        }
        written += length;
        if (listener != null && progressSize > 0 && written - reported >= progressSize) {
            reported = written;
            try {
                synchronized (sendResult) {
                    listener.onSendProgress(requestId, message, written, totalSize);
                }
            } catch (RuntimeException e) {
                // a listener's failure does not stop the sending
            }
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    int getWrittenSize() {
        return written;
    }

    boolean endsWithLineBreak() {
        return last2 == '\r' && last1 == '\n';
    }

    /** Sends what is buffered for the server. */
    void finish() throws IOException {
        out.flush();
        if (transport.getOutputStream() != null) {
            transport.getOutputStream().flush();
        }
    }
}
