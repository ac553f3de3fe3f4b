package jp.belsabex.android.mua.protocol.pop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Books the messages of the given UIDs for deletion (DELE); the server deletes them at QUIT.
 */
class DeletionByUidRequest extends Pop3Request {

    private final Pop3AsyncReceiverListener listener;
    private final List<String> uids;
    private final ArrayList<String> booked = new ArrayList<String>();

    DeletionByUidRequest(int requestId, Pop3Transport transport, HashMap<String, Integer> timeouts,
            Pop3AsyncReceiverListener listener, String[] uids) {
        super(requestId, transport, timeouts);
        this.listener = listener;
        this.uids = Arrays.asList(uids);
    }

    @Override
    void execute() throws Pop3ProtocolException {
        for (String[] entry : listUids()) {
            if (uids.contains(entry[1])) {
                command("DELE " + entry[0], Pop3AsyncReceiver.TIMEOUT_POP3_DELE);
                booked.add(entry[1]);
            }
        }
    }

    @Override
    void complete() {
        if (listener != null) {
            listener.onDeletionBookedWithUid(getRequestId(), booked.toArray(new String[booked.size()]));
        }
    }
}
