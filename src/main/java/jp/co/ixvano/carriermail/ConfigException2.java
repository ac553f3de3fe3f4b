/*
 * Unchecked exception with no members beyond the default constructor.
 */
package jp.co.ixvano.carriermail;

public class ConfigException2 extends RuntimeException {
}
