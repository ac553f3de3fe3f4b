/*
 * Unchecked exception with only the implicit no-argument constructor, so it carries no message.
 */
package jp.co.ixvano.carriermail;

public class ConfigException8 extends RuntimeException{
	
}
