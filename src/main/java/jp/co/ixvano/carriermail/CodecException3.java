/*
 * Unchecked RuntimeException subtype that adds no state or behavior.
 */
package jp.co.ixvano.carriermail;

public class CodecException3 extends RuntimeException{
	
}
