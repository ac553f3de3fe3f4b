package jp.belsabex.android.mua;

/**
 * Receives messages over a connection, one request after another on a thread of its own; each
 * request's end is told to the listeners.
 */
public interface AsyncReceiver {

    void requestOpen(int requestId);

    void requestUnreadMessages(int requestId);

    void requestClose(int requestId);

    void cancelRequest(int requestId);

    AsyncConnectorListener getAsyncConnectorListener();

    void setAsyncConnectorListener(AsyncConnectorListener listener);

    AsyncReceiverListener getAsyncReceiverListener();

    void setAsyncReceiverListener(AsyncReceiverListener listener);

    int getCommunicationTimeout(String target);

    void setCommunicationTimeout(String target, int millis);

    int getPreferredRetrievalProgressSize();

    void setPreferredRetrievalProgressSize(int size);
}
