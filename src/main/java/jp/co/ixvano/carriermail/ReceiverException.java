/*
 * Unchecked exception with no fields and a no-argument constructor.
 */
package jp.co.ixvano.carriermail;

public class ReceiverException extends java.lang.RuntimeException {

    public ReceiverException() {
    }
}
