package jp.co.ixvano.carriermail;

/**
 * プログレスダイアログフラグメントの処理中に発生する例外
 */
public class DialogException3 extends RuntimeException {

}
