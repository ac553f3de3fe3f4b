package jp.belsabex.android.mua.protocol.pop;

import java.util.HashMap;

/**
 * Counts the messages of the maildrop (STAT).
 */
class MessageCountRequest extends Pop3Request {

    private final Pop3AsyncReceiverListener listener;
    private int count;

    MessageCountRequest(int requestId, Pop3Transport transport, HashMap<String, Integer> timeouts,
            Pop3AsyncReceiverListener listener) {
        super(requestId, transport, timeouts);
        this.listener = listener;
    }

    @Override
    void execute() throws Pop3ProtocolException {
        String reply = command("STAT", Pop3AsyncReceiver.TIMEOUT_POP3_STAT);
        try {
            count = Integer.parseInt(reply.split("\\s+")[0]);
        } catch (NumberFormatException e) {
            throw new Pop3ProtocolException(11, "+OK " + reply, null);
        }
    }

    @Override
    void complete() {
        if (listener != null) {
            listener.onMessageCounted(getRequestId(), count);
        }
    }
}
