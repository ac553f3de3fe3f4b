/*
 * Unchecked exception with no added state or constructors.
 */
package jp.co.ixvano.carriermail;

public class PushException2 extends RuntimeException {
}
