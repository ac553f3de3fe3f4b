/*
 * Unchecked exception that the socket factory catches, returning null in its place.
 */
package jp.co.ixvano.carriermail;

public class TlsException extends RuntimeException {
}
