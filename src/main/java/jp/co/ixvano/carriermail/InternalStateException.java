/*
 * Plain unchecked exception; adds nothing beyond RuntimeException's default behavior.
 */
package jp.co.ixvano.carriermail;

public class InternalStateException extends RuntimeException {
}
