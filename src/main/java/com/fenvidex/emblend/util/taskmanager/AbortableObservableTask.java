package com.fenvidex.emblend.util.taskmanager;

import jp.co.ixvano.carriermail.LoggingAsyncTask;

/** A background task that others can watch and ask to stop before its work is done. */
public abstract class AbortableObservableTask extends LoggingAsyncTask {

    /** The answer to a request to stop: aa, the request is taken. */
    public enum aa {
        aa
    }

    public enum TaskState {
        PENDING, RUNNING, FINISHED, CANCELLED
    }

    /** Asks the task to stop. */
    public abstract aa aa();

    public TaskState getTaskState() {
        if (isCancelled()) return TaskState.CANCELLED;
        if (isFinished()) return TaskState.FINISHED;
        return getStatus() == Status.PENDING ? TaskState.PENDING : TaskState.RUNNING;
    }
}
