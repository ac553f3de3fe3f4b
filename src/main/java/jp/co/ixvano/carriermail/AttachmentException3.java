/*
 * Unchecked exception with only the implicit no-argument constructor and no message.
 */
package jp.co.ixvano.carriermail;

public class AttachmentException3 extends RuntimeException {}
