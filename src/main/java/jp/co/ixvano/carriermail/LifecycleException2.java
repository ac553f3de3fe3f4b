/*
 * Unchecked exception that most SoundSettingFragment lifecycle callbacks catch and silently
 * discard.
 */
package jp.co.ixvano.carriermail;

public class LifecycleException2 extends RuntimeException {}
