package jp.co.ixvano.carriermail;

import android.os.Handler;

import java.util.Collection;
import java.util.WeakHashMap;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 内部イベント発生補助クラス
 *
 * addListener() で登録したリスナにイベントを通知する
 *
 * リスナは WeakHashMap で保持する
 * （dispatch() でテーブル走査時に null チェックする）
 */
public class EventDispatcher2 {
    
    /**
     * Listener-interface for internal system events
     */
    public interface EventListener {
        /**
         * Invoked when internal events are generated at this dispatcher instance.
         * @param event event-type string
         */
        public void onEvent(String event);
    }
    
    /** constant for logging control */
    private static final boolean DEBUG = false;

    private static final DcmPrettyLog log;

    /**
     * singleton instance
     */
    private static final EventDispatcher2 instance;

    static {
        DcmPrettyLog logger = null;
        EventDispatcher2 tmp = null;
        try {
            logger = LogFactory.getLogger(StringDecoder.lastIndexOf(38, ""));
            tmp = new EventDispatcher2();
        } catch (DispatchException5 e) {
        }
        log = logger;
        instance = tmp;
    }

    /**
     * Returns the listener table of the dispatcher.
     *
     * @param dispatcher target dispatcher
     * @return listener table
     */
    public static WeakHashMap getListeners(EventDispatcher2 dispatcher) {
        return dispatcher.listeners;
    }

    /**
     * private constructor
     */
    private EventDispatcher2() {
    }

    /**
     * Returns singleton instance of this class.
     *
     * @return singleton instance
     */
    public static EventDispatcher2 getInstance() {
        return instance;
    }

    /**
     * Contains event receiver class instances.
     *
     */
    private WeakHashMap<String, EventListener> listeners = new WeakHashMap<>();

    /**
     * Message queue for this dispatcher.
     * The handler is initialized at the first call of {@link #addListener}.
     */
    private Handler handler = null;

    /**
     * Add event receiver instance
     *
     * @param instance Event receiver
     */
    public void addListener(EventListener instance) {
        if (instance != null) {
            listeners.put(instance.getClass().getName(), instance);

            // set handler in this dispatcher
            if (handler == null) {
                handler = new Handler();
            }
        }
    }

    /**
     * Remove event receiver instance
     *
     * @param instance Event receiver
     */
    public void removeListener(EventListener instance) {
        if (instance != null) {
            listeners.remove(instance.getClass().getName());
        }
    }

    /**
     * Invoke 'notify' processing to fire events to all listeners.
     *
     * @param event action key for the event
     */
    public void dispatch(final String event) {

        try {
            if (event != null && handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // notify all listeners
                            for (EventListener listener : (Collection<EventListener>) getListeners(EventDispatcher2.this).values()) {
                                if (listener != null) {
                                    listener.onEvent(event);
                                }
                            }
                        } catch (DispatchException5 e) {
                        }
                    }
                }, 0L);
            }
        } catch (DispatchException5 e) {
            // cannot throw exception from here...
        }
    }
}
