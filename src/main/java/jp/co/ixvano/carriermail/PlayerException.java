/*
 * Unchecked exception type that adds nothing beyond what RuntimeException already provides.
 */
package jp.co.ixvano.carriermail;

public class PlayerException extends RuntimeException {

}
