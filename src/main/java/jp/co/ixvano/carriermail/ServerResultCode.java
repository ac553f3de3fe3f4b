package jp.co.ixvano.carriermail;

/**
 * The class of a cloud server sub-code (MailSyncManager). The server's code table is not in the tree, so a class
 * holds only codes that a caller shows; {@link #NONE} is the class of any other code.
 */
public enum ServerResultCode {
    CLIENT_ERROR, SERVER_ERROR, AUTH, ACCOUNT, NETWORK, SYNC,
    NONE;

    private final int[] codes;

    ServerResultCode(int... codes) {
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

    public static ServerResultCode fromCode(int code) {
        for (ServerResultCode result : values()) {
            if (result.isMatch(code)) {
                return result;
            }
        }
        return NONE;
    }
}
