package jp.co.ixvano.carriermail;

public class SettingsException3 extends RuntimeException {
    public SettingsException3() { super(); }
}
