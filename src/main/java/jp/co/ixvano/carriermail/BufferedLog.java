package jp.co.ixvano.carriermail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * ログ出力に用いるストリームのインターフェースです。
 */
public interface BufferedLog {
	/**
	 *ログ出力用のストリームを取得します。
	 *
	 *@return 出力ログストリーム
	 */
	public BufferedOutputStream getOutputBuffer();

	/**
	 *ログ入力用のストリームを取得します。
	 *
	 *@return 入力ログストリーム
	 */
	public BufferedInputStream getInputBuffer();

	/**
	 * ログが有効か判定します。
	 *
	 *@return true:ログが有効 false:ログが無効
	 */
	public boolean isEnabled();

	/**
	 * 入力ログバッファの読み取り位置を移動します。
	 *
	 *@param skipCount スキップ量
	 * @throws IOException 入出力エラー
	 */
	public void skip(final int skipCount) throws IOException;

	/**
	 * バッファをリセットします。
	 */
	public void reset();

	/**
	 * バッファの内容をフラッシュします。
	 * @throws IOException 入出力エラー
	 */
	public void flush() throws IOException;
}
