package jp.belsabex.android.mua.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream that decodes base64 (RFC 2045: line breaks and other characters outside the
 * alphabet are skipped).
 */
public class Base64InputStream extends FilterInputStream {

    public Base64InputStream(InputStream in) {
        super(java.util.Base64.getMimeDecoder().wrap(in));
    }
}
