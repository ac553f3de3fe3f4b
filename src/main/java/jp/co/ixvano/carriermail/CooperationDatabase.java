/*
 * Keeps a SQLite table of file paths and integer modes, reached through one lazily created shared
 * instance built from the application context. The constructor creates the schema when the
 * database file or its table is missing. Every operation reopens the connection on demand through
 * openDatabase, so close can be called between uses. saveMode checks whether the path is already
 * stored and then updates or inserts. cleanupStaleEntries passes each row from its query to
 * AttachmentHelper.deleteFileAt, and deletes and rebuilds the database file when the query fails
 * or a row has disappeared.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.File;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 連携モード管理用DB
 *
 */
public final class CooperationDatabase {

	/** instance */
	private static volatile CooperationDatabase instance;

	private static final boolean DEBUG = false;

	/** DBバージョン */
	private static final int DB_VERSION = 1;

	/** DB名称 */
	private static final String DB_NAME = "cooperation.db";

	/** テーブル名称 */
	private static final String TABLE_NAME = "COOP_EML_TABLE";

	/** 空文字 */
	private static final String EMPTY = "";

	/** DB フィールド パス */
	private static final String COLUMN_PATH = "emlpath";

	/** DB フィールド モード */
	private static final String COLUMN_MODE = "emlmode";

	/** SQL テーブル作成 */
	private static final String CREATE_TABLE_SQL =
			"CREATE TABLE COOP_EML_TABLE (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, emlpath TEXT NOT NULL, emlmode INTEGER DEFAULT 0);";

	/** SQL レコード作成 */
	private static final String INSERT_SQL = "INSERT INTO COOP_EML_TABLE VALUES(?,?,?);";

	/** SQL モード更新 */
	private static final String UPDATE_MODE_SQL = "UPDATE COOP_EML_TABLE SET emlmode = ? WHERE emlpath = ?;";

	/** SQL パス存在チェック */
	private static final String EXISTS_SQL = "SELECT EXISTS(SELECT _id FROM COOP_EML_TABLE WHERE emlpath = ?);";

	/** SQL レコード削除 */
	private static final String DELETE_SQL = "DELETE FROM COOP_EML_TABLE WHERE emlpath = ?;";

	/** テーブル存在チェック */
	private static final String TABLE_EXISTS_SQL =
			"SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?;";

	/** SQL モード以外レコード取得 */
	private static final String SELECT_NOT_MODE_SQL = "SELECT * FROM COOP_EML_TABLE WHERE NOT emlmode = ?;";

	/** ロガー */
	private static DcmPrettyLog log;

	static {
		try {
			// If getLogger throws StoreException, log stays null for the life of the class.
			log = LogFactory.getLogger(StringDecoder.lastIndexOf(0x05, ""));
		} catch (StoreException e) {
			// ignored
		}
	}

	/** context */
	private Context context;

	/** SQLiteデータベース */
	private SQLiteDatabase sqliteDb;

	/**
	 * 唯一実態を返す
	 * @return CooperationDatabase
	 */
	public static CooperationDatabase getInstance() {
		// The first call creates the instance and later calls return the same one. A
		// StoreException during construction returns null and leaves instance unset, so the next
		// call tries to construct it again.
		try {
			if (instance != null) {
				return instance;
			} else {
				instance = new CooperationDatabase();
				return instance;
			}
		} catch (StoreException e) {
			return null;
		}
	}

	/**
	 * コンストラクタ
	 */
	private CooperationDatabase() {

		// context のセット
		this.context = AppContext.getContext();

		// Runs during construction so that the schema is in place before any public method issues
		// a query.
		ensureDatabase();
	}

	/**
	 * DB・テーブルがなければ作成する
	 */
	private final void ensureDatabase() {
		try {
			// Acts only while no connection is held, which is the case for a freshly built
			// instance.
			if (this.sqliteDb == null) {
				final File dbFile = this.context.getDatabasePath(StringResolver.valueOf("", -21));
				// An existing file may still lack the table, so the table is checked separately. A
				// missing file is produced by createTable, whose openDatabase call uses
				// openOrCreateDatabase.
				if (dbFile.exists()) {
					// テーブルチェック
					if (!tableExists(StringResolver.valueOf("", 3))) {
						// エントリーテーブル作成
						createTable();
					}
				} else {
					// エントリーテーブル作成
					createTable();
				}
			}
		} catch (StoreException e) {
			// ignored
		}
	}

	/**
	 * スキーマ生成
	 */
	private final void createTable() {
		// データベースオープン
		openDatabase();

		// Failures are logged and not rethrown, so the caller carries on with the connection left
		// open even when schema creation failed.
		try {
			// テーブル作成
			this.sqliteDb.execSQL(StringDecoder.lastIndexOf(72, ""));
			// バージョンの設定
			this.sqliteDb.setVersion(DB_VERSION);
			this.sqliteDb.execSQL(StringDecoder.lastIndexOf(4, ""));
		} catch (Exception e) {
			log.error(e.toString());
		}
	}

	/**
	 * SQLite オープン
	 */
	private final void openDatabase() {
		// Reuses the held connection. After close has set the field to null, the next call opens a
		// new private-mode connection.
		if (this.sqliteDb == null) {
			this.sqliteDb = this.context.openOrCreateDatabase(StringDecoder.lastIndexOf(91, ""),
					Context.MODE_PRIVATE, null);
		}
	}


	/**
	 * テーブル有無
	 * @param arg テーブル名
	 * @return true テーブルあり
	 * @return false テーブルなし
	 */
	private final boolean tableExists(final String arg) {
		try {
			openDatabase();
			// longForQuery returns the first column of the first row, so any count above zero
			// means present. For example, 1 gives true and 0 gives false.
			if (0L < DatabaseUtils.longForQuery(this.sqliteDb, StringResolver.valueOf("", 319), new String[] { arg })) {
				return true;
			} else {
				return false;
			}
		} catch (StoreException e) {
			return false;
		}
	}

	/**
	 * close
	 */
	public final void close() {
		// The field is cleared even when the connection was already closed, so the next
		// openDatabase call reopens it.
		if (this.sqliteDb != null) {
			if (this.sqliteDb.isOpen()) {
				// データベースクローズ
				this.sqliteDb.close();
			}

			// 変数初期化
			this.sqliteDb = null;
		}
	}

	/**
	 * モード保存
	 * @param path パス
	 * @param mode モード
	 * @return true 保存成功
	 * @return false 保存失敗
	 */
	public final boolean saveMode(final String path, final long mode) {

		try {

			boolean result = false;
			// A null path returns false without touching the database.
			if (path != null) {

				// 登録済みかチェック
				final boolean exists = hasPath(path);

				// チェック結果からINSERT or UPDATE
				if (exists) {
					// 登録済みならUPDATE
					result = updateMode(path, mode);
				} else {
					// 未登録ならINSERT
					result = insertMode(path, mode);
				}
			}
			return result;
		} catch (StoreException e) {
			return false;
		}
	}

	/**
	 * モードInsert
	 * @param path パス
	 * @param mode モード
	 * @return Insert成功/失敗
	 */
	private final boolean insertMode(final String path, final long mode) {

		SQLiteStatement stmt = null;
		boolean result;

		// データーベースオープン
		openDatabase();

		// endTransaction in the finally block commits only if setTransactionSuccessful was
		// reached. Any exception from compiling, binding or inserting rolls the insert back and
		// returns false.
		this.sqliteDb.beginTransaction();
		try {

			stmt = this.sqliteDb.compileStatement(StringResolver.valueOf("", 3));

			stmt.bindNull(1);
			stmt.bindString(2, path);
			stmt.bindLong(3, mode);

			// インサート
			stmt.executeInsert();

			// コミット
			this.sqliteDb.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			result = false;
			log.error(e.toString());
		} finally {
			this.sqliteDb.endTransaction();
			if (stmt != null) {
				stmt.close();
			}
		}
		return result;
	}

	/**
	 * モードUpdate
	 * @param path パス
	 * @param mode モード
	 * @return Update成功/失敗
	 */
	private final boolean updateMode(final String path, final long mode) {

		SQLiteStatement stmt = null;
		boolean result;

		// データーベースオープン
		openDatabase();

		this.sqliteDb.beginTransaction();
		try {

			stmt = this.sqliteDb.compileStatement(StringResolver.valueOf("", 741));
			stmt.bindLong(1, mode);
			stmt.bindString(2, path);

			// 更新
			stmt.executeUpdateDelete();

			// コミット
			this.sqliteDb.setTransactionSuccessful();
			// The row count from executeUpdateDelete is not checked, so true is returned even when
			// no row matched the path.
			result = true;
		} catch (Exception e) {
			result = false;
			log.error(e.toString());
		} finally {
			this.sqliteDb.endTransaction();
			if (stmt != null) {
				stmt.close();
			}
		}
		return result;
	}

	/**
	 * レコード削除
	 * @param path パス
	 * @return true 削除成功
	 * @return false 削除失敗
	 */
	public final boolean deleteByPath(final String path) {

		SQLiteStatement stmt = null;
		boolean result;

		// データベースオープン
		openDatabase();

		this.sqliteDb.beginTransaction();

		try {

			stmt = this.sqliteDb.compileStatement(StringDecoder.lastIndexOf(170, ""));
			// Android's bindString rejects a null value with IllegalArgumentException. The catch
			// below turns that into a rolled-back transaction and a false result.
			stmt.bindString(1, path);

			// 削除実行
			stmt.executeUpdateDelete();

			// コミット
			this.sqliteDb.setTransactionSuccessful();
			// As in updateMode, true does not mean a row was actually removed.
			result = true;
		} catch (Exception e) {
			result = false;
			log.error(e.toString());
		} finally {
			this.sqliteDb.endTransaction();
			if (stmt != null) {
				stmt.close();
			}
		}

		return result;
	}

	/**
	 * パスの存在チェック
	 * @param path パス
	 * @return true 登録済み
	 * @return false 未登録
	 */
	private final boolean hasPath(final String path) {
		try {
			openDatabase();
			// The same existence test as tableExists, applied to a stored path: any nonzero first
			// column means the path is registered.
			if (0L < DatabaseUtils.longForQuery(this.sqliteDb, StringDecoder.lastIndexOf(62, ""), new String[] { path })) {
				return true;
			} else {
				return false;
			}
		} catch (StoreException e) {
			return false;
		}
	}

	/**
	 * エントリのファイルを削除し、
	 * 必要な場合はDBを削除して作り直します
	 */
	public final void cleanupStaleEntries() {

		// Set when the query fails or a row's path can no longer be found. It is acted on only in
		// the finally block.
		boolean dbNeedsRemoval = false;	// DBの削除要求

		// データベースオープン
		openDatabase();

		SQLiteCursor c = null;
		try {
			// Get the pathes from the database.
			c = (SQLiteCursor) this.sqliteDb.rawQuery(StringResolver.valueOf("", 1953), new String[] {
					Integer.toString(4)
			});

			// ループ
			while (c.moveToNext()) {

				// ファイル削除
				final String filePath = c.getString(1);
				// Columns are read by position, so index 1 and index 2 depend on the column order
				// of the table.
				final int emlType = c.getInt(2);	// emlモード

				// After the file deletion the path is looked up again. If its row is gone, the
				// whole database is marked for removal.
				AttachmentHelper.deleteFileAt(filePath, emlType);

				// DBレコードの存在チェック
				if (!hasPath(filePath)) {
					// 対象データなしならDB削除
					dbNeedsRemoval = true;
				}
			}
		} catch (SQLException e) {
			// エラー時はDBを削除する
			dbNeedsRemoval = true;
			// Only SQLException is caught. Other exceptions still run the finally block and then
			// propagate to the caller.
			log.error(StringResolver.valueOf("", 6) + e, e);
		} finally {
			if (c != null) {
				c.close();
			}
			// The database is deleted only after the cursor is closed, so no cursor still refers
			// to the file.
			if (dbNeedsRemoval) {
				deleteDatabaseFile();
			}
		}
	}

	/**
	 * DBファイルを削除し、削除できた場合はスキーマを再生成する
	 */
	private final void deleteDatabaseFile() {
		// Closing first releases the handle and clears the field, so the openDatabase call inside
		// createTable opens a new file.
		close();
		final File dbPath = this.context.getDatabasePath(StringDecoder.lastIndexOf(-55, ""));
		if (dbPath.exists()) {
			// The schema is rebuilt only when deletion succeeds. If the file is missing or cannot
			// be deleted, the field stays null until the next openDatabase call.
			if (dbPath.delete()) {
				createTable();
			}
		}
	}

}
