/*
 * Opens a per-carrier SQLite database and creates four numbered tables when the database is first
 * created. create chooses the file name from whether the carrier app is installed and whether a
 * carrier mail address is stored. It then calls getWritableDatabase at once, so onCreate has run
 * before the helper is returned. clearTables runs one statement and closes the helper afterwards.
 */
package jp.co.ixvano.carriermail;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class MailDatabaseHelper extends SQLiteOpenHelper {
	private static final boolean DEBUG = false;

    private static final String DATABASE_NAME = "";

    private static final int DATABASE_VERSION = 1;

    private static final DcmPrettyLog log;

    static {
		try {
			log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(5, ""));
		} catch (SqlException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

    /**
     * Three name cases: carrier app installed with no stored mail gives a prefix plus the carrier
     * name; installed with mail gives another prefix plus the mail; not installed gives a third
     * prefix plus the carrier name.
     */
    public static MailDatabaseHelper create() {
		String name = null;
		if (MailServiceClient.getInstance().isCarrierAppInstalled()) {
			String carrierMail = AccountStore.getInstance().getCarrierMail();
			if ((carrierMail == null) || carrierMail.equals("")) {
				name = StringDecoder.lastIndexOf(7, "") + CarrierNameResolver.getCarrierName();
			} else {
				name = StringResolver.valueOf("", -31) + carrierMail;
			}
		} else {
			name = StringResolver.valueOf("", 6) + CarrierNameResolver.getCarrierName();
		}
		MailDatabaseHelper helper = new MailDatabaseHelper(name, DATABASE_VERSION);
		// Opening here makes database creation, and any failure in it, happen inside create rather
		// than on first use.
		helper.getWritableDatabase();
		return helper;
	}
	
    /**
     * The helper is closed in finally, so the next getWritableDatabase call reopens the database.
     */
    public void clearTables() {
        SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.execSQL(StringResolver.valueOf("", 4));
		} finally {
			close();
		}
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// index 0 to 3 gives table suffixes 1 to 4; each pass runs a fixed statement first and
			// then the built statement.
			for (int index = 0; index < 4; index++) {
				String fileTableName = StringDecoder.lastIndexOf(18, "") + (index + 1);
				String sql = StringResolver.valueOf("", 223)
						+ fileTableName
						+ StringResolver.valueOf("", 98)
						+ StringDecoder.lastIndexOf(4, "")
						+ StringResolver.valueOf("", -12)
						+ StringDecoder.lastIndexOf(6, "")
						+ StringResolver.valueOf("", 2257)
						+ StringDecoder.lastIndexOf(-77, "");
				log.debug(StringResolver.valueOf("", 3) + sql);
				db.execSQL(StringResolver.valueOf("", 87));
				db.execSQL(sql);
			}
		} catch (SqlException ex) {
		}
	}

	@Override	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	static final class Columns {
		public static final String TABLE_NAME = "";
		public static final String COLUMN_UID = "uid";
		@Deprecated public static final String COLUMN_LEGACY = "";

		public Columns() {
		}
	}

	/**
	 * Uses the application context from AppContext and the default cursor factory (null).
	 */
	private MailDatabaseHelper(String name, int version) {
   		super(AppContext.getContext(), name, null, version);
	}
}
