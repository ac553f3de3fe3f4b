/*
 * Unchecked exception with only a no-argument constructor and no message.
 */
package jp.co.ixvano.carriermail;

public class BinderException extends java.lang.RuntimeException {

    public BinderException() {
    }
}
