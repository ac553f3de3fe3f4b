/*
 * Static string helpers for display and mail text. They format byte counts with resource-defined
 * patterns and filter or map characters (non-ASCII removal, full-width to half-width). They also
 * strip fixed entity substrings, pull the first address-like piece from a URL, and test for
 * printable ASCII or line breaks. None of the methods keep any state, and each one works only on
 * its arguments plus, for formatSize, the application context's resources.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;

public class StringUtil {

    /**
     * The unit is chosen by thresholds, and the value is divided to match. For example, 1536 bytes
     * uses the under-MiB pattern on 1.5. Negative sizes return an empty string.
     */
    public static String formatSize(long size) {

        String result = null;
        try {
            if (size < 0L) {
                return "" + "";
            }
            double dispSize = size;
            int selector = 0;
            if (size < 1024L) {
                selector = R.string.string_util_under_kib_format;
            } else if (size < 1048576L) {
                selector = R.string.string_util_under_mib_format;
                dispSize /= 1024.0;
            } else if (size < 1073741824L) {
                selector = R.string.string_util_over_mib_format;
                dispSize /= 1048576.0;
            } else {
                selector = R.string.string_util_gib_format;
                dispSize /= 1073741824.0;
            }
            Context ctx = AppContext.getContext();
            DecimalFormat fmt = new DecimalFormat(ctx.getResources().getString(selector));
            result = fmt.format(dispSize);

        } catch (StringException e) {
            result = null;
        }
        return result;
    }

    /**
     * Keeps chars 0–127 in order and returns the original instance when nothing was dropped; str
     * must be non-null.
     */
    public static String stripNonAscii(String str) {

        int len = str.length();
        char[] chars = new char[len];
        int pos = 0;
        int index;
        for (index = 0; index < len; index++) {
            char curr = str.charAt(index);
            if (curr <= 127) {
                chars[pos++] = curr;
            }
        }
        if (index != pos) {
            str = new String(chars, 0, pos);
        }
        return str;
    }

    /**
     * Returns the input unchanged when it has no '&'. Otherwise it removes four fixed substrings
     * and replaces one with a space, in this order.
     */
    public static String decodeAmpersand(String str) {

        if (str == null) {
            return null;
        }

        try {
            int index = str.indexOf('&');
            if (index < 0) {
                return str;
            }

            return str.replace(StringDecoder.lastIndexOf(3, ""), "").replace(StringDecoder.lastIndexOf(343, ""), "")
                    .replace(StringResolver.valueOf("", 62), "")
                    .replace(StringResolver.valueOf("", 4), " ")
                    .replace(StringResolver.valueOf("", 1767), "");
        } catch (StringException e) {
            return null;
        }
    }

    /**
     * Skips the prefix length plus one character and stops at '?' if present. It URL-decodes that
     * span, falls back to the raw span on a malformed escape, then splits it and returns the first
     * piece.
     */
    public static String extractFirstParam(String url) {

        int paraStartPos = url.indexOf('?');
        int prefixLength = StringDecoder.lastIndexOf(1333, "").length();
        int addressLen = prefixLength + 1;

        String collapsedStr = null;
        try {
            if (paraStartPos == -1) {
                collapsedStr = URLDecoder.decode(url.substring(addressLen),
                        StringDecoder.lastIndexOf(2115, ""));
            } else {
                collapsedStr = URLDecoder.decode(url.substring(addressLen, paraStartPos),
                        StringResolver.valueOf("", 4));
            }
        } catch (UnsupportedEncodingException uee) {
            return null;
        } catch (IllegalArgumentException e) {
            if (paraStartPos == -1) {
                collapsedStr = url.substring(addressLen);
            } else {
                collapsedStr = url.substring(addressLen, paraStartPos);
            }
        }

        String[] arrayOfStr = null;
        if (collapsedStr != null) {
            arrayOfStr = collapsedStr.split(StringDecoder.lastIndexOf(1071, ""));
        }
        String destStr = null;
        if (arrayOfStr != null && arrayOfStr.length > 0) {
            destStr = arrayOfStr[0];
        }
        return destStr;
    }

    /**
     * Null or empty input returns "". The text is first re-encoded between two charsets. Then each
     * char from U+FF01 to U+FF5E is shifted to ASCII by offset, so U+FF21 'Ａ' becomes 0x41 'A'.
     */
    public static String toHalfWidth(String srcStr) {

        String destStr = null;
        if (!TextUtils.isEmpty(srcStr)) {
            try {
                destStr = new String(srcStr.getBytes(StringDecoder.lastIndexOf(1961, "")),
                        StringDecoder.lastIndexOf(-1, ""));
            } catch (UnsupportedEncodingException e1) {
                destStr = srcStr;
            }
            if (!TextUtils.isEmpty(destStr)) {
                StringBuilder sb = new StringBuilder(destStr);
                int index = 0;
                int length = destStr.length();
                while (index < length) {
                    char curr = destStr.charAt(index);
                    if (curr >= '！' && curr <= '\uff5e') {
                        char repl = (char) (curr - '！' + '!');
                        sb.setCharAt(index, repl);
                    }
                    index++;
                }
                destStr = sb.toString();
            }
        } else {
            destStr = "" + "";
        }
        return destStr;
    }

    /**
     * True only for a non-empty string whose chars all lie in 0x20–0x7E; space counts, tab does
     * not.
     */
    public static boolean isPrintableAscii(String str) {

        boolean isMatch = false;
        try {
            if (str == null || str.length() < 1) {
                return isMatch;
            }
            for (char curr : str.toCharArray()) {
                if (curr < 0x20 || curr > 0x7e) {
                    return isMatch;
                }
            }
            isMatch = true;
        } catch (StringException e) {
            isMatch = false;
        }
        return isMatch;
    }

    /**
     * True when either '\n' or '\r' occurs; null gives false.
     */
    public static boolean containsLineBreak(String str) {

        boolean exists = false;
        try {
            if (str == null) {
                return exists;
            }
            if (str.indexOf("\n") >= 0 || str.indexOf("\r") >= 0) {
                exists = true;
            }
        } catch (StringException e) {
            exists = false;
        }
        return exists;
    }
}
