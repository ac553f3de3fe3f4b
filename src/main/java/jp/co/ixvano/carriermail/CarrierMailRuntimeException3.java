package jp.co.ixvano.carriermail;

/**
 * キャリアメールで使用する例外クラス。
 */
public class CarrierMailRuntimeException3 extends RuntimeException {
}
