package jp.co.ixvano.carriermail;

/**
 * Stand-in for one more of the app's hidden-string tables (the table itself is not in the tree).
 * Decodes nothing: every call returns a token made of this class's name and the call's number,
 * such as "MessageManager#187", so that different numbers give different keys.
 */
public class MessageManager {
    public static String getString(String key, int id) { return "MessageManager#" + id; }
}
