/*
 * Argument checks that throw on failure and a line-break sanitiser. checkTrue and checkFalse throw
 * a RuntimeException with a message, and the other checks throw IllegalArgumentException. None of
 * these is a PreconditionException, so each failure leaves the method and reaches the caller.
 * Callers rely on this to stop before using bad input.
 */
package jp.co.ixvano.carriermail;

public class Preconditions {

    public static void checkTrue(boolean predicate) {
        if (!predicate) {
            try {
                // The handler below catches only PreconditionException, so this RuntimeException
                // propagates.
                throw new RuntimeException(StringResolver.valueOf("", -6));
            } catch (PreconditionException e) {

            }
        }
    }

    public static void checkFalse(boolean predicate) {
        if (predicate) {
            try {
                throw new RuntimeException(StringDecoder.lastIndexOf(4, ""));
            } catch (PreconditionException e) {

            }
        }
    }

    public static void checkNotNull(Object reference) {
        if (reference == null) {
            try {
                throw new IllegalArgumentException();
            } catch (PreconditionException e) {

            }
        }
    }

    /**
     * Both null and the zero-length string fail. A string of only spaces passes.
     */
    public static void checkNotEmpty(String string) {
        try {
            if (string == null || string.length() == 0) {
                throw new IllegalArgumentException();
            }
        } catch (PreconditionException e) {

        }
    }

    public static void checkUuid(String uuid) {
        checkNotEmpty(uuid);
    }

    public static void checkValidId(long id) {
        // Only -1 is rejected, and every other value passes, including other negative numbers.
        if (id == -1) {
            try {
                throw new IllegalArgumentException();
            } catch (PreconditionException e) {

            }
        }
    }

    /**
     * Each carriage return and line feed becomes one space, so the length is kept. For example,
     * "a\r\nb" becomes "a", two spaces, then "b". A null input returns null.
     */
    public static String sanitize(String orig) {
        String value = null;
        if (orig != null) {
            try {
                value = orig
                        .replace('\r', ' ')
                        .replace('\n', ' ');
            } catch (PreconditionException e) {

            }
        }
        return value;
    }

}
