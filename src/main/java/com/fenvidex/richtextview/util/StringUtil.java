/*
 * Wraps CharsetUtil so that HTML color formatting and parsing, and HTML escaping of text, are
 * reached through one small set of static calls.
 */
package com.fenvidex.richtextview.util;

import jp.belsabex.android.mua.view.util.CharsetUtil;

public class StringUtil {

    public static String rgbToHtmlString(int color) {
        return CharsetUtil.formatHtmlColor(color);
    }

    public static int getHtmlColor(String color) {
        return CharsetUtil.parseHtmlColor(color);
    }

    public static String encodeHtmlSpecialWords(CharSequence txt) {
        // Escapes text for HTML by calling CharsetUtil.escapeHtml with a null second argument and
        // false as the third.
        return CharsetUtil.escapeHtml(txt, null, false);
    }

}
