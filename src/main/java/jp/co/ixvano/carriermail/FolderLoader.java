package jp.co.ixvano.carriermail;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A screen's access to the folders and mails of one viewer type, and the screens' view of the mail check that runs
 * in the background: its state and progress go to the registered listeners, and a screen may ask it to stop.
 * The screens' listeners name the same states in three ways (State, UpdateState, LoadState).
 */
public class FolderLoader {
    public interface StateListener {
        enum State {
            FETCHING, RECEIVING, SYNCING, COMPLETED, STOP_REQUESTED;
            /** The kind of check running; 1 and 3 run without a progress display. */
            public int phase;
        }
        void onStateChanged(State state);
        void onProgress(State state, int done, int max);
    }
    public interface UpdateListener {
        enum UpdateState {
            NORMAL, STARTED, PROGRESS, RESTARTED, STOPPED;
            /** The kind of check running; 1 and 3 run without a progress display. */
            public int processType;
        }
        void onStateChanged(UpdateState state);
        void onProgress(UpdateState state, int current, int total);
    }
    public interface LoadListener {
        enum LoadState { IDLE }
        void onLoadStateChanged(LoadState state);
        void onLoadProgress(LoadState state, int done, int max);
    }
    public static class FolderRecord {
    }

    /** What stop() answers when a running check accepts the request. */
    public static final int STOP_ACCEPTED = 12113;
    /** What stop() answers when no check is running. */
    public static final int STOP_NOT_RUNNING = 10002;

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<StateListener>();
    private static final List<UpdateListener> updateListeners = new CopyOnWriteArrayList<UpdateListener>();
    private static final List<LoadListener> loadListeners = new CopyOnWriteArrayList<LoadListener>();
    private static StateListener.State checkState = StateListener.State.COMPLETED;

    private final Handler handler;
    private final int viewerType;
    private int stopResult = STOP_NOT_RUNNING;
    private TransferListener2 transferListener;

    public FolderLoader(final Handler handler, final int viewerType) {
        this(false, handler, viewerType);
    }

    public FolderLoader(final boolean keepLoaded, final Handler handler, final int viewerType) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.viewerType = viewerType;
    }

    public FolderLoader(final int viewerType) {
        this(null, viewerType);
    }

    public static void addStateListener(final StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public static void removeStateListener(final StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addListener(final UpdateListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public static void removeListener(final UpdateListener listener) {
        updateListeners.remove(listener);
    }

    public static void addListener(final LoadListener listener) {
        if (!loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    public static void removeListener(final LoadListener listener) {
        loadListeners.remove(listener);
    }

    /** Whether a mail check is running now. */
    public static boolean isChecking() {
        return checkState == StateListener.State.FETCHING || checkState == StateListener.State.RECEIVING
                || checkState == StateListener.State.SYNCING;
    }

    /**
     * Called by the running mail check when its state changes: each registered screen hears it under its own name
     * for the state.
     */
    public static void changeState(final StateListener.State state, final int phase) {
        checkState = state;
        state.phase = phase;
        final UpdateListener.UpdateState update = toUpdateState(state);
        update.processType = phase;
        for (StateListener listener : stateListeners) {
            listener.onStateChanged(state);
        }
        for (UpdateListener listener : updateListeners) {
            listener.onStateChanged(update);
        }
        for (LoadListener listener : loadListeners) {
            listener.onLoadStateChanged(LoadListener.LoadState.IDLE);
        }
    }

    /** Called by the running mail check as mails are done. */
    public static void changeProgress(final int done, final int max) {
        final StateListener.State state = checkState;
        final UpdateListener.UpdateState update = toUpdateState(state);
        for (StateListener listener : stateListeners) {
            listener.onProgress(state, done, max);
        }
        for (UpdateListener listener : updateListeners) {
            listener.onProgress(update, done, max);
        }
        for (LoadListener listener : loadListeners) {
            listener.onLoadProgress(LoadListener.LoadState.IDLE, done, max);
        }
    }

    private static UpdateListener.UpdateState toUpdateState(final StateListener.State state) {
        switch (state) {
            case FETCHING:
                return UpdateListener.UpdateState.STARTED;
            case RECEIVING:
                return UpdateListener.UpdateState.PROGRESS;
            case SYNCING:
                return UpdateListener.UpdateState.RESTARTED;
            case STOP_REQUESTED:
                return UpdateListener.UpdateState.STOPPED;
            default:
                return UpdateListener.UpdateState.NORMAL;
        }
    }

    /**
     * Asks the running mail check to stop.
     * @return {@link #STOP_ACCEPTED} when a check was running and takes the request, else {@link #STOP_NOT_RUNNING}
     */
    public int stop() {
        if (isChecking()) {
            changeState(StateListener.State.STOP_REQUESTED, checkState.phase);
            stopResult = STOP_ACCEPTED;
        } else {
            stopResult = STOP_NOT_RUNNING;
        }
        return stopResult;
    }

    /** What the last {@link #stop()} answered. */
    public int getStopResult() {
        return stopResult;
    }

    /** The viewer type whose theme the screen's lists draw with. */
    public int getThemeMode() {
        return viewerType;
    }

    public int getStyleColor() {
        return viewerType;
    }

    public void setTransferListener(final TransferListener2 listener) {
        transferListener = listener;
    }

    public void setListener(final TransferListener2 listener) {
        setTransferListener(listener);
    }

    /** Drops the loads whose results have not been handed on yet. */
    public void cancel() {
        handler.removeCallbacksAndMessages(this);
    }

    /** Cancels what is pending and lets go of the screen's listener; the loader is not used again. */
    public void release() {
        cancel();
        transferListener = null;
    }
}
