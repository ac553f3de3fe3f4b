/*
 * Buffers typed updates ordered by type and delivers them to an UpdateListener on a background
 * thread. enqueue may run on any thread. start launches a worker only when none is alive; the
 * worker takes entries off the front under the entries lock until the list is empty or stop sets
 * the stopped flag. It then clears what remains and ends with a MSG_TYPE_NONE call. setListener
 * must be called before start, because that final call has no null check.
 */
package jp.co.ixvano.carriermail;

import java.util.ArrayList;

public class UpdateQueue {
	
	private static final String TAG = "UpdateQueue";

	public static final int MSG_TYPE_NONE = -1;

	public static final int MSG_TYPE_1 = 1;
	public static final int MSG_TYPE_2 = 2;
	public static final int MSG_TYPE_3 = 3;
	public static final int MSG_TYPE_4 = 4;
	public static final int MSG_TYPE_5 = 5;
	public static final int MSG_TYPE_6 = 6;
	
	public class Entry {
		public int type = MSG_TYPE_NONE;
		public Attachment2 attachment = null;
		public String text = null;
		
		public Entry(int type, Attachment2 attachment, String text) {
			this.type = type;
			this.attachment = attachment;
			this.text = text;
		}
	}
	
	private UpdateListener listener = null;
	
	private boolean stopped = false;
	
	public ArrayList<Entry> entries = new ArrayList<UpdateQueue.Entry>();

	public Thread worker = null;
	
	public UpdateQueue() {
	}
	
	// Keeps entries sorted by type; an entry of the same type is replaced
	public void enqueue(int type, Attachment2 attachment, String text) {
		// Types outside 1 to 6 are dropped without notice. Example: with queued types 2 and 5,
		// type 3 is inserted at index 1, giving 2, 3, 5; another 5 replaces the old one; and 6 is
		// appended.
		if (type >= MSG_TYPE_1 && type <= MSG_TYPE_6) {
			Entry entry = new Entry(type, attachment, text);
			synchronized(entries) {
				int num = entries.size();
				if (num > 0) {
					Entry e = null;
					for (int i=0; i<num; i++) {
						e = entries.get(i);
						// A null element ends the scan, and the new entry is then appended after
						// the loop.
						if (e==null) break;
						if (e.type == type) {
							entries.set(i, entry);
							return;
						} else if (e.type > type) {
							entries.add(i, entry);
							return;
						}
					}
					entries.add(entry);
				} else {
					entries.add(entry);
				}
			}
		}
	}
	
	public void start(final MailSettings4 settings) {
		if (entries!=null) {
			// A second start while the worker is running does nothing; entries enqueued before the
			// list empties are picked up by the running loop.
			if (worker == null || !worker.isAlive()) {
				worker = new Thread(StringDecoder.valueOf("", -53)) {
					@Override
					public void run() {
						try {
							// When the list is empty as the thread starts, it skips straight to
							// the MSG_TYPE_NONE call.
							if (entries.size() > 0) {
								while (!UpdateQueue.isStopped(UpdateQueue.this)) {
									Entry entry;
									// takes each entry out under the lock, so that enqueue may add while the listener runs
									synchronized (entries) {
										if (entries.isEmpty()) break;
										entry = entries.remove(0);
									}
									if (entry == null) continue;
									switch (entry.type) {
									case MSG_TYPE_1:
									case MSG_TYPE_2:
									case MSG_TYPE_3:
									case MSG_TYPE_4:
									case MSG_TYPE_5:
									case MSG_TYPE_6:
										if (UpdateQueue.getListener(UpdateQueue.this)!=null) UpdateQueue.getListener(UpdateQueue.this).onEntry(entry.type, entry.attachment, entry.text);
										break;
									}
								}
								synchronized (entries) {
									entries.clear();
								}
								// Clearing the flag lets a later start run a full drain after a
								// stop.
								UpdateQueue.setStopped(UpdateQueue.this, false);
							}
							UpdateQueue.getListener(UpdateQueue.this).onEntry(MSG_TYPE_NONE, null, null);
						} catch (QueueInterruptedException e) {
						}
					}
				};
				worker.start();
			}
		}
	}
	
	public void stop(boolean join) {
		if (worker != null && worker.isAlive()) {
			try {
				// The flag is set before the interrupt; the loop checks it before each entry, so
				// an entry already handed to the listener finishes first.
				stopped = true;
				worker.interrupt();
				// With join true, the caller waits until the worker has made its final listener
				// call; an InterruptedException from join is swallowed.
				if (join) worker.join();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * These static accessors let the anonymous worker thread read and write the private fields
	 * through the queue reference.
	 */
	public static boolean isStopped(UpdateQueue queue) {
		return queue.stopped;
	}

	public static void setStopped(UpdateQueue queue, boolean stopped) {
		try {
			queue.stopped = stopped;
		} catch (QueueInterruptedException e) {
		}
	}

	public static UpdateListener getListener(UpdateQueue queue) {
		return queue.listener;
	}

	public void setListener(UpdateListener listener) {
		try {
			this.listener = listener;
		} catch (QueueInterruptedException e) {
		}
	}
}
