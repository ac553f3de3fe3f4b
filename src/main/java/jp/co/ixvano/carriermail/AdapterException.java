package jp.co.ixvano.carriermail;

/**
 * アダプタ内の処理で捕捉される例外.
 */
@SuppressWarnings("serial")
public class AdapterException extends RuntimeException {
}
