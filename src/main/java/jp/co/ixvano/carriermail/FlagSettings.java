package jp.co.ixvano.carriermail;

/**
 * フラグ値を保持します。
 *  
 */
public class FlagSettings {
	// static fields
	private static FlagSettings instance;

	// fields -- flags
	private boolean flagOne;
	private boolean flagTwo;
	private boolean flagThree;
	private boolean flagFour;
	private boolean flagFive;

	// fields -- other
	private String text;

	/**
	 * シングルトンのインスタンスを取得します。
	 * 
	 * @return このクラスのインスタンス
	 */
	public static FlagSettings getInstance() {
		if (instance == null) {
			instance = new FlagSettings();
		}
		return instance;
	}

	/**
	 * フラグ値を取得します。
	 * @return
	 */
	public boolean isFlagOne() {
		return flagOne;
	}

	/**
	 * フラグ値を設定します。
	 * @param flagOne
	 */
	public void setFlagOne(boolean flagOne) {
		try {
			this.flagOne = flagOne;
		} catch (SettingsException ex) {
			// ignore
		}
	}
	
	/**
	 * フラグ値を取得します。
	 * @return
	 */
	public boolean isFlagTwo() {
		return flagTwo;
	}

	/**
	 * フラグ値を設定します。
	 * 
	 * @param flagTwo
	 */
	public void setFlagTwo(boolean flagTwo) {
		try {
			this.flagTwo = flagTwo;
		} catch (SettingsException ex) {
			// ignore
		}
	}

	/**
	 * フラグ値を取得します。
	 * @return
	 */
	public boolean isFlagThree() {
		return flagThree;
	}

	/**
	 * フラグ値を設定します。
	 * 
	 * @param flagThree
	 * @deprecated not use
	 */
	@Deprecated
	public void setFlagThree(boolean flagThree) {
		try {
			this.flagThree = flagThree;
		} catch (SettingsException ex) {
			// ignore
		}
	}

	/**
	 * フラグ値を取得します。
	 * 
	 * @return
	 */
	public boolean isFlagFour() {
		return flagFour;
	}

	/**
	 * フラグ値を設定します。
	 * 
	 * @param flagFour
	 */
	public void setFlagFour(boolean flagFour) {
		try {
			this.flagFour = flagFour;
		} catch (SettingsException ex) {
			// ignore
		}
	}

	/**
	 * フラグ値を取得します。
	 * 
	 * @return
	 */
	public boolean isFlagFive() {
		return flagFive;
	}

	/**
	 * フラグ値を設定します。
	 * 
	 * @param flagFive
	 */
	public void setFlagFive(boolean flagFive) {
		try {
			this.flagFive = flagFive;
		} catch (SettingsException ex) {
			// ignore
		}
	}

	/**
	 * メッセージテキストを取得します。
	 * 
	 * @return
	 */
	public String getText() {
		return text;
	}

	/**
	 * メッセージテキストを設定します。
	 * 
	 * @param text
	 */
	public void setText(String text) {
		try {
			this.text = text;
		} catch (SettingsException ex) {
			// ignore
		}
	}

	// --------------------------------------------------------------------------
	// private constructor

	/**
	 * デフォルトコンストラクタ。
	 */
	private FlagSettings() {
		// NOP
	}
}
