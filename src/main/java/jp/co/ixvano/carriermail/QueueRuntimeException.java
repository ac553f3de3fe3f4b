/*
 * Unchecked exception with no members of its own, so it carries no message.
 */
package jp.co.ixvano.carriermail;

public class QueueRuntimeException extends RuntimeException {
}
