/*
 * Stores mail records and a small key/value set in a SQLite database that the inner OpenHelper
 * creates, and returns them as MailDescriptor lists, single fields or counts. The constructor
 * picks the database file from the store type and opens it once so the tables exist. It keeps one
 * helper that the instance methods without a database parameter use; the static methods and the
 * database-taking methods instead write or read on a handle the caller already holds. Writes go
 * through inherited helpers such as writeValues, and most successful per-id writes are followed by
 * notifyInserted, notifyUpdated or notifyDeleted tagged with storeType. valueCache mirrors
 * key/value rows and is locked on itself wherever it is read or changed.
 */
package jp.co.ixvano.carriermail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Row access is done by helpers inherited through BaseDatabaseHelper (writeValues, selectString,
 * selectLong, deleteRows, removeRows, openCursor, longForSql, stringForSql and the typed cursor
 * getters); this class supplies the resolved table, column and where strings and the values to
 * bind.
 */
public class MailStore2 extends BaseDatabaseHelper {
	private static final String TABLE_MAIL;
	private static final String TABLE_FOLDER;
	@SuppressWarnings("unused")
	private static final String COLUMN_ID;
	@SuppressWarnings("unused")
	private static final String COLUMN_ADDRESS;
	@SuppressWarnings("unused")
	private static final String COLUMN_BODY;
	public static final String EMPTY;
	static {
		TABLE_MAIL = "";
		TABLE_FOLDER = "";
		COLUMN_ID = "";
		COLUMN_ADDRESS = "";
		COLUMN_BODY = "";
		EMPTY = "";
	}
	/**
	 * Passed as the second argument of every notify call; it is the same type value that chose
	 * databaseName in the constructor.
	 */
	private int storeType;
	/**
	 * Created once in the constructor and never replaced; instance methods without a database
	 * parameter read and write through it, and close3 closes its handles.
	 */
	private OpenHelper helper;
	/**
	 * Key to value copy of rows read by getCachedValue and written by saveValue; every access
	 * synchronizes on the map itself, so the check and put steps inside each block are not
	 * interleaved with another thread's.
	 */
	private HashMap<String, String> valueCache;
	private Logger logger = LogFactory
			.getLogger(StringResolver.valueOf("", 164));
	/**
	 * File name given to OpenHelper; for type 1 it ignores the name argument, so every type-1
	 * store opens the same file.
	 */
	private String databaseName;

	public MailStore2(Context context, String name, int type) {
		super(context, name);
		// Type 1 uses one fixed resolved name; any other value, including 0 or a negative one,
		// appends a resolved suffix to name, so type 2 with name n gives n followed by that
		// suffix.
		switch (type) {
		case 1:
			databaseName = StringResolver.valueOf("", 6);
			break;

		default:
			databaseName = name + StringDecoder.lastIndexOf(116, "");
			break;
		}
		storeType = type;
		logger.debug(StringDecoder.lastIndexOf(4, "") + databaseName
				+ StringDecoder.lastIndexOf(94, "") + type);
		helper = new OpenHelper(context, databaseName, 1);
		// Opening the writable database here makes OpenHelper.onCreate run at construction time
		// when the file is new, so later reads find the tables already created; the readable call
		// then returns an open handle as well.
		helper.getWritableDatabase();
		helper.getReadableDatabase();
		// Created after the database is open, so the cache starts empty and fills only through
		// getCachedValue and saveValue.
		valueCache = new HashMap<String, String>();
	}
    /**
     * Closes the handles taken from helper and empties valueCache, so the next getCachedValue has
     * to read the table again; helper stays assigned.
     */
    public void close3()
    {
        if(helper != null)
        {
            helper.getWritableDatabase().close();
            helper.getReadableDatabase().close();
            synchronized(valueCache)
            {
                valueCache.clear();
            }
        }
    }
	/**
	 * Runs one fixed resolved statement on the writable database; a QuotaException is not passed
	 * on, so the caller gets no signal either way.
	 */
	public void clearTable() {
		try{
		helper.getWritableDatabase().execSQL(
				StringResolver.valueOf("", 3));
		} catch (QuotaException e) {
		}
	}

	/**
	 * Logs the selection and its arguments only when debug is on, printing the arguments with
	 * Arrays.toString or a fixed text when they are null, then reads through helper's readable
	 * database via queryMails.
	 */
	private final List<MailDescriptor> query(String selection, String selectionArgs[])
	{
		if(logger.isDebugEnabled())
			logger.debug(String.format(StringResolver.valueOf("", 6), new Object[] {
				selection, selectionArgs != null ? Arrays.toString(selectionArgs) : StringResolver.valueOf("", 637)
			}));
		android.database.sqlite.SQLiteDatabase sqlitedatabase = helper.getReadableDatabase();
		return queryMails(sqlitedatabase, selection, selectionArgs);
	}

	/**
	 * Builds a MailDescriptor from each matching row by column position: the columns array and the
	 * cursor indices 0 to 16 must stay in the same order, since index 1 is decoded as the mail
	 * type, 2 as the folder, 3 as the category, 4 as the date and so on. A null selection with
	 * null arguments returns all rows. A RuntimeException while reading or building one row drops
	 * only that row, so the list can be shorter than the row count.
	 */
	public static List<MailDescriptor> queryMails(
			SQLiteDatabase sqlitedatabase, String selection, String selectionArgs[])
	{
		// Seventeen entries; adding or removing one means shifting every cursor getter index that
		// follows it.
		String columns[] = {
				StringResolver.valueOf("", 3),
				StringResolver.valueOf("", 6),
				StringResolver.valueOf("", 37),
				StringResolver.valueOf("", 20),
				StringDecoder.lastIndexOf(-1, ""),
				StringResolver.valueOf("", 96),
				StringDecoder.lastIndexOf(5, ""),
				StringDecoder.lastIndexOf(132, ""),
				StringDecoder.lastIndexOf(539, ""),
				StringResolver.valueOf("", 3),
				StringResolver.valueOf("", 27),
				StringResolver.valueOf("", 6),
				StringDecoder.lastIndexOf(495, ""),
				StringDecoder.lastIndexOf(6, ""),
				StringDecoder.lastIndexOf(-106, ""),
				StringResolver.valueOf("", 287),
				StringDecoder.lastIndexOf(5, "") };
		// No grouping, having clause or ordering is given, so the list follows whatever order
		// SQLite returns the rows in.
		Cursor cursor = sqlitedatabase.query(StringDecoder.lastIndexOf(44,
				""), columns, selection, selectionArgs, null, null, null);
		ArrayList<MailDescriptor> arraylist = new ArrayList<MailDescriptor>();
		// On an empty result moveToFirst returns false, the loop is skipped and an empty list is
		// returned.
		if (cursor.moveToFirst())
			do
				try {
					String id = cursor.getString(0);
					MailAttributes.MailType mailType = MailAttributes.MailType
							.fromValue(cursor.getLong(1));
					MailAttributes.Folder folder = MailAttributes.Folder
							.fromValue(cursor.getLong(2));
					MailAttributes.Category category = MailAttributes.Category.fromValue(cursor
							.getLong(3));
					long date = cursor.getLong(4);
					MailDescriptor.Builder builder = new MailDescriptor.Builder(
							id, mailType, folder, category, date);
					// setKind takes two columns at once: index 12 is decoded into a Kind and index
					// 13 is passed as its integer option.
					builder.setSender(cursor.getString(5))
							.setRecipient(cursor.getString(6))
							.setSubject(cursor.getString(7))
							.setPreview(cursor.getString(8))
							.setReadFlag(cursor.getInt(9))
							.setReplyFlag(cursor.getInt(10))
							.setForwardFlag(cursor.getInt(11))
							.setKind(MailAttributes.Kind.fromValue(cursor.getInt(12)),
									cursor.getInt(13))
							.setProtectFlag(cursor.getInt(14))
							.setAttachmentCount(cursor.getInt(15))
							.setStatus(cursor.getInt(16));
					arraylist.add(builder.build());
				} catch (RuntimeException runtimeexception) {
				}
			while (cursor.moveToNext());
		// Because the per-row catch handles RuntimeException, a failing row does not skip this
		// close.
		cursor.close();
		return arraylist;
	}

	/**
	 * Selects rows by category, binding the category value as a decimal string, so a category with
	 * value 3 binds "3". Returns null rather than an empty list when a QuotaException stops the
	 * query, so callers must check for null.
	 */
	public List<MailDescriptor> findByKey(MailAttributes.Category category)
	{
		List<MailDescriptor> mails = null;
		try {
			mails =  query(StringDecoder.lastIndexOf(34, ""), (new String[] { Long.toString(category.getValue()) }));
		} catch (QuotaException e) {
		}
		return mails;
	}

	/**
	 * Same as findByKey but binds the address text unchanged as the only argument; null on
	 * QuotaException, an empty list when nothing matches.
	 */
	public List<MailDescriptor> findByAddress(String address)
	{
		List<MailDescriptor> mails = null;
		try {
			mails = query(StringResolver.valueOf("", 903), (new String[] { address }));
		} catch (QuotaException e) {
		}
		return mails;
	}

	/**
	 * Static form for a caller-held database: binds value as the only argument of a fixed
	 * selection and returns null if a QuotaException occurs.
	 */
	public static List<MailDescriptor> queryWhere(
			SQLiteDatabase sqlitedatabase, String value)
	{
		List<MailDescriptor> mails = null;
		try {
			mails = queryMails(sqlitedatabase,
					StringDecoder.lastIndexOf(96, ""),
					(new String[] { value }));
		} catch (QuotaException e) {
		}
		return mails;
	}

	/**
	 * Passes a null selection and null arguments, so every row of the queried table is returned;
	 * null only on QuotaException.
	 */
	public List<MailDescriptor> findAll()
	{
		List<MailDescriptor> mails = null;
		try {
			mails = query(((String) (null)), ((String[]) (null)));
		} catch (QuotaException e) {
		}
		return mails;
	}

	/**
	 * Passing a null database makes insertMail write through helper.
	 */
	public boolean insert(MailDescriptor mailDescriptor)
	{
		boolean inserted = false;
		try {
			inserted = insertMail(((SQLiteDatabase) (null)), mailDescriptor);
		} catch (QuotaException e) {
		}
		return inserted;
	}

	/**
	 * Lets the caller supply the database, for example one inside its own transaction; the result
	 * is the same boolean insertMail returns.
	 */
	public boolean insert(SQLiteDatabase sqlitedatabase,
			MailDescriptor mailDescriptor)
	{
		boolean inserted = false;
		try {
			inserted = insertMail(sqlitedatabase, mailDescriptor);
		} catch (QuotaException e) {
		}
		return inserted;
	}

	/**
	 * Writes one descriptor as a new or an existing row depending on whether its id is already
	 * stored, returning true only when writeValues reports success. The existence check goes
	 * through helper's readable database even when sqlitedatabase is given. For a new id the mode
	 * passed to writeValues is 0 and notifyInserted follows; for a stored id it is 1 and
	 * notifyUpdated follows. Nothing is notified when the write fails.
	 */
	private final boolean insertMail(SQLiteDatabase sqlitedatabase,
			MailDescriptor mailDescriptor)
	{
		boolean saved = false;
		try {
			// A null descriptor or a null id raises IllegalArgumentException before any lookup or
			// write.
			if (mailDescriptor == null || mailDescriptor.getId() == null)
				throw new IllegalArgumentException();
			if (logger.isDebugEnabled()) {
				logger.debug(StringDecoder.lastIndexOf(10, "") + getStoreName());
				logMail(mailDescriptor);
			}

			// Has to run before writeValues: after the write the row would always exist, so the
			// mode and the choice of notification would always take the existing-row branch.
			boolean alreadyStored = exists(mailDescriptor.getId());
			ContentValues contentvalues = new ContentValues();
			// The first column is written as 0 on every insert and rewrite, whatever the
			// descriptor holds.
			contentvalues.put(
					StringDecoder.lastIndexOf(2, ""),
					Integer.valueOf(0));
			contentvalues
					.put(StringDecoder
							.lastIndexOf(
									765,
									""),
							mailDescriptor.getId());
			contentvalues.put(
					StringDecoder.lastIndexOf(27, ""),
					Long.valueOf(mailDescriptor.getDate()));
			contentvalues.put(StringDecoder
					.lastIndexOf(60, ""),
					mailDescriptor.getSender());
			contentvalues
					.put(StringResolver.valueOf("", 1089),
							mailDescriptor.getRecipient());
			contentvalues.put(StringResolver.valueOf("", 189),
					Long.valueOf(mailDescriptor.getType().getValue()));
			contentvalues.put(StringResolver.valueOf("", 4),
					Long.valueOf(mailDescriptor.getFolder().getValue()));
			contentvalues.put(StringResolver.valueOf("", -5),
					Long.valueOf(mailDescriptor.getCategory().getValue()));
			contentvalues.put(StringDecoder.lastIndexOf(5, ""),
					mailDescriptor.getSubject());
			contentvalues
					.put(StringResolver.valueOf("", 171),
							mailDescriptor.getPreview());
			contentvalues
					.put(StringResolver.valueOf("", -16),
							Integer.valueOf(mailDescriptor.getReadFlag()));
			contentvalues
					.put(StringResolver.valueOf("", 861),
							Integer.valueOf(mailDescriptor.getReplyFlag()));
			contentvalues
					.put(StringResolver.valueOf("", -99),
							Integer.valueOf(mailDescriptor.getForwardFlag()));
			contentvalues.put(StringDecoder.lastIndexOf(-46, ""),
					Long.valueOf(mailDescriptor.getKind().getValue()));
			contentvalues.put(StringDecoder.lastIndexOf(-68, ""),
					Integer.valueOf(mailDescriptor.getKindOption()));
			contentvalues.put(StringResolver.valueOf("", 77), Integer.valueOf(mailDescriptor.getProtectFlag()));
			contentvalues.put(StringResolver.valueOf("", 183), Integer.valueOf(mailDescriptor.getAttachmentCount()));
			contentvalues.put(
					StringDecoder.lastIndexOf(5, ""),
					Integer.valueOf(mailDescriptor.getStatus()));
			// Both branches pass the same values, the same true flag and the same mode; they
			// differ in whether the caller's database or helper does the write and in the resolved
			// table and key strings.
			if (sqlitedatabase != null)
				saved = writeValues(sqlitedatabase,
						StringResolver.valueOf("", 585), contentvalues,
						StringResolver.valueOf("", -33),
						mailDescriptor.getId(), true, !alreadyStored ? 0 : 1);
			else
				saved = writeValues(helper,
						StringDecoder.lastIndexOf(31, ""),
						contentvalues,
						StringDecoder.lastIndexOf(155, ""),
						mailDescriptor.getId(), true, !alreadyStored ? 0 : 1);
			// Checking saved first keeps a failed write from announcing a change.
			if (saved)
				if (alreadyStored)
					notifyUpdated(mailDescriptor.getId(), storeType);
				else
					notifyInserted(mailDescriptor.getId(), storeType);
		} catch (QuotaException quotaexception) {
			saved = false;
		}
		return saved;
	}

	/**
	 * Passes null so deleteMail opens helper's writable database; a QuotaException is not passed
	 * on.
	 */
	public void delete(String id) throws FolderException2
	{
		try {
			deleteMail(null, id);
		} catch (QuotaException e) {
		}
	}

	/**
	 * Same delete, run on a database the caller holds.
	 */
	public void delete(SQLiteDatabase sqlitedatabase, String id)
			throws FolderException2
	{
		try {
			deleteMail(sqlitedatabase, id);
		} catch (QuotaException e) {
		}
	}

	/**
	 * Removes the rows for id and then calls notifyDeleted whatever number of rows went; for an id
	 * with no row, deleted is 0, that count is logged and the notification still goes out.
	 */
	private final void deleteMail(SQLiteDatabase sqlitedatabase, String id)
			throws FolderException2
	{
		// A null id raises IllegalArgumentException before any database is opened.
		if (id == null)
			throw new IllegalArgumentException(
					StringResolver.valueOf("", -20));
		if (logger.isDebugEnabled())
			logger.debug(StringDecoder.lastIndexOf(3087, "") + id);
		if (sqlitedatabase == null)
			sqlitedatabase = helper.getWritableDatabase();
		String whereClause = StringDecoder.lastIndexOf(5, "");
		String args[] = { id };
		int deleted = deleteRows(sqlitedatabase,
				StringResolver.valueOf("", 5), whereClause, args);
		if (logger.isDebugEnabled())
			logger.debug(String.format(StringResolver.valueOf(
					"", 435), new Object[] { Integer
					.valueOf(deleted) }));
		notifyDeleted(id, storeType);
	}

	/**
	 * Counts rows for id with DatabaseUtils.longForQuery on helper's readable database; any count
	 * above zero gives true, so two rows for one id also give true. A null id raises
	 * IllegalArgumentException.
	 */
	public boolean exists(String id)
	{
		if (id == null)
			throw new IllegalArgumentException(
					StringDecoder
							.lastIndexOf(1705, ""));
		if (logger.isDebugEnabled())
			logger.debug(StringDecoder.lastIndexOf(1425, "") + id);
		android.database.sqlite.SQLiteDatabase sqlitedatabase = helper
				.getReadableDatabase();
		String args[] = { id };
		if (logger.isDebugEnabled())
			logger.debug(StringResolver.valueOf("", 575) + args[0]);
		long count = DatabaseUtils.longForQuery(sqlitedatabase,
				StringDecoder.lastIndexOf(70, ""), args);
		if (logger.isDebugEnabled())
			logger.debug(StringDecoder.lastIndexOf(102,
					"") + count);
		if (count > 0L)
		{
			if (logger.isDebugEnabled())
				logger.debug(StringResolver.valueOf("", 4));
			return true;
		}
		if (logger.isDebugEnabled())
			logger.debug(StringResolver.valueOf("", 30));
		return false;
	}

	/**
	 * Static check on a caller-held database that binds three values in order: the id, the text
	 * "0" and the DEFAULT category value. Any exception from the query is logged and leaves count
	 * at -1, so an error reads the same as no matching row.
	 */
	public static boolean hasRow(SQLiteDatabase sqlitedatabase, String id)
	{
		if (sqlitedatabase == null || id == null)
			throw new IllegalArgumentException(
					StringResolver
							.valueOf("",
									170));
		long count = -1L;
		try {
			count = DatabaseUtils
					.longForQuery(sqlitedatabase,
							StringDecoder
									.lastIndexOf(2,
											""),
							(new String[] {
									id,
									String.valueOf(0),
									String.valueOf(MailAttributes.Category.DEFAULT
											.getValue()) }));
		} catch (Exception exception) {
			Log.e(StringDecoder.lastIndexOf(146, ""),
					exception.toString());
			exception.printStackTrace();
		}
		return count > 0L;
	}

	/**
	 * Reads the stored folder value for id through selectLong on helper and turns it into a
	 * Folder; a StoreException from the read becomes FolderException2 carrying the id.
	 */
	public MailAttributes.Folder getFolderId(String id) throws FolderException2
	{
		if (id == null)
			throw new IllegalArgumentException(
					StringResolver.valueOf("", -31));
		if (logger.isDebugEnabled())
			logger.debug(StringDecoder.lastIndexOf(160, "") + id);
		long value;
		try {
			value = selectLong(helper,
					StringResolver.valueOf("", 101),
					StringResolver
							.valueOf("", 42),
					StringDecoder.lastIndexOf(855,
							""), id);
		} catch (StoreException storeexception) {
			throw new FolderException2(id);
		}
		MailAttributes.Folder folder = MailAttributes.Folder
				.fromValue(value);
		if (logger.isDebugEnabled())
			logger.debug(StringDecoder.lastIndexOf(-15, "") + folder.toString());
		return folder;
	}

	/**
	 * Static version on a caller-held database using longForSql with id as the only argument; same
	 * StoreException to FolderException2 mapping, without logging.
	 */
	public static MailAttributes.Folder queryFolderId(
			SQLiteDatabase sqlitedatabase, String id) throws FolderException2
	{
		if (id == null)
			throw new IllegalArgumentException(
					StringDecoder.lastIndexOf(4,
							""));
		String sql = StringDecoder
				.lastIndexOf(3721, "");
		long value;
		try {
			value = longForSql(sqlitedatabase, sql, (new String[] { id }));
		} catch (StoreException storeexception) {
			throw new FolderException2(id);
		}
		return MailAttributes.Folder.fromValue(value);
	}

	/**
	 * Updates one text column for id through writeValues with flag false and mode -1, the same
	 * pair the other single-field setters use. A false result is logged and raised as
	 * FolderException2; only success reaches notifyUpdated.
	 */
	public void setValue(String id, String value) throws FolderException2
	{
		if (id == null || value == null)
			throw new IllegalArgumentException();
		if (logger.isDebugEnabled())
			logger.debug(StringDecoder.lastIndexOf(70,
					"") + id + StringResolver.valueOf("", 116) + value);
		android.content.ContentValues contentvalues = new ContentValues();
		contentvalues.put(StringDecoder.lastIndexOf(1035, ""), value);
		if (!writeValues(helper, StringResolver.valueOf("", 3)
				, contentvalues, StringDecoder.lastIndexOf(25, ""), id, false, -1))
		{
			logger.warn(StringResolver.valueOf("", -18));
			throw new FolderException2(id);
		} else
		{
			notifyUpdated(id, storeType);
			return;
		}
	}

	/**
	 * Writes the value and an integer state with a direct update on the caller's database. Only a
	 * result of -1 counts as failure, so an update that matches no row still reaches
	 * notifyUpdated.
	 */
	public void updateValue(SQLiteDatabase sqlitedatabase, String id,
			String value, int state) throws FolderException2
	{
		if (sqlitedatabase == null || id == null || value == null)
			throw new IllegalArgumentException();
		android.content.ContentValues contentvalues = new ContentValues();
		contentvalues.put(StringDecoder.lastIndexOf(5, ""), value);
		contentvalues.put(
				StringDecoder.lastIndexOf(1125, ""), Integer.valueOf(state));
		java.lang.String whereClause = StringDecoder.lastIndexOf(455,
				"");
		String whereArgs[] = { id };
		if (sqlitedatabase.update(StringDecoder.lastIndexOf(3, ""),
				contentvalues, whereClause, whereArgs) == -1) {
			logger.warn(StringResolver.valueOf("", 5));
			throw new FolderException2(id);
		}
		notifyUpdated(id, storeType);
	}

	/**
	 * Same shape as updateValue with its own resolved table, column and where strings; a null
	 * database, id or value raises IllegalArgumentException.
	 */
	public void updateTextValue(SQLiteDatabase sqlitedatabase, String id,
			String value, int state)
			throws FolderException2
	{
		if (sqlitedatabase == null || id == null || value == null)
			throw new IllegalArgumentException();
		android.content.ContentValues contentvalues = new ContentValues();
		contentvalues
				.put(StringDecoder.lastIndexOf(44, ""), value);
		contentvalues.put(
				StringResolver.valueOf("", 6), Integer.valueOf(state));
		String whereClause = StringResolver.valueOf("",
				1215);
		String whereArgs[] = { id };
		if (sqlitedatabase.update(StringResolver.valueOf("", 255),
				contentvalues, whereClause, whereArgs) == -1) {
			logger.warn(StringResolver.valueOf("", 4));
			throw new FolderException2(id);
		}
		notifyUpdated(id, storeType);
	}

	/**
	 * Accepts priorities from 0 to 50 inclusive: 50 is written, while 51 or -1 raise
	 * IllegalArgumentException before any logging or write.
	 */
	public void setPriority(String id, int priority) throws FolderException2
	{
		if (id == null || priority < 0 || priority > 50)
			throw new IllegalArgumentException();
		if (logger.isDebugEnabled())
			logger.debug(StringDecoder.lastIndexOf(16, "") + id + StringDecoder.lastIndexOf(3, "") + priority);
		android.content.ContentValues contentvalues = new ContentValues();
		contentvalues.put(StringResolver.valueOf("", 4), Integer.valueOf(priority));
		if (!writeValues(helper, StringResolver.valueOf("", 451)
				, contentvalues, StringResolver.valueOf("", 143), id, false, -1))
		{
			logger.warn(StringDecoder.lastIndexOf(4, ""));
			throw new FolderException2(id);
		} else
		{
			notifyUpdated(id, storeType);
			return;
		}
	}

	/**
	 * Runs one resolved statement on the caller's database with the category value bound as its
	 * only argument; nothing is notified, and a QuotaException is not passed on.
	 */
	public void removeById(
			SQLiteDatabase sqlitedatabase, MailAttributes.Category category)
	{
		try {
			if (sqlitedatabase == null || category == null)
				throw new IllegalArgumentException();
			java.lang.String bindArgs[] = { Long.toString(category.getValue()) };
			sqlitedatabase.execSQL(StringResolver.valueOf("",
					5), bindArgs);
		} catch (QuotaException e) {
		}
	}

	/**
	 * Writes an integer state for id with the same flag and mode as setValue; a false result is
	 * logged and raised as FolderException2, success is followed by notifyUpdated, and the body
	 * sits inside a QuotaException catch.
	 */
	public void setState(String id, int state)
			throws FolderException2
	{
		try {
			if (id == null)
				throw new IllegalArgumentException();
			if (logger.isDebugEnabled()) {
				logger.debug(String.format(
						StringDecoder.lastIndexOf(38,
								""), new Object[] { id,
								Integer.valueOf(state) }));
			}
			android.content.ContentValues contentvalues = new ContentValues();
			contentvalues.put(StringDecoder.lastIndexOf(4, ""),
					Integer.valueOf(state));
			if (!writeValues(
					helper,
					StringDecoder.lastIndexOf(6, ""),
					contentvalues,
					StringDecoder.lastIndexOf(225, ""), id,
					false, -1)) {
				logger.warn(StringDecoder.lastIndexOf(1517, ""));
				throw new FolderException2(id);
			}
			notifyUpdated(id, storeType);
		} catch (QuotaException e) {
		}
	}

	/**
	 * Writes the kind as its long value and the option as an integer in a single writeValues call
	 * for id, so both columns go in the same write.
	 */
	public void setKind(String id,
			MailAttributes.Kind kind, int option)
			throws FolderException2
	{
		if (id == null || kind == null)
			throw new IllegalArgumentException();
		if (logger.isDebugEnabled())
			logger.debug(String.format(StringDecoder
					.lastIndexOf(-4, ""), new Object[] { id,
					kind.toString(), Integer.valueOf(option) }));
		android.content.ContentValues contentvalues = new ContentValues();
		contentvalues.put(StringDecoder.lastIndexOf(123, ""),
				Long.valueOf(kind.getValue()));
		contentvalues.put(StringDecoder.lastIndexOf(16,
				""), Integer.valueOf(option));
		if (!writeValues(helper, StringResolver.valueOf(
				"", 4),
				contentvalues, StringResolver.valueOf("", 140), id, false, -1))
		{
			logger.warn(StringDecoder.lastIndexOf(54,
					""));
			throw new FolderException2(id);
		} else
		{
			notifyUpdated(id, storeType);
			return;
		}
	}

	/**
	 * Writes one integer flag for id through helper; a false result is logged and raised as
	 * FolderException2, otherwise notifyUpdated follows.
	 */
	public void setFlag(String id, int flag) throws FolderException2 {
		try {
			if (id == null) {
				throw new IllegalArgumentException();
			}
			android.content.ContentValues contentvalues = new ContentValues();
			contentvalues.put(StringResolver.valueOf("", 3),
					Integer.valueOf(flag));
			if (!writeValues(helper, StringResolver.valueOf("", 5),
					contentvalues, StringDecoder.lastIndexOf(6, ""), id, false, -1)) {
				logger.warn(StringResolver.valueOf("", 65));
				throw new FolderException2(id);
			}
			notifyUpdated(id, storeType);
		} catch (QuotaException e) {
		}
	}

	/**
	 * Direct update of one integer flag on the caller's database; as in updateValue only -1 is
	 * treated as failure.
	 */
	public void updateFlag(SQLiteDatabase sqlitedatabase,
			String id, int flag) throws FolderException2 {
		if (sqlitedatabase == null || id == null) {
			throw new IllegalArgumentException();
		}
		android.content.ContentValues contentvalues = new ContentValues();
		contentvalues.put(StringResolver.valueOf("", 82), Integer.valueOf(flag));
		java.lang.String whereClause = StringResolver.valueOf("",
				109);
		String whereArgs[] = new String[] { id };
		if (sqlitedatabase.update(StringResolver.valueOf("", -23),
				contentvalues, whereClause, whereArgs) == -1)
		{
			logger.warn(StringDecoder.lastIndexOf(33, ""));
			throw new FolderException2(id);
		} else
		{
			notifyUpdated(id, storeType);
			return;
		}
	}

	/**
	 * Writes one integer status for id through helper with flag false and mode -1; a false result
	 * becomes FolderException2.
	 */
	public void setStatus(String id, int status) throws FolderException2 {
		try {
			if (id == null)
				throw new IllegalArgumentException();
			android.content.ContentValues contentvalues = new ContentValues();
			contentvalues.put(StringResolver.valueOf("", 3),
					Integer.valueOf(status));
			if (!writeValues(helper, StringResolver.valueOf("",
							70), contentvalues,
					StringDecoder.lastIndexOf(6, ""), id, false, -1)) {
				logger.warn(StringResolver.valueOf("", 86));
				throw new FolderException2(id);
			}
			notifyUpdated(id, storeType);
		} catch (QuotaException e) {
		}
	}

	/**
	 * Writes one integer count for id through helper; a false result is logged and raised as
	 * FolderException2, success sends notifyUpdated.
	 */
	public void setCount(String id, int count) throws FolderException2 {
		try {
			if (id == null)
				throw new IllegalArgumentException();
			android.content.ContentValues contentvalues = new ContentValues();
			contentvalues.put(StringResolver
					.valueOf("", 275), Integer.valueOf(count));
			if (!writeValues(helper, StringResolver.valueOf("", 27),
					contentvalues,
					StringResolver.valueOf("",
							95), id, false, -1))
			{
				logger.warn(StringResolver.valueOf("", 65));
				throw new FolderException2(id);
			}
			notifyUpdated(id, storeType);
		} catch (QuotaException e) {
		}
	}

	/**
	 * Direct update of one integer count on the caller's database; as in updateValue only -1 is
	 * treated as failure.
	 */
	public void updateCount(SQLiteDatabase sqlitedatabase,
			String id, int count) throws FolderException2
	{
		if (sqlitedatabase == null || id == null)
			throw new IllegalArgumentException();
		android.content.ContentValues contentvalues = new ContentValues();
		contentvalues
				.put(StringDecoder.lastIndexOf(32, ""), Integer.valueOf(count));
		java.lang.String whereClause = StringResolver.valueOf(
				"", 6);
		String whereArgs[] = { id };
		if (sqlitedatabase.update(StringDecoder.lastIndexOf(46, ""),
				contentvalues, whereClause, whereArgs) == -1) {
			logger.warn(StringResolver.valueOf("", -33));
			throw new FolderException2(id);
		}
		notifyUpdated(id, storeType);
	}

	/**
	 * Writes three counters for id in one call, stored as given with no check between them, so 2,
	 * 3 and 10 are all accepted together.
	 */
	public void setCounters(String id, int readCount, int unreadCount, int totalCount)
			throws FolderException2
	{
		if (id == null)
			throw new IllegalArgumentException();
		if (logger.isDebugEnabled())
			logger.debug(StringResolver.valueOf("", 13) + id);
		android.content.ContentValues contentvalues = new ContentValues();
		contentvalues.put(StringDecoder.lastIndexOf(
				68, ""),
				Integer.valueOf(readCount));
		contentvalues
				.put(StringResolver.valueOf("", 1281),
						Integer.valueOf(unreadCount));
		contentvalues.put(StringDecoder.lastIndexOf(
				1295, ""),
				Integer.valueOf(totalCount));
		java.lang.String whereClause = StringResolver.valueOf("", 3);
		if (!writeValues(helper, StringDecoder.lastIndexOf(6, ""),
				contentvalues, whereClause, id, false, -1)) {
			logger.warn(StringResolver.valueOf("", 4));
			throw new FolderException2(id);
		}
		notifyUpdated(id, storeType);
	}

	/**
	 * Sets the three counter columns to 0, passing null for both the where clause and the id and
	 * mode 1 where the per-id setters pass -1. A false result is only logged: no exception and no
	 * notification.
	 */
	public void resetCounters()
	{
		if (logger.isDebugEnabled())
			logger.debug(StringDecoder.lastIndexOf(82, ""));
		android.content.ContentValues contentvalues = new ContentValues();
		contentvalues
				.put(StringResolver.valueOf("", -21), Integer.valueOf(0));
		contentvalues
				.put(StringResolver.valueOf("", 2145),
						Integer.valueOf(0));
		contentvalues
				.put(StringResolver
						.valueOf("", 39),
						Integer.valueOf(0));
		if (!writeValues(helper, StringResolver.valueOf("", 4),
				contentvalues, ((String) (null)), ((String) (null)), false,
				1))
			logger.warn(StringDecoder.lastIndexOf(3, ""));
	}

	/**
	 * Writes a long timestamp for id; unlike the other single-field setters it sends no
	 * notifyUpdated on success.
	 */
	public void setTimestamp(String id, long timestamp)
			throws FolderException2
	{
		try {
			if (id == null) {
				throw new IllegalArgumentException();
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format(StringDecoder
						.lastIndexOf(173, ""), new Object[] { id,
						Long.valueOf(timestamp) }));
			}
			android.content.ContentValues contentvalues = new ContentValues();
			contentvalues.put(StringDecoder.lastIndexOf(
					837, ""), Long.valueOf(timestamp));
			java.lang.String whereClause = StringResolver.valueOf(
					"", 5);
			if (!writeValues(helper, StringDecoder.lastIndexOf(
					1449, ""), contentvalues, whereClause, id, false, -1))
			{
				logger.warn(StringResolver.valueOf("", 3));
				throw new FolderException2(id);
			}
		} catch (QuotaException e) {
		}
	}

	/**
	 * Requires a non-null body; debug logging prints the whole body text alongside the id.
	 */
	public void setBody(String id, String body) throws FolderException2
	{
		if (id == null || body == null)
			throw new IllegalArgumentException();
		if (logger.isDebugEnabled())
			logger.debug(StringDecoder.lastIndexOf(43, "") + id + StringDecoder.lastIndexOf(13, "") + body);
		android.content.ContentValues contentvalues = new ContentValues();
		contentvalues.put(StringDecoder.lastIndexOf(133, ""), body);
		if (!writeValues(helper, StringResolver.valueOf("", 3021)
				, contentvalues, StringDecoder.lastIndexOf(21, ""), id, false, -1))
		{
			logger.warn(StringDecoder.lastIndexOf(735,
					""));
			throw new FolderException2(id);
		} else
		{
			notifyUpdated(id, storeType);
			return;
		}
	}

	/**
	 * Reads the body with selectString through helper; a StoreException leaves the result null, so
	 * null means either no stored body or a failed read.
	 */
	public String getBody(String id)
	{
		String body = null;
		if (id == null)
			throw new IllegalArgumentException(
					StringResolver.valueOf("", 6));
		if (logger.isDebugEnabled())
			logger.debug(StringResolver.valueOf("", 50) + id);
		try {
			String whereClause = StringDecoder.lastIndexOf(245, "");
			body = selectString(helper, StringDecoder.lastIndexOf(44, ""),
					StringDecoder.lastIndexOf(167, ""),
					whereClause, id);
		} catch (StoreException e) {

		}

		if (logger.isDebugEnabled())
			logger.debug(String
					.format(StringDecoder.lastIndexOf(-1, ""), new Object[] { body }));
		return body;
	}

	/**
	 * Reads the subject the same way as getBody, returning null when a StoreException occurs.
	 */
	public String getSubject(String id)
	{
		String subject = null;
		if (id == null)
			throw new IllegalArgumentException(
					StringDecoder.lastIndexOf(48, ""));
		if (logger.isDebugEnabled())
			logger.debug(StringDecoder.lastIndexOf(4, "") + id);
		try {
			subject = selectString(helper,
					StringResolver
							.valueOf("", 943),
					StringDecoder.lastIndexOf(6, ""), StringDecoder.lastIndexOf(78, ""), id);
		} catch (StoreException e) {

		}

		if (logger.isDebugEnabled())
			logger.debug(String
					.format(StringResolver.valueOf("", 4), new Object[] { subject }));
		return subject;
	}

	/**
	 * Static read on a caller-held database using stringForSql with id as the only argument; null
	 * when a StoreException occurs.
	 */
	public static String queryString(SQLiteDatabase sqlitedatabase, String id)
	{
		String result = null;
		if (id == null)
			throw new IllegalArgumentException(
					StringDecoder.lastIndexOf(3, ""));
		try {
			String sql = StringDecoder.lastIndexOf(70, "");
			result = stringForSql(sqlitedatabase, sql, (new String[] { id }));
		} catch (StoreException e) {
		}
		return result;
	}

	/**
	 * Removes rows through removeRows with a null where clause and null arguments, then logs the
	 * count; no notification is sent and a QuotaException is not passed on.
	 */
	public void purgeAll()
	{
		try {
			if (logger.isDebugEnabled())
				logger.debug(StringDecoder.lastIndexOf(68, "") + getStoreName());
			int deleted = removeRows(
					helper.getWritableDatabase(),
					StringDecoder.lastIndexOf(165, ""), null,
					null);
			if (logger.isDebugEnabled())
				logger.debug(String.format(
						StringDecoder.lastIndexOf(595, ""),
						new Object[] { Integer.valueOf(deleted) }));
		} catch (QuotaException e) {
		}
	}

	/**
	 * Binds three "1" values followed by the category value, in that order, to a resolved count
	 * query; the long result is cast to int, and 0 is returned if a QuotaException occurs.
	 */
	public int countByKind(MailAttributes.Category category)
	{
		int count = 0;
		try {
			String args[] = { Integer.toString(1), Integer.toString(1),
					Integer.toString(1), Long.toString(category.getValue()) };
			count = (int) DatabaseUtils
					.longForQuery(
							helper.getReadableDatabase(),
							StringResolver.valueOf("", -17),
							args);
		} catch (QuotaException e) {

		}
		return count;
	}

	/**
	 * Runs a resolved count query with no arguments; the long is cast to int and 0 is returned on
	 * QuotaException.
	 */
	public int countAll()
	{
		int count = 0;
		try {
			count = (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
					StringResolver
							.valueOf("", 5),
					null);
		} catch (QuotaException e) {

		}
		return count;
	}

	/**
	 * Reads each column by name through the inherited getters on a cursor opened with a null
	 * projection, so the table's column order does not matter here as it does in queryMails; the
	 * caller supplies selection, arguments and orderBy. A RuntimeException on a row is logged and
	 * that row is skipped; an empty result is logged at debug level and gives an empty list.
	 */
	public List<MailDescriptor> queryMailList(String selection,
			String selectionArgs[], String orderBy)
	{
		Cursor cursor = openCursor(helper.getReadableDatabase(),
				StringResolver.valueOf("", 6), (String[]) null, selection, selectionArgs, orderBy, null);
		ArrayList<MailDescriptor> arraylist = new ArrayList<MailDescriptor>();
		MailDescriptor maildescriptor;
		if (cursor.moveToFirst())
			do
				try {
					String id = getString(cursor,
							StringResolver.valueOf("", 2255));
					MailAttributes.MailType mailType = MailAttributes.MailType
							.fromValue(getLong(
									cursor,
									StringResolver
											.valueOf("", 3)));
					MailAttributes.Folder folder = MailAttributes.Folder
							.fromValue(getLong(
									cursor,
									StringDecoder
											.lastIndexOf(4, "")));
					MailAttributes.Category category = MailAttributes.Category
							.fromValue(getLong(cursor,
									StringResolver
											.valueOf("", 81)));
					long date = getLong(cursor, StringDecoder.lastIndexOf(6, ""));
					MailDescriptor.Builder builder = new MailDescriptor.Builder(
							id, mailType, folder, category, date);
					builder.setSender(
							getString(cursor,
									StringResolver
											.valueOf("", -9)))
							.setRecipient(getString(cursor,
									StringResolver
											.valueOf("", 4)))
							.setSubject(getString(cursor,
									StringDecoder
											.lastIndexOf(47, "")))
							.setPreview(getString(
									cursor,
									StringDecoder
											.lastIndexOf(
													407,
													"")))
							.setReadFlag(getInt(cursor,
									StringResolver
											.valueOf("",
													705)))
							.setReplyFlag(getInt(cursor,
									StringResolver
											.valueOf("",
													-5)))
							.setForwardFlag(getInt(cursor,
									StringResolver
											.valueOf("", 1)))
							.setKind(MailAttributes.Kind.fromValue(getInt(cursor,
									StringDecoder
											.lastIndexOf(6, ""))),
									getInt(cursor,
											StringResolver
													.valueOf(
															"",
															1125)))
							.setProtectFlag(getInt(cursor,
									StringResolver
											.valueOf("",
													1479)))
							.setAttachmentCount(getInt(cursor,
									StringResolver
											.valueOf("", 14)))
							.setStatus(getInt(cursor,
									StringResolver
											.valueOf("",
													891)));
					maildescriptor = builder.build();
					arraylist.add(maildescriptor);
					if (logger.isDebugEnabled())
						logger.debug(String
								.format(
										StringResolver
												.valueOf(
														"",
														6),
										new Object[] {
												maildescriptor.getId(),
												maildescriptor
														.getSubject() }));
				} catch (RuntimeException runtimeexception) {
					logger.error(StringResolver.valueOf(
							"",
							2585)
							+ runtimeexception.toString());
				}
			while (cursor.moveToNext());
		else if (logger.isDebugEnabled())
			logger.debug(StringDecoder.lastIndexOf(
					3233,
					""));
		cursor.close();
		return arraylist;
	}

	/**
	 * Returns the cached value for key, reading the table when the cached one is null or empty,
	 * since TextUtils.isEmpty treats both alike. The lock is released during the read, so two
	 * threads missing at once may both read and both store. An empty value read from the table is
	 * cached but still counts as a miss, so it is read again on every call. On StoreException
	 * nothing is cached and the earlier null or empty value is returned.
	 */
	public String getCachedValue(String key)
	{
		if (logger.isDebugEnabled())
			logger.debug(StringResolver.valueOf("", 5) + key);
		String value;
		synchronized (valueCache)
		{
			value = valueCache.get(key);
			if (logger.isDebugEnabled())
				logger.debug(StringDecoder.lastIndexOf(93,
						"") + value);
		}
		if (TextUtils.isEmpty(value))
		{
			try {
				value = selectString(helper,
						StringResolver.valueOf("", 46),
						StringDecoder.lastIndexOf(1845, ""),
						StringResolver.valueOf(
								"", 425),
						key);
				synchronized (valueCache) {
					valueCache.put(key, value);
					if (logger.isDebugEnabled()) {
						logger.debug(StringDecoder.lastIndexOf(903,
								"") + key
								+ StringDecoder.lastIndexOf(3, "") + value);
					}
				}
			} catch (StoreException e) {

			}
			if (logger.isDebugEnabled())
				logger.debug(String
						.format(StringResolver.valueOf("",
								3), new Object[] { value }));
		}
		return value;
	}

	/**
	 * Updates the cache before writing the key and value row with the same true flag insertMail
	 * passes; if writeValues returns false the key is removed, so a later getCachedValue reads the
	 * table instead of returning the unsaved value.
	 */
	public void saveValue(String key, String value)
	{
		int mode;
		if (logger.isDebugEnabled())
			logger.debug(StringResolver.valueOf("", -6) + key + StringDecoder.lastIndexOf(90, "") + value);
		android.content.ContentValues contentvalues = new ContentValues();
		contentvalues.put(
				StringResolver.valueOf("", 2257), key);
		contentvalues.put(StringResolver.valueOf("", 387), value);
		synchronized (valueCache)
		{
			// 1 when the key is already cached, -1 otherwise
			mode = valueCache.containsKey(key) ? 1 : -1;
			valueCache.put(key, value);
			if (logger.isDebugEnabled())
				logger.debug(StringDecoder.lastIndexOf(21,
						"") + key + StringResolver.valueOf("", 179) + value);
		}
		// mode was computed under the lock before the put, so it reflects whether the key was
		// cached before this call.
		if (writeValues(
				helper,
				StringResolver.valueOf("", 5),
				contentvalues,
				StringResolver.valueOf("", 6), key, true,
				mode))
			return;
		synchronized (valueCache) {
			valueCache.remove(key);
		}
	}

	/**
	 * Exposes the same helper instance, so callers can take a database from it and pass that to
	 * the static or database-taking methods.
	 */
	public CarrierMailDatabaseHelper getHelper()
	{
		return helper;
	}

	/**
	 * Helper bound to this store's databaseName; as an inner class it can ask the enclosing store
	 * for its table name.
	 */
	protected class OpenHelper extends CarrierMailDatabaseHelper {

		@Override
		public void onCreate(SQLiteDatabase sqlitedatabase) {
			try {
				sqlitedatabase
						.execSQL(StringResolver
								.valueOf("",
										75));
				sqlitedatabase.execSQL(StringDecoder
						.lastIndexOf(
								-82,
								""));
				sqlitedatabase.execSQL(StringDecoder
						.lastIndexOf(115, ""));
			} catch (QuotaException e) {
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
		}

		@Override
		public String getTableName() {
			String tableName = null;
			try {
				tableName = MailStore2.this.getStoreTableName();
			} catch (QuotaException e) {
			}
			return tableName;

		}

		/**
		 * Passes null as the cursor factory argument; the constructor always asks for version 1.
		 */
		public OpenHelper(Context context, String name, int version)
		{
			super(context, name, null, version);
		}

	}

}
