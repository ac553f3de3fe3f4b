/*
 * Unchecked exception type with no fields, caught by DecoFileReader's static setup, SDK check and
 * skip helper.
 */
package jp.co.ixvano.carriermail;

public class GifFormatException extends RuntimeException {

}
