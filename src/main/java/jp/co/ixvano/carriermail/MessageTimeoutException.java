package jp.co.ixvano.carriermail;

/**
 * An exception related to a timeout.
 */
public class MessageTimeoutException extends RuntimeException {

}
