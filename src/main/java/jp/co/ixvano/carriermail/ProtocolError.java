package jp.co.ixvano.carriermail;

/**
 * ProtocolError.<br>
 * プロトコルエラー
 */
public class ProtocolError extends RuntimeException {

}
