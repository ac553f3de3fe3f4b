package jp.co.ixvano.carriermail;

/**
 * Unchecked exception type adding no fields or methods beyond RuntimeException.
 */
public class MailStateException6 extends RuntimeException {
}
