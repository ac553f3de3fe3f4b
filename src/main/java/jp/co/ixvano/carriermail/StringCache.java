package jp.co.ixvano.carriermail;

/**
 * Stand-in for the app's hidden-string table (the table itself is not in the tree).
 * Decodes nothing: every call returns a token made of this class's name and the call's number,
 * such as "StringCache#187", so that different numbers give different keys.
 */
public final class StringCache {

    private StringCache() {
    }

    public static String listOf(String key, int id) {
        return "StringCache#" + id;
    }
}
