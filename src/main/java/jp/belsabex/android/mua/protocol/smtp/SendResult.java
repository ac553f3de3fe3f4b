package jp.belsabex.android.mua.protocol.smtp;

import java.io.IOException;

/**
 * How the request that the SMTP sender's thread works on ended: 0 while it goes well, else the
 * first failure reported (see AsyncConnectorListener#onRequestAborted).
 */
class SendResult {

    private final Request request;
    private int resultCode;
    private IOException exception;
    private String timeoutTarget;
    private String errorMessage;

    SendResult(Request request) {
        this.request = request;
    }

    Request getRequest() {
        return request;
    }

    int getRequestId() {
        return request != null ? request.getRequestId() : 0;
    }

    synchronized int getResultCode() {
        return resultCode;
    }

    synchronized void setResult(int resultCode, IOException exception, String timeoutTarget, String errorMessage) {
        this.resultCode = resultCode;
        this.exception = exception;
        this.timeoutTarget = timeoutTarget;
        this.errorMessage = errorMessage;
    }

    synchronized IOException getException() {
        return exception;
    }

    /** The command that timed out or failed. */
    synchronized String getTimeoutTarget() {
        return timeoutTarget;
    }

    /** The server's reply that refused a command. */
    synchronized String getErrorMessage() {
        return errorMessage;
    }
}
