package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when a foreground or background process of the app starts or stops (ActivityTracker brings
 * the launcher up for the one that the network state makes relevant).
 */
public final class StateMonitor {

    public enum ProcessState {
        FOREGROUND, BACKGROUND
    }

    public enum ProcessEvent {
        START, STOP
    }

    public interface Listener {
        void onStateChanged(ProcessState state, ProcessEvent event);
    }

    private static final StateMonitor INSTANCE = new StateMonitor();

    private final List<Listener> listeners = new ArrayList<Listener>();

    public static StateMonitor getInstance() {
        return INSTANCE;
    }

    private StateMonitor() {
    }

    public synchronized void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Tells every listener that the process of the state started or stopped. */
    public void post(ProcessState state, ProcessEvent event) {
        List<Listener> copy;
        synchronized (this) {
            copy = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : copy) {
            listener.onStateChanged(state, event);
        }
    }
}
