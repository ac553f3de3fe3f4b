package jp.co.ixvano.carriermail;

/**
 * File 情報の Parcel からの復元時の例外.
 */
@SuppressWarnings("serial")
public class FileInfoParcelException extends RuntimeException {
}
