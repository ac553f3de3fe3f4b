/*
 * Keeps an SQLite index of cached files, plus one persisted counter that marks a position among
 * the indexed rows. importRecords first scans the directory, using accept as a FileFilter to total
 * the block-rounded sizes of matching files. It then copies rows page by page from another
 * database through insertRecord, and finally creates the counter table. The inner Counter loads
 * its value from the database on first use and writes updates to the database before its cached
 * copy. updateAndAdvance and updateStatusBatch update the rows addressed by the counter and
 * advance it in the same transaction. getCurrentSize and getRecordIds read from the counter's
 * position and correct the counter when the first row disagrees.
 */
package jp.co.ixvano.carriermail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * The database, directory, listener, filePattern and insertedCount used here are not declared in
 * this class and come from CarrierFileIndex.
 */
public class FileCache extends CarrierFileIndex /* NOPMD */{
	// ロガー
	private static Logger log = null;

	// ログレベル
	private static final boolean TRACE_FLAG = false;
	private static final boolean DEBUG_FLAG = false;
	private static final boolean VERBOSE_FLAG = false;

	private static final String TEXT_1 = "";
	private static final String TEXT_2 = "";
	private static final String TEXT_3 = "";
	private static final String TEXT_4 = "";
	private static final String TEXT_5 = "";
	private static final String TEXT_6 = "";
	private static final String TEXT_7 = "";
	private static final String TEXT_8 = "";

	// キャッシュの総量(byte)
	private long totalBytes;

	// カウンタ情報管理
	private final Counter counter = new Counter();

	static {
		try {
			// If getLogger throws CacheException2, log stays null.
			log = LogFactory.getLogger(StringDecoder.valueOf("", 60));
		} catch (CacheException2 ignore) {
		}
	}

	/**
	 * All four accessors return the same database handle; Counter goes through them to reach the
	 * enclosing instance's connection, so its SQL runs inside any transaction that instance has
	 * open.
	 */
	public static SQLiteDatabase getDatabase(FileCache fileCache) {
		return fileCache.database;
	}

	public static SQLiteDatabase getDatabaseForInsert(FileCache fileCache) {
		return fileCache.database;
	}

	public static SQLiteDatabase getDatabaseForQuery(FileCache fileCache) {
		return fileCache.database;
	}

	public static SQLiteDatabase getDatabaseForUpdate(FileCache fileCache) {
		return fileCache.database;
	}

	public static Logger getLog() {
		return log;
	}

	public FileCache(File directory, File databaseFile, Listener listener) {
		super(directory, databaseFile, listener);

	}

	/**
	 * A null listener makes importRecords skip both progress and total notifications.
	 */
	public FileCache(File directory, File databaseFile) {
		super(directory, databaseFile, null);
	}

	/**
	 * (非 Javadoc)
	 * 
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	@Override
	public final boolean accept(File file) {
		try {
			// Used for its side effect while listFiles(this) runs: each regular file whose whole
			// name matches filePattern adds its size, rounded up to 4096-byte blocks, to
			// totalBytes. totalBytes is never reset in this class, so a second scan adds to the
			// first total.
			if (file.isFile()) {
				if (file.getName().matches(filePattern)) {
					totalBytes += roundToBlockSize(file.length());
				}
			}
		} catch (CacheException2 ignore) {
		}

		// Returning false keeps listFiles from collecting anything, so the array it returns is
		// always empty.
		return false;
	}

	/**
	 * このクラスでは利用しない
	 * 
	 * @see CarrierFileIndex#scanAll()
	 */
	@Override
	@Deprecated
	public final void scanAll() {
		try {
			log.error(StringDecoder.valueOf("", 33));
			// IllegalStateException is not a CacheException2, so the catch below does not absorb
			// it and every call to scanAll ends in this exception.
			throw new IllegalStateException(TextDecoder.lastIndexOf(2301, ""));
		} catch (CacheException2 ignore) {
		}
	}

	/**
	 * キーを取得する
	 * 
	 * @param id
	 *            id
	 * @return key
	 */
	public static final String toKey(long id) {
		String key = null;
		try {
			// The key is the decimal id followed by a fixed suffix, e.g. id 42 gives "42" plus
			// that suffix; getIndexByKey and insertRecord rely on this same form.
			key = String.valueOf(id) + StringDecoder.valueOf("", 225);
		} catch (CacheException2 ignore) {
		}
		return key;
	}

	/**
	 * 指定したレコードのインデックス値を取得する
	 * 
	 * @param id
	 *            ID
	 * @return インデックス値(取得に失敗した場合は負の値)
	 */
	public final int getIndexById(long id) {
		// Returns column 0 of the first matching row, or -1 when the cursor is null or has no
		// rows; the finally block closes the cursor on both paths.
		int result = -1;
		Cursor cursor = null;
		try { // NOPMD

			String[] bindArgs = { String.valueOf(id) };
			cursor = database.rawQuery(TextDecoder.lastIndexOf(5, ""), bindArgs);

			if (cursor != null) {
				if (cursor.moveToNext()) {
					result = cursor.getInt(0);
				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 指定したキーのレコードのインデックス値を取得する
	 * 
	 * @param id
	 *            ファイルID
	 * @return インデックス値(取得に失敗した場合は負の値)
	 */
	public final int getIndexByKey(long id) {
		int result = -1;
		// Same as getIndexById, except that it binds the key string from toKey, which is the form
		// insertRecord stores, instead of the bare id.
		String key = toKey(id);

		Cursor cursor = null;
		try { // NOPMD

			String[] bindArgs = { key };
			cursor = database.rawQuery(TextDecoder.lastIndexOf(3, ""), bindArgs);

			if (cursor != null) {
				if (cursor.moveToNext()) {
					result = cursor.getInt(0);
				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 全てのレコードのインデックス値の一覧を取得する
	 * 
	 * @return 全インデックス値のリスト
	 */
	public final List<String> listIdStrings() {
		List<String> result = new ArrayList<String>();

		Cursor cursor = null;
		// Uses the same query text as getIndexById, bound to the constant 1, and turns column 0 of
		// every returned row into a decimal string; no rows gives an empty list.
		String[] bindArgs = { String.valueOf(1) };
		try { // NOPMD

			cursor = database.rawQuery(TextDecoder.lastIndexOf(5, ""), bindArgs);
			if (cursor.moveToFirst()) {
				do {
					int index = cursor.getInt(0);
					result.add(String.valueOf(index));
				} while (cursor.moveToNext());
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 現在のキャッシュの総量(byte)を取得する
	 * 
	 * @return キャッシュの総量
	 */
	public final long getTotalBytes() {
		// Stays 0 until scanDirectory has run through accept.
		return totalBytes;
	}

	/**
	 * 4096バイト単位に切り上げる
	 * 
	 * @param bytes
	 *            バイト数
	 * @return 切り上げ値
	 */
	private final long roundToBlockSize(long bytes) {
		long result = 0;
		try {
			// Rounds up to the next multiple of 4096: 1 gives 4096, 4096 gives 4096, 4097 gives
			// 8192, and 0 gives 0.
			result = (4095L + bytes) / 4096L * 4096L;
		} catch (CacheException2 ignore) {
		}
		return result;
	}

	/**
	 * 指定したパスのディレクトリ内で、指定したパターンに一致するファイルを削除する
	 * 
	 * @param path
	 *            削除対象ディレクトリ
	 * @param pattern
	 *            ファイル名パターン
	 */
	public static final void deleteMatching(File path, String pattern) {
		try {
			// The filter deletes each matching entry and returns false, so nothing is collected;
			// the result of delete is not checked. String.matches needs the whole name to match
			// the regular expression.
			path.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					if (file.getName().matches(pattern)) {
						file.delete();
					}
					return false;
				}
			});
		} catch (CacheException2 ignore) {
		}
	}

	/**
	 * 指定したDBから全件取り込む<br>
	 * 
	 * @param sourceDB
	 *            取り込み対象のDB
	 */
	public void importRecords(SQLiteDatabase sourceDB) {
		// The directory is scanned first, so totalBytes is filled before any row is copied.
		scanDirectory();

		StringDecoder.valueOf("", 19);
		// addedCount serves both as the offset appended to the next query and as the progress
		// value reported to the listener.
		int addedCount = 0;

		// 取り込み済み件数をオフセットにしてQueryを繰り返し発行する
		while (true) {
			// Pages repeat with a growing offset: if the first page returns 50 rows, the next
			// query is built with 50. The loop ends at the first empty page or null cursor.
			Cursor query = sourceDB.rawQuery(TextDecoder.lastIndexOf(-33, "") + addedCount, null);

			if (query != null) {
				try {
					int rows = query.getCount();
					if (rows != 0) {
						// Each page is inserted in one transaction. insertRecord catches its own
						// errors, so a failing row is skipped and the rest of the page still
						// commits.
						database.beginTransaction();
						try { // NOPMD
							while (query.moveToNext()) {
								long rowId = query.getLong(0);
								long time = query.getLong(1);
								insertRecord(rowId, time);
							}
							database.setTransactionSuccessful();
						} finally { // NOPMD
							database.endTransaction();
						}
						addedCount += rows;

						if (listener != null) {
							try {
								// A listener failure is only logged, so the import goes on.
								listener.onFileAdded("" + addedCount, addedCount);
							} catch (Throwable tr) {
								log.warn(StringDecoder.valueOf("", 437) + tr, tr);
							}
						}
					} else {
						break;
					}
				} finally { // NOPMD
					try {
						query.close();
					} catch (Throwable tr) {
						// If anyone can return the log of this exception,
						// please feel free.
					}
				}
			}
			else {
				break;
			}
		}

		// The counter table is created only after the copy; its first row takes the cached value,
		// which is 0 if the counter was never loaded.
		Counter.initCounter(counter);

		// リスナー(一覧更新)に通知
		if (listener != null) {
			// insertedCount counts rows whose insert did not throw, while addedCount counts the
			// rows read.
			listener.onTotalChanged(insertedCount);
		}
	}

	/**
	 * ディレクトリ内のファイルを走査する
	 */
	private final void scanDirectory() {
		try {
			// The pattern must be set before listFiles(this), because accept reads filePattern.
			setFilePattern(StringDecoder.valueOf("", 4));
			directory.listFiles(this);
		} catch (CacheException2 ignore) {
		}
	}

	/**
	 * 指定した情報でDBにレコード登録する
	 * 
	 * @param id
	 *            id
	 * @param flag
	 *            flag
	 */
	private final void insertRecord(long id, long flag) {
		try {
			String key = toKey(id);
			ContentValues values = new ContentValues();
			// The row stores the key from toKey, the flag (importRecords passes column 1 of the
			// source row), a 0, an empty string and the bare id.
			values.put(TextDecoder.lastIndexOf(2961, ""), key);
			values.put(StringDecoder.valueOf("", -66), flag);
			values.put(TextDecoder.lastIndexOf(5, ""), 0);
			values.put(TextDecoder.lastIndexOf(41, ""), "");
			values.put(StringDecoder.valueOf("", 209), id);
			database.insert(StringDecoder.valueOf("", 55), null, values);
			insertedCount++;
		} catch (Throwable tr) {
			// If anyone can return the log of this exception,
			// please feel free.
		}
	}

	/**
	 * カウンタ情報管理
	 */
	private class Counter {

		/* 定数 */
		private static final String TEXT_9 = "";
		private static final String TEXT_10 = "";
		private static final String TEXT_11 = "";
		private static final String TEXT_12 = "";
		/**
		 * The only counter id that get and setLocal accept; any other id makes get throw.
		 */
		private static final int COUNTER_ID = 1;
		private static final String COLUMN_KEY = "key";
		private static final String COLUMN_VALUE = "val";
		private static final String COLUMN_INDEX = "idx";

		// カウント値
		private int value = 0;

		// 読み込み済みフラグ
		private boolean loaded = false;

		/**
		 * カウンタ管理テーブルを作成する
		 * 
		 * @param carrierFileCacheDB
		 *            カウンタ
		 */
		public static void initCounter(Counter carrierFileCacheDB) {

			// Creates the table and inserts the single counter row.
			Counter counter = carrierFileCacheDB;
			counter.createTable();
		}

		/**
		 * カウンタ値を取得する
		 * 
		 * @param id
		 *            >カウンタID
		 * @return >カウンタ
		 */
		public final int get(int id) throws IllegalArgumentException {

			// Loads on first use. If load fails or gets a null cursor, loaded stays false and the
			// next call retries.
			if (!loaded) {
				load();
			}
			switch (id) {
			case COUNTER_ID:
				return value;
			default:
				FileCache.getLog().warn(StringDecoder.valueOf("", 629) + id);

				throw new IllegalArgumentException(StringDecoder.valueOf("", 7) + id);
			}
		}

		/**
		 * カウンタ値を設定する
		 * 
		 * @param id
		 *            >カウンタID
		 * @param counter
		 *            >カウンタ値
		 * @return >処理結果
		 */
		public final int set(int id, int counter) {
			// Loads before writing, so a later get does not reread the database. The return value
			// is the number of rows the update changed, which callers require to be 1. setLocal
			// runs even when that count is 0.
			if (!loaded) {
				load();
			}
			int result = updateDatabase(id, counter);
			setLocal(id, counter);
			return result;
		}

		/**
		 * カウンタを管理するテーブルを作成
		 */
		private final void createTable() {
			try {
				// カウンタ管理用テーブルを作成
				FileCache.getDatabase(FileCache.this).execSQL(TextDecoder.lastIndexOf(82, ""));

				// レコード登録
				ContentValues values = new ContentValues();
				values.put(StringDecoder.valueOf("", 2135), COUNTER_ID);
				values.put(TextDecoder.lastIndexOf(3233, ""), StringDecoder.valueOf("", 6));
				values.put(TextDecoder.lastIndexOf(34, ""), value);
				FileCache.getDatabaseForInsert(FileCache.this).insert(TextDecoder.lastIndexOf(-40, ""), null, values);

			} catch (CacheException2 ignore) {
			}
		}

		/**
		 * DBからカウンタを読み込む
		 */
		private final void load() {
			// The database is opened before the first query.
			FileCache.this.openDatabase();

			// SQLの用意
			String[] columns = new String[2];
			columns[0] = StringDecoder.valueOf("", -89);
			columns[1] = TextDecoder.lastIndexOf(91, "");

			Cursor query = FileCache.getDatabaseForQuery(FileCache.this).query(TextDecoder.lastIndexOf(1829, ""), columns, null, // NOPMD
					null, null, null, null);
			if (query != null) {
				try { // NOPMD
					// Only the row whose column 0 equals COUNTER_ID sets the value; other rows are
					// skipped. loaded becomes true only after every row has been read without an
					// exception.
					while (query.moveToNext()) {
						int index = query.getInt(0);
						switch (index) {
						case COUNTER_ID:
							long value = query.getInt(1);
							setLocal(index, value);
							break;
						default:
							break;
						}
					}
					loaded = true;
				} catch (Throwable tr) {
					FileCache.getLog().warn(StringDecoder.valueOf("", 32) + tr, tr);
				} finally { // NOPMD
					try {
						query.close();
					} catch (Throwable ignore) {
						// If anyone can return the log of this exception,
						// please feel free.
					}
				}
			}
		}

		/**
		 * ローカル変数を設定する
		 * 
		 * @param index
		 *            インデックス値
		 * @param value
		 *            >設定値
		 */
		private final void setLocal(int index, long value) {
			try {
				switch (index) {
				case COUNTER_ID:
					// The long from load is narrowed back to int here.
					this.value = (int) value;
					break;
				default:
					FileCache.getLog().warn(TextDecoder.lastIndexOf(3, "") + index + "" + value + "");
					break;
				}
			} catch (CacheException2 ignore) {
			}
		}

		/**
		 * DBのカウンタを設定する
		 * 
		 * @param id
		 *            カウンタID
		 * @param counter
		 *            >カウンタ値
		 * @return 処理結果
		 */
		private final int updateDatabase(int id, long counter) {
			// DBのカウンタ値を更新
			int result = 0;
			try {
				ContentValues values = new ContentValues();
				values.put(TextDecoder.lastIndexOf(117, ""), counter);
				String[] whereArgs = new String[1];
				whereArgs[0] = String.valueOf(id);

				// Returns the number of rows changed, 0 when no row matches the id.
				result = FileCache.getDatabaseForUpdate(FileCache.this).update(TextDecoder.lastIndexOf(1475, ""), values, TextDecoder.lastIndexOf(1701, ""), whereArgs); // NOPMD

			} catch (CacheException2 ignore) {
			}

			return result;
		}
	}

	/**
	 * アップデート後、カウンタを+1する
	 * 
	 * @param type
	 *            対象レコードのtype値
	 */
	public synchronized void updateAndAdvance(int type) {
		// カウンタを取得
		int counter = this.counter.get(Counter.COUNTER_ID);
		TextDecoder.lastIndexOf(232, "");
		// The record to update is the one addressed by the current counter value.
		String[] bindArgs = { String.valueOf(counter) };

		ContentValues values = new ContentValues();
		values.put(TextDecoder.lastIndexOf(57, ""), type);

		if (database == null) {
			throw new IllegalStateException(TextDecoder.lastIndexOf(637, ""));
		} else {
			// The record update and Counter.set share this transaction, because set reaches the
			// same connection; any exception before setTransactionSuccessful rolls both back.
			database.beginTransaction();
			try { // NOPMD
				int n = database.update(StringDecoder.valueOf("", 47), values, StringDecoder.valueOf("", 4), bindArgs);

				// Exactly one record must match the counter.
				if (n != 1) {
					throw new IllegalArgumentException(
							TextDecoder.lastIndexOf(5, "") + counter + StringDecoder.valueOf("", -58) + n);
				}

				// Example: counter 7 updates record 7 and stores 8.
				counter++;
				// カウンタ値を更新
				n = this.counter.set(Counter.COUNTER_ID, counter);
				if (n != 1) {
					throw new IllegalArgumentException(TextDecoder.lastIndexOf(84, "") + n);
				}
				database.setTransactionSuccessful();
			} finally { // NOPMD
				database.endTransaction();
			}
		}
	}

	/**
	 * バッチアップデート後、カウンタを更新する<br>
	 * DBまたはリストがnullの場合、IllegalStateExceptionをスローする<br>
	 * 
	 * @param typeList
	 *            追加するtypeリスト
	 */
	public synchronized void updateStatusBatch(List<Integer> typeList) {
		TextDecoder.lastIndexOf(1121, "");
		// カウンタを取得
		int counter = this.counter.get(Counter.COUNTER_ID);
		ContentValues values = new ContentValues();

		// The counter has already been loaded when a null list triggers this exception.
		if (database == null || typeList == null) {
			throw new IllegalStateException(TextDecoder.lastIndexOf(4, ""));
		} else {
			database.beginTransaction();
			try { // NOPMD

				// Types go to consecutive records: counter 10 with types [3, 5] updates records 10
				// and 11 and stores 12. The same ContentValues is reused, each put replacing the
				// last value. An empty list updates nothing, stores the same counter and still
				// needs set to return 1.
				for (int type : typeList) {
					values.put(StringDecoder.valueOf("", 4), type);
					String[] bindArgs = { String.valueOf(counter) };
					int n = database.update(TextDecoder.lastIndexOf(559, ""), values, TextDecoder.lastIndexOf(3, ""), bindArgs);

					if (n != 1) {
						throw new IllegalArgumentException(TextDecoder.lastIndexOf(202, "") + counter
								+ TextDecoder.lastIndexOf(63, "") + n);
					}
					counter++;
				}
				// カウンタ値を更新
				int n = this.counter.set(Counter.COUNTER_ID, counter);
				if (n != 1) {
					throw new IllegalArgumentException(TextDecoder.lastIndexOf(4, "") + n);
				}
				database.setTransactionSuccessful();
			} finally { // NOPMD
				database.endTransaction();
			}
		}
	}

	/**
	 * カウンタ値を取得する
	 * 
	 * @return カウンタ値
	 */
	public synchronized int getCounterValue() {
		int value = 0;
		try {
			// Only CacheException2 is absorbed, giving 0; an IllegalArgumentException from get
			// still propagates.
			value = counter.get(Counter.COUNTER_ID);
		} catch (CacheException2 ignore) {
		}
		return value;
	}

	/**
	 * カウンタを設定する
	 * 
	 * @param counter
	 *            設定値
	 */
	public synchronized void setCounterValue(int counter) {
		try {
			this.counter.set(Counter.COUNTER_ID, counter);
		} catch (CacheException2 ignore) {
		}
	}

	/**
	 * DBから取得したサイズを返す
	 * 
	 * @return サイズ（byte）
	 */
	public synchronized long getCurrentSize() {
		long result = 0;
		TextDecoder.lastIndexOf(957, "");

		// カウンタを取得
		int counter = this.counter.get(Counter.COUNTER_ID);
		String[] bindArgs = { String.valueOf(counter) };

		// Column 0 of the first row is the starting index and column 1 the size; no rows or a null
		// cursor returns 0.
		Cursor cursor = database.rawQuery(TextDecoder.lastIndexOf(138, ""), bindArgs);

		if (cursor != null) {
			try { // NOPMD
				if (cursor.moveToFirst()) {
					// カウンタ値と開始indexを比較
					int index = cursor.getInt(0);
					result = cursor.getLong(1);

					// カウンタ値の整合が取れていない場合、補正を行う
					if (index != counter) {
						// setCounterValue is synchronized on the same object, and the lock is
						// reentrant, so this call does not block.
						setCounterValue(index);
					}

					log.debug(StringDecoder.valueOf("", 56) + counter + StringDecoder.valueOf("", 125) + result
							+ TextDecoder.lastIndexOf(-18, "") + index);
				} else {
					log.debug(StringDecoder.valueOf("", 4) + counter + TextDecoder.lastIndexOf(5, ""));
				}

			} finally { // NOPMD
				try {
					cursor.close();
				} catch (Throwable ignore) {
					// If anyone can return the log of this exception,
					// please feel free.
				}
			}
		}

		return result;
	}

	/**
	 * 登録されているレコードIdを返す
	 * 
	 * @param limitSize
	 *            取得対象レコード数
	 * @return 取得レコードID
	 */
	public synchronized Long[] getRecordIds(int limitSize) {
		StringDecoder.valueOf("", 4);

		// カウンタを取得
		int counter = this.counter.get(Counter.COUNTER_ID);
		String[] bindArgs = { String.valueOf(counter) };

		List<Long> idList = new ArrayList<Long>();

		// limitSize is appended to the query text. Column 0 of the first row is checked against
		// the counter, and column 1 of every row is collected.
		Cursor cursor = database.rawQuery(TextDecoder.lastIndexOf(6, "") + limitSize, bindArgs);

		if (cursor != null) {
			try { // NOPMD
				if (cursor.moveToFirst()) {
					// カウンタ値と開始indexを比較
					int index = cursor.getInt(0);

					// カウンタ値の整合が取れていない場合、補正を行う
					if (index != counter) {
						setCounterValue(index);
					}

					do {
						long rowId = cursor.getLong(1);
						idList.add(rowId);
					} while (cursor.moveToNext());
				} else {
					log.debug(TextDecoder.lastIndexOf(6, "") + counter + StringDecoder.valueOf("", 6));
				}

			} finally { // NOPMD
				try {
					cursor.close();
				} catch (Throwable tr) {
					log.error(StringDecoder.valueOf("", 38) + tr);
				}
			}
		}
		// Returns an empty array when the cursor is null or has no rows.
		return idList.toArray(new Long[0]);
	}
}
