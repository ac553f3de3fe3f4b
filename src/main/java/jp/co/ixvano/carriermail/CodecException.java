/*
 * Unchecked exception with a no-argument constructor and no message.
 */
package jp.co.ixvano.carriermail;

public class CodecException extends java.lang.RuntimeException {

    public CodecException() {
    }
}
