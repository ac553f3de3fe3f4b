package jp.belsabex.android.mua.protocol.pop;

import java.util.HashMap;

/**
 * Books the oldest messages, up to the given count, for deletion (DELE); the server deletes them
 * at QUIT.
 */
class DeletionByCountRequest extends Pop3Request {

    private final Pop3AsyncReceiverListener listener;
    private final int count;
    private int booked;

    DeletionByCountRequest(int requestId, Pop3Transport transport, HashMap<String, Integer> timeouts,
            Pop3AsyncReceiverListener listener, int count) {
        super(requestId, transport, timeouts);
        this.listener = listener;
        this.count = count;
    }

    @Override
    void execute() throws Pop3ProtocolException {
        String reply = command("STAT", Pop3AsyncReceiver.TIMEOUT_POP3_STAT);
        int total;
        try {
            total = Integer.parseInt(reply.split("\\s+")[0]);
        } catch (NumberFormatException e) {
            throw new Pop3ProtocolException(11, "+OK " + reply, null);
        }
        for (int i = 1; i <= Math.min(count, total); i++) {
            command("DELE " + i, Pop3AsyncReceiver.TIMEOUT_POP3_DELE);
            booked++;
        }
    }

    @Override
    void complete() {
        if (listener != null) {
            listener.onDeletionBookedWithCount(getRequestId(), booked);
        }
    }
}
