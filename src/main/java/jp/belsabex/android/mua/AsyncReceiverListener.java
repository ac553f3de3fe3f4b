package jp.belsabex.android.mua;

/**
 * Hears the messages that an asynchronous receiver receives.
 */
public interface AsyncReceiverListener {

    /** Part of a message came in: received of total bytes. */
    void onReceiveProgress(int requestId, String uid, int received, int total);

    /** A whole message (or its header, or its first bytes, as the receiver was told) came in. */
    void onMessageReceived(int requestId, String uid, Message message);

    /** All the messages asked for came in; count is how many. */
    void onReceiveCompleted(int requestId, int count);
}
