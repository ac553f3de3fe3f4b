package jp.belsabex.android.internal.mua.util;

/**
 * Helpers for arrays.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /** Whether the array holds the value; strings (header names) match without regard to case. */
    public static boolean contains(Object[] array, Object value) {
        if (array == null) {
            return false;
        }
        for (Object o : array) {
            if (o == null ? value == null
                    : (o instanceof String && value instanceof String)
                            ? ((String) o).equalsIgnoreCase((String) value) : o.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
