package jp.co.ixvano.carriermail;

/**
 * Runtime exception caught internally by {@link Preconditions}.
 */
public class PreconditionException extends RuntimeException {

}
