/*
 * Unchecked exception that MailServiceClient catches and ignores around its setters, service
 * unbinding and other steps.
 */
package jp.co.ixvano.carriermail;

public class CarrierRuntimeException2 extends RuntimeException {
}
