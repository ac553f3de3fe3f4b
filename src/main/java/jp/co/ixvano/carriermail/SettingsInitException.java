package jp.co.ixvano.carriermail;

public class SettingsInitException extends RuntimeException {
    public SettingsInitException() { super(); }
}
