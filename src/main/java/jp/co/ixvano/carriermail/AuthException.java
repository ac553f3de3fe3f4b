package jp.co.ixvano.carriermail;

/**
 * 認証・サーバー処理の失敗. 失敗の種別と原因を持つ。
 */
public class AuthException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** 失敗の種別 */
    public enum ErrorType {
        GENERAL, CANCELLED, NAMED_FETCH, UNSUPPORTED
    }

    private final ErrorType errorType;

    public AuthException(Throwable cause) {
        this(cause, ErrorType.GENERAL);
    }

    public AuthException(ErrorType errorType) {
        super(errorType.name());
        this.errorType = errorType;
    }

    public AuthException(Throwable cause, ErrorType errorType) {
        super(cause);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /** 種別に対応するエラーコード */
    public ErrorCode getErrorCode() {
        switch (errorType) {
        case CANCELLED:
            return ErrorCode.CANCELED;
        case UNSUPPORTED:
            return ErrorCode.NOT_ALLOWED;
        default:
            return ErrorCode.UNEXPECTED_ERROR;
        }
    }

    /** 原因の詳細 (原因のメッセージ) */
    public String getDetail() {
        Throwable cause = getCause();
        return cause != null ? cause.getMessage() : null;
    }
}
