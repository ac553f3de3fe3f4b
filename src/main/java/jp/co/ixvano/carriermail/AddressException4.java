/*
 * Unchecked exception type with no members of its own.
 */
package jp.co.ixvano.carriermail;

public class AddressException4 extends RuntimeException{

}
