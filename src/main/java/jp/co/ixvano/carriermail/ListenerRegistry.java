/*
 * Turns message and folder events from two mail stores into debounced callbacks for each observer.
 * DispatchListener and ForwardingListener take store events and, holding the shared static lock,
 * pass each event to every Subscription in the static list. Each Subscription keeps five keyed
 * queues and posts the matching Runnable on the observer's Handler 500 ms after the latest event.
 * register, unregister, pause and resume change or look up that list under the same lock. A
 * separate CopyOnWriteArrayList serves the add2/remove2/clear/getAll contract and is not touched
 * by the event path.
 */
package jp.co.ixvano.carriermail;

import android.os.Handler;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Static registry of {@link FolderObserver} hooks.
 * <p>
 * Events from the mail stores are collected per observer and delivered in
 * batches on the observer's own {@link Handler}.
 * <p>
 * The registry attaches its listeners to the mail stores when the first
 * observer registers and detaches them again once the last observer has been
 * removed.
 * 
 * @see FolderObserver
 */
public final class ListenerRegistry implements ListenerRegistryContract<FolderObserver> {
	private static final boolean DEBUG = false;
	/**
	 * Created eagerly in the static block; getInstance only returns it.
	 */
	private static ListenerRegistry INSTANCE;
	/**
	 * Guards subscriptions: every iteration or change of the list, from store callbacks and from
	 * register, unregister, pause and resume, is done while holding this object.
	 */
	private static Object lock;
	private static DcmPrettyLog log;
	/**
	 * One shared instance of each listener, so that unregister passes the same objects to the
	 * remove calls that register passed to the add calls.
	 */
	private static MailStoreEvents.SessionListener listener;
	private static MailStoreEvents.StateListener stateListener;
	/**
	 * A plain ArrayList, so it is only safe to use while holding lock.
	 */
	private static ArrayList<Subscription> subscriptions;

	static {
		try{
		INSTANCE = new ListenerRegistry();
		subscriptions = new ArrayList<Subscription>();
		listener = new DispatchListener();
		stateListener = new ForwardingListener();
		log = LogFactory.getLogger(StringResolver.valueOf("", 1189));
		lock = new Object();
		}catch(MailRuntimeException12 e ){
			
		}
	}

	public static DcmPrettyLog getLog() {
		return log;
	}

	public static Object getLock() {
		return lock;
	}

	/**
	 * Returns the live list itself, so any outside iteration must hold getLock() as the listeners
	 * do.
	 */
	public static ArrayList getSubscriptions() {
		return subscriptions;
	}

	/**
	 * {@link MailStoreEvents.SessionListener} implementation which forwards
	 * message events to registered {@link FolderObserver} instances.
	 * 
	 */
	private static class DispatchListener implements MailStoreEvents.SessionListener {
		/**
		 * The trace branch only loads the content store; queueing happens whatever the log level.
		 * Every non-null FolderRef is cast to Account2, so any other implementation fails here.
		 */
		@Override
		public void onMessageAdded(String messageId, FolderRef addr) {
			/* when tracing, load the message's content store */
			if (getLog().isTraceEnabled()) {
				ContentStore cs = CarrierMailHelper
						.getContent(messageId);
				if (cs != null) {
					try {
						cs.load();
					} catch (MailException10 e) {
						getLog().warn(StringResolver.valueOf("", 1037), e);
					}
					for (MailFlag flag : cs.getFlags()) {
					}
				}
			}

			// A null folder is logged as an error and no subscription sees the event.
			if (addr != null)
				synchronized (lock) {
					for (Subscription s : subscriptions)
						s.queueMessage(messageId, (Account2) addr);
				}
			else
				getLog()
						.error(
								StringDecoder
										.lastIndexOf(1225, ""));
		}

		@Override
		public void onMessageMoved(String messageId, FolderRef addrOld,
				FolderRef addrNew) {
			/* when tracing, load the message's content store */
			if (getLog().isTraceEnabled()) {
				ContentStore cs = CarrierMailHelper
						.getContent(messageId);
				if (cs != null) {
					try {
						cs.load();
					} catch (MailException10 e) {
						getLog().warn(StringDecoder.lastIndexOf(129, ""), e);
					}
				}
			}

			// Only both folders being null is rejected, so observers may get a pair with one null
			// side.
			if (addrOld != null || addrNew != null) {
				synchronized (lock) {
					for (Subscription s : subscriptions)
						s.queuePair(messageId, (Account2) addrOld,
								(Account2) addrNew);
				}
			} else
				getLog().error(StringResolver.valueOf("", 39));
		}

		@Override
		public void onMessageDeleted(String messageId, FolderRef addr) {
			if (addr != null)
				synchronized (lock) {
					for (Subscription s : subscriptions)
						s.queueDelete(messageId, (Account2) addr);
				}
			else
				getLog().error(
						StringResolver.valueOf("", 2));
		}
	}

	/**
	 * Wraps a {@link FolderObserver} and batches its pending updates, which
	 * are posted on the observer's {@link Handler}.
	 * 
	 */
	class Subscription {
		/**
		 * Keyed by message id, so deleting the same id twice before a flush keeps only the folder
		 * from the later call.
		 */
		class DeleteQueue implements Runnable {
			private static final boolean DEBUG = false;

			public final ConcurrentHashMap<String, Account2> pending;
			public static final int BATCH_SIZE = 10;
			private final DcmPrettyLog log = LogFactory.getLogger(StringResolver.valueOf("", 3));

			public DeleteQueue() {
				pending = new ConcurrentHashMap<String, Account2>();
			}

			public void put(String id, Account2 folder) {
				synchronized (this) {
					pending.put(id, folder);
				}
			}

			public int size() {
				int size = 0;
				try {
					size = pending.size();
				} catch (QueueRuntimeException e) {
				}
				return size;
			}

			@Override
			public void run() {
				// The observer is called while this monitor is held and gets the live map, which
				// is cleared as soon as it returns. An observer that keeps the map must copy it,
				// and put calls block until the callback ends.
				synchronized (this) {
					if (pending != null && pending.size() > 0) {
						getListener(Subscription.this).onMessagesDeleted(pending);
						pending.clear();
					}
				}
			}
		}

		class MessageQueue implements Runnable {
			private static final boolean DEBUG = false;

			public final ConcurrentHashMap<String, Account2> pending;
			public static final int BATCH_SIZE = 10;
			private final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.lastIndexOf(649, ""));

			public MessageQueue() {
				pending = new ConcurrentHashMap<String, Account2>() {
					private static final long serialVersionUID = 1L;
				};
			}

			public void put(String id, Account2 folder) {
				synchronized (this) {
					pending.put(id, folder);
				}
			}

			public int size() {
				int size = 0;
				try {
					size = pending.size();
				} catch (QueueRuntimeException e) {
				}
				return size;
			}

			@Override
			public void run() {
				// Takes a snapshot and clears under the monitor, then calls the observer outside
				// it, so ids queued during the callback go into the next batch.
				ConcurrentHashMap<String, Account2> local = null;

				synchronized (this) {
					local = new ConcurrentHashMap<String, Account2>();
					local.putAll(pending);
					pending.clear();
				}
				if (local != null && local.size() > 0) {
					getListener(Subscription.this).onMessagesAdded(local);
				}
			}
		}

		/**
		 * Keyed by message id, so a message moved A to B and then B to C before a flush shows up
		 * once, as the pair (B, C).
		 */
		class PairQueue implements Runnable {
			private static final boolean DEBUG = false;

			public final ConcurrentHashMap<String, Pair<Account2, Account2>> pending;
			public static final int BATCH_SIZE = 10;
			private final DcmPrettyLog log = LogFactory.getLogger(StringResolver.valueOf("", 6));

			public PairQueue() {
				pending = new ConcurrentHashMap<String, Pair<Account2, Account2>>();
			}

			public void put(String id, Account2 oldFolder, Account2 newFolder) {
				synchronized (this) {
					pending.put(id, new Pair<Account2, Account2>(oldFolder,
							newFolder));
				}
			}

			public int size() {
				int size = 0;
				try {
					size = pending.size();
				} catch (QueueRuntimeException e) {
				}
				return size;
			}

			@Override
			public void run() {
				// Same pattern as DeleteQueue: the callback gets the live map, which is cleared
				// after it returns.
				synchronized (this) {
					if (pending != null && pending.size() > 0) {
						getListener(Subscription.this).onMessagesMoved(pending);
						pending.clear();
					}
				}
			}
		}

		/**
		 * Keyed by folder, with TRUE for read and FALSE for unread, so the last call wins. For
		 * example, markRead(f) followed by markUnread(f) in one window gives only onFolderUnread.
		 */
		class ReadQueue implements Runnable {
			private static final boolean DEBUG = false;

			public final ConcurrentHashMap<Account2, Boolean> pending;
			public static final int BATCH_SIZE = 10;
			private final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.lastIndexOf(163, ""));

			public ReadQueue() {
				pending = new ConcurrentHashMap<Account2, Boolean>();
			}

			public void markRead(Account2 folder) {
				synchronized (this) {
					pending.put(folder, Boolean.TRUE);
				}
			}

			public void markUnread(Account2 folder) {
				synchronized (this) {
					pending.put(folder, Boolean.FALSE);
				}
			}

			public int size() {
				int size = 0;

				try {
					size = pending.size();
				} catch (QueueRuntimeException e) {
				}
				return size;
			}

			@Override
			public void run() {
				ArrayList<Pair<Account2, Boolean>> local = null;

				synchronized (this) {
					local = new ArrayList<Pair<Account2, Boolean>>();

					for (Map.Entry<Account2, Boolean> e : pending.entrySet()) {
						local.add(new Pair<Account2, Boolean>(e.getKey(), e.getValue()));
					}
					pending.clear();
				}

				// Each folder is wrapped in a new MessageEntry. Callbacks follow the map's
				// iteration order, not the order the events arrived.
				if (local != null && local.size() > 0) {
					for (Pair<Account2, Boolean> e : local) {
						if (e.second)
							getListener(Subscription.this).onFolderRead(
									new MessageEntry(e.first));
						else
							getListener(Subscription.this).onFolderUnread(
									new MessageEntry(e.first));
					}
				}
			}
		}

		/**
		 * Keyed by folder, so ON and then OFF for the same folder before a flush delivers only
		 * OFF.
		 */
		class StatusQueue implements Runnable {
			private static final boolean DEBUG = false;

			public final ConcurrentHashMap<Account2, FolderObserver.ChangeKind> pending;
			public static final int BATCH_SIZE = 10;
			private final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.lastIndexOf(131, ""));

			public StatusQueue() {
				pending = new ConcurrentHashMap<Account2, FolderObserver.ChangeKind>();
			}

			public void put(Account2 folder, FolderObserver.ChangeKind value) {
				synchronized (this) {
					pending.put(folder, value);
				}
			}

			public int size() {
				int size = 0;

				try {
					size = pending.size();
				} catch (QueueRuntimeException e) {
				}
				return size;
			}

			@Override
			public void run() {
				ArrayList<Pair<Account2, FolderObserver.ChangeKind>> local = null;

				synchronized (this) {
					local = new ArrayList<Pair<Account2, FolderObserver.ChangeKind>>();
					for (Map.Entry<Account2, FolderObserver.ChangeKind> e : pending.entrySet()) {
						local.add(new Pair<Account2, FolderObserver.ChangeKind>(e.getKey(), e
								.getValue()));
					}

					pending.clear();
				}

				if (local != null && local.size() > 0) {
					for (Pair<Account2, FolderObserver.ChangeKind> e : local) {
						getListener(Subscription.this).onFolderStatusChanged(
								new MessageEntry(e.first), e.second);
					}
				}
			}
		}

		/**
		 * Debounce window: each new event pushes delivery back to 500 ms after itself.
		 */
		public static final int DELAY_MS = 500;
		private FolderObserver listener;
		/**
		 * Every batch callback runs on the thread that owns this Handler's Looper.
		 */
		private Handler handler;
		/**
		 * Volatile because it is read by store-callback threads and changed through pause and
		 * resume.
		 */
		private volatile boolean paused;
		private final MessageQueue messageQueue = new MessageQueue();
		private final PairQueue pairQueue = new PairQueue();
		private final DeleteQueue deleteQueue = new DeleteQueue();
		private final StatusQueue statusQueue = new StatusQueue();
		private final ReadQueue readQueue = new ReadQueue();

		/**
		 * Static accessor that the queue Runnables use to reach the observer of their enclosing
		 * Subscription.
		 */
		public static FolderObserver getListener(Subscription s) {
			return s.listener;
		}

		/**
		 * The Handler is read once here, so the observer must already return a non-null one and
		 * later changes are not seen.
		 */
		public Subscription(FolderObserver listener) {
			this.listener = listener;
			this.handler = listener.getHandler();
			this.handler.removeCallbacks(messageQueue);
			paused = false;
		}

		public FolderObserver getListener() {
			return listener;
		}

		/**
		 * Removing the earlier post before posting again debounces the queue. Events at 0, 200 and
		 * 400 ms each cancel the previous post, so one batch holding all three ids runs at about
		 * 900 ms. While paused the id is still stored but nothing is posted.
		 */
		public void queueMessage(String messageId, Account2 folder) {
			messageQueue.put(messageId, folder);
			handler.removeCallbacks(messageQueue);
			if (!paused) {
				int delay = DELAY_MS;

				handler.postDelayed(messageQueue, delay);
			}
		}

		public void queuePair(String messageId, Account2 oldFolder,
				Account2 newFolder) {
			pairQueue.put(messageId, oldFolder, newFolder);
			handler.removeCallbacks(pairQueue);
			if (!paused) {
				int delay = DELAY_MS;

				handler.postDelayed(pairQueue, delay);
			}
		}

		public void queueDelete(String messageId, Account2 folder) {
			deleteQueue.put(messageId, folder);
			handler.removeCallbacks(deleteQueue);
			if (!paused) {
				int delay = DELAY_MS;

				handler.postDelayed(deleteQueue, delay);
			}
		}

		/**
		 * queueRead and queueUnread share readQueue and its single posted Runnable.
		 */
		public void queueRead(Account2 folder) {
			readQueue.markRead(folder);
			handler.removeCallbacks(readQueue);
			if (!paused) {
				int delay = DELAY_MS;

				handler.postDelayed(readQueue, delay);
			}
		}

		public void queueUnread(Account2 folder) {
			readQueue.markUnread(folder);
			handler.removeCallbacks(readQueue);
			if (!paused) {
				int delay = DELAY_MS;

				handler.postDelayed(readQueue, delay);
			}
		}

		public void queueStatusOn(Account2 folder) {
			statusQueue.put(folder, FolderObserver.ChangeKind.ON);
			handler.removeCallbacks(statusQueue);
			if (!paused) {
				int delay = DELAY_MS;

				handler.postDelayed(statusQueue, delay);
			}
		}

		public void queueStatusOff(Account2 folder) {
			statusQueue.put(folder, FolderObserver.ChangeKind.OFF);
			handler.removeCallbacks(statusQueue);
			if (!paused) {
				int delay = DELAY_MS;

				handler.postDelayed(statusQueue, delay);
			}
		}

		/**
		 * Stops delivery until {@link #resume()}; queued updates are kept.
		 * 
		 */
		public void pause() {
			// Removes the posted Runnables but leaves the queues filled. Later events keep adding
			// to the queues without posting while paused.
			if (!paused) {
				paused = true;
				cancelPending();
			}
		}

		/**
		 * Each non-empty queue is posted at once, with no delay. removeCallbacks first makes sure
		 * no queue is posted twice.
		 */
		public void resume() {
			if (paused) {
				paused = false;
				if (messageQueue.size() > 0) {
					handler.removeCallbacks(messageQueue);
					handler.post(messageQueue);
				}
				if (pairQueue.size() > 0) {
					handler.removeCallbacks(pairQueue);
					handler.post(pairQueue);
				}
				if (deleteQueue.size() > 0) {
					handler.removeCallbacks(deleteQueue);
					handler.post(deleteQueue);
				}
				if (readQueue.size() > 0) {
					handler.removeCallbacks(readQueue);
					handler.post(readQueue);
				}
				if (statusQueue.size() > 0) {
					handler.removeCallbacks(statusQueue);
					handler.post(statusQueue);
				}
			}
		}

		/**
		 * Removes any posted queue runnables from the handler.
		 * 
		 */
		public void cancelPending() {
			// Only unschedules; queued entries stay in their maps.
			try {
				handler.removeCallbacks(messageQueue);
				handler.removeCallbacks(pairQueue);
				handler.removeCallbacks(deleteQueue);
				handler.removeCallbacks(readQueue);
				handler.removeCallbacks(statusQueue);
			} catch (MailRuntimeException12 e) {
			}
		}
	}

	/**
	 * {@link MailStoreEvents.StateListener} implementation which forwards
	 * folder state events to all subscriptions.
	 * 
	 * @see MailStoreEvents.SessionListener
	 */
	private static class ForwardingListener implements MailStoreEvents.StateListener {
		/**
		 * Every folder state event is fanned out under lock with the same Account2 cast as
		 * DispatchListener uses.
		 */
		@Override
		public void onFolderRead(FolderRef folder) {
			synchronized (lock) {
				for (Subscription s : subscriptions)
					s.queueRead((Account2) folder);
			}
		}

		@Override
		public void onFolderUnread(FolderRef folder) {
			synchronized (lock) {
				for (Subscription s : subscriptions)
					s.queueUnread((Account2) folder);
			}
		}

		@Override
		public void onFolderStatusOn(FolderRef folder) {
			synchronized (lock) {
				for (Subscription s : subscriptions)
					s.queueStatusOn((Account2) folder);
			}
		}

		@Override
		public void onFolderStatusOff(FolderRef folder) {
			synchronized (lock) {
				for (Subscription s : subscriptions)
					s.queueStatusOff((Account2) folder);
			}
		}
	}

	private ListenerRegistry() {
	}

	/**
	 * Returns the shared registry instance.
	 * 
	 * @return the registry
	 */
	public static ListenerRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Register the supplied {@link FolderObserver} implementation for event
	 * callbacks.
	 * 
	 * @param listener
	 *            {@link FolderObserver} implementation which should receive the
	 *            batched events on its {@link Handler}
	 */
	public void register(FolderObserver listener) {
		// Observers are not checked for duplicates, so registering the same one twice creates two
		// subscriptions and each batch is delivered twice.
		MailStore[] p = null;

		synchronized (lock) {
			subscriptions.add(new Subscription(listener));

			/* start receiving events if this is a first subscriber */
			if (subscriptions.size() == 1) {
				p = new MailStore[] { MessageFactory.getProvider(0), MessageFactory.getProvider(1) };
				// Both providers must be present; if either is null, neither gets the listeners
				// and the warning logs both values.
				if (p[0] != null && p[1] != null) {
					p[0].addSessionListener(ListenerRegistry.listener);
					p[0].addStateListener(stateListener);
					p[1].addSessionListener(ListenerRegistry.listener);
					p[1].addStateListener(stateListener);
				} else
					log.warn(StringResolver.valueOf("", 93) 
							+ p[0] + StringDecoder.lastIndexOf(6, "")
							+ p[1]);
			}
		}
	}

	/**
	 * Unregister the supplied {@link FolderObserver} implementation for event
	 * callbacks.
	 * 
	 * @param listener
	 *            {@link FolderObserver} implementation that should no longer
	 *            receive events
	 */
	public void unregister(FolderObserver listener) {
		MailStore[] p;

		synchronized (lock) {
			// Matches by reference. The break right after remove keeps the for-each loop from
			// going on over a list that was changed, which would throw
			// ConcurrentModificationException.
			for (Subscription subscription : subscriptions)
				if (subscription.getListener() == listener) {
					subscription.cancelPending();
					subscriptions.remove(subscription);
					break;
				}
			/* detach from the stores once the last observer is gone */
			if (subscriptions.size() <= 0) {
				p = new MailStore[] { MessageFactory.getProvider(0), MessageFactory.getProvider(1) };
				// Each provider is detached on its own, so a null one does not stop the other from
				// being detached.
				if (p[0] != null) {
					p[0].removeSessionListener(ListenerRegistry.listener);
					p[0].removeStateListener(stateListener);
				} else
					log.warn(StringDecoder.lastIndexOf(132, "")
							+ p[0]);

				if (p[1] != null) {
					p[1].removeSessionListener(ListenerRegistry.listener);
					p[1].removeStateListener(stateListener);
				} else
					log.warn(StringResolver.valueOf("", 3)
							+ p[1]);
			}
		}
	}

	/**
	 * Holds back delivery of queued events to the given observer.
	 * 
	 * @param listener
	 *            {@link FolderObserver} which should be silenced
	 */
	public void pause(FolderObserver listener) {
		synchronized (lock) {
			// Acts only on the first subscription whose observer is this exact reference; an
			// unknown observer does nothing.
			for (Subscription subscription : subscriptions)
				if (subscription.getListener() == listener) {
					subscription.pause();
					break;
				}
		}
	}

	/**
	 * Resumes delivery of callbacks pending resume.
	 * 
	 * @param listener
	 *            {@link FolderObserver} which should receive updates again
	 */
	public void resume(FolderObserver listener) {
		synchronized (lock) {
			for (Subscription subscription : subscriptions)
				if (subscription.getListener() == listener) {
					subscription.resume();
					break;
				}
		}
	}

    /**
     * Separate from subscriptions: register and unregister never read or change this list.
     */
    private final CopyOnWriteArrayList<FolderObserver> items = new CopyOnWriteArrayList<FolderObserver>();

    @Override
    public void add2(final FolderObserver item) {
        // Null and items already present (by equals) are ignored.
        if (item != null && !items.contains(item)) {
            items.add(item);
        }
    }

    @Override
    public void remove2(final FolderObserver item) {
        if (item != null && items.contains(item)) {
            items.remove(item);
        }
    }

    @Override
    public void clear() {
    	
    	try
    	{
        	items.clear();
    	}
    	catch ( ListStateException e )
    	{}
    }

    @Override
    public List<FolderObserver> getAll() {
        // Returns the live list, so later add2, remove2 and clear calls show through it; iteration
        // over it sees a snapshot.
        return items;
    }
}
