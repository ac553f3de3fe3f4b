/*
 * Turns mail body bytes into a String using a given charset. For charsets whose name passes a
 * prefix test, decodeEscaped first makes the text before any trailing CR/LF end with ESC ( B,
 * dropping an unfinished escape sequence at that point, and decodes the trailing line breaks
 * separately. Other charsets are decoded directly, and decode is decodeEscaped with the flag set
 * to false.
 */
package jp.co.ixvano.carriermail;

import java.io.UnsupportedEncodingException;

/**
 * メールのテキストを復号化するクラス。
 * 
 */
public class MailTextDecoder {

    /**
     * Returned for null or empty input.
     */
    public static final String DEFAULT_TEXT = "";

    /**
     * メールのテキストを復号化する。
     * @param data
     *            復号化対象のバイト配列。
     * @param charset
     *            エンコーディング名。
     * @return 復号化されたメッセージ本文。
     * @throws UnsupportedEncodingException
     *             引数のエンコーディング名がサポート外だった場合。
     */
    public static String decode(final byte[] data, final String charset) throws UnsupportedEncodingException {
        String message = null;

        try {
            message = decodeEscaped(data, charset, false);
        } catch (DecodeException4 e) {
        }

        return message;
    }

    /**
     * メールのテキストを復号化する。<br>
     * 特定の文字コードの場合、末尾の改行を除いた位置でエスケープシーケンスを ESC ( B で閉じ直してから復号化する。
     * @param data
     *            復号化対象のバイト配列。
     * @param charset
     *            エンコーディング名。
     * @param escaped
     *            未使用。
     * @return 復号化されたメッセージ本文。
     * @throws UnsupportedEncodingException
     *             引数のエンコーディング名がサポート外だった場合。
     */
    public static String decodeEscaped(final byte[] data, final String charset, final boolean escaped) throws UnsupportedEncodingException {
        String sB = null;
        byte[] temp;
        String resource;
        String append;
        int oB;
        int cut;

        try {
            // This check comes first, so a null charset causes an error only when there are bytes;
            // in that case it fails at charset.length().
            if (data == null || data.length == 0) {
                sB = DEFAULT_TEXT;
            } else if (charset.length() >= StringDecoder.lastIndexOf(-52, "").length()
                    && StringDecoder.lastIndexOf(186, "").equalsIgnoreCase(charset.substring(0, StringResolver.valueOf("", 3).length()))) {

                // 末尾のCR/LFを除いた位置を求める
                oB = data.length;
                // Walks back over CR (13) and LF (10); oB ends as the length without the trailing
                // breaks, for example 8 for 10 bytes ending in CR LF, or 0 when every byte is a
                // line break.
                while (--oB >= 0) {
                    if (data[oB] != 13 && data[oB] != 10) {
                        break;
                    }
                }
                ++oB;
                // 末尾の途切れたESCシーケンスを切り捨てる
                if (oB >= 1 && data[oB - 1] == 27) {
                    cut = oB - 1;
                } else if (oB >= 2 && data[oB - 2] == 27) {
                    cut = oB - 2;
                } else if (oB >= 3 && data[oB - 3] == 27) {
                    // The text already ends with ESC ( B, so the whole array, trailing breaks
                    // included, is decoded unchanged.
                    if (data[oB - 2] == 40 && data[oB - 1] == 66) {
                        sB = new String(data, charset);
                        return sB;
                    }
                    cut = oB - 3;
                } else {
                    cut = oB;
                }
                temp = new byte[cut + 3];
                System.arraycopy(data, 0, temp, 0, cut);
                // ESC ( B を付加する
                temp[cut] = 27;
                temp[cut + 1] = 40;
                temp[cut + 2] = 66;
                resource = new String(temp, charset);
                // The stripped CR/LF bytes from oB onward are decoded on their own and appended
                // after the closing sequence.
                append = new String(data, oB, data.length - oB, charset);
                resource += append;
                sB = resource;
            } else {
                sB = new String(data, charset);
            }
        } catch (DecodeException4 e) {
        }
        return sB;
    }
}
