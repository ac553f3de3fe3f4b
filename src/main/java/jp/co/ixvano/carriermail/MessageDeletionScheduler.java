/*
 * Runs message deletion for one owner on a dedicated worker thread, keeping one scheduler per
 * owner id in a static map. The constructor starts the thread, which blocks on a monitor until
 * requestRun clears waitingForTrigger and takes the LifecycleHub hold. It then decides from the
 * stored last deletion time whether to request a run at once or schedule one later through
 * AlarmScheduler2. Each woken cycle builds an await task over two latches, waits until the task
 * releases it, and unless the task was cancelled or runRequested is set, calls every listener's
 * prepare, then every listener's complete, then stores the current time. The hold is released at
 * the end of every cycle; stopInstance or shutdown end the thread by setting stopRequested and
 * interrupting it.
 */
package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import jp.co.ixvano.carriermail.mail.AutomaticMessageDeletionAwaitTask;
import jp.co.ixvano.carriermail.util.restriction.AwaitProxyTask;

public class MessageDeletionScheduler implements Runnable {

    /**
     * Keyed by MailStore4.getId(), so settings objects that share an id share one scheduler and
     * one thread.
     */
    private static HashMap<String, MessageDeletionScheduler> INSTANCES;

    private MailStore4 settings;

    /**
     * True from the moment the worker wakes until it next waits; requestRun refuses a new run
     * while it is set.
     */
    private boolean running;

    /**
     * Guarded by lock: the worker waits while this is true and sets it back to true at the start
     * of each cycle, so every run needs a fresh requestRun.
     */
    private boolean waitingForTrigger;

    /**
     * Records whether LifecycleHub.acquire succeeded, so releaseLock releases only a hold actually
     * taken.
     */
    private boolean lockHeld;

    /**
     * Monitor for the wait/notify handshake between requestRun and the worker loop.
     */
    private Object lock;

    private Thread thread;

    private final ArrayList<DeletionListener> listeners;

    /**
     * Volatile because other threads write both flags and the worker reads them outside lock.
     */
    private volatile boolean stopRequested;

    private volatile boolean runRequested;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms.
     */
    private static final long ONE_DAY_MILLIS = (1000l * 60l * 60l * 24l);

    private static Logger LOGGER;

    /**
     * If acquire throws MailServiceException, lockHeld stays false and the cycle later releases
     * nothing.
     */
    private synchronized void acquireLock() {
        try {
            LifecycleHub.acquire();
            lockHeld = true;
        }
        catch (MailServiceException e) {

        }
    }

    private synchronized void releaseLock() {
        if (lockHeld) {
            LifecycleHub.release();
            lockHeld = false;
        }
    }

    static {
        try {
            LOGGER = LogFactory.getLogger(StringTable.lastIndexOf(146, ""));
            INSTANCES = new HashMap<String, MessageDeletionScheduler>();
        }
        catch (MailServiceException mse) {

        }
    }

    private MessageDeletionScheduler(final MailStore4 settings) { 
        this.listeners = new ArrayList<DeletionListener>();
        this.lock = new Object();

        this.settings = settings;

        this.running = false;
        this.waitingForTrigger = true;
        this.lockHeld = false;

        // Started after waitingForTrigger is set to true, so the new thread goes straight into
        // lock.wait() and does nothing until requestRun.
        this.thread = new Thread(this);
        this.thread.start();

        // The time the next run is due: last deletion plus one day; with no stored value the
        // default 0 makes this one day after the epoch, so a run is requested at once.
        final long lastDeletionTime = getLastDeletionTime() + ONE_DAY_MILLIS;
        final long currentTime = System.currentTimeMillis();

        AlarmScheduler2 alarm = new AlarmScheduler2();

        // Overdue case: last run at T and now T+25h exceeds T+24h, so a run is requested now and a
        // daily alarm is set.
        if (currentTime > lastDeletionTime) {
            this.requestRun();
            alarm.scheduleDaily();
            if (LOGGER.isDebugEnabled()) { 
                LOGGER.debug(StringTable.lastIndexOf(957, "") + new Date(currentTime + ONE_DAY_MILLIS).toString());
            }
        }
        else {
            // Not yet due: last run at T and now T+20h gives an interval of 4h.
            long interval = lastDeletionTime - currentTime;

            // Capped at one day for a stored time later than now, where due minus now could exceed
            // 24h.
            if (interval > ONE_DAY_MILLIS) {
                interval = ONE_DAY_MILLIS;
            }
            if (LOGGER.isDebugEnabled()) { 
                LOGGER.debug(TextTable.valueOf("", 3) + new Date(currentTime + interval).toString());
            }
            alarm.scheduleAfter(interval);
        }
    }

    /**
     * Returns the existing scheduler for settings.getId() even when a different settings object is
     * passed; only the first caller's settings are used.
     */
    public static MessageDeletionScheduler getInstance(final MailStore4 settings) {
        if (settings == null) { 
            throw new IllegalArgumentException(TextTable.valueOf("", 50));
        }
        final String ownerId = settings.getId();
        MessageDeletionScheduler scheduler = MessageDeletionScheduler.INSTANCES.get(ownerId);

        if (scheduler == null) {
            scheduler = new MessageDeletionScheduler(settings);
            MessageDeletionScheduler.INSTANCES.put(ownerId, scheduler);
        }
        return scheduler;
    }

    public static void stopInstance(final String ownerId) {
        MessageDeletionScheduler scheduler = INSTANCES.get(ownerId);
        if (scheduler != null) {
            // The flag is set before the interrupt so the woken thread sees it and leaves its loop
            // instead of waiting again; an unknown id does nothing.
            scheduler.stopRequested = true;
            scheduler.thread.interrupt();

            INSTANCES.remove(ownerId);
        }
    }

    /**
     * Null is ignored; adding the same listener twice makes it called twice per run, and
     * removeListener drops only one occurrence.
     */
    public final void addListener(final DeletionListener l) {
        if (l != null) {
            synchronized (listeners) {
                listeners.add(l);
            }
        }
    }

    public final void removeListener(final DeletionListener l) {
        if (l != null) {
            synchronized (listeners) {
                listeners.remove(l);
            }
        }
    }

    public final boolean isRunning() {
        if (LOGGER.isDebugEnabled()) { 
            LOGGER.debug(String.format(TextTable.valueOf("", 51), running));
        }
        return running;
    }

    public final boolean requestRun() {
        boolean run = false;

        if (LOGGER.isDebugEnabled()) { 
            LOGGER.debug(StringTable.lastIndexOf(14, ""));
        }
        synchronized (lock) {
            // Returns false without effect while a cycle is running; otherwise takes the hold and
            // wakes the single waiting worker.
            if (running == false) {
                acquireLock();
                waitingForTrigger = false;
                lock.notify();
                run = true;
            }
        }
        return run;
    }

    /** Stops the scheduler: its thread ends at its next wait, and its owner gets a new one from getInstance. */
    public final void shutdown() {
        stopRequested = true;
        // Removes by value, so this scheduler's entry goes whatever key it was stored under.
        INSTANCES.values().remove(this);
        // Read once into a local because the worker sets thread to null when it exits, which could
        // happen between the check and interrupt().
        final Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * Only sets runRequested; run() then skips deletion for the next cycle whose task finishes
     * waiting and clears the flag.
     */
    public final void forceRun() {
        if (LOGGER.isDebugEnabled()) { 
            LOGGER.debug(StringTable.lastIndexOf(4, ""));
        }
        this.runRequested = true;
    }

    @Override
    public void run() {
        if (LOGGER.isDebugEnabled()) { 
            LOGGER.debug(TextTable.valueOf("", 235));
        }
        do {
            synchronized (lock) {
                // An interrupt without stopRequested is logged and the wait resumes; with
                // stopRequested the inner loop is left and the check below ends the thread.
                while (waitingForTrigger == true) {
                    try {
                        if (LOGGER.isDebugEnabled()) { 
                            LOGGER.debug(TextTable.valueOf("", 5));
                        }
                        // Cleared before waiting so requestRun accepts a trigger while the worker
                        // is idle.
                        running = false;
                        lock.wait();

                        if (LOGGER.isDebugEnabled()) { 
                            LOGGER.debug(TextTable.valueOf("", 5));
                        }
                    }
                    catch (InterruptedException e) {
                        LOGGER.debug(TextTable.valueOf("", 1265) + e.toString());

                        if (stopRequested) {
                            break;
                        }
                    }
                }

                // Reset here so the next pass through the loop waits for a new trigger.
                waitingForTrigger = true;
                running = true;
            }

            try {
                if (stopRequested) {
                    break;
                }

                // after is the latch this thread waits on for the task; both are passed to the
                // task as a LatchPair.
                CountDownLatch after = new CountDownLatch(1);
                CountDownLatch before = new CountDownLatch(1);
                try {
                    AutomaticMessageDeletionAwaitTask task = createAwaitTask(after, before);
                    // A null task, from a MailServiceException during creation, ends the cycle
                    // without deletion; the hold is still released in the outer finally.
                    if (task != null) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug(TextTable.valueOf("", 115));
                        }
                        after.await();
                        if (LOGGER.isDebugEnabled()) { 
                            LOGGER.debug(StringTable.lastIndexOf(735, ""));
                        }
                        // Deletion runs only when no forceRun is pending and the task reports it
                        // was not cancelled; a pending forceRun consumes this cycle and is reset.
                        if (runRequested == false) {
                            boolean cancelled = task.isCancelled();
                            if (!cancelled) { 
                                runDeletion();
                            }
                            else { 
                                LOGGER.warn(StringTable.lastIndexOf(4, "") + cancelled);
                            }
                        }
                        else {
                            if (LOGGER.isInfoEnabled()) { 
                                LOGGER.info(StringTable.lastIndexOf(108, "") + runRequested);
                            }
                            runRequested = false;
                        }
                    }
                }
                catch (InterruptedException e) { 
                    LOGGER.warn(TextTable.valueOf("", 12) + e.toString());
                    if (stopRequested) { 
                        break;
                    }
                }
                finally {
                    // Both latches are counted down on every exit path, so anything waiting on
                    // them is released even after an interrupt or a failed deletion.
                    before.countDown();
                    after.countDown();
                }
            }
            catch (RuntimeException e) {
                LOGGER.warn(TextTable.valueOf("", 29) + e.toString());
            }
            finally {
                // Runs on every cycle, including when the loop is left by break, pairing with the
                // acquire done in requestRun.
                releaseLock();
            }
        }
        while (true);

        // Cleared after the loop ends so shutdown finds no thread to interrupt.
        thread = null;

        settings = null;

        if (LOGGER.isDebugEnabled()) { 
            LOGGER.debug(TextTable.valueOf("", 95));
        }
    }

    /**
     * The task is created through AwaitProxyTask from its class and a LatchPair argument, and
     * registers this scheduler as its abort handler; a MailServiceException gives null.
     */
    private final AutomaticMessageDeletionAwaitTask createAwaitTask(final CountDownLatch after,
            final CountDownLatch before) {
        AutomaticMessageDeletionAwaitTask task = null;

        try {
            Class claz = AutomaticMessageDeletionAwaitTask.class;

            task = (AutomaticMessageDeletionAwaitTask) AwaitProxyTask.create(
                    new Tasks.TaskRequest(claz, new Object[] {
                        new AwaitProxyTask.LatchPair(after, before)
                    }), after, before);

            task.setAbortHandler(this);
        }
        catch (MailServiceException e) {
            task = null;
        }
        return task;
    }
    private final MailStore3 getMailStore()
        throws MailException10 {
        MailStore3 mailStore = null;

        try {
            mailStore = settings.getMailStore();
        }
        catch (MailServiceException e) {

        }
        return mailStore;
    }

    private final MessageStateWriter getDeletionRules() {
        MessageStateWriter rules = null;
        try {
            rules = settings.getMessageStateWriter();
        }
        catch (MailServiceException e) {

        }
        return rules;
    }

    /**
     * Returns 0 when no time is stored; this call has no try, so a failure here propagates out of
     * the constructor.
     */
    private final long getLastDeletionTime() {
        long lastDeletionTime = 0l;

        lastDeletionTime = settings.getStorage().getPreferences().getLong(Settings.SettingKey.LAST_DELETION_TIME,
                0l);

        if (LOGGER.isDebugEnabled()) { 
            LOGGER.debug(TextTable.valueOf("", 25) + new Date(lastDeletionTime).toString());
        }


        return lastDeletionTime;
    }

    /**
     * Stores the time the listeners finished; a MailServiceException is swallowed, leaving the old
     * time, so the next start may treat deletion as overdue.
     */
    private final void saveLastDeletionTime() {
        try {
            long lastDeletionTime = System.currentTimeMillis();

            settings.getStorage().getPreferences()
            .putLong(Settings.SettingKey.LAST_DELETION_TIME,
                    lastDeletionTime);
        }
        catch (MailServiceException e) {

        }
    }

    /**
     * Every listener's prepare is called before any complete, and a RuntimeException from one
     * listener is logged without skipping the rest.
     */
    private final void runDeletion() {
        if (LOGGER.isDebugEnabled()) { 
            LOGGER.debug(TextTable.valueOf("", -57));
        }
        ArrayList<DeletionListener> clones;
        synchronized (listeners) {
            // A snapshot taken under the listeners lock, so callbacks run without holding it and
            // may add or remove listeners safely.
            clones = new ArrayList<DeletionListener>(listeners);
        }

        for (DeletionListener l : clones) {
            try {
                l.prepare();
            }
            catch (RuntimeException e) {
                LOGGER.warn(TextTable.valueOf("", 6) + e.toString());
            }
        }

        for (DeletionListener l : clones) {
            try {
                l.complete();
            }
            catch (RuntimeException e) {
                LOGGER.warn(StringTable.lastIndexOf(100, "") + e.toString());
            }
        }

        saveLastDeletionTime();
        if (LOGGER.isDebugEnabled()) { 
            LOGGER.debug(StringTable.lastIndexOf(6, ""));
        }
    }

    // Called in two passes over all listeners whenever a deletion runs.
    static interface DeletionListener {
        /**
         * A listener added during a run is not called until the next one, because runDeletion
         * iterates a copy.
         */
        void prepare();

        void complete();
    }
}
