package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Operations of a mail provider: opening and closing it and reading its
 * messages and threads.
 */
public interface MailService {

    boolean isSupported();

    /**
     * Returns the name of the provider to show to the user.
     *
     * @return The display name of the provider
     */
    String getDisplayName();

    boolean isEncrypted();

    /**
     * Returns the identifiers the provider was opened with.
     *
     * @return An array of identifiers
     */
    String[] getIdentifiers();

    /**
     * Retrieves the message with the specified local identifier.
     *
     * @param uuid Local identifier
     * @return The message, or null
     */
    MailMessage3 getMessage(String uuid);

    /**
     * Retrieves the messages from the given sender since the given time.
     *
     * @param from The sender's address
     * @param timestamp The earliest message date
     * @return An array of messages, or null
     */
    MailMessage3[] getMessagesSince(String from, Calendar timestamp);

    /**
     * Retrieves the messages from the given sender.
     *
     * @param emailFrom The sender's address
     * @return An array of messages, or null
     */
    MailMessage3[] getMessages(String emailFrom);

    MailMessage3[] purgeMessages(String emailFrom);

    /**
     * Counts the messages from the given sender.
     *
     * @param from The sender's address
     * @return The number of messages
     */
    int countMessages(String from);

    ContactEntry[] getThreads(String from);

    HashMap<String, ArrayList<MailMessage3>> getMessagesGrouped(ArrayList<String> threadIds, String[] from);

    /**
     * Opens the provider.
     *
     * @return True if the provider was opened
     */
    public boolean open();

    /**
     * Closes the provider and releases its resources.
     */
    public void close();

    @Override
    String toString();

}
