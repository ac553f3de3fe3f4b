package jp.co.ixvano.carriermail;

/**
 * Stand-in for one more of the app's hidden-string tables (the table itself is not in the tree).
 * Decodes nothing: every call returns a token made of this class's name and the call's number,
 * such as "Utils#187", so that different numbers give different keys.
 */
public class Utils {
    public static String lastIndexOf(int id, String key) { return "Utils#" + id; }
}
