/*
 * An unchecked exception type with no members; SubPreferenceActivity catches it in several
 * handlers.
 */
package jp.co.ixvano.carriermail;

public class PrefGuardException extends RuntimeException {

}
