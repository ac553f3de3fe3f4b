package jp.co.ixvano.carriermail;

/**
 * Represents an exception of CallGuard.
 */
public class CallGuardException extends RuntimeException {

    // Constructors
    public CallGuardException() {
        super();
    }

}
