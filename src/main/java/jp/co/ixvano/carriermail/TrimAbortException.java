/*
 * Unchecked, memberless exception; SmsBodyTrimmer catches it to skip a step or return null.
 */
package jp.co.ixvano.carriermail;

public class TrimAbortException extends RuntimeException {
}
