/*
 * Unchecked exception with no message; RecentStringCache either ignores it or rethrows it.
 */
package jp.co.ixvano.carriermail;

public class LogException extends RuntimeException {
    public LogException() {
    }
}
