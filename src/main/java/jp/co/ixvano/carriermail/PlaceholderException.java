/*
 * An unchecked exception type that adds no members of its own to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class PlaceholderException extends RuntimeException {

}
