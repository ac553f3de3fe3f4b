package jp.co.ixvano.carriermail;

@SuppressWarnings("serial")
public class GuardedRuntimeException extends RuntimeException {
    // Intentionally left blank.
}
