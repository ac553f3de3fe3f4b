/*
 * Holds constants shared across the package: intent actions, a content URI and item MIME type,
 * column and key names, folder names, the standard Android intent extra keys, and groups of small
 * integer codes. Most are compile-time literals. The four string arrays are filled once in the
 * static block from StringDecoder and StringResolver lookups instead. A CarrierMailFault12 thrown
 * there is swallowed, and any array not yet assigned at that point stays null, so callers must
 * allow for null arrays.
 */
package jp.co.ixvano.carriermail;

/**
 * Declares only static members.
 */
public final class CarrierMailConstants {

    /**
     * {@value #ACTION_APP_LINK_RECEIVED_MESSAGE}.
     */
    public static final String ACTION_APP_LINK_RECEIVED_MESSAGE = "jp.co.ixvano.carriermail.APP_LINK_RECEIVED_MESSAGE";

    /**
     * {@value #ACTION_APP_LINK_DELETE_NOTIFY}.
     */
    public static final String ACTION_APP_LINK_DELETE_NOTIFY = "jp.co.ixvano.carriermail.APP_LINK_DELETE_NOTIFY";

    /**
     * {@value #ACTION_APP_LINK_NEW_MESSAGE}.
     */
    public static final String ACTION_APP_LINK_NEW_MESSAGE = "jp.co.ixvano.carriermail.APP_LINK_NEW_MESSAGE";

    /**
     * {@value #URI_APP_LINK_PROVIDER}.
     */
    public static final String URI_APP_LINK_PROVIDER = "content://jp.co.ixvano.carriermail.applinkprovider";

    public static final String EMPTY_STRING = "";

    /**
     * One entry, set in the static block. It is null if that block fails before reaching it.
     */
    public static final String[] DEFAULT_PROJECTION;

    /**
     * Two entries, built after DEFAULT_PROJECTION in the static block.
     */
    public static final String[] SORT_KEYS;

    /**
     * Seven entries. The fifth comes from the same StringDecoder call as DEFAULT_PROJECTION's only
     * entry.
     */
    public static final String[] PROJECTION_COLUMNS;

    /**
     * One entry, built last, so it is the first array left null if the block fails.
     */
    public static final String[] DEFAULT_SORT;

    /**
     * Same string as BaseColumns._COUNT, the row-count column name Android content providers use.
     */
    public static final String COLUMN_COUNT = "_count";

    /**
     * Same string as the _data column Android media content providers use for a file path.
     */
    public static final String COLUMN_DATA = "_data";

    /**
     * {@value #COLUMN_VERSION}.
     */
    public static final String COLUMN_VERSION = "version";

    /**
     * {@value #COLUMN_SUBJECT}.
     */
    public static final String COLUMN_SUBJECT = "subject";

    /**
     * {@value #COLUMN_DATE}.
     */
    public static final String COLUMN_DATE = "date";

    /**
     * {@value #COLUMN_SIZE}.
     */
    public static final String COLUMN_SIZE = "size";

    /**
     * {@value #COLUMN_NAME}.
     */
    public static final String COLUMN_NAME = "name";

    /**
     * {@value #COLUMN_ADDRESS}.
     */
    public static final String COLUMN_ADDRESS = "address";

    /**
     * {@value #COLUMN_FLAG}.
     */
    public static final String COLUMN_FLAG = "flag";

    /**
     * {@value #COLUMN_BODY}.
     */
    public static final String COLUMN_BODY = "body";

    /**
     * {@value #COLUMN_FILENAME}.
     */
    public static final String COLUMN_FILENAME = "filename";

    /**
     * {@value #COLUMN_MIMETYPE}.
     */
    public static final String COLUMN_MIMETYPE = "mimetype";

    /**
     * {@value #COLUMN_TYPE}.
     */
    public static final String COLUMN_TYPE = "type";
    /**
     * {@value #KEY_FROM}.
     */
    public static final String KEY_FROM = "from";
    /**
     * {@value #KEY_M_TYPE}.
     */
    public static final String KEY_M_TYPE = "m_type";
    /**
     * {@value #KEY_M_TEXT_FLAG}.
     */
    public static final String KEY_M_TEXT_FLAG = "m_text_flag";

    public static final String EMPTY_TEXT_KEY = "";

    public static final String EMPTY_STREAM_KEY = "";

    /**
     * {@value #COLUMN_BODY_FULL}.
     */
    public static final String COLUMN_BODY_FULL = "body_full";

    /**
     * {@value #COLUMN_BODY_SUMMARY}.
     */
    public static final String COLUMN_BODY_SUMMARY = "body_summary";

    /**
     * {@value #COLUMN_BODY_WHATEVER}.
     */
    public static final String COLUMN_BODY_WHATEVER = "body_whatever";

    public static final String FOLDER_READ = "read";

    public static final String FOLDER_UNREAD = "unread";

    /**
     * {@value #COLUMN_DISPLAY_NAME}.
     */
    public static final String COLUMN_DISPLAY_NAME = "display_name";

    /**
     * {@value #FOLDER_INBOX}.
     */
    public static final String FOLDER_INBOX = "inbox";

    /**
     * {@value #FOLDER_OUTBOX}.
     */
    public static final String FOLDER_OUTBOX = "outbox";

    /**
     * {@value #FOLDER_SENTBOX}.
     */
    public static final String FOLDER_SENTBOX = "sentbox";

    /**
     * {@value #EXTRA_EMAIL}.
     */
    public static final String EXTRA_EMAIL = "android.intent.extra.EMAIL";

    /**
     * {@value #EXTRA_CC}.
     */
    public static final String EXTRA_CC = "android.intent.extra.CC";

    /**
     * {@value #EXTRA_BCC}.
     */
    public static final String EXTRA_BCC = "android.intent.extra.BCC";

    /**
     * {@value #EXTRA_TEXT}.
     */
    public static final String EXTRA_TEXT = "android.intent.extra.TEXT";

    /**
     * {@value #EXTRA_STREAM}.
     */
    public static final String EXTRA_STREAM = "android.intent.extra.STREAM";

    /**
     * {@value #EXTRA_SUBJECT}.
     */
    public static final String EXTRA_SUBJECT = "android.intent.extra.SUBJECT";

    /**
     * KIND, STATE, CODE, TYPE and RANGE reuse overlapping values: KIND_2, STATE_2, TYPE_2 and
     * RANGE_2 are all 2. A stored int therefore does not show which group it came from.
     */
    public static final int KIND_0 = 0;

    public static final int KIND_1 = 1;

    public static final int KIND_2 = 2;

    public static final int KIND_3 = 3;

    public static final int KIND_4 = 4;

    /**
     * STATE values run 0 to 2 with no gaps.
     */
    public static final int STATE_0 = 0;

    public static final int STATE_1 = 1;

    public static final int STATE_2 = 2;

    /**
     * CODE values are not contiguous: 5 to 7, then 10, then 22 to 54, then 100. Code that loops
     * over a range would step into unnamed values.
     */
    public static final int CODE_5 = 5;

    public static final int CODE_6 = 6;

    public static final int CODE_7 = 7;

    public static final int CODE_10 = 10;

    public static final int CODE_22 = 22;

    public static final int CODE_23 = 23;

    public static final int CODE_24 = 24;

    public static final int CODE_25 = 25;

    public static final int CODE_26 = 26;

    public static final int CODE_27 = 27;

    public static final int CODE_28 = 28;

    public static final int CODE_29 = 29;

    public static final int CODE_30 = 30;

    public static final int CODE_31 = 31;

    public static final int CODE_32 = 32;

    public static final int CODE_33 = 33;

    public static final int CODE_34 = 34;

    public static final int CODE_35 = 35;

    public static final int CODE_36 = 36;

    public static final int CODE_37 = 37;

    public static final int CODE_38 = 38;

    public static final int CODE_39 = 39;

    public static final int CODE_40 = 40;

    public static final int CODE_41 = 41;

    public static final int CODE_42 = 42;

    public static final int CODE_43 = 43;

    public static final int CODE_44 = 44;

    public static final int CODE_45 = 45;

    public static final int CODE_46 = 46;

    public static final int CODE_47 = 47;

    public static final int CODE_48 = 48;

    public static final int CODE_49 = 49;

    public static final int CODE_50 = 50;

    public static final int CODE_51 = 51;

    public static final int CODE_52 = 52;

    public static final int CODE_53 = 53;

    public static final int CODE_54 = 54;

    public static final int CODE_100 = 100;

    /**
     * TYPE_0 to TYPE_21 have no gaps, and each name's suffix equals its value.
     */
    public static final int TYPE_0 = 0;

    public static final int TYPE_1 = 1;

    public static final int TYPE_2 = 2;

    public static final int TYPE_3 = 3;

    public static final int TYPE_4 = 4;

    public static final int TYPE_5 = 5;

    public static final int TYPE_6 = 6;

    public static final int TYPE_7 = 7;

    public static final int TYPE_8 = 8;

    public static final int TYPE_9 = 9;

    public static final int TYPE_10 = 10;

    public static final int TYPE_11 = 11;

    public static final int TYPE_12 = 12;

    public static final int TYPE_13 = 13;

    public static final int TYPE_14 = 14;

    public static final int TYPE_15 = 15;

    public static final int TYPE_16 = 16;

    public static final int TYPE_17 = 17;

    public static final int TYPE_18 = 18;

    public static final int TYPE_19 = 19;

    public static final int TYPE_20 = 20;

    public static final int TYPE_21 = 21;

    /**
     * Uses the vnd.android.cursor.item form that content providers return from getType for a
     * single row.
     */
    public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.jp.co.ixvano.carriermail";

    /**
     * RANGE values run 0 to 4, the same numbers as KIND.
     */
    public static final int RANGE_0 = 0;

    public static final int RANGE_1 = 1;

    public static final int RANGE_2 = 2;

    public static final int RANGE_3 = 3;

    public static final int RANGE_4 = 4;

    static {
        // Each array is built in a local and copied to its final field at the end. This way every
        // blank final is assigned exactly once, even when a lookup throws part way through.
        String[] defaultProjection = null;
        String[] sortKeys = null;
        String[] projectionColumns = null;
        String[] defaultSort = null;
        // Only CarrierMailFault12 is caught. Any other unchecked exception from these lookups
        // escapes the block and fails class initialization.
        try {
            defaultProjection = new String[] {
                StringDecoder.lastIndexOf(159, ""),
            };
            sortKeys = new String[] {
                StringResolver.valueOf("umach''!", 3),
                StringResolver.valueOf("",1281),
            };
            projectionColumns = new String[] {
                StringDecoder.lastIndexOf(1081, ""),
                StringResolver.valueOf("",585),
                StringResolver.valueOf("",77),
                StringDecoder.lastIndexOf(5, ""),
                StringDecoder.lastIndexOf(159, ""),
                StringResolver.valueOf("",21),
                StringResolver.valueOf("",51),
            };
            defaultSort = new String[] {
                    StringResolver.valueOf("",-8),
            };
        } catch (CarrierMailFault12 e) {
        }
        // Assignments run after the catch. Arrays built before a failure keep their values, and
        // later ones are null.
        DEFAULT_PROJECTION = defaultProjection;
        SORT_KEYS = sortKeys;
        PROJECTION_COLUMNS = projectionColumns;
        DEFAULT_SORT = defaultSort;
    }

}
