/*
 * Unchecked exception; AnnotatedImageLoader catches it and returns null or default results.
 */
package jp.co.ixvano.carriermail;

public class ImageLoadException extends RuntimeException {
}
