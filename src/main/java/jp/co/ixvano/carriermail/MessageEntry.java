/*
 * Wraps one Account2 together with pending edits that save later applies to it: folder name,
 * folder type, folder code, sort key, sort type and sort direction. Each getter returns the
 * locally set value when there is one, otherwise derives it from the wrapped Account2, and logs a
 * warning when there is none. save first rejects a folder name already used by another account in
 * the same query order. It then either builds a new Account2 through AccountBuilder and registers
 * it with the store, or applies the edits to the existing one. Outcomes are int codes, with 10000
 * meaning the edits were applied.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.Account2.AccountBuilder;
import jp.co.ixvano.carriermail.MailAccount.FolderId;
import jp.co.ixvano.carriermail.Account2.MailKey;
import jp.co.ixvano.carriermail.Account2.MailKind;
import jp.co.ixvano.carriermail.Account2.MailQueryOrder;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MessageEntry {

    public interface MessageListener {
        void onStatusChanged(int status, int id);
        void onMessagesLoaded(int status, MessageEntry[] messages);
    }

    public static final int SORT_BY_DATE =1;
    public static final int SORT_BY_SIZE =2;
    public static final int SORT_BY_SENDER =3;
    public static final int SORT_BY_SUBJECT =4;
    public static final int SORT_BY_PRIORITY =5;
    public static final int SORT_BY_STATUS =6;
    public static final int SORT_NONE = -1;

    public static final int ORDER_ASC =1;
    public static final int ORDER_DESC =2;
    public static final int ORDER_NONE = -1;

    public static final int DIRECTION_FORWARD =1;
    public static final int DIRECTION_BACKWARD =2;
    public static final int DIRECTION_NONE =-1;

    private final DcmPrettyLog logger;

    private static final boolean DEBUG = false;

    /**
     * Set from the constructor id or from the wrapped message. getMessageId returns it, and it
     * picks the store passed to CarrierMailHelper.getStore. setMessageType writes to the wrapped
     * message, not to this field.
     */
    private int messageType;
    private String folderName = null;
    /**
     * For folderType, folderCode, sortKey and sortType, -1 means not set here. The getters then
     * derive the value from the wrapped message, and updateMessage leaves the matching Account2
     * property alone.
     */
    private int folderType = -1;
    private int folderCode = -1;
    private int sortKey = -1;
    private int sortType = -1;
    /**
     * Kept within 0 to 31 by setSortDirection and passed together with the kind to
     * Account2.setKind.
     */
    private int sortDirection =  0;

    /**
     * Null until createMessage builds one, and set back to null whenever creation does not end
     * with 10000.
     */
    private Account2 message = null;

    /**
     * No Account2 is wrapped, so a later save takes the create path.
     */
    public MessageEntry(int messageId) {
        logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(137,""));
        messageType = messageId;
        message = null;
    }

    public MessageEntry(Account2 message) {
        logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(5,""));

        if (message != null) {
            messageType = message.getMessageType();
        } else {
            // Without a message, the type comes from DeviceInfo2's default instead.
            messageType = new DeviceInfo2().getDefaultMessageType();
        }
        this.message = message;
    }

    public int getMessageId() {
        return messageType;
    }

    public final Account2 getMessage() {
        return message;
    }

    public String getFolderName() {
        String retValue=null;
        try {
            // For OUTGOING accounts the name is a localized resource picked by folder id, and any
            // folderName set here is ignored.
            if (message != null && message.getKey() == MailKey.OUTGOING) {
                FolderId folderId = message.getFolderId();

                int stringId = -1;

                switch (folderId) {
                    case INBOX:
                        stringId = R.string.main_menu_inbox_folder_name;
                        break;

                    case RECEIVED:
                        stringId = R.string.main_menu_message_r_folder_name;
                        break;

                    case SENT:
                        stringId = R.string.main_menu_message_s_folder_name;
                        break;

                    case UNSENT:
                        stringId = R.string.main_menu_unsent_folder_name;
                        break;

                    case OUTBOX:
                        stringId = R.string.main_menu_outbox_folder_name;
                        break;

                    case TRASH:
                        stringId = R.string.main_menu_trash_folder_name;
                        break;
                }

                retValue = CarrierMailApplication.getAppInstance().getApplicationContext().getResources().getString(stringId);
            } else if (folderName == null || folderName.isEmpty()) {
                // USE Account2 data if folderName is not set
                if (message == null) {
                    logger.warn(StringResolver.valueOf("",441));
                } else {
                    String address = message.getAddress();
                    if (address != null) {
                        // Addresses written by updateMessage carry the encoded folder name, so the
                        // address is decoded here just like folderName.
                        retValue = TextNormalizer.decode(address).toString();
                    }
                }
            } else {
                if(folderName!=null)
                {
                    retValue = TextNormalizer.decode(folderName).toString();
                }

            }
        } catch(ModelException2 e) {
            // Ignore the exception
        }
        return retValue;
    }

    public void setFolderName(String name) {
        try {
            // The name is stored encoded. getFolderName decodes it, while isNameUnique and
            // updateMessage use the encoded form directly, comparing it with Account2 addresses
            // and writing it as one.
            folderName = name != null ? TextNormalizer.encode(name).toString() : null;
        } catch(ModelException2 e) {
        }
    }

    public int getFolderType() {
        int retValue = -1;
        if (folderType != -1) {
            retValue = folderType;
        } else if (message == null) {
            logger.warn(StringDecoder.lastIndexOf(4,""));
        } else {
            // Derived from the query order: ASCENDING gives 1 and any other order gives 2.
            // isNameUnique and createMessage use the same split when reading folderType.
            retValue =
                    (message.getQueryOrder() == MailQueryOrder.ASCENDING)
                            ? 1   /* Ascending/Forward */
                            : 2; /* Descending/Backward */
        }
        return retValue;
    }

    /**
     * Returns the local code, else maps the message's folder id: INBOX 1, OUTBOX 2, UNSENT 3,
     * RECEIVED 4, SENT 5, TRASH 6, anything else -1. getFolderIdFromCode is the reverse mapping,
     * used when creating.
     */
    public int getFolderCode() {
        int ret = -1;
        if (folderCode != -1) {
            ret = folderCode;
        } else if (message == null) {
            logger.warn(StringResolver.valueOf("",4));
        } else {
            FolderId folderId = message.getFolderId();
            switch (folderId) {
                case UNSENT:
                    ret = 3;
                    break;

                case RECEIVED:
                    ret = 4;
                    break;

                case SENT:
                    ret = 5;
                    break;

                case INBOX:
                    ret = 1;
                    break;

                case OUTBOX:
                    ret = 2;
                    break;

                case TRASH:
                    ret = 6;
                    break;

                default:
                    ret = -1;
            }
        }
        return ret;
    }

    /**
     * Returns the local key if set and the message's key otherwise. It gives -1 when there is no
     * message and 0 if reading the message throws ModelException2.
     */
    public int getSortKey() {

        int retValue = -1;
        try {
            if (sortKey != -1) {
                retValue = sortKey;
            } else if (message == null) {
                logger.warn(StringDecoder.lastIndexOf(315,""));
                retValue = -1;
            } else {
                retValue = message.getSortKey();
            }
        } catch(ModelException2 e) {
            // Return a default value if an exception occurs
            retValue = 0;
        }
        return retValue;
    }

    public int getVersion() {
        return 1;
    }

    public boolean isOutgoing() {
        boolean retValue = false;
        if (message == null) {
            logger.warn(StringResolver.valueOf("",13));
        } else {
            retValue = (message.getKey() == MailKey.OUTGOING);
        }
        return retValue;
    }

    /**
     * Values outside 0 to 31 are replaced by 0 with a warning: 40 and -3 both store 0, while 31 is
     * kept.
     */
    public void setSortDirection(int direction) {
        try {
            if ((direction < 0) || (direction > 31)) {
                sortDirection = 0;
                logger.warn(StringDecoder.lastIndexOf(76,""));
            } else {
                sortDirection = direction;
            }
        } catch(ModelException2 e) {
        }
    }

    public void setSortType(int type) {
        try {
            sortType = type;
        } catch(ModelException2 e) {
        }
    }

    public void setSortKey(int key) {
        try {
            sortKey = key;
        } catch(ModelException2 e) {
        }
    }

    public void setFolderType(int type) {
        try {
            folderType = type;
        } catch(ModelException2 e) {
        }
    }

    public String getMessageTitle() {
        String retValue = null;
        try {
            if (message != null) {
                retValue = message.getAccountId();
            }
        } catch(ModelException2 e) {
        }
        return retValue;
    }

    public String getMessageSummary() {
        String retValue = null;
        try {
            if (message != null) {
                retValue = message.getName();
            }
        } catch(ModelException2 e) {
        }
        return retValue;
    }

    /**
     * Writes straight to the wrapped message; getMessageId keeps returning the value fixed at
     * construction.
     */
    public void setMessageType(int id) {
        try {
            message.setMessageType(id);
        } catch(ModelException2 e) {
        }
    }

    public void reset() {
    }

    // Creates the entry when no message exists yet, otherwise updates it
    public final int save() {
        // Stays 0 only if ModelException2 is caught. A non-unique name returns 1 without any
        // change to the store.
        int retValue = 0;
        try {
            if (!isNameUnique()) {
                retValue = 1;
            } else {
                if (message == null) {
                    retValue = createMessage();
                } else {
                    retValue = updateMessage();
                }
            }
        } catch(ModelException2 e) {
        }
        return retValue;
    }

    /**
     * Returns save's code, or 0 if ModelException2 escapes it.
     */
    public int saveSafely() {
        int retValue = 0;
        try {
            retValue = save();
        } catch(ModelException2 e) {
        }
        return retValue;
    }

    //* name members should be unique
    private final boolean isNameUnique() {

        // do-while(false) serves as a block that break can leave early. A null or empty name
        // always passes. A missing store fails, which makes save return 1.
        boolean retValue = true;
        do {
            if ((folderName == null) || folderName.isEmpty()) {
                // Accepts null or empty name
                break;
            }

            MailStore4 provider = CarrierMailHelper.getStore(getMessageId());
            if (provider == null) {
                retValue = false;
                break;
            }

            Account2[] messages = provider.getAccounts();
            MailQueryOrder queryOrder = null;

            // The order comes from the local folderType (1 gives ASCENDING, anything else
            // DESCENDING) or else from the wrapped message. If neither is set, queryOrder stays
            // null and no account can conflict.
            if (folderType != -1) {
                queryOrder =
                        (folderType == 1) // Forward / Ascending
                                ? MailQueryOrder.ASCENDING
                                : MailQueryOrder.DESCENDING;
            } else if (message != null) {
                queryOrder = message.getQueryOrder();
            }
            for (Account2 msg : messages) {
                if ((queryOrder != null)
                        && (queryOrder == msg.getQueryOrder()))
                {
                    // A clash is another account in the same order whose address equals the
                    // encoded name. Example: this entry wraps account Y, folderType is 1 and the
                    // name is "A". An ASCENDING account X with address "A" makes the result false,
                    // but Y's own record does not.
                    if (folderName.equals(msg.getAddress())) {
                        if ((message == null)
                                || !message.getAccountId().equals(msg.getAccountId()))
                        {
                            retValue = false;
                            // This break leaves only the for loop; the do-while ends right after
                            // it, so the result is the same.
                            break;
                        }
                    }
                }
            }
        } while (false);
        return retValue;
    }

    /**
     * Create folder/account
     */
    private final int createMessage() {
        // Starts as 11026 and is replaced on every path below. The two early exits give 10002 for
        // a missing store and 11026 for a locked mailbox.
        int retValue = 11026;

        MailStore4 provider = CarrierMailHelper.getStore(getMessageId());
        if (provider == null) {
            retValue = 10002;
            logger.error(StringResolver.valueOf("",6));
        } else if (CarrierMailHelper.isMailboxLocked()) {
            retValue = 11026;
            logger.error(StringResolver.valueOf("",1333));
        } else {
            AccountBuilder builder;
            // An explicit folderCode wins, then folderType (1 gives INBOX, anything else OUTBOX),
            // else the builder's own default.
            if (folderCode != -1) {
                FolderId folderId = getFolderIdFromCode(folderCode);
                builder = new AccountBuilder(provider, folderId);
            } else if (folderType != -1) {
                FolderId folderId =
                        (folderType == 1)
                                ? FolderId.INBOX
                                : FolderId.OUTBOX;

                builder = new AccountBuilder(provider, folderId);
            } else {
                builder = new AccountBuilder(provider);
            }
            // The built account already has the encoded name as its address. updateMessage then
            // finds no address to change and applies only the sort settings.
            builder.setAddress(folderName);
            message = builder.build();

            do {
                if (message == null) {
                    retValue = 10002;
                    logger.error(StringDecoder.lastIndexOf(-39,""));
                    break;
                }
                retValue = updateMessage();

                try {
                    // Only a fully updated account is written to the store. Store id 0 adds it as
                    // a folder, cast to FolderRef, and other ids go through updateAccount.
                    if (retValue == 10000) {
                        if (getMessageId() == 0) {
                            provider.addFolder((FolderRef) message);
                        } else {
                            provider.updateAccount(message);
                        }
                    }
                } catch(AddressException e) {
                    int errorCode;
                    logger.error(StringDecoder.lastIndexOf(162,""), e);
                    errorCode = e.getErrorCode();
                    // Address error codes map to results: 1 gives 10002, 2 and 3 give 1, 4 gives
                    // 11122, and any other code gives 10002 with a warning.
                    switch (errorCode) {
                        case 1:
                            retValue = 10002;
                            logger.error(StringResolver.valueOf("",-41), e);
                            break;
                        case 2:
                            retValue = 1;
                            logger.error(StringDecoder.lastIndexOf(1147,""), e);
                            break;
                        case 3:
                            retValue = 1;
                            logger.error(StringDecoder.lastIndexOf(34,""), e);
                            break;
                        case 4:
                            retValue = 11122;
                            logger.error(StringDecoder.lastIndexOf(11,""), e);
                            break;
                        default:
                            retValue = 10002;
                            logger.warn(StringDecoder.lastIndexOf(29,"") + errorCode);
                    }
                } catch(ProtocolException2 e) {
                    retValue = 10002;
                    logger.error(StringDecoder.lastIndexOf(133,""), e);
                } catch (RuntimeException e) {
                    // Any other runtime failure gives 11007 when the service is disabled, else
                    // 11003. A locked mailbox overrides both with 11026.
                    if (!CarrierMailHelper.isServiceEnabled()) {
                        retValue = 11007;
                    } else {
                        retValue = 11003;
                    }
                    if (CarrierMailHelper.isMailboxLocked()) {
                        retValue = 11026;
                    }
                    logger.error( StringDecoder.lastIndexOf(114,"")+retValue);
                }
            } while(false);
            // Dropping the half-made account keeps message null, so a retry of save goes through
            // creation again.
            if (retValue != 10000) {
                message = null;
            }
        }
        return retValue;
    }

    /**
     * Applies pending edits to the wrapped Account2 and returns 10000 or the first failure code.
     * Non-OUTGOING accounts get the name as address when it differs, then the sort key. Every
     * account gets the kind and direction when sortType is set. On save's update path only this
     * in-memory Account2 changes; the store is written only in createMessage.
     */
    private final int updateMessage() {
        int retValue = 10000;
        do {
            int errorCode;
            if (message.getKey() != MailKey.OUTGOING) {
                if ((folderName != null)
                        && !folderName.equals(message.getAddress()))
                {
                    try {
                        message.setAddress(folderName);
                    } catch(AddressException e) {
                        logger.error(StringResolver.valueOf("",1431), e);
                        errorCode = e.getErrorCode();
                        // Address error codes here: 1 gives 11037, 2 and 3 give 1, 4 gives 11122,
                        // and any other code gives 11037.
                        switch (errorCode) {
                            case 1:
                                retValue = 11037;
                                logger.error(StringResolver.valueOf("",153), e);
                                break;
                            case 2:
                                retValue = 1;
                                logger.error(StringResolver.valueOf("",4), e);
                                break;
                            case 3:
                                retValue = 1;
                                logger.error(StringResolver.valueOf("",-61), e);
                                break;
                            case 4:
                                retValue = 11122;
                                logger.error(StringDecoder.lastIndexOf(73,""), e);
                                break;
                            default:
                                retValue = 11037;
                                logger.warn(StringDecoder.lastIndexOf(20,"") + errorCode);
                        }
                    }
                }


                // A failed address change stops here, so neither the sort key nor the kind is
                // applied.
                if (retValue != 10000) {
                    break;
                }
                if (sortKey != -1) {
                    message.setSortKey(sortKey);
                }
            }
            if (sortType != -1) {
                MailKind kind = getMailKind(sortType);

                try {
                    // If setKind rejects the kind and direction pair with
                    // IllegalArgumentException, the result becomes 10002.
                    message.setKind(kind, sortDirection);
                } catch (IllegalArgumentException e) {
                    retValue = 10002;
                    logger.warn(StringResolver.valueOf("",425)
                            + kind + StringResolver.valueOf("",89)
                            + sortDirection);
                    break;
                }
            }
        } while (false);

        return retValue;
    }

    /**
     * Maps sort type 1 to NORMAL and 2 to SPECIAL; any other value, such as 7, also gives NORMAL.
     * Returns null only if ModelException2 is thrown.
     */
    private final MailKind getMailKind(int sortType) {
        MailKind ret = null;
        try {
            ret = MailKind.NORMAL;
            switch (sortType) {
                case 1:
                    ret  = MailKind.NORMAL;
                    break;

                case 2:
                    ret  = MailKind.SPECIAL;
                    break;
            }
        } catch(ModelException2 e) {
            ret = null;
        }
        return ret;
    }

    /**
     * Reverse of getFolderCode. Codes outside 1 to 6 fall back to INBOX, so code 9 creates an
     * INBOX account.
     */
    private final FolderId getFolderIdFromCode(int folderCode) {
        FolderId folderId = null;
        try {
            folderId = FolderId.INBOX;
            switch (folderCode) {
                case 3:
                    folderId = FolderId.UNSENT;
                    break;

                case 4:
                    folderId = FolderId.RECEIVED;
                    break;

                case 5:
                    folderId = FolderId.SENT;
                    break;

                case 1:
                    folderId = FolderId.INBOX;
                    break;

                case 2:
                    folderId = FolderId.OUTBOX;
                    break;

                case 6:
                    folderId = FolderId.TRASH;
                    break;
            }
        } catch(ModelException2 e) {
            folderId = null;
        }

        return folderId;
    }
}
