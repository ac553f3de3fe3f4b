/*
 * Tracks cellular service state through TelephonyManager listeners and decides whether the current
 * network operator lies outside HOME_COUNTRY_CODE. The singleton, built in the static initializer,
 * registers ServiceStateWaiter at construction. Each in-service or emergency-only update refreshes
 * the cached state and copies it into AccountStore2, while out-of-service updates set the waiter's
 * flag. ServiceStateNotifier is registered only while at least one StateListener is added, and it
 * calls onClear on every listener when service is lost. isServiceAvailable waits on the waiter,
 * then may re-register it and wait again.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class NetworkStateMonitor {

	/**
	 * Compared with the first CODE_LENGTH characters of the network operator string, parsed as an
	 * int.
	 */
	private static final int HOME_COUNTRY_CODE = 440;
	private static final int CODE_LENGTH = 3;
	private static final boolean DEBUG_MODE = false;

	/**
	 * Stays UNKNOWN until refreshState succeeds for the first time; while it is UNKNOWN,
	 * isOverseas queries the operator directly.
	 */
	private AccountStore2.ServiceStatus state = AccountStore2.ServiceStatus.UNKNOWN;

    private static Context appContext;
    private static NetworkStateMonitor INSTANCE;
    private static DcmPrettyLog log;

    /**
     * The same list object is returned by getListeners and iterated by notifyListeners.
     */
    private final ArrayList<StateListener> listeners = new ArrayList<StateListener>();
    private final Object lock = new Object();
    private final ServiceStateNotifier notifier = new ServiceStateNotifier();
    private final ServiceStateWaiter waiter = new ServiceStateWaiter();
    private final ReentrantLock stateLock = new ReentrantLock();
    private final TelephonyManager telephony;

    static {
        try {
            appContext = AppContext.getContext();
            INSTANCE = new NetworkStateMonitor();
            log = (DcmPrettyLog)LogFactory.getLogger(StringDecoder.valueOf("", 3));
        } catch (ListenerException2 ex) {
        }
    }

    public static void notifyFrom(NetworkStateMonitor monitor) {
        monitor.notifyListeners();
    }

    public static void refreshFrom(NetworkStateMonitor monitor) {
        monitor.refreshState();
    }

    public static DcmPrettyLog getLog() {
		return log;
	}

    public static NetworkStateMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Null and already-present listeners are ignored. Adding the first listener starts the
     * notifier, so service-loss callbacks run only while someone is listening.
     */
    public void addListener(final StateListener target) {
		if (target == null
		        || this.listeners.contains(target)) {
			return;
		}
		synchronized (this.lock) {
			this.listeners.add(target);
			if (this.listeners.size() == 1) {
                this.telephony.listen(this.notifier,
                        this.notifier.getListenEvents());
            }
		}
	}

    /**
     * Removing the last listener unregisters the notifier with LISTEN_NONE.
     */
    public void removeListener(StateListener target) {
        if (target == null || ! this.listeners.contains(target)) {
            return;
        }

        synchronized (this.lock) {
            this.listeners.remove(target);
            if (this.listeners.size() == 0) {
                this.telephony.listen(this.notifier,
                        PhoneStateListener.LISTEN_NONE);
            }
        }
	}

	/**
	 * Returns the internal list itself, not a copy, so changes made through it affect who is
	 * notified.
	 */
	public List<StateListener> getListeners() {
		return this.listeners;
	}

    /**
     * The first wait returns the waiter's out-of-service flag. Only when that flag is true and the
     * connection is MOBILE is the waiter reset and re-registered under stateLock, and the second
     * wait's flag becomes the result. For example, if the first wait reports out of service and
     * the next callback is in service, the result is false.
     */
    public boolean isServiceAvailable() {
        boolean result = false;
        if (this.waiter.awaitState()
                && ConnectivityChecker.getInstance().getActiveType() == ConnectionType.MOBILE) {
            this.stateLock.lock();
            try {
                this.telephony.listen(
                        this.waiter, PhoneStateListener.LISTEN_NONE);
                this.waiter.reset();
                this.telephony.listen(
                        this.waiter, this.waiter.getListenEvents());
            } finally {
                this.stateLock.unlock();
            }
            result = this.waiter.awaitState();
        }
        return result;
    }


    /**
     * Registers the waiter at once so that the first service-state callback can release its
     * initial latch.
     */
    private NetworkStateMonitor() {
        this.telephony = (TelephonyManager)
                appContext.getSystemService(TextDecoder.lastIndexOf(741, ""));

        this.telephony.listen(
                this.waiter, this.waiter.getListenEvents());
    }

    private void notifyListeners() {
        try {
            // Calls onClear on each registered listener; the catch wraps the whole loop, so a
            // ListenerException2 skips the remaining listeners.
            for (StateListener state : this.listeners) {
                state.onClear();
            }
        } catch (ListenerException2 ex) {
        }
    }

    /**
     * Starts from true. A known cached state decides directly, otherwise the live operator check
     * decides, and if that check throws, the status stored in AccountStore2 is used.
     */
    public final boolean isOverseas() {
        boolean result = true;
        if (this.state != AccountStore2.ServiceStatus.UNKNOWN) {
            result = this.state == AccountStore2.ServiceStatus.OVERSEAS;
        } else {
            try {
                result = isOtherOperator();
            } catch (IllegalStateException ex) {
                result = AccountStore2.getInstance().getServiceStatus()
                        == AccountStore2.ServiceStatus.OVERSEAS;
            }
        }
        return result;
    }

    /**
     * Caches DOMESTIC or OVERSEAS and writes it to AccountStore2 only when the stored value
     * differs. If the operator check throws, both values stay as they were.
     */
    private void refreshState() {
        try {
            this.state = isOtherOperator()
                    ? AccountStore2.ServiceStatus.OVERSEAS
                    : AccountStore2.ServiceStatus.DOMESTIC;
            if (AccountStore2.getInstance().getServiceStatus()
                    != this.state) {
                AccountStore2.getInstance().
                        setServiceStatus(this.state);
            }
        } catch (IllegalStateException ex) {
        }
    }

    // ネットワークオペレータの国コードが HOME_COUNTRY_CODE 以外なら true
    private boolean isOtherOperator() {
        // For example, "44010" gives 440, which equals HOME_COUNTRY_CODE, so the result is false,
        // while "31026" gives 310, so the result is true. A null manager, a null or too-short
        // string, or a non-numeric code all end in IllegalStateException; the non-numeric case is
        // logged first.
        if (this.telephony != null) {
            String data = this.telephony.getNetworkOperator();
            if (data != null && data.length() >= CODE_LENGTH) {
                try {
                    return Integer.parseInt(data.substring(0, CODE_LENGTH))
                            != HOME_COUNTRY_CODE;
                } catch (NumberFormatException ex) {
                    log.warn(StringDecoder.valueOf("", 3));
                }
            }
        }
        throw new IllegalStateException(TextDecoder.lastIndexOf(137, ""));
    }

    private final class ServiceStateWaiter extends PhoneStateListener {

        /**
         * Written by the telephony callback and read by awaitState, hence volatile.
         */
        private volatile boolean outOfService;

        /**
         * Set to null once counted down, so later waits return at once with the current flag until
         * reset installs a new latch.
         */
        private volatile CountDownLatch latch = new CountDownLatch(1);


        /**
         * サービス状態の通知を最大1秒待機する。
         *
         * @return true:圏外
         */
        public final boolean awaitState() {
            // Works on a local copy because the callback may set the field to null at any moment.
            CountDownLatch current = this.latch;
            if (current != null) {
                boolean result;
                try {
                    // Waits at most 1000 ms. On a timeout or an interrupt, the latch is cleared
                    // and counted down so later waits do not block again.
                    result = current.await(1000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ex) {
                    NetworkStateMonitor.getLog().error(TextDecoder.lastIndexOf(189, ""), ex);
                    result = false;
                }
                if (! result) {
                    NetworkStateMonitor.getLog().warn(StringDecoder.valueOf("", 4) + result);
                    this.latch = null;
                    current.countDown();
                }
            }
            return this.outOfService;
        }

        /**
         * Clears the flag and installs a fresh single-count latch; isServiceAvailable calls this
         * while the waiter is unregistered, under stateLock.
         */
        public final void reset() {
            try {
                this.outOfService = false;
                this.latch = new CountDownLatch(1);
            } catch (ListenerException2 ex) {

            }
        }

        /**
         * Only service-state changes are requested.
         */
        public final int getListenEvents() {
            return LISTEN_SERVICE_STATE;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            try {
                // Out of service sets the flag. In-service and emergency-only first refresh the
                // monitor's state and then fall through to clear the flag, and every other state
                // only clears it.
                switch (serviceState.getState()) {
                case ServiceState.STATE_OUT_OF_SERVICE:
                    this.outOfService = true;
                    break;
                case ServiceState.STATE_IN_SERVICE:
                case ServiceState.STATE_EMERGENCY_ONLY:
                    refreshFrom(NetworkStateMonitor.this);
                    // fall through
                default:
                    this.outOfService = false;
                }
                // Releases any current waiter exactly once, clearing the field first so a second
                // callback does not count down again.
                CountDownLatch current = this.latch;
                if (current != null) {
                    this.latch = null;
                    current.countDown();
                }
            } catch (ListenerException2 ex) {

            }
        }
    }

    private final class ServiceStateNotifier extends PhoneStateListener {

        /**
         * Only service-state changes are requested.
         */
        public final int getListenEvents() {
            return LISTEN_SERVICE_STATE;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            // Reacts only to loss of service; every other state is ignored.
            if (serviceState.getState() == ServiceState.STATE_OUT_OF_SERVICE) {
                notifyFrom(NetworkStateMonitor.this);
            }
        }
    }
}
