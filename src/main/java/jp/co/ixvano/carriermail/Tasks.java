package jp.co.ixvano.carriermail;

/** Requests for LoggingAsyncTask's runner (TaskRegistry, AwaitProxyTask) under the names some callers use. */
public class Tasks {
    @SuppressWarnings("rawtypes")
    public static class Request<T extends LoggingAsyncTask> extends LoggingAsyncTask.TaskRequest<T> {
        public Request(Class<T> a0, Object[] a1) { super(a0, a1); }
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static class TaskRequest extends LoggingAsyncTask.TaskRequest {
        public TaskRequest(Class a0, Object[] a1) { super(a0, a1); }
    }
}
