/*
 * Limits input by the byte length the text has in charsetName, not by character count. On each
 * edit, filter measures three things in bytes, each after passing it through the config's
 * mergeSurrogates: the current text, the span being replaced, and the new input. From these it
 * works out the bytes left under maxLength. It returns null to accept the input, an empty string
 * to reject it, or the longest prefix that fits, and sets truncated when it cuts. The constructor
 * puts a DefaultConnectionFactory on the MailSettings4 singleton, whose config filter reads.
 */
package jp.co.ixvano.carriermail;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * バイト長に基づいた長さ制限を行うフィルター。
 */
public class ByteLengthInputFilter implements InputFilter {
    private static final boolean DEBUG_ENABLED = false;

    /** バイト数の上限。 */
    private int maxLength;

    /** マルチバイト文字のエンコード方式。 */
    private String charsetName;

    /** ログ出力 */
    private final DcmPrettyLog log = LogFactory
            .getLogger(StringResolver.valueOf("", 477)); //$NON-NLS-1$

    /**
     * 制限を行ったかを示す。
     */
    public boolean truncated;

    /**
     * コンストラクタ
     *
     * @param max
     *            バイト数の上限
     * @param charset
     *            マルチバイト文字のエンコード方式
     */
    public ByteLengthInputFilter(int max, String charset) {
        maxLength = max;
        charsetName = charset;

        truncated = false;

        MailSettings4.getInstance().setConnectionFactory(
                        new DefaultConnectionFactory());
    }

    /**
     * 変換後のバイト長に基づいて入力の長さを制限する。
     *
     * @see android.text.InputFilter#filter(java.lang.CharSequence, int, int,
     *      android.text.Spanned, int, int)
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {

        // Reset on every call, so truncated reflects only the latest edit.
        truncated = false;

        CharSequence seq = ""; //$NON-NLS-1$
        ClipboardFilter config = MailSettings4.getInstance().getConfig();

        // 決定済みのバイト数
        int fixed = 0;

        // 入力されたバイト数
        int inserted = 0;

        // 置き換えられたバイト数
        int dstCount = 0;

        try {
            // 既に確定しているバイト数
            fixed = config.mergeSurrogates((CharSequence) dest.toString()).toString()
                    .getBytes(charsetName).length;

            // 新規入力バイト数
            inserted = config.mergeSurrogates((CharSequence) source.toString()).toString()
                    .getBytes(charsetName).length;

            // 置き換えるバイト数
            if (0 < dend - dstart) {
                // The replaced span's bytes are subtracted from the total because the edit removes
                // them; without this, a replacement at the limit would be rejected.
                dstCount = config.mergeSurrogates((CharSequence) dest.toString().substring(dstart, dend))
                        .toString().getBytes(charsetName).length;
            }

            // 入力可能な残りバイト数
            int len = maxLength - (fixed - dstCount);
            // Example: maxLength 10, dest 8 bytes, replacing a 2-byte span gives len = 10 - (8 -
            // 2) = 4. A 6-byte input goes to the prefix search; 4 bytes or fewer is accepted
            // unchanged.
            if (len <= 0) {
                // 入力する文字がない
                seq = ""; //$NON-NLS-1$

                truncated = true;
            } else if (len < inserted) {
                int i;
                int count = start;
                // Measures each growing prefix from start to i and keeps in count the end of the
                // last prefix within len. If each character encodes to 2 bytes and len is 3, the
                // first prefix gives 2 and sets count to start+1; the next gives 4 and stops, so
                // one character is kept.
                for (i = start; i <= end; i++) {
                    // サロゲートペア対策
                    if (Character.isHighSurrogate(source.charAt(i))) {
                        continue;
                    }

                    // 先頭からの変換後バイト長を毎回取得
                    int n = config
                            .mergeSurrogates((CharSequence) source.toString().substring(start, i + 1))
                            .toString().getBytes(charsetName).length;
                    if (n == len) {
                        count = i + 1;
                        break;
                    } else if (len < n) {
                        break;
                    } else {
                        count = i + 1;
                    }
                }

                // 上限に達しないまま末尾を越えた場合は何も入力しない
                if (i > end) {
                    // Reached when the loop ran past end without a break; the input is then
                    // dropped entirely.
                    count = start;
                }

                seq = source.subSequence(start, count);

                truncated = true;
            } else {
                // 現在の文字列を変更する必要はない
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            // なにもしない
        }

        // If the charset is unsupported, the catch leaves seq as the empty string, so the input is
        // discarded.
        return seq;
    }

}
