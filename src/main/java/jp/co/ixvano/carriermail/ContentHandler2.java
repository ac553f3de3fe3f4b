package jp.co.ixvano.carriermail;

/**
 * マーカーインタフェース。
 */
public interface ContentHandler2 {

}
