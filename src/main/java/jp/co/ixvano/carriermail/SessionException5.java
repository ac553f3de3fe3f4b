package jp.co.ixvano.carriermail;

/**
 * Unchecked exception thrown when something goes wrong.
 */
public class SessionException5 extends java.lang.RuntimeException {

    public SessionException5() {
    }
}
