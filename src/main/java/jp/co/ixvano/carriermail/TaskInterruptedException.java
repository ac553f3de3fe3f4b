/*
 * Unchecked exception that KeyedAsyncLoader catches to yield null or do nothing.
 */
package jp.co.ixvano.carriermail;

public class TaskInterruptedException extends RuntimeException {
}
