package jp.co.ixvano.carriermail;

/**
 * An exception related to message transport.
 */
public class TransportException extends RuntimeException {

}
