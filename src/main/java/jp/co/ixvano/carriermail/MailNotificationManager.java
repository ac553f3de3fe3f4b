package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Keeps the messages of the current account in the notification slots.
 */
public class MailNotificationManager implements FolderListener.SessionListener,
        AccountManager3.Listener {

    /**
     * Kept false, so debug-only branches stay disabled.
     */
    private static final boolean debug = false;

    /**
     * Assigned once in the static block below and never reassigned.
     */
    private static MailNotificationManager INSTANCE;

    private static DcmPrettyLog log;

    static {
        try {
            // The instance is built before the log lookup, so a CarrierMailFault01 from that
            // lookup still leaves INSTANCE set and only log null.
            INSTANCE = new MailNotificationManager();
            log = (DcmPrettyLog) AppLogFactory.getLog(StringResolver.valueOf("nu(dg'd\u007fxial\u007f|}=wtdeq|hv}tr1nnvjblef|`ee\"CkxQc`zbtzZ}jiz{xSp.(6,6", 4));
        } catch (CarrierMailFault01 ex) {
        }
    }

    /** listeners for this service */
    private final List<MessageListener> listeners = new ArrayList<MessageListener>();

    /** Current mail account */
    private MailStore4 currentAccount;

    /**
     * Returns the instance created at class load. No lazy creation happens here.
     */
    public static MailNotificationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Singleton constructor.
     */
    private MailNotificationManager() {
    }

    /**
     * Switches to the first account of the given session.
     *
     * @param currentSession the session
     */
    public synchronized void onSessionChanged(AccountHolder currentSession) {
        try {
            // Only account index 0 of the session is followed. Only CarrierMailFault01 is
            // swallowed; other runtime exceptions reach the caller.
            switchAccount(currentSession.getAccount(0));
        } catch (CarrierMailFault01 ex) {
        }
    }

    /**
     * Adds a listener for messages.
     *
     * @param l the listener to add
     */
    public void addListener(MessageListener l) {
        // Null and already-registered listeners are ignored, so each listener is kept once.
        if ((l != null) && !listeners.contains(l)) {
            synchronized (listeners) {
                listeners.add(l);
            }
        }
    }

    /**
     * Removes a listener from receiving messages.
     *
     * @param l the listener to remove
     */
    public void removeListener(MessageListener l) {
        // Removing null or an unregistered listener leaves the list unchanged.
        if ((l != null) && listeners.contains(l)) {
            synchronized (listeners) {
                listeners.remove(l);
            }
        }
    }

    /**
     * Assigns the message to its slot and notifies the listeners.
     *
     * @param msg the message
     */
    public final synchronized void handleMessage(ContentStore msg) {
        // A null message, or one whose account is null, is dropped: no switch, no slot, no
        // notification.
        if (msg != null) {
            Account2 header = msg.getAccount();
            if (header != null) {
                MailStore4 handlerAccount = header.getStore();

                // The switch must come first. It can wipe all three slots on an account change,
                // which would erase the slot assigned just below.
                switchAccount(handlerAccount);
                assignSlot(msg.getUid(), header.getFolderId());
                // Listeners are told even when the folder id maps to no slot.
                notifyListeners(msg);
            }
        }
    }

    /**
     * Clears the folder with the given slot.
     *
     * @param slot slot enum
     */
    public final synchronized void clearFolder(Analytics.Slot slot) {
        try {
            // FIRST, SECOND and THIRD map to indexes 0, 1 and 2, the same indexes assignSlot
            // writes.
            int slotIndex = -1;

            if (slot == Analytics.Slot.FIRST) {
                slotIndex = 0;
            } else if (slot == Analytics.Slot.SECOND) {
                slotIndex = 1;
            } else if (slot == Analytics.Slot.THIRD) {
                slotIndex = 2;
            } else {
                // Any other value, including null, leaves the store untouched. Unlike
                // switchAccount, no analytics report is sent here.
                return;
            }

            // clear the stored slot
            AccountStore2.getInstance().setSlot(slotIndex, null);
        } catch (CarrierMailFault01 ex) {
        }
    }

    /**
     * Returns whether the slot holds a message.
     *
     * @param slot slot enum
     * @return true if set
     */
    public final synchronized boolean hasFolder(Analytics.Slot slot) {
        // initialize
        boolean has = false; // return value
        // Uses the same slot-to-index mapping as clearFolder.
        try {
            int slotIndex = -1;  // index to the slot array

            // Determine the correct slot index, or fail
            if (slot == Analytics.Slot.FIRST) {
                slotIndex = 0;
            } else if (slot == Analytics.Slot.SECOND) {
                slotIndex = 1;
            } else if (slot == Analytics.Slot.THIRD) {
                slotIndex = 2;
            } else {
                // An unknown or null slot reports false.
                return has;
            }

            // See if the slot is set or not
            has = (AccountStore2.getInstance().getSlot(slotIndex) != null);
        } catch (CarrierMailFault01 ex) {
        }

        // False also when CarrierMailFault01 was thrown while reading the slot.
        return has;
    }

    /**
     * Clears the slots holding the message when it has the UNREAD flag.
     *
     * @param msgUID the message uid
     * @param folder the folder being updated
     */
    @Override
    public void onMessageUpdated(String msgUID, FolderRef folder) {
        // Requires a prior switchAccount, since currentAccount is dereferenced; only
        // MailException10 is caught.
        try {
            ContentStore msg = currentAccount.getStore().getMessage(msgUID);
            if (msg != null && msg.hasFlag(MailFlag.UNREAD)) {
                // The folder must be an Account2 instance, or the cast throws ClassCastException.
                clearSlotsFor(msgUID, ((Account2) folder).getFolderId());
            }
        } catch (MailException10 ex) {
        }
    }

    /**
     * Listener method called when a message is moved.
     *
     * @param msgUid the message id
     * @param newFolder the folder being moved to
     * @param oldFolder the folder being moved from
     */
    @Override
    public void onMessageMoved(String msgUid, FolderRef newFolder,
            FolderRef oldFolder) {
        // don't need to do anything for a move
    }

    /**
     * Clears the slots holding the removed message.
     *
     * @param msgUid the msgUid to remove
     * @param folder the folder being updated
     */
    @Override
    public void onMessageRemoved(String msgUid, FolderRef folder) {
        try {
            // As in onMessageUpdated, the folder must be an Account2 instance.
            clearSlotsFor(msgUid, ((Account2) folder).getFolderId());
        } catch (CarrierMailFault01 ex) {
        }
    }

    /**
     * Called by the account manager; switches to the current session.
     */
    @Override
    public void onAccountChanged(String id, String status) {
        try {
            // The id and status are ignored; any change re-reads the current session.
            onSessionChanged(AccountManager3.requireInstance().currentSession());
        } catch (CarrierMailFault01 ex) {
        }
    }

    /**
     * Changed account
     *
     * @param store the new store
     */
    private final void switchAccount(MailStore4 store) {
        // Precondition: store is non-null. The manager registers with AccountManager3 only on the
        // first switch, while currentAccount is still null. The same store object returns early,
        // so it is never listened to twice.
        if (currentAccount != null) {
            if (currentAccount == store) {
                // no need to switch as this account
                // is already being checked
                return;
            }

            // stop listening to the last know store
            currentAccount.removeListener(this);
        } else {
            // listen for future stores
            AccountManager3.requireInstance().addListener(this);
        }

        AccountStore2 accountStore = AccountStore2.getInstance();
        String storeName = accountStore.getCurrentName();
        // The compare uses the persisted account name, not object identity. A different store
        // object with the same name keeps the slots.
        if (!store.getName().equals(storeName)) {
            // another account: clear all slots
            Analytics analytics = Analytics.getInstance();
            // Each filled slot is reported as REPLACED with clear set, then emptied.
            boolean clear = true;
            if (accountStore.getSlot(0) != null) {
                analytics.reportSlot(Analytics.Slot.FIRST,
                        Analytics.Reason.REPLACED, clear);

                accountStore.setSlot(0, null);
            }
            if (accountStore.getSlot(1) != null) {
                analytics.reportSlot(Analytics.Slot.SECOND,
                        Analytics.Reason.REPLACED, clear);

                accountStore.setSlot(1, null);
            }
            if (accountStore.getSlot(2) != null) {
                analytics.reportSlot(Analytics.Slot.THIRD,
                        Analytics.Reason.REPLACED, clear);

                accountStore.setSlot(2, null);
            }
            // Storing the new name makes a later switch to the same account skip the clearing.
            accountStore.setCurrentName(store.getName());
        }

        // register for notifications
        store.addListener(this);
        // Set last, after registering, so the early-return check sees only stores already listened
        // to.
        currentAccount = store;
    }

    /**
     * Assign the message to the correct slot.
     *
     * @param msgUid the message uid
     * @param folderId the folder id
     */
    private final void assignSlot(String msgUid, Account2.FolderId folderId) {
        try {
            AccountStore2 as = AccountStore2.getInstance();
            // PRIMARY and ALL both land in slot 0. Folder ids other than these four are not
            // placed.
            if ((folderId == Account2.FolderId.PRIMARY) ||
                    (folderId == Account2.FolderId.ALL)) {
                as.setSlot(0, msgUid);
            } else if (folderId == Account2.FolderId.SECONDARY) {
                as.setSlot(1, msgUid);
            } else if (folderId == Account2.FolderId.TERTIARY) {
                as.setSlot(2, msgUid);
            }
        } catch (CarrierMailFault01 ex) {
        }
    }

    /**
     * Clears the slot if set and the message matched based on the
     * folder id.
     *
     * @param msgUid the message uid
     * @param folderId the folder id
     */
    private final synchronized void clearSlotsFor(String msgUid,
            Account2.FolderId folderId) {

        // ALL checks all three slots, because its message may sit in any of them. Any other folder
        // id, including null, clears nothing.
        int[] slots = null;
        if (folderId == Account2.FolderId.PRIMARY) {
            slots = new int[] { 0 };
        } else if (folderId == Account2.FolderId.SECONDARY) {
            slots = new int[] { 1 };
        } else if (folderId == Account2.FolderId.TERTIARY) {
            slots = new int[] { 2 };
        } else if (folderId == Account2.FolderId.ALL) {
            slots = new int[] { 0, 1, 2 };
        }

        if (slots != null) {
            AccountStore2 as = AccountStore2.getInstance();
            for (int i : slots) {
                // A slot is cleared only if it still holds this uid, so a newer message in the
                // slot survives.
                clearSlotIfMatches(msgUid, i, as);
            }
        }
    }

    /**
     * Clear the slot indicated by the slot index if the msgUid matches
     * the current msg in the slot.
     *
     * @param msgUid the msg uid to check
     * @param slotIndex slot index
     * @param as a reference to account store
     */
    private final void clearSlotIfMatches(String msgUid, int slotIndex,
            AccountStore2 as) {

        String storedMsg = as.getSlot(slotIndex);
        // A null msgUid never matches, because equals(null) is false.
        if ((storedMsg != null) && storedMsg.equals(msgUid)) {
            // msg found and it matches the input message, clear
            Analytics analytics = Analytics.getInstance();
            // Indexes outside 0 to 2 return without clearing. Analytics is reported before the
            // slot is emptied.
            if (slotIndex == 0) {
                analytics.reportSlot(Analytics.Slot.FIRST,
                        Analytics.Reason.REPLACED, true);
            } else if (slotIndex == 1) {
                analytics.reportSlot(Analytics.Slot.SECOND,
                        Analytics.Reason.REPLACED, true);
            } else if (slotIndex == 2) {
                analytics.reportSlot(Analytics.Slot.THIRD,
                        Analytics.Reason.REPLACED, true);
            } else {
                // do nothing
                return;
            }
            as.setSlot(slotIndex, null);
        }
    }

    /** Why the slots are shown again. */
    public enum NotifyReason {
        CHANGED
    }

    /**
     * Reports each filled slot again, for the given reason.
     *
     * @param reason why
     */
    public final void update(NotifyReason reason) {
        updateFlag(reason, false);
    }

    /**
     * Reports each filled slot again, for the given reason, with the given clear flag.
     *
     * @param reason why
     * @param clear the flag handed on with each slot
     */
    public final synchronized void updateFlag(NotifyReason reason, boolean clear) {
        AccountStore2 as = AccountStore2.getInstance();
        Analytics.Slot[] slots = Analytics.Slot.values();
        for (int i = 0; i < slots.length; i++) {
            if (as.getSlot(i) != null) {
                Analytics.getInstance().reportSlot(slots[i], reason, clear);
            }
        }
    }

    /**
     * Notify listeners for the update.
     *
     * @param msg the message being handled.
     */
    private final void notifyListeners(ContentStore msg) {
        Iterator<MessageListener> iter = listeners.iterator();
        while (iter.hasNext()) {
            // Any Throwable from one listener is swallowed, so the remaining listeners still get
            // the message.
            try {
                iter.next().handleMessage(msg);
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Simple interface for message listeners
     */
    public interface MessageListener {
        /**
         * Called from within the manager's synchronized handleMessage.
         */
        public void handleMessage(ContentStore store);
    }

}
