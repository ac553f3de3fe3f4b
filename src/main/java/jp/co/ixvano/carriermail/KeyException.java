package jp.co.ixvano.carriermail;

/**
 * Runtime exception caught internally by {@link Record}.
 */
public class KeyException extends RuntimeException {

}
