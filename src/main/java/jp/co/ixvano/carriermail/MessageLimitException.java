package jp.co.ixvano.carriermail;

/**
 * An exception related to a configured limit.
 */
public class MessageLimitException extends RuntimeException {

}
