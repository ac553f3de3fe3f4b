/*
 * Groups fixed limits as compile-time constants; byte sizes are written as multiples of 1024.
 */
package jp.co.ixvano.carriermail;

/**
 * 制限用定数クラス
 */
public final class LimitConstants {

    public static final int MIN_LENGTH = 100;

    public static final int MAX_LENGTH_SHORT = 200;

    public static final int TIMEOUT_MS = 1000;

        public static final int BATCH_SIZE = 100;

        public static final int LIST_LIMIT = 100;

    /** 改行文字 */
    public static final char NEWLINE_CHAR = '\n';

    /** 100KiB */
    public static final int MAX_ATTACHMENT_BYTES = 100 * 1024;
    /** 90KiB */
    public static final int ATTACHMENT_CHUNK_LIMIT = 90 * 1024;

    /** 10KiB */
    public static final int BUFFER_SIZE = 10 * 1024;

    /** 10KiB */
    public static final int COPY_BUFFER_SIZE = 10 * 1024;

    /**
     * Width and height are both 100, giving a square bound.
     */
    public static final int THUMBNAIL_WIDTH = 100;

    public static final int THUMBNAIL_HEIGHT = 100;

    /**
     * PREVIEW_MAX_CHARS and PREVIEW_LIMIT hold the same 500 but are independent, so changing one
     * leaves the other.
     */
    public static final int PREVIEW_MAX_CHARS = 500;

    public static final int PREVIEW_LIMIT = 500;

    /** 100KiB */
    public static final int MAX_FILE_BYTES = 100 * 1024;

    /** 値指定なしを表す定数 */
    public static final int NO_VALUE = -1;

}
