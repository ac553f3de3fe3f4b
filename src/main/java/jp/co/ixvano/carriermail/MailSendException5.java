/*
 * Unchecked exception holding no message or cause; built without arguments.
 */
package jp.co.ixvano.carriermail;

public class MailSendException5 extends RuntimeException {

    // Constructors
    public MailSendException5() {
        super();
    }

}
