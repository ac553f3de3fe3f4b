package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * データをストリームとして扱うインターフェース
 */
public interface Attachment2 {

	/**
	 * データを InputStream で得る。
	 * @return データの InputStream
	 * @throws MailException10 データの取得に失敗
	 */
	InputStream openStream() throws MailException10;
	/**
	 * データを OutputStream へ書き込む。
	 * @param out 保存先
	 * @throws IOException ストリームに書き込み失敗
	 * @throws MailException10 データの取得に失敗
	 */
	void writeTo(OutputStream out) throws IOException, MailException10;
	/**
	 * データのサイズを得る。
	 * @return データサイズ
	 */
	long size();

}
