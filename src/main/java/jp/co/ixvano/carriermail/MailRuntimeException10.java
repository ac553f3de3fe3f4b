/*
 * Unchecked exception with no members of its own; DecoListFragment catches it to abandon a setup
 * step quietly.
 */
package jp.co.ixvano.carriermail;

public class MailRuntimeException10 extends RuntimeException {

}
