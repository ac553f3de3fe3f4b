/*
 * Unchecked exception whose catch in ParseError's helpers makes them return null.
 */
package jp.co.ixvano.carriermail;

public class CodingException extends RuntimeException {
}
