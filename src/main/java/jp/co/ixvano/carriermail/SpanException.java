/*
 * Plain unchecked exception with no members; NoColorAppearanceSpan.setNoColor catches it.
 */
package jp.co.ixvano.carriermail;

public class SpanException extends RuntimeException {
}
