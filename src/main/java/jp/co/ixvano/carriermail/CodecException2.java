/*
 * Unchecked exception type that adds no state or behaviour to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class CodecException2 extends RuntimeException {
}
