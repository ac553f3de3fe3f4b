package jp.co.ixvano.carriermail;

/**
 * An exception related to a connection.
 */
public class ConnectionException3 extends RuntimeException {

}
