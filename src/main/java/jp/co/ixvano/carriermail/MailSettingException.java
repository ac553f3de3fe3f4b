/*
 * A plain RuntimeException subclass that declares nothing of its own.
 */
package jp.co.ixvano.carriermail;

public class MailSettingException extends RuntimeException {
}
