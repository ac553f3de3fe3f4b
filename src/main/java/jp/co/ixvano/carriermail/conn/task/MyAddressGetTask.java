package jp.co.ixvano.carriermail.conn.task;

import jp.co.ixvano.carriermail.AuthException;
import jp.co.ixvano.carriermail.CloudResolver;
import jp.co.ixvano.carriermail.LoggingAsyncTask;

/**
 * Asks for the account's own mail address, with the credentials of the carrier's sign-in that the cloud code uses
 * (CloudResolver). The address service is the carrier's cloud, which the tree does not hold and no setting names:
 * a request that gets past the sign-in ends {@link Status#CONNECTION_FAILED}.
 */
public class MyAddressGetTask extends LoggingAsyncTask {
    public static class Result {
        private final Status status;
        public Result(Status status) { this.status = status; }
        public String getAddress() { return null; }
        public String getSessionId() { return null; }
        public jp.co.ixvano.carriermail.conn.task.MyAddressGetTask.Status getStatus() { return status; }
    }
    public static enum Status {
        OK, NOT_CONNECTED, CONNECTION_FAILED, NO_NETWORK, CANCELLED, INTERRUPTED, ABORTED, NO_APN, LOGIN_REQUIRED,
        AUTH_FAILED, BAD_REQUEST, BAD_RESPONSE, NOT_AUTHENTICATED, MEMORY_SHORTAGE, NO_LINE, WRITE_FAILED, NO_ADDRESS,
        UNAUTHORIZED, FORBIDDEN, NO_SDCARD, INVALID_ADDRESS, SERVER_ERROR, SERVER_BUSY, SERVER_MAINTENANCE, SESSION_EXPIRED;
    }

    @Override
    public Object runTask(Object[] params) {
        try {
            CloudResolver.getInstance().getServerResponse();
        } catch (AuthException e) {
            return new Result(Status.LOGIN_REQUIRED);
        }
        return new Result(Status.CONNECTION_FAILED);
    }
}
