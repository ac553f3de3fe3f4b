/*
 * Unchecked exception holding no message or cause; built without arguments.
 */
package jp.co.ixvano.carriermail;

public class MailCacheException3 extends RuntimeException {

    // Constructors
    public MailCacheException3() {
        super();
    }

}
