package jp.co.ixvano.carriermail;

/** CarrierMailManager's names for LoggingAsyncTask's request and callback, which ScheduleRegistrar runs. */
public interface TaskContract {
    public static interface TaskCallback extends LoggingAsyncTask.TaskCallback<Object> {
    }
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static class TaskRequest extends LoggingAsyncTask.TaskRequest {
        public TaskRequest(java.lang.Class<?> taskClass, Object[] params) { super((Class) taskClass, params); }
    }
}
