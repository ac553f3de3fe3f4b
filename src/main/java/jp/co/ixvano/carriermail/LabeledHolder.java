package jp.co.ixvano.carriermail;

/**
 * 値保持クラス.
 * 
 */
public final class LabeledHolder {

	/** 項目名. */
	private String name;

	/** 値. */
	private String value;

	/** ラベル. */
	private String label;

	/** 項目コード. */
	private int count;

	/**
	 * コンストラクタ.
	 * 
	 */
	public LabeledHolder() {
		reset();
	}

	/**
	 * キャッシュした値をリセットする.
	 * 
	 */
	public void reset() {
		name = null;
		value = null;
		label = null;
		count = -1;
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
	 * ラベルを返す.
	 * 
	 * @return String ラベル
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * ラベルを設定する.
	 * 
	 * @param label ラベル
	 */
	public void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * 項目コードを設定する.
	 * 
	 * @param count 項目コード
	 */
	public void setCount(final int count) {
		this.count = count;
	}

	/**
	 * 項目コードを返す.
	 * 
	 * @return int 項目コード
	 */
	public int getCount() {
		return count;
	}
}
