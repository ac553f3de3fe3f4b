package jp.co.ixvano.carriermail;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Base helper for the mail SQLite databases; a statement is run on every writable database that is handed out.
 */
public abstract class CarrierMailDatabaseHelper extends SQLiteOpenHelper {

    private final DcmPrettyLog logger;
    
    private static final boolean DEBUG_ENABLED = false;

    // SynchronousType.
    public static final String SYNC_FULL = "PRAGMA synchronous=FULL;";
    public static final String SYNC_NORMAL = "PRAGMA synchronous=NORMAL;";
    public static final String SYNC_OFF = "PRAGMA synchronous=OFF;";
    public static final String CACHE_SIZE_PRAGMA = "PRAGMA cache_size=4000;";
    public static final String PAGE_SIZE_PRAGMA = "PRAGMA page_size=4096;";
    
    public static final String JOURNAL_MODE_PRAGMA = "PRAGMA journal_mode=";
    public static final String JOURNAL_DELETE = "DELETE";
    public static final String JOURNAL_TRUNCATE = "TRUNCATE";
    public static final String JOURNAL_PERSIST = "PERSIST";
    public static final String JOURNAL_MEMORY = "MEMORY";
    public static final String JOURNAL_EMPTY = "";
    public static final String JOURNAL_OFF = "OFF";
    
    public static final boolean FLAG_DISABLED = false;
    
    public static final String SYNC_FULL_STATEMENT = "PRAGMA synchronous=FULL;";
    
    public static final int FLAG_NONE = 0;
    public static final int FLAG_READ = 1;
    public static final int FLAG_WRITE = 2;
    
    public static final int STATE_PENDING = 0x10;
    public static final int STATE_ACTIVE = 0x20;
    public static final int STATE_DONE = 0x40;

    public static final int VERSION_TWO = 2;
    
    private static final int UNSET_VERSION = -2;
    
    private static volatile int databaseVersion = UNSET_VERSION;

    
    /**
     * @param context  the current context.
     * @param name  the name of the database.
     * @param cursorFactory  the cursor factory to use for creating cursor objects, or null for the default.
     * @param version  the version number to be associated with this database.
     */
    public CarrierMailDatabaseHelper (Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
        logger = LogFactory.getLogger(TextCodec.valueOf("", 199));
    }
    
    /**
     * @param context  the current context.
     * @param name  the name of the database.
     * @param version  the version number to be associated with this database.
     */
    public CarrierMailDatabaseHelper (Context context, String name, int version) {
        super(context, name, null, version);
        logger = LogFactory.getLogger(StringCodec.lastIndexOf(6, ""));
    }
    
    /**
     * Get a database that may be read from.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }
    
    /**
     * Get a database that may be read from or written to; a failure of the statement run on it is only logged.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqlDatabase = super.getWritableDatabase();
        try {
            sqlDatabase.execSQL(TextCodec.valueOf("", -71));
        }
        catch (SQLiteException sqlEx) {
            logger.info(StringCodec.lastIndexOf(4, ""));
        }
        return sqlDatabase;
    }

    /**
     * Get the name associated with the header block's parent table.
     * @return the name associated with the header block's parent table.
     */
    public abstract String getTableName();

    /**
     * Run a query built from the table name and compare its result with the table name; the outcome of the
     * comparison is not used.
     * 
     * @param sqlDatabase  the database on which the query will be performed.
     * @param tableName  the name of the table on which the query will be performed.
     * @throws SQLiteException if the query fails.
     */
    private final void checkQueryResult (SQLiteDatabase sqlDatabase, String tableName) throws SQLiteException {
        try {
            String sqlQuery = StringCodec.lastIndexOf(31, "") + tableName;
            String result = DatabaseUtils.stringForQuery(sqlDatabase, sqlQuery, null);
            result.equalsIgnoreCase(tableName);
        }
        catch (DatabaseAccessException dae) {

        }
    }
    
}
