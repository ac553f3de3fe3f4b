package jp.co.ixvano.carriermail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the app's hidden-string table (the table itself is not in the tree).
 * Decodes nothing: every call returns a token made of this class's name and the call's number,
 * such as "TextCodec#187", so that different numbers give different keys.
 */
public final class TextCodec {

    private TextCodec() {
    }

    private static String token(int id) {
        return "TextCodec#" + id;
    }

    public static String valueOf(String key, int id) {
        return token(id);
    }

    /** URL-encodes an address parameter (UTF-8), the form Address.parseList decodes. */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
