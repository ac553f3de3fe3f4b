package jp.co.brinenia.animeemoji.htemojic;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * {@link EmojiContentWriter} はコンテンツ用ディレクトリ内に直接ファイルを作成するための
 * コンテンツファイル出力を管理するインターフェースです。
 * この出力用のファイルは設定された出力フォルダ内に直接ファイルを作成します。ファイルが
 * 存在する場合、上書きが行われません。
 *
 */
public interface EmojiContentWriter {
	/**
	 * コンテンツ用ディレクトリの区切り文字を取得します。
	 * @return コンテンツ用ディレクトリの区切り文字
	 */
	public String getSeparator();
	/**
	 * コンテンツ用ディレクトリを準備します。すでにディレクトリが作成されている場合
	 * は何も行いません。
	 * @param dirName 作成・準備するディレクトリ名
	 * @return trueの場合、ディレクトリが存在します
	 */
	public boolean touchDirectory(String dirName);
	/**
	 * ファイル書き込み用のOutputStreamを取得します。
	 * @param fileName ファイル名
	 * @return ファイルのOutputStream
	 * @throws IOException
	 */
	public OutputStream openStream(String fileName) throws IOException;
	/**
	 * 全ファイルの処理が完了した場合に呼び出されます。<br>
	 * OutputStreamを継続的に扱う必要がある場合、OutputStreamを開放します。
	 */
	public void finish();
	/**
	 * 1ファイルの処理が完了した場合に呼び出されます。<br>
	 * OutputStreamをフラッシュします。
	 */
	public void finishOneFile(OutputStream s);
}
