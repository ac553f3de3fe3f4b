/*
 * Unchecked exception type that adds no fields, constructors or methods.
 */
package jp.co.ixvano.carriermail;

public class ConfigurationException4 extends RuntimeException {
}
