/*
 * Holds an entry's id, size, path and modification time, set once by the constructor with no
 * setters, and formats them in toString.
 */
package jp.co.ixvano.carriermail;

/** ストレージ一覧エントリ
 */
public class FileEntry {

	/** エントリ種別 */
	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;

	/** 無効なID値 */
	public static final long INVALID_ID = -1;

	private long id;
	private long size;
	private String path;
	private long modified;

	/**
	 * コンストラクタ
	 */
	@SuppressWarnings("unused")
	private FileEntry() {
		// 使用しない
	}

	/**
	 * コンストラクタ
	 * 
	 * @param id
	 *            ID
	 * @param size
	 *            サイズ
	 * @param path
	 *            パス
	 * @param modified
	 *            更新時刻
	 */
	public FileEntry(long id, long size, String path, long modified) {
		this.id = id;
		this.size = size;
		this.path = path;
		this.modified = modified;
	}

	public long getId() {
		return id;
	}

	public long getSize() {
		return size;
	}

	public String getPath() {
		return path;
	}

	public long getModified() {
		return modified;
	}

	@Override
	public String toString() {
		String entry = null;
		try {
			// modified is passed twice so the format string can render it in two ways; entry stays
			// null only if StorageException9 escapes the call.
			entry = String.format(StringDecoder.valueOf("", 112),
					id, size, path, modified, modified);
		} catch (StorageException9 t) {
		}
		return entry;
	}
}
