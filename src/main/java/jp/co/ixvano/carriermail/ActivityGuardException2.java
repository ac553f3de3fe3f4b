/*
 * Unchecked exception that declares no members; many SearchListActivity2 handlers catch it and
 * carry on.
 */
package jp.co.ixvano.carriermail;

public class ActivityGuardException2 extends RuntimeException {
}
