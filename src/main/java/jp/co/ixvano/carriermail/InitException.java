/*
 * Unchecked exception with no message, caught by Token3.create around token creation.
 */
package jp.co.ixvano.carriermail;

public class InitException extends RuntimeException {
    public InitException() {
        super();
    }
}
