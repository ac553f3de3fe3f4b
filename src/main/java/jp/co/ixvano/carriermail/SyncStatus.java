package jp.co.ixvano.carriermail;

/**
 * The state of the cloud mailbox sync: the server's answer ({@link Result}, by its code) and the mode the app syncs in
 * ({@link Status}).
 */
public class SyncStatus {

    /** The server's state of the mailbox, by the code it sends. */
    public enum Result {
        INACTIVE(0), ACTIVE(1), PROCESSING(2), NEEDS_FOLDER_SYNC(3), FAILED(9);

        private final int code;

        Result(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static Result fromCode(int code) {
            for (Result result : values()) {
                if (result.code == code) return result;
            }
            return FAILED;
        }
    }

    /** The mode the app syncs in, with the state it implies. */
    public enum Status {
        MODE_NORMAL(Result.ACTIVE), MODE_ALTERNATE(Result.PROCESSING), MODE_DISCONNECTED(Result.INACTIVE);

        private final Result result;

        Status(Result result) {
            this.result = result;
        }

        public Result getResult() {
            return result;
        }
    }

    /** What the sync state store records of the folders. */
    public enum MailFolderKind {
        UPDATED, PENDING
    }

    /** The outcome of a sync that failed. */
    public static final Result FAILURE = Result.FAILED;

    private static final SyncStatus INSTANCE = new SyncStatus();

    private volatile Status state = Status.MODE_NORMAL;

    public static SyncStatus getInstance() {
        return INSTANCE;
    }

    public Status getState() {
        return state;
    }

    public Status getKind() {
        return state;
    }

    public void setState(Status state) {
        this.state = state;
    }
}
