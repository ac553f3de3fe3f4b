package jp.co.ixvano.carriermail;

/**
 * The mail actions of a list screen (move, delete) and what they ask of the screen.
 */
public final class MailActions {

    /** The folders a list screen offers as targets. */
    public interface ListCallback {
        /** The folders of a kind (2 and 3 are the sent side, others the received side). */
        MessageEntry[] getFolderEntries(int category);

        /** The trash folder, or null. */
        MessageEntry getFolderLoaderEntry();
    }

    private MailActions() {
    }
}
