/*
 * Unchecked exception caught and ignored around HorizontalRuleSpan calls.
 */
package jp.co.ixvano.carriermail;

public class HrSpanException extends RuntimeException {
}
