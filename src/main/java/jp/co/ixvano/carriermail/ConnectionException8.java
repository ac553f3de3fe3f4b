/*
 * Unchecked exception type that adds no fields or constructors.
 */
package jp.co.ixvano.carriermail;

public class ConnectionException8 extends RuntimeException {
}
