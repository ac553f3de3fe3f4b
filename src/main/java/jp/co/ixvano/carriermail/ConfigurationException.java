package jp.co.ixvano.carriermail;

/**
 * Unchecked and without a message. MailEntry wraps its setters and builder steps in catches for
 * it.
 */
public class ConfigurationException extends RuntimeException {
    public ConfigurationException() {
        super();
    }
}
