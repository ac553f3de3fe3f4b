/*
 * Unchecked exception with only a no-argument constructor and no message.
 */
package jp.co.ixvano.carriermail;

public class SettingsException4 extends java.lang.RuntimeException {

    public SettingsException4() {
    }
}
