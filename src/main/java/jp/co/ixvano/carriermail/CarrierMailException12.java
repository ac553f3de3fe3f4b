/*
 * Unchecked exception declaring no members; MailViewController catches and ignores it.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailException12 extends RuntimeException {
}
