/*
 * Unchecked exception adding nothing beyond what RuntimeException provides.
 */
package jp.co.ixvano.carriermail;

public class ValidationException8 extends RuntimeException {

}
