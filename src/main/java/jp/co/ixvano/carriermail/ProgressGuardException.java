package jp.co.ixvano.carriermail;

/**
 * ガード節用Exception.
 */
@SuppressWarnings("serial")
public class ProgressGuardException extends RuntimeException {
    
}
