package jp.belsabex.android.mua.protocol.pop;

import java.util.HashMap;

/**
 * What the receiver's thread does when no request came for a while: a NOOP that keeps the
 * connection alive. It has no id and no listener.
 */
class IdleRequest extends Pop3Request {

    IdleRequest(Pop3Transport transport, HashMap<String, Integer> timeouts) {
        super(0, transport, timeouts);
    }

    @Override
    void prepare() {
        // nothing to check: an idle receiver may be closed
    }

    @Override
    void execute() throws Pop3ProtocolException {
        if (transport != null && transport.isConnected()) {
            command("NOOP", Pop3AsyncReceiver.TIMEOUT_POP3_NOOP);
        }
    }

    @Override
    void complete() {
    }
}
