/*
 * Unchecked exception type caught around the attachment save task's operations.
 */
package jp.co.ixvano.carriermail;

public class AttachmentSaveException
  extends RuntimeException
{}
