package jp.co.ixvano.carriermail;

/**
 * Unchecked exception with a no-argument constructor and nothing else.
 */
public class TokenException extends java.lang.RuntimeException {

    public TokenException() {
    }
}
