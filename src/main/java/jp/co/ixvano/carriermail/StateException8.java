/*
 * Unchecked exception type declaring no members beyond those RuntimeException provides.
 */
package jp.co.ixvano.carriermail;

public class StateException8 extends RuntimeException{
}
