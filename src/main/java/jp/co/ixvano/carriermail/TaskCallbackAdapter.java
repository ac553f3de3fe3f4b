/*
 * Gives all four TaskCallback methods empty bodies, so a subclass overriding one gets no-ops for
 * the rest.
 */
package jp.co.ixvano.carriermail;

public class TaskCallbackAdapter<T> implements LoggingAsyncTask.TaskCallback<T> {
    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(final Object... progress) {
    }

    @Override
    public void onResult(final T result) {
    }

    @Override
    public void onCancel() {
    }
}
