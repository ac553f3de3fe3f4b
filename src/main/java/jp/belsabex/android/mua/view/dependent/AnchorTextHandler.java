package jp.belsabex.android.mua.view.dependent;

/**
 * 文字中のアンカーを扱う
 */
public interface AnchorTextHandler {
	/**
	 * パースの中止判定を調べる
	 * @return trueの場合、処理は中止される
	 */
	boolean isAborted();

	/**
	 * アンカー箇所を見つけた場合にコールされる
	 * @param aStart アンカー開始位置
	 * @param aLen アンカー長
	 * @param aText アンカー用文字列
	 */
	boolean setAnchor(int aStart, int aLen, CharSequence aText);
}
