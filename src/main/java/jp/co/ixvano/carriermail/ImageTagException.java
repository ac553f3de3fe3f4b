/*
 * Unchecked exception caught and ignored around ImageTag calls.
 */
package jp.co.ixvano.carriermail;

public class ImageTagException extends RuntimeException {
}
