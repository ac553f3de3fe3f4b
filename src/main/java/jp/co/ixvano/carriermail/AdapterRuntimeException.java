/*
 * Unchecked exception type that adds no members to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class AdapterRuntimeException extends RuntimeException {

}
