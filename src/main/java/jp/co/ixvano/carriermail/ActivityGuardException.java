/*
 * Unchecked exception with no members; many steps of the rule editor catch it and skip the rest of
 * that step without reporting it.
 */
package jp.co.ixvano.carriermail;

public class ActivityGuardException extends RuntimeException{

}
