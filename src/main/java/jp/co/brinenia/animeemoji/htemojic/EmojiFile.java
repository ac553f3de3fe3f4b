/*
 * Represents one input file backed either by a local File or by an in-memory byte array, with each
 * constructor setting only one of the two. getStream and exists both branch on whether file is
 * null, so the byte-array form is used whenever no File was given.
 */
package jp.co.brinenia.animeemoji.htemojic;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * {@link EmojiFile} は、絵文字用のファイルの保持情報を管理するクラスです。<br>
 * 絵文字用のファイルは画像やスクリプトなどの情報を保持します。このクラスが保持する
 * 情報は、必要に従ってEmojiCompilerクラスやFileオブジェクトから読み出されます。
 *
 */
public class EmojiFile {

	private File file;

	private String name;

	private byte [] data;

	/**
	 * ローカルファイルからEmojiFileを作成します。
	 * @param file File オブジェクト
	 */
	public EmojiFile(File file) {
		this.file = file;
		this.name = file.getName();
		this.data = null;
	}

	/**
	 * Builds an in-memory entry; file stays null, so getStream serves data through a
	 * ByteArrayInputStream.
	 */
	EmojiFile(String name, byte[] data) {
		this.file = null;
		this.name = name;
		this.data = data;
	}

	/**
	 * ファイル名を取得します。
	 * @return ファイル名
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * ファイルを読み込むためのInputStreamを取得します。
	 * @return ファイルを読み込むためのInputStream
	 * @throws IOException
	 */
	public InputStream getStream() throws IOException {
		if (this.file != null) {
			return new FileInputStream(this.file);
		} else {
			return new ByteArrayInputStream(this.data);
		}
	}

	/**
	 * ファイルの存在状態を取得します。
	 * @return true の場合はファイルが存在します。
	 */
	public boolean exists() {
		if (this.file != null) {
			return this.file.exists();
		} else {
			// For in-memory entries a null array counts as a missing file.
			return this.data != null;
		}
	}
}
