/*
 * Unchecked exception that makes HeaderParser.parseParameters(String) return null.
 */
package jp.co.ixvano.carriermail;

public class HeaderParseException extends RuntimeException {
}
