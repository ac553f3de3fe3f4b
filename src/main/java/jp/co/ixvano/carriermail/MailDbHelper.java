/*
 * Reads a mail app's SQLite database files and turns rows into CacheInfo, MailInfo, FileEntry and
 * MessageGroup values, plus a few single numbers. Most query methods take a File, open it through
 * openDatabase, run one query and close both cursor and database in finally blocks that swallow
 * close errors. queryMailInfo instead works on an already open database that its caller keeps and
 * closes. Folder rows get display names from resolveFolderName, and filterCacheInfo can then drop
 * folders from a queryCacheInfo result using sync markers from CarrierMailStore. Every method is
 * static.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class MailDbHelper
{
	public static final int MODE_NONE = 0;
	/**
	 * Passed straight through as the open flags; 1 is SQLiteDatabase.OPEN_READONLY, so the
	 * one-argument openDatabase opens files read-only.
	 */
	public static final int MODE_DEFAULT_OPEN = 1;
	public static final int MODE_SECONDARY = 2;
	private static final String EMPTY_PREFIX = "";
	private static final String EMPTY_SUFFIX = "";
	public static final String EMPTY_NAME = "";
	public static final String EMPTY_TEXT = "";
	private static final int MAX_INDEX_LIMIT = 50;
	/**
	 * Cap for the running per-direction number that queryCacheInfo puts in place of the stored
	 * count.
	 */
	private static final int MAX_FOLDER_COUNT = 50;
	/**
	 * Stays null when the lookup in the static initializer throws MailDbRuntimeException.
	 */
	private static final DcmPrettyLog logger;
	private static final boolean DEBUG_ENABLED = false;

	static {
		DcmPrettyLog log = null;
		try {
			log = (DcmPrettyLog)LogFactory.getLogger(StringDecoder.lastIndexOf(2067, EMPTY_PREFIX));
		} catch (MailDbRuntimeException e) {
			// ignore
		}
		logger = log;
	}
	
	/**
	 * Never instantiated; every method is static.
	 */
	private MailDbHelper() { }

	
	/**
	 * Same null and exception behaviour as the two-argument form, opened with MODE_DEFAULT_OPEN.
	 */
	public static SQLiteDatabase openDatabase(File file)
	{
		SQLiteDatabase rc = null;
		try {
			rc = openDatabase(file, MODE_DEFAULT_OPEN);
			
		} catch (MailDbRuntimeException e) {
			// ignore
		}	
		return rc;
	}

	/**
	 * Passes mode to SQLiteDatabase.openDatabase as its flags, with no cursor factory. A null file
	 * throws SQLiteException, which is not caught here; only MailDbRuntimeException is swallowed,
	 * leaving the result null, so callers must handle both a null return and platform exceptions.
	 */
	public static SQLiteDatabase openDatabase(File file, int mode)
	{
		SQLiteDatabase rc = null;
		try {
			if (file == null) {
				throw new SQLiteException(StringTable.valueOf(EMPTY_PREFIX, 217));
			}
			
			String path = file.getPath();
			SQLiteDatabase.CursorFactory factory = null;
			
			rc = SQLiteDatabase.openDatabase(path, factory, mode);
			
		} catch (MailDbRuntimeException e) {
			// ignore
		}
		return rc;
	}
	
	/**
	 * Returns an empty array, not null, when the file cannot be opened; the database is opened and
	 * closed within each call.
	 */
	public static CacheInfo[] queryCacheInfo(Context context, File file)
	{
		SQLiteDatabase db = openDatabase(file);
		
		ArrayList<CacheInfo> list = new ArrayList<CacheInfo>();
		
		if (db != null) {
			String sortOrder = StringDecoder.lastIndexOf(-17, EMPTY_PREFIX);
			Cursor cursor = null;
			try {
				String table = StringDecoder.lastIndexOf(2989, EMPTY_PREFIX);
				String[] columns = DbContract.FolderTable.COLUMNS;
				String selection = null;
				String[] selectionArgs = null;
				String groupBy = null;
				String having = null;
				
				cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, sortOrder);
				
				if (cursor != null) {
					int inbox = 0;
					int outbox = 0;
					while (cursor.moveToNext()) {
						// Columns are read by position, so this depends on the order of
						// DbContract.FolderTable.COLUMNS: 0 id, 1 direction, 2 type, 3 name, 5
						// count, 6 new count, 7 index, 8 route, 9 updated; position 4 is not read.
						long id = cursor.getLong(0);
						int type = cursor.getInt(2);
						int count = cursor.getInt(5);
						String name = resolveFolderName(context,
								(int)id, cursor.getString(3));
						int newcount = cursor.getInt(6);
						int index = cursor.getInt(7);
						int route = cursor.getInt(8);
						int updated = cursor.getInt(9);
						// folders 4 and 200 are skipped while their updated flag is 0
						if (!((id == 4 || id == 200) && updated == 0)) {
							int direction = cursor.getInt(1);
							// Only rows reaching this branch advance the counters, so skipped rows
							// and other types leave the numbering alone; direction 1 has its own
							// counter and all other directions share one. Example: the third
							// qualifying row with direction 1 gets count 3, and the 51st and later
							// all get 50.
							if (type == 1 || id == 4 || id == 200) {
								// count is replaced by a running number per direction, capped
								if (direction == 1) {
									if (++inbox > MAX_FOLDER_COUNT) {
										count = MAX_FOLDER_COUNT;
									} else {
										count = inbox;
									}
								} else {
									if (++outbox > MAX_FOLDER_COUNT) {
										count = MAX_FOLDER_COUNT;
									} else {
										count = outbox;
									}
								}
							}							
							// Rows of other types keep the count read from column 5.
							list.add(new CacheInfo(id, type, direction, count, name, newcount,
									index, route, updated));
						}
					}
				}
				
			} finally {
				// Close failures are swallowed so the database below is still closed.
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Throwable t) {
						// ignore
					}
				}
				
				if (db != null) {
					try {
						db.close();
					} catch (Throwable t) {
						// ignore
					}
				}
			}	
		}
		
		return (CacheInfo[])list.toArray(new CacheInfo[0]);
	}
	
	
	/**
	 * The caller owns db: only the cursor is closed here. The id is bound as a selection argument,
	 * columns are found by name rather than position, and only the first matching row is used;
	 * null comes back when no row matches or the cursor is null.
	 */
	public static MailInfo queryMailInfo(SQLiteDatabase db, long id)
	{
		if (db == null) {
			throw new IllegalArgumentException(StringDecoder.lastIndexOf(1333, EMPTY_PREFIX));
		}
		
		Cursor cursor = null;
		
		try {
			String idClause = StringDecoder.lastIndexOf(-42, EMPTY_PREFIX);
			
			String table = StringTable.valueOf(EMPTY_PREFIX, 3);
			String[] columns = DbContract.MailTable.COLUMNS;
			String selection = idClause;
			String[] selectionArgs = { String.valueOf(id) };
			String sortOrder = null;
			String groupBy = null;
			String having = null;
			
			cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, sortOrder);
			
			if (cursor != null) {
				int mailIdIndex = cursor.getColumnIndex(StringTable.valueOf(EMPTY_PREFIX, 5));
				int fileIdIndex = cursor.getColumnIndex(StringDecoder.lastIndexOf(1525, EMPTY_PREFIX));
				
				int dateIndex = cursor.getColumnIndex(StringTable.valueOf(EMPTY_PREFIX, 114));
				int subjectIndex = cursor.getColumnIndex(StringTable.valueOf(EMPTY_PREFIX, 26));
				int folderIdIndex = cursor.getColumnIndex(StringDecoder.lastIndexOf(17, EMPTY_PREFIX));
				int fromIndex = cursor.getColumnIndex(StringTable.valueOf(EMPTY_PREFIX, -2));
				
				int toIndex = cursor.getColumnIndex(StringTable.valueOf(EMPTY_PREFIX, 1485));
				int ccIndex = cursor.getColumnIndex(StringDecoder.lastIndexOf(-33, EMPTY_PREFIX));
				
				int bodyIndex = cursor.getColumnIndex(StringTable.valueOf(EMPTY_PREFIX, 97));
				int statusIndex = cursor.getColumnIndex(StringTable.valueOf(EMPTY_PREFIX, 89));
				
				int mailIndex = cursor.getColumnIndex(StringTable.valueOf(EMPTY_PREFIX, 3));
				int typeIndex = cursor.getColumnIndex(StringTable.valueOf(EMPTY_PREFIX, 122));
				
				if (cursor.moveToNext()) {
					long mailId = cursor.getLong(mailIdIndex);
					long fileId = cursor.getLong(fileIdIndex);
					long date = cursor.getLong(dateIndex);
					String subject = cursor.getString(subjectIndex);
					long folderId = cursor.getLong(folderIdIndex);
					String from = cursor.getString(fromIndex);
					String to = cursor.getString(toIndex);
					String cc = cursor.getString(ccIndex);
					String body = cursor.getString(bodyIndex);
					long status = cursor.getLong(statusIndex);
					long mail = cursor.getLong(mailIndex);
					long type = cursor.getLong(typeIndex);
					
					return new MailInfo(mailId, fileId, date, subject, folderId, from, to,
							cc, body, status, mail, type);
				}
				
			}
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable t) {
					// ignore
				}
			}
		}
		
		return null;
		
	}
	

	/**
	 * Returns null, not an empty list, when the file cannot be opened or the query gives no
	 * cursor; otherwise every row of the table, unfiltered and unsorted.
	 */
	public static List<FileEntry> queryFileEntries(File file)
	{
		SQLiteDatabase db = openDatabase(file);
		if (db != null) {
			Cursor cursor = null;
			try {
				cursor = db.query(StringTable.valueOf(EMPTY_PREFIX, 3),
						DbContract.HistoryTable.COLUMNS, null, null, null, null, null);
				
				if (cursor != null) {
					LinkedList<FileEntry> list = new LinkedList<FileEntry>();
					
					try {
						int fileIdIndex = cursor.getColumnIndex(StringTable.valueOf(EMPTY_PREFIX, 6));
						int dateIndex = cursor.getColumnIndex(StringDecoder.lastIndexOf(1159, EMPTY_PREFIX));
						int titleIndex = cursor.getColumnIndex(StringTable.valueOf(EMPTY_PREFIX, 155));
						int mailIdIndex = cursor.getColumnIndex(StringTable.valueOf(EMPTY_PREFIX, 135));
						
						while (cursor.moveToNext()) {
							long fileId = cursor.getLong(fileIdIndex);
							long date = cursor.getLong(dateIndex);
							String title = cursor.getString(titleIndex);
							long mailId = cursor.getLong(mailIdIndex);
							list.add(new FileEntry(fileId, date, title, mailId));
						}
						
					} finally {
						// The cursor is closed before the outer finally closes the database; the
						// list is already built by then.
						try {
							cursor.close();
						} catch (Throwable t) {
							// ignore
						}
					}
					
					return list;
				}
				
			} finally {
				try {
					db.close();
				} catch (Throwable t) {
					// ignore
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the database's user version via getVersion, opening with the caller's flags and
	 * closing before returning; a null file is rejected before anything is opened.
	 */
	public static int readVersion(File file, int flags)
	{
		if (file == null) {
			throw new IllegalArgumentException(StringTable.valueOf(EMPTY_PREFIX, 915));
		}
		
		SQLiteDatabase db = null;
		
		try {
			db = openDatabase(file, flags);
			
			return db.getVersion();
			
		} finally {
			if (db != null) {
				try {
					db.close();
				} catch (Throwable t) {
					// ignore
				}
			}
		}
	}
	
	/**
	 * Maps the fixed folder ids 1 to 9 and 200 to string resources; any other id keeps the
	 * passed-in folderName, which may itself be null. A MailDbRuntimeException along the way
	 * yields null.
	 */
	public static String resolveFolderName(Context context, int folderId, String folderName)
	{
		String name = folderName;
	
		try {
			int resId = 0;
			
			switch (folderId) {
			case 9:
				resId = R.string.cm_str_folder_lister_folder_name_trash_message_r; break;
			case 8:
				resId = R.string.cm_str_folder_lister_folder_name_message_r; break;
			case 5:
				resId = R.string.cm_str_folder_lister_folder_name_trash_inbox; break;
			case 6:
				resId = R.string.cm_str_folder_lister_folder_name_trash_sentbox; break;
			case 7:
				resId = R.string.cm_str_folder_lister_folder_name_trash_outbox; break;
			case 1:
				resId = R.string.cm_str_folder_lister_folder_name_inbox; break;
			case 2:
				resId = R.string.cm_str_folder_lister_folder_name_sentbox; break;
			case 3:
				resId = R.string.cm_str_folder_lister_folder_name_outbox; break;
			case 4:
				resId = R.string.cm_str_folder_lister_folder_name_import; break;
			case 200:
				resId = R.string.cm_str_folder_lister_folder_name_import; break;
			default:
				break;
			}
			
			// Ids 4 and 200 share one name. A non-null stored value is used as is; only when it is
			// null is the resource read and written back, so later calls take the stored text
			// rather than the resource.
			if (folderId == 4 || folderId == 200) {
				// the import folder name is cached in the preference store
				PreferenceStore prefs = PreferenceStore.getInstance();
				String cached = prefs.getString4();
				
				if (cached == null) {
					cached = context.getResources().getString(resId);
					prefs.setString4(cached);
				}
				
				name = cached;
			} else if (resId != 0) {
				name = context.getResources().getString(resId);
			}
			
		} catch (MailDbRuntimeException e) {
			name = null;
		}
			
		return name;
	}
	
	
	/**
	 * Returns column 0 of the first row of a raw query, or 0 when there is no row.
	 */
	public static long queryMailCount(File file)
	{
		long rc = 0;
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = openDatabase(file);
		
			cursor = db.rawQuery(StringTable.valueOf(EMPTY_PREFIX, 33), null);
			if (cursor != null && cursor.moveToNext()) {
				rc = cursor.getLong(0);
			}
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable t) {
					// ignore
				}
			}
			
			if (db != null) {
				try {
					db.close();
				} catch (Throwable t) {
					// ignore
				}
			}
		}
		
		return rc;
	}
	
	
	/**
	 * Same shape as queryMailCount with another query, but 0 is also returned when the file cannot
	 * be opened.
	 */
	public static long queryLastValue(File file)
	{
		long rc = 0;
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		
		try {
			db = openDatabase(file);
			
			if (db != null) {
				String query = StringDecoder.lastIndexOf(-85, EMPTY_PREFIX);
				cursor = db.rawQuery(query, null);
				if (cursor != null && cursor.moveToNext()) {
					rc = cursor.getLong(0);
				}
			}
			
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable t) {
					// ignore
				}
			}
			
			if (db != null) {
				try {
					db.close();
				} catch (Throwable t) {
					// ignore
				}
			}
		}
		
		return rc;
	}
	
	
	/**
	 * Groups rows by the group id in column 3, skipping rows whose type in column 1 is 0, and
	 * returns groups in ascending numeric id order with entries in cursor order. An unopenable
	 * file gives an empty array; a negative group id makes the MessageGroup constructor throw.
	 */
	public static MessageGroup[] queryMessageGroups(Context context, File file)
	{
		Cursor cursor = null;
		HashMap<String, MessageGroup> map = new HashMap<String, MessageGroup>();
		
		SQLiteDatabase db = null;
		try {
			db = openDatabase(file);
			if (db != null) {
				String table = StringDecoder.lastIndexOf(4, EMPTY_PREFIX);
				String[] columns = DbContract.DistributionTable.COLUMNS;
				String selection = null;
				String[] selectionArgs = null;
				String groupBy = null;
				String having = null;
				String sortOrder = null;
				cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, sortOrder);
				
				if (cursor != null) {
					while (cursor.moveToNext()) {
						int messageIndex = 0;
						int typeIndex = 1;
						int statusIndex = 2;
						int groupIndex = 3;
						int textIndex = 4;
		
						int messageId = cursor.getInt(messageIndex);
						int messageType = cursor.getInt(typeIndex);
						int messageStatus = cursor.getInt(statusIndex);
						int groupId = cursor.getInt(groupIndex);
						
						String text = cursor.getString(textIndex);
						
						if (messageType != 0) {			
							String key = String.valueOf(groupId);
							MessageGroup group = map.get(key);
							if (group == null) {
								group = new MessageGroup(groupId);
								map.put(key, group);
							}
							group.addEntry(new MessageGroup.MessageEntry(messageId, messageType,
									messageStatus, text));
						}
					}
				}
			}
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable t) {
					// ignore
				}
			}
			
			if (db != null) {
				try {
					db.close();
				} catch (Throwable t) {
					// ignore
				}
			}
		}
		
		// Sorting is numeric, not lexical: keys 10, 9 and 2 come out as 2, 9, 10, where string
		// order would give 10, 2, 9.
		String[] keys = (String[])map.keySet().toArray(new String[0]);
		
		// group keys are sorted by their numeric value
		Arrays.sort(keys, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs)
			{
				int rc = 0;
				try {
					rc = compareNumeric((String)lhs, (String)rhs);										
				} catch (MailDbRuntimeException e) {
					// ignore
				}
				return rc;
			}

			public int compareNumeric(String lhs, String rhs) {
				int rc = 0;
				try {
					int left = Integer.parseInt(lhs);
					int right = Integer.parseInt(rhs);
					rc = left - right;					
				} catch (MailDbRuntimeException e) {
					// ignore
				}
				return rc;
			}
			
		});
	
		ArrayList<MessageGroup> messageGroups = new ArrayList<MessageGroup>(keys.length);
		
		for (String key : keys) {
			messageGroups.add(map.get(key));
		}
		
		map.clear();
	 	
		return (MessageGroup[])messageGroups.toArray(new MessageGroup[0]);
	}
	

	/**
	 * Keeps an entry unless a rule for its type drops it; types outside 1 to 4 always pass. Type 1
	 * drops ids 1, 8 and 9, the id equal to getLastSyncStart when positive, and null names; type 2
	 * drops id 2; type 3 drops id 3; type 4 drops ids 5, 6, 7 and 9, the id equal to
	 * getLastSyncEnd when positive, and null names. A null source gives an empty array.
	 */
	public static CacheInfo[] filterCacheInfo(CacheInfo[] source)
	{
		ArrayList<CacheInfo> list = new ArrayList<CacheInfo>();
		
		if (source != null) {
			// Read once before the loop, so every entry is checked against the same pair; a value
			// of 0 or less disables that match.
			final long lastOutboxSyncId = CarrierMailStore.getInstance().getLastSyncEnd();
			final long lastInboxSyncId = CarrierMailStore.getInstance().getLastSyncStart();
			
			for (CacheInfo info : source) {
				int type = info.getType();
				
				boolean shown = true;
				
				final long id = info.getId();
				final String name = info.getName();
				
				if (type == 1) {
					// inbox
					if (id == 1 || id == 8 || id == 9
							|| (lastInboxSyncId > 0 && id == lastInboxSyncId)
							|| (name == null)) {
						shown = false;
					}
				} else if (type == 2) {
					// sent box
					if (id == 2) {
						shown = false;
					}
				} else if	(type == 3) {
					// out box
					if (id == 3) {
						shown = false;
					}
				} else if (type == 4) {
					if (id == 5 || id == 6 || id == 7 || id == 9
							|| (lastOutboxSyncId > 0 && id == lastOutboxSyncId)
							|| (name == null)) {
						shown = false;
					}
				}
				if (shown)	list.add(info);
			}
		}
		
		return (CacheInfo[])list.toArray(new CacheInfo[0]);
	}
	
	public static void compactDatabase(File dbFile)
	{}
	
	private static void applyCount(Cursor cursor, int count)
	{} 
			
	private static void applyFolderName(Cursor cursor, String reservedFolderName)
	{} 
	
	private static void releaseCursor(Cursor cursor)
	{}
	
}
