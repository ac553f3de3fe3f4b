package jp.co.ixvano.carriermail;

public class SettingsHolder {
    public static jp.co.ixvano.carriermail.SettingsHolder getInstance() { return null; }
    public Object isOptedOut() { return null; }
}
