/*
 * Error carrying an integer code, with static helpers that build its message text. escape walks a
 * string and drops NUL. It maps quote, backslash and common control characters to strings from
 * StringDecoder and StringResolver. Any other character outside 0x20–0x7e becomes a prefix plus
 * four characters ending in its hex digits. formatMessage joins line, column, either the bad
 * character or a fixed text, and the escaped token text; the seven-argument constructor hands that
 * message to the two-argument one. Both helpers return null if a CodingException is thrown while
 * building.
 */
package jp.co.ixvano.carriermail;

/**
 * <p>解析時のエラー情報を保持するエラークラス。</p>
 * <p>このクラスのインスタンスは、エラーの種別を表す errorCode を保持します。</p>
 */
public class ParseError extends Error {
	public static final int MODE_NONE = 0;

	public static final int MODE_BASIC = 1;

	public static final int MODE_EXTENDED = 2;

	public static final int MODE_FULL = 3;

	/**
	 * <p>エラーのコード値が格納されます。</p>
	 */
	public int errorCode;

	/**
	 * <p>文字列中の制御文字・引用符・表示できない文字をエスケープ形式に変換します。</p>
	 */
	public static final String escape(String text) {
		StringBuilder builder;
		try {
			builder = new StringBuilder();
			// A null text fails here with NullPointerException, which the CodingException handler
			// does not catch, so formatMessage also needs a non-null errorTokenImage.
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				switch (c) {
				case 0x0:
					// NUL 文字は出力しない
					break;
				case 0x27:
					builder.append(StringDecoder.lastIndexOf(3111, ""));
					break;
				case 0x5c:
					builder.append(StringDecoder.lastIndexOf(5, ""));
					break;
				case 0x22:
					builder.append(StringResolver.valueOf("", 3));
					break;
				case 0x8:
					builder.append(StringResolver.valueOf("", 5));
					break;
				case 0x9:
					builder.append(StringDecoder.lastIndexOf(124, ""));
					break;
				case 0xc:
					builder.append(StringResolver.valueOf("", -7));
					break;
				case 0xa:
					builder.append(StringResolver.valueOf("", 3));
					break;
				case 0xd:
					builder.append(StringDecoder.lastIndexOf(-16, ""));
					break;
				default:
					if (text.charAt(i) < 0x20 || text.charAt(i) > 0x7e) {
						// 16進4桁の形式で出力する
						String hexStrings = StringResolver.valueOf("!\"#$", 17) + Integer.toString(c, 16);
						// Only the last four characters are kept: for 0x3042, toString gives 3042
						// and all four survive, while shorter digit strings such as 7f keep
						// trailing characters of the resolved prefix in front.
						String hexString = hexStrings.substring(hexStrings.length() - 4, hexStrings.length());
						builder.append(StringDecoder.lastIndexOf(5, "") + hexString);
					} else {
						builder.append(c);
					}
					break;
				}
			}
			return builder.toString();
		} catch (CodingException e) {
		}
		return null;
	}

	/**
	 * <p>エラーの発生位置と内容からメッセージ文字列を組み立てます。
	 * 引数 state はメッセージには使われません。</p>
	 */
	public static String formatMessage(final boolean expected, final int state, final int errorLine,
			final int errorColumn, final String errorTokenImage, final char badChar) {
		String messageString = null;
		try {
			StringBuilder messageBuffer = new StringBuilder(StringResolver.valueOf("", 7));
			messageBuffer.append(errorLine);
			messageBuffer.append(StringDecoder.lastIndexOf(159, ""));
			messageBuffer.append(errorColumn);
			messageBuffer.append(StringDecoder.lastIndexOf(265, ""));
			// The + concatenation binds tighter than ?:, so it is the whole false branch: with
			// expected false and badChar 'x', escape gives x and its code 120 sits between
			// resolved strings; with expected true only the fixed text is added.
			messageBuffer.append(expected ? StringDecoder.lastIndexOf(371, "") : ""
					+ escape(String.valueOf(badChar)) + "" + StringResolver.valueOf("", 117) + (int) badChar
					+ StringDecoder.lastIndexOf(-76, ""));
			messageBuffer.append(StringResolver.valueOf("", 232));
			messageBuffer.append(escape(errorTokenImage));
			messageBuffer.append("");
			messageString = messageBuffer.toString();
		} catch (CodingException e) {
		}
		return messageString;
	}

	/**
	 * <p>メッセージ付きのエラーオブジェクトを構築します。</p>
	 *
	 * @param message エラーメッセージ
	 * @param errorCode エラーのコード値
	 */
	public ParseError(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * <p>自分自身のメッセージを返します。</p>
	 * @return 自分のメッセージ
	 */
	@Override
	public String getMessage() {
		return super.getMessage();
	}

	public ParseError() {
	}

	/**
	 * <p>エラーの発生位置と内容から組み立てたメッセージを持つエラーオブジェクトを構築します。</p>
	 *
	 * @param expected true の場合は文字の代わりに固定の説明をメッセージに含めます
	 * @param state メッセージには使われない値
	 * @param errorLine エラーの発生行
	 * @param errorColumn エラーの発生列
	 * @param errorTokenImage エラー発生箇所の文字列(エスケープ形式に変換されます)
	 * @param badChar エラーの原因となった文字
	 * @param errorCode エラーのコード値
	 */
	public ParseError(boolean expected, int state, int errorLine, int errorColumn, String errorTokenImage, char badChar,
			int errorCode) {
		this(formatMessage(expected, state, errorLine, errorColumn, errorTokenImage, badChar), errorCode);
	}
}
