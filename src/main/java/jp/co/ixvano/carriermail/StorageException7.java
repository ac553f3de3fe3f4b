/*
 * Unchecked exception carrying no message, cause or extra fields.
 */
package jp.co.ixvano.carriermail;

public class StorageException7 extends java.lang.RuntimeException {

    public StorageException7() {
    }
}
