package jp.co.ixvano.carriermail;

/**
 * 値保持クラス.
 * 
 */
public final class EntryHolder {

	/** 項目名. */
	private String name;

	/** 値. */
	private String value;

	/** 項目コード. */
	private int code;

	/**
	 * コンストラクタ.
	 * 
	 */
	public EntryHolder() {
		reset();
	}

	/**
	 * キャッシュした値をリセットする.
	 * 
	 */
	public void reset() {
		name = null;
		value = null;
		code = -1;
	}

	/**
	 * 項目名を返す.
	 * 
	 * @return String 項目名
	 */
	public String getName() {
		return name;
	}

	/**
	 * 項目名を設定する.
	 * 
	 * @param name 項目名
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * 値を返す.
	 * 
	 * @return String 値
	 */
	public String getValue() {
		return value;
	}

	/**
	 * 値を設定する.
	 * 
	 * @param value 値
	 */
	public void setValue(final String value) {
		this.value = value;
	}

	/**
	 * 項目コードを設定する.
	 * 
	 * @param code 項目コード
	 */
	public void setCode(final int code) {
		this.code = code;
	}

	/**
	 * 項目コードを返す.
	 * 
	 * @return int 項目コード
	 */
	public int getCode() {
		return code;
	}
}
