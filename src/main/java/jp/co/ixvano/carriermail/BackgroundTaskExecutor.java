/*
 * Runs mailbox lookups, syncs and checks against one MailboxService on a single shared background
 * thread, so submitted tasks run one at a time in submission order. Each submit method wraps a
 * Callable's Future in a Result. Its getResult waits up to TIMEOUT_SECONDS and turns failures into
 * an AuthException with an error type, and its cancel marks the result so later failures report
 * CANCELLED. Before fetching, tasks call tryAcquire, which syncs and registers the current carrier
 * through the shared AccountStore2. The sync fetch and its cancel share a mutex and a flag, so
 * that one of them claims the lookup and the other adapts to it.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class BackgroundTaskExecutor {

	private String tag = "";

	private final MailboxService delegate;
	private final boolean logErrors;

    private static final DcmPrettyLog log;
    private static final boolean DEBUG_ENABLED = false;
    private static final boolean TRACE_ENABLED = false;
    /**
     * Bounds each Result wait and waitForSuccess. The clock starts when get is called, so time a
     * task spends queued behind others on the single thread counts against it.
     */
    private static final int TIMEOUT_SECONDS = 300;

    private static final Context appContext;

    private final static BackgroundTaskExecutor INSTANCE;

    static {
        log = LogFactory.getLogger(ip.lastIndexOf(141, ""));
        appContext = AppContext.getContext();
        // The shared instance is built with logErrors false, so its sync fetches do not wait in
        // awaitTurn before a cancel takes effect.
        INSTANCE = new BackgroundTaskExecutor(CarrierAuthManager.getInstance(appContext), false);
    }

    /**
     * One worker thread: each task runs after those submitted before it, so a slow sync delays
     * later fetches and checks.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static boolean tryAcquire(MailboxService service) {
        return acquireLock(service);
    }

    public static DcmPrettyLog getLogger() {
        return log;
    }

    public static BackgroundTaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Blocks the caller until the sync fetch finishes or times out. Failures from getResult
     * propagate as AuthException, and a CompatException yields null.
     */
    public ServerResponse fetchResult() throws AuthException {
        ServerResponse serverResponse = null;
        Result result;
        try {
            result = submitAsync();
            serverResponse = result.getResult();
        } catch (CompatException ignored) {}
        return serverResponse;
    }

    /**
     * Starts a lookup with a null name, passing logErrors as the task's retryOnWait. The task is
     * kept in the Result so that cancel can coordinate with it.
     */
    public Result submitAsync() {
        Result result = null;
        try {
            SyncFetchTask task = new SyncFetchTask(delegate, null, logErrors);
            Future<ServerResponse> future = executor.submit(task);
            result = new SyncFutureResult(future, task);
        } catch (CompatException ignored) {}
        return result;
    }

	/**
	 * Works like fetchResult but with a named FetchTask. A null from the lookup surfaces as an
	 * AuthException from getResult, not as a null return.
	 */
	public ServerResponse fetch(String name) throws AuthException {
        ServerResponse serverResponse = null;
        Result result;
        try {
            result = submitFetch(name);
            serverResponse = result.getResult();
        } catch (CompatException ignored) {}
        return serverResponse;
    }

    public Result submitFetch(String name) {
        Result future = null;
        try {
            FetchTask task = new FetchTask(delegate, name);
            future = new NamedFutureResult(executor.submit(task), name);
        } catch (CompatException ignored) {}
        return future;
    }

    /**
     * Failures are reported as GENERAL unless the result was cancelled, since FutureResult carries
     * no name.
     */
    public Result submitIndexed(int id) {
        FutureResult result = null;
        try {
            IndexedFetchTask task = new IndexedFetchTask(delegate, id);
            result = new FutureResult(executor.submit(task));
        } catch (CompatException ignored) {}
        return result;
    }

    /**
     * Queues a sync through ValidateTask and blocks until it ends. Returns normally only when the
     * task returned true within the timeout.
     */
    public void waitForSuccess() throws AuthException {

        boolean flag;
        Throwable error;

        Future<Boolean> futureBoolean = submitCheck();

        try {
            flag = futureBoolean.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            error = null;
        } catch (ExecutionException executionException1) {
            error = executionException1.getCause();
            if (!(error instanceof AuthException)) {
                error = executionException1;
            }
            log.error(ip.lastIndexOf(76, ""), executionException1);
            flag =  false;
        } catch (InterruptedException interruptedException1) {
            error = interruptedException1;
            log.error(ip.lastIndexOf(154, ""), error);
            flag = false;
        } catch (TimeoutException timeoutException1) {
            error = timeoutException1;
            log.error(ip.lastIndexOf(-41, ""), error);
            flag = false;
        }

        // If the task simply returned false, no exception occurred, so error is still null and the
        // AuthException has no cause.
        if (!flag) {
            throw new AuthException(error);
        }
    }

	/**
	 * Returns one fixed string when input is non-null and another when it is null; the input's
	 * value itself is not used.
	 */
	private static String presenceLabel(String input) {
		String fallback = ip.lastIndexOf(2709, "");
		return input != null ? a1k.valueOf("", 2205) : fallback;
	}

    /**
     * Returns true when a carrier name is known and that carrier is not yet registered in
     * AccountStore2. Returns false when no name is available or the carrier is already registered.
     */
    private static boolean acquireLock(MailboxService service) {
        final String carrierName = CarrierNameResolver.getCarrierName();
        boolean locked = false;
        boolean acquired = false;
        if (carrierName != null) {
            AccountStore2 store = AccountStore2.getInstance();

            acquired = store.isRegistered(carrierName);
            if (!acquired) {
                locked = true;
            }

            // An unregistered carrier is synced and then registered even if the sync failed, so
            // later calls for that carrier return false. With a null service nothing is synced or
            // registered, so the call only reports the state.
            if ((service != null) && locked) {
                try {
                    service.sync();
                } catch (ApiException e) {
                    log.error(a1k.valueOf("", -74), e);
                }
                store.register(carrierName);
            }
        }

        return locked;
    }

    /**
     * Runs the lookup on the calling thread instead of the executor. It returns null when the
     * lookup fails.
     */
    public final ServerResponse fetchQuietly(String name) {

        ServerResponse result = null;
        try {
            result = fetchFromDelegate(name);
        } catch (CompatException ignored) {}

        return result;
    }

    /**
     * logErrs also becomes retryOnWait for sync fetches created by submitAsync. When it is true,
     * an error-level entry is logged at construction.
     */
    public BackgroundTaskExecutor(MailboxService mailboxService, boolean logErrs) {
        delegate = mailboxService;
        logErrors = logErrs;
        if (logErrors) {
            log.error(a1k.valueOf("", 96));
        }
    }

    private final ServerResponse fetchFromDelegate(String name) {

        ServerResponse result = null;

        try {
            result = delegate.findByName(name);
        } catch (ApiException exception) {
            getLogger().error(ip.lastIndexOf(4, ""), exception);
        }

        return result;
    }

    public void setTag(String tag2) {
        try {
            this.tag = tag2;
        } catch (CompatException ignore) {
        }
    }

    public String getTag() {
        return this.tag;
    }
	
	/**
	 * Returns the raw Future, unwrapped, so waitForSuccess can read its Boolean directly.
	 */
	public Future<Boolean> submitCheck() {

        Future<Boolean> future = null;
        try {
            ValidateTask validateTask = new ValidateTask(this.delegate);
            future = executor.submit(validateTask);
        } catch (CompatException ignored) {}

        return future;
	}

    /**
     * Result for indexed lookups. Its cancel only marks the result and cancels the Future, without
     * interrupting a task that is already running.
     */
    private static final class FutureResult extends AbstractFutureResult {

        public FutureResult(Future<ServerResponse> future) {
            super(future);
        }

        @Override
        public boolean cancel() throws AuthException {
            boolean result = false;
            try {
                // Once the Future is done, this call returns false and leaves the result unmarked.
                if (!future.isDone()) {
                    cancelled = true;
                    future.cancel(false);
                    result = true;
                }
            } catch (CompatException ignored) {}
            return result;
        }

        @Override
        public final AuthException.ErrorType errorType() {
            AuthException.ErrorType result = null;
            try {
                result = cancelled ? AuthException.ErrorType.CANCELLED : AuthException.ErrorType.GENERAL;
            } catch (CompatException ignored) {}
            return result;
        }
    }

    /**
     * Holds the Future and the cancelled flag used by every Result type. The flag is volatile so a
     * cancel on one thread is seen by getResult on another.
     */
    private abstract static class AbstractFutureResult implements Result {

        public final Future<ServerResponse> future;
        public volatile boolean cancelled;

        public AbstractFutureResult(Future<ServerResponse> future) {
            this.future = future;
        }

        /**
         * Waits up to TIMEOUT_SECONDS and maps each outcome to AuthException. Future cancellation
         * gives CANCELLED. A task failure gives CANCELLED if this result was marked, otherwise the
         * task's own AuthException, otherwise a wrapper with errorType(). Interruption and timeout
         * are logged and wrapped with errorType().
         */
        @Override
        public ServerResponse getResult() throws AuthException {

            ServerResponse result;
            InterruptedException intr = null;
            TimeoutException to = null;

            try {
                result = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (CancellationException ce) {
                throw new AuthException(ce, AuthException.ErrorType.CANCELLED);
            } catch (ExecutionException ee) {
                AuthException ae = null;

                Throwable t = ee.getCause();
                if (t != null) {
                    if (t instanceof AuthException) {
                        ae = (AuthException) t;
                    }
                }

                // The marked check comes before rethrowing the task's AuthException, so once
                // cancel has been called any task failure reports CANCELLED instead of the task's
                // own error.
                if (cancelled) {
                    throw new AuthException(ee, AuthException.ErrorType.CANCELLED);
                }

                if (ae != null) {
                    throw ae;
                }

                throw new AuthException(ee, errorType());

            } catch (InterruptedException ie) {
                intr = ie;
                getLogger().error(ip.lastIndexOf(22, ""), intr);
                throw new AuthException(ie, errorType());
            } catch (TimeoutException te) {
                to = te;
                getLogger().error(ip.lastIndexOf(45, ""), to);
                throw new AuthException(te, errorType());
            }

            // A task that finished with null, such as FetchTask after a logged lookup error, is
            // also reported as a failure.
            if (result == null) {
                throw new AuthException(errorType());
            }

            return result;
        }

        public abstract AuthException.ErrorType errorType();
    }

	/**
	 * Looks up by index on the worker thread and wraps ApiException in an AuthException, which
	 * getResult rethrows unchanged.
	 */
	private static final class IndexedFetchTask implements Callable<ServerResponse> {

        @Override
        public ServerResponse call() throws AuthException {
            try {
                return delegate.findById(index);
            } catch (ApiException ae) {
                throw new AuthException(ae);
            }
        }

        private final MailboxService delegate;
        private final int index;

        public IndexedFetchTask(MailboxService delegate, int index) {
            this.delegate = delegate;
            this.index = index;
        }
	}
	
	/**
	 * Lookup whose start is guarded by mutex and the canceled flag, which fetchSynchronously and
	 * awaitTurn both set. Whichever takes the flag first decides whether the lookup runs or is
	 * skipped.
	 */
	private static final class SyncFetchTask implements Callable<ServerResponse> {


		private final MailboxService delegate;
		private final String name;
        /**
         * When true, awaitTurn first waits for the fetch to take the flag.
         */
        private final boolean retryOnWait;
        private final Object mutex = new Object();

        /**
         * Taken by whichever of the fetch or the cancel holds the mutex first, and read under the
         * mutex on both sides.
         */
        private volatile boolean canceled;
        
        public SyncFetchTask(MailboxService delegate, String name, boolean retryOnWait) {
            this.delegate = delegate;
            this.name = name;
            this.retryOnWait = retryOnWait;
        }

        /**
         * RuntimeExceptions from the fetch are logged and wrapped; AuthExceptions pass through
         * unchanged.
         */
        @Override
        public ServerResponse call() throws AuthException {
            try {
                return fetchSynchronously();
			} catch (RuntimeException re) {
				getLogger().error(a1k.valueOf("", 1643), re);
                throw new AuthException(re);
			}
		}
		
        /**
         * Called from SyncFutureResult.cancel. With retryOnWait it waits up to 100 times 10 ms,
         * about one second, while the flag is unset. wait releases the mutex, so the fetch can
         * enter its block and take the flag meanwhile. Interruptions are logged and the loop goes
         * on.
         */
        public final void awaitTurn() throws ApiException {
            synchronized (mutex) {

                if (retryOnWait) {
                    for (int i = 0; !canceled && (i < 100); i++) {
                        try {
                            mutex.wait(10);
                        } catch (InterruptedException e) {
                            getLogger().error(ip.lastIndexOf(63, ""), e);
                        }
                    }
                }

                // If the fetch has already claimed the flag, close the service;
                // otherwise claim it so that the fetch does not start.
                if (canceled) {
                    delegate.close();
                } else {
                    canceled = true;
                }
            }
        }

        /**
         * Checks SDK support, runs tryAcquire for its side effect and picks a protocol mask. It
         * then runs the lookup only if cancel has not taken the flag, and reads the handle's
         * mailbox outside the lock.
         */
        private final ServerResponse fetchSynchronously() throws AuthException {

            ConnectivityChecker internetChecker = ConnectivityChecker.getInstance();
            ConnectionType type = internetChecker.getActiveType();
            boolean carrierAvailable = internetChecker.isCarrierAvailable();
            Throwable error = null;
            MailboxHandle mailboxWrapper = null;
            ServerResponse result = null;

            // Detect pre-requisite failure as SDK in-compatibility
            if (!SdkCompat.isSupported()) {
				throw new AuthException(AuthException.ErrorType.UNSUPPORTED);
			}

            // The return value is ignored; the call syncs and registers the carrier first when it
            // is unregistered.
            tryAcquire(delegate);

            // Example: carrier not available and active type LIMITED gives 33; every other
            // combination keeps 100.
            int protocolMask = 100;

            if (!carrierAvailable && (type == ConnectionType.LIMITED)) {
                protocolMask = 33;
            }

            synchronized (mutex) {

                // Cancel already took the flag, so the lookup is skipped and the task ends in an
                // AuthException with no cause.
                if (canceled) {
                    mailboxWrapper = null;
                } else {

                    try {
                        mailboxWrapper = delegate.findByNameAndType(name, protocolMask);
                    } catch (ApiException ae) {
                        getLogger().error(ip.lastIndexOf(39, ""), ae);
                        error = ae;
                        mailboxWrapper = null;
                    }

                    // Set even when the lookup failed, so a later cancel sees the flag and closes
                    // the service instead of claiming it.
                    canceled = true;
                }
            }

            if (mailboxWrapper != null) {
                try {
                    result = mailboxWrapper.getMailbox();
                } catch (ApiException ae) {
                    error = ae;
                } catch (Throwable t) {
                    error = t;
                    mailboxWrapper.release();
                }
            }
			
			// Every path without a mailbox ends here, including a skipped lookup; error may be
			// null.
			if (result == null) {
				throw new AuthException(error);
			}
            
            return result;
		}
	}


	/**
	 * Named lookup that refuses to run while the carrier is unregistered.
	 */
	private static final class FetchTask implements Callable<ServerResponse> {
		private final MailboxService delegate;
		private final String name;

		public FetchTask(MailboxService delegate, String name) {
			this.delegate = delegate;
			this.name = name;
		}

		@Override
		public ServerResponse call() throws AuthException {

            ServerResponse result = null;

            ConnectivityChecker internetChecker = ConnectivityChecker.getInstance();
            // The results of these two calls are not used.
            internetChecker.getActiveType();
            internetChecker.isCarrierAvailable();

            AuthException.ErrorType type2 = null;

            // Passing null only checks registration, without syncing. An unregistered carrier
            // fails the task with NAMED_FETCH for a named lookup, or with GENERAL for a null name.
            boolean acquired = BackgroundTaskExecutor.tryAcquire(null);
            if (acquired) {
                type2 = (name != null) ? AuthException.ErrorType.NAMED_FETCH : AuthException.ErrorType.GENERAL;
                throw new AuthException(type2);
            }

            try {
                // Lookup errors are logged and leave result null, which getResult then reports as
                // an AuthException.
                result = delegate.findByName(name);
            } catch (ApiException ae) {
                getLogger().error(ip.lastIndexOf(2679, ""), ae);
            } catch (RuntimeException re) {
                getLogger().error(a1k.valueOf("", 2257), re);
            }

			return result;
		}
	}

    /**
     * Result for submitAsync. Its cancel goes through the task's awaitTurn, so either the lookup
     * is skipped or the service is closed.
     */
    private static final class SyncFutureResult extends AbstractFutureResult {
        private final SyncFetchTask syncTask;

        public SyncFutureResult(Future<ServerResponse> future, SyncFetchTask syncTask) {
            super(future);
            this.syncTask = syncTask;
        }

        @Override
        public boolean cancel() throws AuthException {
            boolean result = false;
            if (!future.isDone()) {
                cancelled = true;
                try {
                    // If awaitTurn throws, the result stays marked, the Future is not cancelled,
                    // and the ApiException reaches the caller as an AuthException.
                    syncTask.awaitTurn();
                } catch (ApiException e) {
                    getLogger().error(ip.lastIndexOf(5, ""), e);
                    throw new AuthException(e);
                }
                // false means a running task is not interrupted; awaitTurn has already settled it.
                future.cancel(false);
                result = true;
            }

            return result;
        }

        @Override
        public final AuthException.ErrorType errorType() {
            AuthException.ErrorType result = null;
            try {
                result = cancelled ? AuthException.ErrorType.CANCELLED : AuthException.ErrorType.GENERAL;
            } catch (CompatException ignored) {}
            return result;
        }
    }

    private static final class NamedFutureResult extends AbstractFutureResult {
        private final String name;

        public NamedFutureResult(Future<ServerResponse> future, String name) {
            super(future);
            this.name = name;
        }

        @Override
        public boolean cancel() throws AuthException {
            boolean result = false;
            try {
                if (!future.isDone()) {
                    cancelled = true;
                    future.cancel(false);
                    result = true;
                }
            } catch (CompatException ignored) {}
            return result;
        }

        /**
         * Example: not cancelled with name "inbox" gives NAMED_FETCH, and with a null name gives
         * GENERAL; after cancel, CANCELLED either way.
         */
        @Override
        public final AuthException.ErrorType errorType() {
            return cancelled ?
                    AuthException.ErrorType.CANCELLED :
                    ((name != null) ? AuthException.ErrorType.NAMED_FETCH :
                            AuthException.ErrorType.GENERAL);
        }
    }

	/**
	 * Runs a sync and reports failure as false instead of throwing, so waitForSuccess builds the
	 * AuthException itself.
	 */
	private static final class ValidateTask implements Callable<Boolean> {

		private final MailboxService delegate;
		
		public ValidateTask(MailboxService delegate) {
			this.delegate = delegate;
		}

		@Override
		public Boolean call() {

			boolean result = true;

            try {
                delegate.sync();
			} catch (ApiException ae) {
				getLogger().error(a1k.valueOf("", 5), ae);
                result = false;
            } catch (RuntimeException re) {
                getLogger().error(a1k.valueOf("", 6), re);
                result = false;
            }

			return result;
		}
	}

    /**
     * Handle to a queued task: getResult blocks for the value, and cancel marks it and returns
     * whether the task was still pending.
     */
    public interface Result {
        ServerResponse getResult() throws AuthException;
        boolean cancel() throws AuthException;
    }

}
