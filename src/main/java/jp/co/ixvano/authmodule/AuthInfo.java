package jp.co.ixvano.authmodule;

/**
 * The Class AuthInfo.
 */
public final class AuthInfo {

    /** The user name. */
    private final String userName;

    /** The password. */
    private final String password;

    /** The valid term. */
    private final long validTerm;

    /**
     * AuthInfo constructor.
     * 
     * @param userName
     *            user name
     * @param password
     *            password
     * @param validTerm
     *            valid term
     */
    AuthInfo(String userName, String password, long validTerm) {
        // All fields are final, so an instance never changes. The constructor is package-private,
        // so only this package creates one.
        this.userName = userName;
        this.password = password;
        this.validTerm = validTerm;
    }

    /**
     * Gets user name.
     * 
     * @return user name
     */
    public String getUserName() {
        return this.userName;
    }

    /**
     * Gets password.
     * 
     * @return password
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * Gets valid term.
     * 
     * @return valid term
     */
    public long getValidTerm() {
        // Returned as stored, with no check against the current time.
        return this.validTerm;
    }
}
