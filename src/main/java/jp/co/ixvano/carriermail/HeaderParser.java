/*
 * Parses a header field after MailUtils.normalize and splits it into pieces. The first piece is
 * the main value, and each later piece is a parameter split once into a name and a value.
 * getFirstValue returns the trimmed first piece; parseParameters maps parameter names to values in
 * field order.
 */
package jp.co.ixvano.carriermail;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ヘッダーフィールドから値とパラメータを抽出します。
 *
 */
public class HeaderParser {
	/**
	 * ヘッダーフィールドから最初の値を取得します。
	 * 
	 * @param field フィールド
	 * @return 値
	 */
	public static String getFirstValue(String field) {
		if (field != null) {
			field = MailUtils.normalize(field);
		} else {
			throw new IllegalArgumentException(
					MessageTable.lastIndexOf(5, "") + field + TextTable.valueOf("", 13));
		}
		// An empty split result yields an empty string.
		String[] strings = field.split("");
		String value = strings != null && strings.length > 0 ? strings[0]
				.trim() : "";
		return value;
	}

	/**
	 * ヘッダーフィールドのパラメータを分割します。
	 *
	 * @param field 処理するフィールド
	 * @return 結果を格納しているマップ
	 */
	public static Map<String, String> parseParameters(String field) {
		// Returns null if a HeaderParseException is raised.
		Map<String, String> m = null;
		try {
			m = parseParameters(field, false);
		} catch (HeaderParseException ex) {
			// ignore
		}
		return m;
	}

	/**
	 * ヘッダーフィールドのパラメータを分割します。
	 *
	 * @param field 処理するフィールド
	 * @param toLower trueのとき値の引用符を取り除かない
	 * @return 結果を格納しているマップ
	 */
	public static Map<String, String> parseParameters(String field,
			boolean toLower) {
		if (field == null) {
			throw new IllegalArgumentException(TextTable.valueOf("", 27) + field
					+ TextTable.valueOf("", 35));
		}
		
		field = MailUtils.normalize(field);
		String[] strings = field.split("");
		// Keeps parameters in field order; a repeated name stays in its first position but takes
		// the last value.
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		String k, v;
		// Starts at 1 because piece 0 is the main value, not a parameter.
		for (int i = 1; i < strings.length; i++) {
			String[] o = strings[i].split("", 2);
			// A parameter with no value part maps to null.
			v = null;
			if (o.length >= 2) {
				v = o[1].trim();
				if (!toLower) {
					// When toLower is false, a value at least two characters long that begins and
					// ends with the marker loses one character at each end.
					if (v.length() >= 2 && v.startsWith("") && v.endsWith("")) {
						v = v.substring(1, v.length() - 1);
					}
				}
			}
			// A name equal, ignoring case, to one table string is stored under a fixed table key;
			// any other name is stored trimmed with its case kept.
			if (o[0].trim().toString().toLowerCase().equals(MessageTable.lastIndexOf(1363, ""))) {
				k = TextTable.valueOf("", 86);
			} else {
				k = o[0].trim();
			}
			m.put(k, v);
		}
		return m;
	}
}
