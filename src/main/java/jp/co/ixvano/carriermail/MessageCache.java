/*
 * Maps numeric folder ids to folder names for two mail stores, index 0 in cachedNames and index 1
 * in pendingNames, and resolves ids back to MailFolder objects through those maps.
 * registerListeners must run first: it creates each map and attaches a listener that adds and
 * removes entries as folders come and go. It then fills fixed ids with role folders and record ids
 * with folders matched by address. The resolve methods look up the id's name in a map and fetch
 * the folder by that name from the store, falling back to a role folder chosen by record type when
 * the name is missing.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixvano.carriermail.FolderEvents.FolderListener;
import jp.co.ixvano.carriermail.MailFolder.FolderId;
import jp.co.ixvano.carriermail.MailFolder.MailKey;
import jp.co.ixvano.carriermail.MailFolder.MailQueryOrder;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class MessageCache {
    /**
     * Listener and id-to-name map for the store at index 1. registerListeners creates the listener
     * on its first call and the map only once that store is reachable; unregisterListeners sets
     * both back to null.
     */
    private static volatile FolderListener pendingListener;
    private static volatile ConcurrentHashMap<Long, String> pendingNames;
    /**
     * Same pair for the store at index 0, which resolveItem and dumpCache read; the map stays null
     * until registerListeners finds that store.
     */
    private static FolderListener cacheListener;
    private static ConcurrentHashMap<Long, String> cachedNames;

    private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.decode(13, ""));
    private static final boolean debugEnabled = false;
    private static final boolean traceEnabled = false;

    /**
     * Returns the id of the first matching record, -1 if none matches and 0 if the lookup throws
     * ValidationException.
     */
    public static long getId(MailFolder param) {
        return lookupId(param);
    }

    /**
     * Returns the live map, not a copy, and null before registerListeners creates it.
     */
    public static ConcurrentHashMap getCachedNames() {
        return cachedNames;
    }

    public static ConcurrentHashMap getPendingNames() {
        return pendingNames;
    }

    private MessageCache() {
    }

    public static MailStore4 getStore() {
        return getStore(0);
    }

    /**
     * Goes through the account manager's current session: returns null when the manager can't be
     * obtained (logged) or no session exists, else that session's store at the given index.
     */
    public static MailStore4 getStore(int param) {

        AccountManager3 holder = null;
        MailStore4 result = null;
        try {
            holder = AccountManager3.requireInstance();
        } catch (Throwable e) {
            log.error(StringResolver.resolve("", 11) + e.toString());
            return result;
        }

        Account3 mailStore = holder.currentSession();
        if (mailStore == null) {
            return result;
        }
        result = mailStore.getStore(param);
        return result;
    }

    /**
     * Scans the store's records in order and returns the first candidate id whose type pairs with
     * the folder's query order and whose name equals the folder's normalized address. Example: a
     * record with id 200, type 1 and name n matches a PRIMARY folder whose address normalizes to
     * n, giving 200.
     */
    private static long lookupId(MailFolder param) {
        long result = -1;

        try {
            CacheInfo[] records = CarrierMailStore.getInstance().getRecords();
            if (records != null) {
                for (CacheInfo record : records) {
                    // Only records with id 4 or 200, or with flags 1, are candidates.
                    if (record.getId() == 4 || record.getId() == 200 || record.getFlags() == 1) {
                        MailQueryOrder order = param.getOrder();
                        // && binds tighter than ||, so this reads as two cases: PRIMARY with type
                        // 1, or SECONDARY with any other type.
                        if (order == MailQueryOrder.PRIMARY && record.getType() == 1 || order == MailQueryOrder.SECONDARY && record.getType() != 1) {
                            String name = record.getName();
                            String name2 = param.getAddress();
                            // Folders without an address are skipped rather than compared.
                            if (name2 == null) continue;
                            String decoded = TextNormalizer.normalize(name2).toString();
                            if (decoded.equals(name)) {
                                return record.getId();
                            }
                        }
                    }
                }
            }

            return result;
        } catch (ValidationException e) {
            // 0 marks a failed lookup, unlike -1 for no match; the listeners store only ids above
            // 0, so neither adds an entry.
            result = 0;
            return result;
        }
    }

    /**
     * Creates each listener once, then for each reachable store creates its map and attaches its
     * listener once. Store 1 is checked first: if it is absent the method returns before touching
     * store 0, and the maps are filled only on calls that reach both stores.
     */
    public static void registerListeners() {
        if (cacheListener == null) {
            cacheListener = new FolderListener() {
                @Override
                public void onFolderAdded(FolderRef param) {

                    // The cast assumes each added ref is a MailFolder; any other FolderRef type
                    // fails here with ClassCastException.
                    long id = MessageCache.getId((MailFolder) param);
                    if (id > 0) {
                        MessageCache.getCachedNames().put(Long.valueOf(id), param.getName());
                        return;
                    }
                }

                @Override
                public void onFolderRemoved(FolderRef param) {
                    try {
                        // Removes only the first entry whose name equals the removed folder's, so
                        // ids sharing one name, such as the trash ids, lose one entry per event.
                        Iterator it = MessageCache.getCachedNames().keySet().iterator();
                        while (it.hasNext()) {
                            Long l = (Long) it.next();
                            String name = (String) MessageCache.getCachedNames().get(l);
                            if (name != null && param.getName().equals(name)) {
                                MessageCache.getCachedNames().remove(l);
                                break;
                            }
                        }
                    } catch (ValidationException e) {
                    }
                }

                // Renames and updates leave the map unchanged.
                @Override
                public void onFolderRenamed(FolderRef param) {
                }

                @Override
                public void onFolderUpdated(FolderRef param) {
                }
            };
        }

        if (pendingListener == null) {
            // Same logic as the index 0 listener, applied to pendingNames.
            pendingListener = new FolderListener() {
                @Override
                public void onFolderAdded(FolderRef param) {

                    long id = MessageCache.getId((MailFolder) param);
                    if (id > 0) {
                        MessageCache.getPendingNames().put(Long.valueOf(id), param.getName());
                        return;
                    }
                }

                @Override
                public void onFolderRemoved(FolderRef param) {
                    Iterator it = MessageCache.getPendingNames().keySet().iterator();
                    while (it.hasNext()) {
                        Long l = (Long) it.next();
                        String name = (String) MessageCache.getPendingNames().get(l);
                        if (name != null && param.getName().equals(name)) {
                            MessageCache.getPendingNames().remove(l);
                            break;
                        }
                    }
                }

                @Override
                public void onFolderRenamed(FolderRef param) {
                }

                @Override
                public void onFolderUpdated(FolderRef param) {
                }
            };
        }

        MailStore4 storeB = getStore(1);
        if (storeB == null) {
            log.debug(StringDecoder.decode(1739, ""));
            return;
        }

        // Guarded by the null map, so a repeat call refills the existing map without attaching a
        // second listener.
        if (pendingNames == null) {
            log.debug(StringDecoder.decode(-99, ""));
            pendingNames = new ConcurrentHashMap();
            storeB.addListener(pendingListener);
        }

        MailStore4 storeA = getStore();
        if (storeA == null) {
            return;
        }

        if (cachedNames == null) {
            cachedNames = new ConcurrentHashMap();
            storeA.addListener(cacheListener);
        }

        // Map the fixed folder ids to the names of the store's folders
        MailFolder account = getSpecialItem(FolderId.INBOX);
        // Entries are put without clearing the map first, so ids from an earlier call stay unless
        // overwritten.
        cachedNames.put(1L, account.getName());

        account = getSpecialItem(FolderId.DRAFTS);
        cachedNames.put(3L, account.getName());

        account = getSpecialItem(FolderId.SENT);
        cachedNames.put(2L, account.getName());

        account = getSpecialItem(FolderId.TRASH);
        cachedNames.put(5L, account.getName());
        cachedNames.put(7L, account.getName());
        cachedNames.put(6L, account.getName());
        cachedNames.put(9L, account.getName());

        account = getSpecialItem(FolderId.OUTBOX);
        cachedNames.put(8L, account.getName());

        // The store's last sync start and end values serve as folder ids here, mapped to the
        // archive and trash folders when above 0.
        long folderId = CarrierMailStore.getInstance().getLastSyncStart();
        if (folderId > 0) {
            account = getSpecialItem(FolderId.ARCHIVE);
            cachedNames.put(folderId, account.getName());
        }

        folderId = CarrierMailStore.getInstance().getLastSyncEnd();
        if (folderId > 0) {
            account = getSpecialItem(FolderId.TRASH);
            cachedNames.put(folderId, account.getName());
        }

        // Records run after the fixed ids, so a record whose id is 1, say, replaces the inbox
        // entry put above; records with no folder matching by name add nothing.
        CacheInfo[] records = RecordFilter.normalizeRecords(CarrierMailStore.getInstance().getRecords());
        for (CacheInfo record : records) {

            account = findMatchingItem(record, null, 0);
            if (account != null) {
                cachedNames.put(record.getId(), account.getName());
            }
        }

        // Same fill for store 1 into pendingNames, using that store's role folders and matching
        // records against its folders.
        account = getSecondarySpecialItem(FolderId.INBOX);
        pendingNames.put(1L, account.getName());

        account = getSecondarySpecialItem(FolderId.DRAFTS);
        pendingNames.put(3L, account.getName());

        account = getSecondarySpecialItem(FolderId.SENT);
        pendingNames.put(2L, account.getName());

        account = getSecondarySpecialItem(FolderId.TRASH);
        pendingNames.put(5L, account.getName());
        pendingNames.put(7L, account.getName());
        pendingNames.put(6L, account.getName());
        pendingNames.put(9L, account.getName());

        account = getSecondarySpecialItem(FolderId.OUTBOX);
        pendingNames.put(8L, account.getName());

        folderId = CarrierMailStore.getInstance().getLastSyncStart();
        if (folderId > 0) {
            account = getSecondarySpecialItem(FolderId.ARCHIVE);
            pendingNames.put(folderId, account.getName());
        }

        folderId = CarrierMailStore.getInstance().getLastSyncEnd();
        if (folderId > 0) {
            account = getSecondarySpecialItem(FolderId.TRASH);
            pendingNames.put(folderId, account.getName());
        }

        records = RecordFilter.normalizeRecords(CarrierMailStore.getInstance().getRecords());

        for (CacheInfo record : records) {
            log.debug(StringDecoder.decode(50, "") + (String) null);

            account = findMatchingItem(record, null, 1);
            if (account != null) {
                pendingNames.put(record.getId(), account.getName());
            }
        }
    }

    /**
     * Looks up the store at index param3 and returns the first folder from listAccounts whose
     * query order pairs with the record's type (as in lookupId) and whose address equals param2
     * exactly, with no normalization. param2 defaults to the record's name; null when there is no
     * name, no store or no match. Example: a record of type 2 named n matches a SECONDARY folder
     * with address n.
     */
    private static MailFolder findMatchingItem(CacheInfo param, String param2, int param3) {
        MailFolder result = null;
        MailStore4 store = getStore(param3);
        if (store == null) {
            return result;
        }

        if (param2 == null) {
            param2 = param.getName();
        }

        if (param2 == null) {
            return null;
        }

        MailFolder[] accountLst = store.listAccounts(MailKey.ALL);
        for (MailFolder account : accountLst) {
            result = account;
            String name = result.getAddress();
            if (param.getType() == 1 && result.getOrder() == MailQueryOrder.PRIMARY || param.getType() != 1 && result.getOrder() == MailQueryOrder.SECONDARY) {
                if (name.equals(param2)) {
                    return result;
                }
            }
        }
        // result holds each folder tried, so it is reset here to avoid returning the last one
        // scanned when none matched.
        result = null;
        return result;
    }

    /**
     * Each store is handled on its own; when a store can't be reached, its listener and map stay
     * in place.
     */
    public static void unregisterListeners() {

        MailStore4 storeA = getStore();
        if (storeA != null && cacheListener != null) {
            storeA.removeListener(cacheListener);
            cacheListener = null;
            cachedNames = null;
        }

        MailStore4 storeB = getStore(1);
        if (storeB != null && pendingListener != null) {
            storeB.removeListener(pendingListener);
            pendingListener = null;
            pendingNames = null;
        }
    }

    /**
     * Role lookup on the store at index 0; null when there is no store or the lookup throws
     * ValidationException.
     */
    public static MailFolder getSpecialItem(FolderId param) {
        MailFolder result = null;
        try {
            MailStore4 store = getStore();
            if (store == null) {
                return result;
            }
            result = store.getAccountByRole(param);
        } catch (ValidationException e3) {
            result = null;
        }
        return result;
    }

    /**
     * Same as getSpecialItem on the store at index 1, with a debug log for each branch.
     */
    public static MailFolder getSecondarySpecialItem(FolderId param) {
        MailFolder result = null;
        try {
            MailStore4 store = getStore(1);
            if (store != null) {
                log.debug(StringResolver.resolve("", 2));
            } else {
                log.debug(StringDecoder.decode(5, ""));
                return result;
            }
            result = store.getAccountByRole(param);
        } catch (ValidationException e4) {
            result = null;
        }
        return result;
    }

    /**
     * Builds a session from the store's name and options through the factory; any Throwable,
     * including one from a null param2, is logged and gives null.
     */
    public static MailStore openSession(Context context, MailStore4 param2) {
        MailStore result = null;
        try {
            result = MailAccountFactory.getInstance().create(context, param2.getName(), param2.getOptions());
        } catch (Throwable e) {
            log.error(StringResolver.resolve("", 6) + e.toString());
            return result;
        }
        return result;
    }

    /**
     * Queries store 0 for folders of the given order, narrows them to the role and returns the
     * first, or null when there is none or ValidationException is thrown.
     */
    public static MailFolder findItem(MailQueryOrder param, FolderId param2) {
        MailFolder acccount = null;
        try {
            MailStore4 mailStore = getStore();
            if (mailStore == null) {
                return acccount;
            }
            MailFolder[] accountLst = mailStore.queryAccounts(param);
            if (accountLst != null) {
                accountLst = mailStore.filterByRole(param2, accountLst);
                if (accountLst.length > 0) {
                    acccount = accountLst[0];
                }
            }
        } catch (ValidationException e) {
        }
        return acccount;
    }

    /**
     * Trash folders are never returned; param2 turns on the fallback by record type.
     */
    public static MailFolder getItem(int param, boolean param2) {
        MailFolder result = null;
        try {
            result = resolveItem(param, false, param2);
        } catch (ValidationException e3) {
            result = null;
        }
        return result;
    }

    /**
     * Trash folders are excluded and there is no fallback, so an id missing from cachedNames gives
     * null.
     */
    public static MailFolder getItemById(int param) {
        MailFolder result = null;
        try {
            result = resolveItem(param, false, false);
        } catch (ValidationException e2) {
            result = null;
        }
        return result;
    }

    /**
     * Allows trash folders and uses the fallback, so an unmapped id whose record has type 4 gives
     * the trash folder.
     */
    public static MailFolder getItemOrDefault(int param) {
        MailFolder result = null;
        try {
            result = resolveItem(param, true, true);
        } catch (ValidationException e2) {
            result = null;
        }
        return result;
    }

    public static MailFolder getItemUnchecked(int param) {
        MailFolder result = null;
        try {
            result = resolveItem(param, false, false);
        } catch (ValidationException e2) {
            result = null;
        }
        return result;
    }

    /**
     * param2 allows trash-role folders and param3 enables the fallback by record type. The id must
     * be above 0 and registerListeners must have created cachedNames, or IllegalArgumentException
     * is thrown. Example: id 7 maps to the trash folder's name, so with param2 false the folder is
     * found but null is returned.
     */
    private static MailFolder resolveItem(int param, boolean param2, boolean param3) {
        if (param <= 0) {
            throw new IllegalArgumentException(StringResolver.resolve("", 25));
        }
        if (cachedNames == null) {
            throw new IllegalArgumentException(StringResolver.resolve("", 5));
        }

        String name = cachedNames.get(Long.valueOf(param));
        MailFolder result;
        if (name == null) {
            // The fallback picks a role folder from the record's type: 1 inbox, 3 drafts, 2 sent,
            // and 4 trash only when trash is allowed; type 0, meaning no record, and any other
            // type are logged and give null.
            if (param3) {
                int kind = getItemKind(param);
                if (kind == 1) {
                    return getSpecialItem(FolderId.INBOX);
                }
                if (kind == 3) {
                    return getSpecialItem(FolderId.DRAFTS);
                }
                if (kind == 2) {
                    return getSpecialItem(FolderId.SENT);
                }
                if (param2 && kind == 4) {
                    return getSpecialItem(FolderId.TRASH);
                }
                log.warn(StringResolver.resolve("", 6) + String.valueOf(kind));
            }
            return null;
        }

        // The store is checked only for mapped names, so the fallback path never throws
        // MigrationStopException here; getSpecialItem returns null instead.
        MailStore4 store = getStore();
        if (store == null) {
            throw new MigrationStopException(StringResolver.resolve("", 32));
        }

        result = store.getAccountById(name);
        if (result == null) {
            return null;
        }
        if ((result.getRole() == FolderId.TRASH) && !param2) {
            return null;
        }
        return result;
    }

    /**
     * Mirrors resolveItem against pendingNames and the store at index 1. Unlike resolveItem it
     * checks the store before the name, so a missing store throws MigrationStopException even on
     * the fallback path, and it returns null itself on ValidationException.
     */
    public static MailFolder resolveItemWithFallback(int param, boolean param2, boolean param3) {
        try {
            if (param <= 0) {
                log.debug(StringDecoder.decode(1029, ""));
                throw new IllegalArgumentException(StringResolver.resolve("", 58));
            }
            if (cachedNames == null) {
                log.debug(StringDecoder.decode(-33, ""));
                throw new IllegalArgumentException(StringDecoder.decode(1617, ""));
            }
            String name = pendingNames.get(Long.valueOf(param));
            MailStore4 store = getStore(1);
            if (store == null) {
                log.debug(StringDecoder.decode(121, ""));
                throw new MigrationStopException(StringDecoder.decode(19, ""));
            }

            MailFolder result;
            if (name == null) {
                if (param3) {
                    int kind = getItemKind(param);
                    if (kind == 1) {
                        return store.getAccountByRole(FolderId.INBOX);
                    }
                    if (kind == 3) {
                        return store.getAccountByRole(FolderId.DRAFTS);
                    }
                    if (kind == 2) {
                        return store.getAccountByRole(FolderId.SENT);
                    }
                    if (param2 && kind == 4) {
                        return store.getAccountByRole(FolderId.TRASH);
                    }
                    log.warn(StringDecoder.decode(273, "") + String.valueOf(kind));
                }
                return null;
            }

            result = store.getAccountById(name);
            if (result == null) {
                return null;
            }
            if ((result.getRole() == FolderId.TRASH) && !param2) {
                return null;
            }
            return result;
        } catch (ValidationException e3) {
            return null;
        }
    }

    /**
     * Returns the type of the record with that id, or 0 when there is none or ValidationException
     * is thrown; the resolve methods let 0 fall through to their warning.
     */
    public static int getItemKind(int param) {
        int result = 0;
        try {
            CacheInfo record = findRecordById(param);
            if (record != null) {
                result = record.getType();
            }
        } catch (ValidationException e2) {
            result = 0;
        }
        return result;
    }

    /**
     * Linear scan of the raw records, not the RecordFilter-normalized ones; returns the first with
     * that id, or null for ids at or below 0 or when there are no records.
     */
    public static CacheInfo findRecordById(int param) {
        if (param > 0) {
            CacheInfo[] records = CarrierMailStore.getInstance().getRecords();
            if (records != null) {
                for (CacheInfo record : records) {
                    if (param == record.getId()) {
                        return record;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Logs the listing of one directory and then of a subdirectory inside it.
     */
    public static void dumpStorage(Context context) {
        try {
            File cacheDir = new File(StringDecoder.decode(1, ""));
            dumpDirectory(cacheDir);
            cacheDir = new File(cacheDir, StringDecoder.decode(-19, ""));
            dumpDirectory(cacheDir);
        } catch (ValidationException e2) {
        }
    }

    /**
     * File.list returns null when the path is not a directory or can't be read; otherwise each
     * entry is logged with its size if it is a file, by name alone otherwise.
     */
    public static void dumpDirectory(File directory) {
        log.debug(StringDecoder.decode(152, "") + directory.getPath());
        String[] fileList = directory.list();
        if (fileList == null) {
            log.debug(StringResolver.resolve("", 6));
        } else {
            for (String fileName : fileList) {
                File file = new File(directory, fileName);
                if (file.isFile()) {
                    log.debug(String.format(StringDecoder.decode(47, ""), fileName, Long.valueOf(file.length())));
                } else {
                    log.debug(String.format(StringDecoder.decode(2, ""), fileName));
                }
            }
        }
        log.debug(StringResolver.resolve("", 77) + directory.getPath());
    }

    /**
     * Logs each cachedNames entry with its folder's address and role, looked up in store 0.
     */
    public static void dumpCache() {
        log.debug(StringDecoder.decode(-7, ""));

        if (cachedNames == null) {
            log.debug(StringResolver.resolve("", 3));
        } else {
            MailStore4 store = getStore();
            if (store == null) {
                log.debug(StringResolver.resolve("", 5));
            } else {
                Iterator it = cachedNames.keySet().iterator();
                while (it.hasNext()) {
                    Long id = (Long) it.next();
                    String name = cachedNames.get(id);
                    MailFolder item = store.getAccountById(name);
                    log.debug(String.format(StringDecoder.decode(5, ""), id, name == null ? StringResolver.resolve("", 133) : name, item.getAddress(), item.getRole().name()));
                }
            }
        }

        log.debug(StringDecoder.decode(29, ""));
    }

}
