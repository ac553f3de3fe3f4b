package jp.co.ixvano.carriermail;

/** {@link DelayedStatusCheck} の処理で捕捉される例外。 */
public class DelayException extends RuntimeException {}
