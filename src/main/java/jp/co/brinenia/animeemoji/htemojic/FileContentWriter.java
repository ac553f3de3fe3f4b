/*
 * Implements EmojiContentWriter over a local base directory by joining every name to baseDir with
 * the platform separator. openStream refuses any path that already exists by throwing
 * FileExistException, which EmojiUtil's copy helpers catch so existing files are kept.
 */
package jp.co.brinenia.animeemoji.htemojic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * {@link FileContentWriter} はコンテンツ用ディレクトリ内に直接ファイルを作成するための
 * コンテンツファイル出力を管理するクラスです。
 * この出力用のファイルは設定された出力フォルダ内に直接ファイルを作成します。ファイルが
 * 存在する場合、上書きが行われません。
 *
 */
public class FileContentWriter implements EmojiContentWriter {

	private String baseDir;

	/**
	 * ローカルのディレクトリを出力先ベースディレクトリとして設定します。
	 * @param basedir ベースとなるディレクトリのパス
	 */
	public FileContentWriter(String basedir) {
		this.baseDir = basedir;
	}

	public String getSeparator() {
		return File.separator;
	}

	public boolean touchDirectory(String dir) {
		File file = new File(new StringBuilder()
							.append(this.baseDir)
							.append(File.separator)
							.append(dir).toString());
		// Returns true when the path is absent or already a directory, with mkdirs called in both
		// cases; it returns false only when a non-directory file occupies the path.
		if (!file.exists() || file.isDirectory()) {
			file.mkdirs();
			return true;
		} else {
			return false;
		}
	}

	public OutputStream openStream(String insideDir) throws IOException {
		File file = new File(new StringBuilder()
							.append(this.baseDir)
							.append(File.separator)
							.append(insideDir).toString());
		if (file.exists()) {
			throw new FileExistException("file exists");
		} else {
			return new FileOutputStream(file);
		}
	}

	public void finish() {
		// 何もしない
	}

	/**
	 * Only flushes; closing the stream is left to the caller.
	 */
	public void finishOneFile(OutputStream s) {
		try {
			s.flush();
		} catch (IOException e) {}
	}

	/**
	 * {@link FileExistException} はリソースファイルのオープンの際に、ファイルが
	 * 既に存在する場合に例外として通知されます。
	 *
	 */
	public class FileExistException extends IOException {
		
		private static final long serialVersionUID = 1L;

		public FileExistException(String m) {
			super(m);
		}
	}

}
