/*
 * Passes the string to MailHeaderCodec.decodeWords only when it contains "=?" and the first "?="
 * sits at least five characters after it; otherwise returns it unchanged, and null throws
 * IllegalArgumentException.
 */
package jp.belsabex.android.mua.util;

import jp.belsabex.android.internal.mua.util.MailHeaderCodec;

public class MimeEncodedWordUtil {

	/**
	 * エンコードされた文字列をデコードする。
	 * @param encodedword エンコードされた文字列
	 * @return 復元された文字列
	 * @throws IllegalArgumentException nullを与えたとき
	 */
	public static String decode(String encodedword) {
		//これがnullになるようでは何もできない
		if (encodedword == null) {
			throw new IllegalArgumentException(
					"encodedword: " + encodedword + " is illegal");
		}
	
		int start, end;
		boolean mightBeParseable = false;
		start = encodedword.indexOf("=?");
		if (start >= 0) {
			end = encodedword.indexOf("?=");
			if (end >= start + 5) {
				mightBeParseable = true;
			}
		}
		if (mightBeParseable) {
			return MailHeaderCodec.decodeWords(encodedword);
		}
		
		return encodedword;
	}
}
