/*
 * Unchecked exception with no fields, caught by FlashSpan.setDefaultDrawable.
 */
package jp.co.ixvano.carriermail;

public class FlashSpanException extends RuntimeException {
}
