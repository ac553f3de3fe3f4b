package jp.co.ixvano.carriermail.service.api;

import jp.co.ixvano.carriermail.LoggingAsyncTask;

/**
 * The task CarrierMailUtils.registerAppLinkReceiver hands to TaskRegistry after a send with pending updates.
 * What it tells the linked apps is not in the tree (no caller reads its result), so it runs and gives nothing.
 */
public class AppLinkReceiveBroadcastTask extends LoggingAsyncTask {
    @Override
    public Object runTask(Object[] options) {
        return null;
    }

    public static class Callback implements LoggingAsyncTask.TaskCallback<Object> {
        public void onStart() {}
        public void onProgress(Object... progress) {}
        public void onResult(Object result) {}
        public void onCancel() {}
    }
}
