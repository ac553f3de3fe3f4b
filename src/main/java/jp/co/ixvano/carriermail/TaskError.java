/*
 * Unchecked exception that AsyncFetcher catches around its steps, falling back to false, zero or
 * null.
 */
package jp.co.ixvano.carriermail;

public class TaskError extends RuntimeException {

}
