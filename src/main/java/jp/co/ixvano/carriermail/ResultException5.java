/*
 * Unchecked exception with no members, caught by each LicenseStateTask lifecycle method.
 */
package jp.co.ixvano.carriermail;

public class ResultException5 extends RuntimeException {
}
