/*
 * Unchecked exception type declaring no fields, constructors or methods.
 */
package jp.co.ixvano.carriermail;

public class TrimLimitException extends RuntimeException {
}
