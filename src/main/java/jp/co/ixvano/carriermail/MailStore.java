/*
 * Stores per-account mail settings in SQLite and converts rows to and from MailSettings2, through
 * static methods that act on a caller-supplied SQLiteDatabase. Writes go through insertRecord, the
 * delete helpers and direct updates. Reads go through queryRecords, queryCursor and loadRecord,
 * which share the projection array, so its order fixes the cursor indexes used to fill
 * MailSettings2. saveRecord, saveFlag, markStatus, saveTimestamp and saveEntry first probe with
 * exists, then insert, delete, update or stop, so repeated calls toggle a value or insert only
 * once. Every method that takes a database throws IllegalArgumentException when it is null.
 */
package jp.co.ixvano.carriermail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MailStore extends MailStore4 {

    private static final String  __Text = "";
    private static final String  __Text1 = "";
    private static final String  __Text2 = "";
    private static final String  __Text3 = "";
    private static final String  __Text4 = "";
    private static final String  __Text5 = "";

    /**
     * The values 0 through 7 match the valid indexes of each eight-entry column array below.
     */
    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    public static final int SLOT_4 = 4;
    public static final int SLOT_5 = 5;
    public static final int SLOT_6 = 6;
    public static final int SLOT_7 = 7;

    public static final String   EMPTY_TEXT = "";
    /**
     * Each entry is a selection fragment used with a two-element argument array of account and a
     * numeric state. deleteByFlag and saveFlag pass indexes 0 to 2, and markStatus passes 4 or 5;
     * an index outside 0..7 raises ArrayIndexOutOfBoundsException.
     */
    public static final String[] typeColumns = {
        StringDecoder.lastIndexOf(805, ""),
        StringResolver.valueOf("", -92),
        StringDecoder.lastIndexOf(64, ""),
        StringResolver.valueOf("", 87),
        StringDecoder.lastIndexOf(2835, ""),
        StringResolver.valueOf("", -41),
        StringDecoder.lastIndexOf(4, ""),
        StringResolver.valueOf("", 82),
    };

    public static final String[] statusColumns = {
        StringDecoder.lastIndexOf(-30, ""),
        StringResolver.valueOf("", 3),
        StringResolver.valueOf("", 3),
        StringDecoder.lastIndexOf(70, ""),
        StringResolver.valueOf("", 39),
        StringDecoder.lastIndexOf(-43, ""),
        StringResolver.valueOf("", 783),
        StringDecoder.lastIndexOf(3, ""),
    };

    /**
     * Selection fragments for deleteByTimeColumn, bound to a key and a number; saveEntry uses only
     * index 0.
     */
    public static final String[] timeColumns = {
        StringResolver.valueOf("", 26),
        StringDecoder.lastIndexOf(793, ""),
        StringResolver.valueOf("", 243),
        StringResolver.valueOf("", 4),
        StringDecoder.lastIndexOf(58, ""),
        StringResolver.valueOf("", 715),
        StringResolver.valueOf("", 129),
        StringDecoder.lastIndexOf(89, ""),
    };

    /**
     * Column names spliced into the WHERE clause that deleteByKeys builds; that method rejects
     * indexes outside 0..7 before using them.
     */
    public static final String[] keyColumns = {
        StringResolver.valueOf("", -8),
        StringDecoder.lastIndexOf(3, ""),
        StringResolver.valueOf("", 115),
        StringDecoder.lastIndexOf(1269, ""),
        StringDecoder.lastIndexOf(-57, ""),
        StringDecoder.lastIndexOf(-25, ""),
        StringDecoder.lastIndexOf(9, ""),
        StringDecoder.lastIndexOf(975, ""),
    };

    private static Logger logger = LogFactory.getLogger(StringDecoder.lastIndexOf(79, ""));
    /**
     * Column order is a contract: queryRecords reads index 0 as the state, 1 and 2 as the account
     * and secret, and 3 through 16 as the remaining fields, and loadRecord relies on the same
     * positions. Reordering or inserting entries silently shifts every field.
     */
    private static final String[] projection = {
        StringDecoder.lastIndexOf(11, ""),
        StringDecoder.lastIndexOf(3, ""),
        StringDecoder.lastIndexOf(3, ""),
        StringResolver.valueOf("", 3),
        StringResolver.valueOf("", 131),
        StringResolver.valueOf("", 539),
        StringResolver.valueOf("", 3),
        StringResolver.valueOf("", -110),
        StringDecoder.lastIndexOf(4, ""),
        StringDecoder.lastIndexOf(2173, ""),
        StringDecoder.lastIndexOf(1127, ""),
        StringDecoder.lastIndexOf(5, ""),
        StringDecoder.lastIndexOf(6, ""),
        StringResolver.valueOf("", 5),
        StringDecoder.lastIndexOf(-19, ""),
        StringDecoder.lastIndexOf(5, ""),
        StringDecoder.lastIndexOf(73, ""),
    };

    /**
     * Only forwards the context and mailbox to MailStore4; all shown behaviour lives in the static
     * methods.
     */
    public MailStore(Context context, String mailbox) {
        super(context, mailbox);
    }

    /**
     * Reports whether the count-style query built from the caller's selection fragment yields a
     * value above zero. The fragment must fit the fixed query prefix, and bindings must line up
     * with its placeholders.
     */
    private static boolean exists(SQLiteDatabase db, String condition, String[] bindings) {
        boolean found = false;
        if (logger.isDebugEnabled()) {
            logger.debug(StringDecoder.lastIndexOf(-18, ""));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 3));
        }

        // longForQuery reads the first column of the first row, so the prefixed statement must
        // return a single number such as a row count.
        long value = DatabaseUtils.longForQuery(db, StringResolver.valueOf("", -37) + condition + "", bindings);
        if (logger.isDebugEnabled()) {
            logger.debug(StringDecoder.lastIndexOf(4, "") + value);
        }

        // Any positive result counts as found, so a result of 3 gives true and 0 gives false.
        if (value > 0) {
            if (logger.isDebugEnabled())
                logger.debug(StringResolver.valueOf("", 3));
            found = true;
        } else if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf("", 17));
        }

        return found;
    }

    /**
     * Sets one column to 1 on every row of the table matching criteria, so applying it twice
     * leaves the same state.
     */
    public static void markRead(SQLiteDatabase db, String account) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf("", 3));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 305));
        }

        ContentValues values = new ContentValues();
        String criteria = StringDecoder.lastIndexOf(52, "");
        // The order of arguments follows the placeholders in criteria: first the literal "1", then
        // the account.
        String[] bindings = new String[] { Integer.toString(1), account };

        values.put(StringDecoder.lastIndexOf(2655, ""), 1);

        long status = db.update(StringDecoder.lastIndexOf(24, ""), values, criteria, bindings);
        if (status == -1) {
            logger.warn(StringDecoder.lastIndexOf(6, ""));
        }
    }

    /**
     * Copies sixteen fields of a MailSettings2 into ContentValues and inserts one row; getState is
     * not copied, so the row's state comes from the table itself. The mail argument is
     * dereferenced without a null check.
     */
    private static void insertRecord(SQLiteDatabase db, MailSettings2 mail) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf("", 81));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 59));
        }

        ContentValues values = new ContentValues();
        values.put(StringResolver.valueOf("", 6), mail.getAccount());
        values.put(StringResolver.valueOf("", -63), mail.getSecret());
        values.put(StringResolver.valueOf("", 901), mail.getNote());
        values.put(StringDecoder.lastIndexOf(63, ""), mail.getPriority());
        values.put(StringResolver.valueOf("", 287), mail.getEncoding());
        values.put(StringDecoder.lastIndexOf(825, ""), mail.getRetries());
        values.put(StringResolver.valueOf("", 6), mail.getMode());
        values.put(StringResolver.valueOf("", -85), mail.getLevel());
        values.put(StringDecoder.lastIndexOf(-100, ""), mail.getScale());
        values.put(StringDecoder.lastIndexOf(-36, ""), mail.getFlags());
        values.put(StringResolver.valueOf("", 125), mail.getKind());
        values.put(StringDecoder.lastIndexOf(123, ""), mail.getLabel());
        values.put(StringResolver.valueOf("", 477), mail.getHint());
        values.put(StringDecoder.lastIndexOf(19, ""), mail.getTitle());
        values.put(StringResolver.valueOf("", 144), mail.getFooter());
        values.put(StringResolver.valueOf("", 5), mail.getCode());

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so failure is only
        // logged and callers cannot detect it.
        long state = db.insert(StringResolver.valueOf("", 5), null, values);
        if (state == -1) {
            logger.warn(StringDecoder.lastIndexOf(1593, ""));
        }
    }

    /**
     * Removes rows whose selection matches the given id, passed as its decimal text. A null id
     * throws NullPointerException when it is unboxed for Integer.toString.
     */
    private static void deleteById(SQLiteDatabase db, Integer id) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringDecoder.lastIndexOf(4, ""));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 259));
        }

        String where = StringResolver.valueOf("", 6);
        String[] arguments = new String[] { Integer.toString(id) };

        long status = db.delete(StringDecoder.lastIndexOf(21, ""), where, arguments);
        if (status == -1) {
            logger.warn(StringDecoder.lastIndexOf(-31, ""));
        }
    }

    /**
     * Deletes rows matching a single key. A null key is rejected up front, because binding a null
     * argument would otherwise fail inside SQLite.
     */
    public static void deleteByKey(SQLiteDatabase db, String key) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf("", 5));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(2337, ""));
        }

        if (key == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 116));
        }

        String where = StringDecoder.lastIndexOf(32, "");
        String[] rule = new String[] { key };

        long status = db.delete(StringDecoder.lastIndexOf(133, ""), where, rule);
        if (status == -1) {
            logger.warn(StringResolver.valueOf("", 60));
        }
    }

    /**
     * Deletes the account's rows that match typeColumns[flag] with the given state. saveFlag calls
     * it to remove an entry holding the opposite value.
     */
    public static void deleteByFlag(SQLiteDatabase db, String account, int flag, int state) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf("", 73));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 4));
        }

        if (account == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 9));
        }

        String[] argument = new String[] { account, Integer.toString(state) };
        long result = db.delete(StringDecoder.lastIndexOf(-81, ""), typeColumns[flag], argument);
        if (result == -1) {
            logger.warn(StringResolver.valueOf("", 86));
        }
    }

    /**
     * Same pattern as deleteByFlag, but the selection comes from timeColumns[column] and the
     * bindings are key then number.
     */
    public static void deleteByTimeColumn(SQLiteDatabase db, String key, int column, int number) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringDecoder.lastIndexOf(3, ""));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(729, ""));
        }

        if (key == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(-8, ""));
        }

        String[] args = new String[] { key, Integer.toString(number) };
        long result = db.delete(StringResolver.valueOf("", 1247), timeColumns[column], args);
        
        if (result == -1) {
            logger.warn(StringResolver.valueOf("", -73));
        }
    }

    /**
     * Builds one WHERE clause that matches the account plus one condition per listed key column,
     * then deletes every matching row. Column indexes and values pair up by position. For example,
     * columns [2, 5] and values [10, 20] produce arguments account, "10", "20", with keyColumns[2]
     * and keyColumns[5] spliced into the clause in that order.
     */
    public static void deleteByKeys(SQLiteDatabase db, String account, List<Integer> columns, List<Integer> values) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringDecoder.lastIndexOf(189, ""));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 100));
        }

        if (account == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", -43));
        }

        if (columns == null || columns.isEmpty()) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 1677));
        }

        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(60, ""));
        }

        // Equal sizes keep the count of spliced columns equal to the count of bound values;
        // otherwise the placeholders and arguments would not line up.
        if (columns.size() != values.size()) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 1295));
        }

        int count = 0;
        StringBuilder buffer = new StringBuilder();
        List<String> arguments = new ArrayList<String>();

        buffer.append(StringResolver.valueOf("", 5));
        // The account is always the first argument, matching the placeholder in the opening
        // fragment.
        arguments.add(account);

        // The first column is joined differently from the following ones
        for (Integer item : columns) {
            // Validates each index before it is spliced into SQL text, so only names from
            // keyColumns ever reach the clause. A null element throws NullPointerException during
            // unboxing.
            if (item < 0 || item >= keyColumns.length) {
                throw new IllegalArgumentException(StringResolver.valueOf("", 1));
            }

            if (count == 0) {
                buffer.append(StringResolver.valueOf("", 165))
                    .append(keyColumns[item])
                    .append(StringDecoder.lastIndexOf(149, ""));
                count++;
            } else {
                buffer.append(StringDecoder.lastIndexOf(3, ""))
                    .append(keyColumns[item]).append(StringDecoder.lastIndexOf(166, ""));
            }
        }

        buffer.append("");
        // Values are appended after the account in list order, so they must follow the same order
        // as columns. A null value throws NullPointerException here.
        for (Integer value : values) {
            arguments.add(Integer.toString(value));
        }

        String where = buffer.toString();
        String[] rule = arguments.toArray(new String[arguments.size()]);
        long status = db.delete(StringResolver.valueOf("", 8), where, rule);
        
        if (status == -1) {
            logger.warn(StringDecoder.lastIndexOf(10, ""));
        }
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every row of the table.
     */
    public static void deleteAll(SQLiteDatabase db) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringDecoder.lastIndexOf(32, ""));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 182));
        }

        // Android's delete returns the number of rows removed, so this value is the count of
        // deleted rows.
        long result = db.delete(StringResolver.valueOf("", 4), null, null);
        if (result == -1) {
            logger.warn(StringResolver.valueOf("", 1763));
        }
    }

    /**
     * Runs the query over the shared projection and turns each row into a MailSettings2. An empty
     * result gives an empty list, never null. where, rule and order pass straight to
     * SQLiteDatabase.query, so null selects all rows in default order.
     */
    public static List<MailSettings2> queryRecords(SQLiteDatabase db, String where, String[] rule, String order) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringDecoder.lastIndexOf(1125, ""));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(131, ""));
        }

        List<MailSettings2> records = new ArrayList<MailSettings2>();
        Cursor      cursor = null;
        try {
            cursor = db.query(StringResolver.valueOf("", 1665), projection, where, rule, null, null, order, null);
            // moveToFirst returns false on an empty cursor, which skips the do-while; a plain
            // while loop would skip the first row.
            if (cursor.moveToFirst()) {
                do {
                    String account = cursor.getString(1);
                    String secret = cursor.getString(2);

                    // The account and secret go to the constructor; every other field is set from
                    // its projection index, with index 0 becoming the state that saveRecord later
                    // passes to deleteById.
                    MailSettings2 settings = new MailSettings2(account, secret);
                    settings.setState(cursor.getInt(0));
                    settings.setNote(cursor.getString(3));
                    settings.setPriority(cursor.getInt(4));
                    settings.setEncoding(cursor.getInt(5));
                    settings.setRetries(cursor.getInt(6));
                    settings.setMode(cursor.getInt(7));
                    settings.setLevel(cursor.getInt(8));
                    settings.setScale(cursor.getInt(9));
                    settings.setFlags(cursor.getInt(10));
                    settings.setKind(cursor.getInt(11));
                    settings.setLabel(cursor.getString(12));
                    settings.setHint(cursor.getString(13));
                    settings.setTitle(cursor.getString(14));
                    settings.setFooter(cursor.getString(15));
                    settings.setCode(cursor.getInt(16));

                    records.add(settings);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when building a record throws.
            if (cursor != null) cursor.close();
        }

        return records;
    }

    /**
     * Returns the open cursor itself; the caller owns it and must close it. Unlike queryRecords,
     * it also passes a limit argument to the query.
     */
    public static Cursor queryCursor(SQLiteDatabase db, String where, String[] rule, String order) {
        Cursor cursor = null;
        if (logger.isDebugEnabled())
            logger.debug(StringDecoder.lastIndexOf(10, ""));

        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 4));
        }

        // The last argument is the LIMIT clause, so at most that many rows come back.
        cursor = db.query(StringResolver.valueOf("", 6),
                projection, where, rule, null, null, order, StringResolver.valueOf(",./0", 29));

        return cursor;
    }

    /**
     * Merges all rows of an account into one MailSettings2 and returns null when there are none.
     * Later rows override earlier ones. For example, row one with priority 1 and encoding 0, then
     * row two with priority 2 and encoding 1, yields priority 1 and encoding 1.
     */
    public static MailSettings2 loadRecord(SQLiteDatabase db, String account) {
        MailSettings2 profile = null;
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf("", 5));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(140, ""));
        }

        if (account == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 4));
        }

        String where = StringDecoder.lastIndexOf(-43, "");
        String[] rule = new String[] { account };
        Cursor cursor = null;
        try {
            cursor = db.query(StringDecoder.lastIndexOf(82, ""),
                    projection, where, rule, null, null, null, null);

            if (cursor.moveToFirst()) {
                boolean action = true;
                // Merge all rows of the account; a value of 2 leaves the field untouched
                do {
                    if (action) {
                        // The secret comes from a separate single-value query with the same
                        // account binding, run once before the first row is merged, not from
                        // cursor column 2.
                        String secret = DatabaseUtils.stringForQuery(db, StringDecoder.lastIndexOf(93, ""), rule);
                        profile = new MailSettings2(account, secret);
                        action = false;
                    }

                    int flag = cursor.getInt(4);
                    if (flag != 2) {
                        profile.setPriority(flag);
                    }

                    flag = cursor.getInt(5);
                    if (flag != 2) {
                        profile.setEncoding(flag);
                    }

                    flag = cursor.getInt(6);
                    if (flag != 2) {
                        profile.setRetries(flag);
                    }

                    // The mode column controls the four strings at indexes 12 to 15. They are
                    // copied only from a row whose mode is not 2, so they stay in step with the
                    // mode that row supplies.
                    flag = cursor.getInt(7);
                    if (flag != 2) {
                        profile.setMode(flag);
                        profile.setLabel(cursor.getString(12));
                        profile.setHint(cursor.getString(13));
                        profile.setTitle(cursor.getString(14));
                        profile.setFooter(cursor.getString(15));
                    }

                    flag = cursor.getInt(8);
                    if (flag != 2) {
                        profile.setLevel(flag);
                    }

                    flag = cursor.getInt(9);
                    if (flag != 2) {
                        profile.setScale(flag);
                    }

                    // Code at index 16 follows the flags value the same way, and note at index 3
                    // follows kind below.
                    flag = cursor.getInt(10);
                    if (flag != 2) {
                        profile.setFlags(flag);
                        profile.setCode(cursor.getInt(16));
                    }

                    flag = cursor.getInt(11);
                    if (flag != 2) {
                        profile.setKind(flag);
                        profile.setNote(cursor.getString(3));
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        // Null here means the account has no rows at all.
        return profile;
    }

    /**
     * Returns a single numeric query result narrowed to int. A count above Integer.MAX_VALUE would
     * wrap around.
     */
    public static int countAll(SQLiteDatabase db) {
        int amount = 0;
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf("", 6));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 115));
        }

        String query = StringResolver.valueOf("", 37);
        long result = DatabaseUtils.longForQuery(db, query, null);
        amount = (int) result;

        return amount;
    }

    /**
     * Adds the results of two counting queries. The second binds a resolved string and the literal
     * "2" as arguments, not as SQL text. For example, first count 3 and second count 4 return 7.
     */
    public static int countUnread(SQLiteDatabase db) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf("", 8));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(3, ""));
        }

        String query = StringDecoder.lastIndexOf(1457, "");
        int unreadMessages = (int) DatabaseUtils.longForQuery(db, query, null);

        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf("", 26) + unreadMessages);
        }

        String where = StringDecoder.lastIndexOf(-6, "");
        // Here where is a bound value for the second query's placeholders, not a selection clause.
        String[] rule = new String[] { where, Integer.toString(2) };
        query = StringResolver.valueOf("", 3339);
        int newMessages = (int) DatabaseUtils.longForQuery(db, query, rule);

        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf("", 2209) + newMessages);
        }

        // The int sum can overflow only if the two counts together exceed Integer.MAX_VALUE.
        return unreadMessages + newMessages;
    }

    /**
     * Handles the account's entry matching condition with state "1". If one exists, it either
     * updates two columns or deletes the row; otherwise it inserts a new row with mode 1.
     */
    public static void saveRecord(SQLiteDatabase db, String account, String secret, String token, String hint, String tag, String meta) {

        if (db == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(118, ""));
        }

        if (account == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(47, ""));
        }

        if (logger.isDebugEnabled()) {
            StringBuilder text = new StringBuilder();
            text.append(StringDecoder.lastIndexOf(611, ""))
                .append(account);
            logger.debug(text.toString());
        }

        String condition = StringResolver.valueOf("", 4);
        String[] parameters = new String[] { account, Integer.toString(1) };
        MailSettings2 profile;
        ContentValues values = new ContentValues();

        if (exists(db, condition, parameters)) {
            // exists has just shown at least one match, so get(0) cannot fail unless the table
            // changes in between. Only the first matching row is examined.
            profile = queryRecords(db, condition, parameters, null).get(0);
            // The stored hint is compared with tag. For example, a stored "a" with tag "b" updates
            // the two columns to tag and meta on every matching row. A stored "a" with tag "a", or
            // a null stored hint, falls through and deletes the row.
            if (profile.getHint() != null && !profile.getHint().equals(tag)) {
                String where = StringDecoder.lastIndexOf(94, "");
                values.put(where, tag);

                where = StringResolver.valueOf("", 75);
                values.put(where, meta);

                long status = db.update(StringDecoder.lastIndexOf(2337, ""),
                            values, condition, parameters);
                if (status == -1) {
                    logger.warn(StringDecoder.lastIndexOf(49, ""));
                }
            } else {
                // getState holds projection index 0 as read by queryRecords, and deleteById uses
                // it to remove exactly that stored row.
                deleteById(db, profile.getState());
            }
        } else {
            // Note the parameter mapping: tag goes to the label, token to the hint, meta to the
            // title and hint to the footer. Fields left unset keep whatever defaults MailSettings2
            // gives them.
            profile = new MailSettings2(account, secret);
            profile.setMode(1);
            profile.setLabel(tag);
            profile.setHint(token);
            profile.setTitle(meta);
            profile.setFooter(hint);

            values.put(StringDecoder.lastIndexOf(3, ""), profile.getAccount());

            values.put(StringResolver.valueOf("", 3), profile.getSecret());

            values.put(StringResolver.valueOf("", -57), profile.getNote());

            values.put(StringResolver.valueOf("", 6), profile.getPriority());

            values.put(StringDecoder.lastIndexOf(3, ""), profile.getEncoding());

            values.put(StringResolver.valueOf("", -88),
                    profile.getRetries());

            values.put(StringResolver.valueOf("", -37), profile.getMode());

            values.put(StringDecoder.lastIndexOf(2835, ""), profile.getLevel());

            values.put(StringDecoder.lastIndexOf(6, ""), profile.getScale());

            values.put(StringDecoder.lastIndexOf(135, ""), profile.getFlags());

            values.put(StringResolver.valueOf("", 114), profile.getKind());

            values.put(StringDecoder.lastIndexOf(38, ""), profile.getLabel());

            values.put(StringDecoder.lastIndexOf(-49, ""), profile
                    .getHint());

            values.put(StringDecoder.lastIndexOf(1925, ""), profile.getTitle());

            values.put(StringResolver.valueOf("", 117),
                    profile.getFooter());

            values.put(StringDecoder.lastIndexOf(13, ""), profile.getCode());

            long status = db.insert(StringDecoder.lastIndexOf(4, ""), null, values);
            if (status == -1) {
                logger.warn(StringDecoder.lastIndexOf(3, ""));
            }
        }
    }

    /**
     * Acts as a toggle for one of three categories. value must be 0 or 1, and category picks the
     * field and the typeColumns selection. A stored entry holding the opposite value is deleted;
     * otherwise a new row carrying the value is inserted.
     */
    public static void saveFlag(SQLiteDatabase db, String account, String secret, int value, int category) {
        int state = 1;
        if (db == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(-18, ""));
        }

        if (account == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(81, ""));
        }

        if (value != 1 && value != 0) {
            throw new IllegalArgumentException(StringResolver.valueOf("", -8));
        }

        if (category != 0 && category != 1 && category != 2) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(1189, ""));
        }

        if (logger.isDebugEnabled()) {
            StringBuilder text = new StringBuilder();
            text.append(StringResolver.valueOf("", 51))
                .append(account);
            logger.debug(text.toString());
        }

        // Look for a stored record holding the opposite value
        if (value == 1) state = 0;

        // state is the opposite of value. For example, value 1 with category 0 searches for
        // account with "0"; a match is deleted, and otherwise a row with priority 1 is inserted.
        String[] argument = new String[] { account, Integer.toString(state) };

        // Deletion uses the same selection and arguments as the probe, so it removes exactly the
        // rows exists counted.
        if (exists(db, typeColumns[category], argument))
            deleteByFlag(db, account, category, state);
        else {
            MailSettings2 settings = new MailSettings2(account, secret);
            switch (category) {
            case 0:
                settings.setPriority(value);
                break;

            case 1:
                settings.setEncoding(value);
                break;

            case 2:
                settings.setRetries(value);
                break;

            default:
                break;
            }

            // The new row sets only the chosen category's field to value; every other field keeps
            // its MailSettings2 default.
            insertRecord(db, settings);
        }
    }

    /**
     * Inserts once per account and type: if typeColumns[type] already matches the account with
     * "1", nothing changes. Otherwise a row with scale 1 (type 5) or level 1 (type 4) is added.
     */
    public static void markStatus(SQLiteDatabase db, String account, String secret, int type) {
        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 1333));
        }

        if (account == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(-36, ""));
        }

        if (type != 5 && type != 4) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(4, ""));
        }

        if (logger.isDebugEnabled()) {
            StringBuilder text = new StringBuilder();
            text.append(StringDecoder.lastIndexOf(555, ""))
                .append(account);

            logger.debug(text.toString());
        }

        MailSettings2 settings;
        String[] args = new String[] { account, Integer.toString(1) };

        // Because an existing entry causes an early return, repeated calls never create
        // duplicates, and an earlier row's values are never updated.
        if (exists(db, typeColumns[type], args)) return;
        else settings = new MailSettings2(account, secret);


        switch (type) {
        case 5:
            settings.setScale(1);
            break;

        case 4:
            settings.setLevel(1);
            break;
        }

        insertRecord(db, settings);
    }

    /**
     * Inserts a row with flags 1 and code set to value only when none matches selection with
     * account and "1". An existing row keeps its old code, so a second call with a new value has
     * no effect.
     */
    public static void saveTimestamp(SQLiteDatabase db, String account, String secret, int value) {
        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 45));
        }

        if (account == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(4, ""));
        }

        if (logger.isDebugEnabled()) {
            StringBuilder text = new StringBuilder();
            text.append(StringDecoder.lastIndexOf(77, ""))
                .append(account);

            logger.debug(text.toString());
        }

        String selection = StringResolver.valueOf("", 135);
        String[] criteria = new String[] { account, Integer.toString(1) };

        if (exists(db, selection, criteria))
            return;
        else {
            MailSettings2 settings = new MailSettings2(account, secret);
            settings.setFlags(1);
            settings.setCode(value);
            insertRecord(db, settings);
        }
    }

    /**
     * Replaces the account's entry that matches with "0": any such row is removed first, then a
     * row with kind 1 and the header as its note is inserted. A null secret therefore only
     * deletes.
     */
    public static void saveEntry(SQLiteDatabase db, String account, String secret, String header) {
        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 5));
        }

        if (account == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(12, ""));
        }

        if (logger.isDebugEnabled()) {
            StringBuilder text = new StringBuilder();
            text.append(StringResolver.valueOf("", 30))
                .append(account);
            logger.debug(text.toString());
        }

        String where = StringDecoder.lastIndexOf(-11, "");
        String[] rule = new String[] { account, Integer.toString(0) };

        MailSettings2 settings = new MailSettings2(account, secret);

        // The probe uses its own selection, but the deletion goes through timeColumns[0] with
        // account and 0. The two must select the same rows for the replacement to be exact.
        if (exists(db, where, rule)) {
            deleteByTimeColumn(db, account, 0, 0);
        }

        // The MailSettings2 built above is used only on this branch.
        if (secret != null) {
            settings.setNote(header);
            settings.setKind(1);
            insertRecord(db, settings);
        }
    }

    /**
     * Returns an open cursor from queryCursor with a fixed selection and ordering; the caller must
     * close it.
     */
    public static Cursor queryAll(SQLiteDatabase db) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringResolver.valueOf("", 82));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", -88));
        }

        String criteria = StringResolver.valueOf("", -103);
        // Five bound values in placeholder order: three "2" followed by two "1".
        String[] attributes = new String[] { Integer.toString(2), Integer.toString(2), Integer.toString(2), Integer.toString(1), Integer.toString(1), };

        String order = StringDecoder.lastIndexOf(52, "");
        return queryCursor(db, criteria, attributes, order);
    }

    /**
     * Counts matching rows for the key with the literal "1" as the second argument. The long
     * result is narrowed to int, so a count above Integer.MAX_VALUE would wrap.
     */
    public static int countByKey(SQLiteDatabase db, String key) {
        int amount = 0;
        if (logger.isDebugEnabled()) {
            logger.debug(StringDecoder.lastIndexOf(10, ""));
        }

        if (db == null) {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(3, ""));
        }

        if (key == null) {
            throw new IllegalArgumentException(StringResolver.valueOf("", 273));
        }

        String[] rule = new String[] { key, Integer.toString(1) };
        String query = StringDecoder.lastIndexOf(931, "");
        long result = DatabaseUtils.longForQuery(db, query, rule);
        amount = (int) result;

        return amount;
    }
}
