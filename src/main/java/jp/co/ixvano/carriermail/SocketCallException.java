/*
 * Unchecked exception that every method of DelegatingSSLSocket catches and discards.
 */
package jp.co.ixvano.carriermail;

public class SocketCallException extends RuntimeException{
	
}
