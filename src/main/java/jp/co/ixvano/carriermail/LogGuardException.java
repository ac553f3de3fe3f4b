package jp.co.ixvano.carriermail;

/**
 * Unchecked exception that every logging method of AppLog catches and ignores.
 */
public class LogGuardException extends RuntimeException {
}
