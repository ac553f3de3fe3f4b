package jp.co.ixvano.carriermail;

/**
 * Stand-in for the mail editor's hidden-string table (the table itself is not in the tree).
 * Decodes nothing: every call returns a token made of this class's name and the call's number,
 * such as "DcmStringUtil#2035", so that different numbers give different keys.
 */
public final class DcmStringUtil {

    private DcmStringUtil() {
    }

    public static String lastIndexOf(int id, String key) {
        return "DcmStringUtil#" + id;
    }
}
