/*
 * Unchecked exception with no state, caught by ApplicationInformationActivity handlers.
 */
package jp.co.ixvano.carriermail;

public class ApplicationInformationException extends RuntimeException {
}
