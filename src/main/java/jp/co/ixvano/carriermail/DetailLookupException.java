/*
 * Unchecked exception that CarrierMailException2.getCauseDetail catches when a detail lookup
 * fails.
 */
package jp.co.ixvano.carriermail;

public class DetailLookupException extends RuntimeException {
}
