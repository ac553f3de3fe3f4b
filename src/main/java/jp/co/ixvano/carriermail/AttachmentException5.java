/*
 * An unchecked exception type that adds no fields or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class AttachmentException5 extends RuntimeException {
}
