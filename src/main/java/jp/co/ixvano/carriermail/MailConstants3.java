package jp.co.ixvano.carriermail;

/**
 * Shared constants and integer checks.
 */
public class MailConstants3 {

    /**
     * Constant for an unknown or invalid identifier.
     */
    public static final int UNKNOWN = -1;

    /**
     * Constant used when a value has not been set.
     */
    public static final int NOT_SET = -1;

    /**
     * Smallest positive integer.
     */
    private static final int MIN_POSITIVE = 1;

    private MailConstants3() {
    }

    /**
     * Determines whether an integer is positive.
     *
     * @param value Any input integer
     * @return True if the value exceeds 0
     */
    public static boolean isPositive(int value) {
        return value >= MIN_POSITIVE;
    }

    /**
     * Determines whether an integer is non-negative, that is, greater than
     * or equal to 0.
     *
     * @param value Any input integer
     * @return True if the value is at least 0
     */
    public static boolean isNonNegative(int value) {
        return value >= 0;
    }
}
