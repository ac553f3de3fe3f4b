package jp.co.ixvano.carriermail;

/**
 * The result of a mail service call, a sync or an access check (what CarrierMailException2 and
 * ServiceException carry).
 */
public enum ErrorCode {
    NONE,
    OK,
    SUCCESS,
    FAILED,
    RETRYABLE,
    CANCELED,
    STOPPED,
    SERVICE_STOPPED,
    SERVICE_OFF,
    SERVICE_DISABLED,
    SUSPENDED,
    UNAVAILABLE,
    RESTRICTED,
    SYNC_RESTRICTED,
    NO_CONNECTION,
    CONNECTION_FAILED,
    TRANSFER_FAILED,
    TIMEOUT,
    BLOCKED,
    LOCKED,
    NOT_ALLOWED,
    QUOTA_EXCEEDED,
    PROCESS_FULL,
    INVALID_INTENT,
    INVALID_RESPONSE,
    REQUEST_ERROR,
    AUTH_ERROR,
    AUTH_FAILED,
    AUTH_EXPIRED,
    AUTHENTICATION_ERROR,
    ACCOUNT_ERROR,
    CONFIG_ERROR,
    DATABASE_ERROR,
    INTERNAL_ERROR,
    UNEXPECTED_ERROR,
    PROTOCOL_ERROR_11,
    PROTOCOL_ERROR_16,
    PROTOCOL_ERROR_17,
    COUNT_A_INVALID,
    COUNT_B_INVALID;

    /**
     * The code for an HTTP status of the mail server: 2xx succeeds, 401 fails the authentication,
     * 403 is not allowed, 5xx leaves the service unavailable, any other is a bad request.
     */
    public static ErrorCode fromHttpStatus(int status) {
        if (status >= 200 && status < 300) {
            return SUCCESS;
        }
        switch (status) {
            case 401:
                return AUTHENTICATION_ERROR;
            case 403:
                return NOT_ALLOWED;
            default:
                return status >= 500 && status < 600 ? UNAVAILABLE : REQUEST_ERROR;
        }
    }
}
