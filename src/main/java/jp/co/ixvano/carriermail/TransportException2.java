/*
 * Unchecked exception declaring no members beyond those of RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class TransportException2 extends RuntimeException {
}
