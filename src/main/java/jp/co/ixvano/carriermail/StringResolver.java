package jp.co.ixvano.carriermail;

/**
 * Stand-in for the app's hidden-string table (the table itself is not in the tree).
 * Decodes nothing: every call returns a token made of this class's name and the call's number,
 * such as "StringResolver#187", so that different numbers give different keys.
 */
public final class StringResolver {

    private StringResolver() {
    }

    private static String token(int id) {
        return "StringResolver#" + id;
    }

    public static String lastIndexOf(int id, String key) {
        return token(id);
    }

    public static String valueOf(String key, int id) {
        return token(id);
    }

    public static String resolve(String key, int id) {
        return token(id);
    }

    public static String lookup(String key, int id) {
        return token(id);
    }

    /** Default image resources of the image cache; hidden like the strings, so no resource here (-1). */
    public static final class DefaultImages {
        public static final int primary = -1;
        public static final int secondary = -1;

        private DefaultImages() {
        }
    }
}
