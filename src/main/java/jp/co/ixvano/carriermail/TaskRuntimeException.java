/*
 * Unchecked exception with no members, caught and dropped by the attachment task.
 */
package jp.co.ixvano.carriermail;

public class TaskRuntimeException extends RuntimeException {
}
