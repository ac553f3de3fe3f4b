package jp.co.ixvano.carriermail;

public class MailStorageException2 extends RuntimeException {
}
