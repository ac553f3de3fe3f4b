/*
 * Unchecked exception with no message or cause; no-argument construction only.
 */
package jp.co.ixvano.carriermail;

public class MailParseException9 extends RuntimeException {

    // Constructors
    public MailParseException9() {
        super();
    }

}
