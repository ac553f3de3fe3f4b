/*
 * Unchecked exception with no members; HtmlEscaper catches and ignores it.
 */
package jp.co.ixvano.carriermail;

public class ProcessException2 extends RuntimeException {
}
