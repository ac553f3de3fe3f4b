/*
 * Keeps string rows in a per-id SQLite table reached through a MailDatabaseHelper that is created
 * lazily and cached. insert adds one row, getAll reads every non-null value of one column, and
 * removeMissing deletes stored rows absent from a given list. The table name is a resolved prefix
 * followed by the id from StorageConfig, so stores with different ids use different tables. Each
 * write runs in its own transaction, which is committed only when the statement returns normally.
 * close drops the cached helper and calls clearTables on it, and the next access creates a new
 * helper.
 */
package jp.co.ixvano.carriermail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

//******************************************************************************
//  DBを管理するヘルパー
//******************************************************************************
public final class MessageStore {
//--------------------------------------------------------------------------

	//devel
	private static final boolean DEBUG = false;

	//一度に削除する数
	private static final int BATCH_SIZE = 500;

	private static final DcmPrettyLog LOG = (DcmPrettyLog) LogFactory
			.getLogger(StringResolver.valueOf("", 3));

	private MailDatabaseHelper database;

	//id
	private final int id;

	//============================================
	public static MessageStore create(final StorageConfig config) {
		// Returns null if reading the id or constructing the store throws ResponseException.
		MessageStore temp = null;
		int id;

		try {
			id = config.getId();
			temp = new MessageStore(id);
		} catch (final ResponseException e) {
		}

		return temp;
	}

	//============================================
	public void insert(final String row) {
		// インサート処理
		final ContentValues values = new ContentValues();
		values.put(StringResolver.valueOf("", 29), row);

		final String table = getTableName();
		final SQLiteDatabase db = getDatabase().getWritableDatabase();

		db.beginTransaction();
		try {
			db.insert(table, null, values);
			// Marking success before endTransaction commits the insert; if insert throws,
			// endTransaction rolls it back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	//============================================
	// 指定外の行を削除
	//============================================
	public void removeMissing(final List<String> rows) {
		// This snapshot of stored rows decides the branch, and when nothing is stored nothing is
		// deleted whatever rows holds.
		final List<String> saved = getAll();

		// A null or empty list combined with stored rows deletes the whole table in one statement.
		if ((saved.size() > 0)
				&& ((null == rows) || (rows.size() == 0))) {
			// 全消し
			final String table = getTableName();
			final SQLiteDatabase db = getDatabase().getWritableDatabase();

			db.beginTransaction();
			try {
				db.delete(table, null, null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} else if (saved.size() > 0) {
			// 保存済みのうち指定にないもの
			final TreeSet<String> deleteUids = new TreeSet<String>(saved);
			// This takes the set difference: stored {a, b, c} and rows {b} leave {a, c} to delete,
			// and the TreeSet also drops duplicates. rows is non-null and non-empty in this
			// branch.
			deleteUids.removeAll(new TreeSet<String>(rows));

			if (deleteUids.size() >= 1) {
				final String table = getTableName();
				final SQLiteDatabase db = getDatabase().getWritableDatabase();

				// partition splits the ids into chunks of at most BATCH_SIZE, which bounds the
				// number of bound arguments per statement; for example, 1200 ids become chunks of
				// 500, 500 and 200.
				final List<List<String>> clusters = partition(new ArrayList<String>(
						deleteUids));
				for (final List<String> itr : clusters) {
					if ((itr == null) || (itr.size() < 1)) {
						// A non-empty set never yields an empty chunk, so this exit does not
						// trigger in practice.
						break;
					}
					//件数分のプレースホルダを作る
					final StringBuilder placeHolders = new StringBuilder();

					int i;
					placeHolders.append(StringDecoder.lastIndexOf(187, ""))
							.append(StringDecoder.lastIndexOf(689, ""));
					// The where clause is one leading fragment plus one repeated fragment for each
					// further id, so the placeholder count equals itr.size(); for example, 3 ids
					// give the leading fragment and 2 repeats.
					for (i = itr.size() - 1; i > 0; i--) {
						placeHolders
								.append(StringResolver.valueOf("", 103))
								.append(StringDecoder.lastIndexOf(-20, ""))
								.append(StringResolver.valueOf("", 97));
					}

					// Each chunk gets its own transaction, so a failure in a later chunk leaves
					// the earlier deletions committed.
					db.beginTransaction();
					try {
						db.delete(table, placeHolders.toString(),
								itr.toArray(new String[itr.size()]));
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				}
			}
		}
	}

	//============================================
	public List<String> getAll() {
		final List<String> ret = new ArrayList<String>();

		final String[] columns = {
			StringResolver.valueOf("", 71),
		};
		final String table = getTableName();
		// A writable handle is used even though this method only reads.
		final SQLiteDatabase db = getDatabase().getWritableDatabase();

		final Cursor cursor = db.query(table, columns, null, null, null, null,
				null);

		try {
			String uid;
			while (cursor.moveToNext()) {
				uid = cursor.getString(0);
				if (uid != null) {
					ret.add(uid);
				}
			}
		} finally {
			cursor.close();
		}

		// Null values are skipped, so the list can be shorter than the table's row count, and
		// callers cannot modify it.
		return Collections.unmodifiableList(ret);
	}

	//============================================
	// リソース開放
	//============================================
	public void close() {
		try {
			final MailDatabaseHelper helper = this.database;
			// The field is cleared before clearTables runs, so the store drops the helper even if
			// that call throws.
			this.database = null;

			if (helper != null) {
				helper.clearTables();
			}
		} catch (final ResponseException e) {
		}
	}

	//============================================
	// 分割する
	//============================================
	private static List<List<String>> partition(final List<String> source) {
		List<List<String>> clusters;
		List<String> cluster;
		//件数
		int size;
		if (source == null) {
			clusters = null;
		} else {
			clusters = new ArrayList<List<String>>();
			size = source.size();
			// A list of up to 500 is returned as the same object, while a longer list becomes
			// subList views over source, so source must not change structurally while the chunks
			// are in use.
			if (size <= MessageStore.BATCH_SIZE) {
				clusters.add(source);
			} else {
				for (int i = 0; i < size; i += MessageStore.BATCH_SIZE) {
					final int end = (((i + MessageStore.BATCH_SIZE) > size) ? size
							: (i + MessageStore.BATCH_SIZE));
					cluster = source.subList(i, end);
					clusters.add(cluster);
				}
			}
		}
		return clusters;
	}

	//============================================
	private MessageStore(final int id) {
		this.id = id;
	}

	//============================================
	private final String getTableName() {
		String className = null;

		try {
			// The id is appended in decimal; for example, id 7 gives the prefix followed by "7".
			className = StringResolver.valueOf("", 1029) + this.id;
		} catch (final ResponseException e) {
		}

		return className;
	}

	//============================================
	private final MailDatabaseHelper getDatabase() {
		MailDatabaseHelper helper = null;
		try {
			helper = this.database;

			if (helper == null) {
				// The helper is created on first use and cached; if creation throws
				// ResponseException, null is returned and nothing is cached.
				helper = MailDatabaseHelper.create();
				this.database = helper;
			}
		} catch (final ResponseException e) {
			helper = null;
		}

		return helper;
	}

	//============================================
}

//******************************************************************************
