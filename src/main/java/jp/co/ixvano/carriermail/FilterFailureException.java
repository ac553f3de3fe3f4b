/*
 * Declares an unchecked exception, caught by the cleanup thread's filename filter.
 */
package jp.co.ixvano.carriermail;

public class FilterFailureException extends RuntimeException {
}
