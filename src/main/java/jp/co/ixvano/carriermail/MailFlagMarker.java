package jp.co.ixvano.carriermail;

/**
 * Empty marker interface. It declares no methods for implementers.
 */
public interface MailFlagMarker {
}
