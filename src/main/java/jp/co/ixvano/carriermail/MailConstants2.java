/*
 * Holds fixed size, count, retry, timing, length, result-code and charset constants; the class
 * cannot be instantiated.
 */
package jp.co.ixvano.carriermail;

public final class MailConstants2 {
    private MailConstants2() {}

    public static final int BATCH_SIZE = 100;
    /**
     * Values as computed: PAGE_SIZE 102400, BUFFER_SIZE 10240, MAX_RECORD_BYTES 10485760,
     * MAX_ATTACHMENT_BYTES 2097152.
     */
    public static final int PAGE_SIZE = 1024 * 100;
    public static final int BUFFER_SIZE = 1024 * 10;
    public static final int MAX_RECORD_BYTES = 1024 * 1024 * 10;
    public static final int MAX_ATTACHMENT_BYTES = 1024 * 1024 * 2;
    public static final int MAX_MAIL_BYTES = 1024 * 500;
    /**
     * MAX_MAIL_BYTES is 512000, so MAX_PAYLOAD_BYTES is 511999; MAX_CACHE_BYTES is 1048576.
     */
    public static final int MAX_PAYLOAD_BYTES = MAX_MAIL_BYTES - 1;
    public static final int MAX_CACHE_BYTES = 1024 * 1024;
    public static final int MAX_ITEMS = 200;
    public static final int MIN_COUNT = 1;

    public static final int RETRY_LIMIT = 20;
    public static final int MAX_RETRIES_SHORT = 6;
    /**
     * 30 * 10 gives 300.
     */
    public static final int TIMEOUT_SECONDS = 30*10;
    public static final int RETRY_DELAY_SECONDS = 20;

    /**
     * In decimal these limits are 255, 1024, 255, 64 and 253.
     */
    public static final int MAX_FIELD_LENGTH = 0xFF;
    public static final int MAX_SUBJECT_LENGTH = 0x400;
    public static final int MAX_TAG_LENGTH = 0xFF;
    public static final int MAX_NAME_LENGTH = 0x40;
    public static final int MAX_HEADER_VALUE = 0xFD;

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 2;
    public static final int NO_VALUE = -1;

    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String CHARSET_SHIFT_JIS = "Shift_JIS";
    /**
     * Seven steps from 10 to 40, each 5 more than the last.
     */
    public static final int[] RETRY_DELAYS = { 10, 15, 20, 25, 30, 35, 40 };
    public static final int PROTOCOL_VERSION = 4;
}
