package jp.belsabex.android.mua.protocol.smtp;

import java.io.IOException;

import jp.belsabex.android.mua.AsyncConnectorListener;
import jp.belsabex.android.mua.protocol.pop.Pop3AsyncReceiver;

/**
 * POP before SMTP: logs in to the POP3 server with the receiver (and logs out again), and hands
 * the outcome of each step to the SMTP sender's thread, which waits for it.
 */
class PopBeforeSmtpTask implements AsyncConnectorListener {

    private final Pop3AsyncReceiver receiver;
    private final int requestId;
    private PopBeforeSmtpResult result;

    PopBeforeSmtpTask(Pop3AsyncReceiver receiver, int requestId) {
        this.receiver = receiver;
        this.requestId = requestId;
    }

    Pop3AsyncReceiver getReceiver() {
        return receiver;
    }

    void open() {
        receiver.setAsyncConnectorListener(this);
        receiver.requestOpen(requestId);
    }

    void close() {
        receiver.setAsyncConnectorListener(this);
        receiver.requestClose(requestId);
    }

    /** Forgets the outcome of the last step. */
    synchronized void reset() {
        result = null;
    }

    void cancel() {
        receiver.cancelRequest(requestId);
        setResult(new PopBeforeSmtpResult("failure", requestId, 1, null, null, null));
    }

    /** Waits for the outcome of the step asked last, and forgets it. */
    synchronized PopBeforeSmtpResult awaitResult() throws InterruptedException {
        while (result == null) {
            wait();
        }
        PopBeforeSmtpResult r = result;
        result = null;
        return r;
    }

    private synchronized void setResult(PopBeforeSmtpResult r) {
        if (result == null) {
            result = r;
        }
        notifyAll();
    }

    @Override
    public void onOpened(int id) {
        setResult(new PopBeforeSmtpResult("success", id, 0, null, null, null));
    }

    @Override
    public void onClosed(int id) {
        setResult(new PopBeforeSmtpResult("success", id, 0, null, null, null));
    }

    @Override
    public void onRequestAborted(int id, int resultCode, IOException exception, String detail1, String detail2,
            String[] details) {
        setResult(new PopBeforeSmtpResult("failure", id, resultCode, exception, SmtpAsyncSender.TIMEOUT_POPBEFORESMTP,
                ""));
    }

    @Override
    public void onAccidentOccurred(int resultCode, IOException exception, String detail) {
        setResult(new PopBeforeSmtpResult("failure", requestId, resultCode, exception,
                SmtpAsyncSender.TIMEOUT_POPBEFORESMTP, ""));
    }
}
