package jp.co.ixvano.carriermail;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;

/**
 * Maps local message keys to numeric ids and looks up messages of the
 * current account.
 */
public final class MessageIdRegistry {

    /** logger */
    private static Log LOG;

    /** application context */
    private Context context;

    /** map of local keys to ids */
    private HashMap<String, String> idMap = new HashMap<String, String>();

    /** internal folders, left out unless all folders are requested */
    private final Account2.FolderId supportedFolders[] = new Account2.FolderId[] {
            Account2.FolderId.SECONDARY,
            Account2.FolderId.TERTIARY,
            Account2.FolderId.ALL };

    /** The next id that will be allocated */
    private long nextId = 10000;

    /** Id shared lock */
    private ReentrantLock lock = new ReentrantLock();

    /** singleton instance */
    private static MessageIdRegistry INSTANCE;
    static {
        try {
            // The log is fetched before the instance is created. A MailStorageException3 from this
            // lookup leaves INSTANCE null.
            LOG = AppLogFactory.getLog(StringDecoder.lastIndexOf(6,
                    "lw&je%byzk\u007fr}~{;uvjks~np\u007fvl/qfvsodm'k{e#H`|uwa]q[vvx}~n"));
            INSTANCE = new MessageIdRegistry();
        } catch (MailStorageException3 ex) {
        }
    }

    /**
     * Singleton constructor.
     */
    private MessageIdRegistry() {
    }

    /**
     * Returns the singleton instance.
     *
     * @return the instance
     */
    public static MessageIdRegistry getInstance() {
        // Null if the static block failed before construction.
        return INSTANCE;
    }

    /**
     * Sets the context.
     *
     * @param c the context
     */
    public void setContext(Context c) {
        try {
            // Null is rejected, so the stored context is never replaced by null.
            if (c == null) {
                throw new IllegalArgumentException();
            }

            this.context = c;
        } catch (MailStorageException3 ex) {
        }
    }

    /**
     * Returns true for an internal folder, false for regular.
     *
     *
     * @param folder the folder to test
     * @return true for an internal folder, false for regular
     */
    public boolean isSupportedFolder(Account2.FolderId folder) {
        boolean supported = false;
        // Enum values compare by identity. A null folder matches none and counts as regular.
        for (Account2.FolderId fid : supportedFolders) {
            if (folder == fid) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * Allocate a new id.
     *
     * @param key the local unique key
     * @return the unique long
     */
    public long allocateId(String key) {
        // A null or empty key is rejected before the lock is taken.
        if ((key == null) || (key.length() == 0)) {
            throw new IllegalArgumentException();
        }

        long allocated;
        // The lock keeps the put and the increment together, so two callers never receive the same
        // id. For example, the first call yields 10000 and the next yields 10001. Allocating an
        // existing key again overwrites its id, and the old id can then no longer be found.
        lock.lock();
        try {
            idMap.put(key, String.valueOf(nextId));
            allocated = nextId++;
        } finally {
            lock.unlock();
        }

        return allocated;
    }

    /**
     * Find the key by long id.
     *
     * @param id the long id to find
     * @return the key for the id
     */
    public String findKeyById(long id) {
        String targetId = String.valueOf(id);

        // go through all local keys
        lock.lock();
        try {
            for (String key : idMap.keySet()) {
                // Ids are stored as decimal strings, so id 10000 matches the value "10000".
                String value = idMap.get(key);
                if ((value != null) && value.equals(targetId)) {
                    return key;
                }
            }
        } finally {
            lock.unlock();
        }

        // not found if we get here
        return null;
    }

    /**
     * Find the id for the key.
     *
     * @param key the key
     * @return the id as a string
     */
    public String lookupId(String key) {
        try {
            // Unknown keys give null.
            return idMap.get(key);
        } catch (MailStorageException3 ex) {
            return null;
        }
    }

    /**
     * Find a message by long id in the first mailbox.
     *
     * @param messageId the id of the message in long id form
     * @return the message with the given id, or null if not found
     */
    public Account2 findMessage(String messageId) {
        Account2 message = null;
        try {
            // Index 0 is the first mailbox of the current session.
            message = findMessageInFolder(messageId, 0);
        } catch (MailStorageException3 ex) {
        }
        return message;
    }

    /**
     * Find a message by long id.
     *
     * @param messageId the id of the message in long id form
     * @param folderIndex index to the folder
     * @return the message with the given id, or null if not found
     */
    public Account2 findMessageInFolder(String messageId, int folderIndex) {
        Account2 message = null;
        try {
            MailStore4 mailbox = getMailboxAt(folderIndex);
            if (mailbox != null) {
                // messageId must parse as a long. A null key here means the id was never allocated
                // by this registry.
                String keyId = findKeyById(Long.parseLong(messageId));

                // need to walk the list as read from folder
                // as the id may not match the key internally
                Account2[] messages = mailbox.getAllMessages();
                for (Account2 m : messages) {
                    // Without a registered key, the id is matched against one derived from the
                    // message's key id. A message with no key id derives "0", so messageId "0"
                    // matches the first such message.
                    if (keyId == null) {
                        String implicitKeyId = m.getKeyId() == null ? "0" :
                                String.valueOf(TimeParser.parse(
                                    m.getKeyId()));
                        if (messageId.equals(implicitKeyId)) {
                            message = m;
                            break;
                        }
                    } else if (keyId.equals(m.getName())) {
                        // found message with the key
                        message = m;
                        break;
                    }
                }
            }
            // Messages in the internal folders are never returned here, even when found.
            if ((message != null) &&
                    isSupportedFolder(message.getFolderId())) {
                message = null;
            }
        } catch (MailStorageException3 ex) {
        }

        return message;
    }

    /**
     * Gets all messages in the given folder.
     *
     * @param folderIndex the index to the folder
     * @return array of headers
     */
    public Account2[] getMessagesInFolder(int folderIndex) {
        Account2[] messages = null;
        try {
            // A null order takes all messages unsorted. The false flag leaves out internal
            // folders.
            messages = collectMessages(null, false,
                    folderIndex);
        } catch (MailStorageException3 ex) {
        }
        return messages;
    }

    /**
     * Gets the list of messages by type.
     *
     * @param order the order
     * @param folderIndex the index to the folder
     * @return array of headers
     */
    public Account2[] getMessagesOfKindInFolder(Account2.MailQueryOrder order,
            int folderIndex) {
        Account2[] messages = null;
        try {
            messages = collectMessages(order, false, folderIndex);
        } catch (MailStorageException3 ex) {
        }
        return messages;
    }

    /**
     * Gets the list of messages by type.
     *
     * @param anyOrder the order
     * @param allFolders if true, gets from all folders.  If false,
     * only gets from regular folders.
     * @return array of headers
     */
    public Account2[] getMessagesOfKind(Account2.MailQueryOrder anyOrder, boolean allFolders) {
        Account2[] messages = null;
        try {
            // Always reads mailbox index 0.
            messages = collectMessages(anyOrder, allFolders, 0);
        } catch (MailStorageException3 ex) {
        }
        return messages;
    }

    /**
     * Collects messages from the current account using the index.
     * Messages without a key id get an allocated id.
     *
     * @param order the order.  If null, all messages are taken unsorted
     * @param allFolders true if should not filter folders
     * @param folderIndex the index to the folder
     */
    public Account2[] collectMessages(Account2.MailQueryOrder order,
            boolean allFolders, int folderIndex) {
        // The result is never null. With no session or mailbox it is an empty array.
        ArrayList<Account2> msgList = new ArrayList<Account2>();

        MailStore4 mailbox = getMailboxAt(folderIndex);
        if (mailbox != null) {
            Account2[] messages = null;

            if (order == null) {
                messages = mailbox.getAllMessages();
            } else {
                messages = mailbox.getMessages(order);
            }

            for (Account2 m : messages) {
                Account2.FolderId folder = m.getFolderId();
                if (allFolders || !isSupportedFolder(folder)) {
                    // Messages without a key id get an id allocated by name, once per name.
                    // Messages that have a key id are never registered.
                    if (m.getKeyId() == null) {
                        String key = m.getName();
                        lock.lock();
                        try {
                            String id = idMap.get(key);
                            if (id == null) {
                                // allocate the key and id
                                allocateId(key);
                            }
                        } finally {
                            lock.unlock();
                        }
                    }
                    msgList.add(m);
                }
            }
        }

        return (Account2[]) msgList.toArray(
                new Account2[] { });
    }

    //
    // primary, secondary and tertiary methods
    //


    /**
     * Find primary message.
     *
     * @return the first newest message in the PRIMARY_ALT folder or null
     */
    public Account2 findPrimaryMessage() {
        Account2 message = null;
        try {
            // Searches PRIMARY_ALT, newest first.
            message = findFirstMessage(Account2.MailQueryOrder.NEWEST, Account2.FolderId.PRIMARY_ALT);
        } catch (MailStorageException3 ex) {
        }
        return message;
    }

    /**
     * Find secondary message.
     *
     * @return the first message in the PRIMARY folder or null
     */
    public Account2 findSecondaryMessage() {
        Account2 message = null;
        try {
            // Searches PRIMARY in any order.
            message = findFirstMessage(Account2.MailQueryOrder.ANY,
                    Account2.FolderId.PRIMARY);
        } catch (MailStorageException3 ex) {
        }
        return message;
    }

    /**
     * Find tertiary message.
     *
     * @return the first newest message in the SECONDARY_ALT folder or null
     */
    public Account2 findTertiaryMessage() {
        Account2 message = null;
        try {
            // Searches SECONDARY_ALT, newest first.
            message = findFirstMessage(Account2.MailQueryOrder.NEWEST, Account2.FolderId.SECONDARY_ALT);
        } catch (MailStorageException3 ex) {
        }
        return message;
    }

    /**
     * Returns the first message of the folder from the second mailbox,
     * with messages in the given order.
     *
     * @param order the order to get messages with
     * @param folderId the folder
     * @return the first message or null
     */
    private final Account2 findFirstMessage(Account2.MailQueryOrder order,
            Account2.FolderId folderId) {

        Account2 message = null;

        try {
            // Always the second mailbox of the session, unlike findMessage, which uses index 0.
            MailStore4 mailbox = getMailboxAt(1);
            if (mailbox != null) {
                Account2[] filteredMessages = mailbox.filterByFolder(
                        folderId, mailbox.getMessages(order));
                // An empty filter result leaves the message null.
                if (filteredMessages.length >= 1) {
                    message = filteredMessages[0];
                }
            }
        } catch (MailStorageException3 ex) {
        }
        return message;
    }

    /**
     * Finds the message by the display index (1, 2 or 3).
     *
     * @param displayIndex the display index to use to map to a folder
     * @return the message found; if none found, will be null
     */
    public Account2 findMessageByFolder(int displayIndex) {
        Account2 message = null;

        try {
            // Display index 1 maps to secondary, 2 to tertiary and 3 to primary. Any other value
            // yields null.
            if (displayIndex == 1) {
                message = findSecondaryMessage();
            } else if (displayIndex == 2) {
                message = findTertiaryMessage();
            } else if (displayIndex == 3) {
                message = findPrimaryMessage();
            }
        } catch (MailStorageException3 ex) {
        }

        return message;
    }

    //
    // internal helper methods
    //

    /**
     * Gets the mail box from the account holder.
     *
     * @param mailBoxNumber the index of the mail box to retrieve
     */
    private final MailStore4 getMailboxAt(int mailBoxNumber) {
        AccountHolder holder = AccountManager3.requireInstance().currentSession();
        // With no current session there is no mailbox, and callers treat null as no messages.
        return holder != null ? holder.getAccount(mailBoxNumber) : null;
    }

}
