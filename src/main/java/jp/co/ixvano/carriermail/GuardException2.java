/*
 * An unchecked exception type with no members; SearchSettingActivity catches it around most of its
 * handlers.
 */
package jp.co.ixvano.carriermail;

public class GuardException2 extends RuntimeException {

}
