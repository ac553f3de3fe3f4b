/*
 * Implements MailTemplate by delegating to a MailStore3 under one key. render copies the files of
 * an input directory into a new, uniquely named work directory and records that directory with the
 * store. getTable fetches the store's table. When its last row carries -100 in the fifth column,
 * getTable moves that row into cachedEntry and rewrites the fourth column of rows that match a
 * prefix. getContent then reads its path from that cached row, so its result depends on whether
 * getTable ran first.
 */
package jp.co.ixvano.carriermail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 添付ファイルのコピーを行うTemplate
 */
public final class AttachmentExporter implements MailTemplate {
	/** ストア */
	private MailStore3 store = null;
	/** キー */
	private String key = null;
	/** エントリの保持 */
	private ArrayList<String> cachedEntry = null;

	/**
	 * @throws MailException10 初期化不正時に発生
	 */
	public AttachmentExporter() throws MailException10 {
		throw new MailException10(StringDecoder.lastIndexOf(2419, ""));
	}

	/**
	 * コンストラクタ
	 * @param store ストア
	 * @param key キー
	 */
	public AttachmentExporter(MailStore3 store, String key) {
		this.store = store;
		this.key = key;
	}

	/* (非 Javadoc)
	 * @see jp.co.ixvano.carriermail.MailTemplate#render(int, java.lang.String, boolean)
	 */
	@Override
	public String render(int partNo, String inPath, boolean removeTempFile) throws Exception {
		String outPath = null;
		File inDir = new File(inPath);
		// The part number becomes the directory name prefix: part 3 gives a directory named 3
		// followed by a random UUID inside the allocated temp directory.
		File outDir = createTempDir(inDir, Integer.toString(partNo));
		deleteTempFile(outDir.getAbsolutePath());

		if (copyFiles(inDir, outDir)) {
			String filepath = outDir.getAbsolutePath();
			store.setWorkDir(key, filepath, removeTempFile);
			// The returned path is a fixed file name inside the copied directory, not the
			// directory itself.
			outPath = filepath + File.separator + StringResolver.valueOf("", 2183);
		}
		return outPath;
	}

	/* (非 Javadoc)
	 * @see jp.co.ixvano.carriermail.MailTemplate#isValid()
	 */
	@Override
	public boolean isValid() {
		boolean isValid = false;
		try {
			// A StoreException3 leaves the result false, so store errors read as an invalid
			// template.
			isValid = store.isValid(key);
		} catch (StoreException3 e) {
		}
		return isValid;
	}

	/**
	 * 作業用ディレクトリを作成する
	 * @param inDir 差し込み対象ファイルの格納されるディレクトリ（作業ディレクトリ）
	 * @param fileName ディレクトリ名の先頭部分
	 * @return 作業ディレクトリ
	 * @throws IllegalStateException 作業ファイルが削除できない場合
	 */
	final private File createTempDir(File inDir, String fileName) throws IllegalStateException {
		File tmpDir = TempFileContent.allocateDirectory();

		UUID uuid = UUID.randomUUID();
		File outDir = new File(tmpDir.getAbsoluteFile(), fileName + uuid.toString());
		if (!outDir.exists()) {
			outDir.mkdir();
		} else {
			// A subdirectory that still has content cannot be deleted and raises
			// IllegalStateException.
			for (File file : outDir.listFiles()) {
				// 作業ディレクトリ内のファイルを削除する
				if (!file.delete()) {
					throw new IllegalStateException(StringResolver.valueOf("",
							155) + file.getAbsolutePath() + "");
				}
			}
		}
		return outDir;
	}

	/**
	 * ファイルの削除
	 * @param filepath ファイルパス
	 * @throws Exception
	 */
	final private void deleteTempFile(String filepath) throws Exception {
		// Store errors are swallowed so that a missing entry for the new path does not stop
		// render.
		try {
			store.deleteFile(key, filepath);
		} catch (StoreException3 e) {
		}
	}

	/**
	 * ファイルをコピーする
	 * @param inDir 差し込み対象ファイルの格納されるディレクトリ（作業ディレクトリ）
	 * @param outDir コピー先のディレクトリ
	 * @return コピーに成功した場合はtrue
	 * @throws Exception
	 */
	final private boolean copyFiles(File inDir, File outDir) throws Exception {
		// Each entry is copied under the same name; one that cannot be opened as a file throws out
		// of the loop and leaves earlier copies in place.
		for (File inFile : inDir.listFiles()) {
			String inFilePath = inDir.getAbsolutePath() + File.separator
					+ inFile.getName();
			String outFilePath = outDir.getAbsolutePath() + File.separator
					+ inFile.getName();

			FileOutputStream fos = null;
			FileChannel foc = null;
			FileInputStream fis = null;
			FileChannel fic = null;
			try {
				fis = new FileInputStream(inFilePath);
				fos = new FileOutputStream(outFilePath);

				fic = fis.getChannel();
				foc = fos.getChannel();
				fic.transferTo(0, fic.size(), foc);
			} finally {
				// Each close is guarded on its own so one failing close does not skip the rest.
				if (fic != null) {
					try {
						fic.close();
					} catch (IOException e) {
					}
				}
				if (foc != null) {
					try {
						foc.close();
					} catch (IOException e) {
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return true;
	}

	/* (非 Javadoc)
	 * @see jp.co.ixvano.carriermail.MailTemplate#replaceTokens(java.lang.String[], java.lang.String[])
	 */
	@Override
	public void replaceTokens(String[] keys, String[] values) throws Exception {
		try {
			// Store errors are swallowed, so a failed replacement is not reported to the caller.
			store.replaceTokens(key, keys, values);
		} catch (StoreException3 e) {
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.ixvano.carriermail.MailTemplate#getContent()
	 */
	@Override
	public String getContent() {
		String content;
		// Without a cached marker row from getTable the store's content path is used; with one,
		// its second column is used.
		if (cachedEntry == null) {
			content = store.getContentPath(key);
		} else {
			content = cachedEntry.get(1);
		}
		// A null or blank path gives null; otherwise a fixed file name is appended after the
		// separator.
		if (content == null || content.trim().isEmpty()) {
			return null;
		} else {
			return content + File.separator + StringResolver.valueOf("", 9);
		}
	}

	/* (non Javadoc)
	 * @see jp.co.ixvano.carriermail.MailTemplate#getTable()
	 */
	@Override
	public ArrayList<ArrayList<String>> getTable() {
		ArrayList<ArrayList<String>> table = null;
		table = store.getTable(key);
		if (table != null && table.size() > 0) {
			// The last row is read as a possible marker; its fifth column must parse as an integer
			// or Integer.valueOf throws NumberFormatException.
			ArrayList<String> recountLine = table.get(table.size() - 1);
			// getTableの最終レコードの5カラム目
			int cnt = Integer.valueOf(recountLine.get(4)).intValue();
			// The marker row is cached and removed from the result, so a table holding only that
			// row yields null.
			if (cnt == -100) {
				cachedEntry = recountLine;
				table.remove(table.size() - 1);
				if (table.size() == 0) {
					return null;
				} else {
					// 各カラムの定数
					String CUSTOM_COL_TYPE = ReplaceInfoType.CUSTOM.toString();
					String SUBNAME_COL_TYPE = ReplaceInfoType.SUBNAME.toString();

					String defaultValue = StringResolver.valueOf("", 126);
					String replaceTo = defaultValue;
					boolean isCustomField = false;

					// 置換情報の種別が2で、置換先が登録されていればそれを使う
					String colType = store.getReplaceInfo(key, CUSTOM_COL_TYPE);
					if (colType != null && Integer.valueOf(colType).intValue() == 2) {
						String subName = store.getReplaceInfo(key, SUBNAME_COL_TYPE);
						if (subName != null) {
							replaceTo = subName;
							isCustomField = true;
						}
					}

					for (ArrayList<String> line : table) {
						// Rows with a null third or fourth column, or a third column shorter than
						// the prefix, stay unchanged.
						if (line.get(2) == null || line.get(3) == null) {
							continue;
						}
						String prefix = StringDecoder.lastIndexOf(-64, "");
						String findField = line.get(2);
						if (findField.length() < prefix.length()) {
							continue;
						}
						String fromValue = findField.substring(0, prefix.length());
						if (fromValue.equalsIgnoreCase(prefix)) {
							if (!isCustomField) {
								// Resetting per row keeps a value extracted from an earlier row
								// from carrying over to a row without the marker.
								replaceTo = defaultValue;
								String tmpDir = line.get(3);
								String tmpDirLower = tmpDir.toLowerCase();

								String marker = StringDecoder.lastIndexOf(45, "");
								int markerIndex = tmpDirLower.indexOf(marker);
								if (markerIndex != -1) {
									int startIndex = tmpDir.indexOf("", markerIndex + 1);
									if (startIndex != -1) {
										int tmpDirIndex1 = tmpDir.indexOf("", startIndex + 1);
										int tmpDirIndex2 = tmpDir.indexOf("", tmpDirIndex1 + 1);
										if (tmpDirIndex1 != -1 && tmpDirIndex2 != -1) {
											replaceTo = tmpDir.substring(tmpDirIndex1 + 1, tmpDirIndex2);
										} else {
											replaceTo = tmpDir.substring(startIndex + 1, tmpDir.length());
										}
									}
								}
							}
							line.set(3, replaceTo);
						}
					}
					return table;
				}
			} else {
				// Without the marker row the cache is cleared and null is returned even for a
				// non-empty table.
				cachedEntry = null;
			}
		}
		return null;
	}
}
