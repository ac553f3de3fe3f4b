package jp.co.ixvano.carriermail.conn.task;

public class MyAddressGetTask {
    public static class Result {
        public String getAddress() { return null; }
        public String getSessionId() { return null; }
        public jp.co.ixvano.carriermail.conn.task.MyAddressGetTask.Status getStatus() { return null; }
    }
    public static enum Status {
        OK, NOT_CONNECTED, CONNECTION_FAILED, NO_NETWORK, CANCELLED, INTERRUPTED, ABORTED, NO_APN, LOGIN_REQUIRED,
        AUTH_FAILED, BAD_REQUEST, BAD_RESPONSE, NOT_AUTHENTICATED, MEMORY_SHORTAGE, NO_LINE, WRITE_FAILED, NO_ADDRESS,
        UNAUTHORIZED, FORBIDDEN, NO_SDCARD, INVALID_ADDRESS, SERVER_ERROR, SERVER_BUSY, SERVER_MAINTENANCE, SESSION_EXPIRED;
    }
}
