/*
 * Blocking first-in first-out queue of MailSession tasks, shared between threads. enqueue adds a
 * task and wakes all waiters, take blocks until a task is present and removes it, and cancelTask
 * aborts a queued task by job id. All three methods lock the queue object, which is also the
 * monitor for wait and notifyAll.
 */
package jp.co.ixvano.carriermail;

import java.util.LinkedList;
import java.util.Queue;

public class TaskQueue
{
    private static final String className;
    private final Queue<MailSession> pending = new LinkedList<MailSession>();
    
    public final synchronized MailSession take() throws InterruptedException {
        // A loop rather than a single wait, so a thread woken after another taker has already
        // emptied the queue waits again.
        while (this.pending.peek() == null) {
            this.wait();
        }
        return this.pending.poll();
    }
    
    public final synchronized void enqueue(final MailSession task) {
        try {
            this.pending.offer(task);
            this.notifyAll();
        }
        catch (QueueException qe) {}
    }
    
    /**
     * Only the first task with a matching id is aborted, and it stays in the queue; when none
     * matches, the id is logged and false is returned.
     */
    public final synchronized boolean cancelTask(final int jobToCancel) {
        boolean result = false;
        for (final MailSession t : this.pending) {
            if (t.getJobId() == jobToCancel) {
                t.abort();
                result = true;
                break;
            }
        }
        if (!result) {
            final String s = StringDecoder.lastIndexOf(4, "");
            final int n = jobToCancel;
            AppLog.info(TaskQueue.className, s + n);
        }
        return result;
    }
    
    static {
        className = TaskQueue.class.getSimpleName();
    }
}
