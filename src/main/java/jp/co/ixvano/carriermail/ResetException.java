/*
 * Unchecked exception type that adds no fields, constructors or behaviour to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class ResetException extends RuntimeException {
}
