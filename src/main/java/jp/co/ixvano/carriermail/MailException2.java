package jp.co.ixvano.carriermail;

/**
 * Unchecked RuntimeException with nothing beyond what it inherits.
 */
public class MailException2 extends RuntimeException {

}
