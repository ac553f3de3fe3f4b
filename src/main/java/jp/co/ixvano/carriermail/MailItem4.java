package jp.co.ixvano.carriermail;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Represents a mail item
 *
 */
public class MailItem4 {

    /**
     * Represents constant for flag (both of inbox and outbox)
     */
    public static final int KIND_ANY    = 1;

    /**
     * Represents constant for flag (outbox)
     */
    public static final int KIND_OUTBOX = 2;

    /**
     * Represents constant for flag (inbox)
     */
    public static final int KIND_INBOX  = 3;

    /**
     * Represents constant for flag (both of inbox and outbox)
     */
    public static final int KIND_BOTH  = 1;

    /**
     * Callback interface to report processing status, success of error
     */
    public static interface MailCallback {
        /**
         * Inform the load result and loaded mail items
         * @param code Result code
         * @param mails Mail items which has been loaded
         */
        public void onLoaded(int code, MailItem4[] mails);
        /**
         * Inform progress
         * @param all Mail item count to process
         * @param progress Progress value
         */
        public void onProgress(int all, int progress);
    }

    /** constant for logging control */
    private static final boolean DEBUG = false;

    /** logger instance for this class */
    private static final DcmPrettyLog log;
    static {
        DcmPrettyLog logger = null;
        try { logger = (DcmPrettyLog) LogFactory.getLogger(TextDecoder.valueOf("", 104)); } catch (MailDataException3 e) {
        }
        log = logger;
    }

    /** model data for mail item */
    private Rule record = null;

    /** mail item ID to specify in the model  */
    private String id = null;

    /** flag whether this item is will be new or not  */
    private boolean isNew = false;

    /** mail item type (inbox or outbox) */
    private int type;


    private MailItem4(int t) {
        type = t;
    }

    /**
     * UI-Model: create new mail item.
     *
     * @param kind mail kind (inbox/outbox)
     */
    public static MailItem4 create(int kind) {

        MailItem4 mail = null;


        try {

            mail = new MailItem4(kind);

            mail.isNew = true;

            // type
            mail.type = kind;

            // header
            MailSettingGroup actionHeader = new MailSettingGroup(null, null);

            // body
            Condition2 body = new Condition2(Condition2.BodyKind.INCOMING);

            // make new record
            Rule rule = new Rule(UUID.randomUUID().toString(),
                actionHeader, body);

            // set the data
            mail.id = rule.getId();
            mail.record = rule;

        } catch (MailDataException3 e) {
            mail = null;
        }

        return mail;
    }

    /**
     * Asynchronously load mail items by specified function parameters
     * @param filter mail kind to load
     * @param folder account to filter by, or null
     * @param listener Listener
     * @return flag for the result
     */
    public static boolean startLoad(int filter, String folder, MailCallback listener) {
        // cancel if progress is running.
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        loadTask = new MailLoadTask(filter, folder, listener);
        loadTask.executeOnExecutor(SerialExecutor.getInstance(), new Void[0]);
        return true;
    }
    private static MailLoadTask loadTask = null;

    /**
     * cancel asynchronous load task
     */
    public static void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
    }

    /**
     * return the type of this item (inbox or outbox)
     * @return result type
     */
    public int getType() {
        return type;
    }

    /**
     * return the mail session object for this mail
     * @return session object
     */
    public ConnectionState2 toSelection() {

        ConnectionState2 profile = null;

        try {

            profile = toSelection(record);

        } catch (MailDataException3 e) {
        }

        return profile;
    }

    /**
     * return the mail parts for this mail to be displayed
     *
     * @return parts in display order
     */
    public ServerResponse2[] getParts(boolean strict) {

        ServerResponse2[] parts = toParts(record);

        if (strict && hasEmptyPart(parts)) {
            // create non-null array
            return nonNullParts(parts);
        } else {
            // nullable array
            return parts;
        }
    }

    /**
     * Check whether the argument parts contains a part without message.
     *
     * @param src mail-parts array
     * @return check result
     */
    private final boolean hasEmptyPart(ServerResponse2[] src) {
        boolean emptyManme = false;
        try {
            for(ServerResponse2 part : src) {
                if (part.getMessage() == null) {
                    emptyManme = true;
                }
            }
        } catch (MailDataException3 e) {
            emptyManme = false;
        }
        return emptyManme;
    }

    /**
     * Create an array of part instances excluding parts without message.
     *
     * @param src mail-parts array
     * @return filtered mail-parts array
     */
    private final ServerResponse2[] nonNullParts(ServerResponse2[] src) {
        ArrayList<ServerResponse2> list = new ArrayList<>();
        for(ServerResponse2 part : src) {
            if (part.getMessage() != null) {
                list.add(part);
            }
        }
        // toArray() here will create array instance with exact size
        return list.toArray(new ServerResponse2[0]);
    }

    /**
     * return the mail object ID
     * @return mail object ID
     */
    public String getId() {
        return id;
    }

    /**
     * set mail object ID
     * @param mail target mail item
     * @param key mail object ID
     */
    public static String setId(MailItem4 mail, String key) {

        try {

            mail.id = key;

        } catch (MailDataException3 e) {
            key = null;
        }

        return key;
    }

    /**
     * return the type of the mail item
     */
    public static int getType(MailItem4 mail) {
        return mail.type;
    }

    /**
     * set model data of the mail item
     */
    public static Rule setRecord(MailItem4 mail, Rule rule) {

        try {

            mail.record = rule;

        } catch (MailDataException3 e) {
            rule = null;
        }

        return rule;
    }

    /**
     * return model data of the mail item
     */
    public static Rule getRecord(MailItem4 mail) {
        return mail.record;
    }

    /**
     * return the mail object ID of the mail item
     */
    public static String getId(MailItem4 mail) {
        return mail.id;
    }

    /**
     * return whether the mail item is new
     */
    public static boolean isNewItem(MailItem4 mail) {
        return mail.isNew;
    }

    /**
     * return the logger instance of this class
     */
    public static DcmPrettyLog getLog() {
        return log;
    }

    /**
     * check data flag whether the data is outgoing
     * @return this mail is outgoing? (true: outgoing)
     */
    public boolean isOutgoing() {

        boolean result = false;

        try {

            if (record.getCondition().getKind() == Condition2.BodyKind.OUTGOING) {
                result = true;
            }

        } catch (MailDataException3 e) {
        }

        return result;
    }

    /**
     * Asynchronously apply models by specified mail-item parameter
     * @param listener Listener
     * @return flag for the result
     */
    public boolean startUpdate(IntCallback listener) {
        // cancel if progress is running.
        if (updateTask != null) {
            updateTask.cancel(false);
            updateTask = null;
        }
        updateTask = new MailUpdateTask(this, listener);
        updateTask.executeOnExecutor(SerialExecutor.getInstance(), new Void[0]);
        return true;
    }

    /**
     * cancel asynchronous update task
     */
    public void cancelUpdate() {
        if (updateTask != null) {
            updateTask.cancel(false);
            updateTask = null;
        }
    }
    private MailUpdateTask updateTask = null;

    /**
     * change the mail kind from incoming to outgoing or from outgoing to incoming
     * @param toOutgoing target kind
     * @return result code (10000:success, others:failure)
     */
    public int changeKind(boolean toOutgoing) {

        try {

            // create new condition set
            Condition2 body = new Condition2(toOutgoing ? Condition2.BodyKind.OUTGOING : Condition2.BodyKind.INCOMING);

            // equip old conditions
            List<CountedCondition> parts = record.getCondition().getConditions();
            if (parts != null) {
                for(CountedCondition part : parts) {
                    body.add(part);
                }
            }

            // replace condition
            record = new Rule(id, record.getAction(), body);

            return 10000;

        } catch (MailDataException3 e) {

            return 0;
        }
    }

    /**
     * Asynchronously save mail items (order)
     * @param mails target mail to change
     * @param listener UI result callback
     */
    public static boolean startSave(MailItem4[] mails, IntCallback listener) {
        // cancel if progress is running.
        if (saveTask != null) {
            saveTask.cancel(false);
            saveTask = null;
        }
        saveTask = new MailSaveTask(mails, listener);
        saveTask.executeOnExecutor(SerialExecutor.getInstance(), new Void[0]);
        return true;
    }
    private static MailSaveTask saveTask = null;

    /**
     * cancel asynchronous save task
     */
    public static void cancelSave() {
        if (saveTask != null) {
            saveTask.cancel(false);
            saveTask = null;
        }
    }

    /**
     * apply the mail session object for this mail
     * @param profile session object
     */
    public void applySelection(ConnectionState2 profile) {

        try {

            if (profile == null) {
                log.error(StringDecoder.lastIndexOf(41, ""));
                return;
            }

            // header
            MailSettingGroup actionHeader = toHeader(profile);

            // copy: replace action header between old and new
            record = new Rule(id, actionHeader, record.getCondition());

        } catch (MailDataException3 e) {
        }
    }

    /**
     * apply the mail parts object to display this mail
     * @param parts parts object
     */
    public void setParts(List<ServerResponse2> parts) {

        if (parts == null) {
            log.error(TextDecoder.valueOf("", -39));
        } else {

            List<CountedCondition> ca = record.getCondition().getConditions();

            ca.clear();

            for (ServerResponse2 part : parts) {
                // normalise text parts
                if (part.getCode() == 3) {
                    String msg = part.getMessage();
                    part.setMessage(msg != null ? TextNormalizer.normalize(msg).toString() : null);
                }
                record.getCondition().add(toPart(part));
            }
        }

    }

    /**
     * get the mail part number to display this mail parts
     * @return parts count
     */
    public int getPartCount() {

        int cnt = 0;

        try {

            List<CountedCondition> ca = record.getCondition().getConditions();

            if (ca != null) {
                cnt = ca.size();
            }

        } catch (MailDataException3 e) {
        }

        return cnt;
    }

    /**
     * Create record list by the specified filter condition, its natural order.
     */
    private static class MailLoadTask extends AsyncTask<Void, Void, MailItem4[]> {

        /** Listener instance to receive result */
        private MailCallback callback;

        /** Filter criteria */
        private int kind;
        /** Filter criteria */
        private String folderName;

        /** Load task result code */
        private int resultCode;

        /**
         * Constructor
         * @param filterKind Filter criteria
         * @param filterFolder Filter criteria
         * @param listener Listener
         */
        public MailLoadTask(final int filterKind, final String filterFolder, final MailCallback listener) {
            callback = listener;
            folderName = filterFolder;
            kind = filterKind;
            resultCode = 10002;
        }

        /**
         * MailLoadTask: there is no progress report.
         *
         * @param params Ignored.
         * @return The list of MailItem4
         */
        @Override
        public MailItem4[] doInBackground(Void... params) {

            MailItem4[] data = null;

            try {
                data = loadItems(params);
            } catch (MailDataException3 e) {
            }

            return data;
        }

        /**
         * Build the mail items matching the filter criteria.
         *
         * @param params Ignored.
         * @return The list of MailItem4, or null
         */
        public MailItem4[] loadItems(Void... params) {

            // Storage instance
            MailStore4 storage = CarrierMailHelper.getStore(0);

            if (storage == null) {
                log.error(TextDecoder.valueOf("", 3));
                return null;
            }

            if (isCancelled()) {
                resultCode = 10001;
                return null;
            }

            // account ID
            String accId = null;

            if (folderName != null) {
                // account is specified
                if (kind == KIND_ANY) {
                    // exact type only
                } else {
                    // retrieve account ID from the account name
                    Account2 account = storage.findAccountByName(folderName);
                    if (account == null) {
                        log.error(TextDecoder.valueOf("", 3591));
                        return null;
                    }
                    accId = account.getAddress();
                    if (accId == null) {
                        log.warn(StringDecoder.lastIndexOf(3, ""));
                        resultCode = 10000;
                        return null;
                    }
                }
            }

            List<MailItem4> list = new ArrayList<>();

            if (kind == KIND_INBOX) {
                // inbox

                // rule set root
                RuleSet ruleSet = storage.getRuleSet(MailStore4.FolderKind.INBOX);
                if (ruleSet == null) {
                    resultCode = 10000;
                    return null;
                }

                // rules
                List<Rule> list2 = ruleSet.getEntries();

                // build
                if (list2 != null && list2.isEmpty() == false) {

                    for (Rule record : list2) {

                        if (isCancelled()) {
                            resultCode = 10001;
                            return null;
                        }

                        if (folderName == null) {
                            MailItem4 solved = new MailItem4(KIND_INBOX);
                            solved.setId(solved, record.getId());
                            solved.setRecord(solved, record);
                            list.add(solved);
                        } else {
                            // only matched record
                            MailSettingGroup header = record.getAction();
                            if (header != null && accId.equals(header.getId())) {
                                MailItem4 solved = new MailItem4(KIND_INBOX);
                                solved.setId(solved, record.getId());
                                solved.setRecord(solved, record);
                                list.add(solved);
                            }
                        }
                    }
                }

            } else if (kind == KIND_OUTBOX) {
                // out box

                // rule set root
                RuleSet ruleSet = storage.getRuleSet(MailStore4.FolderKind.OUTBOX);
                if (ruleSet == null) {
                    resultCode = 10000;
                    return null;
                }

                // rules
                List<Rule> list1 = ruleSet.getEntries();

                // build
                if (list1 != null && list1.isEmpty() == false) {

                    for (Rule record : list1) {

                        if (isCancelled()) {
                            resultCode = 10001;
                            return null;
                        }

                        if (folderName == null) {
                            // all record
                            MailItem4 solved = new MailItem4(KIND_OUTBOX);
                            solved.setId(solved, record.getId());
                            solved.setRecord(solved, record);
                            list.add(solved);
                        } else {
                            // only matched record
                            MailSettingGroup header = record.getAction();
                            if (header != null && accId.equals(header.getId())) {
                                MailItem4 solved = new MailItem4(KIND_OUTBOX);
                                solved.setId(solved, record.getId());
                                solved.setRecord(solved, record);
                                list.add(solved);
                            }
                        }
                    }
                }

            } else if (kind == KIND_BOTH) {
                // all

                // root
                RuleSet inboxSet  = storage.getRuleSet(MailStore4.FolderKind.INBOX);
                RuleSet outboxSet = storage.getRuleSet(MailStore4.FolderKind.OUTBOX);
                if (inboxSet == null || outboxSet == null) {
                    resultCode = 10000;
                    return null;
                }

                // inbox
                List<Rule> inbox  = inboxSet.getEntries();
                if (inbox != null && inbox.isEmpty() == false) {
                    for (Rule record : inbox) {

                        if (isCancelled()) {
                            resultCode = 10001;
                            return null;
                        }

                        MailItem4 solved = new MailItem4(KIND_INBOX);
                        solved.setId(solved, record.getId());
                        solved.setRecord(solved, record);
                        list.add(solved);
                    }
                }

                // outbox
                List<Rule> outbox = outboxSet.getEntries();
                if (outbox != null && outbox.isEmpty() == false) {
                    for (Rule record : outbox) {

                        if (isCancelled()) {
                            resultCode = 10001;
                            return null;
                        }

                        MailItem4 solved = new MailItem4(KIND_OUTBOX);
                        solved.setId(solved, record.getId());
                        solved.setRecord(solved, record);
                        list.add(solved);
                    }
                }

            } else {
                // nothing to do
            }

            // build
            MailItem4[] data = null;

            if (list.isEmpty() == false) {
                data = list.toArray(new MailItem4[0]);
            }

            if (isCancelled()) {
                resultCode = 10001;
                return null;
            } else {
                resultCode = 10000;
            }

            return data;
        }

        /**
         * Notify the cancellation to the listener.
         */
        @Override
        public void onCancelled(MailItem4[] data) {
            try {
                super.onCancelled(data);
                if (callback != null) {
                    callback.onLoaded(10001, data);
                }
                if (data != null) {
                    for(MailItem4 item : data) {
                        item.cancelUpdate();
                    }
                }
            } catch (MailDataException3 e) {
            }
        }

        @Override
        public void onPostExecute(MailItem4[] data) {
            try {
                super.onPostExecute(data);

                if (callback != null && resultCode == 10000) {
                    // Emit load data only when the result code is success.
                    callback.onLoaded(resultCode, data);
                } else {
                    if (data != null) {
                        for(MailItem4 item : data) {
                            item.cancelUpdate();
                        }
                    }
                }
            } catch (MailDataException3 e) {
            }
        }
    }

    /**
     * Convert a mail rule to session data.
     *
     * @param rec Mail rule.
     * @return Session data.
     */
    private final ConnectionState2 toSelection(Rule rec) {

        ConnectionState2 session = null;

        if (rec != null) {

            // header
            MailSettingGroup header = rec.getAction();

            if (header != null) {
                session = new ConnectionState2();
                String accId = header.getId();

                // flags
                if (accId == null || accId.isEmpty()) {
                    // no-binding
                } else {
                    // find
                    MailStore4 storage = CarrierMailHelper.getStore(0);
                    if (storage != null) {
                        for (Account2 account : storage.getAccounts()) {

                            String entry = account.getAddress();

                            // compare
                            if (entry != null && entry.isEmpty() == false && entry.equals(accId)) {
                                session.setSession(new MessageEntry(account));
                                session.setRegistered(true);
                                break;
                            }
                        }
                    } else {
                        log.error(TextDecoder.valueOf("", 119));
                    }
                }

                // actions
                List<FlaggedHandle> list = header.getEntries();
                if (list != null) {

                    for (FlaggedHandle flag : list) {
                        if (flag.getHandle() == MailFlag.CONNECTED) {
                            session.setConnected(true);
                        }
                    }
                }
            }
        }

        return session;
    }

    /**
     * Convert the conditions of a mail rule to mail parts.
     *
     * @param rule Mail rule
     * @return mail parts
     */
    private final ServerResponse2[] toParts(Rule rule) {

        List<ServerResponse2> list = new ArrayList<>();

        if (rule == null) {
            log.warn(TextDecoder.valueOf("", 1311));
        } else {

            Condition2 body = rule.getCondition();
            if (body == null) {
                log.warn(StringDecoder.lastIndexOf(-20, ""));
            } else {

                List<CountedCondition> parts = body.getConditions();

                // create part instances
                Context ctx = CarrierMailApplication.getAppInstance().getApplicationContext();
                ContactGroupHelper.GroupNameCache names = new ContactGroupHelper.GroupNameCache(ctx);

                for (CountedCondition entry : parts) {

                    // model
                    ServerResponse2 part = new ServerResponse2();

                    MailType record = entry.getCondition();

                    if (record.getType() == MailType.MailTypeKind.ADDRESS) {

                        if (((ComposedRecipients) record).getText() == null) {
                            // group
                            part.setCode(4);
                            part.setExtra(((ComposedRecipients) record).getNumber());
                            part.setMessage(names.getGroupName(((ComposedRecipients) record).getNumber()));
                        } else {
                            // email
                            part.setCode(1);
                            part.setMessage(((ComposedRecipients) record).getText());
                        }

                    } else if (record.getType() == MailType.MailTypeKind.ADDRESS_LIST) {

                        if (((AddressListParser) record).getText() == null) {
                            // group
                            part.setCode(4);
                            part.setExtra(((AddressListParser) record).getNumber());
                            part.setMessage(names.getGroupName(((AddressListParser) record).getNumber()));
                        } else {
                            // number
                            part.setCode(2);
                            part.setMessage(((AddressListParser) record).getText());
                        }

                    } else if (record.getType() == MailType.MailTypeKind.TEXT) {
                        part.setCode(3);

                        // decode normalised text
                        String msg = ((TextMatchCriteria) record).getValue();
                        msg = msg != null ? TextNormalizer.decode(msg).toString() : null;
                        part.setMessage(msg);
                    }

                    list.add(part);
                }
            }
        }

        return list.toArray(new ServerResponse2[0]);
    }

    /**
     * Convert an object of part data to a counted condition.
     *
     * @param part Part elements
     * @return counted condition, or null
     */
    private final CountedCondition toPart(ServerResponse2 part) {

        CountedCondition counted = null;

        try {

            // condition

            MailType condition = null;

            switch (part.getCode()) {

                case 1: {

                    condition = new ComposedRecipients(part.getMessage());

                    break;
                }

                case 2: {

                    condition = new AddressListParser(part.getMessage());

                    break;
                }

                case 3: {

                    condition = new TextMatchCriteria(part.getMessage());

                    break;
                }

                case 4: {

                    if (type == KIND_INBOX) {
                        // alias for email
                        condition = new ComposedRecipients(part.getExtra());
                    } else if (type == KIND_OUTBOX) {
                        // alias for phone
                        condition = new AddressListParser(part.getExtra());
                    } else {
                        log.error(TextDecoder.valueOf("", 5) + type);
                        return counted;
                    }

                    break;
                }

                default:
                    return counted;
            }

            // part
            counted = new CountedCondition(1, condition);

        } catch (MailDataException3 e) {
        }

        return counted;
    }

    /**
     * Convert an object of session data to mail action header.
     *
     * @param profile Session data.
     * @return Mail action header.
     */
    private final MailSettingGroup toHeader(ConnectionState2 profile) {

        MailSettingGroup actionHeader = null;

        try {

            // flags
            ArrayList<FlaggedHandle> flags = new ArrayList<>();

            // attach connection status
            if (profile.isConnected()) {
                flags.add(new FlaggedHandle(MailFlag.CONNECTED, true));
            }

            // account instance
            String recipient = null;
            MessageEntry session;

            if (profile.isRegistered() && (session = profile.getSession()) != null) {
                Account2 account = session.getMessage();
                // attach recepient address
                recipient = account.getAddress();
            }

            // executor
            actionHeader = new MailSettingGroup(recipient, flags);

        } catch (MailDataException3 e) {
            actionHeader = null;
        }

        return actionHeader;
    }

    /**
     * Sequential update of the mail items.
     */
    private static class MailUpdateTask extends AsyncTask {

        private MailItem4 item;
        private Rule record;
        private String recordId;
        private int kind;
        private boolean replace;

        /** Listener instance to receive result */
        private IntCallback callback;

        /**
         * Constructor
         */
        public MailUpdateTask(MailItem4 item, IntCallback listener) {
            this.item = item;
            kind = item.getType();
            record = item.getRecord(item);
            recordId = item.getId(item);
            replace = item.isNewItem(item);
            callback = listener;
        }

        @Override
        public Object doInBackground(Object[] params) {

            Integer callbackCode = null;

            try {
                callbackCode = runUpdate((Void[]) params);
            } catch (MailDataException3 e) {
            }
            return callbackCode;
        }

        /**
         * Apply the record to the stored rule set.
         *
         * @return result code
         */
        public Integer runUpdate(Void... params) {

            MailStore4 storage = CarrierMailHelper.getStore(0);

            if (storage == null) {
                log.error(TextDecoder.valueOf("", 767));
                return 10002;
            }

            RuleSet ruleInbox  = null;
            RuleSet ruleOutbox = null;

            RuleSet rule = null;

            if (kind == KIND_INBOX) {
                // inbox

                // root
                ruleInbox = storage.getRuleSet(MailStore4.FolderKind.INBOX);

                if (ruleInbox == null) {
                    // safety operation...
                    return 10000;
                }

                // work rule
                rule = ruleInbox;

            } else if (kind == KIND_OUTBOX) {
                // outbox

                // root
                ruleOutbox = storage.getRuleSet(MailStore4.FolderKind.OUTBOX);

                if (ruleOutbox == null) {
                    // safety operation...
                    return 10000;
                }

                // work rule
                rule = ruleOutbox;
            }

            // check the state of MailStore
            if (CarrierMailHelper.isMailboxLocked()) {
                // store is locked
                log.warn(StringDecoder.lastIndexOf(98, ""));
                return 11026;
            }

            if (isCancelled()) {
                return 10001;
            }

            // Update rules
            if (rule != null) {

                // replace rule
                boolean flag = false;

                try {

                    if (replace == false) {

                        // replace record
                        List<Rule> list = rule.getEntries();

                        int len = list.size();

                        for (int i = 0; i < len; ++i) {

                            if (list.get(i).getId().equals(recordId)) {
                                // found
                                rule.replace(i, record);
                                flag = true;
                                break;
                            }
                        }

                    } else {

                        // add new data
                        rule.add(record);

                        flag = true;
                    }


                    // save change
                    if (flag) {

                        if (kind == KIND_INBOX) {
                            storage.saveRuleSet(ruleInbox, MailStore4.FolderKind.INBOX);
                        } else if (kind == KIND_OUTBOX) {
                            storage.saveRuleSet(ruleOutbox, MailStore4.FolderKind.OUTBOX);
                        }

                        // stored: a later update replaces it
                        item.isNew = false;
                    }

                    return 10000;

                } catch (RuntimeException e) {

                    int code;

                    if (CarrierMailHelper.isServiceEnabled() == false) {
                        code = 11007;
                    } else {
                        code = 11003;
                    }

                    if (CarrierMailHelper.isMailboxLocked()) {
                        // store is locked
                        code = 11026;
                    }

                    log.warn(TextDecoder.valueOf("", 155) + code);
                    return code;
                }
            }

            return 10000;
        }

        @Override
        public void onPostExecute(Object code) {
            try {
                super.onPostExecute(code);

                if (callback != null) {
                    callback.onStatus((Integer) code);
                }
            } catch (MailDataException3 e) {
            }
        }

        @Override
        public void onCancelled(Object code) {
            try {
                super.onCancelled(code);

                if (callback != null) {
                    callback.onStatus(code != null ? (Integer) code : 10001);
                }
            } catch (MailDataException3 e) {
            }
        }
    }

    /**
     * Sequential storing process of the mail items.
     */
    private static class MailSaveTask extends AsyncTask {

        /** Listener for result */
        private final IntCallback callback;

        private final ArrayList<String> inboxIds = new ArrayList<>();
        private final ArrayList<String> outboxIds = new ArrayList<>();

        /**
         * Constructor
         * @param items mail items in order
         * @param callback Listener for result
         */
        public MailSaveTask(MailItem4[] items, IntCallback callback) {

            super();

            for (MailItem4 mail : items) {

                if (mail.getType(mail) == KIND_INBOX) {
                    inboxIds.add(mail.getId(mail));
                }

                if (mail.getType(mail) == KIND_OUTBOX) {
                    outboxIds.add(mail.getId(mail));
                }
            }

            this.callback = callback;
        }

        @Override
        public Object doInBackground(Object[] params) {

            Integer code = null;

            try {
                code = runSave((Void[]) params);
            } catch (MailDataException3 e) {
            }

            return code;
        }

        @Override
        public void onCancelled(Object code) {
            try {
                super.onCancelled((Integer) code);

                if (callback != null) {
                    callback.onStatus(10001);
                }
            } catch (MailDataException3 e) {
            }
        }

        @Override
        public void onPostExecute(Object code) {
            try {
                super.onPostExecute((Integer) code);

                if (callback != null) {
                    callback.onStatus((Integer) code);
                }
            } catch (MailDataException3 e) {
            }
        }

        public Integer runSave(Void... params) {

            // check storage
            MailStore4 storage = CarrierMailHelper.getStore(0);

            if (storage == null) {
                log.error(StringDecoder.lastIndexOf(1653, ""));
                return 10002;
            }

            if (isCancelled()) {
                return 10001;
            }

            if (inboxIds.isEmpty() == false) {

                RuleSet ruleInbox = storage.getRuleSet(MailStore4.FolderKind.INBOX);
                if (ruleInbox != null) {
                    ArrayList<RuleSet.Tag> tags = new ArrayList<>();
                    for (int i = 0; i < inboxIds.size(); ++i) {
                        tags.add(new RuleSet.Tag(i, inboxIds.get(i)));
                    }
                    ruleInbox.setTags(tags);

                    // save rule set
                    storage.saveRuleSet(ruleInbox, MailStore4.FolderKind.INBOX);
                } else {
                    log.warn(TextDecoder.valueOf("", 6));
                }
            }

            if (outboxIds.isEmpty() == false) {

                // sort list ID and make setting
                RuleSet ruleOutbox = storage.getRuleSet(MailStore4.FolderKind.OUTBOX);
                if (ruleOutbox != null) {
                    ArrayList<RuleSet.Tag> tags = new ArrayList<>();
                    for (int i = 0; i < outboxIds.size(); ++i) {
                        tags.add(new RuleSet.Tag(i, outboxIds.get(i)));
                    }
                    ruleOutbox.setTags(tags);

                    // save rule set
                    storage.saveRuleSet(ruleOutbox, MailStore4.FolderKind.OUTBOX);
                } else {
                    log.warn(StringDecoder.lastIndexOf(1767, ""));
                }
            }

            return 10000;
        }
    }
}
