/*
 * Unchecked exception type adding nothing beyond what RuntimeException provides.
 */
package jp.co.ixvano.carriermail;

public class SecondaryRuntimeException extends RuntimeException {
}
