/*
 * Unchecked exception with no message or cause; no-argument construction only.
 */
package jp.co.ixvano.carriermail;

public class MailAuthException5 extends RuntimeException {

    // Constructors
    public MailAuthException5() {
        super();
    }

}
