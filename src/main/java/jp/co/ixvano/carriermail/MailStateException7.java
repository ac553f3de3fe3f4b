/*
 * Unchecked exception that CarrierMailContract's static initializer catches, which skips the
 * remaining setup steps.
 */
package jp.co.ixvano.carriermail;

public class MailStateException7 extends RuntimeException
{

}
