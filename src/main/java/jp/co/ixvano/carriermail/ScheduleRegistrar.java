package jp.co.ixvano.carriermail;

import android.os.AsyncTask;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app's background tasks ({@link LoggingAsyncTask}) one after another: a task is made from its request's
 * class, gets the caller's callback and is queued on the serial executor; the registrar knows which are queued or
 * running until each ends.
 */
public class ScheduleRegistrar {

    private static ScheduleRegistrar instance;

    private final List<LoggingAsyncTask> tasks = new ArrayList<LoggingAsyncTask>();

    /** Sets the registrar up; the application calls this once at start. */
    public static synchronized void register() {
        if (instance == null) {
            instance = new ScheduleRegistrar();
        }
    }

    public static synchronized ScheduleRegistrar getInstance() {
        register();
        return instance;
    }

    /** Queues the task that the request names, with the callback (may be null); returns the task. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public LoggingAsyncTask schedule(LoggingAsyncTask.TaskRequest request, LoggingAsyncTask.TaskCallback callback) {
        final LoggingAsyncTask task;
        try {
            task = (LoggingAsyncTask) request.taskClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(request.taskClass.getName(), e);
        }
        if (callback != null) {
            task.addCallback(callback);
        }
        task.addCallback(new LoggingAsyncTask.TaskCallback<Object>() {
            public void onStart() {
            }

            public void onProgress(Object... progress) {
            }

            public void onResult(Object result) {
                remove(task);
            }

            public void onCancel() {
                remove(task);
            }
        });
        synchronized (tasks) {
            tasks.add(task);
        }
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, request.params == null ? new Object[0] : request.params);
        return task;
    }

    public LoggingAsyncTask schedule(LoggingAsyncTask.TaskRequest request) {
        return schedule(request, null);
    }

    public LoggingAsyncTask register(LoggingAsyncTask.TaskRequest request, LoggingAsyncTask.TaskCallback callback) {
        return schedule(request, callback);
    }

    public LoggingAsyncTask register(LoggingAsyncTask.TaskRequest request) {
        return schedule(request, null);
    }

    public LoggingAsyncTask execute(LoggingAsyncTask.TaskRequest request, LoggingAsyncTask.TaskCallback callback) {
        return schedule(request, callback);
    }

    /** Makes sure a task of each class runs: queues one, with no parameters, for each concrete class with none. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void startTasks(List<Class<? extends LoggingAsyncTask>> taskClasses) {
        reserve(taskClasses);
    }

    /** Queues one task of each class, with no parameters. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void registerTasks(List taskClasses) {
        for (Object taskClass : taskClasses) {
            schedule(new LoggingAsyncTask.TaskRequest((Class) taskClass, null), null);
        }
    }

    /** Queues one task of each concrete class that has none queued or running. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void reserve(List taskClasses) {
        for (Object taskClass : taskClasses) {
            if (!Modifier.isAbstract(((Class<?>) taskClass).getModifiers()) && !isRegistered((Class<?>) taskClass)) {
                schedule(new LoggingAsyncTask.TaskRequest((Class) taskClass, null), null);
            }
        }
    }

    private void remove(LoggingAsyncTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }

    /** Whether a task of the class is queued or running. */
    public boolean isRegistered(Class<?> taskClass) {
        synchronized (tasks) {
            for (LoggingAsyncTask task : tasks) {
                if (taskClass.isInstance(task)) return true;
            }
        }
        return false;
    }

    /** Whether a task of the class is running now. */
    public boolean isRunning(Class<?> taskClass) {
        LoggingAsyncTask current = getCurrentTask();
        return current != null && taskClass.isInstance(current);
    }

    /** The task running now, or null. */
    public LoggingAsyncTask getCurrentTask() {
        synchronized (tasks) {
            for (LoggingAsyncTask task : tasks) {
                if (task.getStatus() == AsyncTask.Status.RUNNING && !task.isFinished()) return task;
            }
        }
        return null;
    }

    public boolean hasActiveTask() {
        synchronized (tasks) {
            return !tasks.isEmpty();
        }
    }

    public void cancelTasks(List<Class<?>> taskClasses) {
        List<LoggingAsyncTask> copy;
        synchronized (tasks) {
            copy = new ArrayList<LoggingAsyncTask>(tasks);
        }
        for (LoggingAsyncTask task : copy) {
            for (Class<?> taskClass : taskClasses) {
                if (taskClass.isInstance(task)) {
                    task.cancelTask(true);
                    remove(task);
                }
            }
        }
    }

    public void cancelAll() {
        List<LoggingAsyncTask> copy;
        synchronized (tasks) {
            copy = new ArrayList<LoggingAsyncTask>(tasks);
            tasks.clear();
        }
        for (LoggingAsyncTask task : copy) {
            task.cancelTask(true);
        }
    }
}
