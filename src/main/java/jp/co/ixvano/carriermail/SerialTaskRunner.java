/*
 * Runs named Runnable tasks one at a time on a single background worker thread, which is created
 * and started once in the static initializer. enqueue adds tasks to an unbounded queue, and run()
 * drains that queue in order. Around each task the worker calls AccountStore enter, and it calls
 * leave once isBusy() reports nothing running, queued or active. executeDirect runs a task on its
 * own executor thread instead of the queue. The running, current and taskActive fields are shared
 * between the worker, the executor threads and callers of hasTask and isBusy.
 */
package jp.co.ixvano.carriermail;

import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialTaskRunner implements Runnable {

	private Logger logger = LogFactory.getLogger(StringResolver.valueOf("", 88)); //$NON-NLS-1$

	/**
	 * Created eagerly, so the worker thread starts as soon as the class is first initialised.
	 */
	private static SerialTaskRunner instance;
	static {
		try {
			instance = new SerialTaskRunner();
		} catch (MailException3 e) {
			// never
		}
	}

	/**
	 * An unbounded LinkedBlockingQueue; add only throws IllegalStateException when capacity is
	 * reached, and enqueue turns that into an Error.
	 */
	private LinkedBlockingQueue<Task> queue;
	private Thread worker;

	/**
	 * The task the worker is running, or null between tasks; it is set together with running and
	 * cleared in run()'s finally block.
	 */
	private Task current;
	private boolean running;
	/**
	 * True while an executeDirect task runs, so the worker's idle check does not call leave()
	 * during it.
	 */
	private boolean taskActive;

	private SerialTaskRunner() {
		queue = new LinkedBlockingQueue<Task>();
		// The thread runs this object's run() loop, which has no exit, so the worker lives as long
		// as the process.
		worker = new Thread(this);

		if (logger.isDebugEnabled()) {
			worker.setName(StringDecoder.lastIndexOf(3009, "")); //$NON-NLS-1$
		}

		worker.start();
	}

	public static SerialTaskRunner getInstance() {
		return instance;
	}

	public void enqueue(Runnable r, String name) {
		try {
			// Duplicate names are allowed, so the same name may sit in the queue many times; a
			// null name is stored as the empty string.
			Task task = new Task(r, name);
			queue.add(task);
		} catch (IllegalStateException e) {
			throw new Error(e);
		}
	}

	public boolean hasTask(String name) {
		boolean result = false;
		if (name != null) {
			// Checks the worker's current task first, then scans the queue by exact name. A null
			// name always gives false. Because null names are stored as "", hasTask("") matches
			// tasks enqueued with null. Tasks started through executeDirect are never seen here.
			if (running && name.equals(current.getName())) {
				result = true;
			} else {
				Iterator<Task> iterator = queue.iterator();
				while (iterator.hasNext()) {
					if (name.equals(iterator.next().getName())) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public boolean isBusy() {
		// Starts as true and turns false only when the worker is not running, the queue is empty
		// and no direct task is active; a single queued task keeps it true.
		boolean result = true;
		try {
			if (running == false && queue.size() <= 0 && taskActive == false)
				result = false;
		} catch (MailException3 e) {
			// never
		}
		return result;
	}

	private static class Task {

		private Runnable runnable;

		private String name;

		public Task(Runnable runnable, String name) {
			super();
			this.runnable = runnable;
			// Replacing null with "" keeps getName, equals and hashCode from dereferencing null.
			this.name = (name == null ? "" : name);
		}

		public final Runnable getRunnable() {
			return runnable;
		}

		public final String getName() {
			return name;
		}

		public String toString() {
			return getName();
		}

		/**
		 * Equality and hash use only the name, so two tasks with the same name but different
		 * runnables compare equal.
		 */
		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			try {
				if (obj != null && obj instanceof Task) {
					Task t = (Task) obj;
					result = getName().equals(t.getName());
				}
			} catch (MailException3 e) {
				// never
			}
			return result;
		}

		@Override
		public int hashCode() {
			int result = 0;
			try {
				result = name.hashCode();
			} catch (MailException3 e) {
				// never
			}
			return result;
		}

	}

	public void run() {
		AccountStore account = AccountStore.getInstance();

		// Lowers the worker to Android's background thread priority before the loop starts.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		running = false;
		// the worker never ends; an interrupt is only logged
		while (true) {
			Task task;
			try {
				// enter() runs once for each task taken, but leave() runs only at an idle check,
				// so several back-to-back tasks are followed by a single leave().
				if (isBusy() == false) {
					if (logger.isDebugEnabled()) {
						logger.debug(StringDecoder.lastIndexOf(125, "")); //$NON-NLS-1$
					}
					account.leave();
				}
				// Blocks until a task is queued; an interrupt while waiting is logged below, and
				// the loop carries on.
				task = queue.take();
				if (logger.isDebugEnabled()) {
					logger.debug(StringDecoder.lastIndexOf(5, "") + task.toString()); //$NON-NLS-1$
				}
				account.enter();
				running = true;
				current = task;

				Runnable r = task.getRunnable();
				// A task with a null runnable is still taken, counted as running and logged, but
				// it does nothing.
				if (r != null) {
					r.run();
				}
				if (logger.isDebugEnabled()) {
					logger.debug(StringDecoder.lastIndexOf(127, "") + task.toString()); //$NON-NLS-1$
				}
			} catch (InterruptedException e) {
				logger.debug(StringResolver.valueOf("", 149)); //$NON-NLS-1$
			} catch (RuntimeException e) {
				logger.warn(StringDecoder.lastIndexOf(124, "") + e.toString()); //$NON-NLS-1$
			} finally {
				// Cleared on every path, including after an exception, so hasTask and isBusy stop
				// reporting the finished task.
				running = false;
				current = null;
			}
		}

	}

	public void executeDirect(final Runnable r, final String name) {
		try {
			// Each call makes a fresh single-thread executor and submits one task to it. Direct
			// tasks therefore never wait behind queued ones and can run alongside the worker's
			// task.
			java.util.concurrent.ExecutorService executor = Executors.newSingleThreadExecutor();

			executor.execute(new Runnable() {

				public void run() {
					Task task = new Task(r, name);
					if (getLogger(SerialTaskRunner.this).isDebugEnabled()) {
						getLogger(SerialTaskRunner.this).debug(StringDecoder.lastIndexOf(130, "") + task.toString()); //$NON-NLS-1$
					}

					try {
						AccountStore.getInstance().enter();
						// Marks a direct task as active before it runs, so the worker's idle check
						// does not call leave() while it runs.
						setTaskActive(SerialTaskRunner.this, true);

						Runnable r = task.getRunnable();
						if (r != null) {
							r.run();
						}

						if (getLogger(SerialTaskRunner.this).isDebugEnabled()) {
							getLogger(SerialTaskRunner.this).debug(StringDecoder.lastIndexOf(121, "") + task.toString()); //$NON-NLS-1$
						}
					} catch (RuntimeException e) {
						getLogger(SerialTaskRunner.this).warn(StringDecoder.lastIndexOf(4, "") + e.toString()); //$NON-NLS-1$
					} finally {
						// Clearing the flag and the idle check happen in finally, so they also run
						// when the task threw. leave() is skipped while the worker is running or
						// has queued tasks.
						setTaskActive(SerialTaskRunner.this, false);
						if (isBusy() == false) {
							if (getLogger(SerialTaskRunner.this).isDebugEnabled()) {
								getLogger(SerialTaskRunner.this).debug(StringResolver.valueOf("", 4)); //$NON-NLS-1$
							}
							AccountStore.getInstance().leave();
						}
					}
				}
			});
		} catch (MailException3 e) {
			// never
		}
	}

	/**
	 * Static accessor that the anonymous Runnable in executeDirect uses to reach this runner's
	 * logger.
	 */
	public static Logger getLogger(SerialTaskRunner serialTaskRunner) {
		return serialTaskRunner.logger;
	}

	/**
	 * Sets taskActive and returns the value passed in.
	 */
	public static boolean setTaskActive(SerialTaskRunner serialTaskRunner, boolean b) {
		boolean result = b;
		try {
			serialTaskRunner.taskActive = b;
		} catch (MailException3 e) {
			result = false;
		}
		return result;
	}

}
