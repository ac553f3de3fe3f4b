/*
 * Unchecked exception with no added state; only its type distinguishes it.
 */
package jp.co.ixvano.carriermail;

public class EncodeException2 extends RuntimeException {
}
