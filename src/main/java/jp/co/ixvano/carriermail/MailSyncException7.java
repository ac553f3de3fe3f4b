/*
 * Unchecked exception holding no message or cause; built without arguments.
 */
package jp.co.ixvano.carriermail;

public class MailSyncException7 extends RuntimeException {

    // Constructors
    public MailSyncException7() {
        super();
    }

}
