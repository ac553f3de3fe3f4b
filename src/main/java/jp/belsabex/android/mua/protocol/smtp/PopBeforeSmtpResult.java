package jp.belsabex.android.mua.protocol.smtp;

import java.io.IOException;

/**
 * How a step (open or close) of POP before SMTP ended: status "success", or "failure" with the
 * receiver's result code, error and command.
 */
class PopBeforeSmtpResult {

    private final String status;
    private final int requestId;
    private final int resultCode;
    private final IOException exception;
    private final String timeoutTarget;
    private final String errorMessage;

    PopBeforeSmtpResult(String status, int requestId, int resultCode, IOException exception, String timeoutTarget,
            String errorMessage) {
        this.status = status;
        this.requestId = requestId;
        this.resultCode = resultCode;
        this.exception = exception;
        this.timeoutTarget = timeoutTarget;
        this.errorMessage = errorMessage;
    }

    String getStatus() {
        return status;
    }

    int getRequestId() {
        return requestId;
    }

    int getResultCode() {
        return resultCode;
    }

    IOException getException() {
        return exception;
    }

    String getTimeoutTarget() {
        return timeoutTarget;
    }

    String getErrorMessage() {
        return errorMessage;
    }
}
