package jp.co.ixvano.carriermail.conn.task;

/**
 * The download of a mail's body or of one of its parts from the server. Its callers read only its outcomes:
 * {@link Status}, what a body or part download reports to the store's listeners, and {@link Result}, the state of
 * the request that the error codes are made from.
 */
public class MailBodyDownloadTask {

    /** What a body or part download reports when it ends. */
    public enum Status {
        SUCCESS, CANCELLED, ABORTED, INTERRUPTED, STORAGE_FULL, PROTOCOL_ERROR, SERVER_ERROR, AUTH_EXPIRED,
        AUTH_ERROR, INVALID_ACCOUNT, NOT_FOUND, SIZE_EXCEEDED, TIMEOUT, CONNECTION_ERROR, UNSUPPORTED
    }

    /** The state of the download request when it ends. */
    public enum Result {
        NOT_CONNECTED, CONNECTION_FAILED, READ_FAILED, WRITE_FAILED, UNAUTHORIZED, FORBIDDEN, NO_SDCARD,
        NO_NETWORK, CANCELLED, INTERRUPTED, ABORTED, STOPPED, NO_APN, LOGIN_REQUIRED, AUTH_FAILED, NO_PERMISSION,
        PACKET_OVERFLOW, BAD_REQUEST, BAD_RESPONSE, INVALID_DATA, NOT_AUTHENTICATED, MEMORY_SHORTAGE, NO_LINE,
        SID_LOGIN_REQUIRED, SERVER_ERROR, SERVER_BUSY, SERVER_MAINTENANCE, SESSION_EXPIRED
    }
}
