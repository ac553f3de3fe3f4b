/*
 * An unchecked exception with no message or fields; the text composer's panel and dialog methods
 * catch it and ignore it.
 */
package jp.co.ixvano.carriermail;

public class EditFragmentException extends RuntimeException {
}
