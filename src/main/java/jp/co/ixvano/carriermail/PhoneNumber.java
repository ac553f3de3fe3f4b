/*
 * Wraps a phone number string that must be exactly PHONE_LENGTH (10) characters long. The public
 * constructor rejects any other length, and isValid checks the stored value again. For example, a
 * 9-character string makes isValidNumber false and the constructor throw IllegalArgumentException.
 */
package jp.co.ixvano.carriermail;

/**
 * 端末の電話番号を表すクラス
 * 
 *
 */
public class PhoneNumber {

	final public static int PHONE_LENGTH = 10;


	private String number;

	private static Logger factory = null;

    static {
		try {
			factory = LogFactory.getLogger(StringDecoder.valueOf("", -31));
		} catch (StateException4 sxc) {
		}
	}

	/**
	 * Leaves number null, so isValid would report false for an instance made this way.
	 */
	private PhoneNumber() {}

    public PhoneNumber(String number) {
        if (! isValidNumber(number)) {
            throw new IllegalArgumentException();
        }
        this.number = number;
    }

	/**
	 * このクラスの要素が有効かどうかのラッパー
	 * @return 有効ならtrue
	 */
	public final boolean isValid() {
		boolean result = false;
		try {
			result = isValidNumber(this.number);
		} catch (StateException4 sxc) {
		}
		return result;
	}
	
	/**
	 * 電話番号の取得
	 * 
	 * @return number
	 */
	public final String getNumber() {
		return number;
	}

	/**
	 * PHONE_LENGTH と同じ長さかどうかのチェック
	 * 
	 * @param number 電話番号
	 * @return 長さが PHONE_LENGTH と等しいか否か
	 */
	public static boolean isValidNumber(String number) {
        // Null-safe, and it checks only the length, not which characters are used.
        return number != null && PHONE_LENGTH == number.length();
    }


	/**
	 * 生電話番号取得
	 * 
	 * @return 生電話番号
	 */
	public final String getNumberValue() {
	    return number;
	}

	/**
	 * 文字列化。
	 * @see #getNumberValue()
	 * @return 文字列化された生電話番号
	 */
	@Override
	public final String toString() {
		return getNumberValue();
	}

}
