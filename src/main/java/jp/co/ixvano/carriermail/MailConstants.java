/*
 * Holds shared int codes, the provider authority and item MIME type strings, folder prefixes, a
 * selection string and box numbers as static final constants. Because every field is a primitive
 * or String initialised with a constant, the compiler inlines the values into code that uses them,
 * so changing a value takes effect only in classes that are recompiled.
 */
package jp.co.ixvano.carriermail;

final public class MailConstants {
    final public static int CODE_237 = 237;
    final public static int CODE_266 = 266;
    final public static int CODE_267 = 267;
    final public static int CODE_268 = 268;
    final public static int CODE_269 = 269;
    final public static int CODE_270 = 270;
    final public static int CODE_271 = 271;
    final public static int CODE_287 = 287;
    final public static int CODE_288 = 288;
    final public static int CODE_289 = 289;

    final public static int CODE_251 = 251;

    //MailProvider
    /** MailProvider Constant. */
    final public static String AUTHORITY_URI = "content://jp.co.ixvano.carriermail.mailprovider";
    /** MailProvider Constant. */
    final public static String ITEM_MIME_TYPE = "vnd.android.cursor.item/vnd.jp.co.ixvano.carriermail";

    final public static int CODE_100 = 100;
    final public static int CODE_101 = 101;
    final public static int CODE_102 = 102;
    final public static int CODE_103 = 103;
    final public static int CODE_104 = 104;
    final public static int CODE_105 = 105;
    final public static int CODE_106 = 106;
    final public static int CODE_107 = 107;
    final public static int CODE_108 = 108;
    final public static int CODE_109 = 109;
    final public static int CODE_110 = 110;
    final public static int CODE_111 = 111;
    final public static int CODE_112 = 112;
    final public static int CODE_113 = 113;
    final public static int CODE_202 = 202;
    final public static int CODE_206 = 206;
    final public static int CODE_209 = 209;
    final public static int CODE_210 = 210;
    final public static int CODE_214 = 214;
    final public static int CODE_216 = 216;
    final public static int CODE_217 = 217;
    final public static int CODE_221 = 221;
    final public static int CODE_223 = 223;
    final public static int CODE_233 = 233;

    /**
     * These values overlap the BOX_ constants below, so an int alone does not show which set it
     * came from.
     */
    final public static int CODE_0 = 0;
    final public static int CODE_1 = 1;
    final public static int CODE_2 = 2;
    final public static int CODE_3 = 3;
    final public static int CODE_4 = 4;
    final public static int CODE_5 = 5;

    /**local folder.*/
    public static final String LOCAL_FOLDER = "local";

    /** value: -1 */
    final public static int CODE_MINUS_1 = -1;

    final public static int CODE_290 = 290;
    final public static int CODE_291 = 291;
    final public static int CODE_292 = 292;
    final public static int CODE_293 = 293;
    final public static int CODE_294 = 294;
    final public static int CODE_295 = 295;
    final public static int CODE_296 = 296;
    final public static int CODE_297 = 297;
    final public static int CODE_298 = 298;

    final public static int CODE_272 = 272;
    final public static int CODE_273 = 273;
    final public static int CODE_274 = 274;

    final public static int CODE_299 = 299;
    final public static int CODE_300 = 300;
    final public static int CODE_301 = 301;
    final public static int CODE_302 = 302;

    /**
     * Upper-case prefixes ending in an underscore, one per box.
     */
    final public static String INBOX_PREFIX = "INBOX_";
    final public static String SENTBOX_PREFIX = "SENTBOX_";
    final public static String OUTBOX_PREFIX = "OUTBOX_";

    /**
     * Holds the same value as CODE_100, so both cannot appear as case labels in one switch; the
     * compiler rejects them as duplicates.
     */
    final public static int CODE_100_ALT = 100;

    /**
     * Selection with a single ? placeholder, so a query using it needs exactly one selection
     * argument for the type column.
     */
    final public static String TYPE_SELECTION = "type=?";

    /**
     * Declared out of numeric order; the values run from 0 to 4 with no gaps.
     */
    final public static int BOX_3 = 3;
    final public static int BOX_0 = 0;
    final public static int BOX_1 = 1;
    final public static int BOX_2 = 2;
    final public static int BOX_4 = 4;
}
