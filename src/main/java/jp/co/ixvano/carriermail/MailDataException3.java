package jp.co.ixvano.carriermail;

/**
 * RuntimeException for Mail accessing interfaces
 *
 */
public class MailDataException3 extends RuntimeException {
}
