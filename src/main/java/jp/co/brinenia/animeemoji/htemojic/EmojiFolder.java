package jp.co.brinenia.animeemoji.htemojic;

import java.util.Hashtable;

/**
 *
 * {@link EmojiFolder} はJar形式のデータを取り扱うためのクラスで<br>
 * Jar形式の出力が設定された場合の各絵文字データの保持に用いるクラスです。<br>
 * Jar形式の場合、設定ファイルによって用意される各情報が保持されます。
 *
 */
public class EmojiFolder {

	/**
	 * Null until setMainGif is called; numFrames likewise stays 0 until set.
	 */
	private byte[] mainGif;

	private int numFrames;

	/**
	 * Each table is keyed by output file name; a repeated name replaces the earlier data, and
	 * Hashtable rejects null names or data.
	 */
	private Hashtable<String, byte[]> images;

	private Hashtable<String, byte[]> scripts;

	private Hashtable<String, byte[]> extra;

	public EmojiFolder() {
		this.mainGif = null;
		this.numFrames = 0;
		this.images = new Hashtable<String, byte []>();
		this.scripts = new Hashtable<String, byte []>();
		this.extra = new Hashtable<String, byte []>();
	}

	/**
	 * 絵文字そのもののアニメーション画像のデータを保持します。
	 * @param data 絵文字そのもののアニメーション画像のデータ
	 */
	public void setMainGif(byte [] data) {
		this.mainGif = data;
	}

	byte [] getMainGif() {
		return this.mainGif;
	}

	/**
	 * アニメーションフレーム数を保持します。
	 * @param numframes 絵文字のアニメーションフレーム数
	 */
	public void setNumFrames(int numframes) {
		this.numFrames = numframes;
	}

	int getNumFrames() {
		return this.numFrames;
	}

	/**
	 * 1つの絵文字に紐づく画像のデータを追加します。<br>
	 * この画像は単なる画像で、改変を行いません。
	 * @param filename 出力する画像のファイル名
	 * @param data ファイルのデータ
	 */
	public void addImage(String filename, byte[] data) {
		this.images.put(filename, data);
	}

	/**
	 * Getters return the live tables, so changes made through them show up here.
	 */
	Hashtable<String, byte []> getImage() {
		return this.images;
	}

	/**
	 * 1つの絵文字に紐づくスクリプトのデータを追加します。<br>
	 * スクリプトのデータは、コンパイル過程で独自の変換を受けます。
	 * @param filename 出力するスクリプトのファイル名
	 * @param data ファイルのデータ
	 */
	public void addScript(String filename, byte[] data) {
		this.scripts.put(filename, data);
	}

	Hashtable<String, byte []> getScript() {
		return this.scripts;
	}

	/**
	 * 追加的な1つの絵文字に紐づくデータを保持します。
	 * @param filename 出力するファイル名
	 * @param data ファイルのデータ
	 */
	public void addExtra(String filename, byte[] data) {
		this.extra.put(filename, data);
	}

	Hashtable<String, byte []> getExtra() {
		return this.extra;
	}

}
