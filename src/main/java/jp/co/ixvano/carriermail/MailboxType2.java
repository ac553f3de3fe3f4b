package jp.co.ixvano.carriermail;

public enum MailboxType2 {
    DEFAULT, ENABLED, DISABLED, ALL;
    public Object getValue() { return this; }
}
