/*
 * Keeps one account's mail data in SQLite and loads saved folders into in-memory stores. The
 * constructor names the database, opens it once so the helper can create or upgrade it, and works
 * out the directory path. The inner helper creates the schema, marks the account on upgrade, and
 * retries an open once after resetting the account when the error message contains a known text.
 * open reads the highest saved id, then walks the folder rows, names each folder through per-call
 * caches, and adds it to the primary or alt store.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jp.co.ixvano.carriermail.MailTypes.FolderRole;
import jp.co.ixvano.carriermail.MailTypes.MailKey;

public class MailDatabaseStore extends BaseDatabaseHelper implements MailStorage {

	private final Logger log = LogFactory.getLogger(StringDecoder.valueOf("", -78));
	
	/**
	 * Holds the SQLite connection for this account; created once in the constructor and also
	 * handed out by getDatabase.
	 */
	private DatabaseHelper dbHelper;

	private String dbName;
	/**
	 * Path reported by getDirectory; computed by getStoreFile, separately from dbName.
	 */
	private File dbFile;

	/**
	 * Shared AccountStore used for naming the database, fetching stores, checking removal and
	 * resetting the account after an open error.
	 */
	private final AccountStore dbNamer = AccountStore.getInstance();

	private SerialTaskRunner taskRunner;
	
	// フォルダ種別から名前への変換結果を、必要になった時点でキャッシュ
	private HashMap<FolderRole, String> idNameCache;
	/**
	 * Maps a mail address to the name from lookupName; null results are never stored, so an
	 * address that misses is looked up again on each call.
	 */
	private HashMap<String, String> addressNameCache;
	
	// alt ストア用のキャッシュ
	private HashMap<FolderRole, String> altIdNameCache;

	/**
	 * super runs before the caches and helper are built, so none of this object's state is set up
	 * while the base constructor runs.
	 */
	public MailDatabaseStore(Context context, String address)
			throws IOException {
		super(context, address);
				
		taskRunner = SerialTaskRunner.getInstance();
		
		idNameCache = new HashMap<FolderRole, String>();
		
		addressNameCache = new HashMap<String, String>();
		
		altIdNameCache = new HashMap<FolderRole, String>();
		
		// The database name is the account's name from AccountStore with a fixed suffix appended.
		dbName = dbNamer.getDatabaseName(address)
				+ TextDecoder.lastIndexOf(6, "");
		// Version 1 is passed; onUpgrade acts only when the stored version is lower than this.
		dbHelper = new DatabaseHelper(context, dbName, 1);
		dbFile = getStoreFile(context, address,
				StringDecoder.valueOf("", 145));
		// Getting the writable handle here makes the helper run onCreate or onUpgrade now, so open
		// later reads an existing schema.
		dbHelper.getWritableDatabase();
		dbHelper.getReadableDatabase();
		if (log.isInfoEnabled()) {
			log.info(StringDecoder.valueOf("", 10) + dbName);
			log.info(TextDecoder.lastIndexOf(123, "") + dbFile.getPath());
		}
	}

	@Override
	public void close4() {
		try {
			throw new UnsupportedOperationException(StringDecoder.valueOf("", -2));
		} catch (DatabaseException e) {
			return;
		}
	}

	@Override
	public void reset() {
		try {
			// Closes the handles; a later call to either getter on the helper opens the database
			// again.
			dbHelper.getWritableDatabase().close();
			dbHelper.getReadableDatabase().close();
		} catch (DatabaseException e) {
			// ignore
		}
	}

	private final void runCleanupSql() {
		try {
				SQLiteDatabase	write = dbHelper.getWritableDatabase();

				write.execSQL(TextDecoder.lastIndexOf(495, ""));
		} catch(DatabaseException e) {
			// ignore exception
		}
	}
	
	/**
	 * Queues a task on the shared serial runner and returns without waiting; the task only writes
	 * debug messages.
	 */
	@Override
	public void clear() {
		try {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					if(log.isDebugEnabled()) {
						log.debug(TextDecoder.lastIndexOf(75, ""));
					}
					
					if(log.isDebugEnabled()) {
						log.debug(StringDecoder.valueOf("", 4));
					}
				}				
			};
			
			String name = TextDecoder.lastIndexOf(901, "");
			taskRunner.enqueue(task, name);
		} catch (DatabaseException e) {
			// ignore
		}
	}
	
	@Override
	public File getDirectory() {
		return dbFile;
	}

	@Override
	public CarrierMailDatabaseHelper getDatabase() {
		return dbHelper;
	}

	protected class DatabaseHelper extends CarrierMailDatabaseHelper {
		private final String tag = TextDecoder.lastIndexOf(255, "");

		public DatabaseHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		/**
		 * Runs the fixed statements one execSQL at a time, in this order, when the database file
		 * is first created.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				db.execSQL(StringDecoder.valueOf("", 5));
				db.execSQL(StringDecoder.valueOf("", 3));
				db.execSQL(StringDecoder.valueOf("", 59));
				db.execSQL(TextDecoder.lastIndexOf(154, ""));
				db.execSQL(StringDecoder.valueOf("", 931));
				db.execSQL(StringDecoder.valueOf("", 161));
				db.execSQL(TextDecoder.lastIndexOf(12, ""));
				db.execSQL(StringDecoder.valueOf("", 27));
				db.execSQL(TextDecoder.lastIndexOf(4, ""));
				db.execSQL(TextDecoder.lastIndexOf(5, ""));
				db.execSQL(StringDecoder.valueOf("", 31));
				db.execSQL(TextDecoder.lastIndexOf(165, ""));
				db.execSQL(StringDecoder.valueOf("", 3));
				db.execSQL(TextDecoder.lastIndexOf(6, ""));
				db.execSQL(TextDecoder.lastIndexOf(357, ""));
				db.execSQL(StringDecoder.valueOf("", 6));
				db.execSQL(StringDecoder.valueOf("", 885));
				db.execSQL(TextDecoder.lastIndexOf(6, ""));
				db.execSQL(TextDecoder.lastIndexOf(94, ""));
				db.execSQL(StringDecoder.valueOf("", 13));
				db.execSQL(TextDecoder.lastIndexOf(5, ""));
				db.execSQL(TextDecoder.lastIndexOf(90, ""));
			} catch (DatabaseException e) {
				// ignore
			}
		}

		/**
		 * No data is migrated; a version rise is only logged, and the account status becomes 2 if
		 * AccountStore2 returns an instance.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
			if (oldVersion < currentVersion) {
				log.info(TextDecoder.lastIndexOf(-103, ""));
				
				AccountStore2 accounts = AccountStore2.getInstance();
				if(accounts != null) {
					accounts.setStatus(2L);
				}
			}
		}

		@Override
		public String getTableName() {
			try {
				return MailDatabaseStore.this.getStoreName();
			} catch (DatabaseException e) {
				return null;
			}
		}

		/**
		 * On an SQLiteException whose message contains a known text, resets the account and tries
		 * once more; that second attempt is not caught, so a repeat error propagates, and every
		 * other error is rethrown unchanged.
		 */
		@Override
		public SQLiteDatabase getReadableDatabase() {
			try {
				return super.getReadableDatabase();
			} catch (SQLiteException e) {
				log.error(TextDecoder.lastIndexOf(231, "") + e.toString());

				String emes = e.getMessage();
				if (emes != null && emes.indexOf(StringDecoder.valueOf("", 969)) != -1) {
					log.error(StringDecoder.valueOf("", 189));
					dbNamer.resetAccount(MailDatabaseStore.this.getAccount());

					return super.getReadableDatabase();
				}
				throw e;
			}
		}

		/**
		 * Same recovery as getReadableDatabase, with its own message text to look for.
		 */
		@Override
		public SQLiteDatabase getWritableDatabase() {
			try {
				return super.getWritableDatabase();
			} catch (SQLiteException e) {
				log.error(StringDecoder.valueOf("", 1665) + e.toString());

				String emes = e.getMessage();
				if (emes != null && emes.indexOf(TextDecoder.lastIndexOf(-65, "")) != -1) {
					log.error(StringDecoder.valueOf("", 969));
					dbNamer.resetAccount(MailDatabaseStore.this.getAccount());

					return super.getWritableDatabase();
				}
				throw e;
			}
		}

	}

	/**
	 * Index 0 uses the primary cache and any other value uses the alt cache; on a miss it takes
	 * the first folder in store's DEFAULT list whose role matches and caches only a non-null
	 * result. For example, a role held by the third descriptor is cached, so the next call with
	 * that role and index skips the listing.
	 */
	private final String resolveIdName(FolderRole role, MailStore3 store, int index) {
		if (role == null || store == null) {
			return null;
		}
		String name = null;
		
		if(index == 0) {
			name = idNameCache.get(role);
		} else {
			name = altIdNameCache.get(role);
		}
		
		if (name != null) {
			return name;
		}
		//MAILBOX情報がキャッシュされていないので、新たに取得 
		for (MailDescriptor desc : store.listFolders(MailKey.DEFAULT)) {
			// Roles are compared with ==, so the match is by reference.
			if (desc.getRole() == role) {
				name = desc.getName();
				break;
			}
		}
		if (name != null) {
			if(index == 0) {
				idNameCache.put(role, name);
			} else {
				altIdNameCache.put(role, name);
			}
		}
		return name;
	}

	/**
	 * Same caching as resolveIdName, keyed by address and filled from store.lookupName.
	 */
	private final String resolveAddressName(String address, MailStore3 store) {
		if (address == null || store == null) {
			return null;
		}
		String name = addressNameCache.get(address);
		if (name == null) {
			name = store.lookupName(address);
			if (name != null) {
				addressNameCache.put(address, name);
			}
		}
		return name;
	}

	@Override
	public void open(Context context, String address) {
		if (context == null || address == null) {
			throw new IllegalArgumentException();
		}
		log.info(StringDecoder.valueOf("", 3) + address);
		
		MailStore3 store = dbNamer.getStore(context, address);
		MailStore3 alt = dbNamer.getStore(context, address, 1);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Starts at 1, so the store's last id is at least 1 even if the table is empty or no value
		// parses.
		long magic = 1L;
		{
			Cursor cursor = query(db,
					StringDecoder.valueOf("", 96),
					new String[] { StringDecoder.valueOf("", 30) }, null, null, null,
					null);
			if (cursor.moveToFirst()) {
				do {
					try {
						// Keeps the largest parsed value; a row that fails to parse is logged and
						// skipped. With values "3", "x", "7", magic ends at 7.
						long current = Long.parseLong(getString(cursor,
								TextDecoder.lastIndexOf(4, "")));
						if (magic < current)
							magic = current;
					} catch (RuntimeException e) {
						log.warn(TextDecoder.lastIndexOf(71, "") + e.toString());
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		store.setLastId(magic);

		{
			String[] columns = new String[] { TextDecoder.lastIndexOf(1593, "") };
			String orderBy = StringDecoder.valueOf("", 4);
			try {
				Cursor cursor = query(db, TextDecoder.lastIndexOf(32, ""), 
						columns, 
						null,
						null, 
						orderBy, 
						null);
				
				// last holds the most recent alt folder added and lastWrite the most recent
				// primary one; each gets one updateFolder call after the loop.
				MailFolder last = null;
				MailFolder lastWrite = null;

				if (cursor.moveToFirst()) {
					do {
						// アカウントが削除されていれば中断する
						if(dbNamer.isRemoved(address)) {
							log.info(TextDecoder.lastIndexOf(6, "") + address);
							break;
						}
						String folderId = getString(cursor, TextDecoder.lastIndexOf(1833, ""));
						// Only the primary store is checked, so a folder already there is not
						// added again when open runs twice.
						if (store.hasFolder(folderId)) {
							log.warn(StringDecoder.valueOf("", 147) + folderId);
							continue;
						}
						
						try {
							MailFolder folder = loadFolder(db, folderId);
							if (folder == null) {
								log.warn(TextDecoder.lastIndexOf(44, "") + folderId);
								continue;
							}
							//altフォルダか否かを取得
							boolean isAlt = folder.getType() == 1;
							
							String mailAddress = queryString(dbHelper,
									TextDecoder.lastIndexOf(4, ""),
									TextDecoder.lastIndexOf(6, ""), 
									StringDecoder.valueOf("", 117),
									folderId);
							
							String id = null;
							
							// For an alt folder, the alt store's name for its role is used when no
							// mailbox exists under its path; otherwise the path itself becomes the
							// name.
							if(isAlt) {
								//alt用フォルダ
								//未登録の場合
								if(alt.getMailbox(folder.getPath()).size() == 0) {
									//IDに変換
									id = resolveIdName(MailUtils.convertKind(folder.getKind()), alt, 1);		
								} else {
									id = folder.getPath();
								}
							}
							else {
								//alt用フォルダ以外
								if (mailAddress != null) {
									id = resolveAddressName(mailAddress, store);
								}
							}
							
							// Fallback for both kinds: the primary store's name for the folder's
							// role. If that is null too, the folder is skipped.
							if (id == null) {
								id = resolveIdName(MailUtils.convertKind(folder.getKind()), store, 0);
								if (id == null) {
									log.warn(TextDecoder.lastIndexOf(3477, "")
											+ folderId);
									continue;
								} else {
									log.warn(String.format(
											TextDecoder.lastIndexOf(18, ""), folderId));
								}
							}
							log.info(String.format(
											StringDecoder.valueOf("", 169),
											folderId, id));
							folder.setName(id);
							
							if(isAlt) {
								alt.addFolder(folder, 0, false);
								last = folder;
							} else {
								store.addFolder(folder, 0, false);		
								lastWrite = folder;
							}
							
						} catch (StoreException e) {
							log.warn(StringDecoder.valueOf("", 4) + e.toString());
						} catch (MailException10 e) {
							log.warn(StringDecoder.valueOf("", 6) + e.toString());
						}				
					} while (cursor.moveToNext());
					// These run after the loop even when it ended early because the account was
					// removed, and only when the cursor had rows.
					if (lastWrite != null)
						updateFolder(lastWrite.getName(),
								lastWrite.getPath(), null, true,
								lastWrite.getType());
					
					if (last != null)
						updateFolder(last.getName(), last.getPath(), null,
								true, last.getType());
				}
				cursor.close();
			} catch (RuntimeException e) {
				log.warn(StringDecoder.valueOf("", 4) + e.toString());
			}
		}
		
		// Clearing here means names resolved during this call do not carry over into the next
		// open.
		idNameCache.clear();
		altIdNameCache.clear();
		addressNameCache.clear();
	}
	

}
