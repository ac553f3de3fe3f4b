package jp.co.ixvano.carriermail;

/**
 * Exception Class for mail storage modules.
 * <p>
 * Overview<br>
 * Exception has occurred within mail storage modules.
 * </p>
 */
@SuppressWarnings(//
        "serial"
)
public class MailRuntimeException5 extends
        RuntimeException {
}
