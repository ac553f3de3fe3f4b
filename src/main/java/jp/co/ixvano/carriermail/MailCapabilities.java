package jp.co.ixvano.carriermail;

/**
 * Capability flags reported by a mail provider.
 */
public interface MailCapabilities {

    boolean isReady();

    boolean isPending();

    boolean isCancelled();

    boolean isFailed();

    boolean isLocked();

    boolean isSyncing();

    boolean isReadOnly();

    /**
     * Returns the mode of operation.
     *
     * @return The mode value
     */
    int getMode();

    /**
     * Declares flag values. Currently, only NONE is defined.
     */
    public interface Flags {
        int NONE = 0;
    }
}
