/*
 * Runs a mail search on its own thread and records each match as an owner id, item id and date row
 * through MailDatabase.upsert, reporting progress to an optional listener. run picks one of three
 * paths: a keyword search over an id list and a single key, a paged criteria search, or a local
 * merge for exact, extended or typed criteria in mode 1. The merge walks rows already stored
 * locally alongside the search rows, copies the search rows in order and checks each local row
 * against the criteria. The SQL text comes from the buildSelection family and the matching
 * argument arrays from buildSelectionArgs and buildDateArgs. Progress is reported as
 * notifyStatus(ownerId, true) after each batch and notifyStatus(ownerId, false) when a path ends,
 * and interruption is checked between batches.
 */
package jp.co.ixvano.carriermail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A one-shot worker: all search state is fixed by the constructor, and run drives the whole sync.
 * The only state that changes while it runs is previousCursor and the thread's interrupt flag.
 */
public class MessageSyncTask
extends Thread {
    private Logger log;
    private final String timeKey;
    private final String countKey;
    private final String accountKey;
    private final String serverKey;
    private final String deviceKey;
    private final String userKey;
    private final String tokenKey;
    private final String rowKeyPrefix;
    private final String statusKey;
    private final String emptyValueA;
    private final String emptyValueB;
    /**
     * Decimal text of FLAG_M's value, spliced directly into the type, selection and count clauses
     * rather than passed as a query argument.
     */
    private String sessionId;
    private final int pageSize;
    private final int batchSize;
    /**
     * Cursor over rows already stored locally, used only during syncLocal. syncCursor, syncPage
     * and matchFolderCursor read and advance it. syncLocal opens it, and closes and clears it on
     * each return and when an error is thrown.
     */
    private Cursor previousCursor;
    private MailDatabase store;
    private int ownerId;
    private MailStore.MailListener progressListener;
    /**
     * True for the criteria constructor and false for the keyword constructor. It selects the
     * branch in buildSelection, in buildSelectionArgs and in run.
     */
    private boolean useCriteria;
    /**
     * Item ids that narrow the keyword search. Each id becomes one selection argument, and
     * joinIdList emits one clause piece per id.
     */
    private List<String> idList;
    /**
     * Search term for the keyword path. If it is null or empty, buildSelection and
     * buildSelectionArgs return null and the keyword search only reports completion.
     */
    private String singleKey;
    private MailStore.MailQuery criteria;
    /**
     * Appended as the last selection argument on both query paths. It also picks the account in
     * checkItemMatch and gates the local merge in run, which uses the merge only when mode is 1.
     */
    private int mode;
    /**
     * When non-null, extra clause text is added to the selection and this value is added as an
     * argument just before mode.
     */
    private String extraFilter;

    /**
     * Criteria-search constructor: the search is described by criteria, and idList and singleKey
     * stay null.
     */
    public MessageSyncTask(MailDatabase store, int ownerId, int type, MailStore.MailQuery criteria, MailStore.MailListener progressListener, int mode, String extraFilter) {
        this.log = LogFactory.getLogger(StringDecoder.lastIndexOf(369, ""));
        this.timeKey = StringResolver.valueOf("", 102);
        this.countKey = StringResolver.valueOf("", 6);
        this.accountKey = StringResolver.valueOf("", 16);
        this.serverKey = StringDecoder.lastIndexOf(193, "");
        this.deviceKey = StringResolver.valueOf("", 156);
        this.userKey = StringDecoder.lastIndexOf(915, "");
        this.tokenKey = "";
        this.rowKeyPrefix = "";
        this.statusKey = StringResolver.valueOf("", 6);
        this.emptyValueA = StringDecoder.lastIndexOf(1813, "");
        this.emptyValueB = StringDecoder.lastIndexOf(155, "");
        this.sessionId = String.valueOf(MailFlag.FLAG_M.getValue());
        this.pageSize = 100;
        this.batchSize = 100;
        this.previousCursor = null;
        // The store is rejected before any field that depends on it is set, so a constructed task
        // always has a store.
        if (store == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 72));
        }
        this.store = store;
        this.ownerId = ownerId;
        this.progressListener = progressListener;
        this.useCriteria = true;
        this.idList = null;
        this.singleKey = null;
        this.criteria = criteria;
        this.mode = mode;
        this.extraFilter = extraFilter;
    }

    /**
     * Keyword-search constructor: the search is described by an id list and a single key, with no
     * criteria.
     */
    public MessageSyncTask(MailDatabase store, int ownerId, List<String> idList, String singleKey, MailStore.MailListener progressListener, int mode, String extraFilter) {
        this.log = LogFactory.getLogger(StringDecoder.lastIndexOf(1073, ""));
        this.timeKey = StringResolver.valueOf("", 1887);
        this.countKey = StringDecoder.lastIndexOf(56, "");
        this.accountKey = StringDecoder.lastIndexOf(3, "");
        this.serverKey = StringDecoder.lastIndexOf(4, "");
        this.deviceKey = StringResolver.valueOf("", 89);
        this.userKey = StringDecoder.lastIndexOf(4, "");
        this.tokenKey = "";
        this.rowKeyPrefix = "";
        this.statusKey = StringResolver.valueOf("", 2);
        this.emptyValueA = StringResolver.valueOf("", 2205);
        this.emptyValueB = StringDecoder.lastIndexOf(4, "");
        this.sessionId = String.valueOf(MailFlag.FLAG_M.getValue());
        this.pageSize = 100;
        this.batchSize = 100;
        this.previousCursor = null;
        if (store == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(5, ""));
        }
        this.store = store;
        this.ownerId = ownerId;
        this.progressListener = progressListener;
        this.idList = idList;
        this.useCriteria = false;
        this.singleKey = singleKey;
        this.criteria = null;
        this.mode = mode;
        this.extraFilter = extraFilter;
    }

    /**
     * Used by checkItemMatch to choose which account's mail store loads an item.
     */
    public int getMode() {
        return this.mode;
    }

    /**
     * Returns false for a null list or when contains throws MailStateException3, so callers can
     * only tell "present" from "not known to be present".
     */
    private final boolean listContains(List<String> list, String value) {
        boolean contains = false;
        if (list != null) {
            try {
                contains = list.contains(value);
            }
            catch (MailStateException3 e) {
                // treated as not contained
            }
        }
        return contains;
    }

    /**
     * Each filter is a rule: an enabled filter needs its flag present, and a disabled one needs it
     * absent. The first broken rule returns false, and an empty filter list returns true. For
     * example, with filters (F1 enabled, F2 disabled), flags {F1} pass and flags {F1, F2} fail.
     */
    private final boolean matchesFlags(List<FlagFilter> filters, MailFlag[] flags) {
        boolean matches = false;
        try {
            for (FlagFilter filter : filters) {
                MailFlag flag = filter.getHandle();
                boolean required = filter.isEnabled();
                // With a null flag array, no flag counts as present. Disabled filters then pass
                // and any enabled filter fails.
                if (flags != null) {
                    if (required && MailFlag.containsFlag(flags, flag) || !required && !MailFlag.containsFlag(flags, flag)) {
                        continue;
                    }
                    return false;
                }
                if (required) {
                    return false;
                }
            }
            return true;
        }
        catch (MailStateException3 e) {
            // treated as no match
        }
        return matches;
    }

    /**
     * Recursive search through a multipart body. Parts whose type lacks a resolved marker have
     * their addresses compared, and parts that do contain it are descended into when their content
     * is itself multipart. The search returns true on the first match at any depth.
     */
    private final boolean hasMatchingItem(MultipartBody body, String address) throws MailException10 {
        int count = body.getCount();
        for (int i = 0; i < count; i++) {
            ContentHolder part = body.getBodyPart(i);
            // A missing part is logged and skipped, so the scan goes on with the next index.
            if (part == null) {
                this.log.debug(StringDecoder.lastIndexOf(38, ""));
            } else if (part.getType().indexOf(StringResolver.valueOf("", 1715)) == -1) {
                if (AddressUtils.matchesAnyAddress(HeaderNormalizer.extractAddresses(part), address)) {
                    return true;
                }
            } else if (part instanceof MimePart) {
                Attachment2 content = ((MimePart) part).getContent();
                if (content instanceof MultipartBody && this.hasMatchingItem((MultipartBody) content, address)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the item from the mode's account and checks its addresses, or the addresses of its
     * nested parts when its type contains the resolved marker. A null or empty address returns
     * false without loading anything.
     */
    private final boolean checkItemMatch(String address, String itemId) {
        if (address == null || address.equals("")) {
            return false;
        }
        MailMessage message = null;
        try {
            // The message must be loaded before its type and content are read. The finally block
            // closes it whether the check succeeds or fails.
            message = AccountManager3.requireInstance().currentSession().getAccount(this.getMode()).getMailStore().getItem(itemId);
            message.load();
            if (message.getType().indexOf(StringResolver.valueOf("", 246)) != -1) {
                Attachment2 content = message.getContent();
                if (content != null && content instanceof MultipartBody) {
                    return this.hasMatchingItem((MultipartBody) content, address);
                }
                // A message of the marked type whose content is not multipart never matches, even
                // if its own headers would.
                return false;
            }
            return AddressUtils.matchesAnyAddress(HeaderNormalizer.extractAddresses(message), address);
        }
        catch (MailException10 e) {
            // Load or parse failures, and runtime errors below, are logged and counted as no match
            // rather than stopping the sync.
            this.log.warn(StringDecoder.lastIndexOf(-12, "") + e.toString());
            return false;
        }
        catch (RuntimeException e) {
            this.log.warn(StringResolver.valueOf("", 2499) + e.toString());
            return false;
        }
        finally {
            if (message != null) {
                try {
                    message.close();
                }
                catch (MailException10 e) {
                    this.log.warn(StringDecoder.lastIndexOf(391, "") + e.toString());
                }
            }
        }
    }

    /**
     * Builds one resolved piece per id in idList, with a resolved separator between pieces. Three
     * ids give three pieces and two separators. A null or empty list returns null, so
     * buildSelection adds no id clause.
     */
    private final String joinIdList() {
        String result = null;
        if (this.idList != null && this.idList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < this.idList.size(); i++) {
                builder.append(StringResolver.valueOf("", -6));
                builder.append(StringDecoder.lastIndexOf(151, ""));
                if (i + 1 < this.idList.size()) {
                    builder.append(StringResolver.valueOf("", 35));
                }
            }
            result = builder.toString();
            if (this.log.isDebugEnabled()) {
                this.log.debug(StringResolver.valueOf("", 4) + result);
            }
        }
        return result;
    }

    /**
     * Copies idList into an array in the same order, so the id arguments line up with the id
     * pieces from joinIdList. A null or empty list, or a MailStateException3, returns null.
     */
    private final String[] toStringArray() {
        try {
            if (this.idList != null && this.idList.size() > 0) {
                String[] ids = new String[this.idList.size()];
                for (int i = 0; i < this.idList.size(); i++) {
                    ids[i] = this.idList.get(i);
                    if (this.log.isDebugEnabled()) {
                        this.log.debug(StringResolver.valueOf("", 1365) + i + StringDecoder.lastIndexOf(103, "") + ids[i]);
                    }
                }
                return ids;
            }
            return null;
        }
        catch (MailStateException3 e) {
            return null;
        }
    }

    /**
     * URL-encodes the value with a charset named by a resolved string. Null input, or a charset
     * the platform rejects, gives null, which escapeLikePattern passes through unchanged.
     */
    private final String urlEncode(String value) {
        String encoded = null;
        if (value != null) {
            StringBuilder builder = new StringBuilder();
            StringBuilder appended;
            try {
                appended = builder.append(URLEncoder.encode(value, StringDecoder.lastIndexOf(78, "")));
            }
            catch (UnsupportedEncodingException e) {
                this.log.warn(StringResolver.valueOf("", -50) + value);
                return encoded;
            }
            encoded = appended.toString();
        }
        return encoded;
    }

    /**
     * Replaces each '%', '_' and '$' with its own resolved substitute and copies every other
     * character unchanged. Null input gives null.
     */
    private final String escapeLikePattern(String value) {
        String escaped = null;
        if (value != null) {
            try {
                StringBuffer buffer = new StringBuffer();
                char[] chars = value.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    if (chars[i] == '%') {
                        buffer.append(StringResolver.valueOf("", 26));
                    } else if (chars[i] == '_') {
                        buffer.append(StringResolver.valueOf("", -55));
                    } else if (chars[i] == '$') {
                        buffer.append(StringDecoder.lastIndexOf(69, ""));
                    } else {
                        buffer.append(chars[i]);
                    }
                }
                escaped = buffer.toString();
            }
            catch (MailStateException3 e) {
                // leaves the result null
            }
        }
        return escaped;
    }

    /**
     * Same shape as joinIdList but over the criteria's id list. An n-element list gives n pieces
     * and n-1 separators, and a null or empty list gives null.
     */
    private final String joinStrings(List<String> list) {
        String result = null;
        if (list != null && list.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("");
            for (int i = 0; i < list.size(); i++) {
                builder.append(StringDecoder.lastIndexOf(-4, ""));
                if (i + 1 < list.size()) {
                    builder.append(StringDecoder.lastIndexOf(399, ""));
                }
            }
            result = builder.append("").toString();
            if (this.log.isDebugEnabled()) {
                this.log.debug(StringDecoder.lastIndexOf(56, "") + result);
            }
        }
        return result;
    }

    /**
     * Folds the filters into two bit masks. Enabled FLAG_E and FLAG_D add to the required mask,
     * and disabled FLAG_A adds to the excluded mask. Filters for any other flag, or with the other
     * setting, have no effect. If FLAG_E were 1 and FLAG_D 4, both enabled would give a required
     * mask of 5.
     */
    private final String buildFlagClause(List<FlagFilter> filters) {
        long excludedMask = 0L;
        long requiredMask = 0L;
        for (FlagFilter filter : filters) {
            MailFlag flag = filter.getHandle();
            boolean required = filter.isEnabled();
            String name = flag.name();
            long value = flag.getValue();
            if (name.equals(MailFlag.FLAG_E.name()) && required) {
                requiredMask |= value;
                continue;
            }
            if (name.equals(MailFlag.FLAG_D.name()) && required) {
                requiredMask |= value;
                continue;
            }
            if (name.equals(MailFlag.FLAG_A.name()) && !required) {
                excludedMask |= value;
            }
        }
        String clause;
        // No relevant filter means no clause at all, so callers add no flag condition.
        if (requiredMask == 0L && excludedMask == 0L) {
            clause = null;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("");
            if (requiredMask != 0L) {
                // Each mask is written twice into its own condition as decimal text. When both
                // masks are set, a resolved joiner separates the two conditions.
                String mask = String.valueOf(requiredMask);
                builder.append("");
                builder.append(StringDecoder.lastIndexOf(-83, ""));
                builder.append(StringResolver.valueOf("", 3));
                builder.append(mask);
                builder.append(StringDecoder.lastIndexOf(16, ""));
                builder.append(mask);
                builder.append("");
                if (excludedMask != 0L) {
                    builder.append(StringResolver.valueOf("", 62));
                }
            }
            if (excludedMask != 0L) {
                String mask = String.valueOf(excludedMask);
                builder.append("");
                builder.append(StringDecoder.lastIndexOf(4, ""));
                builder.append(StringDecoder.lastIndexOf(4, ""));
                builder.append(StringDecoder.lastIndexOf(4, ""));
                builder.append(mask);
                builder.append(StringResolver.valueOf("", 2583));
                builder.append(mask);
                builder.append("");
            }
            clause = builder.append("").toString();
        }
        return clause;
    }

    /**
     * Builds the attachment-type condition. KIND_D gives only the leading fixed piece. KIND_A,
     * KIND_B and KIND_C add a session test and a type test with codes 1, 2 and 4, the same codes
     * matchesFilter uses as typeMask. Any other kind adds the session test without a type test.
     */
    private final String buildTypeClause(MailStore.MailQuery.Kind kind) {
        String clause = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("");
            builder.append("");
            builder.append(StringDecoder.lastIndexOf(2, ""));
            builder.append(StringDecoder.lastIndexOf(-21, ""));
            builder.append("");
            builder.append("");
            if (kind != MailStore.MailQuery.Kind.KIND_D) {
                builder.append(StringResolver.valueOf("", 3));
                builder.append("");
                builder.append(StringDecoder.lastIndexOf(-107, ""));
                builder.append(StringDecoder.lastIndexOf(25, ""));
                builder.append(this.sessionId);
                builder.append(StringResolver.valueOf("", 3));
                builder.append(this.sessionId);
                builder.append("");
                String typeCode;
                if (kind == MailStore.MailQuery.Kind.KIND_A) {
                    typeCode = String.valueOf(1);
                } else if (kind == MailStore.MailQuery.Kind.KIND_B) {
                    typeCode = String.valueOf(2);
                } else if (kind == MailStore.MailQuery.Kind.KIND_C) {
                    typeCode = String.valueOf(4);
                } else {
                    typeCode = null;
                }
                if (typeCode != null) {
                    builder.append(StringResolver.valueOf("", -90));
                    builder.append("");
                    builder.append(StringDecoder.lastIndexOf(265, ""));
                    builder.append(StringResolver.valueOf("", 17));
                    builder.append(typeCode);
                    builder.append(StringDecoder.lastIndexOf(-22, ""));
                    builder.append(typeCode);
                    builder.append("");
                }
            }
            clause = builder.append("").toString();
        }
        catch (MailStateException3 e) {
            // leaves the clause null
        }
        return clause;
    }

    /**
     * Builds the condition for one search term. isEmailAddress picks between the address column
     * and the plain column. exact picks an equality form over a like form, and extended appends a
     * further clause built around sessionId.
     */
    private final String buildSelectionClause(boolean exact, boolean extended, String address) {
        String column = StringResolver.valueOf("", 36);
        String plainColumn = StringResolver.valueOf("", 6);
        String addressColumn = StringDecoder.lastIndexOf(70, "");
        String exactPlain = StringDecoder.lastIndexOf(195, "");
        String exactAddress = StringResolver.valueOf("", 139);
        String likePlain = StringResolver.valueOf("", 3);
        String likeAddress = StringResolver.valueOf("", 4);
        String extendedClause = StringDecoder.lastIndexOf(145, "") + this.sessionId + StringDecoder.lastIndexOf(2337, "") + this.sessionId + ""
                + StringDecoder.lastIndexOf(40, "") + "" + StringDecoder.lastIndexOf(5, "")
                + StringDecoder.lastIndexOf(1911, "") + "";
        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(column);
        boolean isAddress = AddressUtils.isEmailAddress(address);
        if (isAddress) {
            builder.append(StringDecoder.lastIndexOf(-29, ""));
            builder.append(addressColumn);
        } else {
            builder.append(StringDecoder.lastIndexOf(4, ""));
            builder.append(plainColumn);
        }
        builder.append(StringResolver.valueOf("", 1599));
        if (exact) {
            if (isAddress) {
                builder.append(exactAddress);
            } else {
                builder.append(exactPlain);
            }
        } else if (isAddress) {
            builder.append(likeAddress);
        } else {
            builder.append(likePlain);
        }
        if (extended) {
            builder.append(StringResolver.valueOf("", -100));
            builder.append(extendedClause);
        }
        return builder.append("").toString();
    }

    /**
     * Assembles the full WHERE text for the active path, or null when there is nothing to search
     * for. On the criteria path the optional pieces are added in a fixed order: ids, flags, type,
     * primary term, secondary term, extra filter. buildSelectionArgs supplies values in that same
     * order.
     */
    private final String buildSelection() {
        String selection = null;
        StringBuilder builder = new StringBuilder();
        String suffix = StringResolver.valueOf("", 5);
        if (this.useCriteria) {
            // A criteria task with no criteria returns null, and the caller treats null as nothing
            // to search.
            if (this.criteria == null) {
                return selection;
            }
            MailStore.MailQuery query = this.criteria;
            String primary = query.getPrimary();
            String secondary = query.getSecondary();
            boolean exact = query.isExact();
            boolean extended = query.isExtended();
            boolean typed = query.isTyped();
            MailStore.MailQuery.Kind kind = query.getKind();
            List<FlagFilter> flags = query.getFlags();
            String idClause = this.joinStrings(query.getIds());
            String baseClause = StringResolver.valueOf("", 799);
            String flagClause;
            if (flags != null) {
                flagClause = this.buildFlagClause(flags);
            } else {
                flagClause = null;
            }
            String typeClause;
            if (typed) {
                typeClause = this.buildTypeClause(kind);
            } else {
                typeClause = null;
            }
            String primaryClause;
            // An empty term is skipped here, and buildSelectionArgs skips it under the same test,
            // so the clause and its arguments stay in step.
            if (primary != null && !primary.equals("")) {
                primaryClause = this.buildSelectionClause(exact, extended, primary);
            } else {
                primaryClause = null;
            }
            String secondaryClause = null;
            if (secondary != null && !secondary.equals("")) {
                secondaryClause = this.buildSelectionClause(exact, extended, secondary);
            }
            if (idClause != null) {
                builder.append(idClause);
                builder.append(StringResolver.valueOf("", 5));
            }
            builder.append(baseClause);
            if (flagClause != null) {
                builder.append(StringResolver.valueOf("", -66));
                builder.append(flagClause);
            }
            if (typeClause != null) {
                builder.append(StringDecoder.lastIndexOf(1599, ""));
                builder.append(typeClause);
            }
            if (primaryClause != null) {
                builder.append(StringResolver.valueOf("", -106));
                builder.append(primaryClause);
            }
            if (secondaryClause != null) {
                builder.append(StringResolver.valueOf("", 2501));
                builder.append(secondaryClause);
            }
            // Only fixed text is added here. The extraFilter value itself goes in as a query
            // argument.
            if (this.extraFilter != null) {
                builder.append(StringDecoder.lastIndexOf(114, ""));
                builder.append("");
                builder.append(StringDecoder.lastIndexOf(1239, ""));
                builder.append(StringDecoder.lastIndexOf(11, ""));
                builder.append("");
            }
            builder.append(StringResolver.valueOf("", 133));
            builder.append(suffix);
        } else {
            // The keyword path needs a non-empty singleKey. Without one, both the selection and
            // its arguments are null.
            if (this.singleKey == null || this.singleKey.equals("")) {
                return selection;
            }
            String baseClause = StringDecoder.lastIndexOf(243, "");
            String plainColumn = StringResolver.valueOf("", -46);
            String addressColumn = StringResolver.valueOf("", 3);
            String plainMatch = StringDecoder.lastIndexOf(186, "");
            String addressMatch = StringResolver.valueOf("", 1785);
            String idClause = this.joinIdList();
            if (idClause != null) {
                builder.append("");
                builder.append(idClause);
                builder.append("");
                builder.append(StringResolver.valueOf("", -36));
            }
            builder.append("");
            builder.append(baseClause);
            builder.append(StringResolver.valueOf("", 85));
            // The same isEmailAddress test decides here and in buildSelectionArgs whether the
            // normalized-address arguments are included.
            boolean isAddress = AddressUtils.isEmailAddress(this.singleKey);
            if (isAddress) {
                builder.append(addressColumn);
                builder.append(StringDecoder.lastIndexOf(427, ""));
            } else {
                builder.append(plainColumn);
                builder.append(StringResolver.valueOf("", -47));
            }
            if (isAddress) {
                builder.append(addressMatch);
            } else {
                builder.append(plainMatch);
            }
            builder.append("");
            if (this.extraFilter != null) {
                builder.append(StringDecoder.lastIndexOf(1175, ""));
                builder.append("");
                builder.append(StringDecoder.lastIndexOf(247, ""));
                builder.append(StringResolver.valueOf("", 5));
                builder.append("");
            }
            builder.append(StringDecoder.lastIndexOf(2585, ""));
            builder.append(suffix);
        }
        selection = builder.toString();
        return selection;
    }

    /**
     * Builds the WHERE text for the locally stored rows read in syncLocal: the optional id clause,
     * the base clause, the flag clause when filters exist, then a fixed tail containing sessionId.
     * It returns null when there are no criteria. buildDateArgs gives the matching arguments.
     */
    private final String buildCountSelection() {
        String selection = null;
        StringBuilder builder = new StringBuilder();
        String orderClause = StringResolver.valueOf("", -13);
        String sessionClause = StringDecoder.lastIndexOf(6, "") + this.sessionId + StringResolver.valueOf("", 51) + this.sessionId + "";
        if (this.criteria != null) {
            MailStore.MailQuery query = this.criteria;
            List<FlagFilter> flags = query.getFlags();
            String idClause = this.joinStrings(query.getIds());
            String baseClause = StringDecoder.lastIndexOf(5, "");
            if (flags != null) {
                // The result variable briefly holds the flag clause. It is overwritten with the
                // full text below whenever criteria exist.
                selection = this.buildFlagClause(flags);
            }
            if (idClause != null) {
                builder.append(idClause);
                builder.append(StringResolver.valueOf("", 122));
            }
            builder.append(baseClause);
            if (selection != null) {
                builder.append(StringResolver.valueOf("", 1403));
                builder.append(selection);
            }
            selection = builder.append(StringDecoder.lastIndexOf(5, "")).append(orderClause).append(StringDecoder.lastIndexOf(-78, "")).append(sessionClause)
                    .toString();
        }
        return selection;
    }

    /**
     * Produces the query arguments for buildSelection's text, in the same order its pieces are
     * appended. The arguments are the ids, the time window, a group for each non-empty term, the
     * extra filter, then mode. It returns null exactly when buildSelection does for the same task.
     */
    private final String[] buildSelectionArgs() {
        List<String> args = new ArrayList<>();
        String stateB = String.valueOf(MailMessage.State.STATE_B.getCode());
        String stateC = String.valueOf(MailMessage.State.STATE_C.getCode());
        if (this.useCriteria) {
            if (this.criteria == null) {
                return null;
            }
            MailStore.MailQuery query = this.criteria;
            String primary = query.getPrimary();
            String secondary = query.getSecondary();
            boolean exact = query.isExact();
            boolean extended = query.isExtended();
            Date startDate = query.getStartDate();
            Date endDate = query.getEndDate();
            // A missing end date becomes Long.MAX_VALUE and a missing start date 0. With neither
            // set, the window arguments are "0" and "9223372036854775807", which admit every time.
            long maxTime = Long.MAX_VALUE;
            List<String> ids = query.getIds();
            if (ids != null) {
                for (int i = 0; i < ids.size(); i++) {
                    args.add(ids.get(i));
                }
            }
            long startTime = startDate != null ? startDate.getTime() : 0L;
            long endTime = endDate != null ? endDate.getTime() : maxTime;
            args.add(String.valueOf(startTime));
            args.add(String.valueOf(endTime));
            // Each term is prepared three ways: escaped as typed, URL-encoded then escaped, and
            // for addresses normalized, encoded and escaped. Encoding comes before escaping, so
            // the '%' characters that encoding produces are escaped too.
            String primaryEscaped = this.escapeLikePattern(primary);
            String primaryEncoded = this.escapeLikePattern(this.urlEncode(primary));
            String secondaryEscaped = this.escapeLikePattern(secondary);
            String secondaryEncoded = this.escapeLikePattern(this.urlEncode(secondary));
            String primaryNormalized = null;
            String secondaryNormalized = null;
            boolean primaryIsAddress = AddressUtils.isEmailAddress(primary);
            boolean secondaryIsAddress = AddressUtils.isEmailAddress(secondary);
            if (primaryIsAddress) {
                primaryNormalized = this.escapeLikePattern(this.urlEncode(AddressUtils.normalizeAddress(primary)));
            }
            if (secondaryIsAddress) {
                secondaryNormalized = this.escapeLikePattern(this.urlEncode(AddressUtils.normalizeAddress(secondary)));
            }
            if (primary != null && !primary.equals("")) {
                args.add("" + primaryEscaped + "");
                args.add(String.valueOf(MailMessage.HeaderType.TYPE_A.getCode()));
                args.add(stateB);
                args.add(stateC);
                args.add("" + primaryEncoded + "");
                if (primaryIsAddress) {
                    args.add("" + primaryNormalized + "");
                }
                // The TYPE_B argument is only added for non-exact searches. In the keyword path
                // below it is always added.
                if (!exact) {
                    args.add(String.valueOf(MailMessage.HeaderType.TYPE_B.getCode()));
                }
                args.add(stateB);
                args.add(stateC);
                args.add(StringDecoder.lastIndexOf(5, "") + primaryEncoded + StringResolver.valueOf("", -49));
                args.add(StringResolver.valueOf("", -110) + primaryEncoded + StringDecoder.lastIndexOf(135, ""));
                args.add(StringDecoder.lastIndexOf(148, "") + primaryEncoded + "");
                if (primaryIsAddress) {
                    args.add(StringResolver.valueOf("", 5) + primaryNormalized + StringResolver.valueOf("", 1053));
                    args.add(StringResolver.valueOf("", -79) + primaryNormalized + StringResolver.valueOf("", 117));
                    args.add(StringDecoder.lastIndexOf(4, "") + primaryNormalized + "");
                }
                // An extended search adds one more copy of the escaped term for the extra clause
                // that buildSelectionClause appends.
                if (extended) {
                    args.add("" + primaryEscaped + "");
                }
            }
            if (secondary != null && !secondary.equals("")) {
                args.add("" + secondaryEscaped + "");
                args.add(String.valueOf(MailMessage.HeaderType.TYPE_A.getCode()));
                args.add(stateB);
                args.add(stateC);
                args.add("" + secondaryEncoded + "");
                if (secondaryIsAddress) {
                    args.add("" + secondaryNormalized + "");
                }
                if (!exact) {
                    args.add(String.valueOf(MailMessage.HeaderType.TYPE_B.getCode()));
                }
                args.add(stateB);
                args.add(stateC);
                args.add(StringResolver.valueOf("", 12) + secondaryEncoded + StringResolver.valueOf("", 6));
                args.add(StringDecoder.lastIndexOf(441, "") + secondaryEncoded + StringDecoder.lastIndexOf(1505, ""));
                args.add(StringResolver.valueOf("", 72) + secondaryEncoded + "");
                if (secondaryIsAddress) {
                    args.add(StringDecoder.lastIndexOf(78, "") + secondaryNormalized + StringResolver.valueOf("", 3));
                    args.add(StringResolver.valueOf("", -13) + secondaryNormalized + StringResolver.valueOf("", 4));
                    args.add(StringDecoder.lastIndexOf(-102, "") + secondaryNormalized + "");
                }
                if (extended) {
                    args.add("" + secondaryEscaped + "");
                }
            }
            if (this.extraFilter != null) {
                args.add(this.extraFilter);
            }
            // mode is always the final argument, matching the suffix that closes the selection on
            // both paths.
            args.add(String.valueOf(this.mode));
        } else {
            if (this.singleKey == null || this.singleKey.equals("")) {
                return null;
            }
            // The id arguments come first, in list order, to fill the id pieces that joinIdList
            // emitted.
            String[] ids = this.toStringArray();
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    args.add(ids[i]);
                }
            }
            String keyEscaped = this.escapeLikePattern(this.singleKey);
            String keyEncoded = this.escapeLikePattern(this.urlEncode(this.singleKey));
            boolean isAddress = AddressUtils.isEmailAddress(this.singleKey);
            String keyNormalized = null;
            if (isAddress) {
                keyNormalized = this.escapeLikePattern(this.urlEncode(AddressUtils.normalizeAddress(this.singleKey)));
            }
            args.add("" + keyEscaped + "");
            args.add(String.valueOf(MailMessage.HeaderType.TYPE_A.getCode()));
            args.add(stateB);
            args.add(stateC);
            args.add("" + keyEncoded + "");
            if (isAddress) {
                args.add("" + keyNormalized + "");
            }
            // The keyword path has no exact flag, so it always uses the non-exact argument layout.
            args.add(String.valueOf(MailMessage.HeaderType.TYPE_B.getCode()));
            args.add(stateB);
            args.add(stateC);
            args.add(StringResolver.valueOf("", 3) + keyEncoded + StringResolver.valueOf("", 3));
            args.add(StringDecoder.lastIndexOf(6, "") + keyEncoded + StringResolver.valueOf("", 6));
            args.add(StringResolver.valueOf("", 6) + keyEncoded + "");
            if (isAddress) {
                args.add(StringDecoder.lastIndexOf(387, "") + keyNormalized + StringDecoder.lastIndexOf(72, ""));
                args.add(StringResolver.valueOf("", -67) + keyNormalized + StringDecoder.lastIndexOf(16, ""));
                args.add(StringDecoder.lastIndexOf(6, "") + keyNormalized + "");
            }
            if (this.extraFilter != null) {
                args.add(this.extraFilter);
            }
            args.add(String.valueOf(this.mode));
        }
        return args.toArray(new String[args.size()]);
    }

    /**
     * Arguments for buildCountSelection: the criteria ids, the start and end times with the same 0
     * and Long.MAX_VALUE defaults, then a constant "1". No criteria, or a MailStateException3,
     * gives null.
     */
    private final String[] buildDateArgs() {
        String[] result = null;
        try {
            List<String> args = new ArrayList<>();
            if (this.criteria == null) {
                result = null;
            } else {
                MailStore.MailQuery query = this.criteria;
                Date startDate = query.getStartDate();
                Date endDate = query.getEndDate();
                long minTime = 0L;
                long maxTime = Long.MAX_VALUE;
                List<String> ids = query.getIds();
                if (ids != null) {
                    for (int i = 0; i < ids.size(); i++) {
                        args.add(ids.get(i));
                    }
                }
                long startTime = startDate != null ? startDate.getTime() : minTime;
                long endTime = endDate != null ? endDate.getTime() : maxTime;
                args.add(String.valueOf(startTime));
                args.add(String.valueOf(endTime));
                args.add(String.valueOf(1));
                result = args.toArray(new String[args.size()]);
            }
        }
        catch (MailStateException3 e) {
            // leaves the result null
        }
        return result;
    }

    /**
     * Upserts every row of the cursor, from the first row to the last, in one transaction. Each
     * row is keyed by ownerId and item id, so rerunning a page updates existing rows instead of
     * duplicating them. If any upsert throws, endTransaction runs without setTransactionSuccessful
     * and the whole page is rolled back.
     */
    private final void insertRows(Cursor cursor, SQLiteDatabase database) {
        if (cursor != null && cursor.moveToFirst()) {
            try {
                database.beginTransaction();
                do {
                    String itemId = this.store.getStringColumn(cursor, StringResolver.valueOf("", 3));
                    long date = this.store.getLongColumn(cursor, StringResolver.valueOf("", 3599));
                    ContentValues values = new ContentValues();
                    values.put(StringResolver.valueOf("", 305), this.ownerId);
                    values.put(StringResolver.valueOf("", 1739), itemId);
                    values.put(StringResolver.valueOf("", 77), date);
                    String whereClause = String.format(StringResolver.valueOf("", 165), StringDecoder.lastIndexOf(165, ""),
                            StringResolver.valueOf("", 329));
                    String[] whereArgs = new String[]{Integer.toString(this.ownerId), itemId};
                    this.store.upsert(this.store.writeHelper, StringDecoder.lastIndexOf(86, ""), values, whereClause, whereArgs, true, -1, database);
                } while (cursor.moveToNext());
                database.setTransactionSuccessful();
            }
            finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Copies search rows from the cursor's current position while they sort at or after
     * previousCursor's current row. A larger date comes first, and a larger row id breaks a tie.
     * It stops after 100 rows, at the end of the cursor, or at the first search row that belongs
     * after the local row.
     */
    private final Cursor syncPage(Cursor cursor, SQLiteDatabase database) {
        if (cursor != null && cursor.getPosition() < cursor.getCount()) {
            int count = 0;
            long previousDate = 0L;
            long previousId = 0L;
            // An exhausted or absent local cursor leaves both bounds at 0, so any row with a
            // non-negative date and id passes.
            if (this.previousCursor != null && this.previousCursor.getPosition() < this.previousCursor.getCount()) {
                previousDate = this.store.getLongColumn(this.previousCursor, StringDecoder.lastIndexOf(-52, ""));
                previousId = this.store.getLongColumn(this.previousCursor, StringDecoder.lastIndexOf(-64, ""));
            }
            try {
                database.beginTransaction();
                // copies at most 100 rows that sort after the current local row
                while (count < 100) {
                    String itemId = this.store.getStringColumn(cursor, StringResolver.valueOf("", 4));
                    long date = this.store.getLongColumn(cursor, StringDecoder.lastIndexOf(6, ""));
                    long rowId = this.store.getLongColumn(cursor, StringDecoder.lastIndexOf(18, ""));
                    // This row belongs after the current local row, so copying stops here. The
                    // caller can then handle the local row first.
                    if (date < previousDate) {
                        break;
                    }
                    if (date == previousDate) {
                        if (rowId < previousId) {
                            break;
                        }
                        // The same date and row id on both sides is one item. The local cursor
                        // moves past it so it is not checked again in matchFolderCursor, and the
                        // search row is still copied below.
                        if (rowId == previousId) {
                            if (this.previousCursor != null && this.previousCursor.moveToNext()) {
                                previousDate = this.store.getLongColumn(this.previousCursor, StringDecoder.lastIndexOf(149, ""));
                                previousId = this.store.getLongColumn(this.previousCursor, StringResolver.valueOf("", 11));
                            } else {
                                previousId = 0L;
                                previousDate = 0L;
                            }
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put(StringDecoder.lastIndexOf(41, ""), this.ownerId);
                    values.put(StringDecoder.lastIndexOf(-10, ""), itemId);
                    values.put(StringResolver.valueOf("", 351), date);
                    String whereClause = String.format(StringResolver.valueOf("", 6), StringResolver.valueOf("", 495),
                            StringDecoder.lastIndexOf(135, ""));
                    String[] whereArgs = new String[]{Integer.toString(this.ownerId), itemId};
                    this.store.upsert(this.store.writeHelper, StringDecoder.lastIndexOf(28, ""), values, whereClause, whereArgs, true, -1, database);
                    // At the last row moveToNext moves the cursor past the end and returns false,
                    // which is how syncCursor and syncLocal detect the end through getPosition() <
                    // getCount().
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    count++;
                }
                database.setTransactionSuccessful();
            }
            finally {
                database.endTransaction();
            }
            return cursor;
        }
        return cursor;
    }

    /**
     * Repeats syncPage until the search cursor is used up, the next search row belongs after the
     * current local row, or the thread is interrupted. It returns the cursor positioned at the
     * first row not yet copied, and reports progress after each page.
     */
    public final Cursor syncCursor(Cursor cursor, SQLiteDatabase database) {
        try {
            if (cursor != null && cursor.getPosition() < cursor.getCount()) {
                do {
                    long previousDate;
                    long previousId;
                    // The local bounds are read fresh on each pass because syncPage may have moved
                    // previousCursor. An exhausted local cursor gives bounds of 0.
                    if (this.previousCursor != null && this.previousCursor.getPosition() < this.previousCursor.getCount()) {
                        previousDate = this.store.getLongColumn(this.previousCursor, StringResolver.valueOf("", 3));
                        previousId = this.store.getLongColumn(this.previousCursor, StringResolver.valueOf("", 5));
                    } else {
                        previousId = 0L;
                        previousDate = 0L;
                    }
                    long date = this.store.getLongColumn(cursor, StringResolver.valueOf("", 82));
                    long rowId = this.store.getLongColumn(cursor, StringResolver.valueOf("", 108));
                    if (date < previousDate || date == previousDate && rowId < previousId) {
                        return cursor;
                    }
                    cursor = this.syncPage(cursor, database);
                    if (this.progressListener != null) {
                        this.progressListener.notifyStatus(this.ownerId, true);
                    }
                    if (this.isInterrupted()) {
                        this.log.info(StringDecoder.lastIndexOf(13, ""));
                        return cursor;
                    }
                } while (cursor != null && cursor.getPosition() < cursor.getCount());
                return cursor;
            }
        }
        catch (MailStateException3 e) {
            cursor = null;
        }
        return cursor;
    }

    /**
     * Keyword search: pages through the query 100 rows at a time and upserts each page with
     * insertRows. It reports progress after each page and stops at an empty page, a null cursor or
     * an interrupt. If no selection can be built, it only reports completion.
     */
    private final void syncByKeywords() throws InterruptedException {
        if (this.log.isDebugEnabled()) {
            this.log.debug(StringDecoder.lastIndexOf(4, ""));
        }
        String[] columns = new String[]{StringDecoder.lastIndexOf(6, ""), StringResolver.valueOf("", 7)};
        String orderBy = StringResolver.valueOf("", 54);
        String selection = this.buildSelection();
        String[] selectionArgs = this.buildSelectionArgs();
        if (selection != null && selectionArgs != null) {
            SQLiteDatabase readableDatabase = this.store.readHelper.getReadableDatabase();
            // Joins the offset 0 and the page size 100 into the limit argument for the first page.
            String limit = String.valueOf(0) + "" + String.valueOf(100);
            Cursor cursor = readableDatabase.query(StringResolver.valueOf("", 4), columns, selection, selectionArgs, null, null, orderBy, limit);
            if (this.log.isDebugEnabled()) {
                if (cursor != null) {
                    this.log.debug(StringResolver.valueOf("", 96) + cursor.getCount());
                } else {
                    this.log.debug(StringResolver.valueOf("", 615));
                }
            }
            if (cursor != null && cursor.moveToFirst()) {
                SQLiteDatabase writableDatabase = this.store.writeHelper.getWritableDatabase();
                int offset = 0;
                do {
                    this.insertRows(cursor, writableDatabase);
                    // Each page's cursor is closed before the next query, so at most one read
                    // cursor is open at a time.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    if (this.progressListener != null) {
                        this.progressListener.notifyStatus(this.ownerId, true);
                    }
                    // Interruption is only checked between pages. Once the current page is
                    // committed, the loop ends, and the cursor is then null so the close below is
                    // skipped.
                    if (this.isInterrupted()) {
                        this.log.info(StringDecoder.lastIndexOf(4, ""));
                        break;
                    }
                    // The offset grows by the page size after each committed page, so the next
                    // query starts at the following block of 100 rows.
                    offset += 100;
                    String pageLimit = String.valueOf(offset) + "" + String.valueOf(100);
                    cursor = readableDatabase.query(StringDecoder.lastIndexOf(88, ""), columns, selection, selectionArgs, null, null, orderBy,
                            pageLimit);
                } while (cursor != null && cursor.moveToFirst());
            }
            if (cursor != null) {
                cursor.close();
            }
            // Completion is reported whether the loop ended at the last page or on interruption.
            if (this.progressListener != null) {
                this.progressListener.notifyStatus(this.ownerId, false);
            }
            if (this.log.isDebugEnabled()) {
                this.log.debug(StringResolver.valueOf("", 156));
            }
        } else if (this.progressListener != null) {
            this.progressListener.notifyStatus(this.ownerId, false);
        }
    }

    /**
     * Returns the text after the last '.', for example "txt" for "a.b.txt", "" for a name ending
     * in '.', and null when there is no '.' or the name is null.
     */
    private final String lastSegment(String name) {
        String segment = null;
        if (name != null) {
            int index = name.lastIndexOf(46);
            if (index != -1) {
                segment = name.substring(index + 1);
            }
        }
        return segment;
    }

    /**
     * Tests a file name's extension, case-insensitively, against a fixed set per kind: four for
     * KIND_A, three for KIND_B, one for KIND_C. KIND_D accepts any extension and other kinds
     * accept none. A name without a '.' never matches, even for KIND_D.
     */
    private final boolean matchesExtension(MailStore.MailQuery.Kind kind, String fileName) {
        boolean matches = false;
        if (kind != null && fileName != null) {
            try {
                String extension = this.lastSegment(fileName);
                if (extension != null) {
                    boolean excluded;
                    if (kind == MailStore.MailQuery.Kind.KIND_A) {
                        excluded = !extension.equalsIgnoreCase(StringResolver.valueOf("", 149))
                                && !extension.equalsIgnoreCase(StringDecoder.lastIndexOf(4, ""))
                                && !extension.equalsIgnoreCase(StringDecoder.lastIndexOf(4, ""))
                                && !extension.equalsIgnoreCase(StringResolver.valueOf("", 59));
                    } else if (kind == MailStore.MailQuery.Kind.KIND_B) {
                        excluded = !extension.equalsIgnoreCase(StringDecoder.lastIndexOf(341, ""))
                                && !extension.equalsIgnoreCase(StringResolver.valueOf("", 135))
                                && !extension.equalsIgnoreCase(StringDecoder.lastIndexOf(4, ""));
                    } else if (kind == MailStore.MailQuery.Kind.KIND_C) {
                        excluded = !extension.equalsIgnoreCase(StringResolver.valueOf("", -46));
                    } else {
                        excluded = kind != MailStore.MailQuery.Kind.KIND_D;
                    }
                    matches = !excluded;
                }
            }
            catch (MailStateException3 e) {
                // treated as no match
            }
        }
        return matches;
    }

    /**
     * Decides a match from the local results when it can, and otherwise asks MessageFetcher about
     * the item. With none of exact, extended or typed set, the result is both terms matched. Typed
     * alone with an unmatched term is false. Exact or extended without typed and both matched is
     * true. Every other case loads the item.
     */
    private final boolean fetchRemote(String itemId, boolean primaryMatched, boolean secondaryMatched, boolean exact, boolean extended, String[] unmatched, boolean typed, long typeMask) {
        if (!exact && !extended && !typed) {
            return primaryMatched && secondaryMatched;
        }
        if (!exact && !extended && typed && (!primaryMatched || !secondaryMatched)) {
            return false;
        }
        if ((exact || extended) && !typed && primaryMatched && secondaryMatched) {
            return true;
        }
        Context context = CarrierMailUtils.getContext();
        MailMessage message = null;
        try {
            // Items are loaded from store 1 whatever this task's mode is. A missing context or
            // store counts as no match.
            MailStore mailStore = CarrierMailUtils.getStore(1);
            if (context != null && mailStore != null) {
                message = mailStore.getItem(itemId);
                return MessageFetcher.fetch(context, message, exact, extended, unmatched, typed, typeMask);
            }
            return false;
        }
        catch (MailException10 e) {
            e.printStackTrace();
            return false;
        }
        catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        finally {
            if (message != null) {
                try {
                    message.close();
                }
                catch (MailException10 e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks one stored folder against all criteria in turn: the inclusive time window, the flag
     * filters, the type rules, then each term. It returns false at the first failed test. Type
     * matching scans attachment names only for folders carrying FLAG_M, and other folders pass the
     * type test only for KIND_D.
     */
    private final boolean matchesCriteriaAt(MailFolder folder, long time) {
        if (this.criteria == null) {
            return false;
        }
        MailStore.MailQuery query = this.criteria;
        String primary = query.getPrimary();
        String secondary = query.getSecondary();
        boolean exact = query.isExact();
        boolean extended = query.isExtended();
        boolean typed = query.isTyped();
        MailStore.MailQuery.Kind kind = query.getKind();
        Date startDate = query.getStartDate();
        Date endDate = query.getEndDate();
        long startTime = startDate == null ? 0L : startDate.getTime();
        long endTime = endDate == null ? Long.MAX_VALUE : endDate.getTime();
        List<FlagFilter> flags = query.getFlags();
        if (time < startTime || time > endTime) {
            return false;
        }
        // A null filter list means no flag rule. An empty list passes too, because matchesFlags
        // returns true when there is nothing to check.
        if (flags != null && !this.matchesFlags(flags, folder.getFlags())) {
            return false;
        }
        if (typed) {
            if (kind == null) {
                return false;
            }
            if (!folder.isSelectable()) {
                return false;
            }
            if (MailFlag.containsFlag(folder.getFlags(), MailFlag.FLAG_M)) {
                boolean found = false;
                try {
                    for (String key : this.store.listKeys(folder.getId())) {
                        if (this.matchesExtension(kind, this.store.getMailItem(folder.getId(), key).getName())) {
                            found = true;
                            break;
                        }
                    }
                }
                catch (ConnectionException5 e) {
                    this.log.warn(StringResolver.valueOf("", 155));
                    found = false;
                }
                if (!found) {
                    return false;
                }
            } else if (kind != MailStore.MailQuery.Kind.KIND_D) {
                return false;
            }
        }
        // A null term is skipped. A non-null term that fails the plain match can still pass
        // through checkItemMatch, but only when the search is extended and the folder has FLAG_M.
        for (String address : new String[]{primary, secondary}) {
            if (address != null && !AddressUtils.matchesFilter(address, folder, exact, false)) {
                if (!extended) {
                    return false;
                }
                if (!MailFlag.containsFlag(folder.getFlags(), MailFlag.FLAG_M)) {
                    return false;
                }
                if (!this.checkItemMatch(address, folder.getId())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Matches each non-empty term against the folder, first as typed and then, for email
     * addresses, in normalized form. Terms that still fail are collected for fetchRemote. An empty
     * or null term counts as matched. For example, an unmatched primary "x" with no secondary
     * gives unmatched ["x"] and secondaryMatched true.
     */
    private final boolean matchesFilter(MailFolder folder) {
        if (this.criteria == null) {
            return false;
        }
        MailStore.MailQuery query = this.criteria;
        String primary = query.getPrimary();
        String secondary = query.getSecondary();
        boolean exact = query.isExact();
        boolean extended = query.isExtended();
        boolean typed = query.isTyped();
        MailStore.MailQuery.Kind kind = query.getKind();
        long typeMask = 0L;
        // The mask uses the same 1, 2 and 4 codes as buildTypeClause. KIND_D, a null kind, or an
        // untyped query leaves it at 0.
        if (typed) {
            if (kind == MailStore.MailQuery.Kind.KIND_A) {
                typeMask = 1L;
            } else if (kind == MailStore.MailQuery.Kind.KIND_B) {
                typeMask = 2L;
            } else if (kind == MailStore.MailQuery.Kind.KIND_C) {
                typeMask = 4L;
            }
        }
        String[] unmatched = null;
        List<String> unmatchedList = new ArrayList<String>();
        boolean primaryMatched;
        if (primary != null && !primary.equals("")) {
            primaryMatched = AddressUtils.matchesFilter(primary, folder, exact, true);
            if (!primaryMatched) {
                if (AddressUtils.isEmailAddress(primary)) {
                    primaryMatched = AddressUtils.matchesFilter(AddressUtils.normalizeAddress(primary), folder, exact, true);
                    if (!primaryMatched) {
                        unmatchedList.add(primary);
                    }
                } else {
                    unmatchedList.add(primary);
                }
            }
        } else {
            primaryMatched = true;
        }
        boolean secondaryMatched;
        if (secondary != null && !secondary.equals("")) {
            secondaryMatched = AddressUtils.matchesFilter(secondary, folder, exact, true);
            if (!secondaryMatched) {
                if (AddressUtils.isEmailAddress(secondary)) {
                    secondaryMatched = AddressUtils.matchesFilter(AddressUtils.normalizeAddress(secondary), folder, exact, true);
                    if (!secondaryMatched) {
                        unmatchedList.add(secondary);
                    }
                } else {
                    unmatchedList.add(secondary);
                }
            }
        } else {
            secondaryMatched = true;
        }
        // unmatched stays null rather than an empty array when every term matched.
        if (unmatchedList.size() > 0) {
            unmatched = unmatchedList.toArray(new String[unmatchedList.size()]);
        }
        return this.fetchRemote(folder.getId(), primaryMatched, secondaryMatched, exact, extended, unmatched, typed, typeMask);
    }

    /**
     * Criteria search with no local merge: the same paged copy as syncByKeywords, but built from
     * criteria. Missing criteria, or a selection that cannot be built, only reports completion.
     */
    private final void syncByCriteria() throws MailException10, InterruptedException {
        if (this.log.isDebugEnabled()) {
            this.log.debug(StringDecoder.lastIndexOf(57, ""));
        }
        if (this.criteria == null) {
            if (this.progressListener != null) {
                this.progressListener.notifyStatus(this.ownerId, false);
            }
            return;
        }
        String[] columns = new String[]{StringResolver.valueOf("", 28), StringResolver.valueOf("", 47)};
        String orderBy = StringResolver.valueOf("", 1225);
        String selection = this.buildSelection();
        String[] selectionArgs = this.buildSelectionArgs();
        if (selection != null && selectionArgs != null) {
            SQLiteDatabase readableDatabase = this.store.readHelper.getReadableDatabase();
            // First page limit: offset 0 joined with the page size 100.
            String limit = String.valueOf(0) + "" + String.valueOf(100);
            Cursor cursor = readableDatabase.query(StringResolver.valueOf("", 61), columns, selection, selectionArgs, null, null, orderBy,
                    limit);
            if (this.log.isDebugEnabled()) {
                if (cursor != null) {
                    this.log.debug(StringResolver.valueOf("", 25) + cursor.getCount());
                } else {
                    this.log.debug(StringDecoder.lastIndexOf(2565, ""));
                }
            }
            if (cursor != null && cursor.moveToFirst()) {
                SQLiteDatabase writableDatabase = this.store.writeHelper.getWritableDatabase();
                int offset = 0;
                do {
                    this.insertRows(cursor, writableDatabase);
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    if (this.progressListener != null) {
                        this.progressListener.notifyStatus(this.ownerId, true);
                    }
                    // Checked after each committed page, so an interrupted search keeps every page
                    // already written.
                    if (this.isInterrupted()) {
                        this.log.info(StringDecoder.lastIndexOf(-100, ""));
                        break;
                    }
                    // Advances by one page of 100 for the next query. The loop ends when a page
                    // comes back empty or null.
                    offset += 100;
                    String pageLimit = String.valueOf(offset) + "" + String.valueOf(100);
                    cursor = readableDatabase.query(StringDecoder.lastIndexOf(1705, ""), columns, selection, selectionArgs, null,
                            null, orderBy, pageLimit);
                } while (cursor != null && cursor.moveToFirst());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (this.progressListener != null) {
                this.progressListener.notifyStatus(this.ownerId, false);
            }
            if (this.log.isDebugEnabled()) {
                this.log.debug(StringDecoder.lastIndexOf(120, ""));
            }
        } else if (this.progressListener != null) {
            this.progressListener.notifyStatus(this.ownerId, false);
        }
    }

    /**
     * Checks the local row at the cursor's current position against the criteria. When it matches,
     * the row is upserted under ownerId and progress is reported. The cursor is not moved, and an
     * exhausted cursor is ignored. A failure to find the folder counts as no match.
     */
    private final void matchFolderCursor(Cursor cursor) {
        if (cursor != null && cursor.getPosition() < cursor.getCount()) {
            String folderId = this.store.getStringColumn(cursor, StringResolver.valueOf("", 82));
            long date = this.store.getLongColumn(cursor, StringResolver.valueOf("", 37));
            boolean matched;
            try {
                matched = this.matchesFilter(this.store.findFolder(folderId));
            }
            catch (MailException10 e) {
                this.log.warn(StringResolver.valueOf("", 103) + e.toString());
                matched = false;
            }
            if (matched) {
                ContentValues values = new ContentValues();
                values.put(StringDecoder.lastIndexOf(186, ""), this.ownerId);
                values.put(StringDecoder.lastIndexOf(4, ""), folderId);
                values.put(StringDecoder.lastIndexOf(4, ""), date);
                String whereClause = String.format(StringResolver.valueOf("", -40), StringDecoder.lastIndexOf(172, ""),
                        StringResolver.valueOf("", 3245));
                String[] whereArgs = new String[]{Integer.toString(this.ownerId), folderId};
                // This upsert has no database argument, unlike the batch paths, so each matched
                // local row is written on its own.
                this.store.upsert(this.store.writeHelper, StringResolver.valueOf("", 1599), values, whereClause, whereArgs, true, -1);
                if (this.progressListener != null) {
                    this.progressListener.notifyStatus(this.ownerId, true);
                }
            }
        }
    }

    /**
     * Merges two sorted streams: stored rows read through buildCountSelection and buildDateArgs,
     * and the full unpaged search result. Search rows that sort at or before each stored row are
     * copied first, and then the stored row is checked itself with matchFolderCursor. Search rows
     * left after the stored rows run out are copied in pages.
     */
    private final void syncLocal() throws MailException10, InterruptedException {
        if (this.log.isDebugEnabled()) {
            this.log.debug(StringDecoder.lastIndexOf(13, ""));
        }
        if (this.criteria == null) {
            if (this.progressListener != null) {
                this.progressListener.notifyStatus(this.ownerId, false);
            }
            return;
        }
        String[] columns = new String[]{StringResolver.valueOf("", 4), StringDecoder.lastIndexOf(4, ""), StringResolver.valueOf("", -56)};
        String orderBy = StringDecoder.lastIndexOf(120, "");
        SQLiteDatabase readableDatabase = this.store.readHelper.getReadableDatabase();
        String countSelection = this.buildCountSelection();
        String[] dateArgs = this.buildDateArgs();
        Cursor cursor = null;
        try {
            // The local query has no limit, because the merge must be able to reach every stored
            // row.
            this.previousCursor = readableDatabase.query(StringResolver.valueOf("", 240), columns, countSelection, dateArgs, null, null, orderBy, null);
            if (this.previousCursor == null || !this.previousCursor.moveToFirst()) {
                if (this.previousCursor != null) {
                    this.previousCursor.close();
                    this.previousCursor = null;
                }
                // nothing stored locally yet: fall back to the plain criteria search
                this.syncByCriteria();
                return;
            }
            String selection = this.buildSelection();
            String[] selectionArgs = this.buildSelectionArgs();
            // The local cursor is closed here too, because it was already opened before the search
            // selection was known to be missing.
            if (selection == null || selectionArgs == null) {
                if (this.previousCursor != null) {
                    this.previousCursor.close();
                    this.previousCursor = null;
                }
                if (this.progressListener != null) {
                    this.progressListener.notifyStatus(this.ownerId, false);
                }
                return;
            }
            // Unlike the paged paths, the search query here has no limit, since syncPage and
            // syncCursor work through the cursor's position directly.
            cursor = readableDatabase.query(StringResolver.valueOf("", 35), columns, selection, selectionArgs, null, null, orderBy,
                    null);
            if (this.log.isDebugEnabled()) {
                if (cursor != null) {
                    this.log.debug(StringDecoder.lastIndexOf(4, "")
                            + cursor.getCount());
                } else {
                    this.log.debug(StringDecoder.lastIndexOf(1763,
                            ""));
                }
            }
            SQLiteDatabase writableDatabase = this.store.writeHelper.getWritableDatabase();
            // An empty or null search result skips syncCursor, so the loop below only checks the
            // stored rows.
            boolean hasRows = cursor != null ? cursor.moveToFirst() : false;
            // merges the search results with the locally stored rows in date order
            while (true) {
                if (hasRows) {
                    // syncCursor may return a different cursor object, or null after a state
                    // error, so the field used later is always reassigned from its result.
                    cursor = this.syncCursor(cursor, writableDatabase);
                    if (this.isInterrupted()) {
                        this.log.info(StringResolver.valueOf("", 1475));
                        break;
                    }
                }
                this.matchFolderCursor(this.previousCursor);
                if (this.isInterrupted()) {
                    this.log.info(StringDecoder.lastIndexOf(30, ""));
                    break;
                }
                // Moving to the next stored row after the check means each stored row is visited
                // once. syncPage may already have skipped rows that equal a search row.
                if (!this.previousCursor.moveToNext()) {
                    break;
                }
            }
            // Copies search rows that sort after every stored row, one page at a time, checking
            // interruption before each page.
            if (cursor != null && cursor.getPosition() < cursor.getCount()) {
                do {
                    if (this.isInterrupted()) {
                        this.log.info(StringResolver.valueOf("",
                                -46));
                        break;
                    }
                    cursor = this.syncPage(cursor, writableDatabase);
                    if (this.progressListener != null) {
                        this.progressListener.notifyStatus(this.ownerId, true);
                    }
                } while (cursor != null && cursor.getPosition() < cursor.getCount());
            }
        }
        catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
            if (this.previousCursor != null) {
                this.previousCursor.close();
                this.previousCursor = null;
            }
            throw e;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (this.previousCursor != null) {
            this.previousCursor.close();
            this.previousCursor = null;
        }
        if (this.progressListener != null) {
            this.progressListener.notifyStatus(this.ownerId, false);
        }
        if (this.log.isDebugEnabled()) {
            this.log.debug(StringResolver.valueOf("", 95));
        }
    }

    /**
     * Entry point of the thread. It chooses syncByKeywords for the keyword constructor. For
     * criteria it uses the local merge only when the query is exact, extended or typed and mode is
     * 1, and uses syncByCriteria otherwise, including when criteria are null.
     */
    @Override
    public void run() {
        try {
            if (this.useCriteria) {
                boolean exact;
                boolean extended;
                boolean typed;
                if (this.criteria != null) {
                    MailStore.MailQuery query = this.criteria;
                    exact = query.isExact();
                    extended = query.isExtended();
                    typed = query.isTyped();
                } else {
                    typed = false;
                    extended = false;
                    exact = false;
                }
                if (!exact && !extended && !typed || this.mode != 1) {
                    this.syncByCriteria();
                } else {
                    this.syncLocal();
                }
            } else {
                this.syncByKeywords();
            }
        }
        catch (MailException10 e) {
            this.log.warn(StringResolver.valueOf("", 3) + e.toString());
            if (this.progressListener != null) {
                this.progressListener.notifyStatus(this.ownerId, false);
            }
        }
        catch (InterruptedException e) {
            this.log.info(StringDecoder.lastIndexOf(-28, ""));
            if (this.progressListener != null) {
                this.progressListener.notifyStatus(this.ownerId, false);
            }
        }
        catch (RuntimeException e) {
            this.log.warn(StringDecoder.lastIndexOf(583, "") + e.toString());
            if (this.progressListener != null) {
                this.progressListener.notifyStatus(this.ownerId, false);
            }
        }
    }
}
