/*
 * Unchecked exception caught by FileAttachment's parcel creator and writer.
 */
package jp.co.ixvano.carriermail;

public class ParcelReadException extends RuntimeException {
}
