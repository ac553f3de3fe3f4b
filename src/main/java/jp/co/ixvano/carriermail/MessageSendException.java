package jp.co.ixvano.carriermail;

/**
 * An exception related to sending a carrier message.
 */
public class MessageSendException extends RuntimeException {

}
