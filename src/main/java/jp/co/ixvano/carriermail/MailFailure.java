/*
 * Unchecked exception caught by the loader around its execute, cancel and saveState steps.
 */
package jp.co.ixvano.carriermail;

public class MailFailure extends RuntimeException {

}
