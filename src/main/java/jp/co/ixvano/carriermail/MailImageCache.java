/*
 * Keeps an in-memory list and a SQLite table of image files found in a configured folder, guarded
 * by a lock object holding one of four states. refresh moves to LOADING and empties both stores.
 * It then records the configured path, lists the matching files, reads their dimensions without
 * decoding pixels, parses each file and inserts the valid ones in one transaction, and finally
 * publishes READY. clear empties both stores under SAVING and returns to IDLE. The read methods
 * return data only in READY and otherwise give empty or false defaults. Threads that arrive during
 * LOADING or SAVING wait on the lock until notifyAll wakes them.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.regex.Pattern;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 画像キャッシュ
 * 端末の所定ディレクトリ内のイメージをスキャンし、データベースに保存する。
 * SQLiteを使用している。
 *
 */
public class MailImageCache {

    // ////////////////////////////////////////////
    // データベース

    private static class CacheDatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "";

        private static final int DATABASE_VERSION = 1;

        public static final String TABLE_NAME = "";
        
        public static final String URI_COLUMN = "uri";
        public static final String COLUMN_PATH = "";
        public static final String COLUMN_MIME = "";
        public static final String COLUMN_TITLE = "";
        public static final String COLUMN_SIZE = "";

        public CacheDatabaseHelper(Context context) {
            super(context, StringResolver.valueOf("", 238), null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // SQLiteOpenHelper calls onCreate only when no database file exists yet, and both
                // statements run at that point.
                db.execSQL(StringResolver.valueOf("", 5));
                db.execSQL(StringResolver.valueOf("", 55));
            } catch (MailContentException e) {
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Called when the stored schema version is below DATABASE_VERSION; one statement
                // runs, then onCreate rebuilds the schema.
                db.execSQL(StringDecoder.lastIndexOf(46, ""));
                onCreate(db);
            } catch (MailContentException e) {
            }
        }
    }

    // ////////////////////////////////////////////
    // public

    public static class CachedImage {
        /**
         * Absolute path, set by scanDirectory.
         */
        public String path;
        /**
         * Filled by readImageSizes; -1 when the file could not be read as an image.
         */
        public int width;
        public int height;
        /**
         * Set in saveToDatabase to true only when the parse status equals 1.
         */
        public boolean valid;
    }

    // ////////////////////////////////////////////
    // ロジック

    private static final String EMPTY_STRING = "";
    
    /**
     * Counted by each ImageFileFilter instance, so the limit applies to one scan.
     */
    private static final int MAX_FILE_COUNT = 1000; // 1000個まで
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; a file of exactly this size is still accepted because the
     * check uses <=.
     */
    private static final int MAX_FILE_SIZE = 2 * 1024 * 1024; // 2MBまで
    /**
     * lookupValues reads at most this many pairs, so a 25-element input only yields keys 0 to 19.
     */
    private static final int MAX_BATCH_SIZE = 20; // 一度に20個まで

    private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(-58, ""));

    private static ArrayList<CachedImage> cachedImages = new ArrayList<CachedImage>();

    /**
     * Recorded by refresh and compared by isCacheStale to detect a folder change.
     */
    private static String currentPath = EMPTY_STRING;

    /**
     * Serves both as the monitor for wait and notifyAll and as the holder of the current state.
     */
    private static CacheState stateLock = new CacheState();

    public static DcmPrettyLog getLog() {
        return log;
    }

    /**
     * キャッシュをリフレッシュする。 キャッシュの内容を再読み込みする。 このメソッドは同期し、キャッシュの再読み込みが完了するまで戻らない。
     * 
     */
    public static void refresh() {
        boolean doWorks = false;
        // The state check and the move to LOADING happen under the monitor, so only one thread
        // begins loading.
        synchronized (stateLock) {
            switch (stateLock.getState()) {
            case CacheState.IDLE:
            case CacheState.READY:
                stateLock.setState(CacheState.LOADING);
                doWorks = true;
                break;
            case CacheState.LOADING:
            case CacheState.SAVING:
                // わかりやすくするために分けておく
                doWorks = false;
                try {
                    // The caller blocks until the running load or clear calls notifyAll, then
                    // returns without loading again.
                    stateLock.wait();
                } catch (InterruptedException ie) {
                    log.error(ie.toString());
                }
                break;
            default:
                break;
            }	
        }

        if (doWorks) {
            // Starts as IDLE so that if any step throws, finally publishes IDLE instead of READY.
            int state = CacheState.IDLE;
            try {
                // クリア
                currentPath = EMPTY_STRING;
                cachedImages.clear();
                // The table is emptied before the new scan so it never mixes rows from the old
                // folder with the new one.
                clearDatabase();

                // 設定を読み込む
                currentPath = readSettingsPath();
                // Order matters: the scan fills the paths, sizes are read from those paths, and
                // saving parses the same paths and sets valid.
                scanDirectory(cachedImages);
                readImageSizes(cachedImages);
                saveToDatabase(cachedImages);
                state = CacheState.READY;
            } finally {
                synchronized (stateLock) {
                    stateLock.setState(state);
                    // Wakes every thread waiting in refresh or clear.
                    stateLock.notifyAll();
                }
            }
        }
    }

    /**
     * キャッシュをクリアする。
     * 
     * このメソッドは同期し、キャッシュのクリアが完了するまで戻らない。
     */
    public static void clear() {
        boolean doWorks = false;
        synchronized (stateLock) {
            switch (stateLock.getState()) {
            case CacheState.IDLE:
                // Nothing is cached in IDLE, so nothing is cleared.
                break;
            case CacheState.LOADING:
            case CacheState.SAVING:
                try {
                    // Waits for the running work to finish and then returns without clearing.
                    stateLock.wait();
                } catch (InterruptedException ie) {
                    log.error(ie.toString());
                }
                break;
            case CacheState.READY:
                stateLock.setState(CacheState.SAVING);
                doWorks = true;
                break;
            default:
                break;
            }
        }

        if (doWorks) {
            try {
                // クリア
                currentPath = EMPTY_STRING;
                cachedImages.clear();
                clearDatabase();
            } finally {
                synchronized (stateLock) {
                    // Always returns to IDLE, even after an exception, so readers get no data
                    // until the next refresh.
                    stateLock.setState(CacheState.IDLE);
                    stateLock.notifyAll();
                }
            }
        }

    }

    /*
     * 設定変更チェック
     */
    public static boolean isCacheStale() {
        boolean result = false;
        synchronized (stateLock) {
            // Outside READY the answer is always false.
            if (stateLock.isState(CacheState.READY)) {
                // 画像の保存パスを比較する。
                String path = AccountStore2.getInstance().getImageFolderPath();
                if (TextUtils.isEmpty(path)) {
                    // No folder is configured now but one was recorded, so the cache counts as
                    // stale.
                    if (!TextUtils.isEmpty(currentPath)) {
                        result = true;
                    }
                } else {
                    File temp = new File(path);
                    // Compared ignoring case; for example, /sdcard/Pics against a recorded
                    // /SDCARD/pics is not stale.
                    if (!temp.getAbsolutePath().equalsIgnoreCase(currentPath)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /*
     * キャッシュ済み件数を参照します。
     */
    public static int getCachedCount() {
        int count = 0;
        synchronized (stateLock) {
            if (stateLock.isState(CacheState.READY)) {
                count = cachedImages.size();
            }
        }
        return count;
    }

    /*
     * キャッシュ内容の展開
     */
    public static ArrayList<CachedImage> getCachedImages() {
        ArrayList<CachedImage> temp = new ArrayList<CachedImage>();
        synchronized (stateLock) {
            if (stateLock.isState(CacheState.READY)) {
                // In READY this is the same list instance that refresh and clear later empty and
                // refill; otherwise it is a new empty list.
                temp = cachedImages;
            }
        }
        return temp;
    }

    /**
     * 一括参照処理です。 各インデックスの組み合わせに一致するレコードの値を、インデックスをキーにして返します(最大20件)。
     * uris.size()がmimeTypes.size()と異なる場合は無視されます。
     */
    public static TreeMap<Integer, String> lookupValues(ArrayList<String> uris, ArrayList<String> mimeTypes) {
    	TreeMap<Integer, String> values = new TreeMap<Integer, String>();
    	if ((uris != null) && (mimeTypes != null)) {
    	    int urisSize = uris.size();
    	    int mimeTypesSize = mimeTypes.size();
    	    // Null, empty or unequal-length lists give an empty map.
    	    if ((urisSize > 0) && (mimeTypesSize > 0) && (urisSize == mimeTypesSize)) {
    	    	synchronized (stateLock) {
    	    		if (stateLock.isState(CacheState.READY)) {
	    				// Each map key is the position in the input lists.
	    				for (int loop = 0; (loop < MAX_BATCH_SIZE) && (loop < urisSize) && (loop < mimeTypesSize); ++loop) {
        	    			SQLiteDatabase db = null;
		    				Cursor c = null;
		    				String[] columns = new String[] {
		    					StringResolver.valueOf("", -49),
	    		                StringDecoder.lastIndexOf(1705, ""),
	    		                StringDecoder.lastIndexOf(100, "")
	    		            };
		    				
            	            String selection = StringDecoder.lastIndexOf(10, "");
	                	    // Each uri is paired with the mime type at the same index as the
	                	    // selection arguments.
	                	    String[] selectionArgs = { uris.get(loop), mimeTypes.get(loop) };
	                	    
	                	    try {
	                	        // The database is opened and closed once for each pair inside the
	                	        // loop.
	                	        db = dbHelper.getWritableDatabase();
	                	        c = db.query(StringDecoder.lastIndexOf(297, ""), columns, selection, selectionArgs, 
	                	        		null, null, null, EMPTY_STRING);
	                	        
		                	    // Only the first matching row is used; a pair with no row gets no
		                	    // key, so the map can have gaps such as {0, 2}.
		                	    if ((c != null) && c.moveToFirst()) {
		                	        final int index = c.getColumnIndex(StringResolver.valueOf("", 129));
		                	        String path = c.getString(index);
		                	        values.put(loop, path);
		                	    }
	                	    } catch (SQLiteException sqlex) {
	                	    	// A query error is logged and the loop moves on to the next index.
	                	    	log.error(sqlex.toString());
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
    	
    	return values;
    }
    
    /*
     * 画像デフォルトパスの更新をチェックします。
     */
    public static boolean isSettingsPathChanged() {
        boolean result = false;

        String path1 = AccountStore2.getInstance().getImageFolderPath();
        // True only when both paths are non-empty and their absolute forms differ ignoring case;
        // an empty setting gives false.
        if (!TextUtils.isEmpty(path1)) {
            String path2 = CarrierMailApplication.getInstance().getDataRootPath();
            if (!TextUtils.isEmpty(path2)) {
                File temp1 = new File(path1);
                File temp2 = new File(path2);
                if (!temp1.getAbsolutePath().equalsIgnoreCase(temp2.getAbsolutePath())) {
                    result = true;
                }
            }
        }
        return result;
    }

    /*
     * 画像キャッシュが使える状態かチェックする。
     * 
     * @return 使えるならtrue
     */
    public static boolean isReady() {
        boolean result = false;
        try {
            // Reads the state without taking the lock on stateLock.
            result = stateLock.isState(CacheState.READY);
        } catch (MailContentException ex) {
        }
        return result;
    }

    // ////////////////////////////////////////////
    // private

    private static class CacheState {
        public static final int IDLE = 0;
        public static final int LOADING = 1;
        public static final int SAVING = 2;
        public static final int READY = 3;

        private int state;

        public CacheState() {
            state = IDLE;
        }

        public void setState(int state) {
            try {
                this.state = state;
            } catch (MailContentException ex) {
            }
        }

        public int getState() {
            return state;
        }

        public boolean isState(int state) {
            return (this.state == state);
        }
    }

    private static String readSettingsPath() {
        // A null setting becomes an empty string; null is returned only if an exception is caught.
        String path = null;
        try {
            String temp = AccountStore2.getInstance().getImageFolderPath();
            if (temp == null) {
                path = new String(EMPTY_STRING);
            } else {
                path = new String(temp);
            }
        } catch (MailContentException ex) {
        }
        return path;
    }

    /**
     * スキャンを行う
     */
    private static void scanDirectory(ArrayList<CachedImage> outputs) {
        try {
            // 設定検証
            String path = null;
            // The folder is scanned only when the configured path differs from the data root;
            // otherwise outputs stays empty.
            if (isSettingsPathChanged()) {
                path = AccountStore2.getInstance().getImageFolderPath();
            }
            if (!TextUtils.isEmpty(path)) {
                File dir = new File(path);
                if ((dir != null) && dir.exists()) {
                    // A new filter for each scan, so the accepted count starts at zero.
                    File[] files = dir.listFiles(new ImageFileFilter());

                    // 列挙
                    if (files != null) {
                        for (File file : files) {
                            CachedImage ci = new CachedImage();
                            ci.path = file.getAbsolutePath();
                            outputs.add(ci);
                        }
                    }
                }
            }
        } catch (MailContentException ex) {
        }
    }

    /*
     * 画像サイズを読み込む。
     */
    private static void readImageSizes(ArrayList<CachedImage> inputs) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // デコードは行わない

            for (CachedImage image : inputs) {
                // One Options object is reused for every file; with inJustDecodeBounds set, only
                // outWidth and outHeight are written.
                BitmapFactory.decodeFile(image.path, options);
                image.width = options.outWidth;
                image.height = options.outHeight;
            }
        } catch (MailContentException ex) {
        }
    }

    /**
     * データベースに保存
     */
    private static void saveToDatabase(ArrayList<CachedImage> items) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // All inserts share one transaction that commits only if setTransactionSuccessful is
            // reached.
            db.beginTransaction();

            SQLiteStatement statement = db.compileStatement(
                StringDecoder.lastIndexOf(-91, ""));
            for (CachedImage temp : items) {
                InputStream input = null;
                try {
                    // The stream is read through a 16 * 1024 = 16,384-byte buffer.
                    input = new BufferedInputStream(new FileInputStream(temp.path), 16 * 1024);
                    DecoFileReader.DecoFileContents contents = DecoFileReader.parseGif(input, true);
                    temp.valid = (contents.status == 1);
                    // Values are bound in the order path, key, value, and only for valid results
                    // with non-null key and value.
                    if (temp.valid && (contents.key != null) && (contents.value != null)) {
                        statement.clearBindings();
                        statement.bindString(1, temp.path);
                        statement.bindString(2, contents.key);
                        statement.bindString(3, contents.value);
                        statement.executeInsert();
                    }
                } catch (FileNotFoundException fnfe) {
                    // A missing file is logged and skipped; the remaining files are still
                    // processed.
                    log.warn(fnfe.toString());
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            log.warn(StringDecoder.lastIndexOf(6, ""), e);
                        }
                    }
                }
            }
            // Skipped when an SQLiteException escapes; endTransaction then rolls back every insert
            // from this pass.
            db.setTransactionSuccessful();
        } catch (SQLiteException sqle) {
            log.error(sqle.toString());
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * データベースを全消去
     */
    private static void clearDatabase() {
        // Deletes every row in one transaction and closes the database afterwards.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                db.delete(StringResolver.valueOf("", 78), null, null);
                db.setTransactionSuccessful();
            } catch (SQLiteException sqle) {
                log.error(sqle.toString());
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    private static class ImageFileFilter implements FileFilter {
        /**
         * Counts files accepted during one listFiles call.
         */
        private int acceptedCount;
        private Pattern namePattern;

        public ImageFileFilter() {
            namePattern = Pattern.compile(StringDecoder.lastIndexOf(169, ""));
        }

        @Override
        public boolean accept(File pathname) {
            boolean result = false;
            try {
                // After 1000 acceptances every later file is rejected, so the listing order
                // decides which files are kept.
                if (acceptedCount < MAX_FILE_COUNT) {
                    if (pathname.isFile()) {
                        if (pathname.length() <= MAX_FILE_SIZE) {
                            if (namePattern.matcher(pathname.getName()).matches()) {
                                result = true;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                getLog().error(ex.toString());
            } finally {
                if (result) {
                    // Incremented in finally only when the file was accepted.
                    acceptedCount++;
                }
            }
            return result;
        }
    }

    /**
     * Created when the class is initialised, so AppContext must already supply a context the first
     * time MailImageCache is used.
     */
    private static CacheDatabaseHelper dbHelper = new CacheDatabaseHelper(AppContext.getContext());
}
