package jp.belsabex.android.mua.compat.view;

import java.io.Serializable;

/**
 * コピーバッファクラス。
 */
public class CopyBuffer implements Serializable, Cloneable {

	/** コピーしたテキスト
	 */
	protected String text = null;
	
	/** コンストラクタ
	 * 
	 * @param text コピーしたテキスト
	 */
	public CopyBuffer(String text) {
		// Stored as given, null included.
		this.text = text;
	}
	
	/** コピーしたテキストを帰す 
	 * 
	 * @return テキスト
	 */
	public String getText() {return this.text;}
}
