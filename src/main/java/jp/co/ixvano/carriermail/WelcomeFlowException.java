/*
 * Unchecked exception with no members that the welcome activity's screen methods catch and then
 * ignore.
 */
package jp.co.ixvano.carriermail;

public class WelcomeFlowException extends RuntimeException {


}
