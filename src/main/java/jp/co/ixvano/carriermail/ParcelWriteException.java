/*
 * Unchecked exception caught by AbstractAttachment's writeToParcel.
 */
package jp.co.ixvano.carriermail;

public class ParcelWriteException extends RuntimeException {
}
