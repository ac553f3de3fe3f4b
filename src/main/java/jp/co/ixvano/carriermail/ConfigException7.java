/*
 * Unchecked exception that adds no fields or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class ConfigException7 extends RuntimeException
{

}
