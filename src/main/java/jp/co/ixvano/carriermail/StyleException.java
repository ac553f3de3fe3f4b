package jp.co.ixvano.carriermail;

/**
 * <pre>
 * Exception type caught by {@link MailTextStyle}.
 * </pre>
 */
public class StyleException extends RuntimeException {
}
