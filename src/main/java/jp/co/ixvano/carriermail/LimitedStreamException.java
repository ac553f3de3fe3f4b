/*
 * Unchecked exception that LimitedInputStream catches in each of its methods.
 */
package jp.co.ixvano.carriermail;

public class LimitedStreamException extends RuntimeException {
}
