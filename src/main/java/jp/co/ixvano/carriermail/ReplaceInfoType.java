package jp.co.ixvano.carriermail;

/**
 * 置換情報の列の種別 (名前を列のキーとして使う).
 */
public enum ReplaceInfoType {
    /** 置換の種別 */
    CUSTOM,
    /** 置換先の名前 */
    SUBNAME
}
