/*
 * Unchecked exception that LocationUpdater's methods catch, returning false or null or doing
 * nothing instead.
 */
package jp.co.ixvano.carriermail;

public class LocationError extends RuntimeException {
}
