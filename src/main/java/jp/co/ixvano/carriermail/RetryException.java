package jp.co.ixvano.carriermail;

/**
 * An exception related to a retry.
 */
public class RetryException extends RuntimeException {

}
