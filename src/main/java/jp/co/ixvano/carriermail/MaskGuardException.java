/*
 * An unchecked exception type with no members; MaskFragment catches it in its handlers.
 */
package jp.co.ixvano.carriermail;

public class MaskGuardException extends RuntimeException {

}
