/*
 * Unchecked exception with no members; MessageEntry catches and ignores it.
 */
package jp.co.ixvano.carriermail;

public class ModelException2 extends RuntimeException {
}
