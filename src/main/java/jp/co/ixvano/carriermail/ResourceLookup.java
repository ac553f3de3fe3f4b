package jp.co.ixvano.carriermail;

/**
 * Stand-in for the hidden-string table of the mail editor's data screen (the table itself is not in the tree).
 * Decodes nothing: every call returns a token made of this class's name and the call's number,
 * such as "ResourceLookup#5", so that different numbers give different keys.
 */
public final class ResourceLookup {

    private ResourceLookup() {
    }

    public static String lastIndexOf(int id, String key) {
        return "ResourceLookup#" + id;
    }
}
