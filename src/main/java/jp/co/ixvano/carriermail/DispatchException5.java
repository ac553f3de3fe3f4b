package jp.co.ixvano.carriermail;

/**
 * RuntimeException for dispatch processing
 *
 */
public class DispatchException5 extends RuntimeException {
}
