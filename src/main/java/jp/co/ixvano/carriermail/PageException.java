/*
 * Unchecked exception type with no members beyond those of RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class PageException extends RuntimeException {

}
