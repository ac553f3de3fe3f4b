package jp.co.ixvano.carriermail;

public enum MailFilterCallback {
    ;
}
