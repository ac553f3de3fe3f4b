/*
 * Unchecked exception with no message or cause; built without arguments.
 */
package jp.co.ixvano.carriermail;

public class MailLoadException extends RuntimeException {

    // Constructors
    public MailLoadException() {
        super();
    }

}
