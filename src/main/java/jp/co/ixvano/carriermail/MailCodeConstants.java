package jp.co.ixvano.carriermail;

/**
 * The entry builders use isValid and getLevel to accept or reject a source body.
 */
public interface MailCodeConstants {
    public static final String DEFAULT_CODE = "00000000";
    public static final String DEFAULT_LONG_CODE = "000000000000000000000000000000000000";
    public static final String EMPTY_CODE_A = "00000000";
    public static final String EMPTY_CODE_B = "00000000";
    public static final String EMPTY_CODE_C = "00000000";

    String getCode();

    int getLevel();

    boolean isExpired();

    boolean isValid();
}
