package jp.belsabex.android.mua;

/**
 * Hears the progress of a message that an asynchronous sender sends.
 */
public interface AsyncSenderListener {

    /** The send request was taken up. */
    void onSendAcknowledged(int requestId, Message message);

    /** The message was measured; size is the number of bytes it will be. */
    void onSendPrepared(int requestId, Message message, int size);

    /** Part of the message went out: sent of total bytes. */
    void onSendProgress(int requestId, Message message, int sent, int total);

    /** The server took the message; sent is the number of bytes sent. */
    void onSendSucceeded(int requestId, Message message, int sent);
}
