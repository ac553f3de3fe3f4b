package jp.co.ixvano.carriermail;

/**
 * メール表示用の定数定義クラスです。
 */
public class MailDisplayConstants {

    /** 表示中で有効なフラグ */
    public static final int FLAG_ON = 1;

    /** 表示中ではないフラグ */
    public static final int FLAG_NONE = 0;
    
    /** タイトルの 'LARGE' font size. */
    public static final int SIZE_LARGE = 42;

    /** タイトルの 'MEDIUM' font size. */
    public static final int SIZE_MEDIUM = 30;

    /** タイトルの 'SMALL' font size. */
    public static final int SIZE_SMALL = 24;

    /** タイトルの 'EXTRA SMALL' font size. */
    public static final int SIZE_XSMALL = 18;

    /** タイトルの 'TINY' font size. */
    public static final int SIZE_TINY = 13;

    /** <p>ディスプレイ比のスケール拡張係数。</p>*/
    public static final float SCALE_FACTOR = 18.181818f;
    
    //--------------------------------------
    // アイコン・しきい値
    //--------------------------------------
    
    /** 何もアイコンを表示しない時の状態 */
    public static final int THRESHOLD_LOW = 73;
    
    /** クリック時のバックグラウンドを表示する状態 */
    public static final int THRESHOLD_MID = 100;

    /** 未読アイコンを表示する状態 */
    public static final int THRESHOLD_HIGH = 133;

    /** 通知アイコンを表示する状態(< THRESHOLD_TOP) */
    public static final int THRESHOLD_MAX = 166;

    /** 未読、通知アイコンを両方表示する状態 */
    public static final int THRESHOLD_TOP = 233;
    
}
