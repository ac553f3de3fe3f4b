package jp.co.ixvano.carriermail;

/**
 * Unchecked exception that MailRequestHandler.getService catches, returning null instead of a
 * service.
 */
public class MailStorageException extends RuntimeException {
}
