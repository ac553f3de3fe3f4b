/*
 * Static helpers for three jobs: fetching the first account's store through the account manager's
 * current session, skipping text events in an XmlPullParser, and appending escaped XML attributes
 * to a StringBuilder. The private constructor keeps the class from being instantiated.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLパーサ用ヘルパ.
 * 
 */
public class XmlUtil {

	/** ログ. */
	private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.resolve("", 7));

	/** コンストラクタ (インスタンス化不可) */
	private XmlUtil() {
	}

	/**
	 * 1番目のアカウントストアを取得する.
	 * 
	 * @param errorString 未使用
	 * @return AccountStore
	 */
	public static AccountStore fetchFirstItem(final String errorString) {
		AccountStore store = null;
		// id records the last step that completed, so a NullPointerException maps to the step
		// after it. If currentSession returns null, getStore throws while id is still 2.
		int id = 0;
		try {
			// シングルトンからセッション取得
			final AccountManager3 mgr = AccountManager3.requireInstance(); id = 1;
			final AccountHolder session = mgr.currentSession(); id = 2;
			// ストアを取得
			final MailStore4 mailStore = session.getStore(0); id = 3;
			store = mailStore.getAccountStore();
		} catch (NullPointerException e) {
			// Outside a debug build the exception propagates. In a debug build it is logged and
			// null is returned.
			if (!RuleSet.DEBUG_BUILD) {
				throw e;
			}
			String message;
			switch (id) {
			case 0:
				message = StringDecoder.decode(116, "");
				break;
			case 1:
				message = StringResolver.resolve("", 165);
				break;
			case 2:
				message = StringResolver.resolve("", 74);
				break;
			case 3:
				message = StringDecoder.decode(30, "");
				break;
			default:
				message = StringResolver.resolve("", 2067);
				break;
			}
			log.warn(StringDecoder.decode(1225, "") + message + StringDecoder.decode(89, ""));
		}
		// store stays null when a debug-build NullPointerException was caught.
		return store;
	}

	/**
	 * 次の非本文要素を返す.
	 * 
	 * @param parser XMLパーサ
	 * @return 要素区別
	 * @throws XmlPullParserException 例外
	 * @throws IOException 例外
	 */
	public static int nextNonText(final XmlPullParser parser) throws XmlPullParserException,
			IOException {

		int eventType = 0;
		// Only TEXT events are skipped, so the first START_TAG, END_TAG or END_DOCUMENT is
		// returned and the loop always stops at the end of the document.
		do {
			eventType = parser.next();
		} while (eventType == XmlPullParser.TEXT);

		return eventType;
	}

	/**
	 * XML属性値文字列を構築して渡されたStringBuilderに加える.
	 * 
	 * @param sb StringBuilder
	 * @param name 属性名
	 * @param value 属性値
	 */
	public static void appendAttribute(final StringBuilder sb, final String name, final String value) {
		// Writes a leading space, the name and a fixed separator, then the escaped value, and
		// closes with a double quote.
		sb.append(' ').append(name).append(StringDecoder.decode(5, ""));
		// value must be non-null, since length() is called on it. Each of the five XML special
		// characters is replaced by its entity string, and every other character is copied as is.
		for (int i = 0, length = value.length(); i < length; i++) {
			final char c = value.charAt(i);
			final String str;
			switch (c) {
			case '<':
				str = StringDecoder.decode(3, "");
				break;
			case '>':
				str = StringDecoder.decode(88, "");
				break;
			case '&':
				str = StringResolver.resolve("", 3);
				break;
			case '\'':
				str = StringDecoder.decode(4, "");
				break;
			case '"':
				str = StringResolver.resolve("", 1325);
				break;
			default:
				// continue skips the shared append below, so an ordinary character is written only
				// once.
				sb.append(c);
				continue;
			}
			sb.append(str);
		}
		sb.append('"');
	}

	/**
	 * XML属性値(int)文字列を構築して渡されたStringBuilderに加える.
	 * 
	 * @param sb StringBuilder
	 * @param name 属性名
	 * @param value 属性値
	 */
	public static void appendAttribute(final StringBuilder sb, final String name, final int value) {
		// An int such as 42 goes through the String overload as "42".
		appendAttribute(sb, name, String.valueOf(value));
	}

	/**
	 * XML属性値(boolean)文字列を構築して渡されたStringBuilderに加える.
	 * 
	 * @param sb StringBuilder
	 * @param name 属性名
	 * @param value 属性値
	 */
	public static void appendAttribute(final StringBuilder sb, final String name, final boolean value) {
		// A boolean becomes "true" or "false" before escaping.
		appendAttribute(sb, name, String.valueOf(value));
	}
}
