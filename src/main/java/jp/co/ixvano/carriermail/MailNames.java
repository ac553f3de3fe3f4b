/*
 * Turns account and key strings into fixed strings, depending on whether they match the defaults
 * in DefaultValues, and builds decorated names by joining an account or address with fixed pieces.
 * It also tests values against those defaults. Every comparison ignores case and treats null like
 * a default value. No method keeps state, and the class cannot be instantiated.
 */
package jp.co.ixvano.carriermail;

/**
 * Helpers for building names and checking them against the default account
 * and key.
 */
public class MailNames {
    private MailNames() {
        // prevent instantiation
    }

    /**
     * A non-null value that differs from the default account, ignoring case, gives the first fixed
     * string. A null value or the default account gives the second.
     */
    public static String normalize(String str) {
        return (str != null && !str.equalsIgnoreCase(DefaultValues.DEFAULT_ACCOUNT)) ? StringDecoder.lastIndexOf(4, "") : StringResolver.valueOf("", 5);
    }

    public static String normalizeKey(String str) {
        try {
            // Same rule as normalize, applied to the default key instead of the default account.
            return (str != null && !str.equalsIgnoreCase(DefaultValues.DEFAULT_KEY)) ? StringResolver.valueOf("", 4) : StringResolver.valueOf("", -16);
        } catch (StringException2 se) {

        }
        return null;
    }

    public static String withSuffix(String account) {
        try {
            // String concatenation turns a null account into the text "null" followed by the
            // suffix, so null does not throw here.
            return account + StringDecoder.lastIndexOf(2135, "");
        } catch (StringException2 se) {

        }
        return null;
    }

    public static String withTrailer(String account) {
        try {
            return account + StringDecoder.lastIndexOf(1595, "");
        } catch (StringException2 se) {

        }
        return null;
    }

    /**
     * Places the account between two fixed strings. The joining pieces differ from those used in
     * wrapSecondary.
     */
    public static String wrapPrimary(String account) {
        try {
            return StringResolver.valueOf("", 137) + account + StringResolver.valueOf("", 645);
        } catch (StringException2 se) {

        }
        return null;
    }

    public static String wrapSecondary(String email) {
        try {
            return StringResolver.valueOf("", 61) + email + StringResolver.valueOf("", 665);
        } catch (StringException2 se) {

        }
        return null;
    }

    public static String withExtension(String account) {
        try {
            return account + StringResolver.valueOf("", 6);
        } catch (StringException2 se) {

        }
        return null;
    }

    /**
     * Returns true unless both values are set and neither matches its default.
     */
    public static boolean isDefaultPair(String emailFrom, String emailTo) {
        try {
            // Each null check comes before its equalsIgnoreCase call, so a null value returns true
            // instead of throwing. Either side matching its default is enough to return true.
            if (emailFrom == null ||
                    emailFrom.equalsIgnoreCase(DefaultValues.DEFAULT_ACCOUNT) ||
                    emailTo == null ||
                    emailTo.equalsIgnoreCase(DefaultValues.DEFAULT_KEY)) {
                return true;
            }
        } catch (StringException2 se) {

        }
        return false;
    }

    /**
     * Single-value form of isDefaultPair that checks only against the default account.
     */
    public static boolean isDefault(String emailFrom) {
        try {
            if (emailFrom == null ||
                    emailFrom.equalsIgnoreCase(DefaultValues.DEFAULT_ACCOUNT)) {
                return true;
            }
        } catch (StringException2 se) {

        }
        return false;
    }

}
