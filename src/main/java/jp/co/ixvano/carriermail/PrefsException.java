/*
 * Unchecked exception caught by every AppPrefs getter and setter, which keep their defaults.
 */
package jp.co.ixvano.carriermail;

public class PrefsException extends RuntimeException {
}
