package jp.co.ixvano.carriermail;

/**
 * マーカーインタフェース。
 */
public interface MailMarker6 {
}
