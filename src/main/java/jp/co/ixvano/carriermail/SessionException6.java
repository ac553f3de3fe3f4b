/*
 * Unchecked exception with no members; LauncherActivity catches and ignores it.
 */
package jp.co.ixvano.carriermail;

public class SessionException6 extends RuntimeException {
}
