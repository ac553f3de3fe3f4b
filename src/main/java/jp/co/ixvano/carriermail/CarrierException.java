/*
 * Plain unchecked exception, caught by RichTextChain methods that then return null or nothing.
 */
package jp.co.ixvano.carriermail;

public class CarrierException extends RuntimeException {
}
