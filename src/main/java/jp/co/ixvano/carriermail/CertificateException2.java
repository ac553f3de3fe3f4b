package jp.co.ixvano.carriermail;

/**
 * Unchecked, no message or cause, so callers need not declare it.
 */
public class CertificateException2 extends RuntimeException {
    public CertificateException2() {
        super();
    }
}
