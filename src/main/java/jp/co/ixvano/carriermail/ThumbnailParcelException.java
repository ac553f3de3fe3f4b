package jp.co.ixvano.carriermail;

/**
 * サムネイル情報の Parcel からの復元時の例外.
 */
@SuppressWarnings("serial")
public class ThumbnailParcelException extends RuntimeException {
}
