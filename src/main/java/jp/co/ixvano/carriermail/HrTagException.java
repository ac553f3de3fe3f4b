/*
 * Unchecked exception caught and ignored around HorizontalRuleTag calls.
 */
package jp.co.ixvano.carriermail;

public class HrTagException extends RuntimeException {
}
