package jp.co.ixvano.carriermail;

/** Validation Exception Class */
public class MailValidationException extends RuntimeException {
}
