package jp.co.ixvano.carriermail;

/** Why a send failed: the sign-in's error code and its message. */
public class SendError {

    private final int errorCode;
    private final String errorMessage;

    public SendError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
