package jp.co.ixvano.carriermail;

/**
 * An exception related to character encoding.
 */
public class MessageEncodingException extends RuntimeException {

}
