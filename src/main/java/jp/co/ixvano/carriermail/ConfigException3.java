/*
 * Unchecked exception type that adds no fields or constructors of its own.
 */
package jp.co.ixvano.carriermail;

public class ConfigException3 extends RuntimeException {

}
