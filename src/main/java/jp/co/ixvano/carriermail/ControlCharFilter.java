/*
 * Cleans new text before it is inserted into a field. filter round-trips the characters through a
 * charset looked up at runtime, removes one pattern, turns another into spaces, then drops
 * characters below 0x20 and 0x7f. The result always replaces the input. When the source is
 * Spanned, it is a SpannableString with the source's spans copied; otherwise it is a plain string.
 */
package jp.co.ixvano.carriermail;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 制御文字フィルタ
 */
public class ControlCharFilter implements InputFilter {

    /** ログ */
    private final Logger log = LogFactory
            .getLogger(StringResolver.valueOf("", 35)); //$NON-NLS-1$

    /**
     * 文字フィルタ.
     *
     * @param source
     *            取り込む文字
     * @param start
     *            取り込む文字の開始位置
     * @param end
     *            取り込む文字の終了位置
     * @param dest
     *            編集中の全文
     * @param dstart
     *            置き換える部分の開始位置
     * @param dend
     *            置き換える部分の終了位置
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        String converted = source.subSequence(start, end).toString();

        /*
         * 指定のエンコードで変換し直し、指定パターンに一致する部分を除去する。
         */
        try {
            // The same charset name is used to encode and decode, so characters it cannot
            // represent change before the pattern is removed.
            converted = new String(converted.getBytes(StringDecoder.lastIndexOf(225, "")),
                    StringDecoder.lastIndexOf(225, "")) //$NON-NLS-1$
                    .replaceAll(StringDecoder.lastIndexOf(2565,
                                    ""), ""); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (UnsupportedEncodingException e) {
            // With an unsupported charset, the text goes on to the later steps unchanged.
            log.warn(StringResolver.valueOf("", 299)); //$NON-NLS-1$
        }

        // 指定パターンに一致する部分はスペースに変換
        converted = converted.replaceAll(StringResolver.valueOf("", 4), " "); //$NON-NLS-1$ //$NON-NLS-2$

        CharSequence ret = converted;

        // 制御文字除去
        int len = converted.length();
        char[] buf = new char[len];
        int count = 0;
        for (int i = 0; i < len; i++) {
            char ch = converted.charAt(i);
            // Keeps 0x20–0x7e and 0x80 upward. Since a char never exceeds 0xffff, only 0x00–0x1f
            // and 0x7f are removed.
            if (0x20 <= ch && ch <= 0x7e || 0x80 <= ch && ch <= 0xffff) {
                buf[count++] = ch;
            }
        }

        if (source instanceof Spanned) {
            SpannableString content = new SpannableString(String.valueOf(buf, 0,
                    count));
            ret = content;
            try {
                TextUtils.copySpansFrom((Spanned) source, start, end, null,
                        content, 0);
            } catch (IndexOutOfBoundsException e) {
                // A span copy failure is logged, and content is still returned.
                log.warn(StringResolver.valueOf("", 7)); //$NON-NLS-1$
            }
        } else if (len != count) {
            // Non-Spanned input gets a new string only when characters were dropped; otherwise
            // converted is returned below.
            return new String(buf, 0, count);
        }

        return ret;
    }

}
