/*
 * Unchecked exception type with no added fields, message or constructors.
 */
package jp.co.ixvano.carriermail;

public class QueueStateException extends RuntimeException {
}
