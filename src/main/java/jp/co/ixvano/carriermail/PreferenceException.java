/*
 * Unchecked exception that executeSyncFlow turns into a false result.
 */
package jp.co.ixvano.carriermail;

public class PreferenceException extends RuntimeException {
}
