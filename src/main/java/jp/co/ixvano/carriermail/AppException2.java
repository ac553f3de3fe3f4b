package jp.co.ixvano.carriermail;

/**
 * An exception guarded by the screen code that catches it (unchecked).
 */
public class AppException2 extends RuntimeException {
}
