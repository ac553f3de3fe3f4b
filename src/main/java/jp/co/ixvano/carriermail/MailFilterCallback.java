package jp.co.ixvano.carriermail;

/** Which of a folder's mails a store query takes (MailUtils2 goes through every one: ALL). */
public enum MailFilterCallback {
    ALL;
}
