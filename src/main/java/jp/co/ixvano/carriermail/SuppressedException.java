/*
 * Unchecked exception with no behaviour of its own; Pop3Client catches it around setters and
 * factories and ignores it or returns null.
 */
package jp.co.ixvano.carriermail;

public class SuppressedException extends RuntimeException {
}
