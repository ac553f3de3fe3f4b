/*
 * Unchecked exception, caught in several address condition methods, ending them early.
 */
package jp.co.ixvano.carriermail;

public class AddressConditionException extends RuntimeException {
}
