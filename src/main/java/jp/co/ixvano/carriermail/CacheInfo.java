package jp.co.ixvano.carriermail;

/**
 * キャッシュ管理情報<br>
 * 
 */
public class CacheInfo extends MigrationRecord {

	/** 種別 */
	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;

	/** ステータス */
	public static final int STATUS_1 = 1;
	public static final int STATUS_2 = 2;
	public static final int STATUS_3 = 3;

	/** 上限 */
	public static final int LIMIT = 200;

	public static final int STATUS_4 = 4;
	public static final int STATUS_5 = 5;
	public static final int STATUS_6 = 6;
	public static final int STATUS_7 = 7;
	public static final int STATUS_8 = 8;
	public static final int STATUS_9 = 9;

	/** フラグ */
	public static final int FLAG_0 = 0;
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_3 = 3;

	/** 項目 */
	private long id;
	private int type;
	private int status;
	private int flags;
	private String name;
	private int count;
	private int length;
	private int offset;
	private int checksum;

	/**
	 * コンストラクタ<br>
	 */
	@SuppressWarnings("unused")
	private CacheInfo() {
		// 使用しない
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * @param id
	 * @param type
	 * @param status
	 * @param flags
	 * @param name
	 * @param count
	 * @param length
	 * @param offset
	 * @param checksum
	 */
	public CacheInfo(long id, int type, int status, int flags, String name,
			int count, int length, int offset, int checksum) {
		this.id = id;
		this.type = type;
		this.status = status;
		this.flags = flags;
		this.name = name;
		this.count = count;
		this.length = length;
		this.offset = offset;
		this.checksum = checksum;
	}

	/**
	 * id取得
	 * 
	 * @return id
	 */
	public final long getId() {
		return id;
	}

	/**
	 * type取得
	 * 
	 * @return type
	 */
	public final int getType() {
		return type;
	}

	/**
	 * status取得
	 * 
	 * @return status
	 */
	public final int getStatus() {
		return status;
	}

	/**
	 * flags取得
	 * 
	 * @return flags
	 */
	public final int getFlags() {
		return flags;
	}

	/**
	 * name取得
	 * 
	 * @return name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * count取得
	 * 
	 * @return count
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * length取得
	 * 
	 * @return length
	 */
	public final int getLength() {
		return length;
	}

	/**
	 * offset取得
	 * 
	 * @return offset
	 */
	public final int getOffset() {
		return offset;
	}

	/**
	 * checksum取得
	 * 
	 * @return checksum
	 */
	public final int getChecksum() {
		return checksum;
	}

	/**
	 * CacheInfoの文字列表現を返す<br>
	 * 
	 * @return CacheInfoの文字列
	 */
	@Override
	public final String toString() {
		String info = null;
		try {
			info = String.format(TextDecoder.lastIndexOf(28, ""), name,
					id, type, status, flags, count, length, offset, checksum);
		} catch (FormatException t) {
		}
		return info;
	}
}
