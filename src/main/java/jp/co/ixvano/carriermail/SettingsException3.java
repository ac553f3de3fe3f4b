package jp.co.ixvano.carriermail;

public class SettingsException3 extends Exception {
    public SettingsException3() { super(); }
}
