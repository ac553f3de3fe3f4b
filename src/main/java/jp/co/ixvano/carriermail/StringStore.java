package jp.co.ixvano.carriermail;

/**
 * Stand-in for the app's hidden-string table (the table itself is not in the tree).
 * Decodes nothing: every call returns a token made of this class's name and the call's number,
 * such as "StringStore#187", so that different numbers give different keys.
 */
public final class StringStore {

    private StringStore() {
    }

    private static String token(int id) {
        return "StringStore#" + id;
    }

    public static String lastIndexOf(int id, String key) {
        return token(id);
    }
}
