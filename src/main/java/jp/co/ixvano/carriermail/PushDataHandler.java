package jp.co.ixvano.carriermail;

/** Handles the data of an SMS push that new mail waits on the server: starts a mail check. */
public final class PushDataHandler {

    private static final PushDataHandler INSTANCE = new PushDataHandler();

    private PushDataHandler() {
    }

    public static PushDataHandler getInstance() {
        return INSTANCE;
    }

    /** Starts the POP3 retrieval service for a push that carries data. */
    public void handle(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        ServiceHelper2.startService(AppContext.getContext());
    }
}
