/*
 * Unchecked exception with no members; BaseActivity catches and ignores it around many calls.
 */
package jp.co.ixvano.carriermail;

public class GuardedException extends RuntimeException {

}
