/*
 * Unchecked exception with no members, caught by CleanupTask's result-bundle builder.
 */
package jp.co.ixvano.carriermail;

public class SuppressedException2 extends RuntimeException {
}
