/*
 * Unchecked exception type adding no state or behaviour of its own.
 */
package jp.co.ixvano.carriermail;

public class VerifierException extends RuntimeException
{

}
