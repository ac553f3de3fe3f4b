/*
 * Unchecked exception adding no fields or constructors to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class RegistryException2 extends RuntimeException {
}
