package jp.belsabex.android.mua.protocol.smtp;

import java.util.HashMap;

import jp.belsabex.android.mua.Address;
import jp.belsabex.android.mua.AsyncConnectorListener;
import jp.belsabex.android.mua.AsyncSenderListener;
import jp.belsabex.android.mua.Message;

/**
 * A request to send one message.
 */
class SendRequest extends Request {

    private final Address mailFrom;
    private final Message message;
    private final int preferredSendProgressSize;
    private final AsyncSenderListener asyncSenderListener;
    private final SmtpAsyncSenderListener smtpAsyncSenderListener;
    private final String[] addresses;
    private final boolean senderThreadStarted;
    private final boolean binaryTransmissionEnabled;
    private final boolean replaceMessageIdEnabled;

    SendRequest(int requestId, Address mailFrom, Message message, int preferredSendProgressSize,
            HashMap<String, Integer> timeouts, AsyncConnectorListener connectorListener,
            AsyncSenderListener asyncSenderListener, SmtpAsyncSenderListener smtpAsyncSenderListener,
            String[] addresses, boolean senderThreadStarted, boolean binaryTransmissionEnabled,
            boolean replaceMessageIdEnabled) {
        super(requestId, timeouts, connectorListener);
        this.mailFrom = mailFrom;
        this.message = message;
        this.preferredSendProgressSize = preferredSendProgressSize;
        this.asyncSenderListener = asyncSenderListener;
        this.smtpAsyncSenderListener = smtpAsyncSenderListener;
        this.addresses = addresses;
        this.senderThreadStarted = senderThreadStarted;
        this.binaryTransmissionEnabled = binaryTransmissionEnabled;
        this.replaceMessageIdEnabled = replaceMessageIdEnabled;
    }

    /** The envelope sender, or null to take the message's From. */
    Address getMailFrom() {
        return mailFrom;
    }

    Message getMessage() {
        return message;
    }

    int getPreferredSendProgressSize() {
        return preferredSendProgressSize;
    }

    AsyncSenderListener getAsyncSenderListener() {
        return asyncSenderListener;
    }

    SmtpAsyncSenderListener getSmtpAsyncSenderListener() {
        return smtpAsyncSenderListener;
    }

    /** The envelope recipients, or null to take the message's To, Cc and Bcc. */
    String[] getAddresses() {
        return addresses;
    }

    /** Whether the sender's thread was running (an open was requested) when this was asked. */
    boolean isSenderThreadStarted() {
        return senderThreadStarted;
    }

    boolean isBinaryTransmissionEnabled() {
        return binaryTransmissionEnabled;
    }

    boolean isReplaceMessageIdEnabled() {
        return replaceMessageIdEnabled;
    }
}
