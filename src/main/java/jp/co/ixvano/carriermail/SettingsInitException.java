package jp.co.ixvano.carriermail;

public class SettingsInitException extends Exception {
    public SettingsInitException() { super(); }
}
