/*
 * Exposes the app's mail store to other apps as an Android content provider. Each of getType,
 * insert, delete, update, openFile and query first calls ensureEnabled to require the app to be
 * ready, then has CallerGuard check the calling process id. Most of them then match the Uri
 * against one of five UriMatchers, one per kind of operation, and forward to a CarrierMailStore
 * method. query also turns its sort order argument into a QueryOptions object that it hands to the
 * store before the lookup. insert, delete, openFile and query let IllegalArgumentException,
 * SecurityException and three SQLite exceptions through unchanged and turn any other Throwable
 * into SQLiteAbortException.
 */
package jp.co.ixvano.carriermail.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

import jp.co.ixvano.carriermail.CarrierMailApp;
import jp.co.ixvano.carriermail.CarrierMailStore;
import jp.co.ixvano.carriermail.CallerGuard;
import jp.co.ixvano.carriermail.GuardException;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringTable;

/**
 * The provider only works after onCreate has filled callerGuard, context and store. If onCreate
 * returned false, some of these fields may still be null, and the entry points that use them would
 * then fail.
 */
public class AppLinkProvider extends ContentProvider {

	/**
	 * Set in onCreate and read by every data entry point to check the calling pid. insertByUri
	 * also asks it for the caller's name when it records a message id.
	 */
	private CallerGuard callerGuard;
	
	/**
	 * Application context taken in onCreate rather than the provider's own context; it is the
	 * context given to CallerGuard.
	 */
	private Context context;
	
    /**
     * Options parsed from the sort order argument of a query.
     */
    public class QueryOptions {

        public static final String OPTION_SYNC = "";

        public static final String OPTION_ASYNC = "";

        public static final String VALUE_ON = "";

        public static final String VALUE_OFF = "";

        /**
         * Stays 0 unless the first token of the option string matches the mode-1 string, so an
         * unmatched first token behaves like mode 0.
         */
        private int mode = 0;

        /**
         * Stays false unless the second token matches the "on" string; an unmatched second token
         * leaves it false.
         */
        private boolean enabled = false;

        /**
         * Parses in the constructor, so a null or wrongly shaped option string makes construction
         * itself throw. query builds this object inside its first try, which catches only
         * GuardException, so that exception leaves query directly.
         */
        public QueryOptions(String query) {
            super();
            parseQuery(query);
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setEnabled(boolean tf) {
            this.enabled = tf;
        }

        public int getMode() {
            return mode;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Reads exactly two space-separated tokens: the first chooses mode 0 or 1 and the second
         * chooses enabled false or true. A token that matches neither candidate is ignored, so the
         * earlier value stays.
         */
        private final void parseQuery(String query) {
            String[] tokens;

            try {
                // A null string is rejected with NullPointerException instead of being treated as
                // "no options"; query avoids this by only building options when sortOrder is
                // non-null.
                if (query == null) {
                    throw new NullPointerException();
                }
                // Lowercasing first makes the comparisons below ignore the caller's letter case,
                // as long as the compared strings are lowercase themselves.
                query = query.toLowerCase();
                // String.split drops trailing empty strings but keeps leading and inner ones. So
                // "a b " gives ["a","b"] and passes the check below, while " a b" gives
                // ["","a","b"] and "a  b" gives ["a","","b"], both three tokens and rejected.
                tokens = query.split(" ");
                // Any count other than two, including one token from a string with no space, ends
                // parsing with IllegalArgumentException before either field is touched.
                if (tokens.length != 2) {
                    throw new IllegalArgumentException();
                }
                // The checks run in order, so if both candidate strings were equal the mode-0
                // branch would win.
                if (tokens[0].equals(R.toString("", 27))) {
                    setMode(0);
                } else if (tokens[0].equals(StringTable.replace(1131, ""))) {
                    setMode(1);
                }
                // Independent of the mode check above: a bad first token with a good second token
                // still sets enabled.
                if (tokens[1].equals(StringTable.replace(139, ""))) {
                    setEnabled(false);
                } else if (tokens[1].equals(StringTable.replace(38, ""))) {
                    setEnabled(true);
                }
            } catch (GuardException e) {
            }
        }
    }

    private static final String TAG = AppLinkProvider.class.getSimpleName();

    /**
     * Used by queryByUri for every query. It is also reached indirectly when openMatchedFile's
     * openFileHelper calls back into query, so Uris in fileUriMatcher must also be registered
     * here.
     */
    private final UriMatcher mainUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Used only by deleteByUri; it holds just the two Uri patterns that may be deleted.
     */
    private final UriMatcher itemUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Used only by insertByUri; its codes decide which store update or insert runs.
     */
    private final UriMatcher insertUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Used by openMatchedFile, which serves files by reading a path row through query.
     */
    private final UriMatcher fileUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Used by openFileById, which takes the record id from path segment 1 and asks the store for
     * the file.
     */
    private final UriMatcher segmentUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes shared by all five matchers. The same code can be registered in several
     * matchers, such as EXEC_GET_ALL_STATUS in main, file and segment, and means whatever that
     * matcher's switch does with it. UriMatcher.NO_MATCH is -1, so code 0 never collides with "no
     * match".
     */
    static private final int MAIL_MAIN = 0;

    static private final int MAIL_ALL = 1;

    static private final int MAIL_MARKED = 2;

    static private final int MAIL_SPAM = 3;

    static private final int MAIL_SOURCE = 4;

    static private final int MAIL_LOG = 5;

    static private final int MAIL_ATTACHMENT = 6;

    static private final int MAIL_LINK = 7;

    static private final int MAIL_IMAGE = 8;

    static private final int MAIL_VCARD = 9;

    static private final int IGNORE_MAIL_ALL = 10;

    static private final int IGNORE_MAIL_ACCOUNT = 11;

    static private final int FOLDER_ALL = 12;

    static private final int FOLDER_MAIN = 13;

    static private final int FOLDER_STANDARD = 14;

    static private final int FOLDER_ATTACHMENT = 15;

    static private final int FOLDER_LINK = 16;

    static private final int FOLDER_IMAGE = 17;

    static private final int FOLDER_VCARD = 18;

    static private final int AUTHORITY_ALL = 19;

    static private final int AUTHORITY_MAIN = 20;

    static private final int NOTIFICATION = 21;

    static private final int MANAGEMENT = 22;

    static private final int LOG_SAVE = 23;

    static private final int LOG_ALL = 24;

    static private final int LOG_SPECIFIC = 25;

    static private final int EXEC_MAIL = 26;

    static private final int EXEC_GET_ALL = 27;

    static private final int EXEC_GET_SYNCING = 28;

    static private final int EXEC_SEND = 29;

    static private final int EXEC_GET_ALL_STATUS = 30;

    static private final int EXEC_GET_SYNCING_STATUS = 31;

    static private final int EXEC_GET_FOLDERS = 32;

    static private final int EXEC_READ_IMAGES = 33;

    static private final int EXEC_TAKE_OUT_IMAGES = 34;

    static private final int EXEC_CREATE_ACCOUNT = 35;

    static private final int EXEC_EVOLUTION = 36;

    static private final int EXEC_SPAM = 37;

    static private final int EXEC_GET_LOCAL = 38;

    static private final int EXEC_AUTO_SEND = 39;

    static private final int EXEC_GET_IMAP = 40;

    static private final int EXEC_GET_FOLLOWING = 41;

    static private final int EXEC_TOKEN = 42;

    static private final int EXEC_AUTO_GET_TEMP = 43;

    static private final int EXEC_SRC = 44;

    static private final int EXEC_SPAM_SRC = 45;

    static private final int EXEC_COMPRESSED = 46;

    static private final int EXEC_HEADER2 = 47;

    static private final int EXEC_FILE = 48;

    static private final int EXEC_DOWNLOAD = 49;

    static private final int EXEC_MESSAGE_ID = 50;

    static private final int EXEC_TEMP = 51;

    static private final int EXEC_HEADER = 52;

    static private final int EXEC_ATTACHMENT = 53;
    
    /**
     * Built in onCreate from the application context; every query, insert, delete and file helper
     * reads from or writes to it.
     */
    private CarrierMailStore store;

    /**
     * Constructor
     */
    public AppLinkProvider() {
        super();
    }

    /**
     * Returns false when setup fails, and the framework then treats the provider as unusable.
     */
    @Override
    public boolean onCreate() {

        // Uris are registered before the guard is built, so the matchers are filled even if
        // CallerGuard construction fails.
        try {
            this.registerUris();
            this.context = getContext().getApplicationContext();
        	this.callerGuard = new CallerGuard(this.context);
        } catch (GuardException e) {
            return (false);
        }
        try {
            // A GuardException here makes onCreate return false. Any other Throwable is swallowed
            // and leaves store null, which the return below also turns into false.
            this.store = new CarrierMailStore(getContext().getApplicationContext());
        } catch (GuardException e) {
            return (false);
        } catch (Throwable e) {
        }
        // Success depends only on the store having been created; a created callerGuard alone is
        // not enough.
        return (store != null);
    }

    /**
     * Fills the five matchers once at start-up. Each addURI pairs an authority and a path pattern
     * with a code. The matcher a pattern goes into decides which operation may use it, because
     * each public method consults only its own matcher.
     */
    private final void registerUris() {
        try {
            mainUriMatcher.addURI(R.toString("", 5), StringTable.replace(3, ""),
                    AppLinkProvider.MAIL_MAIN);
            mainUriMatcher.addURI(R.toString("", 167), StringTable.replace(48, ""),
                    AppLinkProvider.MAIL_ALL);
            mainUriMatcher.addURI(StringTable.replace(3, ""), StringTable.replace(47, ""),
                    AppLinkProvider.MAIL_MARKED);
            mainUriMatcher.addURI(R.toString("", 145), StringTable.replace(82, ""),
                    AppLinkProvider.MAIL_SPAM);
            mainUriMatcher.addURI(StringTable.replace(2331, ""), R.toString("", 3),
                    AppLinkProvider.MAIL_SOURCE);
            mainUriMatcher.addURI(StringTable.replace(3, ""), StringTable.replace(4, ""), AppLinkProvider.MAIL_LOG);
            mainUriMatcher.addURI(StringTable.replace(-54, ""), R.toString("", 231),
                    AppLinkProvider.MAIL_ATTACHMENT);
            mainUriMatcher.addURI(StringTable.replace(71, ""), StringTable.replace(179, ""), AppLinkProvider.MAIL_LINK);
            mainUriMatcher.addURI(R.toString("", 6), StringTable.replace(6, ""),
                    AppLinkProvider.MAIL_IMAGE);
            mainUriMatcher
                    .addURI(R.toString("", 183), StringTable.replace(-10, ""), AppLinkProvider.MAIL_VCARD);
            mainUriMatcher.addURI(R.toString("", 10), R.toString("", 3),
                    AppLinkProvider.IGNORE_MAIL_ALL);
            mainUriMatcher.addURI(StringTable.replace(16, ""), R.toString("", 6),
                    AppLinkProvider.IGNORE_MAIL_ACCOUNT);
            mainUriMatcher.addURI(R.toString("", 459), R.toString("", 3), AppLinkProvider.FOLDER_ALL);
            mainUriMatcher
                    .addURI(StringTable.replace(615, ""), StringTable.replace(5, ""), AppLinkProvider.FOLDER_MAIN);
            mainUriMatcher.addURI(R.toString("", 867), R.toString("", 3),
                    AppLinkProvider.FOLDER_STANDARD);
            mainUriMatcher.addURI(StringTable.replace(-5, ""), R.toString("", 4),
                    AppLinkProvider.FOLDER_ATTACHMENT);
            mainUriMatcher.addURI(StringTable.replace(102, ""), R.toString("", 184),
                    AppLinkProvider.FOLDER_LINK);
            mainUriMatcher.addURI(R.toString("", -113), R.toString("", 1225),
                    AppLinkProvider.FOLDER_IMAGE);
            mainUriMatcher
                    .addURI(StringTable.replace(825, ""), R.toString("", -11), AppLinkProvider.FOLDER_VCARD);
            mainUriMatcher.addURI(R.toString("", 31), StringTable.replace(-24, ""),
                    AppLinkProvider.AUTHORITY_ALL);
            mainUriMatcher.addURI(StringTable.replace(56, ""), StringTable.replace(5, ""),
                    AppLinkProvider.AUTHORITY_MAIN);
            mainUriMatcher.addURI(R.toString("", 795), StringTable.replace(-4, ""),
                    AppLinkProvider.NOTIFICATION);
            mainUriMatcher.addURI(R.toString("", 525), R.toString("", 665),
                    AppLinkProvider.MANAGEMENT);
            mainUriMatcher.addURI(StringTable.replace(6, ""), StringTable.replace(99, ""),
                    AppLinkProvider.LOG_SAVE);
            mainUriMatcher.addURI(R.toString("", 2499), R.toString("", 3),
                    AppLinkProvider.LOG_ALL);
            mainUriMatcher.addURI(StringTable.replace(185, ""), R.toString("", 533),
                    AppLinkProvider.LOG_SPECIFIC);
            mainUriMatcher.addURI(R.toString("", 2135), R.toString("", 2135),
                    AppLinkProvider.EXEC_MAIL);
            mainUriMatcher.addURI(StringTable.replace(6, ""), R.toString("", 180),
                    AppLinkProvider.EXEC_GET_ALL);
            mainUriMatcher.addURI(StringTable.replace(3, ""), R.toString("", 32),
                    AppLinkProvider.EXEC_GET_SYNCING);
            mainUriMatcher.addURI(StringTable.replace(88, ""), R.toString("", 209),
                    AppLinkProvider.EXEC_SEND);
            mainUriMatcher.addURI(R.toString("", 13), StringTable.replace(4, ""),
                    AppLinkProvider.EXEC_GET_ALL_STATUS);
            mainUriMatcher.addURI(StringTable.replace(40, ""), R.toString("", -88),
                    AppLinkProvider.EXEC_ATTACHMENT);
            mainUriMatcher.addURI(StringTable.replace(1443, ""), StringTable.replace(116, ""),
                    AppLinkProvider.EXEC_GET_SYNCING_STATUS);
            mainUriMatcher.addURI(StringTable.replace(6, ""), R.toString("", -31),
                    AppLinkProvider.EXEC_GET_FOLDERS);
            mainUriMatcher.addURI(StringTable.replace(1295, ""), StringTable.replace(3, ""),
                    AppLinkProvider.EXEC_READ_IMAGES);
            mainUriMatcher.addURI(R.toString("", 50), R.toString("", -6),
                    AppLinkProvider.EXEC_TAKE_OUT_IMAGES);
            mainUriMatcher.addURI(R.toString("", -89), R.toString("", 4),
                    AppLinkProvider.EXEC_CREATE_ACCOUNT);
            mainUriMatcher.addURI(StringTable.replace(2745, ""), R.toString("", 6),
                    AppLinkProvider.EXEC_EVOLUTION);
            mainUriMatcher.addURI(StringTable.replace(-9, ""), StringTable.replace(5, ""),
                    AppLinkProvider.EXEC_SPAM);
            mainUriMatcher.addURI(R.toString("", 83), R.toString("", 3),
                    AppLinkProvider.EXEC_GET_LOCAL);
            mainUriMatcher.addURI(StringTable.replace(3, ""), R.toString("", 4),
                    AppLinkProvider.EXEC_AUTO_SEND);
            mainUriMatcher.addURI(R.toString("", 4), StringTable.replace(42, ""),
                    AppLinkProvider.EXEC_GET_IMAP);
            mainUriMatcher.addURI(StringTable.replace(183, ""), StringTable.replace(13, ""),
                    AppLinkProvider.EXEC_GET_FOLLOWING);
            mainUriMatcher.addURI(R.toString("", 23), R.toString("", 107),
                    AppLinkProvider.EXEC_TOKEN);
            mainUriMatcher.addURI(StringTable.replace(4, ""), StringTable.replace(4, ""),
                    AppLinkProvider.EXEC_AUTO_GET_TEMP);
            mainUriMatcher.addURI(StringTable.replace(6, ""), R.toString("", 5),
                    AppLinkProvider.EXEC_SRC);
            mainUriMatcher.addURI(StringTable.replace(26, ""), StringTable.replace(-71, ""),
                    AppLinkProvider.EXEC_SPAM_SRC);
            mainUriMatcher.addURI(R.toString("", 10), R.toString("", 27),
                    AppLinkProvider.EXEC_COMPRESSED);
            mainUriMatcher.addURI(R.toString("", 96), R.toString("", 33),
                    AppLinkProvider.EXEC_HEADER2);
            // Only these two patterns can be deleted; EXEC_MAIL is also in mainUriMatcher, so the
            // same Uri can be both queried and deleted.
            itemUriMatcher.addURI(StringTable.replace(3, ""), R.toString("", 1953),
                    AppLinkProvider.EXEC_FILE);
            itemUriMatcher.addURI(R.toString("", 195), R.toString("", 97),
                    AppLinkProvider.EXEC_MAIL);
            // Codes such as EXEC_GET_ALL also appear in mainUriMatcher, so a caller can write a
            // value through insert and read it back through query.
            insertUriMatcher.addURI(StringTable.replace(455, ""), StringTable.replace(214, ""),
                    AppLinkProvider.EXEC_DOWNLOAD);
            insertUriMatcher.addURI(StringTable.replace(-77, ""), StringTable.replace(26, ""),
                    AppLinkProvider.EXEC_GET_ALL);
            insertUriMatcher.addURI(StringTable.replace(5, ""), StringTable.replace(215, ""),
                    AppLinkProvider.EXEC_GET_SYNCING);
            insertUriMatcher.addURI(R.toString("", 611), StringTable.replace(1701, ""),
                    AppLinkProvider.EXEC_GET_LOCAL);
            insertUriMatcher.addURI(StringTable.replace(172, ""), R.toString("", 179),
                    AppLinkProvider.EXEC_AUTO_SEND);
            insertUriMatcher.addURI(StringTable.replace(1175, ""), R.toString("", 3),
                    AppLinkProvider.EXEC_GET_IMAP);
            insertUriMatcher.addURI(StringTable.replace(3, ""), R.toString("", 1075),
                    AppLinkProvider.EXEC_GET_FOLLOWING);
            insertUriMatcher.addURI(R.toString("", -23), StringTable.replace(-5, ""),
                    AppLinkProvider.EXEC_MESSAGE_ID);
            insertUriMatcher.addURI(R.toString("", 74), StringTable.replace(62, ""),
                    AppLinkProvider.EXEC_TEMP);
            insertUriMatcher.addURI(R.toString("", 561), R.toString("", 6),
                    AppLinkProvider.EXEC_HEADER);
            // These three codes must also match in mainUriMatcher, because openFileHelper reads
            // the file path by querying the same Uri.
            fileUriMatcher.addURI(R.toString("", 69), StringTable.replace(-22, ""),
                    AppLinkProvider.EXEC_GET_ALL_STATUS);
            fileUriMatcher.addURI(R.toString("", 103), StringTable.replace(665, ""),
                    AppLinkProvider.EXEC_ATTACHMENT);
            fileUriMatcher.addURI(StringTable.replace(1221, ""), StringTable.replace(11, ""),
                    AppLinkProvider.EXEC_SPAM);
            // Only one pattern is served by id; its Uri must carry a numeric id in path segment 1.
            segmentUriMatcher.addURI(R.toString("", 52), R.toString("", 191),
                    AppLinkProvider.EXEC_GET_ALL_STATUS);
        } catch (GuardException e) {
        }
    }

    /**
     * Throws SQLiteAbortException while CarrierMailApp.isReady() returns false, so callers get an
     * SQLite-style failure instead of a half-ready store.
     */
    private final void ensureEnabled() throws SQLiteAbortException {

        try {
            if (CarrierMailApp.isReady() == false) {
                throw new SQLiteAbortException(R.toString("", 121));
            }
        } catch (GuardException e) {
        }
    }

    /**
     * Once the readiness and caller checks pass, returns one fixed MIME type string for every Uri,
     * without matching it; after a GuardException it returns null.
     */
    @Override
    public String getType(Uri uri) {

        String string = null;

        try {
            this.ensureEnabled();
            int pid = Binder.getCallingPid();
    		this.callerGuard.checkCaller(pid);
            string = R.toString("", 40);
        } catch (GuardException e) {
        }
        return(string);
    }

    /**
     * Returns the Uri chosen by insertByUri, or null when the store raises StoreException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri ret = null;

        // The readiness check, the null check and the caller check run outside the try, so their
        // exceptions reach the caller unchanged and are never turned into SQLiteAbortException.
        ensureEnabled();
        if ((uri == null) || (values == null)) {
            throw new IllegalArgumentException();
        }
        int pid = Binder.getCallingPid();
		this.callerGuard.checkCaller(pid);
        // insertByUri's IllegalArgumentException for an unknown Uri is rethrown. StoreException is
        // swallowed so ret stays null, and any other Throwable, such as a NullPointerException,
        // becomes SQLiteAbortException.
        try {
            ret = insertByUri(uri, values);
        } catch (IllegalArgumentException e) {
            throw(e);
        } catch (SecurityException e) {
            throw(e);
        } catch (SQLiteAbortException e) {
            throw(e);
        } catch (SQLiteDiskIOException e) {
            throw(e);
        } catch (SQLiteFullException e) {
            throw(e);
        } catch (CarrierMailStore.StoreException e) {
        } catch (Throwable e) {
            throw(new SQLiteAbortException());
        }
        return(ret);
    }

    /**
     * Returns the row count from deleteByUri. The where clause and selection arguments are not
     * used, because only the Uri selects what to delete.
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {

        int ret = 0;

        // A GuardException during the checks returns 0 rows, not an exception, so callers cannot
        // tell a rejected call from a delete that matched nothing.
        try {
            this.ensureEnabled();
            int pid = Binder.getCallingPid();
    		this.callerGuard.checkCaller(pid);
        } catch (GuardException e) {
            return (ret);
        }
        try {
            // A GuardException from the delete also leaves ret at 0. An unknown Uri ends as
            // IllegalArgumentException, and other failures as SQLiteAbortException.
            ret = deleteByUri(uri);
        } catch (GuardException e) {
        } catch (IllegalArgumentException e) {
            throw(e);
        } catch (SecurityException e) {
            throw(e);
        } catch (SQLiteAbortException e) {
            throw(e);
        } catch (SQLiteDiskIOException e) {
            throw(e);
        } catch (SQLiteFullException e) {
            throw(e);
        } catch (Throwable e) {
            throw(new SQLiteAbortException());
        }
        return (ret);
    }

    /**
     * Runs only the readiness and caller checks and then returns 0 rows for any input; the values
     * and selection are not used.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {

        int ret = 0;

        try {
            this.ensureEnabled();
            int pid = Binder.getCallingPid();
    		this.callerGuard.checkCaller(pid);
        } catch (GuardException e) {
        }
        return (ret);
    }

    /**
     * Mode strings are compared exactly, so the caller must pass one of the two accepted modes.
     * Each mode selects a different matcher and a different way of finding the file.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        ParcelFileDescriptor pfd;

        this.ensureEnabled();
        if ((uri == null) || (mode == null)) {
            throw new IllegalArgumentException();
        }

        int pid = Binder.getCallingPid();
		this.callerGuard.checkCaller(pid);
        // The first accepted mode goes through openMatchedFile and a path column, and the second
        // through openFileById and a record id. Any other mode is rejected with
        // IllegalArgumentException.
        try {
            if (mode.equals("")) {
                pfd = openMatchedFile(uri);
            } else if (mode.equals("")) {
                pfd = openFileById(uri);
            } else {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException e) {
            throw(e);
        } catch (SecurityException e) {
            throw(e);
        } catch (SQLiteAbortException e) {
            throw(e);
        } catch (SQLiteDiskIOException e) {
            throw(e);
        } catch (SQLiteFullException e) {
            throw(e);
        } catch (FileNotFoundException e) {
            throw(e);
        } catch (Throwable e) {
            throw(new SQLiteAbortException());
        }
        return (pfd);
    }

    /**
     * Only the Uri and sortOrder are used: columns, selection and selection arguments are ignored,
     * so the store method picked by the Uri decides the rows and columns.
     */
    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs,
            String sortOrder) {

        Cursor cursor = null;
        QueryOptions otions;

        try {
            ensureEnabled();
            int pid = Binder.getCallingPid();
    		this.callerGuard.checkCaller(pid);
            // the sort order argument carries the query options
            if (sortOrder != null) {
                // sortOrder is read as a two-token option string, not as SQL ordering. The options
                // reach the store only when sortOrder is non-null, and a query with a null
                // sortOrder does not pass any options.
                otions = new QueryOptions(sortOrder);
                store.setQueryOptions(otions);
            }
        } catch (GuardException e) {
            // A GuardException during the checks or option parsing returns a null cursor instead
            // of throwing.
            return (cursor);
        }
        try {
            // The lookup is a separate step so that a store GuardException returns null, while
            // other failures are narrowed as in insert.
            cursor = queryByUri(uri);
        } catch (GuardException e) {
        } catch (IllegalArgumentException e) {
            throw(e);
        } catch (SecurityException e) {
            throw(e);
        } catch (SQLiteAbortException e) {
            throw(e);
        } catch (SQLiteDiskIOException e) {
            throw(e);
        } catch (SQLiteFullException e) {
            throw(e);
        } catch (Throwable e) {
            throw(new SQLiteAbortException());
        }
        return (cursor);
    }

    /**
     * ContentUris.parseId reads the last path segment as a long, so ".../42" gives 42. A
     * non-numeric last segment, or any other failure, is swallowed and gives -1, which is then
     * passed on to the store as an id.
     */
    private final long parseIdFromUri(Uri uri) {

        long id = -1;

        try {
            id = ContentUris.parseId(uri);
        } catch (Throwable e) {
        }
        return (id);
    }

    /**
     * Reads the path segment at the given zero-based index. For a path with segments ["x","7","y"]
     * and index 1, it returns 7. A non-numeric segment becomes IllegalArgumentException, while a
     * missing segment fails through List.get, not through the NumberFormatException branch.
     */
    private final long parsePathId(Uri uri, int index) throws IllegalArgumentException {

        String seg;
        long id = 0;

        try {
            try {
                seg = uri.getPathSegments().get(index);
                id = Long.parseLong(seg);
            } catch (NumberFormatException e) {
                throw(new IllegalArgumentException());
            }
        } catch (GuardException e) {
        }
        return (id);
    }

    /**
     * Both cases take the id from the last path segment, so an unparsable id reaches the store as
     * -1. The result is whatever row count the store returns.
     */
    private final int deleteByUri(Uri uri) throws IllegalArgumentException {

        int ret = 0;
        long id;

        try {
            int match = itemUriMatcher.match(uri);
            switch (match) {
                case EXEC_MAIL:
                    id = parseIdFromUri(uri);
                    ret = store.deleteExecMail(id);
                    break;
                case EXEC_FILE:
                    id = parseIdFromUri(uri);
                    ret = store.deleteExecFile(id);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (GuardException e) {
        }
        return (ret);
    }

    /**
     * Passes 1, 2 and 3 through unchanged and maps every other value to -1. For example, 2 gives
     * 2, and 0 or 7 give -1. The result is handed to insertExecDownload as the download kind.
     */
    private final int toKind(int i) {

        int kind;

        switch (i) {
            case 1:
                kind = 1;
                break;
            case 2:
                kind = 2;
                break;
            case 3:
                kind = 3;
                break;
            default:
                kind = -1;
                break;
        }
        return (kind);
    }

    /**
     * Serves files whose path is stored in a row rather than looked up by id.
     */
    private final ParcelFileDescriptor openMatchedFile(Uri uri) throws FileNotFoundException {

        ParcelFileDescriptor pfd = null;

        try {
            int match = fileUriMatcher.match(uri);
            switch (match) {
                case AppLinkProvider.EXEC_GET_ALL_STATUS:
                case AppLinkProvider.EXEC_SPAM:
                case AppLinkProvider.EXEC_ATTACHMENT:
                    // ContentProvider.openFileHelper queries this same provider for the Uri with a
                    // "_data" column and a null sort order, then opens the path found there. It
                    // throws FileNotFoundException unless exactly one row with that column comes
                    // back. Because query ignores its column list, the store cursor for the Uri
                    // must itself contain that column.
                    pfd = openFileHelper(uri, "");
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (GuardException e) {
        }
        return (pfd);
    }

    /**
     * Here the id comes from path segment 1, not from the last segment, so the Uri shape must
     * match the one registered in segmentUriMatcher.
     */
    private final ParcelFileDescriptor openFileById(Uri uri) throws FileNotFoundException {

        long id;
        ParcelFileDescriptor pfd = null;

        try {
            int match = segmentUriMatcher.match(uri);
            switch (match) {
                case EXEC_GET_ALL_STATUS:
                    id = parsePathId(uri, 1);
                    pfd = store.openExecGetAllStatusFile(id);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (GuardException e) {
        }
        return (pfd);
    }

    /**
     * Each case returns as soon as it succeeds. Any case that breaks out of the switch, including
     * a failed download insert and an unknown Uri, reaches the IllegalArgumentException after it.
     * Most cases write to an existing record named by path segment 1 rather than creating a row.
     */
    private final Uri insertByUri(Uri uri, ContentValues values) throws CarrierMailStore.StoreException {

        String s;
        Uri ret = null;
        Long vL;
        Integer vI;
        boolean tf;
        long id;
        Uri localUri;
        Integer vInteger;
        long rowId;

        try {
            int match = insertUriMatcher.match(uri);
            switch (match) {
                // The value is read as a string and turned into a numeric code by
                // CarrierMailStore.toCode before the update. A missing value aborts with
                // SQLiteAbortException before the store is touched.
                case EXEC_GET_ALL:
                    id = parsePathId(uri, 1);
                    s = values.getAsString(R.toString("", -16));
                    if (s == null) {
                        throw new SQLiteAbortException();
                    }
                    vI = CarrierMailStore.toCode(s);
                    store.updateExecGetAll(id, vI.intValue());
                    // The returned Uri is a fixed prefix followed by the record id, so id 7 yields
                    // the prefix followed by "7". It does not echo the Uri the caller passed in.
                    localUri = Uri.parse(StringTable.replace(156, "").concat(String.valueOf(id)));
                    return(localUri);
                case EXEC_GET_SYNCING:
                    id = parsePathId(uri, 1);
                    vL = values.getAsLong(R.toString("", 52));
                    if (vL == null) {
                        throw new SQLiteAbortException();
                    }
                    store.updateExecGetSyncing(id, vL);
                    localUri = Uri.parse(R.toString("", 1173).concat(String.valueOf(id)));
                    return (localUri);
                case EXEC_GET_LOCAL:
                    id = parsePathId(uri, 1);
                    vInteger = values.getAsInteger(R.toString("", 5));
                    if (vInteger == null) {
                        throw new SQLiteAbortException();
                    }
                    // The integer flag is turned into a boolean by CallerGuard.toBoolean. The same
                    // pattern, reading one integer value, requiring it and then converting it,
                    // repeats in the next three cases with different keys and store methods.
                    tf = CallerGuard.toBoolean(vInteger);
                    store.updateExecGetLocal(id, tf);
                    localUri = Uri.parse(R.toString("", -26).concat(String.valueOf(id)));
                    return (localUri);
                case EXEC_AUTO_SEND:
                    id = parsePathId(uri, 1);
                    vInteger = values.getAsInteger(R.toString("", 441));
                    if (vInteger == null) {
                        throw new SQLiteAbortException();
                    }
                    tf = CallerGuard.toBoolean(vInteger);
                    store.updateExecAutoSend(id, tf);
                    localUri = Uri.parse(R.toString("", 2451).concat(String.valueOf(id)));
                    return (localUri);
                case EXEC_GET_IMAP:
                    id = parsePathId(uri, 1);
                    vInteger = values.getAsInteger(R.toString("", 3));
                    if (vInteger == null) {
                        throw new SQLiteAbortException();
                    }
                    tf = CallerGuard.toBoolean(vInteger);
                    store.updateExecGetImap(id, tf);
                    localUri = Uri.parse(R.toString("", 24).concat(String.valueOf(id)));
                    return (localUri);
                case AppLinkProvider.EXEC_GET_FOLLOWING:
                    id = parsePathId(uri, 1);
                    vInteger = values.getAsInteger(StringTable.replace(5, ""));
                    if (vInteger == null) {
                        throw new SQLiteAbortException();
                    }
                    tf = CallerGuard.toBoolean(vInteger);
                    store.updateExecGetFollowing(id, tf);
                    localUri = Uri.parse(R.toString("", 3).concat(String.valueOf(id)));
                    return (localUri);
                // This is the only case that inserts a new row. Both values must be present; if
                // either is missing, rowId stays -1.
                case EXEC_DOWNLOAD:
                    vInteger = values.getAsInteger(R.toString("", 5));
                    s = values.getAsString(R.toString("", 106));
                    rowId = -1;
                    // The integer goes through toKind, so values other than 1, 2 or 3 are stored
                    // as kind -1 rather than rejected.
                    if ((vInteger != null) && (s != null)) {
                        int kind = toKind(vInteger);
                        rowId = store.insertExecDownload(kind, s);
                    }
                    // Only a positive row id counts as success. 0, -1 or a missing value falls
                    // through to the IllegalArgumentException after the switch.
                    if (rowId > 0) {
                        localUri = Uri.parse(StringTable.replace(805, "").concat(String.valueOf(rowId)));
                        return (localUri);
                    }
                    else {
                        break;
                    }
                // The record is tied to the caller's name, resolved from the calling pid, rather
                // than to any values the caller passed. The store's result Uri is returned as is.
                case EXEC_MESSAGE_ID:
                    s = callerGuard.getCallerName(Binder.getCallingPid());
                    ret = store.insertExecMessageId(s);
                    return (ret);
                // These two cases need only the id in path segment 1 and ignore the values, then
                // return the caller's own Uri.
                case EXEC_TEMP:
                    id = parsePathId(uri, 1);
                    store.updateExecTemp(id);
                    return (uri);
                case EXEC_HEADER:
                    id = parsePathId(uri, 1);
                    store.updateExecHeader(id);
                    return (uri);
                default:
                    break;
            }
            // Reached by the default case and by a download whose insert produced no positive row
            // id.
            throw new IllegalArgumentException();
        } catch (GuardException e) {
            ret = null;
        }
        return (ret);
    }

    /**
     * The path shape decides where ids come from. Some cases read the last segment, some read
     * segment 1, and LOG_SPECIFIC and EXEC_SPAM read both. Fixed lists pass no id or pass 0.
     */
    private final Cursor queryByUri(Uri uri) throws IllegalArgumentException {

        Cursor cursor = null;
        long id;

        try {
            int match = mainUriMatcher.match(uri);
            switch (match) {
                case MAIL_MAIN:
                    cursor = store.queryMailMain();
                    break;
                case MAIL_ALL:
                    cursor = store.queryMailAll();
                    break;
                case MAIL_MARKED:
                    cursor = store.queryMailMarked();
                    break;
                case MAIL_SPAM:
                    cursor = store.queryMailSpam();
                    break;
                // The source query is the same store call as the log query, with 0 in place of an
                // id read from the Uri.
                case MAIL_SOURCE:
                    cursor = store.queryMails(0);
                    break;
                case MAIL_LOG:
                    id = parseIdFromUri(uri);
                    cursor = store.queryMails(id);
                    break;
                case MAIL_ATTACHMENT:
                    cursor = store.queryMailAttachments();
                    break;
                case MAIL_LINK:
                    cursor = store.queryMailLinks();
                    break;
                case MAIL_IMAGE:
                    cursor = store.queryMailImages();
                    break;
                case MAIL_VCARD:
                    cursor = store.queryMailVcards();
                    break;
                case IGNORE_MAIL_ALL:
                    cursor = store.queryIgnoredMails();
                    break;
                case IGNORE_MAIL_ACCOUNT:
                    cursor = store.queryIgnoredMailAccounts();
                    break;
                // FOLDER_ALL and FOLDER_MAIN share queryFolders. The first passes 0 and the second
                // passes the last path segment, or -1 if it is not a number.
                case FOLDER_ALL:
                    cursor = store.queryFolders(0);
                    break;
                case FOLDER_MAIN:
                    id = parseIdFromUri(uri);
                    cursor = store.queryFolders(id);
                    break;
                case FOLDER_STANDARD:
                    cursor = store.queryStandardFolders();
                    break;
                case FOLDER_ATTACHMENT:
                    cursor = store.queryFolderAttachments();
                    break;
                case FOLDER_LINK:
                    cursor = store.queryFolderLinks();
                    break;
                case FOLDER_IMAGE:
                    cursor = store.queryFolderImages();
                    break;
                case FOLDER_VCARD:
                    cursor = store.queryFolderVcards();
                    break;
                // Same pattern for authorities: 0 for the list, and the last segment's id for one
                // entry.
                case AUTHORITY_ALL:
                    cursor = store.queryAuthorities(0);
                    break;
                case AUTHORITY_MAIN:
                    id = parseIdFromUri(uri);
                    cursor = store.queryAuthorities(id);
                    break;
                case NOTIFICATION:
                    cursor = store.queryNotifications();
                    break;
                case MANAGEMENT:
                    cursor = store.queryManagement();
                    break;
                // The log cases take their first id from path segment 1; an unparsable segment
                // there ends as IllegalArgumentException rather than -1.
                case LOG_SAVE:
                    id = parsePathId(uri, 1);
                    cursor = store.queryLogSave(id);
                    break;
                case LOG_ALL:
                    id = parsePathId(uri, 1);
                    cursor = store.queryLogs(id, 0);
                    break;
                // Uses two ids from different places. For segments ["x","3","9"], id is 3 from
                // segment 1 and mailId is 9 from the last segment.
                case LOG_SPECIFIC:
                    id = parsePathId(uri, 1);
                    long mailId = parseIdFromUri(uri);
                    cursor = store.queryLogs(id, mailId);
                    break;
                case EXEC_MAIL:
                    id = (int) parseIdFromUri(uri);
                    cursor = store.queryExecMail(id);
                    break;
                case EXEC_GET_ALL:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecGetAll(id);
                    break;
                case EXEC_GET_SYNCING:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecGetSyncing(id);
                    break;
                case EXEC_SEND:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecSend(id);
                    break;
                case EXEC_GET_ALL_STATUS:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecGetAllStatus(id);
                    break;
                case EXEC_GET_SYNCING_STATUS:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecGetSyncingStatus(id);
                    break;
                case EXEC_GET_FOLDERS:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecGetFolders(id);
                    break;
                case EXEC_READ_IMAGES:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecReadImages(id);
                    break;
                case EXEC_TAKE_OUT_IMAGES:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecTakeOutImages(id);
                    break;
                case EXEC_CREATE_ACCOUNT:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecCreateAccount(id);
                    break;
                case EXEC_EVOLUTION:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecEvolution(id);
                    break;
                // Like LOG_SPECIFIC, passes segment 1 as the first id and the last segment as the
                // second. A non-numeric last segment arrives as -1.
                case EXEC_SPAM:
                    id = parsePathId(uri, 1);
                    mailId = parseIdFromUri(uri);
                    cursor = store.queryExecSpam(id, mailId);
                    break;
                case EXEC_GET_LOCAL:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecGetLocal(id);
                    break;
                case EXEC_AUTO_SEND:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecAutoSend(id);
                    break;
                case EXEC_GET_IMAP:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecGetImap(id);
                    break;
                case EXEC_GET_FOLLOWING:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecGetFollowing(id);
                    break;
                case EXEC_TOKEN:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecToken(id);
                    break;
                case EXEC_AUTO_GET_TEMP:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecAutoGetTemp(id);
                    break;
                case EXEC_SRC:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecSrc(id);
                    break;
                case EXEC_SPAM_SRC:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecSpamSrc(id);
                    break;
                case EXEC_COMPRESSED:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecCompressed(id);
                    break;
                case EXEC_HEADER2:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecHeader2(id);
                    break;
                case EXEC_ATTACHMENT:
                    id = parsePathId(uri, 1);
                    cursor = store.queryExecAttachment(id);
                    break;
                // An unregistered Uri, which matches as NO_MATCH, is rejected here, and query
                // passes the IllegalArgumentException on to the caller.
                default:
                    throw new IllegalArgumentException();
            }
        } catch (GuardException e) {
        }
        return (cursor);
    }
}
