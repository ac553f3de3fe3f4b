/*
 * Unchecked exception; HtmlTextMarker catches it and keeps its default result.
 */
package jp.co.ixvano.carriermail;

public class SpanRuntimeException extends RuntimeException {
}
