/*
 * Unchecked exception with no members beyond the default constructor.
 */
package jp.co.ixvano.carriermail;

public class NetworkException extends RuntimeException {
}
