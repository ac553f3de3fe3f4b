package jp.co.ixvano.carriermail;

/**
 * ConnectionError defines the connection exception
 * 
 */
public class ConnectionError extends RuntimeException {
}
