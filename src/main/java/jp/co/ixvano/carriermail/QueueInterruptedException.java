/*
 * Unchecked exception that UpdateQueue catches and ignores in its worker and setters.
 */
package jp.co.ixvano.carriermail;

public class QueueInterruptedException extends RuntimeException {
}
