package jp.belsabex.android.mua.protocol.smtp;

import java.util.HashMap;

import jp.belsabex.android.mua.AsyncConnectorListener;

/**
 * A request to the SMTP sender's thread: its id, the timeouts of its commands, the listener
 * that hears how it ends, and whether it was cancelled while it waited.
 */
abstract class Request {

    private final int requestId;

    private final HashMap<String, Integer> timeouts;

    private final AsyncConnectorListener asyncConnectorListener;

    private volatile boolean canceled;

    Request(int requestId, HashMap<String, Integer> timeouts, AsyncConnectorListener asyncConnectorListener) {
        this.requestId = requestId;
        this.timeouts = new HashMap<String, Integer>(timeouts);
        this.asyncConnectorListener = asyncConnectorListener;
    }

    int getRequestId() {
        return requestId;
    }

    /** The timeout of a command in milliseconds; 0 for none. */
    int getTimeout(String target) {
        Integer timeout = timeouts.get(target);
        return timeout != null ? timeout.intValue() : 0;
    }

    AsyncConnectorListener getAsyncConnectorListener() {
        return asyncConnectorListener;
    }

    boolean isCanceled() {
        return canceled;
    }

    void cancel() {
        canceled = true;
    }
}
