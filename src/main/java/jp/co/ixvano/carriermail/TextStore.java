package jp.co.ixvano.carriermail;

/**
 * Stand-in for the app's hidden-string table (the table itself is not in the tree).
 * Decodes nothing: every call returns a token made of this class's name and the call's number,
 * such as "TextStore#187", so that different numbers give different keys.
 */
public final class TextStore {

    private TextStore() {
    }

    private static String token(int id) {
        return "TextStore#" + id;
    }

    public static String valueOf(String key, int id) {
        return token(id);
    }
}
