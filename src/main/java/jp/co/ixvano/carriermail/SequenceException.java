/*
 * Unchecked exception without members, caught around the sequence task's steps.
 */
package jp.co.ixvano.carriermail;

public class SequenceException extends RuntimeException {
}
