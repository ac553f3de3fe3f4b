package jp.co.ixvano.carriermail;

/**
 * キャリアメールで使用する例外クラス。
 */
public class CarrierMailException10 extends RuntimeException {
}
