package jp.co.ixvano.carriermail;

/**
 * Runtime exception caught internally by {@link CarrierMailProvider}.
 */
public class ProviderAccessException extends RuntimeException {

}
