/*
 * Unchecked exception with only the implicit constructor, so it carries no message or cause.
 */
package jp.co.ixvano.carriermail;

public class ParseException9 extends RuntimeException{
	
}
