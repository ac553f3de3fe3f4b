package jp.belsabex.android.mua.util;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.belsabex.android.internal.mua.util.MailHeaderCodec;

public class ParameterizedHeaderFieldUtil {

	/**
	 * パラメータのついたヘッダフィールドからメイン値を取り出す。
	 * @param headerValue "text/plain; charset=" みたいなヘッダフィールド
	 * @return "text/plain" みたいなメイン値
	 * @throws IllegalArgumentException nullを与えたとき
	 */
	public static String parseMainValue(String headerValue) {
		//これがnullになるようでは何もできない
		if (headerValue == null) {
			throw new IllegalArgumentException(
					"headervalue: " + headerValue + " is illegal");
		}

		headerValue = MailHeaderCodec.unfold(headerValue);
		// Splits at every ';', including one inside a quoted value. ";" yields an empty array, so
		// the main value is "".
		String[] params = headerValue.split(";");
		String mainValue;
		if (params == null || params.length <= 0) {
			mainValue = "";
		} else {
			mainValue = params[0].trim();
		}

		return mainValue;
	}

	/**
	 * パラメータのついたヘッダフィールドからパラメータ一覧を取り出す。
	 * 値を囲む引用符は取り除かれる。<br>
	 * パラメータ名と値が出現順に格納されるMapが出力される。
	 * @param headerValue "text/plain; charset=" みたいなヘッダフィールド
	 * @return パラメータ名と値のMap
	 * @throws IllegalArgumentException nullを与えたとき
	 */
	public static Map<String, String> parseParameter(String headerValue) {
		return parseParameter(headerValue, false);
	}

	/**
	 * パラメータのついたヘッダフィールドからパラメータ一覧を取り出す。
	 * パラメータ名と値が出現順に格納されるMapが出力される。
	 * 「=」のないパラメータの値はnullになる。
	 * @param headerValue "text/plain; charset=" みたいなヘッダフィールド
	 * @param keepQuote 引用符を取り除きたくない場合はtrue
	 * @return パラメータ名と値のMap
	 * @throws IllegalArgumentException nullを与えたとき
	 */
	public static Map<String, String> parseParameter(String headerValue,
			boolean keepQuote) {
		//これがnullになるようでは何もできない
		if (headerValue == null) {
			throw new IllegalArgumentException(
					"headervalue: " + headerValue + " is illegal");
		}

		headerValue = MailHeaderCodec.unfold(headerValue);
		String[] params = headerValue.split(";");

		String[] entry;
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		String value;
		// Index 0 is the main value, so parameters start at 1.
		for (int i = 1; i < params.length; i++) {
			// Limit 2 splits at the first '=' only: "a=b=c" gives name "a" and value "b=c".
			entry = params[i].split("=", 2);
			value = null;
			if (entry.length >= 2) {
				value = entry[1].trim();

				// Quotes are stripped only when both ends are quotes, so a lone quote character
				// stays.
				if (!keepQuote && value.length() >= 2 && value.startsWith("\"")
						&& value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
			}
			// A repeated name overwrites the earlier value but keeps its first position. An empty
			// segment is stored as "" with a null value.
			paramMap.put(entry[0].trim(), value);
		}

		return paramMap;
	}

}
