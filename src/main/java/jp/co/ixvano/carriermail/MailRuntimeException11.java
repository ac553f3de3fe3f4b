/*
 * Unchecked exception that SpinnerMenuBuilder's public methods and background task catch and
 * ignore.
 */
package jp.co.ixvano.carriermail;

public class MailRuntimeException11 extends RuntimeException {
}
