package jp.co.ixvano.carriermail;

public class SettingsHolder {
    private static SettingsHolder instance;
    public static jp.co.ixvano.carriermail.SettingsHolder getInstance() { if (instance == null) instance = new SettingsHolder(); return instance; }
    public boolean isOptedOut() { return false; }
}
