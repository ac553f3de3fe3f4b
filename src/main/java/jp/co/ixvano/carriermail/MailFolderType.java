package jp.co.ixvano.carriermail;

public class MailFolderType {
    private static MailFolderType instance;
    public static jp.co.ixvano.carriermail.MailFolderType getInstance() { if (instance == null) instance = new MailFolderType(); return instance; }
    /** The current state of the channel to the carrier's servers, as EventDispatcher reads it. */
    public jp.co.ixvano.carriermail.MailFolderType.State getState() { return EventDispatcher.getInstance().getCurrentState(); }
    public static enum ConnectionStatus {
        READY;
    }
    public static enum FolderState {
        READY, CHANGING;
    }
    public static enum Kind {
        OUTBOX;
    }
    public static enum MailFolderKind {
        SYNC, SETUP, CLOUDSET;
        /** The number a request names the kind by (CloudsetRequestService's exec number). */
        public int getCode() { return ordinal(); }
        public Object getValue() { return null; }
    }
    public static enum ManagerState {
        READY;
    }
    public static enum Stage {
        INITIALIZED;
    }
    public static enum State {
        UNKNOWN, VALID, EXPIRED, IDLE, ACTIVE, PAUSED, ERROR, DONE, READY;
    }
}
