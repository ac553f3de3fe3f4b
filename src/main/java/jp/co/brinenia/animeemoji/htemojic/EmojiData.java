package jp.co.brinenia.animeemoji.htemojic;

import java.util.Hashtable;

/**
 *
 * {@link EmojiData} はJar形式の絵文字出力が設定された場合の各絵文字データの
 * 保持に用いるクラスです。<br>
 * Jar形式の場合、設定ファイルによって用意される各情報が保持されます。
 *
 */
public class EmojiData {

	/**
	 * Keyed by emoji id; adding an existing id replaces its folder, and Hashtable rejects null
	 * keys or values.
	 */
	private Hashtable<String, EmojiFolder> emoji;

	/**
	 * Null until setEmojiText is called.
	 */
	private byte [] emojiText;

	private Hashtable<String, byte []> extra;

	public EmojiData() {
		this.emoji = new Hashtable<String, EmojiFolder>();
		this.extra = new Hashtable<String, byte []>();
	}

	/**
	 * 絵文字数の定義データを保持します。
	 * @param text 絵文字数の定義テキスト
	 */
	public void setEmojiText(byte [] text) {
		this.emojiText = text;
	}

	byte [] getEmojiText() {
		return this.emojiText;
	}

	/**
	 * 1つの絵文字に紐づくデータを保持します。
	 * @param emojiId 絵文字にふられるID
	 * @param data 絵文字のデータ
	 */
	public void addEmoji(String emojiId, EmojiFolder data) {
		this.emoji.put(emojiId, data);
	}

	/**
	 * Returns the live table, not a copy.
	 */
	Hashtable<String, EmojiFolder> getEmoji() {
		return this.emoji;
	}

	/**
	 * 追加的なデータを保持します。
	 * @param filename 追加的データの出力名
	 * @param data 追加的データ（バイナリデータ）
	 */
	public void addExtra(String filename, byte[] data) {
		this.extra.put(filename, data);
	}

	Hashtable<String, byte []> getExtra() {
		return this.extra;
	}

}
