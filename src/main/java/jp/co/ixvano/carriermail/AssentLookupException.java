/*
 * Unchecked exception; AgreementFragment catches it and returns null text.
 */
package jp.co.ixvano.carriermail;

public class AssentLookupException extends RuntimeException {
}
