/*
 * Unchecked exception with no members; MailSaveTask's static initializer catches it when the
 * logger lookup fails.
 */
package jp.co.ixvano.carriermail;

public class MailRuntimeException4 extends RuntimeException {

}
