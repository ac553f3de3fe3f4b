package jp.co.ixvano.carriermail;

public class MailSyncException3 extends RuntimeException {
}
