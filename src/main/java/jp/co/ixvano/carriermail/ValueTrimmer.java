/*
 * Trims a value and, only when the trimmed value matches QUOTED_PATTERN, strips outer TOKEN_ONE
 * pairs from it one pair at a time.
 */
package jp.co.ixvano.carriermail;

import java.util.regex.Pattern;

public class ValueTrimmer {
	private static final String TOKEN_ONE = "";
	private static final String TOKEN_TWO = "";
	private static final String TOKEN_THREE = "";
	private static final String TOKEN_FOUR = "";
	@Deprecated
	private static final String TOKEN_FIVE = "";
	private static final String TOKEN_SIX = "";
	private static final String TOKEN_SEVEN = "";

	/** デフォルトのテキスト */
	public static final String DEFAULT_TEXT = "";
	
	/** 解釈用の正規表現 */
	public static final Pattern VALUE_PATTERN = Pattern.compile(MessageTable.lastIndexOf(111, ""));
	
	public static final int[] CODES_A = new int[] { 1, 4, };
	public static final int[] CODES_B = new int[] { 2, 3, 5, };

	public static final Pattern QUOTED_PATTERN = Pattern.compile(MessageTable.lastIndexOf(3, ""));

	/**
	 * 前後の空白を除き、パターンに一致すれば外側の引用符を繰り返し取り除きます。
	 * @param value
	 * @return
	 */
	public static String unquote(String value) {
		// A null value is returned unchanged.
		if (value != null) {
			value = value.trim();
			if (QUOTED_PATTERN.matcher(value).matches()) {
				// Each pass strips one outer pair and trims the rest. The loop ends when a pass
				// changes nothing or leaves an empty string, so nested pairs are all removed.
				while (true) {
					String s = unquote1(value);
					if (s.length() <= 0 || s.equals(value)) {
						value = s;
						break;
					}
					value = s;
				}
			}
		}
		return value;
	}
	
	private static String unquote1(String value) {
		// A value shorter than two characters, or one not enclosed by TOKEN_ONE at both ends, is
		// returned unchanged.
		if (value.length() >= 2 && value.startsWith(TOKEN_ONE) && value.endsWith(TOKEN_ONE)) {
			value = value.substring(1, value.length() - 1).trim();
		}
		return value;
	}
}
