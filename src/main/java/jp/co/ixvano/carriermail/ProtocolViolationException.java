package jp.co.ixvano.carriermail;

/**
 * An exception related to protocol usage. 
 */
public class ProtocolViolationException extends RuntimeException {

}
