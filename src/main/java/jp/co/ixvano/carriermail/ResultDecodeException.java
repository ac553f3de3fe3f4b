/*
 * Unchecked exception with only the implicit no-argument constructor available.
 */
package jp.co.ixvano.carriermail;

public class ResultDecodeException extends RuntimeException {
}
