/*
 * Writes message state, entries, flags, labels, records, positions and properties into the
 * MailStore3 obtained from the wrapped MailStore4, fetching that store afresh for each operation.
 * Public pairs such as add and replace, plain and keyed, or sync and async share one private
 * method whose replace flag chooses the store call. Failures are caught rather than thrown, apart
 * from IllegalArgumentException for null required arguments. After a write returns normally, the
 * settings loader is marked dirty, in some methods only when the caller asks for it.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Writes message state to the mail store.
 */
public class MessageStateWriter
{
    /**
     * Create using valid message store reference.
     */
    public MessageStateWriter(MailStore4 mbox)
    {
        // A null store throws IllegalArgumentException, so mailbox is non-null for every method
        // below.
        if (mbox == null)
        {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(3, ""));
        }

        mailbox = mbox;
    }

    /**
     * Retrieve actual mail server store instance,
     * or null if it cannot be obtained.
     */
    private final MailStore3 getStore()
    {
        // Callers use the result without a null check, so a null here becomes a
        // NullPointerException inside their try blocks, where their RuntimeException handlers log
        // it. The store is fetched again on every call rather than kept.
        try
        {
            return mailbox.getStore();
        }
        catch (MailIOException be)
        {
            return null;
        }
    }

    /**
     * Sets state 1 on the message with this key, then flushes the store; markDirty(false) runs
     * only if both store calls succeed, because an exception jumps straight to a handler that logs
     * it.
     */
    public final void setMessageFlag(String key)
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug(StringDecoder.lastIndexOf(4, ""));
        }

        try
        {
            getStore().setMessageState(key, 1);
            getStore().flushStore();
            SettingsLoader.getInstance().markDirty(false);
        }
        catch (RuntimeException e)
        {
            LOG.warn(StringDecoder.lastIndexOf(-15, "") + e.toString());
        }
        catch (FolderException2 be)
        {
            LOG.warn(StringDecoder.lastIndexOf(17, "") + be.toString());
        }
    }

    /**
     * Adds a record through writeEntry; a MailIOException is swallowed without logging.
     */
    public final void addEntry(String folder,
                        String id,
                        String name,
                        ContentStore.Kind typ)
    {
        try
        {
            writeEntry(folder, id, name, false, typ);
        }
        catch (MailIOException be)
		{
        }
    }

    /**
     * Same as addEntry except that writeEntry replaces the existing record instead of adding one.
     */
    public final void replaceEntry(String folder,
            String id,
                            String name,
                            ContentStore.Kind typ)
    {
        try
        {
            writeEntry(folder, id, name, true, typ);
        }
        catch (MailIOException be)
		{
        }
    }

    private final void writeEntry(String folder,
            String id,
                          String name,
                          boolean replace,
                          ContentStore.Kind typ)
    {
        try
        {
            // Only the case where both id and typ are null is rejected, with a warning naming the
            // folder; if just one of them is null the write still goes ahead.
            if ((id == null) && (typ == null))
            {
                LOG.warn(StringResolver.valueOf("", 15) + folder);
            }
            else
            {
                if (replace)
                {
                    getStore().replaceRecord(folder, id, name);
                }
                else
                {
                    getStore().addRecord(folder, id, name);
                }
                // Settings are marked dirty only after the add or replace returns normally.
                SettingsLoader.getInstance().markDirty(false);
            }
        }
        catch (RuntimeException e)
        {
            // Any runtime failure, including one caused by a null store, is logged with the folder
            // name and not rethrown.
            LOG.warn(StringDecoder.lastIndexOf(17, "") + folder + "" + StringResolver.valueOf("", 38) + e.toString());
        }
    }

    /**
     * Adds a new message through writeMessage with replace false; a MailIOException is swallowed.
     */
    public void saveMessage(String id,
                            String folder,
                            String body,
                            String section,
                            String headers)
    {
        try {
            writeMessage(id, folder, body, section, headers, false);
        }
          catch (MailIOException ex) {
        }
    }

    /**
     * Replaces a message through writeMessage with replace true, which also takes the key from
     * getNewLabel instead of getLabel.
     */
    public void saveMessageKeyed(String id,
                                 String folder,
                                 String body,
                                 String section,
                                 String headers)
    {
        try {
            writeMessage(id, folder, body, section, headers, true);
        } catch (MailIOException ex) {}

    }

    private final void writeMessage(String id,
            String folder,
                            String body,
                            String section,
                            String headers,
                            boolean replace)
    {
        try
        {
            MailStore3 store = getStore();
            String key;
            // The replace flag chooses both where the key comes from and, further down,
            // replaceMessage versus addMessage.
            if (replace)
            {
                key = store.getNewLabel(id);
            }
            else
            {
                key = store.getLabel(id);
            }
            // A missing key is replaced by a fixed default, so the store call below never receives
            // a null key.
            if (key == null)
            {
                key = StringDecoder.lastIndexOf(78, "");
            }

            // The label defaults to body. Only when body equals one fixed constant and section is
            // non-null is it swapped for a label chosen by the account's folder id: FIRST, FIFTH
            // and every other id each get their own fixed value. If no account matches section,
            // body is kept.
            String label = body;
            if ((body != null) &&
                (body.equals(StringDecoder.lastIndexOf(2679, ""))) &&
                (section != null))
            {

                // pick the label from the account's folder id
                Account2 account = mailbox.findAccount(section);
                if (account != null)
                {
                    Account2.FolderId folderId = account.getFolderId();
                    if (folderId == Account2.FolderId.FIRST)
                    {
                        label = StringResolver.valueOf("<6789:;=", 5);
                    }
                    else if (folderId == Account2.FolderId.FIFTH)
                    {
                        label = StringResolver.valueOf("", 63);
                    }
                    else
                    {
                        label = StringDecoder.lastIndexOf(3, "");
                    }
                }
            }

            // Both the replace call and the add call take their arguments in the order id, key,
            // section, headers, folder, label.
            if (replace)
            {
                store.replaceMessage(id, key, section, headers, folder, label);
            }
            else
            {
                store.addMessage(id, key, section, headers, folder, label);
            }
            SettingsLoader.getInstance().markDirty(false);
        }
        catch (RuntimeException e)
        {
            // Failures are logged with the message id and the stack trace is printed; nothing
            // propagates to the caller.
            LOG.warn(StringDecoder.lastIndexOf(-23, "") + id + StringDecoder.lastIndexOf(6, "") + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Applies flag differences with synchronous store calls; a MailIOException is swallowed.
     */
    public void applyFlags(String id,
                           String folder,
                           MailFlag[] flags,
                           MailFlag[] plus)
    {
        try {
            applyFlagsInternal(id, folder, flags, plus, false);
        }
        catch (MailIOException ex) {}
    }

    /**
     * Same as applyFlags, but every store call uses its Async variant.
     */
    public void applyFlagsKeyed(String id,
        String folder,
        MailFlag[] flags,
        MailFlag[] plus)
    {
        try {
            applyFlagsInternal(id, folder, flags, plus, true);
        }
        catch (MailIOException ex) {}
    }

    private final void applyFlagsInternal(String id,
                                    String folder,
                                    MailFlag[] flags,
                                    MailFlag[] plus,
                                    boolean replace)
    {
        try
        {
            MailStore3 store = getStore();
            String folder2 = folder;
            // A null folder falls back to a fixed default folder name, which every store call
            // below then uses.
            if (folder2 == null)
            {
                folder2 = StringResolver.valueOf("cdefghij", 1395);
            }

            // SEEN, RECENT and DRAFT are handled alike: a flag found only in plus calls setFlagBit
            // with third argument 0, a flag found only in flags calls it with 1, and a flag in
            // both or neither makes no call. The fourth argument picks the flag: 1 for SEEN, 0 for
            // RECENT, 2 for DRAFT. For example, flags {SEEN} and plus {DRAFT} give setFlagBit(id,
            // folder2, 1, 1) and setFlagBit(id, folder2, 0, 2).
            if (MailFlag.contains(plus, MailFlag.SEEN) &&
                !MailFlag.contains(flags, MailFlag.SEEN))
            {
                if (replace)
                {
                    store.setFlagBitAsync(id, folder2, 0, 1);
                }
                else
                {
                    store.setFlagBit(id, folder2, 0, 1);
                }
            }
            else if (!MailFlag.contains(plus, MailFlag.SEEN) &&
                      MailFlag.contains(flags, MailFlag.SEEN))
            {
                    if (replace)
                    {
                        store.setFlagBitAsync(id, folder2, 1, 1);
                    }
                    else
                    {
                        store.setFlagBit(id, folder2, 1, 1);
                    }
            }

            if (MailFlag.contains(plus, MailFlag.RECENT) &&
                !MailFlag.contains(flags, MailFlag.RECENT))
            {
                if (replace)
                {
                    store.setFlagBitAsync(id, folder2, 0, 0);
                }
                else
                {
                    store.setFlagBit(id, folder2, 0, 0);
                }

            }
            else if (!MailFlag.contains(plus, MailFlag.RECENT) &&
                      MailFlag.contains(flags, MailFlag.RECENT))
            {
                if (replace)
                {
                    store.setFlagBitAsync(id, folder2, 1, 0);
                }
                else
                {
                    store.setFlagBit(id, folder2, 1, 0);
                }
            }

            if (MailFlag.contains(plus, MailFlag.DRAFT) &&
                !MailFlag.contains(flags, MailFlag.DRAFT))
            {
                if (replace)
                {
                    store.setFlagBitAsync(id, folder2, 0, 2);
                }
                else
                {
                    store.setFlagBit(id, folder2, 0, 2);
                }
            }
            else if (!MailFlag.contains(plus, MailFlag.DRAFT) &&
                      MailFlag.contains(flags, MailFlag.DRAFT))
            {
                if (replace)
                {
                    store.setFlagBitAsync(id, folder2, 1, 2);
                }
                else
                {
                    store.setFlagBit(id, folder2, 1, 2);
                }
            }

            // FLAGGED and ANSWERED make one call whenever the two arrays differ on that flag, in
            // either direction, with index 5 for FLAGGED and 4 for ANSWERED; the call does not say
            // which way the flag changed.
            if ((MailFlag.contains(plus, MailFlag.FLAGGED) &&
                !MailFlag.contains(flags, MailFlag.FLAGGED)) ||
                (!MailFlag.contains(plus, MailFlag.FLAGGED) &&
                  MailFlag.contains(flags, MailFlag.FLAGGED)))
            {
                if (replace)
                {
                    store.setFlagIndexAsync(id, folder2, 5);
                }
                else
                {
                    store.setFlagIndex(id, folder2, 5);
                }
            }

            if ((MailFlag.contains(plus, MailFlag.ANSWERED) &&
                !MailFlag.contains(flags, MailFlag.ANSWERED)) ||
                (!MailFlag.contains(plus, MailFlag.ANSWERED) &&
                  MailFlag.contains(flags, MailFlag.ANSWERED)))
            {
                if (replace)
                {
                    store.setFlagIndexAsync(id, folder2, 4);
                }
                else
                {
                    store.setFlagIndex(id, folder2, 4);
                }

            }

            // Reached only when every store call above returned normally.
            SettingsLoader.getInstance().markDirty(false);
        }
        catch (RuntimeException e)
        {
            LOG.warn(StringResolver.valueOf("", 3) + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sets a label synchronously; a MailIOException is swallowed.
     */
    public void changeLabel(int index,
                            String folder,
                            String value)
    {
        try {
            changeLabelInternal(index, folder, value, false);
        }
        catch (MailIOException ex) {}
    }

    /**
     * Same as changeLabel, but uses setLabelAsync.
     */
    public void changeLabelAsync(int index, String folder, String value)
    {
        try {
            changeLabelInternal(index, folder, value, true);
        }
        catch (MailIOException ex) {}
    }

    private final void changeLabelInternal(int index, String folder,
                                           String value, boolean replace)
    {
        try
        {
            String value2 = value;
            if (value2 == null)
            {
                // A null value is replaced by a fixed default before writing.
                value2 = StringDecoder.lastIndexOf(325, "");
            }

            if (replace)
            {
                // The store takes folder, value, index, while the public methods take index first.
                getStore().setLabelAsync(folder, value2, index);
            }
            else
            {
                getStore().setLabel(folder, value2, index);
            }

            SettingsLoader.getInstance().markDirty(false);
        }
        catch (RuntimeException e)
        {
            LOG.warn(StringResolver.valueOf("", 2067) + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Deletes the store record keyed by account.getId() and marks settings dirty only when
     * commitNow is true. A null account throws NullPointerException inside the try, where the
     * RuntimeException handler logs it.
     */
    public final void saveRecord(Account2 account, boolean commitNow)
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug(StringDecoder.lastIndexOf(-7, ""));
        }

        try
        {
            getStore().deleteRecord(account.getId());
            if (commitNow)
            {
                SettingsLoader.getInstance().markDirty(false);
            }
        }
        catch (RuntimeException e)
        {
            LOG.warn(StringDecoder.lastIndexOf(1155, "" ) + e.toString());
        }
        catch (MailException10 be)
        {
            LOG.warn(StringDecoder.lastIndexOf(51, "") + be.toString());
        }
    }

    public final void setPosition(MailDescriptor descriptor, boolean fail_mode, int offset, boolean commitNow)
    {
        // A null descriptor throws IllegalArgumentException before any logging or store access.
        if (descriptor == null)
        {
            throw new IllegalArgumentException();
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug(StringDecoder.lastIndexOf(-88, ""));
        }

        try
        {
            // Only in fail mode is the descriptor changed and written: failures is set to 1 and
            // port to offset + 1, so offset 0 gives port 1 and Integer.MAX_VALUE wraps to
            // Integer.MIN_VALUE. Without fail mode nothing is written, yet commitNow still marks
            // settings dirty.
            if (fail_mode)
            {
                descriptor.setFailures(1);
                descriptor.setPort(offset + 1);
                getStore().updatePosition(descriptor);
            }

            if (commitNow)
            {
                SettingsLoader.getInstance().markDirty(false);
            }
        }
        catch (RuntimeException e)
        {
            LOG.warn(StringResolver.valueOf("", 1037) + e.toString());
        }
    }

    public void setPropertyValue(String key, String value, boolean commitNow)
    {
        // Only value is checked for null; key goes to setProperty unchecked.
        if (value == null)
        {
            throw new IllegalArgumentException(StringResolver.valueOf("", 75));
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug(StringResolver.valueOf("",18));
        }

        try
        {
            getStore().setProperty(key, value);
            if (commitNow)
            {
                // This is the only call in the class that passes true to markDirty; every other
                // call passes false.
                SettingsLoader.getInstance().markDirty(true);
            }
        }
        catch (RuntimeException e)
        {
            LOG.warn(StringResolver.valueOf("", 135) + e.toString());
        }
        catch (FolderException2 be)
        {
            LOG.warn(StringResolver.valueOf("", 315) + be.toString());
        }
    }

    /**
     * Commit the settings update if requested.
     */
    private final void commitIfRequested(boolean immediate)
    {
        // With immediate false nothing happens; only markDirty runs inside the try, so only its
        // runtime failures are logged here.
        if (immediate)
        {
            try
            {
                SettingsLoader.getInstance().markDirty(false);
            }
            catch (RuntimeException e)
            {
                LOG.warn(StringResolver.valueOf("", 4) + e.toString());
            }
        }
    }

    /**
     * Logs at debug level and then defers to commitIfRequested, so commit(false) writes nothing.
     */
    public final void commit(boolean commitNow)
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug(StringResolver.valueOf("",170));
        }

    	commitIfRequested(commitNow);
    }
    
    /**
     * An instance field, unlike the static logger in MailUtils2, so each writer obtains its own
     * reference. It is declared last but is initialized before the constructor body runs.
     */
    private final DcmPrettyLog LOG = (DcmPrettyLog)LogFactory.getLogger(StringDecoder.lastIndexOf(-71, ""));

    /**
     * Set once by the constructor and used for every store lookup and for findAccount in
     * writeMessage.
     */
    private MailStore4 mailbox;


}
