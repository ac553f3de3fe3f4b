/*
 * Loads the message entries for one loader id on a background thread and caches the outcome.
 * loadInBackground asks its FolderLoader for entries in the current sort mode and wraps them in a
 * LoadResult with a code: 10000 when any entry came back, 10002 or 11007 otherwise. It also stores
 * that result in LoadResultHolder. Delivered results pass through setResult, which keeps the
 * latest one; onStartLoading hands it out again and loads only when content changed or nothing is
 * cached. onReset cancels any running load and drops the cache.
 */
package jp.co.ixvano.carriermail;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MessageListLoader extends AsyncTaskLoader {
    private static final boolean DEBUG = false;
    private static final DcmPrettyLog LOG = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("",-81));

    /**
     * Pairs the loaded entries with the result code computed in loadInBackground.
     */
    public static class LoadResult {

        public List<MessageEntry> items;
        private int resultCode;

        public LoadResult(List<MessageEntry> items, int resultCode) {
            this.items = items;
            this.resultCode = resultCode;
        }

        public List<MessageEntry> getItems() {
            return items;
        }

        public int getResultCode() {
            return resultCode;
        }
    }

    public interface ResultCallback {
        void onLoaded(LoadResult result);
    }

    /**
     * Passed to loadMessages on the next load; it is 1 until setSortMode changes it. Changing it
     * does not start a load by itself.
     */
    private int sortMode;
    private FolderLoader messageStore;
    private int loaderId;
    private LoadResult result;

    /**
     * Routes delivery through setResult so the result is cached before it reaches listeners. The
     * cast matches what loadInBackground returns.
     */
    @Override
    public void deliverResult(final Object result) {
        try {
            setResult((LoadResult)result);
        } catch(LoaderException e) {
        }
    }

    @Override
    public void onCanceled(final Object result) {
        try {
            dispatchCanceled((LoadResult)result);
        } catch(LoaderException e) {
        }
    }

    public MessageListLoader(final Context context, final int loaderId) {
        super(context);
        this.loaderId = loaderId;
        sortMode = 1;

        // Anything FolderLoader posts through this handler runs on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // getLoaderId is valid here because loaderId was assigned above.
        messageStore = new FolderLoader(handler, getLoaderId());
    }

    public int getLoaderId() {
        return loaderId;
    }

    public void setSortMode(int mode) {
        try {
            sortMode = mode;
        } catch(LoaderException e) {
        }
    }

    @Override
    public LoadResult loadInBackground() {
        MessageEntry[] entries = messageStore.loadMessages(sortMode);
        List<MessageEntry> entryList = new ArrayList<>(entries == null? 0: entries.length);

        // Becomes 10000 as soon as one entry is added. A null or empty array keeps 10002, so zero
        // entries give an empty list with code 10002.
        int resultCode = 10002;

        if (entries != null) {
            for (MessageEntry entry : entries) {
                entryList.add(entry);
                resultCode = 10000;
            }
        }

        // With nothing loaded, network type 2 checks mobile and type 3 checks Wi-Fi. If the
        // matching link is unavailable the code becomes 11007; otherwise 10002 stays.
        if (resultCode == 10002)
        {
            final int networkType = (new DeviceInfo2()).getNetworkType();
            if (networkType == 2) {
                if (!ConnectionState.isMobileAvailable()) {
                    resultCode = 11007;
                }
            } else if (networkType == 3) {
                if (!ConnectionState.isWifiAvailable()) {
                    resultCode = 11007;
                }
            }
        }
        LoadResult localResult = new LoadResult(entryList, resultCode);
        // Also kept in the shared holder under this loader's id; ids other than 0 and 1 are not
        // stored there.
        LoadResultHolder.getInstance().setResult(localResult, getLoaderId());
        return localResult;
    }

    public void setResult(final LoadResult newResult) {
        if (isReset()) {
        }
        // Cached even while stopped but delivered only when started; onStartLoading delivers the
        // cached value later.
        this.result = newResult;
        if (isStarted()) {
            super.deliverResult(newResult);
        }
    }

    @Override
    public void onStartLoading() {
        if (result != null) {
            setResult(result);
        }
        // takeContentChanged also clears the changed flag, so a cached result with no change is
        // reused without a new load.
        if (takeContentChanged()  || result == null) {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        try {
            cancelLoad();
        } catch(LoaderException e) {
        }
    }

    public void dispatchCanceled(final LoadResult result) {
        try {
            super.onCanceled(result);
        } catch(LoaderException e) {
        }
    }

    @Override
    public void onReset() {
        // Cancels any running load and clears the cached result, so the next onStartLoading starts
        // a fresh load.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Drop the cached result.
        if (result!= null) {
            result = null;
        }
    }

}
