/*
 * Unchecked exception with no message or cause; no-argument construction only.
 */
package jp.co.ixvano.carriermail;

public class MailStateException12 extends RuntimeException {

    // Constructors
    public MailStateException12() {
        super();
    }

}
