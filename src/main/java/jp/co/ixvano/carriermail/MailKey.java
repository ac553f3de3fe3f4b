package jp.co.ixvano.carriermail;

public enum MailKey {
    OUTGOING, DEFAULT, ALL;
}
