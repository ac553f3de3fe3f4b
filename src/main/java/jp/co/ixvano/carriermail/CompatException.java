/*
 * Unchecked exception the executor's methods catch, returning null or false.
 */
package jp.co.ixvano.carriermail;

public class CompatException extends RuntimeException {
}
