package jp.co.ixvano.carriermail;

/**
 * An exception related to message fields.
 */
public class MessageFieldException extends RuntimeException {

}
