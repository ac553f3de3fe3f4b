package jp.co.ixvano.carriermail;

/**
 * Stand-in for the app's hidden-string table (the table itself is not in the tree).
 * Decodes nothing: every call returns a token made of this class's name and the call's number,
 * such as "a1k#187", so that different numbers give different keys.
 */
public final class a1k {

    private a1k() {
    }

    private static String token(int id) {
        return "a1k#" + id;
    }

    public static String valueOf(String key, int id) {
        return token(id);
    }
}
