/*
 * Unchecked exception subclass with no members beyond those RuntimeException provides.
 */
package jp.co.ixvano.carriermail;

public class ProtocolException3 extends RuntimeException {
}
