/*
 * Unchecked exception that uses only the implicit default constructor.
 */
package jp.co.ixvano.carriermail;

public class ParseStateException extends RuntimeException {
}
