package jp.co.ixvano.carriermail;

public class MailAccountManager {
}
