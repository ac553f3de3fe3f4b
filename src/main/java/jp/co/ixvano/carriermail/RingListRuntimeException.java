/*
 * Unchecked exception caught and discarded throughout the ring list activity's callbacks.
 */
package jp.co.ixvano.carriermail;

public class RingListRuntimeException extends RuntimeException {//ランタイム例外
}
