/*
 * Unchecked exception with no members; PhoneNumber catches it in its static initializer and
 * isValid.
 */
package jp.co.ixvano.carriermail;

public class StateException4 extends RuntimeException {
}
