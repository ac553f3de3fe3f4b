/*
 * Unchecked exception type adding no fields or messages of its own.
 */
package jp.co.ixvano.carriermail;

public class ConnectionException4 extends RuntimeException {
}
