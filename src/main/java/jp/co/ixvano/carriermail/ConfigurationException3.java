/*
 * Unchecked exception with no members; DeviceInfo catches it and returns null.
 */
package jp.co.ixvano.carriermail;

public class ConfigurationException3 extends RuntimeException {

}
