package jp.co.ixvano.carriermail;

/**
 * Unchecked exception with no message; EnvironmentCheck's logger setup catches it.
 */
public class CheckFailureException extends RuntimeException {
}
