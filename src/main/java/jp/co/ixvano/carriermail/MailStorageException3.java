package jp.co.ixvano.carriermail;

/** Storage Exception Class */
public class MailStorageException3 extends RuntimeException {
}
