/*
 * Unchecked exception that ReceiverCallback catches and silently ignores.
 */
package jp.co.ixvano.carriermail;

public class ReceiverException2 extends RuntimeException {
}
