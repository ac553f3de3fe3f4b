/*
 * Runs the one-time preparation of the shared CarrierMailStore off the UI thread and reports the
 * outcome through the store's own callback. onPreExecute may mark the store LOADING.
 * doInBackground opens the database, runs prepareDatabase and closes the database again in a
 * finally block. onPostExecute then reads the store state to choose between onError and onResults.
 * State passes between the two threads through the store's status and the results field. The
 * results field is filled by prepareDatabase when it rebuilds the store, and by onPostExecute
 * otherwise.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class DatabaseLoadTask extends AsyncTask<Void,Integer,Void> implements CarrierFileIndex.Listener {

    private static final boolean DEBUG = false;

    private final Context context;

    private CarrierMailStore.StoreListener callback;

    private CarrierMailStore database;

    /**
     * Per-volume space summaries handed to onResults. It stays null when preparation is skipped or
     * stops before buildResultList, and onPostExecute then builds it.
     */
    public CarrierMailStore.StoreSummary[] results;

    private final static DcmPrettyLog logger = LogFactory.getLogger(StringResolver.valueOf("", 3));

    /**
     * Passed to createStore so that each added file reports the running total size to the store's
     * callback through onProgress. An exception from the callback is caught so the build
     * continues, and total changes are not forwarded.
     */
    private CarrierFileIndex.Listener progressListener = new CarrierFileIndex.Listener () {
        @Override
        public void onFileAdded(String fileId, int totalSize) {
            CarrierMailStore db = DatabaseLoadTask.this.database;
            CarrierMailStore.StoreListener cb = db.getCallback();
            if (cb != null) {
                try {
                    cb.onProgress(totalSize);
                } catch (Throwable t) {
                    // swallowed
                }
            }
        }

        @Override
        public void onTotalChanged(int total) {
            // stub
        }
    };

    /**
     * Empty, because createStore receives progressListener rather than this task, so progress is
     * reported there instead.
     */
    @Override
    public void onFileAdded(String arg1, int arg2) {
        // stub
    }

    @Override
    public void onTotalChanged(int arg1) {
        // stub
    }

    /**
     * The store is taken from CarrierMailStore.getInstance() once here and later steps use this
     * reference, except open and close, which fetch the instance again.
     */
    public DatabaseLoadTask(Context context, CarrierMailStore.StoreListener callback) {
        this.context = context;
        this.callback = callback;
        this.database = CarrierMailStore.getInstance();
    }

    @Override
    public final void onPreExecute() {
        CarrierMailStore db = this.database;
        // Only when the store reports it can resume is the state set to LOADING and onDone fired;
        // otherwise nothing happens before the background work starts.
        if (db.canResume()) {
            db.setState(DbStatus.LOADING);
            CarrierMailStore.StoreListener cb = db.getCallback();
            if (cb != null) {
                // Exceptions from the callback are caught so they cannot abort task startup.
                try {
                    cb.onDone();
                    return;
                } catch (Throwable t) {
                    // swallowed
                }
            }
        }
    }

    @Override
    public final Void doInBackground(Void ... params) {
        // enter and exit are paired through the finally block, so the scope is left even when
        // opening or preparing throws.
        BackgroundScope.enter();
        try {
            CarrierMailStore.getInstance().openDatabase();
            prepareDatabase();
        } catch (MigrationStopException e) {
            // A stopped migration is only logged and the state is not set to FAILED, so
            // onPostExecute still builds and delivers results.
            logger.warn(StringResolver.valueOf("", -37) + e);
        } catch (SQLiteException e) {
            logger.warn(StringDecoder.lastIndexOf(6, "") + e);
            // FAILED routes onPostExecute to onError; the detail records that the cause was SQLite
            // rather than some other error.
            database.setStateAndDetail(DbStatus.FAILED, DbStatus.DbError.sqliteError);
        } catch (Throwable t) {
            logger.warn(StringResolver.valueOf("", 3) + t);
            database.setStateAndDetail(DbStatus.FAILED, DbStatus.DbError.genericError);
        } finally {
            try {
                // Closing runs whether or not preparation succeeded, and a failing close is
                // ignored so exit() below is still reached.
                CarrierMailStore.getInstance().closeDatabase();
            } catch (Throwable t) {
                // swallowed
            }
            BackgroundScope.exit();
        }
        return null;
    }

    /**
     * Rebuilds the store only while preference flag G is false. Pending records are pushed and
     * recovered before the legacy and old store files are removed, and then the store is recreated
     * and summaries are built.
     */
    private final void prepareDatabase() {
        try {
            CarrierMailStore db = this.database;
            boolean prepared = db.getPrefFlagG();
            if (!prepared) {
                db.pushPendingRecords();
                db.recoverPending();
                db.cleanLegacyFiles();
                db.deleteStoreFile();
                db.createStore(progressListener);
                results = buildResultList();
                // The flag is set last, so an exception anywhere in the sequence leaves it false
                // and the whole rebuild runs again on the next load.
                db.setPrefFlagG(true);
                return;
            }
        } catch (DatabaseException2 e) {
            // DatabaseException2 ends preparation without setting FAILED here, so onPostExecute
            // still delivers results.
            return;
        }
    }

    @Override
    public final void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground; the choice between error and results rests
        // on the store's state, not on the background return value.
        CarrierMailStore db = this.database;
        CarrierMailStore.StoreListener cb = db.getCallback();
        DbStatus state = db.getState();

        if (state == DbStatus.FAILED) {
            // FAILED state: fire onError callback
            if (cb != null) {
                try {
                    cb.onError();
                } catch (Throwable t) {
                    // swallowed
                }
            }
        } else {
            // Normal completion: rebuild results if needed, fire onResults
            if (results == null) {
                // Covers runs where prepareDatabase skipped the rebuild or stopped early, so
                // onResults gets an array, possibly empty, on this path.
                results = buildResultList();
            }
            if (cb != null) {
                try {
                    cb.onResults(results);
                } catch (Throwable t) {
                    // swallowed
                }
            }
        }
    }

    /**
     * For each listed volume keyed internal, external or cache whose free space is not negative,
     * reports whether that space exceeds the store size plus a 10 MB margin. Other volumes are
     * left out, and the array is empty when none match.
     */
    private final CarrierMailStore.StoreSummary[] buildResultList() {
        CarrierMailStore db = this.database;
        FileCache store = db.getStore();

        // A negative stored value triggers measuring the store's current size; the value is then
        // written back whether or not it changed.
        long capacity = db.getPrefLongC();
        if (capacity < 0) {
            capacity = store.getTotalBytes();
        }
        db.setPrefLongC(capacity);
        // Example: a 50,000,000-byte store gives 50,000,000 + 10,485,760 = 60,485,760 bytes
        // needed.
        long capacityPlus = capacity + 10485760; // 10MB

        ArrayList<CarrierMailStore.StoreSummary> resultList = new ArrayList<CarrierMailStore.StoreSummary>();

        for (PathProvider.VolumeEntry volume : PathProvider.listVolumes()) {
            if (volume.getKey() == PathProvider.StorageKeys.KEY_INTERNAL) {
                long free = PathProvider.freeSpace(PathProvider.StorageKeys.KEY_INTERNAL);
                // Volumes reporting negative free space are dropped from the list entirely.
                if (free >= 0) {
                    boolean exceeds = false;
                    try {
                        PathProvider.verifyVolume(PathProvider.StorageKeys.KEY_INTERNAL);
                        // With 100,000,000 bytes free and 60,485,760 needed, exceeds is true. If
                        // verification throws busy or unavailable, exceeds stays false but the
                        // entry is still added.
                        exceeds = capacityPlus < free;
                    } catch (PathProvider.VolumeBusyException e) {
                        // swallowed
                    } catch (PathProvider.VolumeUnavailableException e) {
                        // swallowed
                    }
                    CarrierMailStore.StoreSummary entry = new CarrierMailStore.StoreSummary(PathProvider.StorageKeys.KEY_INTERNAL, free, exceeds, capacityPlus);
                    resultList.add(entry);
                }
            } else if (volume.getKey() == PathProvider.StorageKeys.KEY_EXTERNAL) {
                long free = PathProvider.freeSpace(PathProvider.StorageKeys.KEY_EXTERNAL);
                if (free >= 0) {
                    boolean exceeds = false;
                    try {
                        PathProvider.verifyVolume(PathProvider.StorageKeys.KEY_EXTERNAL);
                        exceeds = capacityPlus < free;
                    } catch (PathProvider.VolumeBusyException e) {
                        // swallowed
                    } catch (PathProvider.VolumeUnavailableException e) {
                        // swallowed
                    }
                    CarrierMailStore.StoreSummary entry = new CarrierMailStore.StoreSummary(PathProvider.StorageKeys.KEY_EXTERNAL, free, exceeds, capacityPlus);
                    resultList.add(entry);
                }
            } else if (volume.getKey() == PathProvider.StorageKeys.KEY_CACHE) {
                long free = PathProvider.freeSpace(PathProvider.StorageKeys.KEY_CACHE);
                if (free >= 0) {
                    boolean exceeds = false;
                    try {
                        PathProvider.verifyVolume(PathProvider.StorageKeys.KEY_CACHE);
                        exceeds = capacityPlus < free;
                    } catch (PathProvider.VolumeBusyException e) {
                        // swallowed
                    } catch (PathProvider.VolumeUnavailableException e) {
                        // swallowed
                    }
                    CarrierMailStore.StoreSummary entry = new CarrierMailStore.StoreSummary(PathProvider.StorageKeys.KEY_CACHE, free, exceeds, capacityPlus);
                    resultList.add(entry);
                }
            }
        }

        // Presizing the array lets toArray fill and return it directly.
        CarrierMailStore.StoreSummary[] resultArray = new CarrierMailStore.StoreSummary[resultList.size()];
        return resultList.toArray(resultArray);
    }


}
