package jp.co.ixvano.carriermail;

/**
 * An exception related to the state of a message.
 */
public class MessageStateException extends RuntimeException {

}
