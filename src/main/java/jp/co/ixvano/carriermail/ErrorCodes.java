package jp.co.ixvano.carriermail;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the carrier push service for a screen while it is shown: a screen registers a listener
 * in onResume and drops it in onPause; each time the carrier mail service reports in on the
 * {@link EventHub} (where CarrierMailManager's resume listeners hang too), the listeners get the
 * push connection state (CarrierMailManager.getPushConnectionState's reading of the carrier channel).
 * {@link #getErrorId} gives the dialog code that the status screen shows for a result.
 */
public class ErrorCodes {

    /** Gets a result; a listener overrides the one form of onResult (or onResultReceived) it needs. */
    public static class ResultListener {

        /** A result of the carrier service; ErrorResult and ResultTypes name the same values. */
        public static class ResultType {
            public static final ErrorCodes.ResultType.ResultTypes CONNECTED = new ErrorCodes.ResultType.ResultTypes("CONNECTED", -1);
            public static final ErrorCodes.ResultType.ResultTypes DISCONNECTED = new ErrorCodes.ResultType.ResultTypes("DISCONNECTED", -1);
            public static final ErrorCodes.ResultType.ResultTypes SUCCESS = new ErrorCodes.ResultType.ResultTypes("SUCCESS", -1);
            public static final ErrorCodes.ResultType.ResultTypes DETAIL = new ErrorCodes.ResultType.ResultTypes("DETAIL", -1);
            public static final ErrorCodes.ResultType.ResultTypes CANCELED = new ErrorCodes.ResultType.ResultTypes("CANCELED", -1);
            public static final ErrorCodes.ResultType.ResultTypes RETRY = new ErrorCodes.ResultType.ResultTypes("RETRY", -1);
            public static final ErrorCodes.ResultType.ResultTypes FAILURE = new ErrorCodes.ResultType.ResultTypes("FAILURE", 10469);
            public static final ErrorCodes.ResultType.ResultTypes FAILED = new ErrorCodes.ResultType.ResultTypes("FAILED", 10469);
            public static final ErrorCodes.ResultType.ResultTypes SERVICE_ERROR = new ErrorCodes.ResultType.ResultTypes("SERVICE_ERROR", 10576);
            public static final ErrorCodes.ResultType.ResultTypes REFRESH_FAILED = new ErrorCodes.ResultType.ResultTypes("REFRESH_FAILED", 10007);
            public static final ErrorCodes.ResultType.ResultTypes SEND_FAILED = new ErrorCodes.ResultType.ResultTypes("SEND_FAILED", 10584);

            private final String name;
            private final int errorId;

            ResultType(String name, int errorId) {
                this.name = name;
                this.errorId = errorId;
            }

            public String name() {
                return name;
            }

            @Override
            public String toString() {
                return name;
            }
        }

        /** The same values as {@link ResultType}. */
        public static class ErrorResult extends ResultType {
            ErrorResult(String name, int errorId) {
                super(name, errorId);
            }
        }

        public void onResult(ErrorResult result) {
            onResult((ResultType) result);
        }

        public void onResult(ResultType result) {
            onResultReceived(result);
        }

        public void onResultReceived(ResultType result) {
        }

        void deliver(ErrorCodes.ResultType.ResultTypes result) {
            onResult((ErrorResult) result);
        }
    }

    /** A listener for the list screens. */
    public static class StatusCallback extends ResultListener {
    }

    /** A listener for the dialogs. */
    public static class ResultType extends ResultListener {

        /** The same values as {@link ResultListener.ResultType}. */
        public static final class ResultTypes extends ResultListener.ErrorResult {
            ResultTypes(String name, int errorId) {
                super(name, errorId);
            }
        }

        public void onResult(ResultTypes result) {
            onResult((ResultListener.ErrorResult) result);
        }

        @Override
        void deliver(ResultTypes result) {
            onResult(result);
        }
    }

    /** The dialog code that the status screen shows for the result, -1 when there is nothing to show. */
    public static int getErrorId(ResultListener.ResultType result) {
        return result != null ? result.errorId : -1;
    }

    private final List<ResultListener> listeners = new ArrayList<ResultListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Hears the carrier mail service report in, on the event hub that CarrierMailManager's resume listeners use. */
    private final MailEventSource reportWatcher = new MailEventSource() {
        @Override
        public void registerListener(MailEventSource.Listener listener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyStatus();
                }
            });
        }
    };
    private boolean watching;

    /** Sends the push connection state (the carrier channel locked: connected) to the listeners. */
    final void notifyStatus() {
        ErrorCodes.ResultType.ResultTypes result = EventHub.getInstance().getNetwork().isLocked()
                ? ResultListener.ResultType.CONNECTED : ResultListener.ResultType.DISCONNECTED;
        for (ResultListener listener : new ArrayList<ResultListener>(listeners)) {
            listener.deliver(result);
        }
    }

    public void register(ResultListener listener) {
        listeners.add(listener);
        if (!watching) {
            EventHub.getInstance().registerListener(reportWatcher);
            watching = true;
        }
    }

    public void addListener(ResultListener listener) {
        register(listener);
    }

    public void addResultListener(ResultListener listener) {
        register(listener);
    }

    public void watch(ResultListener listener) {
        register(listener);
    }

    public void startListening(ResultListener listener) {
        register(listener);
    }

    public void setListener(ResultListener listener) {
        listeners.clear();
        register(listener);
    }

    public void setResultListener(ResultListener listener) {
        setListener(listener);
    }

    public void unregister() {
        listeners.clear();
        if (watching) {
            EventHub.getInstance().unregisterListener(reportWatcher);
            watching = false;
        }
    }

    public void clear() {
        unregister();
    }

    public void cancel() {
        unregister();
    }

    public void removeListener() {
        unregister();
    }

    public void removeListeners() {
        unregister();
    }

    public void removeResultListener() {
        unregister();
    }

    public void clearResultListener() {
        unregister();
    }

    public void stopListening() {
        unregister();
    }

    public void reset() {
        unregister();
    }

    public void pause() {
        unregister();
    }
}
