/*
 * Keeps a local SQLite table of emoji files in step with an emoji package reached through a
 * content provider, and wraps that provider and the package's bound service for the rest of the
 * app. refreshDatabase and endRefresh drive the small state machine in SyncState: a refresh polls
 * the provider until its row count settles, wipes the table and refills it by parsing each listed
 * file with DecoFileReader, while endRefresh wipes it again. queryValuesByKeys, importEmojiFile
 * and deleteEmojiFile touch the table only in READY and only while holding the SyncState monitor.
 * Most other helpers query the provider directly once isPackageInstalled succeeds, and
 * bindEmojiService blocks on lock until the service callback arrives.
 */
package jp.co.ixvano.carriermail.activity.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.DecoFileReader;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailException42;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;
import jp.co.omronsoft.android.decoemojimanager_docomo.interfacedata.DecoEmojiContract;
import jp.co.omronsoft.android.decoemojimanager_docomo.interfacedata.IDecoEmojiManager;

/**
 * 絵文字パッケージに関する操作を提供する
 * 
 */
public class EmojiPkgUtil {

    /**
     * Lowest package versionCode that isPackageInstalled accepts; a package reporting versionCode
     * 3 is treated the same as one that is not installed.
     */
    private static final int MIN_VERSION_CODE = 4;

    /**
     * Caps queryValuesByKeys at the first 20 key pairs and getRecentEmojis at 20 items; with 25
     * pairs, positions 20 to 24 are never looked up and never appear in the result map.
     */
    private static final int PAGE_SIZE = 20;

    private static final int BATCH_SIZE = 20;

    /**
     * getDecoInfoList stops once it has collected this many entries, so at most 72 DecoInfo
     * objects come back however many rows the provider has.
     */
    private static final int MAX_ITEMS = 72;

    private static final String EMPTY = "";

    private static final boolean DEBUG_ENABLED = false;

    /**
     * Shared by every method here for logging caught exceptions; the cast runs during class
     * initialisation, so it must hold for the logger that LogFactory returns for this name.
     */
    private static final DcmPrettyLog logger = (DcmPrettyLog)LogFactory.getLogger(StringDecoder
            .lastIndexOf(89, EMPTY));

    /**
     * Single helper for the local table; every method here that opens a database through it also
     * closes that database before returning.
     */
    private static EmojiDbHelper dbHelper;

    /**
     * Monitor that bindEmojiService waits on and onServiceConnected notifies; it also guards the
     * check-and-create of serviceConnection so only one binding is started.
     */
    private static Object lock;

    /**
     * Current binding to the package's service; null before the first bind, and set back to null
     * only by the disconnect callback.
     */
    private static ServiceConnection serviceConnection;

    /**
     * Remote interface handed over by the bound service; recordHistoryChange does nothing and
     * returns false while it is null.
     */
    private static IDecoEmojiManager emojiManager;

    /**
     * Holds the sync status and is also the monitor that refreshDatabase, endRefresh and the table
     * accessors synchronize on and wait on.
     */
    private static SyncState syncState;

    static {
        // lock and syncState must exist before any synchronized block can use them; dbHelper is
        // built here too, so AppContext must already have a usable context when this class first
        // loads.
        lock = new Object();
        syncState = new SyncState();
        dbHelper = new EmojiDbHelper(AppContext.getContext());
    }

    /**
     * データベース同期処理の状態を保持する
     * 
     */
    private static class SyncState {

        /**
         * No table content is kept; endRefresh returns at once and refreshDatabase may claim a new
         * load.
         */
        public static final int STATE_IDLE = 0;

        /**
         * refreshDatabase is clearing and refilling the table; other refresh or endRefresh callers
         * wait until it finishes.
         */
        public static final int STATE_LOADING = 1;

        /**
         * endRefresh is wiping the table; refresh or endRefresh callers arriving meanwhile wait
         * for it.
         */
        public static final int STATE_CLEARING = 2;

        /**
         * Table has been filled; this is the only state in which queryValuesByKeys,
         * importEmojiFile and deleteEmojiFile act on it.
         */
        public static final int STATE_READY = 3;

        /**
         * Has no synchronization of its own; every setState call in this class is made while
         * holding the SyncState monitor.
         */
        private int state = STATE_IDLE;

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return this.state;
        }

        public boolean isState(int state) {
            return (this.state == state);
        }
    }

    /**
     * Used by the anonymous ServiceConnection to reset the static field from inside the callback;
     * the argument is returned unchanged.
     */
    public static ServiceConnection setServiceConnection(ServiceConnection sc) {
        serviceConnection = sc;
        return sc;
    }

    /**
     * Called with the bound interface from onServiceConnected and with null from
     * onServiceDisconnected.
     */
    public static IDecoEmojiManager setEmojiManager(IDecoEmojiManager em) {
        emojiManager = em;
        return em;
    }

    /**
     * Lets the anonymous ServiceConnection reach the same monitor that bindEmojiService waits on,
     * so it can notify those waiters.
     */
    public static Object getLock() {
        return lock;
    }

    /**
     * データベースと絵文字パッケージの同期をとる
     */
    public static void refreshDatabase() {
        // Nothing happens when the package is missing, too old or unreadable, and the state is
        // left exactly as it was.
        if (isPackageInstalled()) {
            // Only IDLE or READY lets this caller claim the work by moving to LOADING; claiming
            // inside the monitor keeps two threads from both starting a load.
            synchronized (syncState) {
                switch (syncState.getState()) {
                    case SyncState.STATE_IDLE:
                        syncState.setState(SyncState.STATE_LOADING);
                        break;
                    case SyncState.STATE_READY:
                        syncState.setState(SyncState.STATE_LOADING);
                        break;
                    // LOADING or CLEARING means another thread owns the table; this caller waits
                    // for that thread's notifyAll and returns without loading, e.g. a second
                    // refresh during a load returns once the first reaches READY, while one
                    // arriving during endRefresh returns once the state is IDLE.
                    default:
                        if (syncState.getState() == SyncState.STATE_LOADING
                                || syncState.getState() == SyncState.STATE_CLEARING) {
                            try {
                                syncState.wait();
                            } catch (InterruptedException e) {
                                logger.error(e.toString());
                            }
                        }
                        return;
                }
            }

            // The work runs outside the monitor, so table accessors are not blocked, but they see
            // LOADING and skip the table until READY. waitUntilStable's result is ignored, so the
            // reload proceeds even if the count never settles.
            waitUntilStable();
            // The table is wiped first because syncEmojiFiles only inserts; without this, rows
            // from the previous load would stay alongside the new ones.
            clearEmojiTable();
            syncEmojiFiles();

            // Publishing READY with notifyAll wakes callers parked in the default branch above or
            // in endRefresh's LOADING case.
            synchronized (syncState) {
                syncState.setState(SyncState.STATE_READY);
                syncState.notifyAll();
            }
        }
    }

    /**
     * Empties the local table and returns the state to IDLE; while a load or clear is running it
     * only waits for that run to finish and returns, leaving the table as that run left it.
     */
    public static void endRefresh() {
        synchronized (syncState) {
            switch (syncState.getState()) {
                // Nothing has been loaded, so there is nothing to clear.
                case SyncState.STATE_IDLE:
                    return;
                case SyncState.STATE_LOADING:
                case SyncState.STATE_CLEARING:
                    try {
                        syncState.wait();
                    } catch (InterruptedException e) {
                        logger.error(e.toString());
                    }
                    return;
                // Claiming CLEARING under the monitor keeps table accessors and other refresh
                // calls off the table while it is wiped outside the lock.
                case SyncState.STATE_READY:
                    syncState.setState(SyncState.STATE_CLEARING);
                    break;
                default:
                    return;
            }
        }

        clearEmojiTable();

        // Returning to IDLE lets the next refreshDatabase start a fresh load, and notifyAll
        // releases any caller that arrived during the clear.
        synchronized (syncState) {
            syncState.setState(SyncState.STATE_IDLE);
            syncState.notifyAll();
        }
    }

    /**
     * 2つのキーのリストの組ごとに、対応する値をデータベースから取得する
     * @param originalNames 1つ目のキーのリスト
     * @param replacedNames 2つ目のキーのリスト
     * @return　リスト上の位置と取得した値の組
     */
    public static TreeMap<Integer, String> queryValuesByKeys(ArrayList<String> originalNames,
            ArrayList<String> replacedNames) {

        // Keys are paired by list position; the map keys are those positions and hold only pairs
        // that matched a row, e.g. if only pairs 0 and 2 match, the map has keys 0 and 2 in
        // ascending order.
        TreeMap<Integer, String> results = new TreeMap<Integer, String>();
        if (originalNames != null && replacedNames != null) {

            int orgSize = originalNames.size();
            int replSize = replacedNames.size();
            // Empty lists or lists of different lengths give an empty map without touching the
            // database.
            if (orgSize > 0 && replSize > 0 && orgSize == replSize) {
                // The whole lookup holds the SyncState monitor, so the state cannot change
                // mid-loop; outside READY nothing is looked up and the map stays empty.
                synchronized (syncState) {
                    if (syncState.isState(SyncState.STATE_READY)) {
                        // Only the first PAGE_SIZE pairs are tried; the size bounds repeat the
                        // equality check above, so either one limits the loop.
                        for (int i = 0; (i < PAGE_SIZE) && (i < orgSize) && (i < replSize); i++) {
                            // Projection, selection and table name come from StringResolver and
                            // StringDecoder; the selection arguments are given in the order
                            // original name, then replaced name.
                            final String[] projection = {
                                    StringResolver.valueOf(EMPTY, 15),
                                    StringDecoder.lastIndexOf(89, EMPTY),
                                    StringResolver.valueOf(EMPTY, 139)
                            };
                            final String selection = StringDecoder.lastIndexOf(-30, EMPTY);
                            final String[] selectionArgs = {
                                    originalNames.get(i), replacedNames.get(i)
                            };

                            SQLiteDatabase db = null;
                            Cursor c = null;
                            try {
                                // A database is opened and closed once per pair, so a 20-pair call
                                // opens it 20 times inside the monitor.
                                db = dbHelper.getWritableDatabase();
                                c = db.query(StringDecoder.lastIndexOf(525, EMPTY),
                                        projection,
                                        selection, selectionArgs, null, null, null, EMPTY);
                                // Only the first matching row is read; any further rows for the
                                // same pair are ignored.
                                if (c != null) {
                                    if (c.moveToFirst()) {
                                        final int index = c.getColumnIndex(StringResolver.valueOf(
                                                EMPTY, 611));
                                        results.put(Integer.valueOf(i),
                                                c.getString(index));
                                    }
                                }
                            } catch (SQLiteException e) {
                                logger.error(e.toString());
                            } finally {
                                if (c != null) {
                                    c.close();
                                }
                                if (db != null) {
                                    db.close();
                                }
                            }
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * 絵文字ファイルを読み込み、ファイルのURIを元に絵文字を追加する
     * @param uri 絵文字ファイルのUri
     */
    public static void importEmojiFile(String uri) {
        // The string is used directly as a file system path for FileInputStream, not parsed as a
        // Uri; null or empty input does nothing.
        if (!TextUtils.isEmpty(uri)) {
            synchronized (syncState) {
                // Outside READY the call is dropped, not queued, so a file imported during a load
                // or clear is only present if the provider lists it for the next load.
                if (syncState.isState(SyncState.STATE_READY)) {
                    SQLiteDatabase db = null;
                    InputStream is = null;

                    try {
                        is = new BufferedInputStream(new FileInputStream(uri), 16384);
                        DecoFileReader.DecoFileContents contents = DecoFileReader.parseGif(is, true);
                        // Files whose parse yields a null key or value add no row, and the
                        // database is not even opened for them; the stream is still closed below.
                        if (contents.key != null && contents.value != null) {
                            db = dbHelper.getWritableDatabase();
                            final ContentValues newData = new ContentValues();

                            // The row holds the path plus the parsed key and value, each under a
                            // column name taken from StringResolver or StringDecoder.
                            newData.put(StringResolver.valueOf(EMPTY, 92), uri);
                            newData.put(StringResolver.valueOf(EMPTY, 5), contents.key);
                            newData.put(StringDecoder.lastIndexOf(1125, EMPTY), contents.value);

                            // A single insert in its own transaction; endTransaction in finally
                            // rolls it back if insert throws before setTransactionSuccessful runs.
                            db.beginTransaction();
                            try {
                                db.insert(StringDecoder.lastIndexOf(-87, EMPTY), null, newData);
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    } catch (FileNotFoundException e) {
                        logger.warn(e.toString());
                    } catch (SQLiteException e) {
                        logger.error(e.toString());
                    } finally {
                        // Stream and database are closed whether parsing worked or not; a failing
                        // stream close is logged and does not prevent the database close.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                logger.warn(StringDecoder.lastIndexOf(2009, EMPTY), e);
                            }
                        }
                        if (db != null) {
                            db.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * 絵文字ファイルのUriを元に、対応する絵文字を削除する
     * @param uri 絵文字ファイルのUri
     */
    public static void deleteEmojiFile(String uri) {
        // Removes rows matched by the where clause with the path bound as its argument; a path
        // with no rows deletes nothing and still commits.
        if (!TextUtils.isEmpty(uri)) {
            synchronized (syncState) {
                // Same READY gate as importEmojiFile, so deletes that arrive during a load or
                // clear are dropped.
                if (syncState.isState(SyncState.STATE_READY)) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    if (db != null) {
                        db.beginTransaction();

                        try {
                            final String whereClause = StringResolver.valueOf(EMPTY, 1323);
                            // The path is passed as a bound selection argument rather than placed
                            // into the clause text.
                            db.delete(StringResolver.valueOf(EMPTY, 3), whereClause,
                                    new String[] {
                                        uri
                                    });
                            db.setTransactionSuccessful();
                        } catch (SQLiteException e) {
                            logger.error(e.toString());
                        } finally {
                            // endTransaction commits only if setTransactionSuccessful ran; the
                            // database is closed whether or not the delete threw.
                            db.endTransaction();
                            db.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Blocks its caller in lock.wait() until onServiceConnected calls notifyAll; since Android
     * delivers that callback on the main thread, the caller must not be the main thread.
     */
    public static void bindEmojiService() {
        // No binding is tried when the package is absent, older than MIN_VERSION_CODE or disabled.
        if (isPackageInstalled() && isAppEnabled()) {
            synchronized (lock) {
                // The first caller creates the connection and binds; doing the check and the
                // creation under lock means only one binding is started.
                if (serviceConnection == null && emojiManager == null) {
                    serviceConnection = new ServiceConnection() {

                        @Override
                        public void onServiceConnected(ComponentName className, IBinder service) {
                            // asInterface turns the raw binder into the AIDL proxy that
                            // recordHistoryChange later calls.
                            setEmojiManager(IDecoEmojiManager.Stub.asInterface(service));
                            // notifyAll releases every thread parked in bindEmojiService, the
                            // first binder and any later waiters alike.
                            synchronized (getLock()) {
                                getLock().notifyAll();
                            }
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName className) {
                            // Clearing both fields lets the next bindEmojiService create a new
                            // connection and bind again instead of waiting forever.
                            setServiceConnection(null);
                            setEmojiManager(null);
                        }
                    };

                    // The action is the interface's class name and setPackage pins the intent to
                    // the package named by the same StringResolver call used in
                    // isPackageInstalled.
                    final Intent intent = new Intent(IDecoEmojiManager.class.getName());
                    intent.setPackage(StringResolver.valueOf(EMPTY, 3));
                    AppContext.getContext().bindService(intent, serviceConnection,
                            Context.BIND_AUTO_CREATE);

                    try {
                        // wait releases lock while sleeping, which lets onServiceConnected take it
                        // to notify; an interruption is logged and the method returns with
                        // emojiManager possibly still null.
                        lock.wait();
                    } catch (InterruptedException e) {
                        logger.error(e.toString());
                    }
                } else if (serviceConnection != null && emojiManager == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        logger.error(e.toString());
                    }
                }
            }
        }
    }

    /**
     * Unbinds without clearing serviceConnection or emojiManager; those fields are reset only by
     * onServiceDisconnected.
     */
    public static void unbindEmojiService() {
        if (isPackageInstalled() && isAppEnabled()) {
            if (serviceConnection != null) {
                AppContext.getContext().unbindService(serviceConnection);
            }
        }
    }

    /**
     * 絵文字パッケージがインストールされ、 <code>MIN_VERSION_CODE</code>
     * 以上のバージョンであることを確認
     * @return　インストールされMIN_VERSION_CODE以上のバージョンの場合はtrue
     */
    public static boolean isPackageInstalled() {
        // Starts true and is cleared by any failure: no PackageManager, package not found,
        // versionCode under MIN_VERSION_CODE or any other exception; e.g. versionCode 4 passes and
        // 3 fails. Each call does a fresh PackageManager lookup.
        boolean result = true;
        try {
            final PackageManager pm = AppContext.getContext().getPackageManager();
            if (pm != null) {
                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // the first catch turns into false.
                final PackageInfo packageInfo = pm.getPackageInfo(
                        StringResolver.valueOf(EMPTY, 3), PackageManager.GET_SERVICES);
                if (packageInfo.versionCode < MIN_VERSION_CODE) {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        } catch (Exception e) {
            // Other exceptions are logged at fatal level but still only make the result false.
            logger.fatal(e.toString());
            result = false;
        }
        return result;
    }

    /**
     * 絵文字関連アプリケーションが有効化されていることを確認
     * @return　有効化されている場合はtrue
     */
    public static boolean isAppEnabled() {
        // Only the two DISABLED settings give false; DEFAULT, ENABLED and any other value count as
        // enabled.
        boolean result = true;
        try {
            final PackageManager pm = AppContext.getContext().getPackageManager();
            if (pm != null) {
                // getApplicationEnabledSetting throws IllegalArgumentException for an unknown
                // package, which the catch below turns into false.
                final int setting = pm.getApplicationEnabledSetting(StringResolver.valueOf(EMPTY,
                        195));
                if (setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                        || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            logger.fatal(e.toString());
            result = false;
        }
        return result;
    }

    /**
     * とりあえず250ms待って絵文字の数が変化しなくなるか120回繰り返す
     * @return　絵文字の数が変化しなければtrue
     */
    public static boolean waitUntilStable() {
        // Polls getEmojiCount every 250 ms up to 120 times, about 30 s, and returns true when two
        // readings in a row match and are non-zero; e.g. counts 0, 5, 8, 8 return true after the
        // third sleep.
        boolean result = false;
        if (isPackageInstalled()) {
            int prev = getEmojiCount();
            for (int i = 0; i < 120; i++) {
                try {
                    Thread.sleep(250);
                    int curr = getEmojiCount();
                    // A steady count of zero keeps it polling, so an empty provider costs the full
                    // 30 s and gives false.
                    if (prev == curr && curr != 0) {
                        result = true;
                        break;
                    }
                    prev = curr;
                } catch (Exception e) {
                    // An interrupted sleep is logged and the loop carries on, so interruption does
                    // not shorten the wait.
                    logger.error(e.toString());
                }
            }
        }
        return result;
    }

    /**
     * Reads the state without the SyncState monitor, so the answer may already be out of date when
     * the caller acts on it.
     */
    public static boolean isReady() {
        boolean result = false;
        try {
            result = syncState.isState(SyncState.STATE_READY);
        } catch (MailException42 e) {
        }
        return result;
    }

    /**
     * Counts the rows the provider returns for a one-column query with no selection; gives 0 when
     * the package check fails, the cursor is null or SQLiteException is thrown.
     */
    public static int getEmojiCount() {
        int count = 0;
        if (isPackageInstalled()) {
            Cursor c = null;
            try {
                c = AppContext.getContext().getContentResolver()
                        .query(DecoEmojiContract.CONTENT_DECOINFOLIST_URI,
                                new String[] {
                                    StringDecoder.lastIndexOf(945, EMPTY)
                                },
                                null, null, null);
                if (c != null) {
                    count = c.getCount();
                }
            } catch (SQLiteException e) {
                logger.error(e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return count;
    }

    /**
     * カテゴリに該当する絵文字の数を取得する
     * @param category 絵文字の分類
     * @return　絵文字数
     */
    public static int countEmojiByCategory(int category) {
        // The category is appended to a selection prefix as its decimal text; only the row count
        // of the result is used, so the five projected columns and the sort order do not change
        // the answer.
        int count = 0;
        if (isPackageInstalled()) {
            Cursor c = null;
            try {
                c = AppContext.getContext()
                        .getContentResolver()
                        .query(DecoEmojiContract.CONTENT_DECOINFOLIST_URI,
                                new String[] {
                                        StringDecoder.lastIndexOf(22, EMPTY),
                                        StringDecoder.lastIndexOf(-83, EMPTY),
                                        StringDecoder.lastIndexOf(3, EMPTY),
                                        StringDecoder.lastIndexOf(-89, EMPTY),
                                        StringDecoder.lastIndexOf(118, EMPTY)
                                },
                                StringDecoder.lastIndexOf(153, EMPTY) + category,
                                null,
                                StringDecoder.lastIndexOf(38, EMPTY));
                if (c != null) {
                    count = c.getCount();
                }
            } catch (SQLiteException e) {
                logger.error(e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return count;
    }

    /**
     * 端末言語設定(ロケール)を元に名称列を選択し、絵文字のIDと名称のリストを取得する
     * @return　デコインフォリスト
     */
    public static ArrayList<DecoInfo> getDecoInfoList() {
        // Builds one DecoInfo per run of equal ids in the provider's sorted cursor, taking the
        // name column that matches the device locale, and stops at MAX_ITEMS entries.
        ArrayList<DecoInfo> result = new ArrayList<DecoInfo>();
        if (isPackageInstalled()) {
            Cursor c = null;

            try {
                c = AppContext
                        .getContext()
                        .getContentResolver()
                        .query(DecoEmojiContract.CONTENT_DECOINFOLIST_URI,
                                new String[] {
                                        StringDecoder.lastIndexOf(-69, EMPTY),
                                        StringResolver.valueOf(EMPTY, 1311),
                                        StringDecoder.lastIndexOf(5, EMPTY),
                                        StringResolver.valueOf(EMPTY, 4)
                                },
                                null, null, StringResolver.valueOf(EMPTY, -51));

                if (c != null) {
                    // Column indexes are looked up once; if any of the three is missing the list
                    // comes back empty.
                    final int idIndex =
                            c.getColumnIndex(StringResolver.valueOf(EMPTY, 113));
                    final int japanNameIndex =
                            c.getColumnIndex(StringResolver.valueOf(EMPTY, -97));
                    final int defaultNameIndex =
                            c.getColumnIndex(StringDecoder.lastIndexOf(131, EMPTY));

                    if (idIndex >= 0 && japanNameIndex >= 0 && defaultNameIndex >= 0) {
                        // previous starts at -1 so the first row always starts an entry unless its
                        // id is -1; duplicates are skipped only when adjacent, e.g. ids 1, 1, 2, 1
                        // give three entries 1, 2, 1.
                        int previous = -1;
                        final Locale locale = Locale.getDefault();
                        // Only a locale equal to Locale.JAPAN picks the Japanese name; ja without
                        // a country, or any other locale, gets the default name column.
                        final boolean isJpnUser = locale.equals(Locale.JAPAN);
                        if (c.moveToFirst()) {
                            do {
                                final int id = c.getInt(idIndex);
                                if (id != previous) {
                                    previous = id;
                                    final DecoInfo decoInfo = new DecoInfo();
                                    decoInfo.decoId = id;
                                    if (isJpnUser) {
                                        decoInfo.decoName =
                                                c.getString(japanNameIndex);
                                    } else {
                                        decoInfo.decoName =
                                                c.getString(defaultNameIndex);
                                    }
                                    result.add(decoInfo);
                                    // Checked after each add, so the list never grows beyond 72
                                    // and the rest of the cursor is left unread.
                                    if (result.size() == MAX_ITEMS) {
                                        break;
                                    }
                                }
                            } while (c.moveToNext());
                        }
                    }
                }
            } catch (SQLiteException e) {
                logger.error(e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }
    
    /**
     * Returns an open provider cursor or null, and the caller owns and must close it; the four
     * getCursorType methods differ only in the type value passed to queryEmojiCursor.
     */
    public static Cursor getCursorType1(int category) {
        Cursor c = null;
        try {
            c = queryEmojiCursor(category, 1);
        } catch (MailException42 e) {
        }
        return c;
    }

    /**
     * Returns rows first through last of the type 1 query as EmojiItems; bad bounds or a missing
     * package give an empty list.
     */
    public static ArrayList<EmojiItem> getPageType1(int category, int first, int last) {
        ArrayList<EmojiItem> result = null;
        try {
            result = queryPage(category, 1, first, last);
        } catch (MailException42 e) {
        }
        return result;
    }

    /**
     * Type 2 cursor under the same rules as getCursorType1: the caller closes it, and null means
     * the package check failed or the query threw.
     */
    public static Cursor getCursorType2(int category) {
        Cursor c = null;
        try {
            c = queryEmojiCursor(category, 2);
        } catch (MailException42 e) {
        }
        return c;
    }

    /**
     * Type 2 page; queryPage does the bounds check and the cursor is closed before the list is
     * returned.
     */
    public static ArrayList<EmojiItem> getPageType2(int category, int first, int last) {
        ArrayList<EmojiItem> result = null;
        try {
            result = queryPage(category, 2, first, last);
        } catch (MailException42 e) {
        }
        return result;
    }

    /**
     * Type 3 cursor; it is not closed here, so the caller must close it.
     */
    public static Cursor getCursorType3(int category) {
        Cursor c = null;
        try {
            c =  queryEmojiCursor(category, 3);
        } catch (MailException42 e) {
        }
        return c;
    }

    /**
     * Type 3 page, with the same inclusive first and last bounds as the other page methods.
     */
    public static ArrayList<EmojiItem> getPageType3(int category, int first, int last) {
        ArrayList<EmojiItem> result = null;
        try {
            result = queryPage(category, 3, first, last);
        } catch (MailException42 e) {
        }
        return result;
    }

    /**
     * Type 4 cursor, returned unclosed to the caller.
     */
    public static Cursor getCursorType4(int category) {
        Cursor c = null;
        try {
            c = queryEmojiCursor(category, 4);
        } catch (MailException42 e) {
        }
        return c;
    }

    /**
     * Type 4 page; an empty list means no rows in range, bad bounds or no package.
     */
    public static ArrayList<EmojiItem> getPageType4(int category, int first, int last) {
        ArrayList<EmojiItem> result = null;
        try {
            result = queryPage(category, 4, first, last);
        } catch (MailException42 e) {
        }
        return result;
    }

    /**
     * 絵文字の情報を取得してカーソルにして取得する
     * @param category 絵文字の分類
     * @param type 絵文字の種類
     * @return　取得したレコード
     */
    private static Cursor queryEmojiCursor(int category, int type) {
        // Filters the provider by category and type, bound in that order as string selection
        // arguments, and hands back the cursor unclosed; SQLiteException or a failed package check
        // gives null.
        Cursor c = null;
        if (isPackageInstalled()) {
            try {
                final Uri uri = DecoEmojiContract.CONTENT_DECOINFOLIST_URI;
                final String[] projection = {
                        StringResolver.valueOf(EMPTY, 80),
                        StringDecoder.lastIndexOf(4, EMPTY),
                        StringDecoder.lastIndexOf(58, EMPTY),
                        StringResolver.valueOf(EMPTY, 1265),
                        StringResolver.valueOf(EMPTY, 205),
                        StringDecoder.lastIndexOf(27, EMPTY),
                        StringDecoder.lastIndexOf(1271, EMPTY),
                        StringResolver.valueOf(EMPTY, -1)
                };
                final String selection = StringResolver.valueOf(EMPTY, 75);
                final String[] selectionArgs = {
                        String.valueOf(category), String.valueOf(type)
                };
                final String sortOrder = StringDecoder.lastIndexOf(6, EMPTY);
                c = AppContext.getContext().getContentResolver()
                        .query(uri, projection, selection, selectionArgs, sortOrder);
            } catch (SQLiteException e) {
                logger.error(e.toString());
            }
        }
        return c;
    }
    
    /**
     * Reads a named text column at the cursor's current row, so the cursor must already sit on a
     * row; a missing column gives an empty string.
     */
    public static String readStringColumn(Cursor c) {
        String result = null;
        try {
            result = EMPTY;
            final int index = c.getColumnIndex(StringDecoder.lastIndexOf(3245, EMPTY));
            if (index >= 0) {
                result = c.getString(index);
            }
        } catch (MailException42 e) {
            result = null;
        }
        return result;
    }

    /**
     * Reads an int column at the current row; a missing column gives 0, which cannot be told apart
     * from a stored 0.
     */
    public static int readIntColumn(Cursor c) {
        int result = 0;
        try {
            final int index = c.getColumnIndex(StringDecoder.lastIndexOf(4, EMPTY));
            if (index >= 0) {
                result = c.getInt(index);
            }
        } catch (MailException42 e) {
        }
        return result;
    }

    /**
     * Same pattern for a count column: the cursor must be positioned and a missing column reads as
     * 0.
     */
    public static int readCountColumn(Cursor c) {
        int result = 0;
        try {
            final int index = c.getColumnIndex(StringResolver.valueOf(EMPTY, 51));
            if (index >= 0) {
                result = c.getInt(index);
            }
        } catch (MailException42 e) {
        }
        return result;
    }

    /**
     * Same pattern for an index column; a missing column reads as 0.
     */
    public static int readIndexColumn(Cursor c) {
        int result = 0;
        try {
            final int index = c.getColumnIndex(StringResolver.valueOf(EMPTY, 323));
            if (index >= 0) {
                result = c.getInt(index);
            }
        } catch (MailException42 e) {
        }
        return result;
    }

    /**
     * Any non-zero stored integer reads as true, and a missing column reads as false.
     */
    public static boolean readBooleanColumn(Cursor c) {
        boolean result = false;
        try {
            final int index = c.getColumnIndex(StringResolver.valueOf(EMPTY, 1517));
            if (index >= 0) {
                result = c.getInt(index) != 0;
            }
        } catch (MailException42 e) {
        }
        return result;
    }

    /**
     * 絵文字の情報を、取得開始位置と取得終了位置を指定した上で取得し、EmojiItemのリストにして返す。<br>
     * @param category 絵文字の分類
     * @param type 絵文字の種類
     * @param first 取得開始位置
     * @param last 取得終了位置
     * @return　絵文字リスト
     */
    private static ArrayList<EmojiItem> queryPage(
            int category, int type, int first, int last) {

        // Returns rows first through last inclusive of the category and type query, e.g. first 20
        // and last 39 give up to 20 items, fewer if the cursor ends sooner.
        ArrayList<EmojiItem> result = new ArrayList<EmojiItem>();
        if (isPackageInstalled()) {
            // Negative or reversed bounds return an empty list without querying the provider.
            if (first >= 0 && last >= 0 && first <= last) {
                Cursor c = null;
                try {
                    c = AppContext
                            .getContext()
                            .getContentResolver()
                            .query(DecoEmojiContract.CONTENT_DECOINFOLIST_URI,
                                    new String[] {
                                            StringResolver.valueOf(EMPTY, 1295),
                                            StringDecoder.lastIndexOf(54, EMPTY),
                                            StringResolver.valueOf(EMPTY, 4),
                                            StringResolver.valueOf(EMPTY, -30),
                                            StringDecoder.lastIndexOf(4, EMPTY),
                                            StringResolver.valueOf(EMPTY, 295)
                                    },
                                    StringDecoder.lastIndexOf(4, EMPTY),
                                    new String[] {
                                            String.valueOf(category), String.valueOf(type)
                                    },
                                    StringDecoder.lastIndexOf(55, EMPTY));

                    if (c != null) {
                        final int codeIndex = c.getColumnIndex(StringDecoder.lastIndexOf(37,
                                EMPTY));
                        final int enabledIndex = c.getColumnIndex(StringDecoder.lastIndexOf(112,
                                EMPTY));

                        // Both column lookups must succeed or nothing is read and the list stays
                        // empty.
                        if (codeIndex >= 0 && enabledIndex >= 0) {
                            // moveToPosition fails when first is at or past the row count, so a
                            // page past the end comes back empty.
                            if (c.moveToPosition(first)) {
                                for (int i = 0; first + i <= last; i++) {
                                    final EmojiItem item = new EmojiItem();
                                    item.emojiCode = c.getString(codeIndex);
                                    // Category and position are left at 0 here, unlike
                                    // getRecentEmojis, which fills them from the cursor.
                                    item.category = 0;
                                    item.position = 0;
                                    item.enabled = c.getInt(enabledIndex) != 0;
                                    result.add(item);
                                    // Stopping on a failed moveToNext keeps the loop from reading
                                    // past the last row when last is beyond it.
                                    if (!c.moveToNext()) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (SQLiteException e) {
                    logger.error(e.toString());
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Forwards the text to the bound service and returns true only when it answers 1; without an
     * earlier bindEmojiService, emojiManager is null and the result is false.
     */
    public static boolean recordHistoryChange(String text) {
        boolean result = false;
        if (isPackageInstalled() && emojiManager != null) {
            try {
                if (emojiManager.aidl_changeHistory(text) == 1) {
                    result = true;
                }
            } catch (RemoteException e) {
                logger.error(e.toString());
            }
        }
        return result;
    }
    
    /**
     * Returns an unclosed provider cursor for a fixed selection with no arguments, which the
     * caller must close; null when the package check fails or SQLiteException is thrown.
     */
    public static Cursor queryDecoInfoCursor() {
        Cursor c = null;
        if (isPackageInstalled()) {
            try {
                final Uri uri = DecoEmojiContract.CONTENT_DECOINFOLIST_URI;
                final String[] projection = {
                        StringResolver.valueOf(EMPTY, 10),
                        StringResolver.valueOf(EMPTY, 59),
                        StringResolver.valueOf(EMPTY, 48),
                        StringResolver.valueOf(EMPTY, -48),
                        StringDecoder.lastIndexOf(3, EMPTY),
                        StringDecoder.lastIndexOf(1581, EMPTY)
                };
                final String selection = StringDecoder.lastIndexOf(5, EMPTY);
                final String sortOrder = StringResolver.valueOf(EMPTY, 6);
                c = AppContext.getContext().getContentResolver()
                        .query(uri, projection, selection, null, sortOrder);
            } catch (SQLiteException e) {
                logger.error(e.toString());
            }
        }
        return c;
    }
    
    /**
     * Reads at most PAGE_SIZE rows of a fixed provider query into EmojiItems, filling code,
     * category, position and enabled from the cursor.
     */
    public static ArrayList<EmojiItem> getRecentEmojis() {
        ArrayList<EmojiItem> result = new ArrayList<EmojiItem>();
        if (isPackageInstalled()) {
            Cursor c = null;
            try {
                c = AppContext
                        .getContext()
                        .getContentResolver()
                        .query(DecoEmojiContract.CONTENT_DECOINFOLIST_URI,
                                new String[] {
                                        StringResolver.valueOf(EMPTY, 4),
                                        StringResolver.valueOf(EMPTY, -9),
                                        StringResolver.valueOf(EMPTY, 6),
                                        StringDecoder.lastIndexOf(4, EMPTY),
                                        StringDecoder.lastIndexOf(777, EMPTY),
                                        StringResolver.valueOf(EMPTY, 89)
                                },
                                StringDecoder.lastIndexOf(36, EMPTY),
                                null,
                                StringResolver.valueOf(EMPTY, 31));

                if (c != null) {
                    final int codeIndex = c.getColumnIndex(StringDecoder.lastIndexOf(70, EMPTY));
                    final int categoryIndex = c.getColumnIndex(StringResolver.valueOf(EMPTY, -5));
                    final int positionIndex = c.getColumnIndex(StringDecoder.lastIndexOf(146, EMPTY));
                    final int enabledIndex = c.getColumnIndex(StringResolver.valueOf(EMPTY, 2703));

                    // All four columns must be present or the list stays empty.
                    if (codeIndex >= 0 && categoryIndex >= 0 && positionIndex >= 0 && enabledIndex >= 0) {
                        if (c.moveToFirst()) {
                            do {
                                final EmojiItem item = new EmojiItem();
                                item.emojiCode = c.getString(codeIndex);
                                item.category = c.getInt(categoryIndex);
                                item.position = c.getInt(positionIndex);
                                item.enabled = (c.getInt(enabledIndex) != 0);
                                // The size check runs before moveToNext, so once 20 items are
                                // collected the cursor is not advanced again.
                                result.add(item);
                            } while (result.size() != PAGE_SIZE && c.moveToNext());
                        }
                    }
                }
            } catch (SQLiteException e) {
                logger.error(e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * コンテンツプロバイダから取得した絵文字ファイルをすべて読み込み、その内容をデータベースに登録する
     */
    private static void syncEmojiFiles() {
        // Reads each file path the provider lists, parses that file with DecoFileReader and
        // inserts path, key and value through one compiled statement inside a single transaction.
        if (isPackageInstalled()) {
            Cursor c = null;
            try {
                c = AppContext
                        .getContext()
                        .getContentResolver()
                        .query(DecoEmojiContract.CONTENT_DECOINFOLIST_URI,
                                new String[] {
                                        StringResolver.valueOf(EMPTY, -20),
                                        StringDecoder.lastIndexOf(6, EMPTY)
                                },
                                StringDecoder.lastIndexOf(405, EMPTY),
                                null,
                                StringDecoder.lastIndexOf(703, EMPTY));

                if (c != null) {
                    // Returns without opening the database when the path column is missing or the
                    // cursor has no rows.
                    final int index = c.getColumnIndex(StringDecoder.lastIndexOf(9, EMPTY));
                    if (index >= 0) {
                        if (c.moveToFirst()) {
                            final SQLiteDatabase db = dbHelper.getWritableDatabase();
                            if (db != null) {
                                // One transaction covers all inserts, so they commit together; any
                                // exception escaping the loop skips setTransactionSuccessful and
                                // rolls back every insert of this run.
                                db.beginTransaction();

                                SQLiteStatement sqlStatement = null;
                                try {
                                    // The compiled statement's three placeholders are bound by
                                    // position below: 1 path, 2 key, 3 value.
                                    sqlStatement = db.compileStatement(StringDecoder.lastIndexOf(4,
                                            EMPTY));
                                    do {
                                        InputStream fis = null;
                                        final String fileName = c.getString(index);
                                        try {
                                            fis = new BufferedInputStream(new FileInputStream(
                                                    fileName), 16384);
                                            DecoFileReader.DecoFileContents contents = DecoFileReader.parseGif(
                                                    fis, true);
                                            if (contents.key != null
                                                    && contents.value != null) {
                                                // clearBindings drops the previous row's values
                                                // before the new ones are bound.
                                                sqlStatement.clearBindings();
                                                sqlStatement.bindString(
                                                        1, fileName);
                                                sqlStatement.bindString(
                                                        2, contents.key);
                                                sqlStatement.bindString(
                                                        3, contents.value);
                                                sqlStatement.executeInsert();
                                            }
                                        } catch (FileNotFoundException e) {
                                            // A path the file system no longer has is skipped with
                                            // a warning and the loop moves on to the next row.
                                            logger.warn(e.toString());
                                        } finally {
                                            if (fis != null) {
                                                try {
                                                    fis.close();
                                                } catch (IOException e) {
                                                    logger.warn(StringResolver.valueOf(EMPTY,
                                                            50), e);
                                                }
                                            }
                                        }
                                    } while (c.moveToNext());
                                    // Reached only after every row was visited without an escaping
                                    // exception.
                                    db.setTransactionSuccessful();
                                } finally {
                                    // endTransaction runs before the statement and database are
                                    // closed; the provider cursor is closed separately in the
                                    // outer finally.
                                    db.endTransaction();
                                    if (sqlStatement != null) {
                                        sqlStatement.close();
                                    }
                                    db.close();
                                }
                            }
                        }
                    }
                }
            } catch (SQLiteException e) {
                logger.error(e.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Deletes every row (null where clause) in one transaction and closes the database; it checks
     * no state, so callers must already hold the LOADING or CLEARING claim.
     */
    private static void clearEmojiTable() {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db != null) {
            db.beginTransaction();
            try {
                db.delete(StringResolver.valueOf(EMPTY, 79), null, null);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * 絵文字パッケージのデータベースアクセスのためのデータベースヘルパー
     */
    private static class EmojiDbHelper extends SQLiteOpenHelper {

        public static final String URI_COLUMN = EMPTY;

        /**
         * 絵文字ファイルのUriのカラム名
         */
        public static final String TEXT_COLUMN = "uri";

        public static final String TYPE_COLUMN = EMPTY;

        public static final String ORDER_COLUMN = EMPTY;

        public static final String INDEX_COLUMN = EMPTY;

        public static final String FLAG_COLUMN = EMPTY;

        private static final String DATABASE_NAME = EMPTY;

        /**
         * Version passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on an
         * existing database.
         */
        private static final int DATABASE_VERSION = 1;

        /**
         * コンストラクタ。
         * @param context コンテキスト
         */
        public EmojiDbHelper(Context context) {
            // No CursorFactory is given, so queries return the default cursor type.
            super(context, StringDecoder.lastIndexOf(23, EMPTY), null, DATABASE_VERSION);
        }

        /*
         * (非 Javadoc)
         *
         * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.
         * SQLiteDatabase)
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Two statements run in order when the database file is first created.
            db.execSQL(StringDecoder.lastIndexOf(1683, EMPTY));
            db.execSQL(StringDecoder.lastIndexOf(19, EMPTY));
        }

        /*
         * (非 Javadoc)
         *
         * @see
         * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase
         * , int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int from, int to) {
            // Upgrade runs one statement and then reruns onCreate's two statements on the same
            // database.
            db.execSQL(StringDecoder.lastIndexOf(74, EMPTY));
            onCreate(db);
        }
    };

    /**
     * 絵文字アイテムのデータ構造
     */
    public static class EmojiItem {

        /**
         * Filled from the cursor only by getRecentEmojis; queryPage leaves it 0.
         */
        public int category;

        /**
         * Filled from the cursor only by getRecentEmojis; queryPage leaves it 0.
         */
        public int position;

        /**
         * Text read from the provider's code column.
         */
        public String emojiCode;

        /**
         * True when the stored flag is non-zero.
         */
        public boolean enabled;
    }

    /**
     * デコ情報のIDと名称のデータ構造
     */
    public static class DecoInfo {

        /**
         * Provider id; a run of equal ids yields one entry.
         */
        public int decoId;

        /**
         * Japanese or default name, chosen by the device locale in getDecoInfoList.
         */
        public String decoName;
    }

    /**
     * パッケージ操作のためのブロードキャストレシーバ
     */
    public static class EmojiPkgBroadcastReceiver extends BroadcastReceiver {

        /**
         * Handles broadcasts whose action matches a StringResolver value and dispatches on an
         * integer extra: 0 imports a file, 2 deletes one, any other value is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // If AppContext.getContext throws IllegalStateException the broadcast is dropped
            // before anything here touches the database.
            try {
                AppContext.getContext();
            } catch (IllegalStateException e) {
                return;
            }

            if (intent.getAction().equals(
                    StringResolver.valueOf(EMPTY, 109))) {
                final Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Bundle.getInt returns 0 for a missing key, so an intent without this extra
                    // takes the import branch.
                    switch (extras.getInt(StringDecoder.lastIndexOf(297, EMPTY))) {
                        case 0:
                            // Import and delete run on the receiver's thread and may wait for the
                            // SyncState monitor while another call holds it.
                            importEmojiFile(extras.getString(StringDecoder.lastIndexOf(166,
                                    EMPTY)));
                            break;
                        case 2:
                            deleteEmojiFile(extras.getString(StringDecoder.lastIndexOf(7, EMPTY)));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
