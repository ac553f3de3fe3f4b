/*
 * Unchecked exception with no message; SpanMarkerUtil catches it and mostly discards it.
 */
package jp.co.ixvano.carriermail;

public class MarkupException extends RuntimeException
{
}
