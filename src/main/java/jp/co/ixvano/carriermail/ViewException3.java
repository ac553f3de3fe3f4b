package jp.co.ixvano.carriermail;

/**
 * Viewに関する各種処理の異常発生時に発生する例外
 *
 */
public class ViewException3 extends RuntimeException {

}
