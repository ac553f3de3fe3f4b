/*
 * Unchecked exception that CountedCondition catches, turning it into no match or null.
 */
package jp.co.ixvano.carriermail;

public class MatchException extends RuntimeException {
}
