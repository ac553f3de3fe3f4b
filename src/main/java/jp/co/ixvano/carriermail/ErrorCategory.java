package jp.co.ixvano.carriermail;

/**
 * The category of a cloud server result code (MailProcessor, MailSessionController). The server's code table is not
 * in the tree, so a category holds only codes that a caller shows; {@link #NONE} is the category of any other code.
 */
public enum ErrorCategory {
    AUTH, NETWORK, QUOTA, SUSPENDED, BLOCKED, EXPIRED, RETRYABLE, CANCELLED, TERMINATED, REVOKED, DISABLED,
    NONE;

    private final int[] codes;

    ErrorCategory(int... codes) {
        this.codes = codes;
    }

    public boolean isMatch(int code) {
        for (int c : codes) {
            if (c == code) {
                return true;
            }
        }
        return false;
    }

    public static ErrorCategory fromCode(int code) {
        for (ErrorCategory category : values()) {
            if (category.isMatch(code)) {
                return category;
            }
        }
        return NONE;
    }
}
