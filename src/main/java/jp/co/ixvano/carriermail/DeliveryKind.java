package jp.co.ixvano.carriermail;

/**
 * 添付ファイルを保存する場所 (保存先の種別).
 */
public enum DeliveryKind {
    /** 端末のファイル */
    FILE,
    /** 名前付きのファイル (ラベルを持つ) */
    ab,
    /** 画像・動画 */
    PICTURE,
    /** 音 */
    SOUND,
    /** 文書 */
    DOCUMENT,
    /** その他 */
    OTHER,
    /** 配信 (一括で受け取るアーカイブ) */
    BROADCAST,
    /** 一般 (アーカイブの中身) */
    GENERAL,
    /** 標準 */
    STANDARD,
    /** 拡張 */
    EXTENDED,
    /** 既定 */
    DEFAULT_KIND
}
