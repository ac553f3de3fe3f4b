/*
 * Unchecked exception that CarrierNameResolver catches during logger setup and name lookup.
 */
package jp.co.ixvano.carriermail;

public class MailException7 extends RuntimeException {
}
