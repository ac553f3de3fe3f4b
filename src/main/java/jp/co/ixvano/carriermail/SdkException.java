/*
 * Unchecked exception with no members, caught around the SDK level checks.
 */
package jp.co.ixvano.carriermail;

public class SdkException extends RuntimeException {
}
