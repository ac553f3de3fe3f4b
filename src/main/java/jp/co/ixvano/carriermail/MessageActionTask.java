package jp.co.ixvano.carriermail;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * The settings' "delete cache" task (dialog 10205's OK runs it under the progress dialog 10206): deletes what the app
 * keeps in its cache folders and ends with 10000, or 10002 when something could not be deleted; stopped (the dialog's
 * break or back, or the screen going) it ends with 10001, as CleanupTask does.
 */
public class MessageActionTask extends BaseTask {

    private final int viewerType;
    private volatile boolean stopped;

    public MessageActionTask(int viewerType) {
        this.viewerType = viewerType;
    }

    /** The viewer type of the settings screen that started the task. */
    public int getViewerType() {
        return viewerType;
    }

    @Override
    public boolean start() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Context context = AppContext.get();
                boolean deleted = true;
                if (context != null) {
                    deleted = deleteContents(context.getCacheDir());
                    deleted &= deleteContents(context.getExternalCacheDir());
                }
                return stopped ? 10001 : deleted ? 10000 : 10002;
            }

            @Override
            protected void onPostExecute(Integer result) {
                complete(result);
            }
        }.executeOnExecutor(BaseTask.TASK_EXECUTOR);
        return true;
    }

    @Override
    public void stop() {
        stopped = true;
    }

    /** Deletes what the folder holds (the folder stays); true when everything went. */
    boolean deleteContents(File dir) {
        boolean deleted = true;
        File[] files = (dir != null) ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                if (stopped) {
                    return false;
                }
                if (file.isDirectory()) {
                    deleted &= deleteContents(file);
                }
                deleted &= file.delete();
            }
        }
        return deleted;
    }
}
