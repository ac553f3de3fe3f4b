/*
 * Batches mail sync items, sends each batch through MailProcessor, and applies every processed
 * result to the active account's mail store. enqueue and flushPending hand the batch to
 * processPending. processPending reads each item's status and then either skips the item, applies
 * the operation it carries, defers that operation for retryFailed, or resets sync state; one
 * change or full-change notification follows the batch. executeOperation sends folder-level
 * operations (BodyBlock) and mail-level operations (HeaderBlock) to handlers that delete or rename
 * folders, move mails, set flags and record sync times. Before each item's operation runs,
 * accountId is set from that item, and the mail handlers read it as the mail id.
 */
package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class MailSyncQueue {

    /**
     * Logger created in the static initializer below; every debug, warn and error message in this
     * class goes through it.
     */
    private static DcmPrettyLog LOG;

    private static final boolean DEBUG = false;

    /**
     * Single shared instance, built in the static initializer and returned by getInstance.
     */
    private static MailSyncQueue INSTANCE;

    /**
     * Largest batch size; canCoalesce enforces the same limit with the literal 1000.
     */
    public static final int MAX_PENDING = 1000;

    /**
     * Id taken from each processed item's response request in processPending, just before that
     * item is applied. applyMailSync, applyMailUpdate and applyDateUpdate read it as the mail id,
     * so it is only meaningful while an item is being applied.
     */
    private String accountId;

    /**
     * Current batch. canCoalesce admits a new item only if it has the same listed type as the last
     * one, so a batch holds one kind of item.
     */
    private ArrayList<BaseItem> pendingOperations;

    /**
     * Operations whose items came back DEFERRED during processPending. They wait here until
     * retryFailed re-checks them and clears the list.
     */
    private ArrayList<MailCodeConstants> retryItems;

    /**
     * Counts RESET statuses: the first sets it and the next one turns the reset into a full
     * refresh (see processPending). An OK MailAttachmentSet clears it.
     */
    private boolean toggleState;

    private MailSyncQueue() {
        pendingOperations = new ArrayList();
        retryItems = new ArrayList();
        toggleState = false;
    }

    public boolean isToggleState() {
        return toggleState;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Called by processPending once per processed item, so the value always belongs to the item
     * being applied at that moment.
     */
    public void setAccountId(String accountId) {
        try {
            this.accountId = accountId;
        } catch (MessageEncodingException e) {
        }
    }

    public int getPendingCount() {
        int count = 0;
        try {
            count = pendingOperations.size();
        } catch (MessageEncodingException e) {
        }
        return count;
    }

    /**
     * No lazy creation: the instance is built when the class loads, so this is null only if the
     * static initializer failed.
     */
    public static MailSyncQueue getInstance() {
        return INSTANCE;
    }

    /**
     * Adds an item to the batch. If the item cannot join the current batch, the batch is processed
     * first and its items are returned; otherwise this returns null. Example: two MailEntry items
     * queued and a MailLink arrives, so both entries are processed and returned, and the MailLink
     * starts a new batch of one.
     */
    public BaseItem[] enqueue(BaseItem item)
            throws CarrierMailException2 {
        BaseItem[] result = null;

        // Processing before the add keeps the new item out of the batch being sent, so it begins
        // the next batch.
        if (!canCoalesce(item)) {
            result = processPending();
        }

        pendingOperations.add(item);

        return result;
    }

    /**
     * Processes whatever is queued. With an empty batch nothing is sent and null is returned, so
     * callers must accept null.
     */
    public BaseItem[] flushPending() throws CarrierMailException2 {
        BaseItem[] result = null;

        LOG.debug(StringDecoder.lastIndexOf(88, ""));

        if (pendingOperations.size() > 0) {
            result = processPending();
        }

        return result;
    }

    /**
     * Drops queued items without sending them; retryItems is left as it is.
     */
    public void clearPending() {
        try {
            pendingOperations.clear();
        } catch (MessageEncodingException e) {
        }
    }

    /**
     * Re-checks the deferred operations collected by processPending. A DELETE_FOLDER is replayed
     * only if the folder can no longer be found. A RENAME_FOLDER is replayed only if the folder
     * already carries the new name. All work runs inside one transaction under the store lock.
     */
    public void retryFailed() {
        LOG.debug(StringResolver.valueOf("", -70));

        MailStore3 store = SettingsLoader.getInstance().getMailStore(getCurrentAccount());

        // The lock from the active account's store serializes these writes with processPending,
        // which takes the same lock.
        synchronized (store.getLock()) {
            store.openDatabase();
            store.beginTransaction();
            try {
                for (MailCodeConstants operation : retryItems) {
                    // Only valid operations are BodyBlocks, as in executeOperation; invalid ones
                    // would fail the cast below, so they are skipped.
                    if ((operation == null) || (!operation.isValid()))
                        continue;

                    MailStore4 account = getCurrentAccount();
                    MailStore3 accountStore;
                    if (account != null)
                        accountStore = SettingsLoader.getInstance().getMailStore(account);
                    else {
                        accountStore = null;
                    }
                    BodyBlock block = (BodyBlock) operation;
                    int type = block.getType();
                    String key = block.getFolderKey();

                    // A null key or a missing account store leaves nothing to check, so the
                    // operation is skipped and is dropped once the list is cleared.
                    if ((key == null) || (accountStore == null))
                        continue;

                    if (type == BodyBlock.BodyType.DELETE_FOLDER.code()) {
                        LOG.debug(StringResolver.valueOf("", 34) + key);

                        // The store no longer knows the folder, so applyFolderOp moves any mails
                        // the account still lists for that key and then deletes the key.
                        if (accountStore.findFolder(key) == null) {
                            LOG.debug(StringDecoder.lastIndexOf(2, ""));
                            applyFolderOp(block);
                        }
                    } else if (type == BodyBlock.BodyType.RENAME_FOLDER.code()) {
                        Account2 folder = account.getFolder(key);
                        if (folder == null) {
                            continue;
                        }
                        String folderName = folder.getName();
                        LOG.debug(StringResolver.valueOf("", 17) + folderName);

                        String value = block.getValue();
                        String newName = null;
                        if (value != null) {
                            String[] parts = MailTarget
                                    .splitPair(value);
                            // splitPair's second element is the new folder name; applyFlagOp reads
                            // the same index.
                            newName = parts[1];
                            LOG.debug(StringDecoder.lastIndexOf(4, "") + newName);
                        }

                        // The rename is replayed only when the current name equals the new name; a
                        // null current name or a mismatch skips it.
                        if ((folderName == null)
                                || (!folderName.equals(newName)))
                            continue;
                        LOG.debug(StringResolver.valueOf("", 62));
                        applyFlagOp(block);
                    }
                }
            } catch (Exception e) {
                if (LOG.isDebugEnabled())
                    e.printStackTrace();
            } finally {
                // Runs even after an exception, so each deferred operation gets at most one retry
                // per call and is then discarded.
                retryItems.clear();
                store.endTransaction();
            }
        }
    }

    /**
     * True when the batch is empty. False when it holds 1000 or more items. Otherwise true only if
     * the item and the last queued item are both instances of the same one of the eight listed
     * types.
     */
    private final boolean canCoalesce(BaseItem item) {
        int size = pendingOperations.size();
        boolean result;
        if (size == 0)
            result = true;
        else if (size >= 1000) {
            result = false;
        } else {
            // Only the last element is compared; because every admitted item matches its
            // predecessor, the whole batch shares that type.
            BaseItem last = pendingOperations.get(size - 1);

            result = (((item instanceof MailSummaryEntry)) && ((last instanceof MailSummaryEntry)))

            || (((item instanceof MailEntry2)) && ((last instanceof MailEntry2)))

            || (((item instanceof MailLink)) && ((last instanceof MailLink)))

            || (((item instanceof MailAttachmentSet)) && ((last instanceof MailAttachmentSet)))

            || (((item instanceof MailEntry)) && ((last instanceof MailEntry)))

            || (((item instanceof MailRecord)) && ((last instanceof MailRecord)))

            || (((item instanceof MailListEntry)) && ((last instanceof MailListEntry)))

            || (((item instanceof CarrierMessage)) && ((last instanceof CarrierMessage)));
        }
        return result;
    }

    /**
     * Sends the batch to MailProcessor and applies the results under the store lock, in chunks of
     * at most 200 items per transaction. Returns the queued items, not the processed ones, and
     * empties the queue. A refresh or full refresh requested by any item is sent once, after all
     * chunks.
     */
    private final BaseItem[] processPending()
            throws CarrierMailException2 {
        for (BaseItem item : pendingOperations) {
            LOG.debug(StringResolver.valueOf("", 5) + item.toString());
        }

        ArrayList<BaseItem> processed = MailProcessor.getInstance().processAll(
                pendingOperations);
        // Flags that become 1 when any item asks for a refresh; fullRefresh wins over refresh at
        // the end.
        int fullRefresh = 0;
        int refresh = 0;

        SettingsLoader settingsLoader = SettingsLoader.getInstance();
        MailStore3 store = settingsLoader.getMailStore(getCurrentAccount());

        // m is the index into the processed list and carries over between chunks; batchCount
        // counts items in the current chunk.
        int batchCount = 0;
        int m = 0;

        // The store lock is released after every 200 items
        do {
            synchronized (store.getLock()) {
                try {
                    // Each chunk opens the database and begins its own transaction; the finally
                    // below ends it even if applying an item throws.
                    store.openDatabase();
                    store.beginTransaction();

                    for (; m < processed.size(); m++) {
                        BaseItem item = processed.get(m);
                        boolean apply = false;
                        boolean notify = false;

                        // Must run before the operation is applied, because the mail handlers read
                        // this id through getAccountId.
                        setAccountId(item.getResponse().getRequest().getId());

                        int status = item.getStatus();

                        int okStatus = BaseItem.OperationType.OK
                                .code();

                        if (status == okStatus) {
                            // A successful MailAttachmentSet clears the RESET counter, so a later
                            // RESET starts counting again from one.
                            if ((item instanceof MailAttachmentSet)) {
                                toggleState = false;
                            }
                            LOG.debug(StringResolver.valueOf("", 6)
                                    + item.toString());

                            SettingsLoader.ResponseHolder response = settingsLoader
                                    .applyItem(item);

                            // Anything other than SUCCESS from applyItem is only logged; the item
                            // still counts as handled.
                            if (response != SettingsLoader.ResponseHolder.SUCCESS) {
                                LOG.debug(StringResolver.valueOf("", 90) + response.toString());
                            }
                        } else {

                            if (status == BaseItem.OperationType.NOT_MODIFIED.code()) {
                                LOG.debug(StringDecoder.lastIndexOf(203, "")
                                        + item.toString());

                            } else if (status == BaseItem.OperationType.APPLY
                                    .code()) {
                                LOG.debug(StringResolver.valueOf("", -38)
                                        + item.toString());

                                apply = true;
                            } else if (status == BaseItem.OperationType.APPLY_AND_REFRESH
                                    .code()) {
                                LOG.debug(StringResolver.valueOf("", 14)
                                        + item.toString());

                                refresh = 1;
                                apply = true;
                            } else if (status == BaseItem.OperationType.DEFERRED
                                    .code()) {
                                LOG.debug(StringDecoder.lastIndexOf(26, "")
                                        + item.toString());

                                // The operation is saved for retryFailed instead of being applied
                                // now, and a plain refresh is requested.
                                retryItems.add(item.getResponse().getOperation());

                                refresh = 1;
                            } else if (status == BaseItem.OperationType.APPLY_AND_FULL_REFRESH
                                    .code()) {
                                LOG.debug(StringDecoder.lastIndexOf(116, "")
                                        + item.toString());

                                fullRefresh = 1;
                                apply = true;
                            } else if (status == BaseItem.OperationType.RESET
                                    .code()) {
                                // The first RESET requests a refresh and sets toggleState. A
                                // second RESET with no OK MailAttachmentSet between them requests
                                // a full refresh and clears toggleState. A third would start the
                                // cycle again.
                                store.resetSyncState();

                                LOG.debug(StringResolver.valueOf("", 45)
                                        + item.toString());

                                refresh = 1;
                                if (toggleState) {
                                    fullRefresh = 1;
                                    toggleState = false;
                                } else {
                                    toggleState = true;
                                }
                            } else if (status == BaseItem.OperationType.APPLY_AND_NOTIFY
                                    .code()) {
                                LOG.debug(StringDecoder.lastIndexOf(1197, "")
                                        + item.toString());

                                apply = true;
                                notify = true;
                            }

                            // A failed apply is answered with a full refresh. Statuses not listed
                            // here and NOT_MODIFIED leave apply false, so nothing is applied for
                            // them.
                            if ((apply) && (!applyOperation(item, notify))) {
                                fullRefresh = 1;
                            }
                        }

                        batchCount++;
                        // The break skips the for loop's m++, so m still points at the item just
                        // handled. Example: with 450 items, chunks cover indexes 0 to 199 and 200
                        // to 399, then 400 to 449, where the loop ends at m = 450.
                        if (batchCount >= 200) {
                            batchCount = 0;
                            break;
                        }
                    }
                } finally {
                    store.endTransaction();
                }
                // This advances past the last handled item. After a normal loop end it pushes m to
                // size + 1, which ends the do-while. An empty result list still opens and ends one
                // transaction.
                m++;
            }
        } while (m < processed.size());

        // The returned array holds what was queued, in queue order.
        BaseItem[] items = pendingOperations.toArray(new BaseItem[0]);
        pendingOperations.clear();

        // Sends at most one notification per batch; a full change replaces a plain change.
        if (fullRefresh != 0)
            SettingsLoader.getInstance().notifyFullChange();
        else if (refresh != 0) {
            SettingsLoader.getInstance().notifyChange();
        }

        return items;
    }

    /**
     * Runs the operation carried by the item's response. A false result makes processPending ask
     * for a full refresh.
     */
    private final boolean applyOperation(BaseItem item,
                                         boolean notify) {
        boolean result = false;

        try {
            result = executeOperation(item.getResponse().getOperation(), notify);
        } catch (MessageEncodingException e) {
        }
        return result;
    }

    /**
     * Two-level dispatch. A valid operation is read as a BodyBlock and sent to a folder handler;
     * an invalid one is read as a HeaderBlock and sent to a mail handler. An unknown type is
     * logged and returns false, as does a swallowed MessageEncodingException.
     */
    public boolean executeOperation(MailCodeConstants operation,
                                    boolean notify) {
        boolean result = false;
        try {
            if (operation.isValid()) {
                BodyBlock block = (BodyBlock) operation;
                int i = block.getType();

                int SellerOrdersee = BodyBlock.BodyType.DELETE_FOLDER.code();

                if (i == SellerOrdersee) {
                    result = applyFolderOp(block);

                } else {

                    SellerOrdersee = BodyBlock.BodyType.RENAME_FOLDER.code();

                    if (i == SellerOrdersee) {
                        result = applyFlagOp(block);

                    } else {

                        SellerOrdersee = BodyBlock.BodyType.FOLDER_DATE
                                .code();

                        if (i == SellerOrdersee) {
                            result = applyDateOp(block);

                        } else {

                            SellerOrdersee = BodyBlock.BodyType.CUE_STATUS_FOLDER
                                    .code();

                            if (i == SellerOrdersee) {
                                // Nothing to apply for this type, but it still counts as success,
                                // so no full refresh follows.
                                result = applyNoOp(block);
                            } else {
                                LOG.debug(StringResolver.valueOf("", -5));
                            }
                        }
                    }
                }
            } else {
                HeaderBlock header = (HeaderBlock) operation;

                int i = header.getType();

                int SellerOrder = HeaderBlock.HeaderType.MAIL_FLAGS.code();

                if (i == SellerOrder) {
                    result = applyMailSync(header, notify);
                } else {

                    SellerOrder = HeaderBlock.HeaderType.MAIL_DATE.code();

                    if (i == SellerOrder) {
                        result = applyDateUpdate(header);
                    } else {

                        SellerOrder = HeaderBlock.HeaderType.MOVE_MAIL.code();

                        if (i == SellerOrder) {
                            result = applyMailUpdate(header);
                        } else {
                            SellerOrder = HeaderBlock.HeaderType.CUE_STATUS_MAIL
                                    .code();

                            if (i == SellerOrder) {
                                result = applyNoOpMail(header);
                            } else {
                                SellerOrder = HeaderBlock.HeaderType.RESET_MAIL
                                        .code();

                                if (i == SellerOrder) {
                                    // Unlike the other header handlers, applyReset ignores the
                                    // header itself.
                                    result = applyReset();
                                } else {
                                    LOG.debug(StringDecoder.lastIndexOf(195, ""));
                                }
                            }
                        }
                    }
                }
            }
        } catch (MessageEncodingException e) {
        }
        return result;
    }

    /**
     * Deletes a folder from the active account's store, first moving the folder's mails to the
     * inbox or the outbox depending on the folder kind. Returns true once the delete step is
     * reached, even when moving or deleting logged a FolderException2. Returns false when there is
     * no account or store, or when another exception escapes.
     */
    private final boolean applyFolderOp(BodyBlock block) {
        MailStore4 account = getCurrentAccount();

        if (account != null) {
            MailStore3 store = SettingsLoader
                    .getInstance().getMailStore(account);

            if (store != null) {
                try {
                    try {
                        int kind = block.getFolderKind();

                        String key = block.getFolderKey();

                        Account2 folder = account.getFolder(key);

                        int count = 0;
                        if (folder != null) {
                            // A folder the account does not know has a count of 0, which skips the
                            // move step and goes straight to the delete.
                            count = account.getMailCount(key);
                        }
                        if (count > 0) {
                            try {
                                // Move the folder's mails out before deleting it
                                List<String> mailIds = folder.getMailIds(0, count - 1);
                                Account2 target;

                                // A receive-kind folder sends its mails to the inbox; any other
                                // kind sends them to the outbox.
                                if (kind == BodyBlock.BodyType.RECEIVE_FOLDER
                                        .code()) {
                                    target = findFolderByType(
                                            Account2.MailQueryOrder.RECEIVED,
                                            Account2.FolderId.INBOX);
                                } else {

                                    target = findFolderByType(
                                            Account2.MailQueryOrder.SENT,
                                            Account2.FolderId.OUTBOX);
                                }

                                String targetId = target.getId();

                                for (String mailId : mailIds) {
                                    // A null mail id or target id is logged and skipped, and the
                                    // loop carries on with the remaining mails.
                                    if ((mailId == null) || (targetId == null)) {
                                        LOG.warn(StringResolver.valueOf("", 5));
                                    } else {
                                        store.moveMail(mailId, targetId, null, true);
                                    }
                                }
                            } catch (FolderException2 e) {
                                LOG.warn(StringResolver.valueOf("", 6));
                            } catch (ConnectionException5 e) {
                                LOG.warn(StringDecoder.lastIndexOf(525, ""));
                            }
                        }
                        // The delete runs even if some moves failed, so mails that were not moved
                        // go with the folder.
                        if (key != null)
                            store.deleteFolder(key);
                        else
                            LOG.warn(StringResolver.valueOf("", 3));
                    } catch (FolderException2 e) {
                        LOG.warn(StringDecoder.lastIndexOf(1403, ""));
                    }
                    return true;
                } catch (Exception e) {
                    // Both branches end in false, either here or at the final return.
                    if (LOG.isDebugEnabled()) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Renames the folder named by the block's key to the second half of the block's value. A
     * missing value, key or name is only logged and still returns true. Only a missing account or
     * store, or an unexpected exception, returns false.
     */
    private final boolean applyFlagOp(BodyBlock block) {
        MailStore4 account = getCurrentAccount();
        boolean result = true;

        if (account != null) {
            MailStore3 store = SettingsLoader
                    .getInstance().getMailStore(account);

            if (store != null) {
                try {
                    String key = block.getFolderKey();

                    String value = block.getValue();

                    if (value != null) {
                        String[] parts = MailTarget.splitPair(value);
                        String name = parts[1];

                        if ((key != null) && (name != null)) {
                            try {
                                // A rename that raises FolderException2 is logged, and the method
                                // still returns true.
                                store.renameFolder(key, name, 0);
                            } catch (FolderException2 e) {
                                LOG.warn(StringResolver.valueOf("", 221));
                            }
                            return result;
                        }
                        LOG.warn(StringDecoder.lastIndexOf(51, ""));
                        return result;
                    }
                    LOG.warn(StringDecoder.lastIndexOf(160, ""));
                    return result;
                } catch (Exception e) {
                    if (LOG.isDebugEnabled()) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resets the count of the block's folder to 0 and records the block's timestamp minus one as
     * the folder sync time. A stored time that is earlier is kept. A null timestamp, or one equal
     * to the string compared below, returns false and changes nothing.
     */
    private final boolean applyDateOp(BodyBlock block) {
        String timestamp = block.getTimestamp();
        boolean result;

        if ((timestamp == null)
                || (timestamp.equals(StringDecoder.lastIndexOf(315, "")))) {
            result = false;
        } else {
            long l = 0L;
            try {
                // A timestamp that fails to parse leaves l at 0, which the clamp below keeps at 0.
                l = TimeParser.parse(timestamp);
            } catch (NumberFormatException e) {
                LOG.error(e.toString());
            }

            // One unit is subtracted and the result clamped at zero; for example, a parsed 1000
            // becomes 999 and a parsed 0 stays 0.
            l--;
            if (l < 0L) {
                l = 0L;
            }
            AccountStore2 accountStore = AccountStore2.getInstance();

            String lastSync = accountStore.getFolderSyncTime();

            MailStore4 account = getCurrentAccount();
            MailStore3 store = SettingsLoader
                    .getInstance().getMailStore(account);
            try {
                // Runs before the time comparison, so the count is reset even when the stored time
                // is kept.
                store.setFolderCount(block.getFolderKey(), 0);
            } catch (FolderException2 e) {
                LOG.warn(StringResolver.valueOf("", 495));
            }

            if (lastSync != null) {
                long l2 = 0L;
                try {
                    l2 = TimeParser.parse(lastSync);
                } catch (NumberFormatException e) {
                    LOG.error(e.toString());
                }

                // Keeps the earlier stored time. Example: a stored 500 against a new 999 returns
                // true without writing, while a stored 2000 is overwritten with 999. A stored
                // value that fails to parse reads as 0.
                if (l2 < l) {
                    return true;
                }
            }
            accountStore.setFolderSyncTime(TimeParser.format(l));
            result = true;
        }
        return result;
    }

    private final boolean applyNoOp(BodyBlock cueStatusFolder) {
        return true;
    }

    /**
     * Applies seen, replied, flagged, forwarded and locked changes from the header details to the
     * mail whose id is in accountId. Set and cleared changes are recorded as parallel code and
     * state lists for the store. Returns true unless an exception other than ConnectionException5
     * escapes.
     */
    private final boolean applyMailSync(HeaderBlock header,
                                        boolean notify) {
        boolean result = false;
        MailStore4 account = getCurrentAccount();
        String mailId = null;
        if (account != null) {
            MailStore3 store = SettingsLoader
                    .getInstance().getMailStore(account);
            // Flag codes and whether each was set (1) or cleared (0)
            List<Integer> flagCodes = new ArrayList<>();

            List<Integer> flagStates = new ArrayList<>();

            if (store != null) {
                try {
                    // The header's own mail id is only checked for null; the flags are written to
                    // the id from getAccountId.
                    if (header.getMailId() == null) {
                        LOG.warn(StringDecoder.lastIndexOf(5, ""));
                    } else {
                        mailId = getAccountId();

                        if (mailId == null) {
                            LOG.warn(StringDecoder.lastIndexOf(12, ""));
                        } else {
                            try {
                                // Flags are read first and each add or remove works on that array,
                                // so flags the header does not mention are written back unchanged.
                                MailFlag[] flags = store.getFlags(mailId);
                                HeaderBlock.ValueRange details = header
                                        .getDetails();
                                if (details.getSeenState() == HeaderBlock.HeaderType.SEEN_SET
                                        .code()) {
                                    // Each recorded change adds one entry to both lists at the
                                    // same time, keeping the code and its 1 (set) or 0 (cleared)
                                    // state at the same index.
                                    flagCodes.add(Integer.valueOf(1));
                                    flagStates.add(Integer.valueOf(1));

                                    flags = MailFlag.add(
                                            flags, MailFlag.SEEN);
                                } else if (details.getSeenState() == HeaderBlock.HeaderType.SEEN_CLEARED
                                        .code()) {
                                    flagCodes.add(Integer.valueOf(1));
                                    flagStates.add(Integer.valueOf(0));

                                    flags = MailFlag.remove(
                                            flags, MailFlag.SEEN);
                                }
                                if (details.getRepliedState() == HeaderBlock.HeaderType.REPLIED_SET
                                        .code()) {
                                    flagCodes.add(Integer.valueOf(0));
                                    flagStates.add(Integer.valueOf(1));

                                    flags = MailFlag.add(
                                            flags, MailFlag.REPLIED);
                                } else if (details.getRepliedState() == HeaderBlock.HeaderType.REPLIED_CLEARED
                                        .code()) {
                                    flagCodes.add(Integer.valueOf(0));
                                    flagStates.add(Integer.valueOf(0));

                                    flags = MailFlag.remove(
                                            flags, MailFlag.REPLIED);
                                }
                                if (details.getFlaggedState() == HeaderBlock.HeaderType.FLAGGED_SET
                                        .code()) {
                                    flagCodes.add(Integer.valueOf(5));
                                    flagStates.add(Integer.valueOf(1));

                                    flags = MailFlag.add(
                                            flags, MailFlag.FLAGGED);
                                } else if (details.getFlaggedState() == HeaderBlock.HeaderType.FLAGGED_CLEARED
                                        .code()) {
                                    // Clearing FLAGGED, and clearing LOCKED below, changes the
                                    // flags but adds no entry to the recorded lists.
                                    flags = MailFlag.remove(
                                            flags, MailFlag.FLAGGED);
                                }
                                if (details.getForwardedState() == HeaderBlock.HeaderType.FORWARDED_SET
                                        .code()) {
                                    flagCodes.add(Integer.valueOf(2));
                                    flagStates.add(Integer.valueOf(1));

                                    flags = MailFlag.add(
                                            flags, MailFlag.FORWARDED);
                                } else if (details.getForwardedState() == HeaderBlock.HeaderType.FORWARDED_CLEARED
                                        .code()) {
                                    flagCodes.add(Integer.valueOf(2));
                                    flagStates.add(Integer.valueOf(0));

                                    flags = MailFlag.remove(
                                            flags, MailFlag.FORWARDED);
                                }
                                if (details.getLockedState() == HeaderBlock.HeaderType.LOCKED_SET
                                        .code()) {
                                    flagCodes.add(Integer.valueOf(4));
                                    flagStates.add(Integer.valueOf(1));

                                    flags = MailFlag.add(
                                            flags, MailFlag.LOCKED);
                                } else if (details.getLockedState() == HeaderBlock.HeaderType.LOCKED_CLEARED
                                        .code()) {
                                    flags = MailFlag.remove(
                                            flags, MailFlag.LOCKED);
                                }
                                // Writes the whole updated array in one call rather than one call
                                // per flag.
                                store.setFlags(mailId, flags, true);
                            } catch (ConnectionException5 e) {
                                LOG.warn(StringDecoder.lastIndexOf(11, ""));
                            }
                        }
                    }
                    result = true;
                } catch (Exception e) {
                    if (LOG.isDebugEnabled())
                        e.printStackTrace();
                } finally {
                    // In finally, so changes collected before an exception are still recorded.
                    // When no mail id was available the lists stay empty and nothing is recorded.
                    if ((flagCodes.size() > 0) && (flagStates.size() > 0))
                        store.recordFlagChanges(mailId, flagCodes, flagStates);
                    // Reported whenever notify is set and the store exists, even if nothing
                    // changed or an exception occurred.
                    if (notify) {
                        Analytics.getInstance().report(
                                Analytics.NotifyReason.FLAGS_CHANGED);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Moves the mail in accountId to the header's destination folder. If the store rejects the
     * move with FolderException2, the mail goes to the inbox or the outbox instead, depending on
     * its mailbox type, and that move is written to the account's move log. The finally always
     * updates the mail's status, even on an early return or a failure.
     */
    private final boolean applyMailUpdate(HeaderBlock header) {
        MailStore4 account = getCurrentAccount();
        boolean result = false;
        String mailId = null;
        if (account != null) {
            MailStore3 store = SettingsLoader
                    .getInstance().getMailStore(account);
            if (store != null) {
                try {
                    HeaderBlock.ValueRange destination = header
                            .getDestination();

                    HeaderBlock.ValueRange details = header
                            .getDetails();

                    String folderName1 = destination.getFolderId();

                    String folderName2 = details.getCurrentFolderId();

                    String headerMailId = header.getMailId();

                    if ((folderName1 == null) || (folderName2 == null)
                            || (headerMailId == null)) {
                        LOG.warn(StringDecoder.lastIndexOf(4, ""));
                    } else {
                        String currentId = getAccountId();
                        // A mismatch between the stored folder and the header's current folder is
                        // only logged; the move still goes ahead.
                        if ((currentId != null) && (!folderName2.equals(store.getFolderOf(currentId))))
                            LOG.debug(StringResolver.valueOf("", 169));

                        mailId = getAccountId();
                        if (mailId == null) {
                            LOG.warn(StringResolver.valueOf("", 2709));
                        } else {
                            if (folderName1.equals(StringResolver.valueOf("", -17))) {
                                // This return still runs the finally, so the status is updated
                                // without a move, and the false result makes processPending ask
                                // for a full refresh.
                                return false;
                            }
                            try {
                                store.moveMail(mailId, folderName1, null, true);
                            } catch (ConnectionException5 e) {
                                LOG.warn(StringResolver.valueOf("", -75));
                            } catch (FolderException2 e) {
                                // The fallback needs a mailbox entry in the account registry;
                                // without one the mail stays where it is and the method still
                                // returns true.
                                Mailbox mailbox = account.getRegistry()
                                        .getMailbox(mailId);

                                if (mailbox != null) {
                                    Account2 folder;
                                    String label;

                                    if (mailbox.getMailboxType() == Mailbox.MailboxType.RECEIVED) {
                                        folder = findFolderByType(
                                                Account2.MailQueryOrder.RECEIVED,
                                                Account2.FolderId.INBOX);

                                        label = StringDecoder.lastIndexOf(4, "");
                                    } else {
                                        folder = findFolderByType(
                                                Account2.MailQueryOrder.SENT,
                                                Account2.FolderId.OUTBOX);

                                        label = StringResolver.valueOf(
                                                "03456789", 130);
                                    }

                                    String folderId = folder.getId();
                                    if (folderId != null) {
                                        store.moveMail(mailId, folderId, null,
                                                true);
                                        // Only the fallback move is logged with a label; a direct
                                        // move to the destination writes no log entry.
                                        account.getMoveLog().record(
                                                mailId,
                                                folderId,
                                                label,
                                                StringDecoder
                                                        .lastIndexOf(4, ""), null);
                                    }
                                }
                            }
                        }
                    }
                    result = true;
                } catch (Exception e) {
                    if (LOG.isDebugEnabled())
                        e.printStackTrace();
                } finally {
                    // Runs on every path through the try, including when mailId is still null.
                    store.updateStatus(mailId, 3, 1);
                }
            }
        }
        return result;
    }

    /**
     * Same rules as applyDateOp, but for the mail sync time: timestamp minus one, clamped at zero,
     * written only when no stored time is earlier. Instead of a folder count it updates the state
     * of the mail whose id is in accountId.
     */
    private final boolean applyDateUpdate(HeaderBlock header) {
        String timestamp = header.getTimestamp();
        boolean result;
        if ((timestamp == null)
                || (timestamp.equals(StringDecoder.lastIndexOf(1989, "")))) {
            result = false;
        } else {
            long l = 0L;
            try {
                l = TimeParser.parse(timestamp);
            } catch (NumberFormatException e) {
                LOG.error(e.toString());
            }

            l--;
            if (l < 0L) {
                l = 0L;
            }
            AccountStore2 accountStore = AccountStore2.getInstance();

            String lastSync = accountStore.getMailSyncTime();

            MailStore4 account = getCurrentAccount();
            MailStore3 store = SettingsLoader
                    .getInstance().getMailStore(account);

            // Runs before the time comparison, so the mail state is updated even when the stored
            // time is kept.
            store.updateMailState(getAccountId());

            if (lastSync != null) {
                long l2 = 0L;

                try {
                    l2 = TimeParser.parse(lastSync);
                } catch (NumberFormatException e) {
                    LOG.error(e.toString());
                }

                // An earlier stored time wins; for example, a stored 10 against a new 49 returns
                // true and leaves 10 in place.
                if (l2 < l) {
                    return true;
                }
            }
            accountStore.setMailSyncTime(TimeParser.format(l));
            result = true;
        }
        return result;
    }

    private final boolean applyNoOpMail(HeaderBlock cueStatusMail) {
        return true;
    }

    /**
     * Sets the count of the active account's default folder to 0. Always returns true; a
     * FolderException2 is only logged.
     */
    private final boolean applyReset() {
        MailStore4 account = getCurrentAccount();
        MailStore3 store = SettingsLoader
                .getInstance().getMailStore(account);
        try {
            store.setFolderCount(account.getDefaultFolder().getKey(), 0);
        } catch (FolderException2 e) {
            LOG.warn(StringResolver.valueOf("", 3));
        }
        return true;
    }

    /**
     * Null when no account is active; otherwise the registry of the account's first store.
     */
    public static HandlerRegistry getCurrentStore() {
        MailStore4 account = getCurrentAccount();

        return account != null ? account.getRegistry() : null;
    }

    /**
     * Every handler resolves the account here on each call, so switching the active account
     * mid-batch changes the target of later items.
     */
    public static MailStore4 getCurrentAccount() {
        Account3 active = AccountManager3.getInstance().getActiveAccount();

        return active != null ? active.getStore(0) : null;
    }

    /**
     * Returns the first folder of the active account that matches the folder id under the resolved
     * order. Returns null when there is no active account, no match, or a swallowed
     * MessageEncodingException.
     */
    public static Account2 findFolderByType(
            Account2.MailQueryOrder order,
            Account2.FolderId folderId) {
        Account2 result = null;
        try {
            MailStore4 account = getCurrentAccount();
            if (account != null) {

                Account2[] folders = account.findFolders(folderId,
                        account
                                .resolveOrder(order));

                // Only the first match is used when several folders share the id.
                if (folders.length > 0)
                    result = folders[0];
            }
        } catch (MessageEncodingException e) {
        }
        return result;
    }

    public void onIdle() {
    }

    static {
        try {
            // Runs once when the class loads, creating the logger and then the instance; if this
            // throws MessageEncodingException, both may stay null.
            LOG = (DcmPrettyLog) LogFactory
                    .getLogger(StringResolver.valueOf("", 233));

            INSTANCE = new MailSyncQueue();
        } catch (MessageEncodingException e) {
        }
    }
}
