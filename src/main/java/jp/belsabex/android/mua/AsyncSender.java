package jp.belsabex.android.mua;

/**
 * Sends messages over a connection, one request after another on a thread of its own; each
 * request's end is told to the listeners.
 */
public interface AsyncSender {

    void requestOpen(int requestId);

    void requestSendMessage(int requestId, Message message);

    void requestClose(int requestId);

    void cancelRequest(int requestId);

    AsyncConnectorListener getAsyncConnectorListener();

    void setAsyncConnectorListener(AsyncConnectorListener listener);

    AsyncSenderListener getAsyncSenderListener();

    void setAsyncSenderListener(AsyncSenderListener listener);

    int getCommunicationTimeout(String target);

    void setCommunicationTimeout(String target, int millis);

    int getPreferredSendProgressSize();

    void setPreferredSendProgressSize(int size);

    Address getMailFrom();

    void setMailFrom(Address mailFrom);
}
