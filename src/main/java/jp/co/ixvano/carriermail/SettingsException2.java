/*
 * Unchecked exception caught by each MailSettings2 setter.
 */
package jp.co.ixvano.carriermail;

public class SettingsException2 extends RuntimeException {
}
