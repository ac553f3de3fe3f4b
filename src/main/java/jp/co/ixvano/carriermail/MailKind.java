package jp.co.ixvano.carriermail;

public enum MailKind {
    NORMAL, SPECIAL;
}
