/*
 * Unchecked exception; SdkCompat.isSupported catches it and reports the SDK unsupported.
 */
package jp.co.ixvano.carriermail;

public class SdkUnavailableException extends RuntimeException {
}
