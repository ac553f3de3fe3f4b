package jp.belsabex.android.mua.protocol.pop;

import java.util.HashMap;

import jp.belsabex.android.mua.AsyncConnectorListener;

/**
 * Says QUIT (which carries out the deletions booked) and closes the connection.
 */
class CloseRequest extends Pop3Request {

    private final AsyncConnectorListener listener;

    CloseRequest(int requestId, Pop3Transport transport, HashMap<String, Integer> timeouts,
            AsyncConnectorListener listener) {
        super(requestId, transport, timeouts);
        this.listener = listener;
    }

    @Override
    void prepare() {
        // closing a receiver that was never opened only ends its thread
    }

    @Override
    void execute() throws Pop3ProtocolException {
        if (transport == null) {
            return;
        }
        try {
            if (transport.isConnected()) {
                command("QUIT", Pop3AsyncReceiver.TIMEOUT_POP3_QUIT);
            }
        } finally {
            transport.abort();
        }
    }

    @Override
    void complete() {
        if (listener != null) {
            listener.onClosed(getRequestId());
        }
    }
}
