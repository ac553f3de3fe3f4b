/*
 * Unchecked exception with no members; only its type carries meaning.
 */
package jp.co.ixvano.carriermail;

public class SafeException extends RuntimeException {

}
