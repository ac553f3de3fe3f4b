/*
 * Unchecked exception with no members of its own beyond RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MessageParseException extends RuntimeException {
}
