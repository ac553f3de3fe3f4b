package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's task registrar ({@link ScheduleRegistrar}) under the names the mail editor's send path uses: one queue of
 * background tasks for both.
 */
public final class TaskRegistry {

    private static final TaskRegistry INSTANCE = new TaskRegistry();

    private TaskRegistry() {
    }

    public static TaskRegistry getInstance() {
        return INSTANCE;
    }

    private static ScheduleRegistrar registrar() {
        return ScheduleRegistrar.getInstance();
    }

    /** Cancels the queued or running tasks of these classes: they must not run beside the next task submitted. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setExcluded(List taskClasses) {
        if (taskClasses != null && !taskClasses.isEmpty()) {
            registrar().cancelTasks(new ArrayList<Class<?>>(taskClasses));
        }
    }

    /** The task running now, or null. */
    public LoggingAsyncTask getCurrent() {
        return registrar().getCurrentTask();
    }

    public void cancel(LoggingAsyncTask task) {
        if (task != null) {
            task.cancelTask(true);
        }
    }

    /** Queues the task that the request names, with the callback; returns the task. */
    public LoggingAsyncTask submit(LoggingAsyncTask.TaskRequest request, LoggingAsyncTask.TaskCallback callback) {
        return registrar().schedule(request, callback);
    }

    public LoggingAsyncTask register(LoggingAsyncTask.TaskRequest request, LoggingAsyncTask.TaskCallback callback) {
        return registrar().schedule(request, callback);
    }
}
