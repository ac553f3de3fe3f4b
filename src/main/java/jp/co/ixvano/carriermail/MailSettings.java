package jp.co.ixvano.carriermail;

/**
 * A carrier mail settings marker interface.
 */
public interface MailSettings {

}
